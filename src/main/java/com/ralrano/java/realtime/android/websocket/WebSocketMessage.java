package com.ralrano.java.realtime.android.websocket;

/**
 * One text message received on a web socket.
 */
public class WebSocketMessage {
    private final String text;

    public WebSocketMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
