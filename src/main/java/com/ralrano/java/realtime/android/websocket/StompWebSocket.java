/*
 * Speaks STOMP over a WebSocket and reports the results to a StompWebSocketEventHandler.
 * stompConnectionState moves from NotConnected through Opening, Connecting, Connected,
 * Disconnecting and Closing, and back to NotConnected when the socket closes. connect and
 * disconnect act only in the matching state. Incoming text is buffered until a piece ends in a NUL
 * character, then parsed and routed by command. Outgoing frames are marshalled and split into
 * pieces of at most 16384 characters.
 */
package com.ralrano.java.realtime.android.websocket;

import android.util.Log;

import com.ralrano.java.Timber;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * STOMP client over a web socket.
 */

public abstract class StompWebSocket extends WebSocket {

    private static final String COMMAND_CONNECT = "CONNECT";
    private static final String COMMAND_CONNECTED = "CONNECTED";
    private static final String COMMAND_SEND = "SEND";
    private static final String COMMAND_MESSAGE = "MESSAGE";
    private static final String COMMAND_ERROR = "ERROR";
    private static final String COMMAND_RECEIPT = "RECEIPT";
    private static final String COMMAND_DISCONNECT = "DISCONNECT";

    private static final String SUBSCRIPTION_DESTINATION = "destination";

    /**
     * Measured in characters of the marshalled frame (16 * 1024 = 16384), not in bytes.
     */
    private static final int maxWebSocketFrameSize = 16 * 1024;

    private static final String TAG = "RalranoSdk->" + StompWebSocket.class.getSimpleName();

    private StompWebSocketEventHandler eventHandler;
    private StompConnectionState stompConnectionState;
    /**
     * Holds the text received so far for a frame whose final NUL hasn't arrived yet. It is reset
     * whenever a frame completes or a lone newline arrives.
     */
    private String partialMessage = "";

    public StompWebSocket(URI url, Map<String, String> extraHeaders, final StompWebSocketEventHandler eventHandler) {
        super(url, null, extraHeaders);
        this.eventHandler = eventHandler;
        this.stompConnectionState = StompConnectionState.NotConnected;
        setEventHandler(new WebSocketEventHandler() {
            @Override
            public void onOpen() {
                // Runs once the socket is open. The CONNECT frame carries the subclass's
                // getExtraHeaders, and the state stays Connecting until the CONNECTED reply
                // arrives.
                stompConnectionState = StompConnectionState.Connecting;
                transmit(COMMAND_CONNECT, getExtraHeaders(), null);
                Timber.log(Log.INFO, "...Web Socket Opened");
            }

            @Override
            public void onMessage(WebSocketMessage message) {
                String currentMessage = message.getText();
                // A lone newline, which is what sendHeartbeat sends, counts as a heartbeat and
                // also discards any half-built frame.
                if (currentMessage.equals("\n")) {
                    partialMessage = "";
                } else if (currentMessage.charAt(currentMessage.length() - 1) == '\0') {
                    String messageText = partialMessage + currentMessage;
                    partialMessage = "";
                    Timber.tag("Profile").log(Log.INFO, "library receiving <<< %s <<< at: %d", messageText, System.currentTimeMillis());
                    StompMessage stompMessage = StompMessage.fromString(messageText);
                    // A frame that StompMessage.fromString can't parse (it returns null) is
                    // dropped with no callback.
                    if (stompMessage != null) {
                        if (stompMessage.getCommand().equals(COMMAND_CONNECTED)) {
                            onConnected(stompMessage);
                        } else if (stompMessage.getCommand().equals(COMMAND_MESSAGE)) {
                            eventHandler.onMessage(stompMessage.getBody());
                        } else if (stompMessage.getCommand().equals(COMMAND_RECEIPT)) {
                            String receiptId = stompMessage.getHeaders().get("receipt-id");
                            // Only the receipt for DISCONNECT, with receipt-id "disconnect-ack",
                            // closes the socket. Other receipts are ignored.
                            if ("disconnect-ack".equals(receiptId)) {
                                onDisconnected();
                            }
                        } else if (stompMessage.getCommand().equals(COMMAND_ERROR)) {
                            String errorMessage = stompMessage.getHeaders().get("message");
                            Timber.log(Log.ERROR, "Stomp error with message: " + errorMessage);
                        } else {
                            Timber.log(Log.ERROR, "Undefined command " + stompMessage.getCommand());
                        }
                    }
                } else {
                    partialMessage += currentMessage;
                }
            }

            @Override
            public void onError(IOException exception) {
                Timber.log(Log.ERROR, exception, "WS error with exception message: ");
                eventHandler.onError(exception);
            }

            @Override
            public void onClose() {
                // Resetting to NotConnected lets connect be called again after any close, whether
                // it was requested or not.
                stompConnectionState = StompConnectionState.NotConnected;
                Timber.log(Log.INFO, "Web Socket closed");
                eventHandler.onDisconnected();
            }
        });
    }

    public abstract Map<String, String> getExtraHeaders();

    /**
     * Reads user-name, user-id and heart-beat from the CONNECTED headers and passes the first two
     * to the event handler. For heart-beat "0,10000" the second value, 10000, becomes the
     * heartbeat period in milliseconds. A value of 0 or less keeps the current period. The cast
     * requires this object to be a RalranoStompWebSocket whenever the header is present.
     */
    protected void onConnected(StompMessage stompMessage) {
        String username = stompMessage.getHeaders().get("user-name");
        String userId = stompMessage.getHeaders().get("user-id");

        String heartbeat = stompMessage.getHeaders().get("heart-beat");
        if (heartbeat != null) {
            Integer heartbeatPeriod = Integer.parseInt(heartbeat.split(",")[1]);
            if (heartbeatPeriod > 0) {
                ((RalranoStompWebSocket) this).setHeartbeatPeriod(heartbeatPeriod);
            }
        }
        Timber.log(Log.INFO, "Web Socket connected to server");
        this.stompConnectionState = StompConnectionState.Connected;
        eventHandler.onConnected(username, userId);
    }

    private void onDisconnected() {
        // Reached only from the disconnect-ack receipt. Closing marks the wait for the socket's
        // own close, after which onClose resets the state.
        stompConnectionState = StompConnectionState.Closing;
        super.close();
    }

    /**
     * Marshals the frame and sends it in slices of maxWebSocketFrameSize characters. A
     * 40000-character frame goes out as 16384, 16384 and then 7232 characters. The log line
     * records only the body, not the headers.
     */
    private void transmit(String command, Map<String, String> headers, String body) {
        String out = StompMessage.marshall(command, headers, body);
        Timber.tag("Profile").log(Log.WARN, "library sending <<< %s <<< at: %d", body, System.currentTimeMillis());
        while (out.length() > maxWebSocketFrameSize) {
            super.send(out.substring(0, maxWebSocketFrameSize));
            out = out.substring(maxWebSocketFrameSize);
        }
        super.send(out);
    }

    public boolean isAlive() {
        // Reflects the underlying socket connection, not the STOMP state, so it can be true while
        // still Connecting or Disconnecting.
        return isConnected();
    }

    @Override
    public final void connect() {
        // A no-op unless the state is NotConnected. An exception from the socket connect returns
        // the state to NotConnected and goes to eventHandler.onError instead of being thrown.
        if (this.stompConnectionState == StompConnectionState.NotConnected) {
            this.stompConnectionState = StompConnectionState.Opening;
            Timber.log(Log.INFO, "Opening Web Socket...");
            try {
                super.connect();
            } catch (Exception e) {
                this.stompConnectionState = StompConnectionState.NotConnected;
                this.eventHandler.onError(e);
            }
        }
    }

    protected void disconnect() {
        // Sends DISCONNECT only when Connected and doesn't close the socket here. The close
        // follows the server's disconnect-ack receipt.
        if (this.stompConnectionState == StompConnectionState.Connected) {
            this.stompConnectionState = StompConnectionState.Disconnecting;
            transmit(COMMAND_DISCONNECT, null, null);
        }
    }

    public void sendHeartbeat() {
        // A bare newline with no STOMP command. The receiving side of this class treats the same
        // text as a heartbeat.
        super.send("\n");
    }

    public void send(String destination, Map<String, String> headers, String body) {
        // Dropped without notice unless the state is Connected. Null headers and body become an
        // empty map and an empty string. The destination header overwrites any "destination" the
        // caller put in headers, and it is written into the caller's own map.
        if (this.stompConnectionState == StompConnectionState.Connected) {
            if (headers == null) {
                headers = new HashMap<>();
            }
            if (body == null) {
                body = "";
            }
            headers.put(SUBSCRIPTION_DESTINATION, destination);
            transmit(COMMAND_SEND, headers, body);
        }
    }
}
