/*
 * Single-instance entry point that sets up the user session and opens the help, feedback, chat and
 * ticket-list screens. init must run first: it wipes stored preferences, saves the user, copies
 * the user and help address into KF5Application and asks NetCloud to initialize with the email and
 * app id, handing over callBack for the outcome. Each start method builds its intent but starts it
 * only when SDKPreference reports a successful login; otherwise it shows a dialog with the stored
 * failure info. getCustomField fetches ticket fields over Volley on a queue that lives only for
 * that one request.
 */
package com.cyvelix.init;

import android.content.Context;
import android.content.Intent;

import com.valvavia.cyvelix.FeedBackActivity;
import com.valvavia.cyvelix.HelpCenterActivity;
import com.valvavia.cyvelix.HelpCenterTypeActivity;
import com.valvavia.cyvelix.HelpCenterTypeChildActivity;
import com.valvavia.cyvelix.ZaldaRixActivity;
import com.valvavia.cyvelix.LookFeedBackActivity;
import com.cyvelix.api.CallBack;
import com.cyvelix.api.FieldCallBack;
import com.cyvelix.app.KF5Application;
import com.cyvelix.internet.NetCloud;
import com.cyvelix.internet.NewSDKInterface;
import com.cyvelix.model.TicketField;
import com.cyvelix.model.service.EntityBuilder;
import com.cyvelix.model.service.KFSDKEntityBuilder;
import com.cyvelix.utils.SDKPreference;
import com.cyvelix.view.ChatDialog;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化客服 
 */

public enum CYVELIXConfig {
	/**
	 * The only instance; callers use CYVELIXConfig.INSTANCE.
	 */
	INSTANCE;

	/**
	 * 初始化客服信息
	 * @param context 上下文型参数
	 * @param userInfo 开发者接入参数 userInfo
	 * @param callBack 利用CallBack 进行回调 告知
	 */
	public void init(Context context, UserInfo userInfo, CallBack callBack) {
		// Clearing before saving means no value stored for an earlier user stays next to the new
		// user's data.
		SDKPreference.clear(context);
		SDKPreference.saveUserInfo(userInfo, context);
		// The help-center and ticket-list screens read the user from KF5Application and log in there.
		KF5Application.getInstance().setPerson(userInfo);
		KF5Application.getInstance().setHelpAddress(userInfo.getHelpAddress());
		KF5Application.getInstance().setBaseString("");
		// callBack is handed to NetCloud together with the user's email and app id.
		NetCloud.initUserInfo(context, callBack,userInfo.getEmail(), userInfo.getAppId());
	}

	/**
	 * 存储token
	 * @param context 上下文
	 * @param token 推送token
     */
	public void savePushToken(Context context, String token) {
		NetCloud.savePushToken(context, token);
	}

	/**
	 * 删除token
	 * @param context 上下文
	 * @param token 推送token
     */
	public void deletePushToken(Context context, String token) {
		NetCloud.deletePushToken(context, token);
	}

	/**
	 * @param context 上下文
	 * @param type 0、1 跳转到帮助中心 2跳转到帮助中心的分类 3跳转到子分类
     */
	public void startHelpCenterActivity(Context context, int type) {
		Intent intent = new Intent();
		// Types 0 and 1 open the same screen; a type outside 0 to 3 leaves the intent with no
		// target class.
		switch (type) {
		case 0:
			intent.setClass(context, HelpCenterActivity.class);
			break;
		case 1:
			intent.setClass(context, HelpCenterActivity.class);
			break;
		case 2:
			intent.setClass(context, HelpCenterTypeActivity.class);
			break;
		case 3:
			intent.setClass(context, HelpCenterTypeChildActivity.class);
			break;
		default:
			break;
		}
		// The login check comes after the screen is chosen, so when login has not succeeded the
		// type has no effect and the dialog appears instead.
		if (SDKPreference.isLoginSuccess(context)) {
			context.startActivity(intent);
		} else {
			// The dialog shows the stored failure text and has one right-hand button with no
			// listener attached.
			new ChatDialog(context).setTitle("温馨提示")
					.setMessage(SDKPreference.getFailureInfo(context))
					.setRightButton("确定", null).show();
		}
	}

	/**
	 * 启动反馈界面,未登录成功时弹出提示
	 * @param context 上下文 
	 */
	public void startFeedBackActivity(Context context) {
		Intent intent = new Intent(context, FeedBackActivity.class);
		// Same login gate as the help center: start the screen, or show the failure dialog.
		if (SDKPreference.isLoginSuccess(context)) {
			context.startActivity(intent);
		} else {
			new ChatDialog(context).setTitle("温馨提示")
					.setMessage(SDKPreference.getFailureInfo(context))
					.setRightButton("确定", null).show();
		}
	}

	/**
	 * 发起聊天,跳转到聊天界面
	 * @param context 上下文
     */
	public void startZaldaRixActivity(Context context) {
		Intent intent = new Intent(context, ZaldaRixActivity.class);
		// Same login gate as the other launchers.
		if (SDKPreference.isLoginSuccess(context)) {
			context.startActivity(intent);
		} else {
			new ChatDialog(context).setTitle("温馨提示")
					.setMessage(SDKPreference.getFailureInfo(context))
					.setRightButton("确定", null).show();
		}
	}

	/**
	 * 查看工单列表
	 * @param context 上下文
     */
	public void startFeedBackListActivity(Context context) {
		Intent intent = new Intent(context, LookFeedBackActivity.class);
		// Same login gate as the other launchers.
		if (SDKPreference.isLoginSuccess(context)) {
			context.startActivity(intent);
		} else {
			new ChatDialog(context).setTitle("温馨提示")
					.setMessage(SDKPreference.getFailureInfo(context))
					.setRightButton("确定", null).show();
		}
	}

    /**
     * 得到自定义字段
     * @param context 上下文
     * @param callBack 结果回调
     */
    public void getCustomField(Context context,final FieldCallBack callBack) {
        // A new request queue is created on every call and stopped once it is answered.
        final RequestQueue mRequestQueue = Volley.newRequestQueue(context);
        // The custom-field URL is built from the context.
        String url = NewSDKInterface.getCustomerField(context);
        // GET request with an empty string as its body.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, "", new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                // The queue is stopped before parsing, so it ends whether parsing then succeeds or
                // throws.
                mRequestQueue.stop();
                try {
                    // A parse failure reaches the callback as a failure.
                    List<TicketField> list = KFSDKEntityBuilder.buildTicketFields(EntityBuilder.safeArray(jsonObject, "ticket_fields"));
                    // Runs only when the "ticket_fields" array was built into a list without a
                    // JSONException.
                    callBack.success(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.failure(e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mRequestQueue.stop();
                // Network and HTTP errors arrive here; the queue is stopped and Volley's error
                // message is passed on as the failure.
                callBack.failure(volleyError.getMessage());
            }
        });
        // Volley.newRequestQueue returns a queue that is already started, so adding the request
        // sends it, and the listeners run on the main thread.
        mRequestQueue.add(request);
    }
}
