/*
 * Checks the user lifecycle through RalranoUser against the server that StandInSdk.start returns;
 * the server is kept so one test can expire a token on it. Registration, login, profile reads and
 * edits, logout, password change and forgotten password are driven mostly through the InBackground
 * calls, which StandInSdk.await makes blocking. The current user and access token live in the
 * Storage given to RalranoClient. For that reason a fresh FileStorage on the same path still finds
 * the signed-in user. The tests share that global sign-in state, so each one first signs in or out
 * itself.
 */
package com.ralrano.java.internal;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInServer;

import static com.ralrano.java.internal.StandInSdk.PASSWORD;
import static com.ralrano.java.internal.StandInSdk.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 16: users and auth, through RalranoUser as the app's screens call it.
 */
public class RalranoUserTest {
    /**
     * Kept so a test can call server.rest.expireAccessToken for a signed-in user.
     */
    private static StandInServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = StandInSdk.start();
    }

    @Test
    public void registerThenLogInStoresTheProfileAcrossARestartUntilLogout() throws Exception {
        // Clears any user left signed in by another test, because the null checks below depend on
        // nobody being current.
        RalranoAuth.INSTANCE.logout();
        final String username = StandInSdk.unique("sara");
        RalranoResponse<RalranoUser> registered = await(StandInSdk.newUser(username)::registerInBackground);
        assertTrue(registered.isSuccessful());
        assertNull("registering does not sign in", RalranoUser.getCurrentUser());
        // Registering a taken username fails with 409, and a wrong password fails login with 401
        // and leaves no current user.
        assertEquals(409, StandInSdk.<RalranoUser>await(StandInSdk.newUser(username)::registerInBackground).code());
        assertEquals(401, StandInSdk.<LoginResponse>await(cb -> RalranoUser.loginInBackground(username, "wrong", cb)).code());
        assertNull(RalranoUser.getCurrentUser());

        StandInSdk.logIn(username);
        // A restart: a new storage reads what the login left in the file.
        RalranoClient.setStorage(new Storage.FileStorage(StandInSdk.storagePath));
        RalranoUser current = RalranoUser.getCurrentUser();
        assertEquals(registered.body().getUserId(), current.getUserId());
        assertEquals(username, current.getUsername());
        // These values are the ones StandInSdk.newUser fills in, read back from storage rather
        // than from the registration response.
        assertEquals("Sara", current.getFirstName());
        assertEquals("Ahmadi", current.getLastName());
        assertEquals(username + "@example.com", current.getEmail());
        assertEquals("09121234567", current.getPhoneNumber());
        assertFalse(current.isGuest());

        // It takes no callback, and the assertions right after it rely on the current user and
        // token already being cleared when it returns.
        RalranoUser.logoutInBackground();
        assertNull(RalranoUser.getCurrentUser());
        assertNull(RalranoAuth.getAccessToken());
        // Signed out, calls go without a token and hand back the server's 401.
        assertEquals(401, StandInSdk.<Void>await(cb -> current.changePasswordInBackground(PASSWORD, "new", cb)).code());
        assertEquals(401, RalranoCloudCode.run("echo", "salam", String.class).code());
    }

    @Test
    public void passwordChangeProfileUpdateAndForgotPassword() throws Exception {
        final RalranoUser user = StandInSdk.signUp("mina");
        // For an unknown username the call fails, and its message names that username.
        RalranoResponse<Void> forgot = await(cb -> RalranoUser.forgotPasswordInBackground("nobody-" + user.getUsername(), cb));
        assertFalse(forgot.isSuccessful());
        assertTrue(forgot.message(), forgot.message().contains("nobody-" + user.getUsername()));
        assertTrue(StandInSdk.<Void>await(cb -> RalranoUser.forgotPasswordInBackground(user.getUsername(), cb)).isSuccessful());

        // A wrong old password is refused with 403; the right one succeeds, and the new password
        // then works for login.
        assertEquals(403, StandInSdk.<Void>await(cb -> user.changePasswordInBackground("wrong", "new-pass", cb)).code());
        assertTrue(StandInSdk.<Void>await(cb -> user.changePasswordInBackground(PASSWORD, "new-pass", cb)).isSuccessful());
        assertTrue(StandInSdk.<LoginResponse>await(cb -> RalranoUser.loginInBackground(user.getUsername(), "new-pass", cb)).isSuccessful());

        // The edits go onto the stored current user. After the update, getCurrentUser reflects
        // them, while the email, which was never set, stays as it was.
        RalranoUser edited = RalranoUser.getCurrentUser();
        edited.setFirstName("Mina");
        edited.setLastName("Karimi");
        edited.setUsername(user.getUsername() + "-2");
        edited.setPhoneNumber("09350000000");
        assertTrue(StandInSdk.<RalranoUser>await(edited::updateInBackground).isSuccessful());
        RalranoUser stored = RalranoUser.getCurrentUser();
        assertEquals("Mina Karimi " + user.getUsername() + "-2 09350000000",
                stored.getFirstName() + " " + stored.getLastName() + " " + stored.getUsername() + " " + stored.getPhoneNumber());
        assertEquals(user.getEmail(), stored.getEmail());
    }

    @Test
    public void anExpiredAccessTokenIsRefreshedAndTheCallRetried() throws Exception {
        RalranoUser user = StandInSdk.signUp("reza");
        String expired = RalranoAuth.getAccessToken();
        // The server now treats the token taken above as expired. The update below still succeeds
        // because the SDK gets a new token and repeats the call, which the differing token then
        // shows.
        server.rest.expireAccessToken(user.getUsername());

        user.setLastName("Rahimi");
        RalranoResponse<RalranoUser> updated = await(user::updateInBackground);
        assertTrue(updated.message(), updated.isSuccessful());
        assertEquals("Rahimi", RalranoUser.getCurrentUser().getLastName());
        assertNotEquals(expired, RalranoAuth.getAccessToken());
    }
}
