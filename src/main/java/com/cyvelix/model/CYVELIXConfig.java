/*
 * Logs a user in against the help-desk service and then gates the help-center and feedback screens
 * on how that login went. Either init overload stores the caller's details in the shared
 * KF5Application instance and posts them as a form. A success reply that holds a user object
 * stores a Base64 credential, the User and a success flag, then calls onSuccess. A failed status
 * clears the flag, records the message and calls onFailure. The start methods read that flag, so
 * they open a screen only after an init has succeeded, and otherwise show the stored failure
 * message in a dialog.
 */
package com.cyvelix.model;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.valvavia.cyvelix.FeedBackActivity;
import com.valvavia.cyvelix.HelpCenterActivity;
import com.valvavia.cyvelix.HelpCenterTypeActivity;
import com.valvavia.cyvelix.HelpCenterTypeChildActivity;
import com.valvavia.cyvelix.LookFeedBackActivity;
import com.cyvelix.api.CallBack;
import com.cyvelix.api.DataLoadListener;
import com.cyvelix.app.KF5Application;
import com.cyvelix.internet.HttpParamsUtils;
import com.cyvelix.internet.NetCloud;
import com.cyvelix.internet.SDKInterface;
import com.cyvelix.utils.SDKPreference;
import com.cyvelix.init.UserInfo;
import com.cyvelix.model.service.EntityBuilder;
import com.cyvelix.model.service.StatusCode;
import com.cyvelix.view.MessageBox;
import com.loopj.android.http.Base64;

import java.util.TreeMap;

/**
 * Single-constant enum, so every caller reaches these methods through INSTANCE and shares the
 * state they write into KF5Application.
 */
public enum CYVELIXConfig {
    INSTANCE;
    /**
     * Password login: the reply arrives later through the listener, so none of the state it sets
     * is ready when this method returns.
     */
    public void init(final Context context, String helpAddress,String email,String password,final String appid,final CallBack callBack) {
        final UserInfo person=new UserInfo();
               person.setApp_id(appid);
               person.setEmail(email);
               person.setPassword(password);
               person.setHelpAddress(helpAddress);
        KF5Application.getInstance().setPerson(person);
        KF5Application.getInstance().setHelpAddress(helpAddress);
        // Cleared before the request, so no credential from an earlier init survives until a reply
        // with a user arrives; the failure branch never sets it again.
        KF5Application.getInstance().setBaseString("");
        // TreeMap keeps the form keys sorted, so the fields reach HttpParamsUtils in the order
        // appid, email, password.
        TreeMap<String,String> map=new TreeMap<>();
        map.put(Fields.EMAIL, person.getEmail());
        map.put(Fields.PASSWORD_TAG, person.getPassword());
        map.put(Fields.APP_ID, person.getApp_id());
        NetCloud.INSTANCE.sendPostRequest(context, SDKInterface.getUser(),HttpParamsUtils.getParams(map), new DataLoadListener() {
            @Override
            public void onLoadData(MessageStatus messageStatus) {
                // A success status whose reply has no user object runs neither callback, leaving
                // the base string empty and the success flag unchanged.
                if(messageStatus.getErrorStatus()==StatusCode.SUCCESS){
                    JSONObject object = messageStatus.getJsonObject();
                    JSONObject userJson = object.getJSONObject(Fields.USER_TAG);
                    if(userJson!=null) {
                        User user = EntityBuilder.buildUser(userJson);
                        String jwt = user.getJwtToken();
                        // For app id "a1" and token "t9" this gives "a1/jwttoken:t9"; getBytes
                        // uses the platform default charset, and NO_WRAP keeps the encoded value
                        // on one line.
                        String credentials = appid+"/jwttoken:"+jwt;
                        //base64编码
                        String baseString = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                        KF5Application.getInstance().setBaseString(baseString);
                        KF5Application.getInstance().setUser(user);
                        // The flag is set first, so a screen started inside onSuccess opens.
                        KF5Application.getInstance().setSuccess(true);
                        person.setName(user.getName());
                        // Builds "来自<name>的工单请求" (a ticket request from <name>); a user named Ann
                        // gives "来自Ann的工单请求".
                        person.setSdkName("来自" + user.getName() + "的工单请求");
                        // Runs after the name fields are filled, so the saved UserInfo includes
                        // them.
                        SDKPreference.saveUserInfo(person, context);
                        callBack.onSuccess("登录成功");
                    }
                }else{
                    // Records why login failed, so the start methods can show that text instead of
                    // opening a screen.
                    KF5Application.getInstance().setSuccess(false);
                    KF5Application.getInstance().setFailureInfo(messageStatus.getMessage());
                    callBack.onFailure(messageStatus.getMessage());
                }
            }
        });
    }

    /**
     * Same flow as the password overload, but it posts only email and appid to the password-less
     * endpoint, so the sorted form holds appid, then email.
     */
    public void init(final Context context, String helpAddress,String email,final String appid,final CallBack callBack) {
        final UserInfo person=new UserInfo();
        person.setApp_id(appid);
        person.setEmail(email);
        person.setHelpAddress(helpAddress);
        KF5Application.getInstance().setPerson(person);
        KF5Application.getInstance().setHelpAddress(helpAddress);
        KF5Application.getInstance().setBaseString("");
        TreeMap<String,String> map=new TreeMap<>();
        map.put(Fields.EMAIL, person.getEmail());
        map.put(Fields.APP_ID, person.getApp_id());
        NetCloud.INSTANCE.sendPostRequest(context, SDKInterface.getUserWithOutPW(),HttpParamsUtils.getParams(map), new DataLoadListener() {
            @Override
            public void onLoadData(MessageStatus messageStatus) {
                if(messageStatus.getErrorStatus()==StatusCode.SUCCESS){
                    JSONObject object = messageStatus.getJsonObject();
                    JSONObject userJson = object.getJSONObject(Fields.USER_TAG);
                    if(userJson!=null) {
                        User user = EntityBuilder.buildUser(userJson);
                        String jwt = user.getJwtToken();
                        String credentials = appid+"/jwttoken:"+jwt;
                        //base64编码
                        String baseString = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                        KF5Application.getInstance().setBaseString(baseString);
                        KF5Application.getInstance().setUser(user);
                        KF5Application.getInstance().setSuccess(true);
                        person.setName(user.getName());
                        person.setSdkName("来自" + user.getName() + "的工单请求");
                        SDKPreference.saveUserInfo(person, context);
                        callBack.onSuccess("登录成功");
                    }
                }else{
                    KF5Application.getInstance().setSuccess(false);
                    KF5Application.getInstance().setFailureInfo(messageStatus.getMessage());
                    callBack.onFailure(messageStatus.getMessage());
                }
            }
        });
    }

    /**
     * Index 0 and 1 both open HelpCenterActivity, 2 opens HelpCenterTypeActivity and 3 opens
     * HelpCenterTypeChildActivity; any other index leaves the intent with no target class.
     */
    public void startHelpCenterActivity( Context context,int index){
        Intent intent=new Intent();
        switch (index){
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
        }
        // Opens the screen only after a successful init; before any reply, or after a failure, the
        // stored failure message is shown in a dialog instead.
        if(KF5Application.getInstance().isSuccess()) {
            context.startActivity(intent);
        }else{
            new MessageBox(context).setTitle("温馨提示")
                    .setMessage(KF5Application.getInstance().getFailureInfo())
                    .setButton1("确定", null)
                    .show();
        }
    }

    /**
     * Applies the same success check as the help center before opening FeedBackActivity.
     */
    public void startFeedBackActivity(Context context){
        Intent intent=new Intent(context, FeedBackActivity.class);
        if(KF5Application.getInstance().isSuccess()) {
            context.startActivity(intent);
        }else{
            new MessageBox(context).setTitle("温馨提示")
                    .setMessage(KF5Application.getInstance().getFailureInfo())
                    .setButton1("确定", null)
                    .show();
        }

    }

    /**
     * Applies the same success check before opening LookFeedBackActivity.
     */
    public void startFeedBackListActivity(Context context){
        Intent intent=new Intent(context, LookFeedBackActivity.class);
        if(KF5Application.getInstance().isSuccess()) {
            context.startActivity(intent);
        }else{
            new MessageBox(context).setTitle("温馨提示")
                    .setMessage(KF5Application.getInstance().getFailureInfo())
                    .setButton1("确定", null)
                    .show();
        }

    }

    /**
     * Forwards the log switch to the shared KF5Application state.
     */
    public void setPrintLog(boolean printLog) {
        KF5Application.getInstance().setPrintLog(printLog);
    }
}
