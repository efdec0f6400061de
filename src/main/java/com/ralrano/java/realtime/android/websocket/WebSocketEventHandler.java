package com.ralrano.java.realtime.android.websocket;

import java.io.IOException;

/**
 * What a {@link WebSocket} tells, on its reading thread.
 */
public interface WebSocketEventHandler {

    void onOpen();

    void onMessage(WebSocketMessage message);

    void onError(IOException exception);

    /**
     * The open socket is closed, by either side or by a failure.
     */
    void onClose();
}
