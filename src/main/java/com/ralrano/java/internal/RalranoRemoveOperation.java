/*
 * Builds the "Remove" operation for an array field and folds it onto an earlier operation on the
 * same field. After a Set or Delete, the resulting array is worked out at once and kept as a Set.
 * After another Remove, the two lists of objects are joined. Any other earlier operation throws.
 */
package com.ralrano.java.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Takes every occurrence of the given objects out of an array field; a missing field becomes an
 * empty array.
 */
class RalranoRemoveOperation implements RalranoFieldOperation {
    private final List<Object> objects;

    RalranoRemoveOperation(Collection<?> objects) {
        // The collection is copied, so later changes to the caller's collection leave this
        // operation unchanged.
        this.objects = new ArrayList<>(objects);
    }

    @Override
    public Map<String, Object> encode(RalranoObjectEncoder objectEncoder) {
        Map<String, Object> output = new HashMap<>();
        output.put("__op", "Remove");
        output.put("objects", objectEncoder.encode(objects));
        return output;
    }

    @Override
    public RalranoFieldOperation mergeWithPrevious(RalranoFieldOperation previous) {
        if (previous == null) {
            return this;
        } else if (previous instanceof RalranoDeleteOperation) {
            // Removing from a deleted field leaves an empty array, as apply does for no value.
            return new RalranoSetOperation(apply(null, null));
        } else if (previous instanceof RalranoSetOperation) {
            // A Set of null gives an empty array. A Set of a value that is not a List makes apply
            // throw.
            return new RalranoSetOperation(apply(((RalranoSetOperation) previous).getValue(), null));
        } else if (previous instanceof RalranoRemoveOperation) {
            // The older objects come first. Duplicates do no harm, because removeAll drops every
            // match anyway.
            List<Object> result = new ArrayList<>(((RalranoRemoveOperation) previous).objects);
            result.addAll(objects);
            return new RalranoRemoveOperation(result);
        }
        throw new IllegalArgumentException("Operation is invalid after previous operation.");
    }

    @Override
    public Object apply(Object oldValue, String key) {
        if (oldValue == null) {
            return new ArrayList<>();
        } else if (oldValue instanceof List) {
            List<Object> result = new ArrayList<>((List<?>) oldValue);
            // Matches go by equals. For example, old [a, b, a] with objects [a] gives [b].
            result.removeAll(objects);
            return result;
        }
        throw new IllegalArgumentException("Old value is not an array.");
    }
}
