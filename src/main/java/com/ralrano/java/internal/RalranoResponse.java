package com.ralrano.java.internal;

import com.ralrano.java.HttpStatusCode;

/**
 * The outcome of an SDK call: a status code, and either a body (success) or what failed.
 *
 * @param <T> type of the body.
 */
public class RalranoResponse<T> {
    private final int code;
    private final T body;
    private final String message;
    private final Throwable throwable;
    private final boolean successful;

    private RalranoResponse(boolean successful, int code, T body, String message, Throwable throwable) {
        this.successful = successful;
        this.code = code;
        this.body = body;
        this.message = message;
        this.throwable = throwable;
    }

    public static <T> RalranoResponse<T> success(int code, T body) {
        return new RalranoResponse<>(true, code, body, "OK", null);
    }

    public static <T> RalranoResponse<T> success(T body) {
        return success(HttpStatusCode.OK.code(), body);
    }

    public static <T> RalranoResponse<T> error(int code) {
        return new RalranoResponse<>(false, code, null, "request failed with code " + code, null);
    }

    /**
     * @param message what failed, in the server's words where it gave any.
     */
    public static <T> RalranoResponse<T> error(int code, String message) {
        return new RalranoResponse<>(false, code, null, message, null);
    }

    public static <T> RalranoResponse<T> error(int code, Throwable t) {
        return new RalranoResponse<>(false, code, null, String.valueOf(t), t);
    }

    /**
     * The same failure as {@code other}, for a body of another type.
     */
    public static <T> RalranoResponse<T> error(RalranoResponse<?> other) {
        return new RalranoResponse<>(false, other.code, null, other.message, other.throwable);
    }

    public static <T> RalranoResponse<T> unknown(Throwable t) {
        return error(HttpStatusCode.Unknown.code(), t);
    }

    /**
     * Converts a successful response's body; a failure is passed on as it is.
     */
    public static <RAW, K> RalranoResponse<K> transform(RalranoResponse<RAW> response,
                                                      ConvertResponseBody<RAW, K> convertor) {
        if (!response.isSuccessful()) {
            return error(response);
        }
        return success(response.code, convertor.convert(response.body));
    }

    public boolean isSuccessful() {
        return successful;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    public T body() {
        return body;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    @Override
    public String toString() {
        return "RalranoResponse{code=" + code + ", message=" + message + ", body=" + body + "}";
    }

    /**
     * Converts the body a call gives (RAW) to the body its caller wants (K).
     */
    public interface ConvertResponseBody<RAW, K> {
        K convert(RAW rawResponse);
    }

    /**
     * For calls whose body already is what the caller wants.
     */
    public static class NoConvert<K> implements ConvertResponseBody<K, K> {
        @Override
        public K convert(K rawResponse) {
            return rawResponse;
        }
    }
}
