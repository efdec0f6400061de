package com.ralrano.java.realtime.core;

/**
 * What a web socket layer tells its connector client.
 */
public interface WebSocketListener {

    /**
     * @param message the body of a message the server sent.
     */
    void onMessage(String message);

    /**
     * The server accepted the connection; the user information is already set.
     */
    void onConnect();

    void onDisconnect();

    void onError(Exception exception);
}
