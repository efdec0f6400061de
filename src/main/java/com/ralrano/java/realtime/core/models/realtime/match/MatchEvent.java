/*
 * Passes a player's event to a MatchListener's onMatchEvent; any other listener type makes the
 * cast throw ClassCastException. The class sets none of its fields itself.
 */
package com.ralrano.java.realtime.core.models.realtime.match;

import com.ralrano.java.realtime.core.RalranoMatchMessage;
import com.ralrano.java.realtime.core.listeners.MatchListener;
import com.ralrano.java.realtime.core.listeners.RalranoListener;

import java.util.Map;

/**
 * An event another player sent: its type (message) and its data.
 */
public class MatchEvent extends RalranoMatchMessage {
    private String senderId;
    private String message;
    /**
     * Values are strings only. getData returns this same map, so a listener that changes it
     * changes it for every later reader.
     */
    private Map<String, String> data;

    @Override
    protected void onMessageReceived(RalranoListener ralranoListener) {
        ((MatchListener) ralranoListener).onMatchEvent(this);
    }

    public String getSenderId() {
        return senderId;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, String> getData() {
        return data;
    }
}
