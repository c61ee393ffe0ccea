/*
 * Static helpers shared by the shopping tests, built on TestHost and Main. start serves the
 * server, stores a login and opens the main screen. next and started take intents from TestHost's
 * record of started screens and fail if none comes within 3 s. Views are found by walking the
 * decor view: shows and waitShows match any text containing a string, list finds the first shown
 * AdapterView with real rows, and clickRow taps a row counted after the headers. lastRequest and
 * sent read Main's log of requests by endpoint name.
 */
package com.garravio.brinotra.shop;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.more.Main;
import com.garravio.brinotra.util.StartActivityUtil;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Test support for the shopping part: the signed-in start, home items, rows, taps and what the app shows. */
public final class Shopping {

    private Shopping() {
    }

    /** Stores the test user's login as the login screen does and starts the program: the main screen. */
    public static MainActivity start() throws Exception {
        // The server is served before the login is stored and the main screen opens, so start
        // always runs the app against a live server.
        TestHost.serve();
        Main.login(RuntimeEnvironment.getApplication());
        return Main.start();
    }

    /** Opens a home item of the given StartActivityUtil type the way the home widgets do. */
    public static Activity home(MainActivity main, int type) throws Exception {
        // The JSON holds only the type, and null is passed as the second argument. The screen this
        // starts is then opened by next.
        new StartActivityUtil(main).startActivity(new JSONObject().put("type", type), null);
        return next();
    }

    /** Opens the screen that the app started last. */
    public static Activity next() throws Exception {
        // started gives the intent, and TestHost.open turns it into a running screen the test can
        // drive.
        return TestHost.open(started());
    }

    /** The next started intent; fails if nothing starts. */
    public static Intent started() throws Exception {
        // A one-element array lets the lambda store the polled intent, since a lambda may only
        // read effectively final locals.
        final Intent[] out = new Intent[1];
        // The waitFor result is ignored because the assertNotNull below gives the clearer failure.
        TestHost.waitFor(3000, () -> (out[0] = TestHost.nextStarted()) != null);
        assertNotNull("nothing started", out[0]);
        return out[0];
    }

    /** Waits until the screen shows the text. */
    public static void waitShows(final Activity a, final String text) throws Exception {
        // On failure the message lists every text the screen shows.
        assertTrue(text + " not in " + TestHost.texts(a), TestHost.waitFor(6000, () -> shows(a, text)));
    }

    public static boolean shows(Activity a, String text) {
        a.getWindow().getDecorView().requestLayout();
        for (String t : TestHost.texts(a)) {
            // This is a substring match, so part of a longer text is enough; use TestHost.texts
            // for an exact match.
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Waits for a toast with the text. */
    public static void waitToast(final String text) throws Exception {
        assertTrue("toast " + ShadowToast.getTextOfLatestToast(), TestHost.waitFor(4000,
                () -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(text)));
    }

    /** The first shown list (ListView, GridView ...) with rows beyond its headers. */
    public static AdapterView<?> list(View v) {
        // A list counts only if it is shown and has more adapter rows than header views, so a
        // hidden list or one holding only headers is passed over. A ListView with headers or
        // footers wraps its adapter, and that count includes them.
        if (v instanceof AdapterView && v.isShown() && ((AdapterView<?>) v).getAdapter() != null
                && ((AdapterView<?>) v).getAdapter().getCount() > headers(v)) {
            return (AdapterView<?>) v;
        }
        // The search is depth first in child order, so the earliest match in the tree wins, and
        // null means none was found.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                AdapterView<?> r = list(((ViewGroup) v).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    private static int headers(View v) {
        // Only ListView has header views, so GridView and other AdapterViews count from 0.
        return v instanceof ListView ? ((ListView) v).getHeaderViewsCount() : 0;
    }

    /** Taps row i (after the headers) of the first list of the view once it has rows. */
    public static void clickRow(final View root, int i) throws Exception {
        // list(root) is searched again after the wait, since the tree may change while polling.
        assertTrue("no list rows", TestHost.waitFor(6000, () -> list(root) != null));
        AdapterView<?> l = list(root);
        // With one header, for example, i = 0 taps adapter position 1, the first data row.
        int pos = i + headers(l);
        Adapter a = l.getAdapter();
        // The row view comes from the adapter, not the screen, so a row that is not on screen can
        // still be tapped.
        l.performItemClick(a.getView(pos, null, l), pos, a.getItemId(pos));
        TestHost.idle(300);
    }

    public static void clickRow(Activity a, int i) throws Exception {
        clickRow(a.getWindow().getDecorView(), i);
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        // A missing id fails with its resource entry name instead of a NullPointerException.
        assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
        v.performClick();
        TestHost.idle(500);
    }

    /** Whether the app has sent a request to the endpoint. */
    public static boolean sent(String endpoint) {
        return Main.sent(endpoint);
    }

    /** The parameters of the last request to the endpoint, or null. */
    public static String lastRequest(String endpoint) {
        // Every request is scanned and the last match kept, so the newest one wins. The /NAME?
        // pattern keeps SHOPLIKE from matching an endpoint such as XSHOPLIKE.
        String out = null;
        for (String r : Main.requests()) {
            if (r.contains("/" + endpoint + "?")) {
                out = r;
            }
        }
        return out;
    }

    public static String token() {
        return UserData.getUserToken(RuntimeEnvironment.getApplication());
    }
}
