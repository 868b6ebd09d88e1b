/*
 * Downloads a file from the URL in params[0] and writes it to GlobalVariable.SAVE followed by the
 * relative name in params[1], then reports a MessageStatus to a DataLoadListener. Before
 * connecting, isInsideSaveFolder checks that the target's canonical path lies under the save
 * folder, and any other target is refused as SERVER_UNUSUAL. The body is copied in 1 KB chunks,
 * and an existing file is overwritten. A successful status carries no message, and onPostExecute
 * passes the result to the listener on the main thread.
 */
package com.cyvelix.internet;

import android.content.Context;
import android.os.AsyncTask;

import com.cyvelix.api.DataLoadListener;
import com.cyvelix.app.KF5Application;
import com.cyvelix.model.GlobalVariable;
import com.cyvelix.model.MessageStatus;
import com.cyvelix.model.service.StatusCode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @功能描述 文件的异步下载
 */
public class FileAsyncTask extends AsyncTask<String, Integer, MessageStatus> {
    private DataLoadListener listener;
    private Context mContext;
    public FileAsyncTask(Context context, DataLoadListener listener) {
        this.listener = listener;
        this.mContext = context;
    }


    @Override
    protected MessageStatus doInBackground(String... params) {
        // Built before any branch, so a status is returned on every path, including the early
        // return.
        MessageStatus status = new MessageStatus();
        if (!KF5Application.getInstance().isNetworkAvailable()) {
            status.setErrorStatus(1);
            status.setMessage(NetCloud.INSTANCE.getError(DataLoadListener.NO_NETWORK,mContext));
        } else {
            HttpURLConnection conn = null;
            FileOutputStream outputStream = null;
            // The name is joined to SAVE as plain text with no separator added, so SAVE needs its
            // own trailing separator.
            File file = new File(GlobalVariable.SAVE + params[1]);
            try {
                // This check runs before any connection is opened, so a refused target causes no
                // network traffic.
                if (!isInsideSaveFolder(file)) {
                    status.setErrorStatus(1);
                    status.setMessage(NetCloud.INSTANCE.getError(DataLoadListener.SERVER_UNUSUAL,mContext));
                    return status;
                }
                URL url = new URL(params[0]);
                conn = (HttpURLConnection) url.openConnection();
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream is = conn.getInputStream();
                    // Parent folders are created only when the file does not exist yet.
                    if(!file.exists()){
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    // FileOutputStream truncates an existing file, so an earlier download is
                    // replaced.
                    outputStream = new FileOutputStream(file);
                    byte[] buf = new byte[1024];
                    int len;
                    // read returns -1 at the end of the stream, and each pass writes only the len
                    // bytes just read.
                    while((len = is.read(buf))!=-1){
                        outputStream.write(buf, 0, len);
                    }
                    outputStream.flush();
                    outputStream.close();
                    // Success is set only after the whole body is written and flushed.
                    status.setErrorStatus(StatusCode.SUCCESS);
                    if (is != null)
                        is.close();
                } else {
                    status.setErrorStatus(1);
                    status.setMessage(NetCloud.INSTANCE.getError(DataLoadListener.SERVER_UNUSUAL,mContext));
                }
            } catch (IOException e) {
                e.printStackTrace();
                status.setErrorStatus(1);
                status.setMessage(NetCloud.INSTANCE.getError(DataLoadListener.SERVER_UNUSUAL,mContext));
                // A download that broke off leaves no truncated file behind.
                if (outputStream != null)
                    file.delete();
            } finally {
                if (outputStream != null) {
                    try {
                        // A second close after the close in the try block has no effect on a
                        // FileOutputStream.
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Releases the connection and its stream on every path.
                if (conn != null)
                    conn.disconnect();
            }
        }
        return status;
    }

    /**
     * Resolves the save folder and the target to canonical paths, which removes ".." and "."
     * segments, and requires the target to start with the folder. For example, SAVE
     * "/data/app/files/" gives the base "/data/app/files/", and a name "../x.png" resolves to
     * "/data/app/x.png", which fails the check.
     */
    private static boolean isInsideSaveFolder(File file) throws IOException {
        // String.valueOf turns a null SAVE into the text "null" instead of throwing.
        String save = String.valueOf(GlobalVariable.SAVE);
        String basePath = new File(save).getCanonicalPath();
        // A canonical path drops its trailing separator, so it is put back when SAVE ends with
        // one. An empty SAVE resolves to the working directory and gets one too.
        if (save.length() == 0 || save.endsWith("/") || save.endsWith(File.separator)) {
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    @Override
    protected void onPostExecute(MessageStatus result) {
        super.onPostExecute(result);
        // On the main thread, the listener learns only the outcome and message, because no file
        // path is put into the status.
        if (listener != null&&result!=null) {
            listener.onLoadData(result);
        }
    }

}
