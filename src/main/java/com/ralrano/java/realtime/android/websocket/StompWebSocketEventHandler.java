package com.ralrano.java.realtime.android.websocket;

/**
 * What a {@link StompWebSocket} tells its user.
 */
public interface StompWebSocketEventHandler {

    /**
     * @param message the body of a MESSAGE frame.
     */
    void onMessage(String message);

    /**
     * The server answered CONNECT, naming the user it knows the connection as.
     */
    void onConnected(String username, String userId);

    void onDisconnected();

    void onError(Exception exception);
}
