/*
 * Wraps a RalranoMatchAndroidApi and exposes connect, disconnect and event sending for one match
 * on Android. The constructor builds an anonymous RalranoMatchAndroidApi whose connectivity id is
 * fixed to the value passed in. Each blocking call delegates straight to that wrapped instance.
 * connectAndJoinAsync runs the blocking connect on its own thread.
 */
package com.ralrano.java.realtime.android;

import com.ralrano.java.internal.RalranoCallBack;
import com.ralrano.java.internal.RalranoClient;
import com.ralrano.java.internal.RalranoResponse;
import com.ralrano.java.realtime.core.models.ConnectResponse;

import java.util.Map;

/**
 * Realtime Api specific Android
 */
public class RalranoRealtimeMatchAndroidApi extends RalranoMatchAndroidApiWrapper {

    public RalranoRealtimeMatchAndroidApi(String address, String matchId, final String connectivityId) {
        // The connectivityId parameter is final so the anonymous subclass can capture it;
        // getConnectivityId then returns that same string for the life of this object.
        ralranoMatchApi = new RalranoMatchAndroidApi(address, matchId) {
            @Override
            protected String getConnectivityId() {
                return connectivityId;
            }
        };
    }

    public RalranoResponse<ConnectResponse> connectAndJoin() {
        return ralranoMatchApi.connect();
    }

    public void connectAndJoinAsync(final RalranoCallBack<ConnectResponse> callBack) {
        // Starts a new thread on every call and runs the blocking connect there. The response is
        // then handed to RalranoClient._callbackExecutor, so the callback runs on that executor's
        // thread and not on the caller's or the worker's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final RalranoResponse<ConnectResponse> response = connectAndJoin();
                RalranoClient._callbackExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onResponse(response);
                    }
                });
            }
        }).start();
    }

    public void disconnectAsync(final RalranoCallBack<Void> callBack) {
        ralranoMatchApi.disconnectAsync(callBack);
    }

    public RalranoResponse<Void> disconnect() {
        return ralranoMatchApi.disconnect();
    }

    public void sendEvent(String eventType, Map<String, String> content) {
        ralranoMatchApi.sendEvent(eventType, content);
    }
}
