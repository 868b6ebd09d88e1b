package com.cyvelix.api;

/**
 * 初始化结果回调: the host passes one to either CYVELIXConfig.init and hears the login outcome.
 */
public interface CallBack {

	/**
	 * Called with the result string when initialisation succeeds; onFailure receives a result
	 * string instead.
	 */
	public void onSuccess(String result);

	public void onFailure(String result);

}
