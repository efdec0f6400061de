/*
 * Tests the sign-in screens: Login, Register, ForgotPass, Profile, Editprofile and Passwordchange.
 * Each test first creates a signed-in user with signIn. Then it types into fields, clicks, and
 * waits either for a toast through ShadowToast or for the screen to finish. next checks which
 * screen was started, taking starts in order. One test keeps Profile's ActivityController so it
 * can pause and resume Profile around an edit. The last test signs out and checks that
 * Passwordchange and Editprofile start Login.
 */
package ir.lorsavia.cleanxuserapp.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ralrano.java.internal.RalranoUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ir.lorsavia.cleanxuserapp.AppTestBase;
import ir.lorsavia.cleanxuserapp.Main;
import ir.lorsavia.cleanxuserapp.R;

public class AuthTest extends AppTestBase {

    @Test
    public void loginOpensMainAndTellsWrongCredentialsApart() {
        String username = signIn().getUsername();
        // The user from signIn is still signed in, but Login is launched directly so its form can
        // be driven.
        Login login = launch(Login.class);

        type(login, R.id.login_username, username);
        type(login, R.id.login_password, "wrong");
        click(login, R.id.login_loginbtn);
        // A wrong password shows a toast and leaves Login open.
        await(() -> "نام کاربری یا رمز عبور اشتباه است".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        type(login, R.id.login_password, PASSWORD);
        click(login, R.id.login_loginbtn);
        await(login::isFinishing);
        next(login, Main.class);

        // Login still answers clicks after it has finished. Each next takes the following start in
        // order, first Main, then Register, then ForgotPass.
        click(login, R.id.login_registerbtn);
        next(login, Register.class);
        click(login, R.id.login_forgotpassword);
        next(login, ForgotPass.class);
    }

    @Test
    public void registerSignsInOrTellsTheUsernameIsTaken() {
        String taken = signIn().getUsername();
        Register register = launch(Register.class);
        fillRegister(register, taken);
        click(register, R.id.register_registerbtn);
        // Registering the name signIn already used makes the server refuse it, and the refusal
        // shows as a toast.
        await(() -> "یک کاربر با این نام کاربری در حال حاضر وجود دارد".equals(ShadowToast.getTextOfLatestToast()));

        String fresh = newUsername();
        fillRegister(register, fresh);
        click(register, R.id.register_registerbtn);
        await(register::isFinishing);
        next(register, Main.class);
        // A successful registration also signs the new user in. The current user now has the typed
        // first name.
        assertEquals(fresh, RalranoUser.getCurrentUser().getUsername());
        assertEquals("Reza", RalranoUser.getCurrentUser().getFirstName());
    }

    @Test
    public void forgotPasswordClosesOnSuccessAndShowsTheServersReasonOtherwise() {
        String username = signIn().getUsername();
        ForgotPass forgot = launch(ForgotPass.class);

        type(forgot, R.id.fo_username, "nobody-" + username);
        click(forgot, R.id.fo_fobtn);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // An unknown username shows "failed; " followed by a non-empty reason from the server, and
        // the screen stays open.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("failed; "));
        assertTrue(ShadowToast.getTextOfLatestToast().length() > "failed; ".length());
        assertFalse(forgot.isFinishing());

        type(forgot, R.id.fo_username, username);
        click(forgot, R.id.fo_fobtn);
        await(forgot::isFinishing);
        // A known username closes the screen and shows the confirm-by-email message.
        assertEquals("به ایمیل خود بروید و درخواست خود را تأیید کنید.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileShowsTheUserAndLinksToItsEditors() {
        RalranoUser user = signIn();
        Profile profile = launch(Profile.class);

        // The name is shown as first plus last, the username with an @ prefix, and the email as
        // registered.
        assertTrue(shows(profile, "Sara Ahmadi"));
        assertTrue(shows(profile, "Username: @" + user.getUsername()));
        assertTrue(shows(profile, user.getUsername() + "@mail.example"));
        assertTrue(shows(profile, "09121234567"));
        click(profile, R.id.user_editepassword);
        next(profile, Passwordchange.class);
        click(profile, R.id.user_editeprofile);
        next(profile, Editprofile.class);
    }

    @Test
    public void editProfileStartsFromTheUserAndSavesTheFourFieldsThatProfileThenShows() {
        RalranoUser user = signIn();
        // The controller is kept so Profile can be paused and resumed around the edit, as it would
        // be under Editprofile.
        ActivityController<Profile> profile = Robolectric.buildActivity(Profile.class).setup();
        click(profile.get(), R.id.user_editeprofile);
        Editprofile edit = next(profile.get(), Editprofile.class);
        profile.pause();
        // The editor starts out filled from the current user.
        assertEquals("Sara", ((EditText) edit.findViewById(R.id.pe_name)).getText().toString());
        assertEquals(user.getUsername(), ((EditText) edit.findViewById(R.id.pe_username)).getText().toString());

        String username = newUsername();
        type(edit, R.id.pe_name, "Mina");
        type(edit, R.id.pe_lastname, "Karimi");
        type(edit, R.id.pe_username, username);
        type(edit, R.id.pe_phone, "09351112233");
        click(edit, R.id.pe_pebtn);
        await(edit::isFinishing);

        RalranoUser saved = RalranoUser.getCurrentUser();
        assertEquals("Mina Karimi " + username + " 09351112233",
                saved.getFirstName() + " " + saved.getLastName() + " " + saved.getUsername() + " " + saved.getPhoneNumber());
        profile.resume();
        // Only resume follows the edit, and Profile must show the new values afterwards.
        assertTrue(shows(profile.get(), "Mina Karimi"));
        assertTrue(shows(profile.get(), "Username: @" + username));
        assertTrue(shows(profile.get(), "09351112233"));
    }

    @Test
    public void passwordChangeNeedsTheCurrentPassword() {
        String username = signIn().getUsername();
        Passwordchange change = launch(Passwordchange.class);

        type(change, R.id.ch_cupass, "not-it");
        type(change, R.id.ch_newpass, "new-secret");
        click(change, R.id.ch_chbtn);
        // A wrong current password shows a toast, and the screen stays open.
        await(() -> "پسورد فعلی صحیح نمی باشد".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());

        type(change, R.id.ch_cupass, PASSWORD);
        click(change, R.id.ch_chbtn);
        await(change::isFinishing);

        // Signs in again with the new password. Login finishing proves the change was saved on the
        // server.
        Login login = launch(Login.class);
        type(login, R.id.login_username, username);
        type(login, R.id.login_password, "new-secret");
        click(login, R.id.login_loginbtn);
        await(login::isFinishing);

        // Signed out meanwhile: the screen hands on to Login.
        Passwordchange signedOut = launch(Passwordchange.class);
        // After sign-out, clicking the button starts Login. Editprofile launched while signed out
        // also starts Login.
        RalranoUser.logoutInBackground();
        click(signedOut, R.id.ch_chbtn);
        next(signedOut, Login.class);
        next(launch(Editprofile.class), Login.class);
    }

    /**
     * The same first name, password and phone are used on each call. Only the username, and the
     * email built from it, change.
     */
    private static void fillRegister(Register register, String username) {
        type(register, R.id.register_firstname, "Reza");
        type(register, R.id.register_lastname, "Rahimi");
        type(register, R.id.register_username, username);
        type(register, R.id.register_email, username + "@mail.example");
        type(register, R.id.register_password, PASSWORD);
        type(register, R.id.register_phonenumber, "09127654321");
    }
}
