/*
 * Singleton field operation that deletes a field: it encodes as a map holding only "__op" set to
 * "Delete", takes the place of any earlier pending operation, and applying it gives null.
 */
package com.ralrano.java.internal;

import java.util.HashMap;
import java.util.Map;

class RalranoDeleteOperation implements RalranoFieldOperation{
    private static final RalranoDeleteOperation defaultInstance = new RalranoDeleteOperation();
    public static RalranoDeleteOperation getInstance() {
        return defaultInstance;
    }

    /**
     * Private, so getInstance's shared instance is the only one.
     */
    private RalranoDeleteOperation() {
    }

    @Override
    public Map<String, Object> encode(RalranoObjectEncoder objectEncoder) {
        Map<String, Object> output = new HashMap<>();
        output.put("__op", "Delete");
        return output;
    }

    @Override
    public RalranoFieldOperation mergeWithPrevious(RalranoFieldOperation previous) {
        // Delete always overrides other operations.
        return this;
    }

    @Override
    public Object apply(Object oldValue, String key) {
        // The old value and key are ignored.
        return null;
    }
}
