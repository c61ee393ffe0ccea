/*
 * Exercises the shop screens through the Shopping helpers and TestHost. shopPage goes from the
 * home item to the shop list and opens the first shop, whose sid must be 601; most tests continue
 * from that page. Actions are checked by the request the app sends, read back by request name
 * through Shopping.lastRequest, and by the text the screens show. The VIP card test stops
 * TestHost's server around one submit and restarts it in a finally block, so later steps and tests
 * see a running server. The last test rebuilds the list activity and reaches the new instance
 * through the shadow's controller.
 */
package com.garravio.brinotra.shop;

import static com.garravio.brinotra.shop.Shopping.click;
import static com.garravio.brinotra.shop.Shopping.clickRow;
import static com.garravio.brinotra.shop.Shopping.next;
import static com.garravio.brinotra.shop.Shopping.waitShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;

import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Shops from the home page's shop item: the list, a shop's page, liking and following it, its VIP card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopTest {

    static ShopDetailsActivityV5 shopPage() throws Exception {
        Activity list = Shopping.home(Shopping.start(), HomeWidgetUtil.SHOP_LIST);
        assertEquals(ShopListActivityV2.class, list.getClass());
        waitShows(list, "星巴克咖啡");
        clickRow(list, 0);
        ShopDetailsActivityV5 shop = (ShopDetailsActivityV5) next();
        // The sid extra ties the page to the first row; the like and share requests later expect
        // the same 601.
        assertEquals(601, shop.getIntent().getIntExtra("sid", 0));
        waitShows(shop, "星巴克咖啡");
        return shop;
    }

    @Test
    public void browseShopsLikeAndFollowOne() throws Exception {
        ShopDetailsActivityV5 shop = shopPage();
        waitShows(shop, "持会员卡享9.5折");
        // The count is read before liking so the expectation is relative: for example, 12 becomes
        // 13 after one like.
        String likes = ((TextView) shop.findViewById(R.id.shop_like_number)).getText().toString();
        click(shop, R.id.common_footer_details_like_layout_v2);
        TestHost.idle(500);
        // The request itself is the failure message, so a failing check shows what was actually
        // sent.
        assertTrue(Shopping.lastRequest("SHOPLIKE"), Shopping.lastRequest("SHOPLIKE").contains("sid=601"));
        assertEquals("" + (Integer.parseInt(likes) + 1), ((TextView) shop.findViewById(R.id.shop_like_number)).getText().toString());
        click(shop, R.id.common_footer_details_fav_v2);
        TestHost.idle(500);
        assertTrue(Shopping.lastRequest("FAV_SHOP"), Shopping.lastRequest("FAV_SHOP").contains("t=1"));
    }

    @Test
    public void vipCardAndRegistering() throws Exception {
        ShopDetailsActivityV5 shop = shopPage();
        final ViewGroup offers = (ViewGroup) shop.findViewById(R.id.shopdetails_discountlist_v2);
        // Offers fill in after the shop data loads, so the test polls before taking the first
        // child.
        assertTrue(TestHost.waitFor(5000, () -> offers.getChildCount() > 0));
        offers.getChildAt(0).performClick();
        Activity card = next();
        assertEquals(ShopVipCardActivity.class, card.getClass());
        waitShows(card, "凭会员卡消费享9.5折");
        click(card, R.id.new_share);
        Activity register = next();
        assertEquals(RegisterVipCardActivity.class, register.getClass());
        waitShows(register, "1990-05-20"); // the user's stored details fill the form
        Shopping.type(register, R.id.registervipcard_number, "110101199005200011");
        TestHost.stopServer(); // a failed request closes the wait dialog, so the user can send again
        try {
            click(register, R.id.registervipcard_submit);
            // The latest dialog is the wait dialog opened by the submit; it must close on the
            // failure instead of staying up.
            assertTrue(TestHost.waitFor(5000, () -> !ShadowDialog.getLatestDialog().isShowing()));
        } finally {
            // Restarting in finally keeps the server up for the rest of this test and for later
            // tests, even if the assertion fails.
            TestHost.restartServer();
        }
        // With the server back, the same button sends again and leads back to the card screen.
        click(register, R.id.registervipcard_submit);
        assertEquals(ShopVipCardActivity.class.getName(), Shopping.started().getComponent().getClassName());
        // The birth date prefilled from the stored details must reach the request as the b field.
        assertTrue(Shopping.lastRequest("SHOP_REGISTER_VIPCARD").contains("b=1990-05-20"));
    }

    @Test
    public void shareAShopPageReportsTheShare() throws Exception {
        ShopDetailsActivityV5 shop = shopPage();
        click(shop, R.id.common_footer_details_forward_v2);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Choosing a share target alone must not report the share; the report waits for the share
        // to complete.
        dialog.findViewById(R.id.weixin).performClick();
        TestHost.idle(300);
        assertFalse(Shopping.sent("SHARE_SEND_BOUNDS"));
        // completeShareForTest(200) finishes the pending share with status 200, and that
        // completion triggers the report request.
        UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL).completeShareForTest(200);
        TestHost.idle(500);
        String sent = Shopping.lastRequest("SHARE_SEND_BOUNDS");
        // rid must match the shop's 601, and rt and act must carry the values this report expects;
        // a null request fails the check instead of throwing.
        assertTrue(sent, sent != null && sent.contains("rid=601") && sent.contains("rt=4") && sent.contains("act=13"));
    }

    /** A turn of the phone rebuilds the list's fragments with no arguments; the category filter still reaches the list. */
    @Test
    public void turnedShopListStillFiltersByCategory() throws Exception {
        Activity list = Shopping.home(Shopping.start(), HomeWidgetUtil.SHOP_LIST);
        waitShows(list, "星巴克咖啡");
        // recreate rebuilds the activity as on rotation, so list then refers to the old instance.
        list.recreate();
        TestHost.idle(1500);
        // The new instance is taken from the shadow's private controller field by reflection.
        Activity again = ((org.robolectric.android.controller.ActivityController<?>) org.robolectric.util.ReflectionHelpers
                .getField(org.robolectric.Shadows.shadowOf(list), "controller")).get();
        click(again, R.id.category_text);
        TestHost.idle(1000);
        android.widget.GridView grid = (android.widget.GridView) again.findViewById(R.id.category_filter).findViewById(R.id.gridview);
        // Position 1 of the category grid is chosen, with id 1; both the label and the request
        // must follow it.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        TestHost.idle(1000);
        assertEquals("餐饮美食", ((TextView) again.findViewById(R.id.category_text)).getText().toString());
        // The last search request must carry c=1, matching the chosen grid position.
        assertTrue(Shopping.lastRequest("SEARCH_SHOPLIST"), Shopping.lastRequest("SEARCH_SHOPLIST").contains("c=1"));
    }
}
