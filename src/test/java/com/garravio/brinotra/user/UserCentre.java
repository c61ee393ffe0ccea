/*
 * Drives the app's user centre under Robolectric the way a person would, and is shared by the user
 * tests in this package. Every scenario begins with fresh, either directly or through logIn and
 * userTab. fresh resets the static preference holder and registers the SMS service binding, logIn
 * writes the login, and userTab launches the app and clicks through to MainActivity's user tab.
 * From there, tap, openFirst and next follow started activities one at a time using TestHost's
 * queue of started intents, and returnTo delivers a finished child's result to its parent. list
 * and tab search the view tree depth-first and return the first match.
 */
package com.garravio.brinotra.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.FristLoginActivity;
import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.data.SharedPreferencesData;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.service.SMSService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Starts the program, opens MainActivity's user tab and its rows, as a person does; the stand-in's test user. */
final class UserCentre {

    /**
     * Written into UserData by logIn, together with the fixed UID 10001.
     */
    static final String PHONE = "13800138000";
    static final String TOKEN = "t2_test_10001";

    private UserCentre() {
    }

    /**
     * A fresh app for this test: SharedPreferencesData keeps the first Context it is given for the process,
     * which under Robolectric is an earlier test's application with that test's preferences; and the
     * SMS-reading service that the code screens bind is there, as the system would create it.
     */
    static void fresh() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Both fields are read by reflection: "data" is static (read with a null receiver) and
        // holds the instance, while "context" belongs to that instance. Renaming either field in
        // SharedPreferencesData makes this throw NoSuchFieldException.
        Field data = SharedPreferencesData.class.getDeclaredField("data");
        Field context = SharedPreferencesData.class.getDeclaredField("context");
        data.setAccessible(true);
        context.setAccessible(true);
        // The holder is cleared only when it exists and keeps a different Context. On the first
        // test of the process it is null and nothing changes. Within one test, the second call
        // (logIn, then userTab) finds the same application and keeps the holder, so what logIn
        // wrote survives.
        if (data.get(null) != null && context.get(data.get(null)) != app) {
            data.set(null, null);
        }
        // Any bindService with an Intent for SMSService is answered with this component name and
        // the binder that onBind(null) returns from a service built and created here.
        shadowOf((Application) app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, SMSService.class),
                new ComponentName(app, SMSService.class), Robolectric.buildService(SMSService.class).create().get().onBind(null));
    }

    /** Stores the test user's login the way the login screens do (UID, token, phone). */
    static void logIn() throws Exception {
        // fresh must run first so the three values below land in this test's application
        // preferences rather than those kept by an earlier test.
        fresh();
        Context app = RuntimeEnvironment.getApplication();
        UserData.setUserUID(app, "10001");
        UserData.setUserToken(app, TOKEN);
        UserData.setUserPhone(app, PHONE);
    }

    /** Starts the program, passes the intro, taps the tab of type 4 (我的) and returns MainActivity. */
    static MainActivity userTab() throws Exception {
        fresh();
        Activity screen = TestHost.launch();
        // On a first run the launch can stop at the intro screen, and passIntro leads through it.
        // If the resulting screen is not MainActivity, the cast below fails with
        // ClassCastException.
        if (screen instanceof FristLoginActivity) {
            screen = TestHost.passIntro((FristLoginActivity) screen);
        }
        MainActivity main = (MainActivity) screen;
        TestHost.idle(500);
        // The first idle lets the main screen build its tabs before the search, and the second
        // lets the user tab load after the click. If no tab of type 4 exists, tab returns null and
        // performClick throws NullPointerException.
        tab(main.getWindow().getDecorView(), 4).performClick();
        TestHost.idle(1500);
        return main;
    }

    /** Taps a view of the screen (a user-centre row) and opens the activity it starts, following it. */
    static Activity tap(Activity screen, int id) throws Exception {
        // Without draining, next could pick up a screen queued before the tap, for example one
        // started while the tab loaded, instead of the screen this tap starts.
        while (TestHost.nextStarted() != null) {
            // drops screens started earlier, so the tap's own screen is the next one
        }
        // An id that is not on this screen gives null here, and the click then throws
        // NullPointerException.
        screen.findViewById(id).performClick();
        return next();
    }

    /** Opens the activity the app asked to start last (null if none), waiting for its data. */
    static Activity next() throws Exception {
        // A one-element array lets the lambda store the intent it found, because a lambda may only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        // Whether waitFor ends by success or after 3000 ms, started[0] holds the last value
        // nextStarted returned, which is null when nothing was started.
        TestHost.waitFor(3000, () -> (started[0] = TestHost.nextStarted()) != null);
        Intent intent = started[0];
        if (intent == null) {
            return null;
        }
        // The idle after opening gives the new screen time to show the data it loads.
        Activity activity = TestHost.open(intent);
        TestHost.idle(1500);
        return activity;
    }

    /** Types text into the screen's view of that id. */
    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /**
     * Hands the finished child's result to the activity that started it (as the system does) and returns
     * the parent.
     */
    static <T extends Activity> T returnTo(T parent, Activity child) {
        // A child that never finished has no result to deliver, so this fails at once and names
        // the child's class instead of passing on an empty result.
        if (!child.isFinishing()) {
            throw new AssertionError(child.getClass().getSimpleName() + " did not finish");
        }
        // Robolectric matches the child's starting intent to the parent's startActivityForResult
        // call and calls the parent's onActivityResult with the child's result code and data.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        TestHost.idle(1000);
        return parent;
    }

    /** Taps the first entry of the screen's list and opens the activity it starts. */
    static Activity openFirst(Activity screen) throws Exception {
        AdapterView<?> list = list(screen.getWindow().getDecorView());
        if (list == null) {
            throw new AssertionError("no list with entries on " + screen.getClass().getSimpleName());
        }
        // ListView header rows take the first adapter positions, so the first real entry is at
        // getHeaderViewsCount. For example, one header puts it at position 1; other AdapterViews
        // start at 0.
        int position = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
        // getChildAt takes a visible-child index, which equals the adapter position only while the
        // list is scrolled to its top.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        return next();
    }

    /** Whether the screen shows a text containing s. */
    static boolean shows(Activity screen, String s) {
        for (String t : TestHost.texts(screen)) {
            // Matching is by substring, so "980" would also match a text reading "1980".
            if (t.contains(s)) {
                return true;
            }
        }
        return false;
    }

    private static AdapterView<?> list(View view) {
        // Lists that are hidden or have no entries yet are skipped; when nothing qualifies, the
        // search returns null.
        if (view instanceof AdapterView && view.isShown() && ((AdapterView<?>) view).getCount() > 0) {
            return (AdapterView<?>) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                AdapterView<?> found = list(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View tab(View view, int type) {
        Object tag = view.getTag();
        // optInt gives 0 when "t" is missing, so a search for type 0 would also match JSON tags
        // that carry no type.
        if (tag instanceof JSONObject && ((JSONObject) tag).optInt("t") == type && view.isClickable()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = tab(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
