/*
 * Adapts a STOMP websocket client to the core realtime abstraction. Each connect call builds a new
 * RalranoStompWebSocket with handshake headers and a handler that forwards every socket event to
 * the shared webSocketListener. disconnect, send and isAlive all use the client made by the last
 * successful connect, so connect must run before them. Subclasses supply getExtraHeaders, which
 * the client reads through an anonymous override.
 */
package com.ralrano.java.realtime.android;

import com.ralrano.java.internal.RalranoAuth;
import com.ralrano.java.realtime.android.websocket.RalranoStompWebSocket;
import com.ralrano.java.realtime.android.websocket.StompWebSocketEventHandler;
import com.ralrano.java.realtime.core.RalranoWebSocketAbstractionLayer;
import com.ralrano.java.realtime.core.WebSocketListener;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public abstract class AndroidWebSocket extends RalranoWebSocketAbstractionLayer {

    public static String token;
    private final static String TAG = "RalranoSdk->" + AndroidWebSocket.class.getSimpleName();

    /**
     * Null until connect parses the url, then replaced by a new client on each such call.
     */
    private RalranoStompWebSocket webSocketClient;

    public AndroidWebSocket(String url, WebSocketListener webSocketListener, String xRalranoInstanceId) {
        super(url, webSocketListener, xRalranoInstanceId);

    }

    @Override
    public void connect(String matchId) {

        // A malformed url prints the trace, tells the listener's onError and returns, leaving
        // webSocketClient unchanged.
        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            webSocketListener.onError(e);
            return;
        }

        // The bearer token is read from RalranoAuth at each connect, so a later token is used only
        // on the next connect.
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("user-agent", System.getProperty("http.agent"));
        extraHeaders.put("Authorization", "Bearer " + RalranoAuth.getAccessToken());
        extraHeaders.put("X-Ralrano-Connectivity-Id", X_RALRANO_CONNECTIVITY_ID);
        // The challenge header is added only for a non-null matchId, so a null one connects
        // without it.
        if(matchId != null)
            extraHeaders.put("X-Ralrano-Realtime-Challenge-Id" , matchId);
        webSocketClient = new RalranoStompWebSocket (uri, extraHeaders, new StompWebSocketEventHandler() {

            @Override
            public void onMessage(String message) {
                webSocketListener.onMessage(message);

            }

            @Override
            public void onConnected(String username, String userId) {
                // Stores the user name and id before the listener is told about the connection.
                setUserInformation(username, userId);
                webSocketListener.onConnect();

            }

            @Override
            public void onDisconnected() {
                webSocketListener.onDisconnect();


            }

            @Override
            public void onError(Exception exception) {
                webSocketListener.onError(exception);

            }

        }) {
            // Delegates to the enclosing socket's extra headers.
            @Override
            public Map<String, String> getExtraHeaders() {
                return AndroidWebSocket.this.getExtraHeaders();
            }
        };
    // Starts the connection once the client and its handler are in place.
    webSocketClient.connect();

    }

    @Override
    public void disconnect() {
        webSocketClient.disconnect();
    }

    @Override
    public void send(String destination, String body, Map<String, String> extraHeader) {
        // The connectivity id is put first, so a caller entry with the same key replaces it.
        // Entries with a null key or value are dropped: {"a":"1","b":null} gives the connectivity
        // id plus a=1.
        Map<String, String> xRalranoHeader = new HashMap<>();
        xRalranoHeader.put("X-Ralrano-Connectivity-Id", X_RALRANO_CONNECTIVITY_ID);
        if (extraHeader != null) {
            for (Map.Entry<String, String> entry : extraHeader.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null)
                    xRalranoHeader.put(entry.getKey(), entry.getValue());
            }
        }
        webSocketClient.send(destination, xRalranoHeader, body);
    }

    @Override
    public boolean isAlive() {
        return webSocketClient.isAlive();
    }

    /**
     * Derived WebSocket class for example should have getter for extraHeader and this method should be overridden.
     */
    public abstract Map<String, String> getExtraHeaders();
}
