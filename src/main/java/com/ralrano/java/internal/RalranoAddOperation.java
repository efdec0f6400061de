/*
 * Appends values to an array field. encode gives the {"__op": "Add", "objects": [...]} form,
 * mergeWithPrevious folds this add into the operation already pending on the field, and apply
 * works out the field's new value locally. The list is copied at construction, so changing the
 * caller's collection afterwards leaves the operation as it was.
 */
package com.ralrano.java.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Appends objects to the end of an array field; a missing field becomes an array of them.
 */
class RalranoAddOperation implements RalranoFieldOperation {
    private final List<Object> objects;

    RalranoAddOperation(Collection<?> objects) {
        this.objects = new ArrayList<>(objects);
    }

    @Override
    public Map<String, Object> encode(RalranoObjectEncoder objectEncoder) {
        Map<String, Object> output = new HashMap<>();
        output.put("__op", "Add");
        output.put("objects", objectEncoder.encode(objects));
        return output;
    }

    @Override
    public RalranoFieldOperation mergeWithPrevious(RalranoFieldOperation previous) {
        if (previous == null) {
            return this;
        } else if (previous instanceof RalranoDeleteOperation) {
            // After a Delete the field has no value, so appending gives exactly these objects,
            // kept as a Set.
            return new RalranoSetOperation(objects);
        } else if (previous instanceof RalranoSetOperation) {
            // The pending Set takes in this add: Set [a] then Add [b] gives Set [a, b]. apply
            // ignores the key here, so null is passed.
            return new RalranoSetOperation(apply(((RalranoSetOperation) previous).getValue(), null));
        } else if (previous instanceof RalranoAddOperation) {
            // Two adds become one, with the older objects first: Add [a] then Add [b] gives Add
            // [a, b].
            List<Object> result = new ArrayList<>(((RalranoAddOperation) previous).objects);
            result.addAll(objects);
            return new RalranoAddOperation(result);
        }
        throw new IllegalArgumentException("Operation is invalid after previous operation.");
    }

    @Override
    public Object apply(Object oldValue, String key) {
        // A null old value gives a copy of the objects. A List is copied before appending, so the
        // old value is never changed. Anything else, such as a String, throws below.
        if (oldValue == null) {
            return new ArrayList<>(objects);
        } else if (oldValue instanceof List) {
            List<Object> result = new ArrayList<>((List<?>) oldValue);
            result.addAll(objects);
            return result;
        }
        throw new IllegalArgumentException("Old value is not an array.");
    }
}
