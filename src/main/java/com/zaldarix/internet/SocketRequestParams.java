/*
 * Builds the JSON requests sent over the chat socket. Each request has an "action" string and
 * usually a "params" object. Optional values are left out when empty or not positive. JSON errors
 * are caught inside each builder, so the caller always gets an object back, possibly incomplete.
 * getRatingParams returns the serialised string rather than the object.
 */
package com.zaldarix.internet;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketRequestParams {

    public static  JSONObject getHistoryMessagesParams(int from_id,String order_by,int num){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "history_msg");
            JSONObject queryObj = new JSONObject();
            // Zero or negative values and an empty order are left out. For example, (0, "", 20)
            // yields params {"num":20}.
            if (from_id > 0) {
                queryObj.put("from_id", from_id);
            }
            if (!TextUtils.isEmpty(order_by)) {
                queryObj.put("order", order_by);
            }
            if (num > 0) {
                queryObj.put("num", num);
            }
            jsonObject.put("params", queryObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Sends the same action as the history query but with no params, leaving the paging to the
     * server's defaults.
     */
    public static JSONObject getLatestMessagesParams(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "history_msg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static JSONObject getAgentsAssignParams(int[] ids,boolean force){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "assign_agent");
            JSONObject queryObj = new JSONObject();
            // The ids go out as a JSON array; null leaves agent_ids out.
            queryObj.put("agent_ids", ids == null ? null : new JSONArray(ids));
            // force is always sent, whether true or false.
            queryObj.put("force", force);
            jsonObject.put("params", queryObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /** "action": "send_message","params": { "type": "chat.msg", "msg": "这是消息内容" }*/
    public static JSONObject getSendMessagesParams(String content,String tag){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "send_message");
            JSONObject bodyObj = new JSONObject();
            bodyObj.put("type", "chat.msg");
            // A null content or tag makes JSONObject.put remove that key, so the message goes out
            // without "msg" or "v".
            bodyObj.put("msg", content);
            bodyObj.put("v", tag);
            jsonObject.put("params", bodyObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**获取离线消息时需要的参数*/
    public static JSONObject getOffLineMessageParams()
    {
        JSONObject object = new JSONObject();
        try {
            object.put("action", "listen_offline_msg");
        } catch (Exception e) {
        }
        return object;
    }

    /** 发送图片消息时需要的Json参数 */
    public static JSONObject getSendImageUploadParams(String upload_token,String tag)
    {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "send_message");
            JSONObject body = new JSONObject();
            body.put("type", "chat.upload");
            // An empty or null token leaves upload_token out, and the request still reports type
            // chat.upload.
            if(!TextUtils.isEmpty(upload_token))
            {
                body.put("upload_token",upload_token);
            }
            jsonObject.put("params", body);
            // Added after body is attached to params; the body is held by reference, so "v" still
            // appears in the output.
            body.put("v", tag);
        } catch (Exception e) {
        }
        return jsonObject;
    }

    /** 发送语音消息时需要的Json参数 */
    public static JSONObject getSendVoiceUploadParams(String upload_token,String tag)
    {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "send_message");
            JSONObject body = new JSONObject();
            // Same shape as the image request: voice and image uploads share the type chat.upload
            // and differ only in the token.
            body.put("type", "chat.upload");
            if(!TextUtils.isEmpty(upload_token))
            {
                body.put("upload_token",upload_token);
            }
            jsonObject.put("params", body);
            body.put("v", tag);
        } catch (Exception e) {
        }
        return jsonObject;
    }

    /**评价参数*/
    public static String getRatingParams(int rating)
    {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "chat_rating");
            JSONObject paramsObj = new JSONObject();
            paramsObj.put("rating",rating);
            jsonObject.put("params",paramsObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The only builder that returns a string, so it can be sent without a further toString
        // call.
        return jsonObject.toString();
    }

}
