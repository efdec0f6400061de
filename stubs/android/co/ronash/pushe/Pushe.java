package co.ronash.pushe;

import android.content.Context;
import android.util.Log;

/**
 * STAND-IN for the Pushe push-notification service, which can't be had here. It only logs that
 * the app asked for push; no messages are ever received.
 */
public final class Pushe {

    private Pushe() {
    }

    /**
     * @param showDialog whether the real service may ask the user to install Google Play services.
     */
    public static void initialize(Context context, boolean showDialog) {
        Log.i("Pushe", "push stand-in: " + context.getPackageName() + " would now receive push");
    }
}
