/*
 * Sets up two connected realtime users for each test, plus the helpers the realtime tests share.
 * Once per class it starts the StandInServer and initialises RalranoClient. Before each test it
 * signs up a user and connects the SDK singleton a, then signs up a second user and connects b, so
 * each connection belongs to whoever signed in last. Messages pushed to either client reach its
 * Inbox proxy, which tests drain with take, and after each test both clients disconnect.
 */
package com.ralrano.java.realtime.android;

import static org.junit.Assert.assertTrue;

import com.ralrano.java.internal.Config;
import com.ralrano.java.internal.RalranoCallBack;
import com.ralrano.java.internal.RalranoClient;
import com.ralrano.java.internal.RalranoResponse;
import com.ralrano.java.internal.RalranoUser;
import com.ralrano.java.internal.Storage;
import com.ralrano.java.realtime.core.listeners.ChallengeListener;
import com.ralrano.java.realtime.core.listeners.ChatListener;
import com.ralrano.java.realtime.core.listeners.MatchListener;
import com.ralrano.java.realtime.core.listeners.MatchmakingListener;
import com.ralrano.java.realtime.core.listeners.RealtimeSdkListener;
import com.ralrano.java.realtime.core.models.connectivity.challenge.ChallengeReadyMessage;
import com.ralrano.java.realtime.core.models.connectivity.matchmaking.MatchFoundMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import standin.StandInServer;

/**
 * Two realtime clients of two new users in one JVM, against the stand-in server: A is the SDK's
 * own RalranoRealtimeAndroidApi, B a second connectivity API. Each has an inbox for all it hears.
 */
public abstract class RealtimeTestBase {
    /**
     * Given to RalranoClient at init and returned by every override below, so the extra APIs use
     * the same connectivity id as the SDK.
     */
    private static final String CONNECTIVITY_ID = "connectivity-1";
    /**
     * Counts users made in this JVM, for use in their names.
     */
    private static int users;
    protected static StandInServer standIn;

    /**
     * The SDK's singleton is shared by every test, which is why its listeners are set again and it
     * is disconnected after each test.
     */
    protected final RalranoRealtimeAndroidApi a = RalranoRealtimeAndroidApi.getInstance();
    protected final Inbox inboxA = new Inbox();
    protected final Inbox inboxB = new Inbox();
    protected final Map<String, RalranoMatchAndroidApi> matchesOfB = new ConcurrentHashMap<>();
    /**
     * Field initialisers run in order, so matchesOfB already exists when connectivityApi captures
     * it here.
     */
    protected final RalranoConnectivityAndroidApi b = connectivityApi(matchesOfB);
    protected String nameA, nameB, idA, idB;

    @BeforeClass
    public static void initSdk() throws Exception {
        standIn = StandInServer.start();
        // RalranoClient is initialised only while _callbackExecutor() is still null, so a client
        // set up by an earlier class is kept.
        if (RalranoClient._callbackExecutor() == null) {
            RalranoClient.Default.init(Config.newBuilder().initAuth("auth-1", "client-key-1")
                    .initConnectivity(CONNECTIVITY_ID).build(),
                    new Storage.FileStorage(File.createTempFile("realtime", ".storage").getPath()));
        }
    }

    @Before
    public void connectTwoUsers() {
        // signUp leaves the new user signed in, so a connects as nameA. Signing up nameB before
        // b.connect makes b's connection belong to the second user.
        nameA = signUp();
        a.setMatchmakingListener(inboxA.as(MatchmakingListener.class));
        a.setChallengeListener(inboxA.as(ChallengeListener.class));
        a.setChatListener(inboxA.as(ChatListener.class));
        // The connect response carries the server's id for the connected user.
        idA = ok(a.connect()).getUserId();
        nameB = signUp();
        b.setMatchmakingListener(inboxB.as(MatchmakingListener.class));
        b.setChallengeListener(inboxB.as(ChallengeListener.class));
        b.setChatListener(inboxB.as(ChatListener.class));
        idB = ok(b.connect()).getUserId();
    }

    @After
    public void disconnect() {
        // Both are disconnected so the next test's connect starts fresh, above all for the shared
        // singleton.
        a.disconnect();
        b.disconnect();
    }

    /**
     * A second connectivity API, next to the SDK's own, that keeps the match APIs it makes.
     */
    protected static RalranoConnectivityAndroidApi connectivityApi(final Map<String, RalranoMatchAndroidApi> matches) {
        // Both ways a match can arise, a ready challenge and found matchmaking, store a match API
        // under the match id in the given map.
        return new RalranoConnectivityAndroidApi(new AndroidPlatform()) {
            @Override
            protected String getConnectivityId() {
                return CONNECTIVITY_ID;
            }

            @Override
            protected void generateRealtimeMatch(ChallengeReadyMessage message) {
                matches.put(message.getMatchId(), matchApi(message.getAddress(), message.getMatchId()));
            }

            @Override
            protected void generateRealtimeMatch(MatchFoundMessage message) {
                matches.put(message.getMatchId(), matchApi(message.getAddress(), message.getMatchId()));
            }
        };
    }

    /**
     * Builds a match API for the given address and match id, overridden to report the shared
     * connectivity id.
     */
    private static RalranoMatchAndroidApi matchApi(String address, String matchId) {
        return new RalranoMatchAndroidApi(address, matchId) {
            @Override
            protected String getConnectivityId() {
                return CONNECTIVITY_ID;
            }
        };
    }

    /**
     * Registers a user of a new name and signs in as it; gives the name.
     */
    protected static String signUp() {
        // For example, the third user at a nanoTime ending in 123456 is "player3x123456". The
        // password is "pw-" plus the name, which signIn rebuilds the same way.
        String name = "player" + (++users) + "x" + System.nanoTime() % 1000000;
        final RalranoUser user = new RalranoUser.Builder().setUsername(name).setPassword("pw-" + name)
                .setEmail(name + "@mail.example").build();
        ok(RealtimeTestBase.<RalranoUser>await(user::registerInBackground));
        signIn(name);
        return name;
    }

    /**
     * Signs in, so the next connection is made as this user.
     */
    protected static void signIn(final String name) {
        ok(RealtimeTestBase.<com.ralrano.java.internal.LoginResponse>await(
                callBack -> RalranoUser.loginInBackground(name, "pw-" + name, callBack)));
    }

    /**
     * The callback completes the future. A timeout after 15 s, an interrupt or a failure becomes
     * an AssertionError, so the callers need not declare exceptions.
     */
    protected static <T> RalranoResponse<T> await(Consumer<RalranoCallBack<T>> call) {
        CompletableFuture<RalranoResponse<T>> result = new CompletableFuture<>();
        call.accept(result::complete);
        try {
            return result.get(15, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Fails with the response's toString as the message, and otherwise hands back the body.
     */
    protected static <T> T ok(RalranoResponse<T> response) {
        assertTrue(response.toString(), response.isSuccessful());
        return response.body();
    }

    /**
     * A listener of every realtime kind that keeps each message it is handed.
     */
    protected static final class Inbox {
        /**
         * Guarded by its own monitor, which take also waits on.
         */
        private final List<Object> received = new ArrayList<>();
        /**
         * One proxy implements all five listener interfaces, so a single inbox can be set as any
         * of them.
         */
        private final Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MatchmakingListener.class, ChallengeListener.class, ChatListener.class,
                        MatchListener.class, RealtimeSdkListener.class},
                (proxy, method, args) -> {
                    // Object methods such as toString go to the list itself, so they are never
                    // stored as messages.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(received, args);
                    }
                    synchronized (received) {
                        // Keeps only the first argument of each listener call, which is the
                        // message handed over.
                        received.add(args[0]);
                        // Wakes any take that is waiting for a new message.
                        received.notifyAll();
                    }
                    return null;
                });

        <T> T as(Class<T> kind) {
            // The cast succeeds for each of the five interfaces the proxy implements.
            return kind.cast(listener);
        }

        /**
         * Takes the first message of the type received, waiting for one up to 10 s.
         */
        <T> T take(Class<T> type) throws InterruptedException {
            // The deadline is fixed once, 10000 ms from now, for the whole call.
            long end = System.currentTimeMillis() + 10000;
            synchronized (received) {
                while (true) {
                    // The scan runs oldest first and removes only the first match, so repeated
                    // takes of one type come in arrival order and messages of other types stay for
                    // later.
                    for (Iterator<Object> it = received.iterator(); it.hasNext(); ) {
                        Object message = it.next();
                        if (type.isInstance(message)) {
                            it.remove();
                            return type.cast(message);
                        }
                    }
                    // Recomputed each time round, so wake-ups for other messages never extend the
                    // wait. For example, a wake-up after 4 s for a message of the wrong type
                    // leaves at most 6 s more.
                    long left = end - System.currentTimeMillis();
                    if (left <= 0) {
                        // The error lists every message still held, to show what arrived instead.
                        throw new AssertionError("no " + type.getSimpleName() + " among " + received);
                    }
                    // wait releases the monitor, so listener threads can add messages meanwhile.
                    received.wait(left);
                }
            }
        }
    }
}
