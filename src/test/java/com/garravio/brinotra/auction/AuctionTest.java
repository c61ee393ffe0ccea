/*
 * Checks auctions end to end from the home page. A helper opens the auction list, waits for its
 * rows, taps one and returns the detail screen. The tests then bid through the price field and the
 * detail button, or start the deposit payment. The server side is checked through
 * Shopping.lastRequest and Shopping.sent.
 */
package com.garravio.brinotra.auction;

import static com.garravio.brinotra.shop.Shopping.clickRow;
import static com.garravio.brinotra.shop.Shopping.next;
import static com.garravio.brinotra.shop.Shopping.waitShows;
import static com.garravio.brinotra.shop.Shopping.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.garravio.brinotra.R;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.shop.Shopping;
import com.garravio.brinotra.user.auction.MyAuctionPayActivity;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Auctions from the home page's auction item: the list, one auction, bidding, paying the deposit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AuctionTest {

    static Activity auction(int row) throws Exception {
        // Shopping.start brings up the app, and the home item AUCTION_LIST must open
        // AuctionMainActivity.
        Activity list = Shopping.home(Shopping.start(), HomeWidgetUtil.AUCTION_LIST);
        assertEquals(AuctionMainActivity.class, list.getClass());
        // Waiting for a known title ensures the list has been filled before a row is tapped.
        waitShows(list, "翡翠手镯");
        clickRow(list, row);
        Activity detail = next();
        assertEquals(AuctionDetailActivity.class, detail.getClass());
        // Gives the detail screen time to load its auction before the tests act on it.
        TestHost.idle(1500);
        return detail;
    }

    @Test
    public void browseAndBid() throws Exception {
        Activity detail = auction(0);
        waitShows(detail, "翡翠手镯");
        Shopping.type(detail, R.id.detail_center_right, "1500");
        detail.findViewById(R.id.detail_in_deposit).performClick();
        waitToast("出价成功");
        // Row 0 is auction 4001, so the accepted bid's request must carry aid=4001.
        assertTrue(Shopping.lastRequest("ADD_AUCTION_RECORD").contains("aid=4001"));
    }

    @Test
    public void aBidBelowTheCurrentPriceIsRefused() throws Exception {
        Activity detail = auction(0);
        waitShows(detail, "翡翠手镯");
        Shopping.type(detail, R.id.detail_center_right, "100");
        detail.findViewById(R.id.detail_in_deposit).performClick();
        TestHost.idle(500);
        // A bid of 100 must be refused before any bid request is sent.
        assertFalse(Shopping.sent("ADD_AUCTION_RECORD"));
    }

    @Test
    public void payTheDepositOfAnotherAuction() throws Exception {
        Activity detail = auction(1);
        // On row 1 the same button starts the deposit payment instead, and the intent must carry
        // aid 4002 and model 8.
        detail.findViewById(R.id.detail_in_deposit).performClick();
        Intent pay = Shopping.started();
        assertEquals(MyAuctionPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("4002", pay.getStringExtra("aid"));
        assertEquals(8, pay.getIntExtra("model", 0));
    }
}
