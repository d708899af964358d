/*
 * Converts between entity objects, JSON strings and org.json objects through one shared Gson
 * instance that has extra adapters for Date, JSONObject and JSONArray fields. Both parse methods
 * catch any runtime failure from Gson, print it and return null, so callers check for null instead
 * of catching. The array parser also accepts a bare element class and widens it to a List type
 * first. Serializing goes through a Gson string that JSONObject then parses again.
 */
package com.fenrito.android.platform.util;

import com.fenrito.android.platform.util.adapter.DateTypeAdapter;
import com.fenrito.android.platform.util.adapter.JSONArrayTypeAdapter;
import com.fenrito.android.platform.util.adapter.JSONObjectTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

/**
 * 实体与JSON的转换（Gson），字段名以实体上的 @SerializedName 为准
 */
public class BeanUtil {

    /**
     * Built once and shared by every method here; the registered adapters decide how Date,
     * JSONObject and JSONArray fields are written and read, so changing them changes every
     * conversion.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, new DateTypeAdapter())
            .registerTypeAdapter(JSONObject.class, new JSONObjectTypeAdapter())
            .registerTypeAdapter(JSONArray.class, new JSONArrayTypeAdapter())
            .create();

    /**
     * JSON对象字符串转为实体，无法转换时返回 null
     */
    public static <T> T convertJsonStr2Entity(String json, Class<T> cls) {
        try {
            // Gson returns null for null or empty input without throwing, so a null result can
            // mean either no input or a failed parse.
            return GSON.fromJson(json, cls);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * JSON数组字符串转为实体集合，无法转换时返回 null
     *
     * @param type 集合类型，如 new TypeToken&lt;List&lt;X&gt;&gt;(){}.getType()；传入元素的 Class 时按 List&lt;该类&gt; 处理
     */
    public static <E> List<E> convertArrayStr2Entitys(String jsonArray, Type type) {
        // Only a raw Class that is not itself a List is wrapped: User.class becomes List<User>,
        // while ArrayList.class or a ParameterizedType from a TypeToken is used as given.
        if (type instanceof Class && !List.class.isAssignableFrom((Class<?>) type)) {
            type = TypeToken.getParameterized(List.class, type).getType();
        }
        try {
            return GSON.fromJson(jsonArray, type);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 实体转为JSON对象；entity 为 null 时得到空对象
     */
    public static JSONObject entitys2JsonObj(Object entity) {
        try {
            // A null entity gives {} rather than Gson's text "null", which JSONObject could not
            // parse.
            return entity == null ? new JSONObject() : new JSONObject(GSON.toJson(entity));
        } catch (JSONException e) {
            // Gson always writes an object for a bean; anything else is a caller error.
            throw new IllegalArgumentException("Not a bean: " + entity, e);
        }
    }

    public static Class<?> loadClass(String className) throws ClassNotFoundException {
        // Resolves and initializes the class through BeanUtil's own class loader; an unknown name
        // throws ClassNotFoundException to the caller.
        return Class.forName(className);
    }
}
