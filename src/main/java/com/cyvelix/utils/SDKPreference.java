/*
 * Persists user info, a login flag and a failure message in one private SharedPreferences file,
 * each under its own keys. Every write uses commit, which writes to disk synchronously before
 * returning, so the caller waits for it. clear removes all three kinds of data together. Reads
 * that find no stored value give null for the strings and false for the login flag.
 */
package com.cyvelix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvelix.init.UserInfo;

/**
 * 用SharedPreferences保存初始化时的用户信息和登录结果。
 */
public class SDKPreference {

    private static final String NAME = "cyvelix_sdk_preference";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void clear(Context context) {
        // Removes every key in the file, including login state and failure info, not only the user
        // info.
        getPreferences(context).edit().clear().commit();
    }

    public static void saveUserInfo(UserInfo userInfo, Context context) {
        // Each field is stored under a fixed key that getUserInfo reads back, so renaming a key in
        // only one place makes the read return null. A null field removes its key and reads back
        // as null.
        getPreferences(context).edit()
                .putString("appId", userInfo.getAppId())
                .putString("email", userInfo.getEmail())
                .putString("helpAddress", userInfo.getHelpAddress())
                .putString("name", userInfo.getName())
                .putString("phone", userInfo.getPhone())
                .putString("deviceToken", userInfo.getDeviceToken())
                .putString("sdkName", userInfo.getSdkName())
                .commit();
    }

    /**
     * 未保存时各字段为null
     */
    public static UserInfo getUserInfo(Context context) {
        SharedPreferences sp = getPreferences(context);
        // A new object is built on each call; changes to it are not saved until saveUserInfo.
        UserInfo userInfo = new UserInfo();
        userInfo.setAppId(sp.getString("appId", null));
        userInfo.setEmail(sp.getString("email", null));
        userInfo.setHelpAddress(sp.getString("helpAddress", null));
        userInfo.setName(sp.getString("name", null));
        userInfo.setPhone(sp.getString("phone", null));
        userInfo.setDeviceToken(sp.getString("deviceToken", null));
        userInfo.setSdkName(sp.getString("sdkName", null));
        return userInfo;
    }

    public static boolean isLoginSuccess(Context context) {
        return getPreferences(context).getBoolean("loginSuccess", false);
    }

    public static void setLoginSuccess(boolean success, Context context) {
        getPreferences(context).edit().putBoolean("loginSuccess", success).commit();
    }

    public static String getFailureInfo(Context context) {
        return getPreferences(context).getString("failureInfo", null);
    }

    public static void saveFailureInfo(String failureInfo, Context context) {
        getPreferences(context).edit().putString("failureInfo", failureInfo).commit();
    }
}
