package com.ralrano.java.realtime.core.listeners;

import com.ralrano.java.realtime.core.models.connectivity.matchmaking.MatchFoundMessage;
import com.ralrano.java.realtime.core.models.connectivity.matchmaking.MatchNotFoundMessage;
import com.ralrano.java.realtime.core.models.connectivity.matchmaking.MatchUpdateMessage;

public interface MatchmakingListener extends RalranoListener {

    /**
     * The match's API is already made: get it with the message's match id.
     */
    void onMatchFound(MatchFoundMessage matchFoundMessage);

    void onMatchUpdate(MatchUpdateMessage matchUpdateMessage);

    void onMatchNotFound(MatchNotFoundMessage matchNotFoundMessage);
}
