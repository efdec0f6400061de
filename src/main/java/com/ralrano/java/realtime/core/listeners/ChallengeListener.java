/*
 * Callbacks for challenge messages on a connectivity connection. Each challenge message class
 * delivers itself by casting its listener to this interface and calling one method. So the
 * listener handed to any message that RalranoConnectivityMessageFactory files under
 * ClassType.Challenge must implement this interface, or that cast throws a ClassCastException.
 */
package com.ralrano.java.realtime.core.listeners;

import com.ralrano.java.realtime.core.models.connectivity.challenge.ChallengeAcceptedMessage;
import com.ralrano.java.realtime.core.models.connectivity.challenge.ChallengeDeclinedMessage;
import com.ralrano.java.realtime.core.models.connectivity.challenge.ChallengeExpiredMessage;
import com.ralrano.java.realtime.core.models.connectivity.challenge.ChallengeImpossibleMessage;
import com.ralrano.java.realtime.core.models.connectivity.challenge.ChallengeInvitationMessage;
import com.ralrano.java.realtime.core.models.connectivity.challenge.ChallengeReadyMessage;
import com.ralrano.java.realtime.core.models.connectivity.challenge.ChallengeReadyWithoutYouMessage;

public interface ChallengeListener extends RalranoListener {

    void onChallengeInvitation(ChallengeInvitationMessage challengeInvitationMessage);

    /**
     * The message's getUserId gives the id of the challenged user who accepted, read from its
     * JSON.
     */
    void onChallengeAccepted(ChallengeAcceptedMessage challengeAcceptedMessage);

    /**
     * The message's getUserId gives the id of the user who declined, read from the message JSON.
     */
    void onChallengeDeclined(ChallengeDeclinedMessage challengeDeclinedMessage);

    /**
     * The challenge's match API is already made: get it with the message's match id.
     */
    void onChallengeReady(ChallengeReadyMessage challengeReadyMessage);

    void onChallengeReadyWithoutYou(ChallengeReadyWithoutYouMessage challengeReadyWithoutYouMessage);

    void onChallengeImpossible(ChallengeImpossibleMessage challengeImpossibleMessage);

    void onChallengeExpired(ChallengeExpiredMessage challengeExpiredMessage);
}
