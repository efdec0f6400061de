/*
 * Tests the four order screens: Home, Edari, Moshaat and Paziraei. They cover price display, form
 * checks and the e-mail each accepted order sends through the test server. Each test signs in,
 * then fakes a wifi-only device with wifiOnly before launching a screen. Then it selects spinners,
 * fills the form with fillOrder and places the order with placeOnSite. That method waits for the
 * accepted message and returns the lines of the new e-mail. The static helpers are also used by
 * PaymentTest.
 */
package ir.lorsavia.cleanxuserapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

public class OrderTest extends AppTestBase {
    /**
     * The messages the screens show, matched with shows or compared with the price button's text.
     */
    private static final String EMPTY = "هیچ کدام از مقادیر نباید خالی باشد";
    private static final String SHORT_NUMBER = "شماره تلفن ها نباید کمتر از یازده رقم باشد";
    private static final String ACCEPTED = "سفارش شما ثبت شد";
    private static final String INVALID_FLOOR_UNIT = "مقدار طبقه و واحد نا صحیح می باشد";

    @Test
    public void residentialOrderIsPricedCheckedAndSavedWithItsEmail() {
        signIn();
        // Must run before launch, so the screen sees this network state from its first check.
        wifiOnly();
        Home home = launch(Home.class);
        select(home, R.id.hsaat, 1);
        select(home, R.id.hsex, 1);
        // The final button's text carries the price for the current spinner choices.
        assertEquals("68000تومان", price(home));

        // With nothing filled in, the empty-field message comes first.
        click(home, R.id.finalbtn);
        assertTrue(shows(home, EMPTY));
        fillOrder(home, null, "0212233445");
        click(home, R.id.finalbtn);
        assertTrue(shows(home, SHORT_NUMBER));

        type(home, R.id.phoneet, "02122334455");
        // The first e-mail line names the order kind: Home here, Work, or Paz for reception.
        assertEquals("Home", placeOnSite(home).get(0));
    }

    @Test
    public void officeOrderIsSavedAsWork() {
        signIn();
        wifiOnly();
        Edari edari = launch(Edari.class);
        fillOrder(edari, null, "02122334455");

        assertEquals("Work", placeOnSite(edari).get(0));
    }

    @Test
    public void commonAreaPriceComesFromFloorsUnitsAndExtras() {
        signIn();
        wifiOnly();
        Moshaat moshaat = launch(Moshaat.class);
        // Floor 4, unit 3, the bam checkbox and hsex at position 2 price at 56000. Raising the
        // unit to 9 turns the button into INVALID_FLOOR_UNIT, and floor 8 with unit 5 prices at
        // 119000.
        type(moshaat, R.id.floor, "4");
        type(moshaat, R.id.unit, "3");
        click(moshaat, R.id.bam);
        select(moshaat, R.id.hsex, 2);
        assertEquals("56000تومان", price(moshaat));
        type(moshaat, R.id.unit, "9");
        assertEquals(INVALID_FLOOR_UNIT, price(moshaat));
        type(moshaat, R.id.floor, "8");
        type(moshaat, R.id.unit, "5");
        assertEquals("119000تومان", price(moshaat));

        // Floor 9 with unit 3 is invalid. Even with a complete form, the order is refused and
        // nothing is accepted.
        type(moshaat, R.id.floor, "9");
        type(moshaat, R.id.unit, "3");
        fillOrder(moshaat, null, "02122334455");
        select(moshaat, R.id.hsex, 1);
        click(moshaat, R.id.finalbtn);
        assertTrue(shows(moshaat, INVALID_FLOOR_UNIT));
        assertFalse(shows(moshaat, ACCEPTED));

        // Back to floor 4, unit 3, a valid pair. The e-mail then carries the floor and unit line
        // and the roof line.
        type(moshaat, R.id.floor, "4");
        List<String> email = placeOnSite(moshaat);
        assertTrue(email.get(0).contains("+4واحد ++3"));
        assertTrue(String.join("\n", email).contains("+ پشت بام +"));
    }

    @Test
    public void receptionOrderTakesATypedTimeAndMailsItsOwnClass() {
        signIn();
        wifiOnly();
        Paziraei paziraei = launch(Paziraei.class);
        select(paziraei, R.id.hsaat, 0);
        fillOrder(paziraei, "18:30", "02122334455");

        List<String> email = placeOnSite(paziraei);
        assertEquals("Paz", email.get(0));
        assertTrue(email.contains("18:30"));
    }

    /**
     * Picks the date in the date picker, sets the time (from the time picker, or typed where the
     * screen has none), and types the phone numbers and the address.
     */
    static void fillOrder(Activity screen, String typedTime, String phone) {
        // Accepts the date dialog with its default selection. The field must then read the current
        // Persian year, month 1, day 1.
        click(screen, R.id.datePickerp);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new PersianCalendar().getPersianYear() + "/1/1", text(screen, R.id.datePickerp));
        if (typedTime == null) {
            click(screen, R.id.timepickerp);
            TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            // 9:15 is shown as "9:15", with no leading zero on the hour.
            timePicker.updateTime(9, 15);
            timePicker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("9:15", text(screen, R.id.timepickerp));
        } else {
            // On a screen without a picker, the same view id takes typed text.
            type(screen, R.id.timepickerp, typedTime);
        }
        type(screen, R.id.mobileet, "09121234567");
        type(screen, R.id.phoneet, phone);
        type(screen, R.id.adet, "Tehran, Azadi St. 7");
    }

    /**
     * Places the filled order with "pay on site", which starts checked; gives the lines of the
     * order e-mail it sends.
     */
    List<String> placeOnSite(Activity screen) {
        // Counting e-mails first means the new order's e-mail is the one at index sent.
        int sent = server.emails().size();
        click(screen, R.id.finalbtn);
        // Waits for both the on-screen acceptance and the e-mail, because the e-mail can arrive
        // later than the message.
        await(() -> shows(screen, ACCEPTED) && server.emails().size() > sent);
        // Splits the e-mail into lines, so callers can check one line or search the whole list.
        List<String> email = List.of(server.emails().get(sent).split("\n"));
        assertTrue(String.join("\n", email).contains("Tehran, Azadi St. 7"));
        return email;
    }

    /**
     * A tablet with wifi and no mobile radio: there is no mobile network info at all.
     */
    static void wifiOnly() {
        // The mobile entry is set to null and wifi is both connected and active. A lookup of the
        // mobile network's info therefore finds none.
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(manager).setActiveNetworkInfo(wifi);
    }

    static void select(Activity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String price(Activity screen) {
        // Returns the price button's text, which also carries INVALID_FLOOR_UNIT when floor and
        // unit don't fit.
        return ((Button) screen.findViewById(R.id.finalbtn)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
