/*
 * Passes the leaving player's userId to a MatchListener's onMatchDisconnectMessage; a listener of
 * any other type makes the cast throw ClassCastException.
 */
package com.ralrano.java.realtime.core.models.realtime.match;

import com.ralrano.java.realtime.core.RalranoMatchMessage;
import com.ralrano.java.realtime.core.listeners.MatchListener;
import com.ralrano.java.realtime.core.listeners.RalranoListener;

/**
 * A player left the match.
 */
public class MatchDisconnectMessage extends RalranoMatchMessage {
    private String userId;

    @Override
    protected void onMessageReceived(RalranoListener ralranoListener) {
        ((MatchListener) ralranoListener).onMatchDisconnectMessage(this);
    }

    public String getUserId() {
        return userId;
    }
}
