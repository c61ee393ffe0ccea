/*
 * Covers the daily check-in started from a home item of type 26 through StartActivityUtil. A
 * logged-in check-in must call the success callback, send USER_CHECKIN, and start MySignActivity,
 * whose history button opens the web list. Without a login, nothing may be sent and only the login
 * screen may start. ShowSignDialogV2.isIndoor is static and one test sets it, so
 * noIndoorFixLeftOver resets it after every test. The last test calls
 * CheckCallback.checkHttpResult directly with a success answer that has no data.
 */
package com.garravio.brinotra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.more.Main;
import com.garravio.brinotra.user.LoginActivityV2;
import com.garravio.brinotra.user.checkin.MySignActivity;
import com.garravio.brinotra.webview.NewWebViewActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J3 daily check-in: the home item of type 26 (签到) through SignUtil / ShowSignDialogV2 and USER_CHECKIN. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckInTest {

    private static JSONObject checkInItem() throws Exception {
        return new JSONObject().put("type", 26);
    }

    @Test
    public void checkInShowsTheResultAndItsHistoryPage() throws Exception {
        MainActivity main = Main.start();
        Main.login(main);
        final boolean[] success = {false};
        // The callback only sets success[0]; the one-element array lets the lambda write it, and
        // waitFor allows up to 10 s.
        new StartActivityUtil(main).startActivity(checkInItem(), () -> success[0] = true);
        assertTrue(TestHost.waitFor(10000, () -> success[0]));
        assertTrue(Main.requests().toString(), Main.sent("USER_CHECKIN"));

        // The check-in only asks for the record screen to start; the test takes that intent from
        // the queue and builds the screen itself with TestHost.open.
        Intent record = TestHost.nextStarted();
        assertEquals(MySignActivity.class.getName(), record.getComponent().getClassName());
        MySignActivity sign = (MySignActivity) TestHost.open(record);
        assertTrue(TestHost.texts(sign).contains("签到成功"));
        assertTrue(TestHost.texts(sign).contains("恭喜您获得10积分"));
        assertTrue(TestHost.texts(sign).contains("连续签到7天可额外获得50积分"));

        sign.findViewById(R.id.checkin_show_log).performClick();
        Intent history = TestHost.nextStarted();
        assertEquals(NewWebViewActivity.class.getName(), history.getComponent().getClassName());
        // The url doubles as the assertion message, so a failure shows the address that was
        // actually built.
        assertTrue(history.getStringExtra("url"), history.getStringExtra("url").endsWith("lapp/user/checkinlist?mid=12&m=10001&type=0"));
    }

    @Test
    public void checkInWithoutLoginOpensTheLoginInstead() throws Exception {
        MainActivity main = Main.start();
        final boolean[] success = {false};
        new StartActivityUtil(main).startActivity(checkInItem(), () -> success[0] = true);
        // Three seconds of idle time pass before checking that no request was sent, no callback
        // ran, and the login screen was started.
        TestHost.idle(3000);
        assertFalse(Main.sent("USER_CHECKIN"));
        assertFalse(success[0]);
        assertEquals(LoginActivityV2.class.getName(), TestHost.nextStarted().getComponent().getClassName());
    }

    @After
    public void noIndoorFixLeftOver() {
        ShowSignDialogV2.isIndoor = false;
    }

    // ShowSignDialogV2: a check-in after an outdoor fix reports "im" 0, though an earlier fix of the run was indoor.
    @Test
    public void checkInAfterAnOutdoorFixReportsOutdoor() throws Exception {
        MainActivity main = Main.start();
        Main.login(main);
        // GPS is enabled so a location fix can be taken during the check-in.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Set to indoor beforehand so the check-in must replace it with the outdoor fix; the
        // @After method resets it.
        ShowSignDialogV2.isIndoor = true;
        final boolean[] success = {false};
        new StartActivityUtil(main).startActivity(checkInItem(), () -> success[0] = true);
        assertTrue(TestHost.waitFor(15000, () -> success[0]));
        String checkIn = null;
        // If several USER_CHECKIN requests were sent, the last one is kept.
        for (String request : Main.requests()) {
            if (request.contains("/USER_CHECKIN?")) {
                checkIn = request;
            }
        }
        // If no request matched, checkIn is null and endsWith throws NullPointerException, while
        // the message otherwise shows the request itself.
        assertTrue(checkIn, checkIn.endsWith("?im=0"));
    }

    // CheckCallback: a success answer without "d" reaches the page's listener as 1.
    @Test
    public void successWithoutDataReachesTheListener() throws Exception {
        MainActivity main = Main.start();
        final int[] result = {0};
        // The answer {"m":1} has no "d"; the listener must receive 1, which differs from the
        // starting 0, so a listener that is never called fails.
        CheckCallback.checkHttpResult(main, new JSONObject("{\"m\":1}"), m -> result[0] = m);
        assertEquals(1, result[0]);
    }
}
