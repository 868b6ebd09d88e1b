package com.cyvelix.internet;

import android.annotation.SuppressLint;
import android.content.Context;

import com.kf5.support.v4.util.ArrayMap;
import com.zaldarix.internet.HttpAPI;
import com.cyvelix.api.CallBack;
import com.cyvelix.api.DataLoadListener;
import com.cyvelix.init.UserInfo;
import com.cyvelix.utils.SDKPreference;
import com.support.async.http.volley.AuthFailureError;
import com.support.async.http.volley.KF5RequestQueue;
import com.support.async.http.volley.KF5Response;
import com.support.async.http.volley.VolleyError;
import com.support.async.http.volley.toolbox.KF5JsonObjectRequest;
import com.support.async.http.volley.toolbox.KF5StringRequest;
import com.support.async.http.volley.toolbox.KF5Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that fire one-off requests, each building a new request queue from the context.
 */
public class NetCloud {

    /**
     * Downloads url into fileName on a background task and reports through dataListener.
     */
    public static void sendGetFileRequest(Context context, String url, String fileName, DataLoadListener dataListener) {
        FileAsyncTask asyncTask = new FileAsyncTask(context, dataListener);
        asyncTask.execute(url, fileName);
    }

    /**
     * 初始化客服身份
     *
     * @param context  上下文环境
     * @param callBack 回调接口
     */
    public static void initUserInfo(final Context context, final CallBack callBack, final String email, final String appid) {
        // A fresh queue per call: nothing here stops or reuses it afterwards.
        KF5RequestQueue mRequestQueue = KF5Volley.newRequestQueue(context);
        String url = HttpAPI.getInitTicketUserApi(context);

        // method 1 = POST
        KF5StringRequest jsonObjectRequest = new KF5StringRequest(1, url, new KF5Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject param = new JSONObject(result);
                    // The JSONObject constructor never returns null, so this check is always true.
                    if (param != null) {
                        // error 0 means the user was accepted; any other code keeps the server
                        // message for later display and hands the raw body to onFailure.
                        int resultCode = param.getInt("error");
                        if (resultCode == 0) {
                            SDKPreference.setLoginSuccess(true, context);
                            callBack.onSuccess(result);
                        } else {
                            String error_message_tip = param.getString("message");
                            SDKPreference.saveFailureInfo(error_message_tip, context);
                            callBack.onFailure(result);
                        }
                    }
                } catch (JSONException e) {

                }
            }
        }, new KF5Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // Uses the given appid and email, not the stored user info, since this runs to set
                // that user up.
                map.put("appid", appid);
                map.put("email", email);
                return map;
            }
        };
        mRequestQueue.add(jsonObjectRequest);
    }


    @SuppressLint("NewApi")
    public static void savePushToken(final Context context, String deviceToken) {
        UserInfo userInfo = SDKPreference.getUserInfo(context);
        // Values may be null if the user info has none; they are put in the map unchanged.
        final Map<String, String> params = new ArrayMap<>();
        params.put("device_token", deviceToken);
        params.put("appid", userInfo.getAppId());
        params.put("email", userInfo.getEmail());
        KF5RequestQueue mRequestQueue = KF5Volley.newRequestQueue(context);
        String url = NewSDKInterface.saveToken(context);
        // Fire-and-forget: both success and error are ignored, so a failed token save is never
        // retried.
        KF5StringRequest jsonObjectRequest = new KF5StringRequest(1, url, new KF5Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new KF5Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.support.async.http.volley.VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        mRequestQueue.add(jsonObjectRequest);
    }

    @SuppressLint("NewApi")
    public static void deletePushToken(final Context context, String deviceToken) {
        // Unlike save, only the token and appid are sent; email is not.
        final Map<String, String> params = new ArrayMap<>();
        params.put("device_token", deviceToken);
        params.put("appid", SDKPreference.getUserInfo(context).getAppId());
        KF5RequestQueue mRequestQueue = KF5Volley.newRequestQueue(context);
        String url = NewSDKInterface.deleteToken(context);
        KF5StringRequest jsonObjectRequest = new KF5StringRequest(1, url, new KF5Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new KF5Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.support.async.http.volley.VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * Returns customField unchanged right away; the response is ignored, so this method only
     * issues the GET.
     */
    public static String getCustomField(Context context, String customField) {
        KF5RequestQueue mRequestQueue = KF5Volley.newRequestQueue(context);
        String url = NewSDKInterface.getCustomerField(context);
        // getCustomerField already appends the common query, which starts with appid, so appid is
        // added a second time here with no separator before it.
        url += "appid" + "=" + SDKPreference.getUserInfo(context).getAppId();
        // method 0 = GET
        KF5JsonObjectRequest jsonObjectRequest = new KF5JsonObjectRequest(0, url, "", new KF5Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            }
        }, new KF5Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.support.async.http.volley.VolleyError volleyError) {
            }
        });
        mRequestQueue.add(jsonObjectRequest);
        return customField;
    }
}
