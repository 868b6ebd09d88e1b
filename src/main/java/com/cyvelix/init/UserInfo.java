package com.cyvelix.init;

/**
 * 用户信息: the one user of both entry points. The host builds it for CYVELIXConfig.init; the
 * help-center side (model.CYVELIXConfig, the help-center screens) reads the same app id through
 * getApp_id/setApp_id and also keeps the password.
 */
public class UserInfo {

    private String appId;
    private String email;
    private String password;
    private String helpAddress;
    /**
     * Public because FeedBackDetailsActivity reads the field directly.
     */
    public String name;
    private String phone;
    private String deviceToken;
    private String sdkName;

    /**
     * Every field starts null; CYVELIXConfig.init passes email, appId and helpAddress on as they
     * are.
     */
    public UserInfo() {
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * getApp_id and setApp_id read and write the same appId field as getAppId and setAppId, so
     * either pair sees the other's change.
     */
    public String getApp_id() {
        return appId;
    }

    public void setApp_id(String app_id) {
        this.appId = app_id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getHelpAddress() {
        return helpAddress;
    }

    public void setHelpAddress(String helpAddress) {
        this.helpAddress = helpAddress;
    }

    public String getName() {
        return name;
    }

    /**
     * Writes the public name field, so direct reads of name see this value.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getSdkName() {
        return sdkName;
    }

    public void setSdkName(String sdkName) {
        this.sdkName = sdkName;
    }
}
