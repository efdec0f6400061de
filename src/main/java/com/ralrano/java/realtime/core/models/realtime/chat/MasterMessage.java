/*
 * Hands a text and a map of string pairs to a MatchListener's onMasterMessage; any other listener
 * type makes the cast throw ClassCastException.
 */
package com.ralrano.java.realtime.core.models.realtime.chat;

import com.ralrano.java.realtime.core.RalranoMatchMessage;
import com.ralrano.java.realtime.core.listeners.MatchListener;
import com.ralrano.java.realtime.core.listeners.RalranoListener;

import java.util.Map;

/**
 * A message from the game's own server to the match.
 */
public class MasterMessage extends RalranoMatchMessage {
    private String message;
    /**
     * Values are strings only, and getData returns this same map, not a copy.
     */
    private Map<String, String> data;

    @Override
    protected void onMessageReceived(RalranoListener ralranoListener) {
        ((MatchListener) ralranoListener).onMasterMessage(this);
    }

    public String getMessage() {
        return message;
    }

    public Map<String, String> getData() {
        return data;
    }
}
