package com.ralrano.java.internal;

/**
 * Receives the outcome of a background call, on the SDK's callback executor.
 *
 * @param <T> type of the response body.
 */
public interface RalranoCallBack<T> {
    void onResponse(RalranoResponse<T> response);
}
