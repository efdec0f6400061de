package com.ralrano.java.internal;

/**
 * A change to one field of a {@link RalranoObject}, kept until it is saved.
 */
interface RalranoFieldOperation {
    /**
     * @return the operation as {"__op": name, ...}, in types Gson can write.
     */
    Object encode(RalranoObjectEncoder objectEncoder);

    /**
     * @param previous the operation this one follows on the same field, or null.
     * @return one operation doing both, {@code previous} first.
     * @throws IllegalArgumentException when the two can't be combined.
     */
    RalranoFieldOperation mergeWithPrevious(RalranoFieldOperation previous);

    /**
     * @param oldValue the field's value before this operation, or null if it has none.
     * @param key the field's name.
     * @return the field's new value; null removes the field.
     */
    Object apply(Object oldValue, String key);
}
