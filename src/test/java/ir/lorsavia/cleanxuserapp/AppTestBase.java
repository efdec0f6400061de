/*
 * A base class for Robolectric tests that drive the app's screens against a fresh StandInServer.
 * The server is started before each test, and the SDK is then initialized and used inside signIn.
 * Background SDK callbacks are waited for by await, which pumps the main looper and sleeps until a
 * condition holds or 15 s pass. launch and next build screens and follow the intents they start.
 * type, click and shows act on views by id and check the texts on screen.
 */
package ir.lorsavia.cleanxuserapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ralrano.java.internal.Config;
import com.ralrano.java.internal.RalranoClient;
import com.ralrano.java.internal.RalranoResponse;
import com.ralrano.java.internal.RalranoUser;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Runs the app's screens under Robolectric against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The password every user created by signIn is registered with. Subclasses type it on login
     * and password screens.
     */
    protected static final String PASSWORD = "secret-1";
    /**
     * Static, so it keeps counting across every test in the JVM. No two usernames built in one run
     * share the counter part.
     */
    private static int users;

    StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets its own server, so users and orders from earlier tests are not there.
        server = StandInServer.start();
    }

    /**
     * Initializes the SDK as Main does, then registers a new user and signs it in through the SDK.
     */
    protected static RalranoUser signIn() {
        // The SDK is initialized on each call, before any user call. Register and login below
        // depend on it.
        RalranoClient.Android.init(Config.newBuilder().initAuth("YOUR_AUTH_ID", "YOUR_AUTH_CLIENT_KEY")
                .initObjectStorage("YOUR_OBJECT_STORAGE_ID").build(), RuntimeEnvironment.getApplication());
        String username = newUsername();
        final AtomicReference<RalranoResponse<?>> registered = new AtomicReference<>();
        new RalranoUser.Builder().setFirstName("Sara").setLastName("Ahmadi").setUsername(username)
                .setEmail(username + "@mail.example").setPassword(PASSWORD).setPhoneNumber("09121234567")
                .build().registerInBackground(registered::set);
        // registerInBackground answers through a callback, so the test polls until the response
        // has been stored.
        await(() -> registered.get() != null);
        // The server's message is used as the failure text, so a failed registration shows why.
        assertTrue(registered.get().message(), registered.get().isSuccessful());
        final AtomicReference<RalranoResponse<?>> loggedIn = new AtomicReference<>();
        RalranoUser.loginInBackground(username, PASSWORD, loggedIn::set);
        await(() -> loggedIn.get() != null);
        assertTrue(loggedIn.get().message(), loggedIn.get().isSuccessful());
        // The user that loginInBackground left as current is returned for the caller's checks.
        return RalranoUser.getCurrentUser();
    }

    protected static String newUsername() {
        // For example, the third call at a nanoTime ending in 123456 gives "user3x123456".
        return "user" + (++users) + "x" + System.nanoTime() % 1000000;
    }

    /**
     * Runs the main looper until the condition holds, while background calls go on.
     */
    protected static void await(BooleanSupplier condition) {
        // A deadline of 15 s from now. Any await that runs past it fails instead of hanging.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs tasks posted to the main looper, where the callbacks may be delivered. The
            // short sleep then gives background threads time before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T launch(Class<T> screen) {
        // setup runs the lifecycle through create, start and resume, so the screen is visible and
        // its listeners are attached.
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * Launches the screen that {@code from} started last, which must be {@code expected}.
     */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Each call takes the next recorded start off the queue. Two next calls on one screen
        // therefore check two starts in the order they happened.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The new screen is built from the started intent, so any extras it carries reach the
        // screen.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        // Idling after the click lets posted work, such as dialogs, toasts and new text, appear
        // before the caller checks it.
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A substring match over all texts StartApp.shownTexts gathers from the screen. Any shown text
     * that contains the given text counts.
     */
    protected static boolean shows(Activity screen, String text) {
        for (String shown : StartApp.shownTexts(screen)) {
            if (shown.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
