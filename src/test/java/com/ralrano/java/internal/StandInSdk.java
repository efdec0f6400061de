package com.ralrano.java.internal;

import java.io.File;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import standin.StandInServer;

import static org.junit.Assert.assertTrue;

/**
 * Points the SDK at the stand-in server and initialises it as a plain Java caller does.
 */
final class StandInSdk {
    static final String PASSWORD = "secret-1";
    static String storagePath;

    private StandInSdk() {
    }

    /**
     * Starts the stand-in before RalranoClient is first loaded (it reads ralrano.url then), and
     * initialises the SDK with a FileStorage of its own.
     */
    static StandInServer start() throws IOException {
        StandInServer server = StandInServer.start();
        if (storagePath == null) {
            File file = File.createTempFile("ralrano", ".storage");
            file.deleteOnExit();
            storagePath = file.getPath();
        }
        RalranoClient.Default.init(Config.newBuilder().initAuth("auth-id", "client-key")
                .initObjectStorage("objects").initFileStorage("files").initGame("game")
                .initCloudCode("code").initConnectivity("connectivity").build(),
                new Storage.FileStorage(storagePath));
        return server;
    }

    static <T> RalranoResponse<T> await(Consumer<RalranoCallBack<T>> call) throws Exception {
        final CompletableFuture<RalranoResponse<T>> result = new CompletableFuture<>();
        call.accept(result::complete);
        return result.get(20, TimeUnit.SECONDS);
    }

    static String unique(String name) {
        return name + "-" + UUID.randomUUID().toString().substring(0, 8);
    }

    static RalranoUser newUser(String username) {
        return new RalranoUser.Builder().setFirstName("Sara").setLastName("Ahmadi")
                .setUsername(username).setEmail(username + "@example.com")
                .setPassword(PASSWORD).setPhoneNumber("09121234567").build();
    }

    /**
     * Registers a new user and signs in as it.
     */
    static RalranoUser signUp(String name) throws Exception {
        final String username = unique(name);
        assertTrue(StandInSdk.<RalranoUser>await(newUser(username)::registerInBackground).isSuccessful());
        logIn(username);
        return RalranoUser.getCurrentUser();
    }

    static void logIn(final String username) throws Exception {
        assertTrue(StandInSdk.<LoginResponse>await(cb -> RalranoUser.loginInBackground(username, PASSWORD, cb)).isSuccessful());
    }
}
