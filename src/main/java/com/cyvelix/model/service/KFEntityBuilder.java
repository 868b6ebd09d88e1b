/*
 * Builds a MessageStatus from a fastjson object using the inherited readers: the error status
 * comes from "status" and the message from "message", and the raw object is kept as well. A null
 * input still returns a MessageStatus, with status -100 and a null message.
 */
package com.cyvelix.model.service;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.cyvelix.model.MessageStatus;

public class KFEntityBuilder extends EntityBuilder {
    public static MessageStatus buildMessageStatus(JSONObject jsonObject) throws JSONException {
        MessageStatus messageStatus = new MessageStatus();
        messageStatus.setErrorStatus(safeInt(jsonObject, "status"));
        messageStatus.setMessage(safeGet(jsonObject, "message"));
        messageStatus.setJsonObject(jsonObject);
        return messageStatus;
    }
}
