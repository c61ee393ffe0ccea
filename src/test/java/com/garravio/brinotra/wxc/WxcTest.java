/*
 * Walks the fruit screens against the test host: exchanging elements for fruit, showing and using
 * invitation codes, exchanging fruit for a gift, and the Wi-Fi time tab. Each test starts the main
 * screen through Shopping.start, opens a screen with TestHost.open, taps by view id, and checks
 * what shows on screen, the recorded requests, and the dialogs and toasts that follow. The Wi-Fi
 * tests first set the phone's connection info to the mall network and choose the minutes-online
 * answer through the device id. They then pass the intent started from My fruit to the running
 * main screen, which opens it on the time tab.
 */
package com.garravio.brinotra.wxc;

import static com.garravio.brinotra.shop.Shopping.click;
import static com.garravio.brinotra.shop.Shopping.waitShows;
import static com.garravio.brinotra.shop.Shopping.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.more.Main;
import com.garravio.brinotra.shop.Shopping;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowWifiInfo;

/** X fruit: Wi-Fi time for fruit, exchanging elements for fruit, and giving and using invitation codes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WxcTest {

    @Test
    public void exchangeElementsForFruit() throws Exception {
        MainActivity main = Shopping.start();
        Activity fruit = TestHost.open(new Intent(main, MyFruitActivity.class));
        // Waits for a value from the served answer, so the screen has loaded before any tap.
        waitShows(fruit, "980");
        // the X fruit row reopens the main screen on the X fruit tab
        click(fruit, R.id.ll_thrid);
        // The intent the tap started is passed to the running main screen through onNewIntent,
        // after which the X fruit tab must be shown.
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(main, Shopping.started());
        assertTrue(main.findViewById(R.id.main_x_fruit).isShown());
        click(fruit, R.id.ll_frist);
        Activity exchange = Shopping.next();
        assertEquals(FruitExchangeActivity.class, exchange.getClass());
        waitShows(exchange, "98");
        // The first add enables the exchange button; the second raises the amount to 2, which the
        // request must carry as c=2.
        click(exchange, R.id.add);
        assertTrue(exchange.findViewById(R.id.do_exchange).isEnabled());
        click(exchange, R.id.add);
        click(exchange, R.id.do_exchange);
        TestHost.idle(500);
        String sent = Shopping.lastRequest("DO_EXCHANGE_ACORN");
        assertTrue(sent, sent != null && sent.contains("c=2") && sent.contains("type=4"));
        assertTrue(TestHost.waitFor(3000, () -> ShadowDialog.getLatestDialog() != null
                && Main.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("兑换成功")));
    }

    @Test
    public void invitationCodes() throws Exception {
        MainActivity main = Shopping.start();
        Activity mine = TestHost.open(new Intent(main, GetInvitationCodeActivity.class));
        // Waits for the user's own code from the served answer.
        waitShows(mine, "8K2M9Q");
        click(mine, R.id.right_text);
        Activity put = Shopping.next();
        assertEquals(PutInvitationCodeActivity.class, put.getClass());
        // An empty code is refused with a toast, and no request is sent.
        click(put, R.id.btn_sure);
        waitToast("请输入邀请码");
        assertFalse(Shopping.sent("USER_X_INVITATION_CODE"));
        Shopping.type(put, R.id.et_invitation_code, "5TR7WX");
        click(put, R.id.btn_sure);
        waitToast("邀请码使用成功");
        // The typed code is sent in the request as code.
        assertTrue(Shopping.lastRequest("USER_X_INVITATION_CODE").contains("code=5TR7WX"));
    }

    @Test
    public void exchangeFruitForAGift() throws Exception {
        MainActivity main = Shopping.start();
        Activity gift = TestHost.open(new Intent(main, MallXGExchangeDetailsActivityV2.class).putExtra("gid", "6001"));
        waitShows(gift, "品牌保温杯");
        waitShows(gift, "立即兑换");
        click(gift, R.id.exchange_now);
        assertTrue(TestHost.waitFor(3000, () -> ShadowDialog.getLatestDialog() != null
                && Main.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("本次兑换需要300象果")));
        // The confirmation dialog comes first, and nothing is sent until ok is tapped.
        assertFalse(Shopping.sent("DO_EXCHANGE"));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        waitToast("兑换成功");
        assertTrue(Shopping.lastRequest("DO_EXCHANGE").contains("gid=6001"));
        // After success, the next intent started carries the cid from the answer.
        Intent ticket = Shopping.started();
        assertEquals("7101", ticket.getStringExtra("cid"));
    }

    @Test
    public void wifiTimeOnTheMallWifi() throws Exception {
        MainActivity main = Shopping.start();
        openWifiTime(main);
        // the portal answers the stand-in (not "0"), so the time online is asked again, then the exchange terms
        String portal = System.getProperty("brinotra.server") + "www.baidu.com?isAppClient=1&uuid=";
        // Waits for at least two online-time requests plus the config and last-exchange requests;
        // the recorded requests are printed if the wait fails.
        assertTrue(Main.requests().toString(), TestHost.waitFor(8000, () -> count("/web/wifi/GetOnlineTime?uuid=") >= 2
                && Shopping.sent("GET_CONFIG") && Shopping.sent("GET_LAST_EXCHANGE_TIME")));
        assertTrue(count(portal) >= 1);
        // The portal is reached only through the test server's address, never through the portal's
        // public one.
        assertFalse(Main.requests().toString().contains("http://www.baidu.com"));
        // 200 minutes online: the time shows, 60 minutes buy one fruit, so 3 and the exchange button is on
        assertTrue(main.findViewById(R.id.main_time).isShown());
        assertTrue(main.findViewById(R.id.new_has_wifi).isShown() && main.findViewById(R.id.ok_fill).isShown());
        // 200 minutes shows as 03:20, and 200/60 rounds down to 3.
        assertTrue(TestHost.waitFor(3000, () -> Shopping.shows(main, "03:20") && Shopping.shows(main, "3个")));
        TestHost.png(main, "wifi_time");
        assertTrue(main.findViewById(R.id.immediate_exchage).isEnabled());
        click(main, R.id.immediate_exchage);
        assertTrue(Shopping.sent("TIME_EXCHANGE_FRUIT"));
    }

    @Test
    public void wifiTimeShowsHoursAndMinutesAndClosesBelowThePrice() throws Exception {
        MainActivity main = Shopping.start();
        // the stand-in answers the time online by device id; 60 minutes buy one fruit
        online(main, 600);
        // online is set before openWifiTime, so the very first time request already gets the
        // 600-minute answer.
        openWifiTime(main);
        // 600 minutes shows as 10:00, and 600/60 gives 10.
        assertTrue(TestHost.waitFor(8000, () -> shows(main, "10:00", "10个")));
        View exchange = main.findViewById(R.id.immediate_exchage);
        assertTrue(exchange.isEnabled());
        // The enabled state also shows in the background, which is red while fruit can be bought.
        assertEquals(R.drawable.red_radius_2, shadowOf(exchange.getBackground()).getCreatedFromResId());
        // the check of the next minute answers 70 minutes: one hour ten, one fruit
        online(main, 70);
        // 70 minutes shows as 01:10, and 70/60 rounds down to 1; the longer wait covers the next
        // periodic check.
        assertTrue(TestHost.waitFor(15000, () -> shows(main, "01:10", "1个")));
        assertTrue(exchange.isEnabled());
        // then 30 minutes, below the price: no fruit, and the button is grey and off again
        online(main, 30);
        // Below an hour only the minutes show, as 30 with no hours.
        assertTrue(TestHost.waitFor(15000, () -> shows(main, "30", "0个")));
        assertFalse(exchange.isEnabled());
        assertEquals(R.drawable.gray_radius_2, shadowOf(exchange.getBackground()).getCreatedFromResId());
    }

    /** Whether the time tab shows exactly that time online and that yield. */
    private static boolean shows(MainActivity main, String time, String yield) {
        TextView t = main.findViewById(R.id.wifi_time);
        TextView y = main.findViewById(R.id.may_exchage);
        // Exact equality, so a text that merely contains the time does not match; a null t means
        // the tab is not inflated yet.
        return t != null && time.equals(t.getText().toString()) && yield.equals(y.getText().toString());
    }

    /** The phone is on the mall's Wi-Fi (the SSID that the SSID stand-in names); My fruit → "Wi-Fi time" reopens the main screen on the time tab. */
    private static void openWifiTime(MainActivity main) throws Exception {
        WifiInfo onMall = ShadowWifiInfo.newInstance();
        // Quoted, as Android reports the SSID of a UTF-8 named network.
        shadowOf(onMall).setSSID("\"CityPlaza-Free\"");
        shadowOf((WifiManager) main.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(onMall);
        Activity fruit = TestHost.open(new Intent(main, MyFruitActivity.class));
        click(fruit, R.id.ll_second);
        Intent back = Shopping.started();
        // The intent My fruit sends back to the main screen must carry gotoWXTime as true.
        assertTrue(back.getBooleanExtra("gotoWXTime", false));
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(main, back);
    }

    /** The device id that picks the stand-in's answer of that many minutes online (GetOnlineTime@uuid=wifi-N.json). */
    private static void online(Activity a, int minutes) {
        // The device id picks which answer is served, so changing it partway through a test
        // changes the next answer.
        Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "wifi-" + minutes);
    }

    private static int count(String part) {
        int n = 0;
        // Counts every recorded request that contains the text, so the same url asked twice counts
        // twice.
        for (String r : Main.requests()) {
            if (r.contains(part)) {
                n++;
            }
        }
        return n;
    }
}
