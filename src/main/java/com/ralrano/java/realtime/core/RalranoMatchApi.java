/*
 * Adds match-scoped behaviour on top of RalranoApi: it routes incoming realtime messages to
 * listeners and tags outgoing sends with the current match id. notifyMessageReceived parses a
 * message by its type tag through RalranoRealtimeMessageFactory and Gson. Only when
 * connectorClient.checkRequestId accepts the message does it post delivery to RalranoClient's
 * callback executor. There, Challenge-type messages go to matchListener and General ones go to the
 * connector's sdkListener.
 */
package com.ralrano.java.realtime.core;

import com.ralrano.java.internal.RalranoClient;
import com.ralrano.java.realtime.core.listeners.MatchListener;
import com.ralrano.java.realtime.core.models.realtime.RalranoRealtimeMessageFactory;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public abstract class RalranoMatchApi extends RalranoApi {
    protected String address;
    /**
     * Sent as the challenge id header in getSender and used in the destination paths built by
     * RalranoMatchMethods.
     */
    protected String matchId;
    protected MatchListener matchListener;

    @Override
    protected void notifyMessageReceived(final String _type, JsonObject jsonMessage) {
        // A null type has no class to look up, so the message is dropped before any parsing.
        if(_type == null)
            return;

        // The factory also maps the exception message, which is no RalranoMatchMessage, so the
        // message is taken as a RalranoMessage.
        Class clazz = RalranoRealtimeMessageFactory.getClass(_type);
        // Parsing happens on the calling thread before the request-id check, so a message is
        // parsed even when it is not delivered afterwards.
        final RalranoMessage message = (RalranoMessage) new Gson().fromJson(jsonMessage, clazz);

        if(connectorClient.checkRequestId(jsonMessage, _type)) {
            // notifying users
            RalranoClient._callbackExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Listeners are read inside run, so the listener set at execution time is
                    // used. Types that are neither Challenge nor General are parsed but reach no
                    // listener.
                    if (RalranoRealtimeMessageFactory.getClassType(_type).equals(RalranoRealtimeMessageFactory.ClassType.Challenge)) {
                        if (matchListener != null)
                            message.onMessageReceived(matchListener);
                    } else if (RalranoRealtimeMessageFactory.getClassType(_type).equals(RalranoRealtimeMessageFactory.ClassType.General)) {
                        if (connectorClient.sdkListener != null)
                            message.onMessageReceived(connectorClient.sdkListener);
                    }
                }
            });
        }
    }

    public void setMatchListener(MatchListener matchListener) {
        this.matchListener = matchListener;
    }

    @Override
    protected RalranoSender getSender(String destination, Map<String, Object> data) {
        Map<String, String> extraHeader = new HashMap<>();
        // matchId is read at each send, so a null matchId puts a null value into this header.
        extraHeader.put("X-Ralrano-Challenge-Id", matchId);
        return connectorClient
                .getPlatformAbstractionLayer()
                .getSender(connectorClient, destination, extraHeader, data);
    }

}
