/*
 * Notifies that a match has started, carrying its start time as a long startedDate, and on receipt
 * casts the listener to MatchListener and calls onMatchStartedMessage, throwing ClassCastException
 * for any other listener type.
 */
package com.ralrano.java.realtime.core.models.realtime.match;

import com.ralrano.java.realtime.core.RalranoMatchMessage;
import com.ralrano.java.realtime.core.listeners.RalranoListener;
import com.ralrano.java.realtime.core.listeners.MatchListener;

public class MatchStartedMessage extends RalranoMatchMessage {
    private long startedDate;

    @Override
    protected void onMessageReceived(RalranoListener generalListener) {
        MatchListener matchListener = (MatchListener) generalListener;
        matchListener.onMatchStartedMessage(this);
    }

    public long getStartedDate() {
        return startedDate;
    }

    public void setStartedDate(long startedDate) {
        this.startedDate = startedDate;
    }
}
