/*
 * Holds the process-wide entry point. initialize builds one instance, whose constructor installs
 * the shared connectivity API with hooks that create a per-match API whenever a match is found or
 * a challenge is ready. Those match APIs are stored by match id and fetched with getMatchApi.
 * getInstance throws until initialize has run.
 */
package com.ralrano.java.realtime.android;

import com.ralrano.java.internal.RalranoCallBack;
import com.ralrano.java.internal.RalranoClient;
import com.ralrano.java.internal.RalranoResponse;
import com.ralrano.java.realtime.core.models.ConnectResponse;
import com.ralrano.java.realtime.core.models.connectivity.challenge.ChallengeReadyMessage;
import com.ralrano.java.realtime.core.models.connectivity.matchmaking.MatchFoundMessage;

import java.util.HashMap;
import java.util.Map;

public class RalranoRealtimeAndroidApi extends RalranoConnectivityAndroidApiWrapper {
    private static RalranoRealtimeAndroidApi ralranoApi;
    private static AndroidPlatform androidPlatform;
    private static String X_RALRANO_CONNECTIVITY_ID;
    private static Map<String, RalranoRealtimeMatchAndroidApi> matchApiMap = new HashMap<String, RalranoRealtimeMatchAndroidApi>();

    private RalranoRealtimeAndroidApi(String xRalranoConnectivityId) {
        X_RALRANO_CONNECTIVITY_ID = xRalranoConnectivityId;
        androidPlatform = new AndroidPlatform();
        // Fills the inherited static field. getConnectivityId reads the static id on every call,
        // and both generateRealtimeMatch hooks pass the address and match id into the private
        // method below.
        ralranoConnectivityApi = new RalranoConnectivityAndroidApi(androidPlatform) {
            @Override
            protected String getConnectivityId() {
                return RalranoRealtimeAndroidApi.X_RALRANO_CONNECTIVITY_ID;
            }

            @Override
            protected void generateRealtimeMatch(MatchFoundMessage matchFoundMessage) {
                RalranoRealtimeAndroidApi.this.generateRealtimeMatch(matchFoundMessage.getAddress(), matchFoundMessage.getMatchId());
            }

            @Override
            protected void generateRealtimeMatch(ChallengeReadyMessage challengeReadyMessage) {
                RalranoRealtimeAndroidApi.this.generateRealtimeMatch(challengeReadyMessage.getAddress(), challengeReadyMessage.getMatchId());
            }
        };
    }

    /**
     * Returns null for a match id that no hook has stored yet.
     */
    public static RalranoRealtimeMatchAndroidApi getMatchApi(String matchId) {
        return matchApiMap.get(matchId);
    }

    private void generateRealtimeMatch(String address, String matchId) {
        RalranoRealtimeMatchAndroidApi matchApi = new RalranoRealtimeMatchAndroidApi(address, matchId, X_RALRANO_CONNECTIVITY_ID);
        // A later match with the same id replaces the earlier entry.
        matchApiMap.put(matchId, matchApi);
    }

    public static void initialize(String xRalranoConnectivityId) {
        // Only the first call builds the instance; later calls, even with a different id, are
        // ignored.
        if (ralranoApi == null)
            ralranoApi = new RalranoRealtimeAndroidApi(xRalranoConnectivityId);
    }

    public static RalranoRealtimeAndroidApi getInstance() {
        if (ralranoApi == null)
            throw new RuntimeException("The RalranoClient API has not yet been initialized");

        return ralranoApi;
    }

    /**
     * Same thread-then-executor pattern as the inherited Async methods, wrapped around connect.
     */
    public void connectAsync(final RalranoCallBack<ConnectResponse> callBack) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                final RalranoResponse<ConnectResponse> response = connect();
                RalranoClient._callbackExecutor().execute(new Runnable() {
                    public void run() {
                        callBack.onResponse(response);
                    }
                });
            }
        });
        t.start();
    }

    public RalranoResponse<ConnectResponse> connect() {
        return ralranoConnectivityApi.connect();
    }
}
