package com.cyvelix.internet;

import android.content.Context;
import android.content.res.Resources;

import com.valvavia.cyvelix.R;
import com.cyvelix.api.DataLoadListener;

/**
 * A single-instance enum that starts one async task per request. Arguments are passed in the order
 * each task reads them: url first, then the body, param or name.
 */
public enum NetCloud {

	INSTANCE;

	public void sendPostRequest(Context context, String url, String params, DataLoadListener listener) {
		DataPostAsyncTask asyncTask = new DataPostAsyncTask(context, listener);
		asyncTask.execute(url, params);
	}

	public void sendMarkPostRequest(Context context, String url, String params, DataLoadListener listener) {
		MarkDataPostAsyncTask asyncTask = new MarkDataPostAsyncTask(context, listener);
		asyncTask.execute(url, params);
	}

	public void sendGetRequest(Context context, String url, DataLoadListener listener) {
		DataGetAsyncTask asyncTask = new DataGetAsyncTask(context, listener);
		asyncTask.execute(url);
	}

	public void sendPutRequest(Context context, String url, String param, DataLoadListener listener) {
		DataPutAsyncTask asyncTask = new DataPutAsyncTask(context, listener);
		asyncTask.execute(url, param);
	}

	public void sendGetFileRequest(Context context, String url, String name, DataLoadListener listener) {
		FileAsyncTask asyncTask = new FileAsyncTask(context, listener);
		asyncTask.execute(url, name);
	}

	/**
	 * Code 0 gives the network message and code 1 the server-failure message. Any other code
	 * returns null.
	 */
	public String getError(int code, Context context) {
		Resources re = context.getResources();
		if (code == 0) {
			return re.getString(R.string.net_enable);
		} else if (code == 1) {
			return re.getString(R.string.server_unsul);
		}
		return null;
	}
}
