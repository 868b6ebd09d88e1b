/*
 * Downloads one file on a background thread into FilePath.IMAGES_PATH, then hands the result to a
 * FileDownLoadCallBack on the UI thread. params[0] is the URL and params[1] the file name under
 * that folder. The result is "error" when there is no network, and the file name after a full
 * copy. It is null for a status other than 200 or 302, for an exception, or for a name that
 * resolves outside the folder. A 302 response is followed once, to its Location header.
 */
package com.zaldarix.internet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.zaldarix.api.FileDownLoadCallBack;
import com.zaldarix.model.FilePath;
import com.cyvelix.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("NewApi") public class BitmapAsyncTask extends AsyncTask<String, Void, String>
{

    /**
     * Held weakly so that a running task does not keep the context alive.
     */
    private WeakReference<Context> mReference;

    private FileDownLoadCallBack callBack;

    public BitmapAsyncTask(Context context , FileDownLoadCallBack callBack) {
        mReference = new WeakReference<Context>(context);
        this.callBack = callBack;
    }

    @Override protected String doInBackground(String... params) {
        if(!Utils.isNetworkAvailable(mReference.get()))
        {
            return "error";
        }
        InputStream is = null;
        FileOutputStream out = null;
        try {
            // Checked before any network access. A name such as "../x.png" resolves outside
            // IMAGES_PATH, so the task returns null without downloading.
            if (!isInsideFolder(FilePath.IMAGES_PATH, new File(FilePath.IMAGES_PATH + params[1]))) {
                return null;
            }
            URL url = new URL(params[0]);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            // The 10000 ms limit applies only to connecting, and only to this first connection.
            connection.setConnectTimeout(10000);
            // getResponseCode sends the request. Only 200 and 302 lead to a file; any other code
            // falls through to the null return.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = connection.getInputStream();
				File file = new File(FilePath.IMAGES_PATH+params[1]);
				if (!file.exists()) {
					file.getParentFile().mkdirs();
				}
				// FileOutputStream truncates an existing file, so a second download of the same
				// name overwrites it.
				file.createNewFile();
				out = new FileOutputStream(file);
				byte[] buf = new byte[1024];
				int len;
				while ((len = is.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				if (is != null) {
					is.close();
				}
				out.flush();
				out.close();
				return params[1];
			} else if(connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP){
                // The redirect target from the Location header is opened as a new connection and
                // read the same way as a 200 response.
                URL redirectUrl = new URL(connection.getHeaderField("Location"));
                HttpURLConnection redirectConnection = (HttpURLConnection)redirectUrl.openConnection();
				is = redirectConnection.getInputStream();
				File file = new File(FilePath.IMAGES_PATH + params[1]);
				if (!file.exists()) {
					file.getParentFile().mkdirs();
				}
				file.createNewFile();
				out = new FileOutputStream(file);
				byte[] buf = new byte[1024];
				int len;
				while ((len = is.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				if (is != null) {
					is.close();
				}
				out.flush();
				out.close();
				return params[1];
			}
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes what the error path left open.
            try {
                if (is != null) is.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Compares canonical paths, so "..", "." and links are resolved first. A separator is appended
     * to the base so that a sibling such as "images2" does not match a base of "images".
     */
    private static boolean isInsideFolder(String folder, File file) throws IOException {
        String base = new File(folder).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    @Override protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // A cancelled task delivers nothing, and a null callback is skipped.
        if(!this.isCancelled())
        {
            if(callBack != null)
            {
                callBack.onResult(s);
            }
        }
    }
}
