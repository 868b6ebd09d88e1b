package com.cyvelix.model;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONObject;

/**
 * Result of one NetCloud network task, handed to DataLoadListener.onLoadData: errorStatus 0 means
 * success, otherwise message holds the text to show.
 */
public class MessageStatus {

    /**
     * Defaults to 0, which means success, so a task must set a nonzero value to report failure.
     */
    private int errorStatus;
    private String message;
    /**
     * Stays null until a task sets it; check errorStatus before reading it.
     */
    private JSONObject jsonObject;
    private Bitmap bitmap;

    public MessageStatus() {
    }

    public int getErrorStatus() {
        return errorStatus;
    }

    public void setErrorStatus(int errorStatus) {
        this.errorStatus = errorStatus;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
