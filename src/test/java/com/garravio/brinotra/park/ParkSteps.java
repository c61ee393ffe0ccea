/*
 * Helpers shared by the parking and movie tests that act on the app as a user would. start()
 * clears the log and brings up MainActivity, and login() stores a user. tap() finds a shown text
 * and clicks its nearest clickable ancestor or its list row. next() opens the next started
 * activity after checking its class, and requests() reads the parameters of the calls the app has
 * logged since start().
 */
package com.garravio.brinotra.park;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garravio.brinotra.FristLoginActivity;
import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.data.UserData;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Test support for the parking and movie tests: the program's start, home items, the stored login, the requests sent. */
public final class ParkSteps {

    private ParkSteps() {
    }

    /** Starts the program as the launcher does and passes the first run's intro: the main screen. */
    public static MainActivity start() throws Exception {
        // Clearing the log first means requests() only sees calls made after this start.
        ShadowLog.clear();
        Activity screen = TestHost.launch();
        // On a first run the launcher shows the intro, which is passed through to reach the main
        // screen.
        if (screen instanceof FristLoginActivity) {
            screen = TestHost.passIntro((FristLoginActivity) screen);
        }
        TestHost.idle(1500);
        return (MainActivity) screen;
    }

    /** Stores the test user's login through the app's UserData (USER_LOGIN answers u and t2). */
    public static void login(Context context) {
        // Only the uid and token are stored; no login request is sent.
        UserData.setUserUID(context, "10001");
        UserData.setUserToken(context, "t2_test_10001");
    }

    /** Taps the clickable view that holds the shown text, as a person taps a row or an item. */
    public static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no text " + text + " in " + TestHost.texts(activity));
        }
        // Climbs from the text view until it reaches a view with a click listener, since the text
        // view itself often has none.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            // A row inside an AdapterView is clicked through the list, so that the list's item
            // listener receives the tap.
            if (view.getParent() instanceof android.widget.AdapterView) {
                // a list row: the list reports the tap to its item listener
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            view = (View) view.getParent();
        }
        // If no ancestor had a listener, the climb stops at the root, and performClick is called
        // on it.
        view.performClick();
    }

    private static View find(View view, String text) {
        // A hidden view and everything under it are skipped, so a text that is not shown is never
        // tapped.
        if (!view.isShown()) {
            return null;
        }
        // The text is trimmed and must then match exactly.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The next activity the app started, opened; fails when none was started. */
    public static Activity next(Class<?> expected) throws Exception {
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled. The wait's result is
        // ignored because a null intent is caught below.
        TestHost.waitFor(5000, () -> (started[0] = TestHost.nextStarted()) != null);
        Intent intent = started[0];
        // Only the first started intent is checked, so if a different screen was started first,
        // the step fails.
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getName() + " but started " + intent);
        }
        return TestHost.open(intent);
    }

    /** The requests the app has sent so far (WebAPI logs each as "传入参数:url?params"). */
    public static List<String> requests(String endpoint) {
        List<String> out = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Brinotra")) {
            // Matching "/endpoint?" rather than the bare name stops one endpoint from matching
            // another whose name contains it.
            if (item.msg != null && item.msg.startsWith("传入参数:") && item.msg.contains("/" + endpoint + "?")) {
                // Keeps only what follows the first '?': "传入参数:.../PARK_DETAILS?pid=1&pt=1" gives
                // "pid=1&pt=1". Results keep the log's order.
                out.add(item.msg.substring(item.msg.indexOf('?') + 1));
            }
        }
        return out;
    }
}
