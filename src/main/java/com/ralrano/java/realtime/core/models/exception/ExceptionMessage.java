/*
 * Wraps a RalranoException for delivery to a RealtimeSdkListener, copying its status, code, name,
 * message and timestamp into its own fields at receipt time before invoking onException.
 */
package com.ralrano.java.realtime.core.models.exception;

import com.ralrano.java.realtime.core.RalranoConnectivityMessage;
import com.ralrano.java.realtime.core.listeners.RalranoListener;
import com.ralrano.java.realtime.core.listeners.RealtimeSdkListener;

public class ExceptionMessage extends RalranoConnectivityMessage {
    private RalranoException exception;
    private int status;
    private Integer code;
    private String name;
    private String message;
    private long timestamp;

    @Override
    protected void onMessageReceived(RalranoListener ralranoConnectivity) {
        RealtimeSdkListener generalListener = (RealtimeSdkListener) ralranoConnectivity;
        status = exception.status();
        code = exception.code();
        name = exception.name();
        message = exception.message();
        timestamp = exception.timestamp();
        generalListener.onException(this);
    }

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
