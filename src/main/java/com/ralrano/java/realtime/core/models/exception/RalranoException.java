package com.ralrano.java.realtime.core.models.exception;

/**
 * What the server could not do and why: status is the HTTP status, code the status code the SDK
 * reports.
 */
public class RalranoException {
    private int status;
    private Integer code;
    private String name;
    private String message;
    private long timestamp;

    public int status() {
        return status;
    }

    public Integer code() {
        return code;
    }

    public String name() {
        return name;
    }

    public String message() {
        return message;
    }

    public long timestamp() {
        return timestamp;
    }
}
