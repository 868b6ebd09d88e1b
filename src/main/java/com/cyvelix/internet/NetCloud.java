/*
 * Singleton entry point for network calls that combines two mechanisms. Static methods send
 * one-off Volley requests: a user-initialization POST, push-token save and delete POSTs, and a
 * custom-field GET. Each of these requests runs on its own RequestQueue, which is stopped in the
 * response or error callback. Instance methods on INSTANCE create a task object per call and start
 * it with execute(), passing the URL and any parameters; the task reports to a DataLoadListener.
 * getError() turns the listener's two error codes into localized strings, and
 * MarkDataPostAsyncTask uses it for its failure messages.
 */
package com.cyvelix.internet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;

import com.valvavia.cyvelix.R;
import com.cyvelix.api.DataLoadListener;

import android.support.v4.util.ArrayMap;
import com.zaldarix.internet.HttpAPI;
import com.cyvelix.api.CallBack;
import com.cyvelix.init.UserInfo;
import com.cyvelix.utils.SDKPreference;
import com.cyvelix.model.service.StatusCode;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;


public enum NetCloud {

	INSTANCE;

    /**
     * 初始化客服身份
     *
     * @param context  上下文环境
     * @param callBack 回调接口
     */
    public static void initUserInfo(final Context context, final CallBack callBack, final String email, final String appid) {
        // A fresh queue per call, stopped once its one request has been answered.
        final RequestQueue mRequestQueue = Volley.newRequestQueue(context);
        String url = HttpAPI.getInitTicketUserApi(context);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                // The queue is stopped before parsing, so it is shut down whatever the parse
                // outcome.
                mRequestQueue.stop();
                try {
                    JSONObject json = new JSONObject(result);
                    if (json != null) {
                        // The "error" field decides the outcome. On StatusCode.SUCCESS, login
                        // success is stored in preferences and the raw body goes to onSuccess. For
                        // any other code, the server's "message" is saved and the raw body goes to
                        // onFailure.
                        int resultCode = json.getInt("error");
                        if (resultCode == StatusCode.SUCCESS) {
                            SDKPreference.setLoginSuccess(true, context);
                            callBack.onSuccess(result);
                        } else {
                            String error_message_tip = json.getString("message");
                            SDKPreference.saveFailureInfo(error_message_tip, context);
                            callBack.onFailure(result);
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not the expected JSON is a failure too.
                    callBack.onFailure(result);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mRequestQueue.stop();
                // onFailure receives the Volley error message, which can be null, not a response
                // body.
                callBack.onFailure(error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("appid", appid);
                map.put("email", email);
                return map;
            }
        };
        mRequestQueue.add(request);
    }


    /**
     * Fire-and-forget: the reply and any error are ignored apart from stopping the queue. The
     * parameters are read from the stored user info once, before the request is queued.
     */
    @SuppressLint("NewApi")
    public static void savePushToken(final Context context, String deviceToken) {
        UserInfo userInfo = SDKPreference.getUserInfo(context);
        final Map<String, String> params = new ArrayMap<>();
        params.put("device_token", deviceToken);
        params.put("appid", userInfo.getAppId());
        params.put("email", userInfo.getEmail());
        final RequestQueue mRequestQueue = Volley.newRequestQueue(context);
        String url = NewSDKInterface.saveToken(context);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mRequestQueue.stop();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError volleyError) {
                mRequestQueue.stop();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        mRequestQueue.add(request);
    }

    @SuppressLint("NewApi")
    public static void deletePushToken(final Context context, String deviceToken) {
        // Unlike savePushToken, this sends only the device token and app id, with no email.
        final Map<String, String> params = new ArrayMap<>();
        params.put("device_token", deviceToken);
        params.put("appid", SDKPreference.getUserInfo(context).getAppId());
        final RequestQueue mRequestQueue = Volley.newRequestQueue(context);
        String url = NewSDKInterface.deleteToken(context);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mRequestQueue.stop();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError volleyError) {
                mRequestQueue.stop();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        mRequestQueue.add(request);
    }

    public static String getCustomField(Context context, String customField) {
        final RequestQueue mRequestQueue = Volley.newRequestQueue(context);
        String url = NewSDKInterface.getCustomerField(context);
        // The app id is appended with no separator, so the base URL must already end in "?" or
        // "&".
        url += "appid" + "=" + SDKPreference.getUserInfo(context).getAppId();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, "", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mRequestQueue.stop();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError volleyError) {
                mRequestQueue.stop();
            }
        });
        mRequestQueue.add(request);
        return customField;
    }

	/**
	 * A new task is built on every call, because an AsyncTask instance can be executed only once.
	 */
	public void sendPostRequest(Context context, String url, String params, DataLoadListener listener) {
		DataPostAsyncTask asyncTask = new DataPostAsyncTask(context, listener);
		asyncTask.execute(url, params);
	}

	/**
	 * MarkDataPostAsyncTask reads the URL then the body, matching the order passed to execute().
	 */
	public void sendMarkPostRequest(Context context, String url, String params, DataLoadListener listener) {
		MarkDataPostAsyncTask asyncTask = new MarkDataPostAsyncTask(context, listener);
		asyncTask.execute(url, params);
	}

	public void sendGetRequest(Context context, String url, DataLoadListener listener) {
		DataGetAsyncTask asyncTask = new DataGetAsyncTask(context, listener);
		asyncTask.execute(url);
	}

	public void sendPutRequest(Context context, String url, String param, DataLoadListener listener) {
		DataPutAsyncTask asyncTask = new DataPutAsyncTask(context, listener);
		asyncTask.execute(url, param);
	}

	public void sendGetFileRequest(Context context, String url, String name, DataLoadListener listener) {
		FileAsyncTask asyncTask = new FileAsyncTask(context, listener);
		asyncTask.execute(url, name);
	}

	/**
	 * Only NO_NETWORK and SERVER_UNUSUAL map to text. Any other code returns null.
	 */
	public String getError(int code, Context context) {
		Resources resources = context.getResources();
		if (code == DataLoadListener.NO_NETWORK) {
			return resources.getString(R.string.net_enable);
		} else if (code == DataLoadListener.SERVER_UNUSUAL) {
			return resources.getString(R.string.server_unsul);
		}
		return null;
	}
}
