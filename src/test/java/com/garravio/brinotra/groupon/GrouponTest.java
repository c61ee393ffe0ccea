/*
 * Follows a groupon from the home item through the list, a deal and the order form. The tests then
 * check submission, the count box's bounds, the total price, and an order details screen whose
 * load failed. orderForm walks that path and asserts at each screen, so a failure points at the
 * step that broke. count and total read the form's number box and the texts under the total view.
 * Requests are checked by name through Shopping.sent, and started screens through Shopping.started
 * and TestHost.nextStarted.
 */
package com.garravio.brinotra.groupon;

import static com.garravio.brinotra.shop.Shopping.click;
import static com.garravio.brinotra.shop.Shopping.clickRow;
import static com.garravio.brinotra.shop.Shopping.next;
import static com.garravio.brinotra.shop.Shopping.sent;
import static com.garravio.brinotra.shop.Shopping.waitShows;
import static com.garravio.brinotra.shop.Shopping.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.shop.Shopping;
import com.garravio.brinotra.user.groupon.MyGrouponDetailsActivityV2;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Groupons from the home page's groupon item: the list, a deal, ordering it, and the count rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GrouponTest {

    /** Home item → groupon list → first deal → the deal's buy button: the order form. */
    static GrouponBuyActivity orderForm() throws Exception {
        // Each hop takes the activity the previous click started from next(), and its class is
        // asserted before going on.
        MainActivity main = Shopping.start();
        Activity list = Shopping.home(main, HomeWidgetUtil.GROUPON_LIST);
        assertEquals(GrouponListActivity.class, list.getClass());
        waitShows(list, "星巴克双人下午茶套餐");
        clickRow(list, 0);
        Activity deal = next();
        assertEquals(GrouponDetailsActivity.class, deal.getClass());
        waitShows(deal, "星巴克双人下午茶套餐");
        click(deal, R.id.groupon_details_footer_buy);
        GrouponBuyActivity buy = (GrouponBuyActivity) next();
        waitShows(buy, "星巴克双人下午茶套餐");
        return buy;
    }

    static String count(Activity buy) {
        // The count TextView sits inside the included number widget, so it is looked up within
        // groupon_buy_number rather than the whole screen.
        return ((TextView) buy.findViewById(R.id.groupon_buy_number).findViewById(R.id.count)).getText().toString();
    }

    static String total(Activity buy) {
        // Joins every text found under the total view into one string, so the tests can check its
        // leading digits.
        return String.join("", com.garravio.brinotra.more.Main.texts(buy.findViewById(R.id.groupon_buy_totle_price)));
    }

    @Test
    public void browseOrderAndLeaveUnpaid() throws Exception {
        GrouponBuyActivity buy = orderForm();
        Shopping.type(buy, R.id.groupon_buy_name_input, "张三");
        Shopping.type(buy, R.id.groupon_buy_phone_input, "13800138000");
        click(buy, R.id.groupon_buy_submit);
        // The started intent must name the order details screen with oid 5001. The test opens that
        // intent itself, because started() only yields the intent.
        Intent order = Shopping.started();
        assertTrue(sent("GROUPON_ORDER_SUBMIT"));
        assertEquals(MyGrouponDetailsActivityV2.class.getName(), order.getComponent().getClassName());
        assertEquals(5001, order.getIntExtra("oid", 0));
        Activity details = TestHost.open(order);
        TestHost.idle(1500);
        // Paying needs a pay way first; the order stays unpaid and open.
        click(details, R.id.order_detail_pay);
        // With no pay way chosen, the pay button starts nothing and the details screen stays open.
        assertEquals(null, TestHost.nextStarted());
        assertFalse(details.isFinishing());
    }

    @Test
    public void countStaysWithinOneAndTheLimitAndTheTotalFollows() throws Exception {
        GrouponBuyActivity buy = orderForm();
        // One item gives a total starting with 68. Adding one gives 136, twice 68, so the total
        // follows count times unit price.
        assertEquals("1", count(buy));
        assertTrue(total(buy), total(buy).startsWith("68"));
        click(buy, R.id.add);
        assertEquals("2", count(buy));
        assertTrue(total(buy), total(buy).startsWith("136"));

        // Above the stock passed by the deal: the box goes back to the limit and says so.
        ((TextView) buy.findViewById(R.id.groupon_buy_number).findViewById(R.id.count)).setText("1000");
        // The text 1000, above the stock the deal passed, must raise the limit toast and replace
        // the box's value.
        waitToast("最多只能选择");
        assertFalse(count(buy).equals("1000"));

        // Down to nothing: submitting is refused before any order request.
        ((TextView) buy.findViewById(R.id.groupon_buy_number).findViewById(R.id.count)).setText("1");
        // From 1, remove lowers the count to 0. Submitting is then refused with a toast and no
        // order request is sent.
        click(buy, R.id.remove);
        assertEquals("0", count(buy));
        Shopping.type(buy, R.id.groupon_buy_name_input, "张三");
        Shopping.type(buy, R.id.groupon_buy_phone_input, "13800138000");
        click(buy, R.id.groupon_buy_submit);
        waitToast("请选择购买数量");
        assertFalse(sent("GROUPON_ORDER_SUBMIT"));
    }

    @Test
    public void tappingTheTitleOfAnOrderThatFailedToLoadKeepsTheScreen() throws Exception {
        Shopping.start();
        Activity details;
        // With the server stopped, the order load fails. The restart sits in finally so later
        // tests get a server even if opening throws.
        TestHost.stopServer();
        try {
            details = TestHost.open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                    MyGrouponDetailsActivityV2.class).putExtra("oid", 5001));
            TestHost.idle(1500);
        } finally {
            TestHost.restartServer();
        }
        // Tapping the title of an order that never loaded must start nothing and leave the screen
        // open.
        click(details, R.id.order_detail_title_box);
        assertEquals(null, TestHost.nextStarted());
        assertFalse(details.isFinishing());
    }
}
