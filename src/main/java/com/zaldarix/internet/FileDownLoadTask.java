/*
 * Downloads one file on a background thread into FilePath.SAVE_RECORDER. params[0] is the URL and
 * params[1] the file name under that folder. It returns "error" when there is no network and
 * "success" after copying a 200 response. It returns null for any other status, for an exception,
 * or for a name that resolves outside the folder. There is no onPostExecute, so the result reaches
 * no caller; callers check for the file instead.
 */
package com.zaldarix.internet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.zaldarix.model.FilePath;
import com.cyvelix.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("NewApi") public class FileDownLoadTask extends AsyncTask<String, Void, String>{

    /**
     * Held weakly so that the running task does not keep the context alive.
     */
    private WeakReference<Context> mReference;

    public FileDownLoadTask(Context context) {
        mReference = new WeakReference<Context>(context);
    }

    @Override protected String doInBackground(String... params) {
        if(!Utils.isNetworkAvailable(mReference.get()))
        {
            return "error";
        }
        InputStream is = null;
        FileOutputStream out = null;
        try {
            // A name such as "../a.amr" canonicalises outside SAVE_RECORDER, so the task returns
            // null before opening any connection.
            if (!isInsideFolder(FilePath.SAVE_RECORDER, new File(FilePath.SAVE_RECORDER + params[1]))) {
                return null;
            }
            URL url = new URL(params[0]);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            // The limit is 10000 ms and covers connecting only, not reading the body.
            connection.setConnectTimeout(10000);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = connection.getInputStream();
				File file = new File(FilePath.SAVE_RECORDER+params[1]);
				if (!file.exists()) {
					file.getParentFile().mkdirs();
				}
				// FileOutputStream truncates an existing file of the same name, so a repeated
				// download overwrites it.
				file.createNewFile();
				out = new FileOutputStream(file);
				// The body is copied in chunks of 1024 bytes until read returns -1 at the end of
				// the stream.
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
				return "success";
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
     * Compares canonical paths with a trailing separator on the base. A file under "recorder2"
     * therefore does not pass as inside "recorder", and ".." segments are resolved before the
     * check.
     */
    private static boolean isInsideFolder(String folder, File file) throws IOException {
        String base = new File(folder).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }
}
