package com.ralrano.java.internal;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Calls of the game service, relative to BASE_URL + "game/". The game id header is added by the
 * client {@link RalranoGame#setupGame(String)} builds.
 */
interface GameApiDefinition {
    @POST("events")
    Call<Void> sendEvent(@Header("Authorization") String bearer, @Body RalranoEvent event);

    @GET("leaderboards/{leaderBoardId}/rank")
    Call<RalranoLeaderBoard.LeaderBoardRank> getUserRankInLeaderBoard(
            @Header("Authorization") String bearer, @Path("leaderBoardId") String leaderBoardId);

    @GET("leaderboards/{leaderBoardId}/top")
    Call<RalranoLeaderBoard.LeaderBoardResponse> getLeaderBoardTopPlayers(
            @Header("Authorization") String bearer, @Path("leaderBoardId") String leaderBoardId,
            @Query("count") int count);

    /**
     * Up to {@code count} players on each side of the signed-in one, who is included.
     */
    @GET("leaderboards/{leaderBoardId}/around-me")
    Call<RalranoLeaderBoard.LeaderBoardResponse> getAroundMePlayersInLeaderBoard(
            @Header("Authorization") String bearer, @Path("leaderBoardId") String leaderBoardId,
            @Query("count") int count);
}
