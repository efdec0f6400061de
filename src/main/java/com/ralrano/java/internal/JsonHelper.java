/*
 * Parses a JSON string with Gson into a JsonElement tree and walks it recursively into maps, lists
 * and boxed values. Only the top-level result is checked for null, and that check raises
 * IllegalStateException. A JSON null nested inside an object or array becomes a null entry instead
 * of an error.
 */
package com.ralrano.java.internal;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns JSON into plain Java values: objects become HashMaps, arrays become ArrayLists, and
 * primitives become Boolean, Integer, Long, Double or String.
 */
class JsonHelper {
    public static Object deserialize(String json) {
        // Each call creates a new Gson instance, then passes the parsed tree to the element
        // overload.
        return deserialize(new Gson().fromJson(json, JsonElement.class));
    }

    /**
     * A top-level JSON null matches none of the branches in toObject, so it ends up in the
     * exception below.
     */
    public static Object deserialize(JsonElement element) {
        Object result = toObject(element);
        if (result != null) {
            return result;
        } else {
            throw new IllegalStateException("either json is null or sth in deserializing went wrong");
        }
    }

    /**
     * Recursion goes as deep as the JSON nesting. Objects and arrays fill o and fall through to
     * the final return, while primitives return from inside their branch.
     */
    private static Object toObject(JsonElement token) {
        Object o = null;

        if (token.isJsonObject()) {
            JsonObject jObj = (JsonObject) token;
            o = new HashMap<String, Object>();

            Set<Map.Entry<String, JsonElement>> entries = jObj.entrySet();

            for (Map.Entry<String, JsonElement> entry : entries) {
                String key = entry.getKey();
                JsonElement val = entry.getValue();

                // Each value is converted recursively before it is stored; because the target is a
                // HashMap, the original key order is lost.
                Object obj = toObject(val);

                ((Map<String, Object>) o).put(key, obj);
            }
        } else if (token.isJsonArray()) {
            JsonArray jArr = (JsonArray) token;
            o = new ArrayList<Object>();

            // Array elements keep their JSON order, and a null element stays as a null entry in
            // the list.
            for (JsonElement elem : jArr) {
                ((List<Object>) o).add(toObject(elem));
            }
        } else if (token.isJsonPrimitive()) {
            JsonPrimitive jPrim = (JsonPrimitive) token;

            if (jPrim.isBoolean()) {
                return jPrim.getAsBoolean();
            } else if (jPrim.isNumber()) {
                // Integer when it fits, else Long, and Double with a fraction or exponent.
                return RalranoObjectDecoder.get().decode(jPrim);
            } else if (jPrim.isString()) {
                return jPrim.getAsString();
            }
        }
        return o;
    }
}
