package com.ralrano.java.realtime.core.models.connectivity.challenge;

import com.ralrano.java.realtime.core.listeners.ChallengeListener;
import com.ralrano.java.realtime.core.listeners.RalranoListener;

/**
 * The challenge got ready with other players before this user answered.
 */
public class ChallengeReadyWithoutYouMessage extends ChallengeMessage {
    @Override
    protected void onMessageReceived(RalranoListener ralranoListener) {
        ((ChallengeListener) ralranoListener).onChallengeReadyWithoutYou(this);
    }
}
