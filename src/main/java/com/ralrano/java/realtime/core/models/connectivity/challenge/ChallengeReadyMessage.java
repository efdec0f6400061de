package com.ralrano.java.realtime.core.models.connectivity.challenge;

import com.ralrano.java.realtime.core.listeners.ChallengeListener;
import com.ralrano.java.realtime.core.listeners.RalranoListener;

/**
 * Enough players accepted: the challenge's match is made; address is its web socket url.
 */
public class ChallengeReadyMessage extends ChallengeMessage {
    private String matchId;
    private String address;

    @Override
    protected void onMessageReceived(RalranoListener ralranoListener) {
        ((ChallengeListener) ralranoListener).onChallengeReady(this);
    }

    public String getMatchId() {
        return matchId;
    }

    public String getAddress() {
        return address;
    }
}
