/*
 * Carries a found match together with the matchmaking name and request id that tie it to the
 * request that asked for it. onMessageReceived passes it to a MatchmakingListener's onMatchFound.
 */
package com.ralrano.java.realtime.core.models.connectivity.matchmaking;

import com.ralrano.java.realtime.core.RalranoConnectivityMessage;
import com.ralrano.java.realtime.core.listeners.MatchmakingListener;
import com.ralrano.java.realtime.core.listeners.RalranoListener;

/**
 * A matchmaking request made a match; address is the match's web socket url.
 */
public class MatchFoundMessage extends RalranoConnectivityMessage {
    private String matchmakingName;
    /**
     * Compare with MatchmakingResponse's requestId to know which pending request this answers.
     */
    private String requestId;
    private String matchId;
    private String address;

    /**
     * A listener of any other type makes the cast throw ClassCastException.
     */
    @Override
    protected void onMessageReceived(RalranoListener ralranoListener) {
        ((MatchmakingListener) ralranoListener).onMatchFound(this);
    }

    public String getMatchmakingName() {
        return matchmakingName;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getMatchId() {
        return matchId;
    }

    public String getAddress() {
        return address;
    }
}
