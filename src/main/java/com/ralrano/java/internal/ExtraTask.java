package com.ralrano.java.internal;

/**
 * Work done on a successful response's body before the caller receives it, such as storing a
 * login.
 *
 * @param <T> type of the response body.
 */
interface ExtraTask<T> {
    void perform(T body);
}
