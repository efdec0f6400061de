package com.ralrano.java.realtime.core;

import java.util.Map;

/**
 * A platform's web socket to one service url, reporting to its listener.
 */
public abstract class WebSocketAbstractionLayer {
    protected String url;
    protected WebSocketListener webSocketListener;

    public WebSocketAbstractionLayer(String url, WebSocketListener webSocketListener) {
        this.url = url;
        this.webSocketListener = webSocketListener;
    }

    /**
     * Opens the connection; the listener hears how it went.
     *
     * @param matchId the match to join, or null for a connection outside a match.
     */
    public abstract void connect(String matchId);

    public abstract void disconnect();

    public abstract void send(String destination, String body, Map<String, String> extraHeader);

    public abstract boolean isAlive();
}
