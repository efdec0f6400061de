package com.ralrano.java.realtime.core.models.connectivity.challenge;

import com.ralrano.java.realtime.core.listeners.ChallengeListener;
import com.ralrano.java.realtime.core.listeners.RalranoListener;

/**
 * The challenge's wait time ran out before it got ready.
 */
public class ChallengeExpiredMessage extends ChallengeMessage {
    @Override
    protected void onMessageReceived(RalranoListener ralranoListener) {
        ((ChallengeListener) ralranoListener).onChallengeExpired(this);
    }
}
