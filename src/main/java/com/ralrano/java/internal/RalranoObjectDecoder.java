package com.ralrano.java.internal;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns the server's JSON back into the values {@link RalranoObjectEncoder} encodes: objects into
 * maps, arrays into lists, and {"__op": ...} objects into operations.
 */
class RalranoObjectDecoder {
    private static final RalranoObjectDecoder INSTANCE = new RalranoObjectDecoder();

    private RalranoObjectDecoder() {
    }

    static RalranoObjectDecoder get() {
        return INSTANCE;
    }

    /**
     * Numbers come back as Integer when they fit, else Long, and as Double when they have a
     * fraction or exponent. JSON null gives null.
     */
    Object decode(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return null;
        } else if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : json.getAsJsonArray()) {
                list.add(decode(item));
            }
            return list;
        } else if (json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            if (object.has("__op")) {
                return RalranoFieldOperations.decode(object, this);
            }
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                map.put(entry.getKey(), decode(entry.getValue()));
            }
            return map;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        } else if (primitive.isNumber()) {
            String text = primitive.getAsString();
            if (text.contains(".") || text.contains("e") || text.contains("E")) {
                return primitive.getAsDouble();
            }
            long longValue = primitive.getAsLong();
            if (longValue == (int) longValue) {
                return (int) longValue;
            }
            return longValue;
        }
        return primitive.getAsString();
    }
}
