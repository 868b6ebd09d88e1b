package com.zaldarix.api;

/**
 * Told how a download ended: the saved name, "error" or null.
 */
public interface FileDownLoadCallBack {
    /**
     * This is called on the main thread from onPostExecute, and never for a cancelled task.
     */
    void onResult(String result);
}
