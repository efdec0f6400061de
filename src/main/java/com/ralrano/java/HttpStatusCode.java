package com.ralrano.java;

/**
 * Status codes the SDK reports in {@link com.ralrano.java.internal.RalranoResponse#code()}: the
 * HTTP codes its callers tell apart, and the SDK's own codes for failures that never reached a
 * server answer (negative, so they can't be mistaken for HTTP codes).
 */
public enum HttpStatusCode {
    OK(200),
    BadRequest(400),
    Unauthorized(401),
    Forbidden(403),
    NotFound(404),
    RequestTimeout(408),
    Conflict(409),
    InternalServerError(500),
    /**
     * The server's host could not be resolved: no internet access.
     */
    InternetAccessProblem(-1),
    /**
     * The server did not answer in time.
     */
    Timeout(-2),
    /**
     * A realtime request was made while the web socket was not connected.
     */
    WebSocketNotConnected(-3),
    /**
     * The request failed for a reason the SDK can't name.
     */
    Unknown(-4);

    private final int code;

    HttpStatusCode(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
