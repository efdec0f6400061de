/*
 * Carries the id of the challenged user who declined, read from the message JSON. It reaches its
 * listener by casting it to ChallengeListener and calling onChallengeDeclined.
 */
package com.ralrano.java.realtime.core.models.connectivity.challenge;

import com.ralrano.java.realtime.core.listeners.ChallengeListener;
import com.ralrano.java.realtime.core.listeners.RalranoListener;

/**
 * Told to the challenger: a challenged user declined.
 */
public class ChallengeDeclinedMessage extends ChallengeMessage {
    private String userId;

    @Override
    protected void onMessageReceived(RalranoListener ralranoListener) {
        ((ChallengeListener) ralranoListener).onChallengeDeclined(this);
    }

    public String getUserId() {
        return userId;
    }
}
