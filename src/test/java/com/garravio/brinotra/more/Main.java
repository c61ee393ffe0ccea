/*
 * Shared helpers for the app's tests. They start the app to its main screen, tap tabs found by
 * their JSON tags, and store a test login. They also read back the requests the app logged. start
 * clears the Robolectric log, so requests and sent only see what was sent since the latest start.
 * texts gathers the trimmed, non-blank texts of shown views in depth-first order.
 */
package com.garravio.brinotra.more;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garravio.brinotra.FristLoginActivity;
import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.data.UserData;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Test support for the core part's tests: the program's start, its tab bar, the stored login, the requests sent. */
public final class Main {

    /**
     * Only static helpers; no instances.
     */
    private Main() {
    }

    /** Starts the program as the launcher does and passes the first run's intro: the main screen. */
    public static MainActivity start() throws Exception {
        // The log is cleared first, so requests() and sent() only report requests made from this
        // start onward.
        ShadowLog.clear();
        Activity screen = TestHost.launch();
        if (screen instanceof FristLoginActivity) {
            screen = TestHost.passIntro((FristLoginActivity) screen);
        }
        TestHost.idle(1500);
        // Throws ClassCastException if the screen reached is not MainActivity.
        return (MainActivity) screen;
    }

    /** Taps the tab of type t in the main screen's tab bar. */
    public static void tab(MainActivity main, int t) throws Exception {
        View cell = find(main.getWindow().getDecorView(), t);
        if (cell == null) {
            throw new AssertionError("no tab of type " + t);
        }
        cell.performClick();
        TestHost.idle(1500);
    }

    private static View find(View view, int t) {
        // A tab cell is a clickable view whose tag is a JSONObject with t equal to the type.
        // optInt gives 0 when t is missing, so asking for type 0 also matches a tag without t. The
        // first match in depth-first order wins.
        if (view.getTag() instanceof JSONObject && ((JSONObject) view.getTag()).optInt("t") == t && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), t);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Stores the test user's login the way the login screen does (USER_LOGIN answers u and t2). */
    public static void login(Context context) {
        // Writes uid and token straight into UserData, so no login request is sent. Call this
        // before any screen reads them.
        UserData.setUserUID(context, "10001");
        UserData.setUserToken(context, "t2_test_10001");
    }

    /** The requests the app has sent so far (WebAPI logs each as "传入参数:url?params"). */
    public static List<String> requests() {
        List<String> out = new ArrayList<String>();
        // Only the Brinotra tag's lines with the prefix are kept, in log order, with the prefix
        // cut off.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Brinotra")) {
            if (item.msg != null && item.msg.startsWith("传入参数:")) {
                out.add(item.msg.substring("传入参数:".length()));
            }
        }
        return out;
    }

    /** Whether a request to the endpoint (the path's last part, e.g. SHOPSUGGEST) was sent. */
    public static boolean sent(String endpoint) {
        for (String request : requests()) {
            // The slash and question mark bound the name: "…/api/READ_MESSAGE?uid=10001" matches
            // READ_MESSAGE, but MESSAGE alone does not match it.
            if (request.contains("/" + endpoint + "?")) {
                return true;
            }
        }
        return false;
    }

    /** The shown texts of the view and its children. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden view skips its whole subtree, and isShown is also false for children of a
        // hidden parent.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof android.widget.TextView) {
            CharSequence text = ((android.widget.TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
