package com.ralrano.java.realtime.core.models.exception;

/**
 * The server's reply to a request it could not do.
 */
public class ExceptionResponse {
    private RalranoException exception;

    public RalranoException getException() {
        return exception;
    }
}
