/*
 * Checks the mall Wi-Fi log-in screens WifiAuthActivityV2 and WifiAuthActivityV3. The path covered
 * runs from the mall Wi-Fi check through item 109 to the SMS code and the portal log-in. Other
 * tests cover results handed to the home screen, failures while the server is stopped, and that
 * Wi-Fi setting receivers are gone once a screen is destroyed. Network state comes from shadowed
 * WifiManager connection info and a sent NETWORK_STATE_CHANGED_ACTION broadcast; requests are read
 * through Main.requests and Main.sent. Tests that stop the server restart it in finally.
 */
package com.garravio.brinotra.internet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.TextView;

import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.data.MallData;
import com.garravio.brinotra.more.Main;
import com.garravio.brinotra.util.StartActivityUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** J12 the mall's free Wi-Fi log-in (mall 48): item 109 opens WifiAuthActivityV2, SMS code, then the portal log-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WifiAuthTest {

    /**
     * One display frame for the sliding tab marker: Robolectric draws no frames, so its animation is stepped to the
     * current time as View.draw would.
     */
    private static boolean frame(Activity screen) {
        // Null when no animation is set on the marker, in which case there is nothing to step.
        Animation slide = screen.findViewById(R.id.wifi_translation_title).getAnimation();
        if (slide != null) {
            // Advancing the animation to the current time moves it toward its end as drawing
            // would; the form is expected to show after that.
            slide.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
        }
        // Always true, so it can lead an && inside a waitFor condition and step the animation on
        // each poll.
        return true;
    }

    @Test
    public void oneKeyWifiLogsInThroughThePortal() throws Exception {
        MainActivity main = Main.start();
        // Sets the current mall to 48, the mall this log-in flow is tested for.
        MallData.setMid(main, "48");
        // the device is on the mall's network (the SSID stand-in names CityPlaza-Free)
        WifiInfo onMall = ShadowWifiInfo.newInstance();
        // The SSID is quoted the way WifiInfo.getSSID reports UTF-8 names.
        shadowOf(onMall).setSSID("\"CityPlaza-Free\"");
        shadowOf((WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(onMall);

        // the cydyc mall's Wi-Fi check (HomeFragment.cydycAuth → MainActivity.wifiAuth) feeds the item router
        StartActivityUtil sau = new StartActivityUtil(main);
        // A one-slot array lets the lambda set a flag the test can poll, since a lambda cannot
        // assign a local variable.
        boolean[] checked = {false};
        new WifiAuthUtil(main).getSSID((required, onMallWifi, ssid) -> {
            sau.setWifiAuthInfo(required, onMallWifi, ssid);
            // Only a check that is both required and on the mall Wi-Fi sets the flag. The
            // callback's values are also handed to the router before item 109 is started.
            checked[0] = required && onMallWifi;
        });
        // The check runs asynchronously. The request log is the failure message, so a timeout
        // shows what was sent.
        assertTrue(Main.requests().toString(), TestHost.waitFor(5000, () -> checked[0]));
        assertTrue(Main.sent("ifOnline.html") && Main.sent("portal.html"));

        sau.startActivity(new JSONObject().put("type", 109), null);
        // The router starts the log-in screen for a result with request code 1048. The test opens
        // that intent itself, because Robolectric only records it.
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1048, started.requestCode);
        assertEquals(WifiAuthActivityV2.class.getName(), started.intent.getComponent().getClassName());

        final WifiAuthActivityV2 auth = (WifiAuthActivityV2) TestHost.open(started.intent);
        // the tab marker slides to the log-in tab, then the form shows
        assertTrue(TestHost.waitFor(5000, () -> frame(auth) && auth.findViewById(R.id.layout_wifi_auth).isShown()));
        ((EditText) auth.findViewById(R.id.phone)).setText("13800138000");
        // The test waits for the get-key button to become disabled before checking that code.html
        // was requested.
        auth.findViewById(R.id.get_key).performClick();
        TextView getKey = (TextView) auth.findViewById(R.id.get_key);
        assertTrue(TestHost.waitFor(5000, () -> !getKey.isEnabled()));
        assertTrue(Main.requests().toString(), Main.sent("code.html"));

        ((EditText) auth.findViewById(R.id.key)).setText("123456");
        // The log-in must end with the screen finishing, a bindOnline.html request carrying this
        // marketId, and result code 1048.
        auth.findViewById(R.id.auth).performClick();
        assertTrue(Main.requests().toString(), TestHost.waitFor(5000, auth::isFinishing));
        assertTrue(Main.requests().toString().contains("bindOnline.html?"));
        assertTrue(Main.requests().toString().contains("marketId=539020d8b97dee0e6c48b6ff"));
        assertEquals(1048, shadowOf(auth).getResultCode());
    }

    @Test
    public void homeLeftRightAfterAWifiLogInLetsItsSuccessNoteGo() throws Exception {
        MainActivity main = Main.start();
        // Feeds the home screen a Wi-Fi success result, then a mall-list result that replaces the
        // home. The 3.5 s idle outlasts the 3 s change of the old home's note, and the activity
        // must not be finishing afterwards.
        main.onActivityResult(1048, WifiAuthUtil.WIFI_AUTH_SUCDESS, null); // the log-in screen's success
        main.onActivityResult(0, com.garravio.brinotra.mall.MallListActivityV2.MALL_LIST, null); // another mall picked: a new home
        TestHost.idle(3500); // the old home's success note changes after 3 s
        assertTrue(!main.isFinishing());
    }

    @Test
    public void mixcLogInThatCannotReachThePortalIsNoSuccess() throws Exception {
        MainActivity main = Main.start();
        MallData.setMid(main, "188");
        // Mall 188 uses the V3 screen; the ssid extra names the network that the connection info
        // reports later.
        WifiAuthActivityV3 auth = (WifiAuthActivityV3) TestHost.open(
                new Intent(main, WifiAuthActivityV3.class).putExtra("ssid", "CityPlaza-Free"));
        auth.findViewById(R.id.wifi_setting).performClick(); // 去设置: listens for the Wi-Fi joining
        WifiInfo onMall = ShadowWifiInfo.newInstance();
        shadowOf(onMall).setSSID("\"CityPlaza-Free\"");
        shadowOf((WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(onMall);
        // With the server stopped, the portal cannot be reached once Wi-Fi joins. The broadcast
        // reports a connected Wi-Fi network, so the screen's receiver goes on to the log-in.
        TestHost.stopServer();
        try {
            auth.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                            true, NetworkInfo.State.CONNECTED)));
            // The failure dialog is matched by text across its decor view, and waitFor keeps
            // retrying while no dialog exists yet.
            assertTrue(TestHost.waitFor(5000, () -> ShadowDialog.getLatestDialog() != null && Main.texts(
                    ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("认证失败，请稍后重试")));
        } finally {
            TestHost.restartServer();
        }
        Dialog failed = ShadowDialog.getLatestDialog();
        // Confirming the dialog closes the screen without the success result code.
        failed.findViewById(R.id.ok).performClick();
        assertTrue(auth.isFinishing());
        assertNotEquals(WifiAuthUtil.WIFI_AUTH_SUCDESS, shadowOf(auth).getResultCode());
    }

    @Test
    public void codeRequestThatCannotReachThePortalClosesTheLoadingAndSaysSo() throws Exception {
        MainActivity main = Main.start();
        // The ssid and isAuth true are passed in the intent, then the test waits for the form the
        // same way as the full log-in path.
        WifiAuthActivityV2 auth = (WifiAuthActivityV2) TestHost.open(new Intent(main, WifiAuthActivityV2.class)
                .putExtra("ssid", "CityPlaza-Free").putExtra("isAuth", true));
        assertTrue(TestHost.waitFor(5000, () -> frame(auth) && auth.findViewById(R.id.layout_wifi_auth).isShown()));
        ((EditText) auth.findViewById(R.id.phone)).setText("13800138000");
        TestHost.stopServer();
        try {
            auth.findViewById(R.id.get_key).performClick();
            // The latest dialog is the loading one shown for the code request. It must be
            // dismissed when the request fails, and the network-error toast must show.
            assertTrue(TestHost.waitFor(5000, () -> !ShadowDialog.getLatestDialog().isShowing()));
        } finally {
            TestHost.restartServer();
        }
        assertEquals("网络异常，请检查网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wifiSettingsTappedTwiceLeavesNoReceiverOnceTheLogInScreenCloses() throws Exception {
        MainActivity main = Main.start();
        // buildActivity gives direct lifecycle control, so the test can destroy the screen and
        // then inspect the registered receivers.
        ActivityController<WifiAuthActivityV2> screen = Robolectric.buildActivity(WifiAuthActivityV2.class,
                new Intent(main, WifiAuthActivityV2.class).putExtra("ssid", "CityPlaza-Free")).setup();
        screen.get().findViewById(R.id.wifi_setting).performClick();
        // The second tap is the case checked: after pause, stop and destroy, no
        // WifiBroadcastReceiver of this screen may remain registered with the application.
        screen.get().findViewById(R.id.wifi_setting).performClick();
        screen.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.broadcastReceiver instanceof WifiAuthActivityV2.WifiBroadcastReceiver));
    }

    @Test
    public void wifiSettingsTappedTwiceLeavesNoReceiverOnceTheMixcScreenCloses() throws Exception {
        MainActivity main = Main.start();
        // The same check for WifiAuthActivityV3 and its own receiver class.
        ActivityController<WifiAuthActivityV3> screen = Robolectric.buildActivity(WifiAuthActivityV3.class,
                new Intent(main, WifiAuthActivityV3.class).putExtra("ssid", "CityPlaza-Free")).setup();
        screen.get().findViewById(R.id.wifi_setting).performClick();
        screen.get().findViewById(R.id.wifi_setting).performClick();
        screen.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.broadcastReceiver instanceof WifiAuthActivityV3.WifiBroadcastReceiver));
    }
}
