package com.ralrano.java.realtime.core.models.connectivity.challenge;


import java.util.List;

/**
 * The open challenges the user made or was invited to.
 */
public class ActiveChallengesListResponse {
    private List<ChallengeResponse> challenges;

    public List<ChallengeResponse> getChallenges() {
        return challenges;
    }
}
