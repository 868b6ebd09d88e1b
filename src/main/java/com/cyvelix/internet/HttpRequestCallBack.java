package com.cyvelix.internet;

/**
 * Result of one HttpRequest call: the reply body text, or the error message (may be null).
 */
public interface HttpRequestCallBack {

	/**
	 * Gets the raw POST body, or for GETs the JSON object re-serialised.
	 */
	public void onSuccess(String result);

	public void onFailure(String result);

}
