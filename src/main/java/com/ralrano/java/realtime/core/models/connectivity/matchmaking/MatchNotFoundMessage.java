/*
 * Reports that a matchmaking request found no match, echoing back the matchmaking name, skill,
 * metadata and request id so the receiver can pair it with the request it sent; receipt routes it
 * to a MatchmakingListener through onMatchNotFound.
 */
package com.ralrano.java.realtime.core.models.connectivity.matchmaking;

import com.ralrano.java.realtime.core.RalranoConnectivityMessage;
import com.ralrano.java.realtime.core.listeners.RalranoListener;
import com.ralrano.java.realtime.core.listeners.MatchmakingListener;

public class MatchNotFoundMessage extends RalranoConnectivityMessage {
    private String matchmakingName;
    /**
     * Boxed Integer, so skill is null when it was never set, and unboxing it into an int then
     * throws NullPointerException.
     */
    private Integer skill;
    private String metaData;
    private String requestId;

    @Override
    protected void onMessageReceived(RalranoListener generalListener) {
        // The cast fails with ClassCastException unless the listener is a MatchmakingListener.
        MatchmakingListener matchmakingListener = (MatchmakingListener) generalListener;
        matchmakingListener.onMatchNotFound(this);
    }

    public String getMatchmakingName() {
        return matchmakingName;
    }

    public void setMatchmakingName(String matchmakingName) {
        this.matchmakingName = matchmakingName;
    }

    public Integer getSkill() {
        return skill;
    }

    public void setSkill(Integer skill) {
        this.skill = skill;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
