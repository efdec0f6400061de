/*
 * Gives a single match the same blocking-plus-Async call shape as the connectivity wrapper, for
 * three actions: a direct message to one user, a chat message to the whole match, and the list of
 * winners. Unlike the connectivity wrapper, its API is an instance field, so separate wrapper
 * instances can each hold a different API object.
 */
package com.ralrano.java.realtime.android;

import com.ralrano.java.internal.RalranoCallBack;
import com.ralrano.java.internal.RalranoClient;
import com.ralrano.java.internal.RalranoResponse;
import com.ralrano.java.realtime.core.listeners.MatchListener;
import com.ralrano.java.realtime.core.listeners.RealtimeSdkListener;

import java.util.List;

/**
 * Match-side counterpart of the connectivity wrapper. Blocking calls forward to this wrapper's
 * ralranoMatchApi, and Async variants run them on a new thread and deliver the result through
 * RalranoClient's callback executor.
 */
public class RalranoMatchAndroidApiWrapper {
    /**
     * Each wrapper has its own match API. While it is null, every method here throws
     * NullPointerException.
     */
    protected RalranoMatchAndroidApi ralranoMatchApi;

    /**
     * Sets the listener on this wrapper's own API, not on the shared connectivity API.
     */
    public void setRealtimeSdkListener(RealtimeSdkListener realtimeSdkListener) {
        ralranoMatchApi.setRealtimeSdkListener(realtimeSdkListener);
    }

    public void setMatchListener(MatchListener matchListener) {
        ralranoMatchApi.setMatchListener(matchListener);
    }

    /**
     * userId then message, both String; the compiler will not catch a swapped pair.
     */
    public RalranoResponse<Void> directToUser(String userId, String message) {
        return ralranoMatchApi.directToUser(userId, message);
    }

    public void directToUserAsync(final String userId, final String message, final RalranoCallBack<Void> callback) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Named result rather than response, but handled the same way: computed on the new
                // thread, then handed to the executor.
                final RalranoResponse<Void> result = directToUser(userId, message);
                RalranoClient._callbackExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(result);
                    }
                });
            }
        });
        t.start();
    }

    public RalranoResponse<Void> sendChatToMatch(String message) {
        return ralranoMatchApi.sendChatToMatch(message);
    }

    public void sendChatToMatchAsync(final String message, final RalranoCallBack<Void> callback) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final RalranoResponse<Void> response = sendChatToMatch(message);
                RalranoClient._callbackExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response);
                    }
                });
            }
        });
        t.start();
    }

    /**
     * winners is forwarded as the same list reference, with no copy or check, so an empty or null
     * list reaches sendMatchResult as given.
     */
    public RalranoResponse<Void> sendMatchResult(List<String> winners) {
        return ralranoMatchApi.sendMatchResult(winners);
    }

    public void sendMatchResultAsync(final List<String> winners, final RalranoCallBack<Void> callback) {
        // Back-to-back Async calls run on separate threads, so a result sent after a chat message
        // is not guaranteed to be forwarded after it.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final RalranoResponse<Void> response = sendMatchResult(winners);
                RalranoClient._callbackExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response);
                    }
                });
            }
        });
        t.start();
    }

}
