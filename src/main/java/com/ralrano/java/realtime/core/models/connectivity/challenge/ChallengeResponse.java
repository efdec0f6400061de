package com.ralrano.java.realtime.core.models.connectivity.challenge;


import java.util.List;

/**
 * A challenge: the server's answer to a challenge request, and an entry of the active challenges.
 */
public class ChallengeResponse {
    private String challengeId;
    private String challengerId;
    private List<String> challengedUsers;

    public String getChallengeId() {
        return challengeId;
    }

    public String getChallengerId() {
        return challengerId;
    }

    public List<String> getChallengedUsers() {
        return challengedUsers;
    }
}
