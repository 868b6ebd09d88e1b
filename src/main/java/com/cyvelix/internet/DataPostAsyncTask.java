/*
 * Sends an HTTP POST with a UTF-8 body on a background thread and turns the JSON reply into a
 * MessageStatus for a DataLoadListener. doInBackground gets the URL in params[0] and the body text
 * in params[1]. It checks for a network first, adds Basic authorization when the application holds
 * a credential string, and then writes the body and reads the reply. Offline cases, HTTP errors,
 * empty replies, replies with an "error" key and exceptions are all reported as error statuses.
 * onPostExecute hands the result to the listener on the main thread.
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
 * Each instance runs once, because AsyncTask can be executed only a single time.
 */
public class DataPostAsyncTask extends AsyncTask<String, Integer, MessageStatus> {
	/**
	 * Receives the result in onPostExecute; it may be null, and the result is then dropped.
	 */
	private DataLoadListener listener;
    /**
     * Used only to look up error texts through NetCloud.getError.
     */
    private Context mContext;
	public DataPostAsyncTask(Context context, DataLoadListener listener) {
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
        // Offline requests are never sent; the error text comes from getError(NO_NETWORK).
        if (!KF5Application.getInstance().isNetworkAvailable()) {
            status = new MessageStatus();
            status.setErrorStatus(1);
            status.setMessage(NetCloud.INSTANCE.getError(DataLoadListener.NO_NETWORK,mContext));
        } else {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(params[0]);
                conn = (HttpURLConnection) url.openConnection();
                // Output must be enabled before connect() so that getOutputStream can send the
                // body.
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.setUseCaches(false);
                if (KF5Application.getInstance().getBaseString() != null) {
                    // setRequestProperty replaces any Authorization value already set on the
                    // connection.
                    conn.setRequestProperty("Authorization", "Basic " + KF5Application.getInstance().getBaseString());
                }
                // The method and headers must be set before this call, because they cannot change
                // once the connection is open.
                conn.connect();
                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                // The body is sent as the UTF-8 bytes of params[1].
                byte[] requestBody = params[1].getBytes("utf-8");
                out.write(requestBody);
                out.flush();
                out.close();
                // getResponseCode waits for the server's reply to the body that was just written.
                int res = conn.getResponseCode();
                // Both 200 and 201 count as transport success here, so a 201 reply that creates a
                // resource is parsed like a 200 reply.
                if (res == HttpURLConnection.HTTP_OK || res == HttpURLConnection.HTTP_CREATED) {
                    InputStream is = conn.getInputStream();
                    String data = Utils.getInputStream(is);
                    JSONObject object = JSONObject.parseObject(data);
                    // An "error" key in an otherwise successful reply turns the result into a
                    // failure carrying the server's message.
                    // An empty body gives no object, which counts as a failed request.
                    if(object == null){
                        status = new MessageStatus();
                        status.setErrorStatus(1);
                        status.setMessage(NetCloud.INSTANCE.getError(DataLoadListener.SERVER_UNUSUAL,mContext));
                    }else if(!object.containsKey("error")){
                        status = new MessageStatus();
                        status.setErrorStatus(StatusCode.SUCCESS);
                        status.setJsonObject(JSONObject.parseObject(data));
                        status.setMessage("成功");
                    }else{
                        status = new MessageStatus();
                        status.setErrorStatus(1);
                        status.setMessage(object.getString("message"));
                        status.setJsonObject(object);
                    }
                    if (is != null)
                        is.close();
                } else {
                    // Any other code, for example 400 or 500, gives the generic SERVER_UNUSUAL
                    // text, and the reply body is not read.
                    status = new MessageStatus();
                    status.setErrorStatus(1);
                    status.setMessage(NetCloud.INSTANCE.getError(DataLoadListener.SERVER_UNUSUAL,mContext));
                }
            } catch (IOException e) {
                // Network failures and bad JSON both end as SERVER_UNUSUAL errors, so a status is
                // returned on every path.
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
                // Closes the connection whatever the outcome.
                if (conn != null)
                    conn.disconnect();
            }
        }
		return status;
	}

	@Override
	protected void onPostExecute(MessageStatus result) {
		super.onPostExecute(result);

		if (result != null&&listener != null) {
			// This runs on the main thread, so the listener can update views directly.
			listener.onLoadData(result);
		}
		
	}

}
