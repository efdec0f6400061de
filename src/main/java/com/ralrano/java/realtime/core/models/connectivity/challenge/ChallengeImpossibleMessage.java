package com.ralrano.java.realtime.core.models.connectivity.challenge;

import com.ralrano.java.realtime.core.listeners.ChallengeListener;
import com.ralrano.java.realtime.core.listeners.RalranoListener;

/**
 * The challenge can't get enough players any more, or its challenger cancelled it.
 */
public class ChallengeImpossibleMessage extends ChallengeMessage {
    @Override
    protected void onMessageReceived(RalranoListener ralranoListener) {
        ((ChallengeListener) ralranoListener).onChallengeImpossible(this);
    }
}
