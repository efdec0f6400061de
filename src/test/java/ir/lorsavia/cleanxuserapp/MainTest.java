/*
 * Tests the Main screen under Robolectric. With no signed-in user, Main starts Login and finishes.
 * A signed-in user sees four service entries and a TapTargetView tour, unless a stored preference
 * marks the tour as finished. The user can also open and close the end drawer, and the drawer
 * items open Profile, open MyOrders, or sign out and return to Login. settle advances the clock
 * and redraws the window so that drawer slides finish before they are checked.
 */
package ir.lorsavia.cleanxuserapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.ralrano.java.internal.RalranoUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import ir.lorsavia.cleanxuserapp.auth.Login;
import ir.lorsavia.cleanxuserapp.auth.Profile;

public class MainTest extends AppTestBase {

    @Test
    public void withNoUserMainOpensLoginAndFinishes() {
        Main main = launch(Main.class);

        // Main finishes itself in the same launch, without waiting for input.
        assertTrue(main.isFinishing());
        next(main, Login.class);
    }

    @Test
    public void signedInUserGetsServicesTourAndEndDrawer() {
        signIn();
        Main main = launch(Main.class);

        assertFalse(main.isFinishing());
        // All four service titles must be on screen at once.
        assertTrue(shows(main, "نظافت مسکونی") && shows(main, "نظافت محل کار")
                && shows(main, "نظافت مشاعات") && shows(main, "پذیرایی مجالس"));
        assertTrue(touring(main));

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The menuRight options item opens the drawer on the end side.
        shadowOf(main).clickMenuItem(R.id.menuRight);
        settle(main);
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        // While the drawer is open, back closes it and Main stays open.
        main.onBackPressed();
        settle(main);
        assertFalse(drawer.isDrawerOpen(Gravity.END));
        assertFalse(main.isFinishing());

        // Drawer items are fed straight to Main's selection handler. Each one must start the
        // expected screen.
        main.onNavigationItemSelected(drawerItem(main, R.id.nav_account));
        next(main, Profile.class);
        main.onNavigationItemSelected(drawerItem(main, R.id.nav_oreders));
        next(main, MyOrders.class);
    }

    @Test
    public void finishedTourIsNotShownAgain() {
        signIn();
        // commit writes synchronously, so Main reads the flag when it is launched on the next
        // line.
        RuntimeEnvironment.getApplication().getSharedPreferences("FIRST_VIEW", 0).edit().putBoolean("isFinished", true).commit();

        assertFalse(touring(launch(Main.class)));
    }

    @Test
    public void logOutReturnsToLogin() {
        signIn();
        Main main = launch(Main.class);

        main.onNavigationItemSelected(drawerItem(main, R.id.nav_exit));

        // Signing out clears the SDK's current user before Main hands over to Login.
        assertNull(RalranoUser.getCurrentUser());
        assertTrue(main.isFinishing());
        next(main, Login.class);
    }

    /**
     * Lets the drawer's slide run to its end: it moves as the window is drawn.
     */
    private static void settle(Main main) {
        // Drawing into a 480×800 bitmap, 40 times with 50 ms of looper time between draws, gives 2
        // s of clock for the slide to complete.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            main.getWindow().getDecorView().draw(canvas);
        }
    }

    private static MenuItem drawerItem(Main main, int id) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    /**
     * The tour counts as shown when any direct child of the window's decor view is a
     * TapTargetView.
     */
    private static boolean touring(Main main) {
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TapTargetView) {
                return true;
            }
        }
        return false;
    }
}
