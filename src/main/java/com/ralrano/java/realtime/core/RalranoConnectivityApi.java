/*
 * Decodes incoming connectivity messages and routes them to the listener for their category. The
 * class for each message comes from RalranoConnectivityMessageFactory by its "_type" string, and
 * the raw JSON is kept on the message. When connectorClient.checkRequestId accepts it, dispatch
 * happens on RalranoClient's callback executor. Match-found and challenge-ready messages first
 * call generateRealtimeMatch, and chat messages are acknowledged after their listener runs. The
 * service URL can be overridden by a system property.
 */
package com.ralrano.java.realtime.core;

import com.ralrano.java.internal.RalranoClient;
import com.ralrano.java.realtime.core.listeners.ChallengeListener;
import com.ralrano.java.realtime.core.listeners.ChatListener;
import com.ralrano.java.realtime.core.listeners.MatchmakingListener;
import com.ralrano.java.realtime.core.models.connectivity.RalranoConnectivityMessageFactory;
import com.ralrano.java.realtime.core.models.connectivity.challenge.ChallengeReadyMessage;
import com.ralrano.java.realtime.core.models.connectivity.matchmaking.MatchFoundMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

public abstract class RalranoConnectivityApi extends RalranoApi {

    /**
     * Any of these may be null. A message whose category has no listener set is then dropped
     * without notice.
     */
    protected MatchmakingListener matchmakingListener;
    protected ChallengeListener challengeListener;
    protected ChatListener chatListener;

    @Override
    protected void notifyMessageReceived(final String _type, final JsonObject jsonMessage) {
        if (_type != null) {
            Class clazz = RalranoConnectivityMessageFactory.getClass(_type);
            // Gson builds the concrete subclass chosen by the factory. The raw JSON is attached
            // next, before any listener can read it.
            final RalranoConnectivityMessage message = (RalranoConnectivityMessage) new Gson().fromJson(jsonMessage, clazz);
            message.jsonElement = jsonMessage;
            // Messages for which checkRequestId returns false are never dispatched.
            if (connectorClient.checkRequestId(jsonMessage, _type)) {
                RalranoClient._callbackExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (RalranoConnectivityMessageFactory.getClassType(_type).equals(RalranoConnectivityMessageFactory.ClassType.Matchmaking) && matchmakingListener != null) {
                            // generateRealtimeMatch runs on the executor thread before the
                            // listener is told, so the listener sees the message only after the
                            // match has been set up.
                            if (_type.equals(RalranoConnectivityMessage.MATCH_FOUND_MESSAGE)) {
                                generateRealtimeMatch((MatchFoundMessage) message);
                            }
                            message.onMessageReceived(matchmakingListener);
                        } else if (RalranoConnectivityMessageFactory.getClassType(_type).equals(RalranoConnectivityMessageFactory.ClassType.Challenge) && challengeListener != null) {
                            if (_type.equals(RalranoConnectivityMessage.CHALLENGE_READY_MESSAGE)) {
                                generateRealtimeMatch((ChallengeReadyMessage) message);
                            }
                            message.onMessageReceived(challengeListener);
                        } else if (RalranoConnectivityMessageFactory.getClassType(_type).equals(RalranoConnectivityMessageFactory.ClassType.Chat) && chatListener != null) {
                            message.onMessageReceived(chatListener);
                            // The acknowledgement is sent after the chat listener returns, and
                            // only when a chat listener is set. It needs a "deliveryId" field in
                            // the message JSON.
                            sendDelivery(jsonMessage.get("deliveryId").getAsString());
                        } else if (RalranoConnectivityMessageFactory.getClassType(_type).equals(RalranoConnectivityMessageFactory.ClassType.General) && connectorClient.sdkListener != null) {
                            // General messages go to the connector client's sdkListener, the one
                            // set through setRealtimeSdkListener.
                            message.onMessageReceived(connectorClient.sdkListener);
                        }
                    }
                });
            }
        }
    }

    protected abstract void generateRealtimeMatch(ChallengeReadyMessage challengeReadyMessage);

    protected abstract void generateRealtimeMatch(MatchFoundMessage matchFoundMessage);

    public void setMatchmakingListener(MatchmakingListener matchmakingListener) {
        this.matchmakingListener = matchmakingListener;
    }

    public void setChallengeListener(ChallengeListener challengeListener) {
        this.challengeListener = challengeListener;
    }

    public void setChatListener(ChatListener chatListener) {
        this.chatListener = chatListener;
    }

    @Override
    public String getServiceUrl() {
        // The "ralrano.ws" system property, when set, replaces the default WebSocket address.
        return System.getProperty("ralrano.ws", "wss://ws.ralrano.com/connectivity/ws");
    }
}
