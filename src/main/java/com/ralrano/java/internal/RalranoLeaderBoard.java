/*
 * Binds one leaderboard id to the player-rank, top-players and around-me queries, each in a
 * blocking form and a callback form that forward straight to the matching static method of
 * RalranoGame. The id comes from one of two places. The one-argument constructor takes it directly
 * and may be used only by this exact class. In a subclass, the empty constructor reads it by
 * reflection from the field marked with LeaderBoardId. The nested classes are the result types
 * those queries return.
 */
package com.ralrano.java.internal;

import com.ralrano.java.annotation.LeaderBoardId;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Holds a leaderboard id and forwards every query to RalranoGame with it; a null id is passed
 * through unchanged.
 */
public class RalranoLeaderBoard {

    /**
     * Public and mutable, and each query reads its current value at call time, so a change affects
     * only later calls.
     */
    public String leaderBoardId;

    public void setLeaderBoardId(String leaderBoardId) {
        this.leaderBoardId = leaderBoardId;
    }

    public String getLeaderBoardId() {
        return leaderBoardId;
    }

    /**
     * Constructor for this object.
     *
     * @param leaderBoardId Unique ID for the leaderboard.
     */
    public RalranoLeaderBoard(String leaderBoardId) {
        // getClass gives the runtime class, so a subclass constructor that calls super(id) reaches
        // this check and throws IllegalStateException.
        if (!getClass().equals(RalranoLeaderBoard.class)) {
            throw new IllegalStateException(
                    "This constructor must not be called from a child class. "
                            + "Use empty constructor instead.");
        }
        this.leaderBoardId = leaderBoardId;
    }

    /**
     * Empty constructor that reads the leaderboard id from the child class field annotated with
     * {@link LeaderBoardId}.
     */
    public RalranoLeaderBoard() {
        try {
            // Only fields declared on the runtime class itself are scanned, not inherited ones. If
            // several carry the annotation, the last one visited wins, and if none does, the id
            // stays null. A non-String value makes the cast throw ClassCastException, which is not
            // caught.
            for (Field fieldInfo : getClass().getDeclaredFields()) {
                if (fieldInfo.getAnnotation(LeaderBoardId.class) != null) {
                    fieldInfo.setAccessible(true);
                    leaderBoardId = (String) fieldInfo.get(this);
                }
            }
        } catch (IllegalAccessException e) {
            // The exception is only printed, and the id keeps whatever value it had, which is null
            // if no field was read yet.
            e.printStackTrace();
        }
    }

    public RalranoResponse<LeaderBoardRank> getPlayerRank() {
        return RalranoGame.playerRankInLeaderBoard(leaderBoardId);
    }

    public void getPlayerRankInBackground(RalranoCallBack<LeaderBoardRank> ralranoCallBack) {
        RalranoGame.playerRankInLeaderBoardAsync(leaderBoardId, ralranoCallBack);
    }

    public RalranoResponse<LeaderBoardResponse> getTopPlayers(int count) {
        return RalranoGame.getLeaderBoardTopPlayers(leaderBoardId, count);
    }

    public void getTopPlayersInBackground(int count, RalranoCallBack<LeaderBoardResponse> ralranoCallBack) {
        RalranoGame.getLeaderBoardTopPlayersAsync(leaderBoardId, count, ralranoCallBack);
    }

    public RalranoResponse<LeaderBoardResponse> getPlayersAroundMe(int count) {
        return RalranoGame.getAroundMePlayersInLeaderBoard(leaderBoardId, count);
    }

    public void getPlayersAroundMeInBackground(int count, RalranoCallBack<LeaderBoardResponse> ralranoCallBack) {
        RalranoGame.getAroundMePlayersInLeaderBoardAsync(leaderBoardId, count, ralranoCallBack);
    }

    /**
     * The result holders below expose getters only, and nothing in this file sets their fields.
     */
    public static final class UserProfile {

        public static class UserBriefProfile {
            private String firstName;
            private String userName;
            private String userId;

            public String getFirstName() {
                return firstName;
            }

            public String getUserName() {
                return userName;
            }

            public String getUserId() {
                return userId;
            }
        }

        private UserBriefProfile userBriefProfile;
        private List<Integer> scores;

        public UserBriefProfile getUserBriefProfile() {
            return userBriefProfile;
        }

        public List<Integer> getScores() {
            return scores;
        }
    }

    public static class LeaderBoardResponse {
        private List<UserProfile> usersProfile;
        private String message;

        public List<UserProfile> getUsersProfile() {
            return usersProfile;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class LeaderBoardRank {
        private int rank;
        private List<Integer> scores;

        public int getRank() {
            return rank;
        }

        public List<Integer> getScores() {
            return scores;
        }
    }
}
