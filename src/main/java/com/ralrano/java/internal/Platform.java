package com.ralrano.java.internal;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Tells Android from plain Java: on Android, callbacks are delivered on the main thread; on plain
 * Java, on one background thread of the SDK's own.
 */
abstract class Platform {
    private static Platform platform;

    static synchronized Platform get() {
        if (platform == null) {
            platform = findPlatform();
        }
        return platform;
    }

    private static Platform findPlatform() {
        try {
            if (Looper.getMainLooper() != null) {
                return new Android();
            }
        } catch (Throwable notAndroid) {
            // android.os is missing or unusable: plain Java.
        }
        return new Java();
    }

    abstract Executor defaultCallbackExecutor();

    private static class Android extends Platform {
        @Override
        Executor defaultCallbackExecutor() {
            final Handler handler = new Handler(Looper.getMainLooper());
            return new Executor() {
                @Override
                public void execute(Runnable command) {
                    handler.post(command);
                }
            };
        }
    }

    private static class Java extends Platform {
        @Override
        Executor defaultCallbackExecutor() {
            return Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, "ralrano-callbacks");
                thread.setDaemon(true);
                return thread;
            });
        }
    }
}
