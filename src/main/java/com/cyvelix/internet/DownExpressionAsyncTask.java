/*
 * Downloads an image from params[0] on a background thread, decodes it, and delivers it enlarged
 * by 8/5 in a MessageStatus to a DataLoadListener. The status is created before the network check
 * and filled on each path, so it is never null. Missing network, a non-200 code, undecodable data
 * and I/O failures each set error status 1 with a text from NetCloud.getError.
 */
package com.cyvelix.internet;

import android.content.Context;
import android.os.AsyncTask;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyvelix.api.DataLoadListener;
import com.cyvelix.app.KF5Application;
import com.cyvelix.model.MessageStatus;
import com.cyvelix.model.service.StatusCode;
import com.cyvelix.utils.FileUtiles;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * bitmap请求及解析
 */
public class DownExpressionAsyncTask extends AsyncTask<String, Integer, MessageStatus> {
	private DataLoadListener listener;
    private Context mContext;

	public DownExpressionAsyncTask(Context context, DataLoadListener listener) {
		this.listener = listener;
        this.mContext = context;
	}

	@Override
	protected MessageStatus doInBackground(String... params) {
		// Created up front so that every branch fills in the same object.
		MessageStatus status = new MessageStatus();
		if (!KF5Application.getInstance().isNetworkAvailable()) {
            status.setErrorStatus(1);
            status.setMessage(NetCloud.INSTANCE.getError(DataLoadListener.NO_NETWORK,mContext));
		} else {
			HttpURLConnection conn = null;
			try {
				URL url = new URL(params[0]);
				// No headers or timeouts are set, so the connection uses its defaults and sends a
				// GET without authorization.
				conn = (HttpURLConnection) url.openConnection();
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream is = conn.getInputStream();
					// decodeStream returns null for data that is not an image.
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					if (bitmap == null) {
						status.setErrorStatus(1);
						status.setMessage(NetCloud.INSTANCE.getError(DataLoadListener.SERVER_UNUSUAL,mContext));
					} else {
						status.setErrorStatus(StatusCode.SUCCESS);
						// Integer arithmetic scales each side by 8/5 and rounds down: for example,
						// 50×33 becomes 80×52, since 33*8=264 and 264/5 is 52.
						status.setBitmap(FileUtiles.createBitmapBySize(bitmap,bitmap.getWidth()*8/5,bitmap.getHeight()*8/5));
					}
					if (is != null)
						is.close();
				} else {
					// A reply code other than 200 leaves no bitmap in the status.
					status.setErrorStatus(1);
                    status.setMessage(NetCloud.INSTANCE.getError(DataLoadListener.SERVER_UNUSUAL,mContext));
				}
			} catch (IOException e) {
				// A failure is reported to the listener as an error status.
				e.printStackTrace();
				status.setErrorStatus(1);
				status.setMessage(NetCloud.INSTANCE.getError(DataLoadListener.SERVER_UNUSUAL,mContext));
			} finally {
				// Releases the connection and its stream on every path.
				if (conn != null)
					conn.disconnect();
			}
		}
		return status;
	}

	@Override
	protected void onPostExecute(MessageStatus result) {
		super.onPostExecute(result);
		if (listener != null&&result!=null) {
			// The listener reads the bitmap on the main thread, where it can be placed in a view
			// directly.
			listener.onLoadData(result);
		}
	}

}
