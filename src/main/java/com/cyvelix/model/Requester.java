package com.cyvelix.model;

/**
 * The ticket as the reply screen sees it: only its status ("已关闭" hides the reply bar).
 */
public class Requester {

    /**
     * The only field KFSDKEntityBuilder.buildRequest fills; null when the JSON lacks "status".
     */
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
