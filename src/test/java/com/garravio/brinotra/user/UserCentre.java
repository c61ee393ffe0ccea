package com.garravio.brinotra.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.garravio.brinotra.FristLoginActivity;
import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.data.UserData;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Starts the program, opens MainActivity's user tab and its rows, as a person does; the stand-in's test user. */
final class UserCentre {

    static final String PHONE = "13800138000";
    static final String TOKEN = "t2_test_10001";

    private UserCentre() {
    }

    /** Stores the test user's login the way the login screens do (UID, token, phone). */
    static void logIn() {
        Context app = RuntimeEnvironment.getApplication();
        UserData.setUserUID(app, "10001");
        UserData.setUserToken(app, TOKEN);
        UserData.setUserPhone(app, PHONE);
    }

    /** Starts the program, passes the intro, taps the tab of type 4 (我的) and returns MainActivity. */
    static MainActivity userTab() throws Exception {
        Activity screen = TestHost.launch();
        if (screen instanceof FristLoginActivity) {
            screen = TestHost.passIntro((FristLoginActivity) screen);
        }
        MainActivity main = (MainActivity) screen;
        TestHost.idle(500);
        tab(main.getWindow().getDecorView(), 4).performClick();
        TestHost.idle(1500);
        return main;
    }

    /** Taps a view of the screen (a user-centre row) and opens the activity it starts, following it. */
    static Activity tap(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        return next();
    }

    /** Opens the activity the app asked to start last (null if none), waiting for its data. */
    static Activity next() throws Exception {
        TestHost.idle(300);
        Intent intent = TestHost.nextStarted();
        if (intent == null) {
            return null;
        }
        Activity activity = TestHost.open(intent);
        TestHost.idle(1500);
        return activity;
    }

    /** Whether the screen shows a text containing s. */
    static boolean shows(Activity screen, String s) {
        for (String t : TestHost.texts(screen)) {
            if (t.contains(s)) {
                return true;
            }
        }
        return false;
    }

    private static View tab(View view, int type) {
        Object tag = view.getTag();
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
