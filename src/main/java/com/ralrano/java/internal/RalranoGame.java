/*
 * Wraps the game event and leaderboard endpoints of a Retrofit service in static methods, each
 * offered in a blocking form and a callback form. setupGame must run first: it builds the OkHttp
 * client and the Retrofit instance, then stores the service in a static field that every other
 * method reads. Each public pair shares a private builder that creates a new Call carrying the
 * current bearer token. The blocking form runs that Call through
 * RalranoClient.executeRequestAndTasks, and the callback form enqueues it with a callback adapted
 * by RalranoClient.toRetrofitCallBack.
 */
package com.ralrano.java.internal;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Retrofit;

public class RalranoGame {

    /**
     * Null until setupGame runs, so any request method called before that throws
     * NullPointerException when it builds its call.
     */
    private static GameApiDefinition gameApiService;

    /**
     * A fresh Call is built for each request because a Retrofit Call can be executed or enqueued
     * only once. The token is read at that moment, so a changed token is picked up by the next
     * request.
     */
    private static Call<Void> sendEventCall(RalranoEvent event) {
        return gameApiService.sendEvent(RalranoAuth.getBearerPlusToken(), event);
    }

    public static RalranoResponse<Void> sendEvent(RalranoEvent ralranoEvent) {
        return RalranoClient.executeRequestAndTasks(sendEventCall(ralranoEvent), null);
    }

    public static void sendEventAsync(RalranoEvent ralranoEvent, RalranoCallBack<Void> ralranoCallBack) {
        // Returns at once, and the outcome reaches the callback through Retrofit's enqueue.
        sendEventCall(ralranoEvent).enqueue(RalranoClient.toRetrofitCallBack(ralranoCallBack, null));
    }

    private static Call<RalranoLeaderBoard.LeaderBoardRank> leaderBoardRankCall(String leaderBoardId) {
        return gameApiService.getUserRankInLeaderBoard(RalranoAuth.getBearerPlusToken(), leaderBoardId);
    }

    public static RalranoResponse<RalranoLeaderBoard.LeaderBoardRank> playerRankInLeaderBoard(String leaderBoardId) {
        return RalranoClient.executeRequestAndTasks(leaderBoardRankCall(leaderBoardId), null);
    }

    public static void playerRankInLeaderBoardAsync(String leaderBoardId, RalranoCallBack<RalranoLeaderBoard.LeaderBoardRank> ralranoCallBack) {
        leaderBoardRankCall(leaderBoardId).enqueue(RalranoClient.toRetrofitCallBack(ralranoCallBack, null));
    }

    private static Call<RalranoLeaderBoard.LeaderBoardResponse> leaderBoardTopsCall(String leaderBoardId, int count) {
        return gameApiService.getLeaderBoardTopPlayers(RalranoAuth.getBearerPlusToken(), leaderBoardId, count);
    }

    public static RalranoResponse<RalranoLeaderBoard.LeaderBoardResponse> getLeaderBoardTopPlayers(String leaderBoardId, int count) {
        return RalranoClient.executeRequestAndTasks(leaderBoardTopsCall(leaderBoardId, count), null);
    }

    public static void getLeaderBoardTopPlayersAsync(String leaderBoardId, int count, RalranoCallBack<RalranoLeaderBoard.LeaderBoardResponse> ralranoCallBack) {
        leaderBoardTopsCall(leaderBoardId, count).enqueue(RalranoClient.toRetrofitCallBack(ralranoCallBack, null));
    }

    private static Call<RalranoLeaderBoard.LeaderBoardResponse> aroundMeCall(String leaderBoardId, int count) {
        return gameApiService.getAroundMePlayersInLeaderBoard(RalranoAuth.getBearerPlusToken(), leaderBoardId, count);
    }

    public static RalranoResponse<RalranoLeaderBoard.LeaderBoardResponse> getAroundMePlayersInLeaderBoard(String leaderBoardId, int count) {
        return RalranoClient.executeRequestAndTasks(aroundMeCall(leaderBoardId, count), null);
    }

    public static void getAroundMePlayersInLeaderBoardAsync(String leaderBoardId, int count, RalranoCallBack<RalranoLeaderBoard.LeaderBoardResponse> ralranoCallBack) {
        aroundMeCall(leaderBoardId, count).enqueue(RalranoClient.toRetrofitCallBack(ralranoCallBack, null));
    }

    /**
     * Calling this again replaces the stored service, so later requests use the new game id.
     */
    static void setupGame(final String ralranoGameInstanceId) {
        Interceptor gameIdInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Both headers go on every request sent through this client, and the game header
                // carries the instance id given to setupGame.
                okhttp3.Request newRequest = chain.request().newBuilder()
                        .addHeader("X-Ralrano-Game-Id", ralranoGameInstanceId)
                        .addHeader("Accept", "application/json")
                        .build();
                return chain.proceed(newRequest);
            }
        };

        // The game interceptor is added to the builder before the builder is handed to
        // addDefaultInterceptorsToBuilder. Both timeouts use RalranoClient.DEFAULT_TIMEOUT in
        // seconds.
        Retrofit retrofit = RalranoClient.createRetrofit(RalranoClient.BASE_URL, "game/", RalranoClient.addDefaultInterceptorsToBuilder(new OkHttpClient.Builder()
                .addInterceptor(gameIdInterceptor)
                .connectTimeout(RalranoClient.DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(RalranoClient.DEFAULT_TIMEOUT, TimeUnit.SECONDS)).build());
        gameApiService = retrofit.create(GameApiDefinition.class);
    }
}
