package com.ralrano.java.internal;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The operations made on an object between two saves, one per field, in the order the fields were
 * first changed. Sets are told apart by identity, not content: {@link RalranoObject} finds the set
 * of a finished save in its queue with indexOf, and two sets may hold the same operations.
 */
class RalranoOperationSet {
    private final Map<String, RalranoFieldOperation> operations = new LinkedHashMap<>();

    Set<String> keySet() {
        return operations.keySet();
    }

    RalranoFieldOperation get(String key) {
        return operations.get(key);
    }

    void put(String key, RalranoFieldOperation operation) {
        operations.put(key, operation);
    }

    void remove(String key) {
        operations.remove(key);
    }

    void clear() {
        operations.clear();
    }

    int size() {
        return operations.size();
    }

    boolean containsKey(String key) {
        return operations.containsKey(key);
    }

    /**
     * Folds in the operations of an older set, so that each field's operation here does the older
     * one first and then its own.
     */
    void mergeFrom(RalranoOperationSet older) {
        for (String key : older.keySet()) {
            RalranoFieldOperation olderOperation = older.get(key);
            RalranoFieldOperation newerOperation = operations.get(key);
            operations.put(key, newerOperation == null ? olderOperation
                    : newerOperation.mergeWithPrevious(olderOperation));
        }
    }
}
