/*
 * Checks the logged-in user centre: the tab's counts, and each list screen reached from a row,
 * often with its first entry opened. list logs in and opens the tab once per test, keeps it in the
 * static main field that freshApp clears before each test, then taps the row and polls for the
 * expected text. opens taps a list's first entry and checks the next screen the same way. Several
 * tests switch tabs by clicking the view with id 1 inside a tab header, recreate a screen to check
 * that rebuilt tab fragments still load, or click footer rows to check nothing starts. The
 * qualifier runs every test on a 360×1280 dp screen.
 */
package com.garravio.brinotra.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.util.StartActivityUtil;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The logged-in user centre: its home with counts, and each "my" list with the stand-in's entries, opening one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+w360dp-h1280dp")
public class UserListsTest {

    /** Logs the test user in, opens the user tab and taps the row; the list screen must show text. */
    private static Activity list(int row, Class<?> screen, String text) throws Exception {
        // main caches the logged-in tab within one test, so a second list call taps the same tab
        // without logging in again.
        if (main == null) {
            UserCentre.logIn();
            main = UserCentre.userTab();
        }
        Activity list = UserCentre.tap(main, row);
        // isInstance also accepts subclasses of the expected screen; the message names the screen
        // that actually opened.
        assertTrue(String.valueOf(list), screen.isInstance(list));
        assertShows(list, text);
        return list;
    }

    /**
     * Static because the helpers are static; it is reset before each test so no tab carries over
     * between tests.
     */
    private static MainActivity main;

    private static void assertShows(Activity screen, String text) throws Exception {
        // Polls for up to five seconds; on failure the message lists the screen's texts gathered
        // by TestHost.texts.
        assertTrue(text + " not in " + TestHost.texts(screen), TestHost.waitFor(5000, () -> UserCentre.shows(screen, text)));
    }

    /** Opens the list's first entry: the screen must be of that type and show text. */
    private static Activity opens(Activity list, Class<?> screen, String text) throws Exception {
        // openFirst taps the list's first entry and returns the screen it starts.
        Activity details = UserCentre.openFirst(list);
        assertTrue(String.valueOf(details), screen.isInstance(details));
        assertShows(details, text);
        return details;
    }

    @org.junit.Before
    public void freshApp() {
        // Without this reset, list would reuse the MainActivity from an earlier test.
        main = null;
    }

    @Test
    public void homeShowsUserAndCounts() throws Exception {
        UserCentre.logIn();
        MainActivity main = UserCentre.userTab();
        assertEquals("张三", ((TextView) main.findViewById(R.id.my_name_v2)).getText().toString());
        // Values are compared as the shown text, so the score must keep its decimal, 1280.5.
        assertEquals("1280.5", ((TextView) main.findViewById(R.id.my_score_number)).getText().toString());
        assertEquals("2", ((TextView) main.findViewById(R.id.my_grouppurchase_count_v2)).getText().toString());
        assertEquals("2", ((TextView) main.findViewById(R.id.my_movie_count_v2)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.my_ticket_count_v2)).getText().toString());
    }

    @Test
    public void grouponOrdersAndTickets() throws Exception {
        opens(list(R.id.my_grouppurchase_layout_v2, com.garravio.brinotra.user.groupon.MyGrouponMainActivityV2.class, "双人下午茶套餐"),
                com.garravio.brinotra.user.groupon.MyGrouponDetailsActivityV2.class, "G20261214000501");
        opens(list(R.id.my_groupon_layout_v2, com.garravio.brinotra.user.groupon.MyGrouponTicketsMainActivityV2.class, "海鲜自助午餐"),
                com.garravio.brinotra.user.groupon.MyGrouponTicketsActivityV2.class, "1234 5678 9012");
    }

    @Test
    public void paidGrouponOrderShowsEveryTicketStatus() throws Exception {
        Activity orders = list(R.id.my_grouppurchase_layout_v2, com.garravio.brinotra.user.groupon.MyGrouponMainActivityV2.class, "双人下午茶套餐");
        // Clicks the header view with id 1 to switch tabs; the switched list must show the other
        // order and both ticket status lines.
        orders.findViewById(R.id.header).findViewById(1).performClick();
        assertShows(orders, "海鲜自助午餐");
        // Each status line carries its own count; both must be present with a count of 1.
        assertShows(orders, "未使用: 1");
        assertShows(orders, "退款中: 1");
    }

    @Test
    public void tappingAPlainGrouponTicketInRedPacketsKeepsTheList() throws Exception {
        UserCentre.logIn();
        // Assigned to the static main so the dispatch runs from the logged-in tab.
        main = UserCentre.userTab();
        new StartActivityUtil(main).startActivity(new JSONObject().put("type", HomeWidgetUtil.RED_PACKET), null);
        Activity packets = UserCentre.next();
        assertTrue(String.valueOf(packets), packets instanceof RedPacketActivity);
        Activity tickets = UserCentre.tap(packets, R.id.red_packet_group);
        assertTrue(String.valueOf(tickets), tickets instanceof com.garravio.brinotra.user.groupon.MyGrouponTicketsMainActivity);
        assertShows(tickets, "海鲜自助午餐");
        // The list is looked up inside fra_unused, so the click goes to that fragment's rows.
        android.widget.ListView rows = (android.widget.ListView) tickets.findViewById(R.id.fra_unused).findViewById(R.id.list);
        // Row 0 is clicked as already laid out; a plain ticket must leave the screen open with the
        // list still shown.
        rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
        TestHost.idle(500);
        assertTrue(!tickets.isFinishing() && UserCentre.shows(tickets, "海鲜自助午餐"));
    }

    @Test
    public void saleOrdersAndTickets() throws Exception {
        // The waiting sale order's details show the pay button text, which the payment test below
        // relies on.
        opens(list(R.id.my_sale_layout_v2, com.garravio.brinotra.user.sale.MySaleMainActivityV2.class, "羊绒围巾（特卖）"),
                com.garravio.brinotra.user.sale.MySaleDetailsActivityV2.class, "立即支付");
        opens(list(R.id.my_sale_tickets_layout_v2, com.garravio.brinotra.user.sale.MySaleTicketsListActivity.class, "保温杯两只装（特卖）"),
                com.garravio.brinotra.user.sale.MySaleTicketsActivityV2.class, "556677889900");
    }

    @Test
    public void waitingSaleOrderPaysThroughPaymentLayerAndStaysUnpaid() throws Exception {
        Activity order = opens(list(R.id.my_sale_layout_v2, com.garravio.brinotra.user.sale.MySaleMainActivityV2.class, "羊绒围巾（特卖）"),
                com.garravio.brinotra.user.sale.MySaleDetailsActivityV2.class, "支付宝");
        android.view.ViewGroup ways = (android.view.ViewGroup) order.findViewById(R.id.my_sale_details_v2_pay_way_list_view);
        // The first payment way is picked before pressing pay; the payment layer then answers with
        // a failure toast.
        ways.getChildAt(0).performClick();
        order.findViewById(R.id.my_sale_details_v2_pay_button).performClick();

        // The toast is polled because the payment reply arrives asynchronously.
        assertTrue(TestHost.waitFor(5000, () -> "支付失败".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        TestHost.idle(1000);
        // After the failure, the order stays open and unpaid, and no other screen starts.
        assertTrue(!order.isFinishing() && UserCentre.shows(order, "立即支付"));
        assertNull(TestHost.nextStarted());
    }

    /** A turn of the phone re-creates the orders screen; Android rebuilds its tab fragments with no arguments. */
    @Test
    public void saleOrdersSurviveRecreation() throws Exception {
        Activity orders = list(R.id.my_sale_layout_v2, com.garravio.brinotra.user.sale.MySaleMainActivityV2.class, "羊绒围巾（特卖）");
        // The screen is moved to the other tab before recreation; afterwards the first tab's order
        // text must show again.
        orders.findViewById(R.id.my_sale_main_v2_tab_header).findViewById(1).performClick();
        assertShows(orders, "保温杯两只装（特卖）");
        orders.recreate();
        TestHost.idle(500);
        // The rebuilt instance is read from the shadow's private controller field and must differ
        // from the old one.
        Activity again = ((org.robolectric.android.controller.ActivityController<?>) org.robolectric.util.ReflectionHelpers
                .getField(org.robolectric.Shadows.shadowOf(orders), "controller")).get();
        assertTrue(again != orders);
        assertShows(again, "羊绒围巾（特卖）");
    }

    @Test
    public void movieOrdersAndTickets() throws Exception {
        Activity orders = list(R.id.my_movie_layout_v2, com.garravio.brinotra.user.movie.MyMovieOrderListActivityV2.class, "星际漫游");
        // The first order opens its details; then the tab with id 1 lists the other movie, and its
        // first entry opens the tickets screen.
        opens(orders, com.garravio.brinotra.movie.MovieOrderDetailsActivityV2.class, "M201612140701");
        orders.findViewById(R.id.movie_my_order_list_v2_tab_header).findViewById(1).performClick();
        assertShows(orders, "城市英雄");
        opens(orders, com.garravio.brinotra.user.movie.MyMovieTicketsActivityV2.class, "示例影城");
    }

    @Test
    public void movieOrdersShowAgainWhenTheScreenIsRecreated() throws Exception {
        Activity orders = list(R.id.my_movie_layout_v2, com.garravio.brinotra.user.movie.MyMovieOrderListActivityV2.class, "星际漫游");
        // A separate controller is built from the same intent, so the test owns its lifecycle and
        // can call recreate on it directly.
        org.robolectric.android.controller.ActivityController<com.garravio.brinotra.user.movie.MyMovieOrderListActivityV2> screen =
                org.robolectric.Robolectric.buildActivity(com.garravio.brinotra.user.movie.MyMovieOrderListActivityV2.class, orders.getIntent()).setup();
        screen.get().findViewById(R.id.movie_my_order_list_v2_tab_header).findViewById(1).performClick();
        TestHost.idle(1500);
        // as on turning the phone: the system builds both order tabs again through their empty constructors
        screen.recreate();
        TestHost.idle(1500);
        // screen.get() now returns the rebuilt activity, which must reload the first tab's orders.
        assertShows(screen.get(), "星际漫游");
    }

    @Test
    public void foodQueueNumbersBookingsAndMenus() throws Exception {
        opens(list(R.id.my_ticket_layout_v2, com.garravio.brinotra.user.food.MyFoodQueueListActivityV3.class, "川香火锅"),
                com.garravio.brinotra.user.food.MyFoodQueueDetailsActivityV3.class, "A012");
        opens(list(R.id.my_book_layout_v2, com.garravio.brinotra.user.food.MyFoodScheduledListActivityV2.class, "日式料理"),
                com.garravio.brinotra.user.food.MyFoodScheduledDetailsActivityV2.class, "验证码：9101 0001");
        Activity menus = list(R.id.my_menu_layout_v2, com.garravio.brinotra.user.food.MyFoodMenuActivity.class, "粤味小馆 (周末家庭餐)");
        // The edit button on the saved menu list must open the menu editing screen.
        assertTrue(UserCentre.tap(menus, R.id.menu_edit) instanceof com.garravio.brinotra.food.FoodMenuActivityV2);
    }

    @Test
    public void parkingRecordsPaymentsInvoiceAndPlates() throws Exception {
        opens(list(R.id.my_park_layout_v2, com.garravio.brinotra.user.park.MyParkListActivityV3.class, "购物中心地下停车场"),
                com.garravio.brinotra.park.ParkGetCarMapActivityV3.class, "B2-086");
        // The payment list shows a failed entry, while the first entry's details show a paid one;
        // that screen's status button then opens the invoice screen.
        Activity payment = opens(list(R.id.my_park_payment_layout_v2, com.garravio.brinotra.user.park.MyParkPaymentListActivityV2.class, "支付失败"),
                com.garravio.brinotra.user.park.MyParkPaymentDetailsActivityV2.class, "缴费成功");
        assertTrue(UserCentre.tap(payment, R.id.btn_status) instanceof com.garravio.brinotra.user.park.MyParkInvoiceActivity);
        // The plate binding screen is only checked for the bound plate; nothing is opened from it.
        list(R.id.my_park_bind_layout_v2, com.garravio.brinotra.user.park.MyParkBindActivity.class, "京A12345");
    }

    @Test
    public void couponsWalletCashRaffleAndRedPackets() throws Exception {
        opens(list(R.id.my_promotion_layout_v2, com.garravio.brinotra.user.preferential.MyPreferentialActivityV3.class, "满50减10"),
                com.garravio.brinotra.user.preferential.MyPreferentialDetailsActivityV3.class, "满50减10");
        // A cool ticket opens the same coupon details screen as the coupon list, showing the same
        // coupon title.
        opens(list(R.id.my_cool_ticket_layout_v3, com.garravio.brinotra.user.tickets.CoolTicketsListActivity.class, "停车2小时免费"),
                com.garravio.brinotra.user.preferential.MyPreferentialDetailsActivityV3.class, "满50减10");
        opens(list(R.id.my_cash_layout_v2, com.garravio.brinotra.user.tickets.MyCashTicketsListActivity.class, "50元现金券"),
                com.garravio.brinotra.user.tickets.MyCashTicketsDetailsActivity.class, "券号：CASH 5000 01");
        // Raffle tickets reuse the cash ticket details screen, which must show the raffle ticket's
        // title.
        opens(list(R.id.my_luck_draw_layout_v3, com.garravio.brinotra.user.tickets.MyRaffleTicketsListActivity.class, "年终抽奖券"),
                com.garravio.brinotra.user.tickets.MyCashTicketsDetailsActivity.class, "年终抽奖券");

        // Runs from the tab left by the earlier list calls; while logged in, red packets open
        // their own screen instead of login.
        new StartActivityUtil(main).startActivity(new JSONObject().put("type", HomeWidgetUtil.RED_PACKET), null);
        assertTrue(UserCentre.next() instanceof RedPacketActivity);
    }

    @Test
    public void usedCouponShowsWhenItWasUsed() throws Exception {
        Activity coupons = list(R.id.my_promotion_layout_v2, com.garravio.brinotra.user.preferential.MyPreferentialActivityV3.class, "满50减10");
        // The header view with id 1 switches to the used coupons, and the used coupon's details
        // must show its use date.
        coupons.findViewById(R.id.tab_header).findViewById(1).performClick();
        assertShows(coupons, "全场8.8折");
        opens(coupons, com.garravio.brinotra.user.preferential.MyPreferentialDetailsActivityV3.class, "使用时间：2026-11-15");
    }

    @Test
    public void pointTotals() throws Exception {
        // Point totals only require the list screen to show the number; nothing is opened.
        list(R.id.my_consume_point_layout_v3, com.garravio.brinotra.user.tickets.MallVipConsumePointQueryActivity.class, "980");
        list(R.id.my_park_point_layout_v2, com.garravio.brinotra.user.tickets.MallVipCarPointQueryActivity.class, "300.5");
    }

    @Test
    public void shopVipCards() throws Exception {
        opens(list(R.id.my_card_layout_v2, com.garravio.brinotra.user.vipcard.MyVipCardsActivityV3.class, "SC0001002003"),
                com.garravio.brinotra.shop.ShopVipCardActivity.class, "会员卡");
    }

    @Test
    public void signInGifts() throws Exception {
        opens(list(R.id.my_sign_gift_ticket_layout_v3, com.garravio.brinotra.user.checkin.MySignGiftListActivity.class, "签到礼：定制帆布袋"),
                com.garravio.brinotra.user.checkin.MySignGiftDetailActivity.class, "1601 0001 2345");
    }

    @Test
    public void tappingTheSignInGiftsFooterOpensNothing() throws Exception {
        Activity gifts = list(R.id.my_sign_gift_ticket_layout_v3, com.garravio.brinotra.user.checkin.MySignGiftListActivity.class, "签到礼：定制帆布袋");
        // The pull-to-refresh wrapper holds the ListView whose positions include the footer.
        android.widget.ListView rows = ((com.garravio.brinotra.widget.pull.PullToRefreshListView) gifts.findViewById(R.id.list)).getRefreshableView();
        int footer = rows.getCount() - 1;
        // getChildAt counts only laid-out rows, so the first visible position is subtracted: with
        // the footer at 5 and row 2 first visible, child 3 is clicked.
        rows.performItemClick(rows.getChildAt(footer - rows.getFirstVisiblePosition()), footer, rows.getItemIdAtPosition(footer));
        assertNull(TestHost.nextStarted());
        assertTrue(!gifts.isFinishing());
    }

    @Test
    public void followedShops() throws Exception {
        opens(list(R.id.my_follow_layout, com.garravio.brinotra.user.follow.MyFollowActivity.class, "运动先锋"),
                com.garravio.brinotra.shop.ShopDetailsActivityV5.class, "商户详情");
    }

    @Test
    public void auctions() throws Exception {
        Activity auctions = list(R.id.my_auction_layout_v2, com.garravio.brinotra.user.auction.MyAuctionMainActivity.class, "限量版手表");
        // Tapping the participant row must open the auction detail screen.
        assertTrue(UserCentre.tap(auctions, R.id.my_auction_participant_fragment_adapter_rel)
                instanceof com.garravio.brinotra.auction.AuctionDetailActivity);
    }

    @Test
    public void auctionsEndedTabShowsItsList() throws Exception {
        Activity auctions = list(R.id.my_auction_layout_v2, com.garravio.brinotra.user.auction.MyAuctionMainActivity.class, "限量版手表");
        // The end radio button must swap the visible fragment: the ended one shows and the
        // participant one hides.
        auctions.findViewById(R.id.my_auction_main_activity_radio_button_end).performClick();
        TestHost.idle(500);
        assertTrue(auctions.findViewById(R.id.my_auction_main_activity_end_fra).isShown());
        assertTrue(!auctions.findViewById(R.id.my_auction_main_activity_participant_fra).isShown());
    }

    /** A no-show booking can only be booked again: its row offers no cancel, which would open the booking form too. */
    @Test
    public void noShowBookingOffersNoCancel() throws Exception {
        Activity bookings = list(R.id.my_book_layout_v2, com.garravio.brinotra.user.food.MyFoodScheduledListActivityV2.class, "日式料理");
        java.util.ArrayList<android.view.View> names = new java.util.ArrayList<>();
        // Finds the views showing the booking name; the first match's parent is taken as the row
        // that holds both buttons.
        bookings.getWindow().getDecorView().findViewsWithText(names, "日式料理", android.view.View.FIND_VIEWS_WITH_TEXT);
        android.view.View row = (android.view.View) names.get(0).getParent();
        // For this booking, modify stays visible while cancel is hidden.
        assertTrue(row.findViewById(R.id.modify).isShown());
        assertTrue(!row.findViewById(R.id.cancel).isShown());
    }

    /** The last-orders tab asks for the last orders (t=3), as the groupon and sale last-order tabs do. */
    @Test
    public void movieLastOrdersTabShowsTheLastOrders() throws Exception {
        // Opens the movie orders, then a direct transaction puts the last-orders fragment into the
        // wait tab's container; its list must load the old order.
        Activity orders = list(R.id.my_movie_layout_v2, com.garravio.brinotra.user.movie.MyMovieOrderListActivityV2.class, "星际漫游");
        ((android.support.v4.app.FragmentActivity) orders).getSupportFragmentManager().beginTransaction()
                .replace(R.id.movie_my_order_list_v2_fra_wait, new com.garravio.brinotra.user.movie.MyMovieOrderListLastFragment()).commit();
        assertShows(orders, "旧日时光");
    }

    /** The old-coupons tab shows a used coupon with the used badge. */
    @Test
    public void oldCouponsShowTheUsedBadge() throws Exception {
        UserCentre.logIn();
        UserCentre.userTab();
        // The older coupons screen is opened directly by intent after login.
        Activity coupons = TestHost.open(new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                com.garravio.brinotra.user.preferential.MyPreferentialActivityV2.class));
        assertShows(coupons, "满50减10");
        // text_old switches the screen to the old coupons list.
        coupons.findViewById(R.id.text_old).performClick();
        assertShows(coupons, "满30减5");
        java.util.ArrayList<android.view.View> names = new java.util.ArrayList<>();
        coupons.getWindow().getDecorView().findViewsWithText(names, "满30减5", android.view.View.FIND_VIEWS_WITH_TEXT);
        // Starts from the name's parent and walks up until a view holds the badge, since the name
        // may be nested below the row.
        android.view.View row = (android.view.View) names.get(0).getParent();
        while (row.findViewById(R.id.right) == null) row = (android.view.View) row.getParent();
        android.widget.ImageView badge = row.findViewById(R.id.right);
        // The badge's drawable must come from ic_use, compared through the resource id Robolectric
        // records when creating it.
        assertEquals(R.drawable.ic_use, org.robolectric.Shadows.shadowOf(badge.getDrawable()).getCreatedFromResId());
    }
}
