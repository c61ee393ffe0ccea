/*
 * Follows the app's start from launch. On a first run the FristLoginActivity intro shows three
 * flipper pages and then MainActivity's home, filled from the test server. With the first-run flag
 * set to "false" and an ad row stored, SplashActivity goes to AdvertisementActivity and then home.
 * With the server stopped, home still opens, and the two server-stop tests restart it in finally
 * so later tests get a running server.
 */
package com.rallelio.jzxsj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ViewFlipper;

import com.garravio.brinotra.AdvertisementActivity;
import com.garravio.brinotra.FristLoginActivity;
import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.data.MallData;
import com.garravio.brinotra.db.AdvertisementDB;
import com.garravio.brinotra.receiver.Receiver;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.areaPicker.FileUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The program's start: splash, intro on the first run, a cached ad, then MainActivity's home. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstRunShowsIntroThenHomeFilledFromServer() throws Exception {
        Activity intro = TestHost.launch();
        assertTrue(intro instanceof FristLoginActivity);
        // The intro's flipper must hold exactly three pages.
        assertEquals(3, ((ViewFlipper) intro.findViewById(R.id.frist_view_flipper)).getChildCount());

        Activity home = TestHost.passIntro((FristLoginActivity) intro);
        assertTrue(home instanceof MainActivity);
        TestHost.idle(2000);
        List<String> texts = TestHost.texts(home);
        // The mall name and the parking entry come from the server's data, so their presence shows
        // that home loaded it.
        assertTrue(texts.toString(), texts.contains("城市广场购物中心"));
        assertTrue(texts.toString(), texts.contains("停车"));
        // The expected tab count comes from the length of the "d" array in the first object of the
        // Tab.json asset. The home tab row needs one child per entry.
        JSONObject tabs = new JSONArray(FileUtil.readAssets(home, "Tab.json")).getJSONObject(0);
        assertEquals(tabs.getJSONArray("d").length(),
                ((android.view.ViewGroup) home.findViewById(R.id.home_tab).findViewById(R.id.lin)).getChildCount());
    }

    @Test
    public void cachedAdShowsAdvertisementThenHome() throws Exception {
        TestHost.boot();
        // Marks the first run as done, so this start goes to the ad and skips the intro.
        MallData.setFrist(RuntimeEnvironment.getApplication(), "false");
        // The stored ad row gives the picture (adp), the link (url) and istest, which takes its
        // value from Constant.getApi().
        new AdvertisementDB(RuntimeEnvironment.getApplication()).insertAdvertisementInfo(new JSONObject()
                .put("adp", System.getProperty("brinotra.server") + "web/img/ad.png")
                .put("url", System.getProperty("brinotra.server") + "web/links")
                .put("istest", Constant.getApi()).toString());

        // Built directly after boot rather than through launch, so the test sees the intent the
        // splash starts.
        Activity splash = org.robolectric.Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestHost.idle(200);
        android.content.Intent ad = TestHost.nextStarted();
        assertEquals(AdvertisementActivity.class.getName(), ad.getComponent().getClassName());
        // The splash must finish itself once it has started the ad screen.
        assertTrue(splash.isFinishing());

        Activity adScreen = TestHost.open(ad);
        // the ad closes about 4 s after its picture has loaded
        assertTrue(TestHost.waitFor(8000, adScreen::isFinishing));
        // Waits up to 8000 for the screen the ad opens next, which must be MainActivity.
        Activity home = TestHost.follow(adScreen, 8000);
        assertTrue(home instanceof MainActivity);
    }

    @Test
    public void startReachesHomeWithServerStopped() throws Exception {
        MallData.setFrist(RuntimeEnvironment.getApplication(), "false");
        TestHost.stopServer();
        try {
            Activity home = TestHost.launch();
            assertTrue(home instanceof MainActivity);
            // The mall name is missing because nothing could be fetched with the server down.
            assertFalse(TestHost.texts(home).contains("城市广场购物中心"));
        } finally {
            TestHost.restartServer();
        }
    }

    @Test
    public void homeWithoutMallConfigTakesLoginAndReturn() throws Exception {
        MallData.setFrist(RuntimeEnvironment.getApplication(), "false");
        TestHost.stopServer();
        try {
            Activity home = TestHost.launch();
            new Receiver().sendBroadcastReceiver(home);
            TestHost.idle(500);

            org.robolectric.android.controller.ActivityController<MainActivity> again =
                    org.robolectric.Robolectric.buildActivity(MainActivity.class, home.getIntent()).setup().pause().stop();
            // Empties Common's shared pre-activity list before the restart.
            Common.getPreActivityList().clear();
            again.restart().start().resume();
            // Neither the first home nor the restarted one may finish.
            assertFalse(home.isFinishing() || again.get().isFinishing());
        } finally {
            TestHost.restartServer();
        }
    }
}
