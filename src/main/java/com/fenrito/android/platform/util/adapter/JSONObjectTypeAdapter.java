package com.fenrito.android.platform.util.adapter;

import com.google.gson.InstanceCreator;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * Lets Gson carry org.json objects: each one is written as a single JSON string and read back from
 * that string's value (or from the JSON text of any other element).
 */
public class JSONObjectTypeAdapter implements JsonSerializer<JSONObject>, JsonDeserializer<JSONObject>, InstanceCreator<JSONObject> {
    @Override
    public JsonElement serialize(JSONObject src, Type typeOfSrc, JsonSerializationContext context) {
        // The object text is written as a string primitive, so it appears quoted in the output,
        // not as a nested object.
        return new JsonPrimitive(src.toString());
    }

    @Override
    public JSONObject deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JSONObject result = null;
        try {
            // Any parse failure gives an empty object, so this never returns null.
            result = new JSONObject(json.isJsonPrimitive() ? json.getAsString() : json.toString());
        } catch (Exception e) {
            result = new JSONObject();
        }
        return result;
    }

    @Override
    public JSONObject createInstance(Type type) {
        return new JSONObject();
    }

    @Override
    public String toString() {
        return JSONObjectTypeAdapter.class.getSimpleName();
    }
}
