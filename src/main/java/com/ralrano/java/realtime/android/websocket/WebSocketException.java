package com.ralrano.java.realtime.android.websocket;

/**
 * A web socket could not do what it was asked.
 */
public class WebSocketException extends RuntimeException {

    public WebSocketException(String message) {
        super(message);
    }
}
