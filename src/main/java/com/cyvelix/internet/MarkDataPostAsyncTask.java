/*
 * Posts a request body to a URL on a background thread and hands the parsed MessageStatus to a
 * listener on the main thread. execute() must receive the URL as params[0] and the body as
 * params[1]. When a cookie string is stored, it goes out as the Cookie header. Four failures are
 * handled: no network, a reply other than 200, an I/O error, and JSON that fastjson rejects. Each
 * one yields a MessageStatus with error status 1 and a localized message from NetCloud.getError(),
 * rather than throwing.
 */
package com.cyvelix.internet;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSONException;
import com.cyvelix.api.DataLoadListener;
import com.cyvelix.app.KF5Application;
import com.cyvelix.model.ItemType;
import com.cyvelix.model.MessageStatus;
import com.cyvelix.model.service.ParseCloud;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MarkDataPostAsyncTask extends AsyncTask<String, Integer, MessageStatus> {

    /**
     * Receives the result in onPostExecute. It may be null, and then the result is dropped.
     */
    private DataLoadListener listener;
    private Context mContext;

    public MarkDataPostAsyncTask(Context context, DataLoadListener listener) {
        this.listener = listener;
        mContext = context;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    protected MessageStatus doInBackground(String... params) {
        // Reaches the return as null only when parsing a 200 reply gives null. Every other path
        // assigns a new MessageStatus.
        MessageStatus status = null;
        // When the network is reported unavailable, no connection is opened. NO_NETWORK picks
        // the network-unavailable message.
        if (!KF5Application.getInstance().isNetworkAvailable()) {
            status = new MessageStatus();
            status.setErrorStatus(1);
            status.setMessage(NetCloud.INSTANCE.getError(DataLoadListener.NO_NETWORK, mContext));
        } else {
            URL url = null;
            HttpURLConnection connection = null;
            try {
                url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                // Output must be enabled before connect() so the POST body can be written to the
                // connection.
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestMethod("POST");
                connection.setUseCaches(false);

                // The Cookie header is added only when the stored cookie string is non-null and
                // non-empty.
                if (KF5Application.getInstance().getCookieStore() != null && KF5Application.getInstance().getCookieStore().length() > 0) {
                    connection.setRequestProperty("Cookie", KF5Application.getInstance().getCookieStore());
                }

                connection.connect();
                DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                // params[1] is required, and it is written as UTF-8 bytes. The stream is closed
                // before the response code is read.
                dos.write(params[1].getBytes("utf-8"));
                dos.flush();
                dos.close();
                // Only exactly 200 counts as success. Any other code, including other 2xx codes,
                // maps to the SERVER_UNUSUAL message.
                int res = connection.getResponseCode();
                if (res == HttpURLConnection.HTTP_OK) {
                    InputStream in = connection.getInputStream();
                    String data = com.cyvelix.utils.Utils.getInputStream(in);
                    status = (MessageStatus) ParseCloud.INSTANCE.getJsonObject(ItemType.MESSAGESTATUS, data);
                    if (in != null) {
                        in.close();
                    }
                } else {
                    status = new MessageStatus();
                    status.setErrorStatus(1);
                    status.setMessage(NetCloud.INSTANCE.getError(DataLoadListener.SERVER_UNUSUAL, mContext));
                }
            } catch (IOException e) {
                e.printStackTrace();
                status = new MessageStatus();
                status.setErrorStatus(1);
                status.setMessage(NetCloud.INSTANCE.getError(DataLoadListener.SERVER_UNUSUAL, mContext));
            } catch (JSONException e) {
                e.printStackTrace();
                status = new MessageStatus();
                status.setErrorStatus(1);
                status.setMessage(NetCloud.INSTANCE.getError(DataLoadListener.SERVER_UNUSUAL, mContext));
            } finally {
                // Runs on every exit from the try, including the error branches, so the connection
                // is released either way.
                if (connection != null) {
                    connection.disconnect();
                }

            }
        }
        return status;
    }

    @Override
    protected void onPostExecute(MessageStatus result) {
        super.onPostExecute(result);
        // Runs on the main thread. With a null result or a null listener, no callback is made.
        if (result != null && listener != null) {
            listener.onLoadData(result);
        }
    }

}
