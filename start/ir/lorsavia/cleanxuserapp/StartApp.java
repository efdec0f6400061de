package ir.lorsavia.cleanxuserapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * The app's start, with the host's part and no more: it starts the stand-in server (stubs/server),
 * which points the Ralrano SDK and the app's e-mail calls at itself, launches the launcher
 * activity Main under Robolectric, follows the screen Main hands on to, and prints what it shows.
 * Run it with {@code mvn -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        System.out.println("stand-in server at " + server.baseUrl());
        Activity screen = Robolectric.buildActivity(Main.class).setup().get();
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (screen.isFinishing() && next != null) {
            System.out.println("Main handed on to " + next.getComponent().getShortClassName());
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        System.out.println(screen.getClass().getSimpleName() + " shows:");
        for (String text : shownTexts(screen)) {
            System.out.println("  " + text);
        }
    }

    /**
     * The texts of the screen's visible views, in layout order: an empty field shows its hint.
     */
    public static List<String> shownTexts(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() == 0 && view instanceof EditText
                    ? textView.getHint() : textView.getText();
            if (text != null && text.length() > 0) {
                texts.add(view.getClass().getSimpleName() + ": " + text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
