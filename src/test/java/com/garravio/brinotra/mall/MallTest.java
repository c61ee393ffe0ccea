/*
 * Covers the mall-level screens from the main activity: switching malls through the header's mall
 * list, the introduction with its address map, notices and Q&A. It also checks that a footer tap
 * must not close the list and that the introduction retries after a failed load. The mall list is
 * started for a result, so the tests open it by hand and pass its result back to the main activity
 * themselves. Each stopServer call is paired with restartServer in a finally block, so the server
 * is back for the retry and for later tests.
 */
package com.garravio.brinotra.mall;

import static com.garravio.brinotra.shop.Shopping.clickRow;
import static com.garravio.brinotra.shop.Shopping.waitShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.shop.Shopping;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The mall: choosing another one from the home page's header, and its introduction, notices and Q&A. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MallTest {

    @Test
    public void choosingAnotherMallFromTheHomeHeaderFillsItsHome() throws Exception {
        MainActivity main = Shopping.start();
        waitShows(main, "城市广场购物中心");
        // The group build's home header names the mall; tapping it opens the mall list.
        android.view.View header = main.findViewById(R.id.header_home);
        header.findViewById(R.id.new_back).performClick();
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // The same start is also taken from TestHost's record before the list is opened by hand.
        TestHost.nextStarted();
        assertEquals(MallListActivityV2.class.getName(), pick.intent.getComponent().getClassName());
        Activity list = TestHost.open(pick.intent);
        waitShows(list, "望京汇购物中心");
        // Row 2 is the mall with id 15. Choosing it stores that id and finishes the list before
        // any result reaches the main activity.
        clickRow(list, 2);
        assertTrue(list.isFinishing());
        assertEquals("15", Common.getMid(main));
        // After the result is delivered, the home must show mall 15's name, modules and tabs.
        shadowOf(main).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // Its home: its name in the header, its modules and its tab bar with the X fruit and Wi-Fi time tabs.
        waitShows(main, "望京汇购物中心");
        waitShows(main, "商场简介");
        waitShows(main, "象果商城");
        waitShows(main, "WiFi时长");
        TestHost.png(main, "home_mall_15");
        // The header still opens the mall list after the switch.
        main.findViewById(R.id.header_home).findViewById(R.id.new_back).performClick();
        assertEquals(MallListActivityV2.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void introductionAndAddressMap() throws Exception {
        Activity intro = Shopping.home(Shopping.start(), HomeWidgetUtil.MALL_BRIEF);
        assertEquals(MallIntroductionActivityv2.class, intro.getClass());
        waitShows(intro, "北京市朝阳区建国路88号");
        Shopping.click(intro, com.garravio.brinotra.R.id.market_address);
        android.content.Intent open = Shopping.started();
        assertEquals(MallAddressMapActivityV2.class.getName(), open.getComponent().getClassName());
        // dLat defaults to 0, so a nonzero value shows the introduction passed coordinates.
        assertTrue(open.getDoubleExtra("dLat", 0) != 0);
        Activity map = TestHost.open(open);
        // The map screen must show the title and bus texts it was given in its extras.
        assertTrue(TestHost.texts(map).toString(), TestHost.texts(map).contains(open.getStringExtra("title"))
                && TestHost.texts(map).contains(open.getStringExtra("bus")));
    }

    @Test
    public void noticesAndQuestions() throws Exception {
        MainActivity main = Shopping.start();
        Activity notices = TestHost.open(new android.content.Intent(main, MallNotificationListActivity.class));
        waitShows(notices, "端午节营业时间调整通知");
        // Row 0 opens the first notice's details.
        clickRow(notices, 0);
        Activity notice = Shopping.next();
        assertEquals(MallNotificationDetailsActivity.class, notice.getClass());
        Activity qa = Shopping.home(main, HomeWidgetUtil.MALL_QA);
        assertEquals(MallQAActivity.class, qa.getClass());
        waitShows(qa, "请问商场几点开门？");
    }

    @Test
    public void tappingTheFooterBelowTheMallsKeepsTheList() throws Exception {
        MainActivity main = Shopping.start();
        waitShows(main, "城市广场购物中心");
        main.findViewById(R.id.header_home).findViewById(R.id.new_back).performClick();
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        TestHost.nextStarted();
        Activity list = TestHost.open(pick.intent);
        waitShows(list, "望京汇购物中心");
        // The last row is the loading footer below the malls.
        clickRow(list, Shopping.list(list.getWindow().getDecorView()).getCount() - 1);
        assertTrue(!list.isFinishing());
    }

    @Test
    public void introductionOfflineShowsTheFailedPaneAndRetries() throws Exception {
        MainActivity main = Shopping.start();
        Activity intro;
        TestHost.stopServer();
        try {
            intro = TestHost.open(new android.content.Intent(main, MallIntroductionActivityv2.class));
            waitShows(intro, "加载失败，点击重试");
        } finally {
            TestHost.restartServer();
        }
        // With the server back, the failed pane's retry reloads the introduction.
        intro.findViewById(R.id.common_loadfail).performClick();
        waitShows(intro, "北京市朝阳区建国路88号");
    }
}
