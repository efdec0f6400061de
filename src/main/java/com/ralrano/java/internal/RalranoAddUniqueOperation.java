/*
 * Appends only the values an array field does not already hold, compared with equals, so Integer 1
 * and Long 1 both stay. The constructor drops repeats within the given collection and keeps first
 * occurrences in order: [a, a, b] becomes [a, b]. mergeWithPrevious and apply keep the same rule
 * when they combine or apply operations.
 */
package com.ralrano.java.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Appends to an array field the objects it does not hold yet; a missing field becomes an array of
 * them.
 */
class RalranoAddUniqueOperation implements RalranoFieldOperation {
    private final List<Object> objects;

    RalranoAddUniqueOperation(Collection<?> objects) {
        this.objects = new ArrayList<>();
        for (Object object : objects) {
            if (!this.objects.contains(object)) {
                this.objects.add(object);
            }
        }
    }

    @Override
    public Map<String, Object> encode(RalranoObjectEncoder objectEncoder) {
        Map<String, Object> output = new HashMap<>();
        output.put("__op", "AddUnique");
        output.put("objects", objectEncoder.encode(objects));
        return output;
    }

    @Override
    public RalranoFieldOperation mergeWithPrevious(RalranoFieldOperation previous) {
        if (previous == null) {
            return this;
        } else if (previous instanceof RalranoDeleteOperation) {
            // After a Delete the field has no value, so the result is a Set of the deduplicated
            // objects.
            return new RalranoSetOperation(objects);
        } else if (previous instanceof RalranoSetOperation) {
            // A pending Set takes in this operation: Set [1, 2] then AddUnique [2, 3] gives Set
            // [1, 2, 3]. apply throws if the Set's value is not a List.
            return new RalranoSetOperation(apply(((RalranoSetOperation) previous).getValue(), null));
        } else if (previous instanceof RalranoAddUniqueOperation) {
            // The previous objects come first, and only the new ones are appended: AddUnique [a,
            // b] then AddUnique [b, c] gives AddUnique [a, b, c].
            return new RalranoAddUniqueOperation((List<?>) apply(((RalranoAddUniqueOperation) previous).objects, null));
        }
        throw new IllegalArgumentException("Operation is invalid after previous operation.");
    }

    @Override
    public Object apply(Object oldValue, String key) {
        // A null old value starts from an empty list. Otherwise the old list is copied, so the
        // value passed in is never changed.
        if (oldValue != null && !(oldValue instanceof List)) {
            throw new IllegalArgumentException("Old value is not an array.");
        }
        List<Object> result = oldValue == null ? new ArrayList<>() : new ArrayList<>((List<?>) oldValue);
        for (Object object : objects) {
            if (!result.contains(object)) {
                result.add(object);
            }
        }
        return result;
    }
}
