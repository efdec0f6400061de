/*
 * Reports the progress of one matchmaking request, named by matchmakingName and requestId, to a
 * MatchmakingListener's onMatchUpdate; the class sets none of its fields itself.
 */
package com.ralrano.java.realtime.core.models.connectivity.matchmaking;

import com.ralrano.java.realtime.core.RalranoConnectivityMessage;
import com.ralrano.java.realtime.core.listeners.MatchmakingListener;
import com.ralrano.java.realtime.core.listeners.RalranoListener;

/**
 * How many players wait for a match of the request's name, the requester included.
 */
public class MatchUpdateMessage extends RalranoConnectivityMessage {
    private String matchmakingName;
    private String requestId;
    /**
     * An int, so it reads 0 when never set, never null.
     */
    private int waitingPlayers;

    /**
     * Any listener that is not a MatchmakingListener makes this cast throw ClassCastException.
     */
    @Override
    protected void onMessageReceived(RalranoListener ralranoListener) {
        ((MatchmakingListener) ralranoListener).onMatchUpdate(this);
    }

    public String getMatchmakingName() {
        return matchmakingName;
    }

    public String getRequestId() {
        return requestId;
    }

    public int getWaitingPlayers() {
        return waitingPlayers;
    }
}
