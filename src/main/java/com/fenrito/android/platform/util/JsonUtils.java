/*
 * Wraps org.json calls so callers never handle JSONException: put stores a null value as "" and
 * prints failures, and parseJsonObject returns null for null or malformed text.
 */
package com.fenrito.android.platform.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * 设置值，不抛出异常。值为 null 时存为空字符串，保留该键（JSONObject.put(key, null) 会删除键），
     * 绑定时即把对应字段清空。
     */
    public static void put(JSONObject json, String key, Object value) {
        try {
            // JSONObject.put can still throw, for example for a null key or a non-finite number;
            // that error is printed and nothing is stored.
            json.put(key, value == null ? "" : value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return 解析得到的对象，字符串为 null 或不是合法的JSON对象时返回 null
     */
    public static JSONObject parseJsonObject(String json) {
        if (json == null) return null;
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
