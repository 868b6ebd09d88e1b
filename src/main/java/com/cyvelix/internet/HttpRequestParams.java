/*
 * Derives the common user fields from the stored UserInfo in two shapes: a URL-encoded query
 * string for GET URLs and a map for POST bodies. The fields are appid, email, device token and
 * name, plus a fixed version=2. Fields that are null or empty are left out of both shapes.
 */
package com.cyvelix.internet;

import android.content.Context;
import android.text.TextUtils;

import com.cyvelix.init.UserInfo;
import com.cyvelix.utils.SDKPreference;

import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public class HttpRequestParams {

    public static String getCommunalParams(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        UserInfo userInfo = SDKPreference.getUserInfo(context);
        // appid is written without a leading '&' and each later field with one. With appid "a1",
        // name "N" and nothing else set, the result is "appid=a1&version=2&name=N". When appid is
        // empty, the string starts with '&'.
        if (!TextUtils.isEmpty(userInfo.getAppId())) {
            stringBuilder.append("appid=").append(URLEncoder.encode(userInfo.getAppId()));
        }
        if (!TextUtils.isEmpty(userInfo.getEmail())) {
            stringBuilder.append("&email=").append(URLEncoder.encode(userInfo.getEmail()));
        }
        if (!TextUtils.isEmpty(userInfo.getDeviceToken())) {
            stringBuilder.append("&device_token=").append(URLEncoder.encode(userInfo.getDeviceToken()));
        }
        if (!TextUtils.isEmpty(userInfo.getPhone())) {
            // Phone goes only into this query string; getPostParams has no phone entry.
            stringBuilder.append("&phone=").append(URLEncoder.encode(userInfo.getPhone()));
        }
        stringBuilder.append("&version=2");
        if (!TextUtils.isEmpty(userInfo.getName())) {
            // Every value is URL-encoded, so a "+" or "&" in it reaches the server as typed.
            stringBuilder.append("&name=").append(URLEncoder.encode(userInfo.getName()));
        }
        return stringBuilder.toString();
    }

    public static Map<String, String> getPostParams(Context context) {
        UserInfo userInfo = SDKPreference.getUserInfo(context);
        // The TreeMap keeps keys in sorted order. Values stay raw here, because Volley
        // form-encodes them when it builds the POST body.
        Map<String, String> params = new TreeMap<>();
        if (!TextUtils.isEmpty(userInfo.getAppId())) {
            params.put("appid", userInfo.getAppId());
        }
        if (!TextUtils.isEmpty(userInfo.getEmail())) {
            params.put("email", userInfo.getEmail());
        }
        if (!TextUtils.isEmpty(userInfo.getDeviceToken())) {
            params.put("device_token", userInfo.getDeviceToken());
        }
        if (!TextUtils.isEmpty(userInfo.getName())) {
            params.put("name", userInfo.getName());
        }
        params.put("version", "2");
        return params;
    }
}
