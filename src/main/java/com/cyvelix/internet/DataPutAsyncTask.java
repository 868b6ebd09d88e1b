/*
 * Sends an HTTP PUT with a UTF-8 body on a background thread and delivers the parsed JSON reply as
 * a MessageStatus to a DataLoadListener. params[0] is the target URL and params[1] is the body
 * text. It checks for a network, sets Basic authorization when the application has a credential
 * string, writes the body, and then reads and classifies the reply. Only HTTP 200 counts as
 * transport success. onPostExecute passes the status to the listener on the main thread.
 */
package com.cyvelix.internet;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.cyvelix.api.DataLoadListener;
import com.cyvelix.app.KF5Application;
import com.cyvelix.model.MessageStatus;
import com.cyvelix.model.service.StatusCode;
import com.cyvelix.utils.Utils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @功能描述 put的异步请求
 */
public class DataPutAsyncTask extends AsyncTask<String, Integer, MessageStatus> {
	/**
	 * Notified with the status after the request ends; when it is null, nothing is reported.
	 */
	private DataLoadListener listener;
    /**
     * Needed only to resolve localized error messages through NetCloud.getError.
     */
    private Context mContext;
	public DataPutAsyncTask(Context context, DataLoadListener listener) {
		this.listener = listener;
        this.mContext = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected MessageStatus doInBackground(String... params) {
		MessageStatus status = null;
		// With no network the request is skipped and getError(NO_NETWORK) supplies the message.
		if (!KF5Application.getInstance().isNetworkAvailable()) {
            status = new MessageStatus();
            status.setErrorStatus(1);
            status.setMessage(NetCloud.INSTANCE.getError(DataLoadListener.NO_NETWORK,mContext));
		} else {
			HttpURLConnection conn = null;
			try {
				URL url = new URL(params[0]);
                conn = (HttpURLConnection) url.openConnection();
                // Enables sending a body, which must be set before connect().
                conn.setDoOutput(true);
                conn.setDoInput(true);
				conn.setRequestMethod("PUT");
                conn.setUseCaches(false);
                if(KF5Application.getInstance().getBaseString()!=null){
                    // Basic authorization is added only when the application holds a credential
                    // string; otherwise the request is sent without it.
                    conn.setRequestProperty("Authorization", "Basic "+KF5Application.getInstance().getBaseString());
                }
                // The request method and headers are fixed from this point on.
                conn.connect();
                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                // params[1] must be present; its UTF-8 bytes form the whole request body.
                byte[] requestBody = params[1].getBytes("utf-8");
                out.write(requestBody);
                out.flush();
                out.close();
				int res = conn.getResponseCode();
				// Only 200 is accepted: a 201 or 204 reply falls to the else branch and is
				// reported as SERVER_UNUSUAL.
				if (res == HttpURLConnection.HTTP_OK) {
					InputStream is = conn.getInputStream();
					String data = Utils.getInputStream(is);
                    status = new MessageStatus();
                    // jsonObject is kept in the status on both the success path and the "error"
                    // path, so callers can read other fields.
                    JSONObject jsonObject = JSONObject.parseObject(data);
                    // The server signals logical failure with an "error" key even under HTTP 200.
                    // An empty body gives no object, which counts as a failed request.
                    if(jsonObject == null){
                        status.setErrorStatus(1);
                        status.setMessage(NetCloud.INSTANCE.getError(DataLoadListener.SERVER_UNUSUAL,mContext));
                    }else if(!jsonObject.containsKey("error")){
                        status.setErrorStatus(StatusCode.SUCCESS);
                        status.setJsonObject(jsonObject);
                        status.setMessage("成功");
                    }else{
                        status.setErrorStatus(1);
                        status.setMessage(jsonObject.getString("message"));
                        status.setJsonObject(jsonObject);
                    }
					if (is != null)
						is.close();
				} else {
                    status = new MessageStatus();
					status.setErrorStatus(1);
                    // The reply body of a non-200 response is not read, so any detail the server
                    // sends is lost.
                    status.setMessage(NetCloud.INSTANCE.getError(DataLoadListener.SERVER_UNUSUAL,mContext));
				}
			} catch (IOException e) {
				// I/O and JSON failures both yield getError(SERVER_UNUSUAL), so the listener always
				// gets a status.
				e.printStackTrace();
                status = new MessageStatus();
                status.setErrorStatus(1);
                status.setMessage(NetCloud.INSTANCE.getError(DataLoadListener.SERVER_UNUSUAL,mContext));
			} catch (JSONException e) {
                e.printStackTrace();
                status = new MessageStatus();
                status.setErrorStatus(1);
                status.setMessage(NetCloud.INSTANCE.getError(DataLoadListener.SERVER_UNUSUAL,mContext));
            } finally {
                // The connection is closed on success, on an error code and on an exception.
                if (conn != null)
                    conn.disconnect();
            }
		}
		return status;
	}

	@Override
	protected void onPostExecute(MessageStatus result) {
		super.onPostExecute(result);
		// Runs on the main thread after doInBackground; a null listener makes the task run only
		// for its side effects.
		if (result != null&&listener != null) {
			listener.onLoadData(result);
		}
	}

}
