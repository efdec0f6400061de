package com.ralrano.java.realtime.core;

import com.ralrano.java.HttpStatusCode;
import com.ralrano.java.internal.RalranoResponse;
import com.ralrano.java.realtime.core.listeners.RealtimeSdkListener;
import com.ralrano.java.realtime.core.models.ConnectResponse;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.NotActiveException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The connection of one realtime API (its owner): opens the owner's web socket, sends requests
 * and waits for their replies, and hands every other message to the owner.
 * <p>
 * A request that waits for its reply carries a "request-id" header; the server puts the id back
 * in the reply's JSON as "_requestId", so the reply goes to that request and never to a listener.
 */
public class ConnectorClient {
    private static final String REQUEST_ID_HEADER = "request-id";
    private static final String REPLY_REQUEST_ID = "_requestId";
    /**
     * How long, in milliseconds, connect, disconnect and send wait for the server.
     */
    private static final long TIMEOUT = 15000;

    private final RalranoApi owner;
    private final Gson gson = new Gson();
    private final Map<String, BlockingQueue<JsonObject>> waitingRequests = new ConcurrentHashMap<>();
    private PlatformAbstractionLayer platformAbstractionLayer;
    private volatile Connection connection;
    protected RealtimeSdkListener sdkListener;

    public ConnectorClient(RalranoApi owner) {
        this.owner = owner;
    }

    /**
     * Opens the owner's web socket (joining the owner's match for a match API) and waits until the
     * server accepts it. A connection that is still alive is kept and answered again.
     */
    public RalranoResponse<ConnectResponse> connect() {
        Connection current = connection;
        if (current != null && current.socket.isAlive() && current.connected.getCount() == 0) {
            return RalranoResponse.success(new ConnectResponse(current.socket.username, current.socket.userId));
        }
        Connection newConnection = new Connection();
        newConnection.socket = owner.createWebSocket(owner.getServiceUrl(), owner.getConnectivityId(), newConnection);
        connection = newConnection;
        newConnection.socket.connect(owner instanceof RalranoMatchApi ? ((RalranoMatchApi) owner).matchId : null);
        try {
            RalranoResponse<ConnectResponse> response = newConnection.outcome.poll(TIMEOUT, TimeUnit.MILLISECONDS);
            return response != null ? response
                    : RalranoResponse.<ConnectResponse>error(HttpStatusCode.RequestTimeout.code(), "The server did not accept the connection in time");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return RalranoResponse.error(HttpStatusCode.Unknown.code(), e);
        }
    }

    /**
     * Asks the server to end the connection and waits until the socket is closed.
     */
    public RalranoResponse<Void> disconnect() {
        Connection current = connection;
        if (current == null || !current.socket.isAlive()) {
            return RalranoResponse.error(HttpStatusCode.WebSocketNotConnected.code(), "Not Connected");
        }
        current.socket.disconnect();
        try {
            if (current.closed.await(TIMEOUT, TimeUnit.MILLISECONDS)) {
                return RalranoResponse.success(null);
            }
            return RalranoResponse.error(HttpStatusCode.RequestTimeout.code(), "The server did not end the connection in time");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return RalranoResponse.error(HttpStatusCode.Unknown.code(), e);
        }
    }

    /**
     * Sends the data as JSON and waits for the reply to it.
     *
     * @return the reply, or null when none came in time.
     * @throws NotActiveException when the web socket is not connected.
     */
    public JsonObject send(String destination, Map<String, Object> data, Map<String, String> extraHeader) throws NotActiveException {
        Connection current = connection;
        if (current == null || !current.socket.isAlive()) {
            throw new NotActiveException("The web socket is not connected");
        }
        String requestId = UUID.randomUUID().toString();
        Map<String, String> headers = new HashMap<>();
        if (extraHeader != null) {
            headers.putAll(extraHeader);
        }
        headers.put(REQUEST_ID_HEADER, requestId);
        BlockingQueue<JsonObject> reply = new ArrayBlockingQueue<>(1);
        waitingRequests.put(requestId, reply);
        try {
            current.socket.send(destination, gson.toJson(data), headers);
            return reply.poll(TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } finally {
            waitingRequests.remove(requestId);
        }
    }

    /**
     * Sends the data as JSON without asking for a reply. Nothing is sent, and the error is only
     * logged, when the web socket is not connected.
     */
    public void sendFast(String destination, Map<String, Object> data, Map<String, String> extraHeader) {
        Connection current = connection;
        if (current == null || !current.socket.isAlive()) {
            platformAbstractionLayer.logError("Not connected: dropped a message to " + destination);
            return;
        }
        current.socket.send(destination, gson.toJson(data), extraHeader);
    }

    /**
     * Says whether a message should reach the listeners: a typed message that is no reply to a
     * request (a reply that comes too late for its request is dropped too).
     */
    public boolean checkRequestId(JsonObject jsonMessage, String _type) {
        return _type != null && !jsonMessage.has(REPLY_REQUEST_ID);
    }

    private void onMessage(String message) {
        JsonObject json;
        try {
            json = JsonParser.parseString(message).getAsJsonObject();
        } catch (RuntimeException e) {
            platformAbstractionLayer.logError("Unreadable message: " + message, e);
            return;
        }
        JsonElement requestId = json.get(REPLY_REQUEST_ID);
        if (requestId != null) {
            BlockingQueue<JsonObject> reply = waitingRequests.get(requestId.getAsString());
            if (reply != null) {
                reply.offer(json);
            }
            return;
        }
        JsonElement type = json.get("_type");
        try {
            owner.notifyMessageReceived(type == null ? null : type.getAsString(), json);
        } catch (RuntimeException e) {
            platformAbstractionLayer.logError("Could not handle message: " + message, e);
        }
    }

    public void setRealtimeSdkListener(RealtimeSdkListener realtimeSdkListener) {
        this.sdkListener = realtimeSdkListener;
    }

    public PlatformAbstractionLayer getPlatformAbstractionLayer() {
        return platformAbstractionLayer;
    }

    public void setPlatformAbstractionLayer(PlatformAbstractionLayer platformAbstractionLayer) {
        this.platformAbstractionLayer = platformAbstractionLayer;
    }

    /**
     * One web socket and what it told so far: the outcome of connecting, then its closing.
     */
    private class Connection implements WebSocketListener {
        RalranoWebSocketAbstractionLayer socket;
        final BlockingQueue<RalranoResponse<ConnectResponse>> outcome = new ArrayBlockingQueue<>(1);
        final CountDownLatch connected = new CountDownLatch(1);
        final CountDownLatch closed = new CountDownLatch(1);

        @Override
        public void onMessage(String message) {
            ConnectorClient.this.onMessage(message);
        }

        @Override
        public void onConnect() {
            connected.countDown();
            outcome.offer(RalranoResponse.success(new ConnectResponse(socket.username, socket.userId)));
        }

        @Override
        public void onDisconnect() {
            outcome.offer(RalranoResponse.<ConnectResponse>error(HttpStatusCode.WebSocketNotConnected.code(), "Disconnected"));
            closed.countDown();
        }

        @Override
        public void onError(Exception exception) {
            platformAbstractionLayer.logError("Web socket error", exception);
            outcome.offer(RalranoResponse.<ConnectResponse>error(HttpStatusCode.WebSocketNotConnected.code(), exception));
        }
    }
}
