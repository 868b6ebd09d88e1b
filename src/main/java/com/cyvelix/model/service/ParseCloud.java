/*
 * Enum singleton that turns JSON text or parsed fastjson values into entities by ItemType. Both
 * getJsonObject overloads and both getJsonList overloads return null for empty or null input.
 * Otherwise they hand each object to EntityBuilder.buildEntityByType and cast the result to the
 * caller's type. The remaining methods read the "datas" wrapper and its "token" field through the
 * fastjson readers in EntityBuilder.
 */
package com.cyvelix.model.service;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.cyvelix.model.ItemType;

import java.util.ArrayList;
import java.util.List;

public enum ParseCloud {
    INSTANCE;

    public <T> T getJsonObject(ItemType itemType, String jsonStr) throws JSONException {
        // TextUtils.isEmpty is true for both null and "", so neither value reaches the parser.
        if (TextUtils.isEmpty(jsonStr)) return null;
        JSONObject jsonObject = JSONObject.parseObject(jsonStr);
        return buildEntity(itemType, jsonObject);
    }

    public <T> T getJsonObject(ItemType itemType, JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) return null;
        return buildEntity(itemType, jsonObject);
    }


    public <T> List<T> getJsonList(ItemType itemType, String jsonStr) throws JSONException {
        if (TextUtils.isEmpty(jsonStr)) return null;
        return buildEntityList(itemType, JSONArray.parseArray(jsonStr));
    }

    public <T> List<T> getJsonList(ItemType itemType, JSONArray jsonArray) throws JSONException {
        if (jsonArray == null) return null;
        return buildEntityList(itemType, jsonArray);
    }

    private <T> List<T> buildEntityList(ItemType itemType, JSONArray jsonArray) throws JSONException {
        List<T> list = new ArrayList<T>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // The cast is unchecked, so a T that differs from the built type fails only where the
            // caller uses the element. For an ItemType without a builder each element is null; for
            // example, a three-element array yields [null, null, null].
            list.add((T) EntityBuilder.buildEntityByType(itemType, jsonObject));
        }
        return list;
    }

    private <T> T buildEntity(ItemType itemType, JSONObject jsonObject) throws JSONException {
        return (T) EntityBuilder.buildEntityByType(itemType, jsonObject);
    }

    public JSONObject getDataObject(JSONObject jsonObject) throws JSONException {
        return EntityBuilder.safeObject(jsonObject, "datas");
    }

    public JSONArray getDataArray(JSONObject jsonObject) throws JSONException {
        return EntityBuilder.safeArray(jsonObject, "datas");
    }

    public String getToken(JSONObject jsonObject) throws JSONException {
        // A missing "datas" object gives null here, and safeGet then returns null for the token
        // instead of throwing.
        JSONObject tokenObject = getDataObject(jsonObject);
        return EntityBuilder.safeGet(tokenObject, "token");
    }
}
