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

import org.json.JSONArray;

/**
 * Lets Gson carry org.json arrays: each one is written as a single JSON string and read back from
 * that string's value (or from the JSON text of any other element).
 */
public class JSONArrayTypeAdapter implements JsonSerializer<JSONArray>, JsonDeserializer<JSONArray>, InstanceCreator<JSONArray> {

    @Override
    public JsonElement serialize(JSONArray src, Type typeOfSrc, JsonSerializationContext context) {
        // The array text is written as a string primitive, so it appears quoted in the output, not
        // as a nested array.
        return new JsonPrimitive(src.toString());
    }

    @Override
    public JSONArray deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JSONArray result = null;
        try {
            // Any parse failure gives an empty array, so this never returns null.
            result = new JSONArray(json.isJsonPrimitive() ? json.getAsString() : json.toString());
        } catch (Exception e) {
            result = new JSONArray();
        }
        return result;
    }

    @Override
    public JSONArray createInstance(Type type) {
        return new JSONArray();
    }

    @Override
    public String toString() {
        return JSONArrayTypeAdapter.class.getSimpleName();
    }
}
