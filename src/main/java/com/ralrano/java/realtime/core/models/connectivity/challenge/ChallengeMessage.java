package com.ralrano.java.realtime.core.models.connectivity.challenge;

import com.ralrano.java.realtime.core.RalranoConnectivityMessage;

/**
 * A message about one challenge, for the challenge listener.
 */
public abstract class ChallengeMessage extends RalranoConnectivityMessage {
    private String challengeId;

    public String getChallengeId() {
        return challengeId;
    }
}
