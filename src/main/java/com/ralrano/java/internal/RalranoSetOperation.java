package com.ralrano.java.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives a field a new value, whatever it held.
 */
class RalranoSetOperation implements RalranoFieldOperation {
    private final Object value;

    RalranoSetOperation(Object value) {
        this.value = value;
    }

    Object getValue() {
        return value;
    }

    @Override
    public Map<String, Object> encode(RalranoObjectEncoder objectEncoder) {
        Map<String, Object> output = new HashMap<>();
        output.put("__op", "Set");
        output.put("value", objectEncoder.encode(value));
        return output;
    }

    @Override
    public RalranoFieldOperation mergeWithPrevious(RalranoFieldOperation previous) {
        // The new value replaces whatever the previous operation did.
        return this;
    }

    @Override
    public Object apply(Object oldValue, String key) {
        return value;
    }
}
