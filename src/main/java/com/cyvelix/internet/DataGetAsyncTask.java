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

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @功能描述 get方法的异步封装
 */
public class DataGetAsyncTask extends AsyncTask<String, Integer, MessageStatus> {
	/**
	 * Receives the result on the main thread after the request finishes.
	 */
	private DataLoadListener listener;
    private Context mContext;
	public DataGetAsyncTask(Context context, DataLoadListener listener) {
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
		// When offline no request is made and the listener gets an error status built from
		// getError(NO_NETWORK).
		if (!KF5Application.getInstance().isNetworkAvailable()) {
            status = new MessageStatus();
            status.setErrorStatus(1);
            status.setMessage(NetCloud.INSTANCE.getError(DataLoadListener.NO_NETWORK,mContext));
		} else {
			HttpURLConnection conn = null;
			try {
				URL url = new URL(params[0]);
				conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setUseCaches(false);
				// Only a read timeout is set; connecting uses the platform default.
				conn.setReadTimeout(15000);
				conn.setDoInput(true);
                if(KF5Application.getInstance().getBaseString()!=null){
                    conn.addRequestProperty("Authorization", "Basic "+KF5Application.getInstance().getBaseString());
                }
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream is = conn.getInputStream();
					String data = Utils.getInputStream(is);
					status = new MessageStatus();
                    JSONObject object = JSONObject.parseObject(data);
                    // A 200 response whose JSON has an "error" key is still reported as failure,
                    // with the server's "message" as text; an empty body gives no object.
                    if(object == null){
                        status.setErrorStatus(1);
                        status.setMessage(NetCloud.INSTANCE.getError(DataLoadListener.SERVER_UNUSUAL,mContext));
                    }else if(!object.containsKey("error")){
                        status.setErrorStatus(StatusCode.SUCCESS);
                        status.setJsonObject(object);
                        status.setMessage("成功");
                    }else{
                        status.setErrorStatus(1);
                        status.setMessage(object.getString("message"));
                        status.setJsonObject(object);
                    }
					if (is != null)
						is.close();
				} else {
                    status = new MessageStatus();
                    status.setErrorStatus(1);
                    // Any non-200 code, including other 2xx codes, is reported with the generic
                    // getError(SERVER_UNUSUAL) text.
                    status.setMessage(NetCloud.INSTANCE.getError(DataLoadListener.SERVER_UNUSUAL,mContext));
				}
			} catch (IOException e) {
				// Every caught exception is reported to the listener with the getError(SERVER_UNUSUAL)
				// text.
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
		if (result != null&&listener != null) {
			listener.onLoadData(result);
		}
	}

}
