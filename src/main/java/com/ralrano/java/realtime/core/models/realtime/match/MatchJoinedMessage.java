/*
 * Passes the joining player's userId to a MatchListener's onMatchJoinedMessage; a listener of any
 * other type makes the cast throw ClassCastException.
 */
package com.ralrano.java.realtime.core.models.realtime.match;

import com.ralrano.java.realtime.core.RalranoMatchMessage;
import com.ralrano.java.realtime.core.listeners.MatchListener;
import com.ralrano.java.realtime.core.listeners.RalranoListener;

/**
 * Another player joined the match.
 */
public class MatchJoinedMessage extends RalranoMatchMessage {
    private String userId;

    @Override
    protected void onMessageReceived(RalranoListener ralranoListener) {
        ((MatchListener) ralranoListener).onMatchJoinedMessage(this);
    }

    public String getUserId() {
        return userId;
    }
}
