/*
 * Checks what a tapped push notification opens. tap builds a UMessage whose extra is the given
 * JSON, passes it to the PushAgent's click handler, and asserts that the app starts MainActivity
 * with isPush true. Each test then opens that intent and checks the screen the main screen starts
 * from the extras. The extras pick a groupon by DetailID or a web page by url; a different mid
 * also brings up that mall's home under the groupon.
 */
package com.garravio.brinotra.umengpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.groupon.GrouponDetailsActivity;
import com.garravio.brinotra.more.Main;
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J10 push: tapping a push notification opens the screen that its extras name (BrinotraApplication → MainUtil.resume). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {

    /** Taps the notification of a push with these extras, as the Umeng SDK reports it; returns the main screen it opens. */
    private static Intent tap(MainActivity main, String extra) throws Exception {
        // The extra text is spliced in raw, so callers must pass a JSON object, not a quoted
        // string.
        UMessage msg = new UMessage(new JSONObject("{\"msg_id\":\"m1\",\"display_type\":\"notification\","
                + "\"body\":{\"title\":\"团购上新\",\"text\":\"点击查看\",\"after_open\":\"go_custom\"},\"extra\":" + extra + "}"));
        PushAgent.getInstance(main).getNotificationClickHandler().handleMessage(main, msg);
        TestHost.idle(300);
        Intent open = TestHost.nextStarted();
        // The click never opens the target directly. It starts MainActivity marked with isPush,
        // and that screen does the routing.
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("isPush", false));
        return open;
    }

    @Test
    public void grouponPushOpensThatGroupon() throws Exception {
        MainActivity main = Main.start();
        // Opening the main intent is what makes it start the groupon screen, and the string
        // DetailID "101" becomes the int gid extra 101.
        TestHost.open(tap(main, "{\"mid\":\"12\",\"ActivityID\":\"15\",\"DetailID\":\"101\"}"));
        Intent groupon = TestHost.nextStarted();
        assertEquals(GrouponDetailsActivity.class.getName(), groupon.getComponent().getClassName());
        assertEquals(101, groupon.getIntExtra("gid", 0));
    }

    @Test
    public void pushWithOnlyALinkOpensThePage() throws Exception {
        MainActivity main = Main.start();
        // With no ActivityID, the url alone picks the web page and is passed on unchanged.
        TestHost.open(tap(main, "{\"mid\":\"12\",\"url\":\"http://127.0.0.1/lapp/letter\"}"));
        Intent page = TestHost.nextStarted();
        assertEquals(NewWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/lapp/letter", page.getStringExtra("url"));
    }

    @Test
    public void pushForAnotherMallOpensItsScreen() throws Exception {
        MainActivity main = Main.start();
        // The opened main screen is kept here because its texts are checked after the groupon
        // starts.
        MainActivity pushed = (MainActivity) TestHost.open(tap(main, "{\"mid\":\"13\",\"ActivityID\":\"15\",\"DetailID\":\"101\"}"));
        Intent[] groupon = new Intent[1];
        // This groupon start is polled for up to 5 s instead of being read at once as in the
        // same-mall test.
        assertTrue(TestHost.waitFor(5000, () -> (groupon[0] = TestHost.nextStarted()) != null));
        assertEquals(GrouponDetailsActivity.class.getName(), groupon[0].getComponent().getClassName());
        // the home under it is mall 13's
        assertTrue(TestHost.waitFor(5000, () -> TestHost.texts(pushed).contains("滨江天地购物中心")));
    }
}
