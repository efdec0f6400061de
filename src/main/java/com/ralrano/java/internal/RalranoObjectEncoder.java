package com.ralrano.java.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns the values of a {@link RalranoObject} and their operations into maps, lists and
 * primitives that Gson writes as JSON. {@link RalranoObjectDecoder} reads them back.
 */
class RalranoObjectEncoder {
    static final RalranoObjectEncoder INSTANCE = new RalranoObjectEncoder();

    private RalranoObjectEncoder() {
    }

    /**
     * Whether a value can be put in a {@link RalranoObject}. Only the value itself is checked; the
     * contents of a map or collection are checked when they are encoded.
     */
    static boolean isValidType(Object value) {
        return value instanceof String
                || value instanceof Number
                || value instanceof Boolean
                || value instanceof Map
                || value instanceof Collection
                || value instanceof RalranoACL;
    }

    /**
     * @throws IllegalArgumentException for a value of a type that can't be stored, or a map key
     * that is not a String.
     */
    Object encode(Object value) {
        if (value instanceof RalranoFieldOperation) {
            return ((RalranoFieldOperation) value).encode(this);
        } else if (value instanceof RalranoACL) {
            return ((RalranoACL) value).encode();
        } else if (value instanceof Map) {
            Map<String, Object> output = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new IllegalArgumentException("map keys must be strings: " + entry.getKey());
                }
                output.put((String) entry.getKey(), encode(entry.getValue()));
            }
            return output;
        } else if (value instanceof Collection) {
            List<Object> output = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                output.add(encode(item));
            }
            return output;
        } else if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        throw new IllegalArgumentException("invalid type for value: "
                + (value == null ? "null" : value.getClass().toString()));
    }
}
