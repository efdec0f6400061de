package com.ralrano.java.realtime.android.websocket;

/**
 * Where a STOMP connection stands: the socket opening, CONNECT sent, CONNECTED received,
 * DISCONNECT sent, the socket closing.
 */
public enum StompConnectionState {
    NotConnected, Opening, Connecting, Connected, Disconnecting, Closing
}
