/*
 * Passes the reported result to a MatchListener's onMatchEndedMessage; any other listener type
 * makes the cast throw ClassCastException.
 */
package com.ralrano.java.realtime.core.models.realtime.match;

import com.ralrano.java.realtime.core.RalranoMatchMessage;
import com.ralrano.java.realtime.core.listeners.MatchListener;
import com.ralrano.java.realtime.core.listeners.RalranoListener;

import java.util.List;

/**
 * A player sent the match's result: the user ids of its winners.
 */
public class MatchEndedMessage extends RalranoMatchMessage {
    /**
     * A list, so several winners can be named; it is null when never set.
     */
    private List<String> winners;

    @Override
    protected void onMessageReceived(RalranoListener ralranoListener) {
        ((MatchListener) ralranoListener).onMatchEndedMessage(this);
    }

    public List<String> getWinners() {
        return winners;
    }
}
