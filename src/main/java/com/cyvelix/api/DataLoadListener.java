/*
 * Callback that receives a MessageStatus describing how a load or request ended.
 */
package com.cyvelix.api;

import com.cyvelix.model.MessageStatus;

/**
 * Project:CYVELIX
 * 数据加载监听
 */
public interface DataLoadListener {
	
	public static final int NO_NETWORK = 0;
	public static final int SERVER_UNUSUAL = 1;

	public void onLoadData(MessageStatus msg);

}
