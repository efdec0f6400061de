package com.ralrano.java.realtime.android.websocket;

import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocketListener;

/**
 * A text web socket client (ws and wss urls) on OkHttp. Events go to the event handler on OkHttp's
 * reading thread, one at a time.
 */
public class WebSocket {
    private static OkHttpClient client;

    private final URI url;
    private final String protocol;
    private final Map<String, String> extraHeaders;
    private WebSocketEventHandler eventHandler;
    private okhttp3.WebSocket socket;
    private volatile boolean connected;
    /**
     * Set once the socket opened; cleared when its closing is reported, so that happens once.
     */
    private final AtomicBoolean opened = new AtomicBoolean();

    /**
     * @param protocol     the Sec-WebSocket-Protocol to ask for, or null.
     * @param extraHeaders headers of the opening request; null names or values are left out.
     */
    public WebSocket(URI url, String protocol, Map<String, String> extraHeaders) {
        this.url = url;
        this.protocol = protocol;
        this.extraHeaders = extraHeaders;
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder().readTimeout(0, TimeUnit.MILLISECONDS).build();
        }
        return client;
    }

    public void setEventHandler(WebSocketEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * Starts opening the socket; the event handler hears whether it opened.
     */
    public void connect() {
        Request.Builder request = new Request.Builder().url(url.toString());
        if (protocol != null) {
            request.header("Sec-WebSocket-Protocol", protocol);
        }
        if (extraHeaders != null) {
            for (Map.Entry<String, String> header : extraHeaders.entrySet()) {
                if (header.getKey() != null && header.getValue() != null) {
                    request.header(header.getKey(), header.getValue());
                }
            }
        }
        socket = client().newWebSocket(request.build(), new WebSocketListener() {
            @Override
            public void onOpen(okhttp3.WebSocket webSocket, Response response) {
                socket = webSocket;
                connected = true;
                opened.set(true);
                eventHandler.onOpen();
            }

            @Override
            public void onMessage(okhttp3.WebSocket webSocket, String text) {
                eventHandler.onMessage(new WebSocketMessage(text));
            }

            @Override
            public void onClosing(okhttp3.WebSocket webSocket, int code, String reason) {
                connected = false;
                webSocket.close(1000, null);
            }

            @Override
            public void onClosed(okhttp3.WebSocket webSocket, int code, String reason) {
                closed();
            }

            @Override
            public void onFailure(okhttp3.WebSocket webSocket, Throwable t, Response response) {
                eventHandler.onError(t instanceof IOException ? (IOException) t : new IOException(t));
                closed();
            }
        });
    }

    private void closed() {
        connected = false;
        if (opened.compareAndSet(true, false)) {
            eventHandler.onClose();
        }
    }

    /**
     * @throws WebSocketException when the socket is not open or is closing.
     */
    public void send(String text) {
        if (!connected || !socket.send(text)) {
            throw new WebSocketException("The web socket is not open");
        }
    }

    /**
     * Starts the closing handshake; the event handler hears when the socket is closed.
     */
    public void close() {
        connected = false;
        if (socket != null) {
            socket.close(1000, null);
        }
    }

    public boolean isConnected() {
        return connected;
    }
}
