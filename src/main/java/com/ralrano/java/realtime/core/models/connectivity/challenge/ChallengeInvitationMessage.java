package com.ralrano.java.realtime.core.models.connectivity.challenge;

import com.ralrano.java.realtime.core.listeners.ChallengeListener;
import com.ralrano.java.realtime.core.listeners.RalranoListener;

/**
 * The user was challenged; accept or decline it by the challenge id.
 */
public class ChallengeInvitationMessage extends ChallengeMessage {
    private String challengerId;

    @Override
    protected void onMessageReceived(RalranoListener ralranoListener) {
        ((ChallengeListener) ralranoListener).onChallengeInvitation(this);
    }

    public String getChallengerId() {
        return challengerId;
    }
}
