/*
 * Base for the realtime APIs. Each instance owns one ConnectorClient, built with a reference back
 * to this object, and the sync and async connect and disconnect calls go through it. Requests are
 * built as RalranoSender objects from the connector client's platform layer. sendAndReceive waits
 * for the JSON reply and turns it into a RalranoResponse, while the delivery acknowledgements are
 * sent without waiting. Subclasses supply the connectivity id, the service URL and the handling of
 * incoming messages.
 */
package com.ralrano.java.realtime.core;

import com.ralrano.java.HttpStatusCode;
import com.ralrano.java.internal.RalranoCallBack;
import com.ralrano.java.internal.RalranoClient;
import com.ralrano.java.internal.RalranoResponse;
import com.ralrano.java.realtime.android.AndroidWebSocket;
import com.ralrano.java.realtime.core.listeners.RealtimeSdkListener;
import com.ralrano.java.realtime.core.models.ConnectResponse;
import com.ralrano.java.realtime.core.models.connectivity.chat.GroupChatHistoryResponse;
import com.ralrano.java.realtime.core.models.connectivity.chat.OfflineMessageResponse;
import com.ralrano.java.realtime.core.models.connectivity.chat.UserChatHistoryResponse;
import com.ralrano.java.realtime.core.models.exception.ExceptionResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.NotActiveException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * All realtime APIs should extend RalranoApi.
 * It owns the connector client and dispatches the async callbacks.
 */
public abstract class RalranoApi {


    /**
     * Built in the constructor, so it exists before any subclass constructor body runs.
     */
    protected ConnectorClient connectorClient;

    public RalranoApi() {
        connectorClient = new ConnectorClient(this);
    }


    protected abstract String getConnectivityId();


    /**
     * @param _type       message type
     * @param jsonMessage received message as json object
     */
    protected abstract void notifyMessageReceived(String _type, JsonObject jsonMessage);


    public void disconnectAsync(final RalranoCallBack<Void> callback) {
        // Same threading as connectAndJoinAsync: a new thread per call runs the blocking
        // disconnect, and the response goes to the callback through
        // RalranoClient._callbackExecutor.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final RalranoResponse<Void> response = disconnect();
                RalranoClient._callbackExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response);
                    }
                });
            }
        }).start();
    }

    public RalranoResponse<Void> disconnect() {
        return connectorClient.disconnect();
    }

    public abstract String getServiceUrl();

    /**
     * The returned socket computes its CONNECT headers in getExtraHeaders each time they are
     * requested. It always sends the connectivity id, and it adds the challenge id from matchId
     * only when this object is a RalranoMatchApi.
     */
    protected RalranoWebSocketAbstractionLayer createWebSocket(String serviceUrl, final String xRalranoConnectivityId, WebSocketListener webSocketListener) {
        return new AndroidWebSocket(serviceUrl, webSocketListener, xRalranoConnectivityId) {
            @Override
            public Map<String, String> getExtraHeaders() {
                Map<String, String> connectHeaders = new HashMap<>();
                connectHeaders.put("X-Ralrano-Connectivity-Id", xRalranoConnectivityId);
                if (RalranoApi.this instanceof RalranoMatchApi) {
                    connectHeaders.put("X-Ralrano-Challenge-Id", ((RalranoMatchApi) RalranoApi.this).matchId);
                }
                return connectHeaders;
            }
        };
    }

    public RalranoResponse<ConnectResponse> connect() {
        return connectorClient.connect();
    }

    protected RalranoSender getSender(String destination, Map<String, Object> content) {
        // The sender comes from the connector client's platform abstraction layer and is bound to
        // that connector client.
        return connectorClient.getPlatformAbstractionLayer().getSender(connectorClient, destination, content);
    }

    /**
     * Acknowledges one delivered chat message. The send runs on a new thread through sendFast, and
     * the caller neither waits for nor sees the outcome.
     */
    protected void sendDelivery(String deliveryId) {
        final String destination = "/app/chat/delivery";
        Map<String, Object> apiParamData = new HashMap<>();
        setApiParamData("deliveryId", deliveryId, apiParamData);
        final RalranoSender sender = getSender(destination, apiParamData);
        new Thread(new Runnable() {
            @Override
            public void run() {
                sender.sendFast();
            }
        }).start();
    }

    /**
     * Same fire-and-forget pattern as sendDelivery, carrying a list of delivery ids under
     * "deliveryIdList".
     */
    protected void sendDeliveryList(List<String> deliveryIdList) {
        final String destination = "/app/chat/deliveryList";
        Map<String, Object> apiParamData = new HashMap<>();
        setApiParamData("deliveryIdList", deliveryIdList, apiParamData);
        final RalranoSender sender = getSender(destination, apiParamData);
        new Thread(new Runnable() {
            @Override
            public void run() {
                sender.sendFast();
            }
        }).start();
    }

    public void setRealtimeSdkListener(RealtimeSdkListener realtimeSdkListener) {
        connectorClient.setRealtimeSdkListener(realtimeSdkListener);
    }

    /**
     * Null values are skipped, so the key is left out of the payload entirely. A Date becomes a
     * UTC string, a String[] becomes a List, and an Enum becomes its toString(). Any other value
     * is stored as it is.
     */
    protected void setApiParamData(String key, Object value, Map<String, Object> data) {
        if (value != null) {
            if (value instanceof Date) {
                data.put(key, convertDateToString((Date) value));
            } else if (value instanceof String[]) {
                List<String> values = new ArrayList<>();
                Collections.addAll(values, (String[]) value);
                data.put(key, values);
            } else if (value instanceof Enum) {
                data.put(key, value.toString());
            } else {
                data.put(key, value);
            }
        }
    }

    /**
     * Blocks in send() until a reply or a null result. A NotActiveException becomes an error
     * response with HttpStatusCode.WebSocketNotConnected and "Not Connected" rather than an
     * exception.
     */
    protected <T> RalranoResponse<T> sendAndReceive(String destination, Map<String, Object> apiParamData, Class<T> clazz) {
        RalranoSender ralranoSender = getSender(destination, apiParamData);
        JsonObject retJson;
        try {
            retJson = ralranoSender.send();
        } catch (NotActiveException e) {
            return RalranoResponse.<T>error(HttpStatusCode.WebSocketNotConnected.code(), "Not Connected");
        }

        return generateRalranoResponse(retJson, clazz);
    }


    @SuppressWarnings("unchecked")
    private <T> RalranoResponse<T> generateRalranoResponse(JsonObject retJson, Class<T> clazz) {
        if (retJson != null) {
            String messageClass = retJson.get("_type").getAsString();
            if (messageClass.equals(".ExceptionResponse")) {
                ExceptionResponse exceptionResponse = new Gson().fromJson(retJson, ExceptionResponse.class);
                String message = exceptionResponse.getException().message();
                return RalranoResponse.error(exceptionResponse.getException().code(), message);
            } else {
                T t = null;
                if (clazz.equals(GroupChatHistoryResponse.class)) {
                    t = (T) GroupChatHistoryResponse.get(retJson);
                } else if (clazz.equals(UserChatHistoryResponse.class)) {
                    t = (T) UserChatHistoryResponse.get(retJson);
                } else if (clazz.equals(OfflineMessageResponse.class)) {
                    t = (T) OfflineMessageResponse.get(retJson);
                } else if (!clazz.equals(Void.class)) {
                    t = new Gson().fromJson(retJson, clazz);
                }
                return RalranoResponse.success(clazz.cast(t));
            }
        } else {
            return RalranoResponse.error(HttpStatusCode.RequestTimeout.code());
        }
    }

    private String convertDateToString(Date date) {
        // Minute precision only, so seconds are dropped. The formatter is created fresh on each
        // call, so no SimpleDateFormat instance is shared between threads.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
        // the trailing 'Z' marks the time as UTC
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(date);
    }
}
