package com.ralrano.java.realtime.core.models.connectivity.matchmaking;


/**
 * The server's answer to a matchmaking request: the id to cancel it with.
 */
public class MatchmakingResponse {
    private String requestId;
    private String matchmakingName;

    public String getRequestId() {
        return requestId;
    }

    public String getMatchmakingName() {
        return matchmakingName;
    }
}
