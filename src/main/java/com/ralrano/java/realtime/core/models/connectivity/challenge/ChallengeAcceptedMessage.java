/*
 * Carries the id of the challenged user who accepted, read from the message JSON. It reaches its
 * listener by casting it to ChallengeListener and calling onChallengeAccepted.
 */
package com.ralrano.java.realtime.core.models.connectivity.challenge;

import com.ralrano.java.realtime.core.listeners.ChallengeListener;
import com.ralrano.java.realtime.core.listeners.RalranoListener;

/**
 * Told to the challenger: a challenged user accepted.
 */
public class ChallengeAcceptedMessage extends ChallengeMessage {
    private String userId;

    @Override
    protected void onMessageReceived(RalranoListener ralranoListener) {
        ((ChallengeListener) ralranoListener).onChallengeAccepted(this);
    }

    public String getUserId() {
        return userId;
    }
}
