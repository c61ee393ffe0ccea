/*
 * Drives the movie booking screens under Robolectric, starting from the logged-in home screen.
 * Each test checks what the screens show and the query strings that ParkSteps.requests recorded
 * for each server action. The private helpers build on one another: films() reaches the first
 * cinema's film list, seats() goes on to the seat map of today's first show, and lockTwoSeats()
 * goes on to the payment screen of a locked order. Each test therefore starts from the stage it
 * needs. tapSeat turns grid cells into pixel positions, so seat taps and drags go through the seat
 * view's own touch handling.
 */
package com.garravio.brinotra.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.movie.seat.ChoiceMovieActivityV2;
import com.garravio.brinotra.movie.seat.SeatTableView;
import com.garravio.brinotra.park.ParkSteps;
import com.garravio.brinotra.widget.TabWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Movie jobs, from the home item "电影" through the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MovieTest {

    /** Home item "电影" → the cinemas → the first cinema's films, logged in. */
    private static Activity films() throws Exception {
        MainActivity home = ParkSteps.start();
        ParkSteps.login(home);
        ParkSteps.tap(home, "电影");
        // ParkSteps.next picks up the screen opened by the tap just before it, so taps and next
        // calls must stay in this order.
        Activity cinemas = ParkSteps.next(CinemaActivity.class);
        // The idle wait lets the cinema list load its rows; without it the tap below could find no
        // row with that name.
        TestHost.idle(1000);
        ParkSteps.tap(cinemas, "城市广场影城");
        Activity films = ParkSteps.next(MovieListActivityV3.class);
        TestHost.idle(1500);
        return films;
    }

    /** Films → "星际漫游" details → booking → today's shows → the first show's seat map. */
    private static Activity seats() throws Exception {
        Activity films = films();
        ParkSteps.tap(films, "星际漫游");
        Activity details = ParkSteps.next(MovieDetailsActivityV3.class);
        TestHost.idle(1000);
        // The booking button is clicked by id because its text is not what this step looks for.
        details.findViewById(R.id.movie_booking).performClick();
        Activity shows = ParkSteps.next(MovieSubprimeListMainActivity.class);
        TestHost.idle(1500);
        // find walks the today fragment's view tree and returns the first ListView, so any earlier
        // ListView in that tree would be used instead.
        ListView list = find((ViewGroup) shows.findViewById(R.id.fra_today), ListView.class);
        // The position and the child index both skip the header rows, so the first real show is
        // clicked. For example, with one header the click goes to position 1 and child 1.
        list.performItemClick(list.getChildAt(list.getHeaderViewsCount()), list.getHeaderViewsCount(), 0);
        Activity seats = ParkSteps.next(ChoiceMovieActivityV2.class);
        TestHost.idle(1500);
        return seats;
    }

    /**
     * Depth-first search that checks the root view itself first, then each child in index order. A
     * match nested in an earlier child wins over a later sibling, and null comes back when no view
     * has the type. The cast is guarded by isInstance.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the seat at grid column x, row y of the seat map, as a finger does. */
    private static void tapSeat(Activity seats, int x, int y) {
        SeatTableView table = (SeatTableView) seats.findViewById(R.id.seatviewcont);
        // One seat width serves both axes, so the cells are treated as square.
        float w = table.getSeatWidth();
        // Column x and row y count from zero and aim at the cell's centre. For example, with mPosX
        // 100 and width 40, column 7 lands at 100 + 7.5 × 40 = 400.
        float px = table.mPosX + (x + 0.5f) * w;
        float py = table.mPosY + (y + 0.5f) * w;
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point, with no move in between, so the view
        // sees a tap rather than a pan.
        table.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
        table.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, px, py, 0));
    }

    @Test
    public void cinemasAndFilmDetails() throws Exception {
        Activity films = films();
        List<String> texts = TestHost.texts(films);
        // All three film titles must appear on the list screen. The message prints every text
        // found if one is missing.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("星际漫游", "冬日恋曲", "城市英雄")));
        // The film list request must carry the id of the cinema that was tapped.
        assertTrue(ParkSteps.requests("GET_CINEMA_MOVIE_LIST").get(0).contains("sid=1"));
        ParkSteps.tap(films, "星际漫游");
        Activity details = ParkSteps.next(MovieDetailsActivityV3.class);
        TestHost.idle(1500);
        String sent = ParkSteps.requests("GET_MOVIE_DETAILSV2").get(0);
        // The details request carries both the film id and the cinema id, so the details screen
        // depends on both coming from the list.
        assertTrue(sent, sent.contains("fid=301") && sent.contains("sid=1"));
        texts = TestHost.texts(details);
        assertTrue(texts.toString(), texts.contains("陈远航") && texts.contains("132分钟") && texts.contains("选座购票"));
        // The comment score must match exactly; the second score only has to contain its value,
        // because that label holds other text too.
        assertEquals("9.0", ((TextView) details.findViewById(R.id.comment_txtscore_v2)).getText().toString());
        assertTrue(((TextView) details.findViewById(R.id.movie_score)).getText().toString().contains("8.6"));
        TestHost.png(details, "film_details");
    }

    @Test
    public void showsThenSeatTapSelectsSecondTapFreesSoldSeatRefused() throws Exception {
        Activity seats = seats();
        assertTrue(ParkSteps.requests("MOVIE_SUBPRIME").get(0).contains("fid=301"));
        assertTrue(ParkSteps.requests("GET_CHOICE_LIST").get(0).contains("pid=6101"));
        View chosen = seats.findViewById(R.id.movie_selected_seat);
        TextView total = (TextView) seats.findViewById(R.id.movie_total_price);

        // Grid column and seat label need not agree: column 7 of row 0 is labelled 1排7座, while
        // column 4 of row 1 is 2排5座.
        tapSeat(seats, 7, 0);
        assertTrue(chosen.isShown());
        assertTrue(TestHost.texts(seats).contains("1排7座"));
        // One seat at 45.0 gives this total.
        assertEquals("￥45.0", total.getText().toString());

        // A second tap on the same cell frees the seat: the panel hides and the total falls back
        // to zero.
        tapSeat(seats, 7, 0);
        assertFalse(chosen.isShown());
        assertEquals("￥0.0", total.getText().toString());

        // A sold seat ignores the tap, so nothing is selected and no label is added.
        tapSeat(seats, 4, 1); // 2排5座 is sold
        assertFalse(chosen.isShown());
        assertFalse(TestHost.texts(seats).contains("2排5座"));
    }

    @Test
    public void dragOnTheSeatMapLeftSelectsNoSeat() throws Exception {
        Activity seats = seats();
        SeatTableView table = (SeatTableView) seats.findViewById(R.id.seatviewcont);
        float w = table.getSeatWidth();
        // This is the same point that tapSeat(seats, 7, 0) would aim at, so only the move events
        // differ from a real selection.
        float px = table.mPosX + 7.5f * w;
        float py = table.mPosY + 0.5f * w;
        long t = SystemClock.uptimeMillis();
        // a short drag to the left (a pan), lifted on the cell where it began
        table.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
        // Two moves of 4 px and 8 px, 20 ms apart, before the lift. The view must treat any
        // movement as a pan, even one this small.
        table.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, px - 4, py, 0));
        table.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, px - 8, py, 0));
        table.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, px - 8, py, 0));
        // After the pan, neither the selection panel nor the seat label may appear.
        assertFalse(seats.findViewById(R.id.movie_selected_seat).isShown());
        assertFalse(TestHost.texts(seats).contains("1排7座"));
    }

    @Test
    public void filmDetailsFailedLoadOffersRetry() throws Exception {
        Activity films = films();
        // Stopping the server before the tap makes the details request fail.
        TestHost.stopServer();
        Activity details;
        try {
            ParkSteps.tap(films, "星际漫游");
            details = ParkSteps.next(MovieDetailsActivityV3.class);
            TestHost.idle(1500);
        } finally {
            // The finally block restarts the server even if the tap or next throws, so the retry
            // below and later tests find it running.
            TestHost.restartServer();
        }
        com.garravio.brinotra.widget.LoadingView loading =
                (com.garravio.brinotra.widget.LoadingView) details.findViewById(R.id.loadingpage);
        // A failed load must leave the failure view of the loading page on screen.
        assertTrue(loading.loadfailedView.isShown());
        // Clicking the failure view must repeat the request. The server is back, so the cast text
        // now loads.
        loading.loadfailedView.performClick();
        TestHost.idle(1500);
        assertTrue(TestHost.texts(details).toString(), TestHost.texts(details).contains("陈远航"));
    }

    /** Seats 1排7座 and 1排8座 chosen, the order submitted and its seats locked: the order's payment screen. */
    private static Activity lockTwoSeats() throws Exception {
        Activity seats = seats();
        // Columns 7 and 8 of row 0 are adjacent seats, so the expected total is 2 × 45.0 = 90.0.
        tapSeat(seats, 7, 0);
        tapSeat(seats, 8, 0);
        seats.findViewById(R.id.movie_booking).performClick();
        Activity submit = ParkSteps.next(MovieOrderSubmit.class);
        List<String> texts = TestHost.texts(submit);
        // The submit screen joins seat names with "、", so the first seat carries the separator and
        // the last does not.
        assertTrue(texts.toString(), texts.contains("1排7座、") && texts.contains("1排8座") && texts.contains("￥90.0"));
        ((TextView) submit.findViewById(R.id.phone_input)).setText("13800138000");
        // A phone number has to be entered before submit, because it is sent with the seat lock.
        submit.findViewById(R.id.submit).performClick();
        TestHost.idle(1000);
        // an unpaid order is waiting: "continue" cancels it and locks the new seats
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        TestHost.idle(1500);
        // replaceAll drops everything from "&_" on, so "oid=701&_=123" becomes "oid=701" and the
        // check ignores a trailing parameter.
        assertEquals("oid=701", ParkSteps.requests("CENCEL_MOVIE_ORDER").get(0).replaceAll("&_.*", ""));
        // Once the old order is cancelled and the seats are locked, the order's details screen
        // opens for payment.
        Activity order = ParkSteps.next(MovieOrderDetailsActivityV2.class);
        TestHost.idle(1500);
        return order;
    }

    @Test
    public void lockSeatsOrderHoldsChosenSeatsWalletStaysUnpaid() throws Exception {
        Activity order = lockTwoSeats();
        String sent = ParkSteps.requests("LOCK_SEAT").get(0);
        // The lock request lists the seat ids joined by commas and the seat names joined by a
        // full-width comma. It also carries the total, the show id picked in seats() and the phone
        // number typed in.
        assertTrue(sent, sent.contains("id=S0107,S0108") && sent.contains("sn=1排7座，1排8座") && sent.contains("p=90.0")
                && sent.contains("pid=6101") && sent.contains("mb=13800138000"));
        // The lock answer names a new order, 801, whose details are then fetched. This is not the
        // cancelled 701.
        assertTrue(ParkSteps.requests("GET_ORDER_INFO").get(0).contains("oid=801"));
        assertTrue(TestHost.texts(order).contains("订单号：M201612140801"));

        // Choosing the wallet row and submitting sends pay type 2 for the order.
        ParkSteps.tap(order, "支付宝");
        order.findViewById(R.id.submit).performClick();
        TestHost.idle(1500);
        sent = ParkSteps.requests("PAY_MOVIEORDER_V2").get(0);
        assertTrue(sent, sent.contains("pt=2") && sent.contains("oid=801"));
        // No screen is started and the order screen stays open, so the wallet choice alone
        // completes nothing.
        assertEquals(null, TestHost.nextStarted());
        assertFalse(order.isFinishing());
    }

    @Test
    public void payByMemberCard() throws Exception {
        Activity order = lockTwoSeats();
        ParkSteps.tap(order, "会员卡支付");
        order.findViewById(R.id.submit).performClick();
        Activity card = ParkSteps.next(VipPaymentActivity.class);
        TestHost.idle(1500);
        List<String> texts = TestHost.texts(card);
        // The card screen shows the balance and the balance after payment that the card answer
        // gives.
        assertTrue(texts.toString(), texts.contains("￥200.0") && texts.contains("(支付后余额：￥70.0)"));
        // the cinema member login (VipPaymentWebViewActivity) stores a token that is still valid
        com.garravio.brinotra.data.MovieData.setMovieToken(card, "mt_10001");
        com.garravio.brinotra.data.MovieData.setMovieExpires(card, "2099-12-31 23:59:59");
        card.findViewById(R.id.submit).performClick();
        TestHost.idle(1500);
        String sent = ParkSteps.requests("PAY_MOVIEORDER_V2").get(0);
        // A card payment is pay type 6 and sends the stored token.
        assertTrue(sent, sent.contains("pt=6") && sent.contains("oid=801") && sent.contains("t=mt_10001"));
        Intent tickets = TestHost.nextStarted();
        // A paid order opens the tickets list and closes the card screen.
        assertEquals(com.garravio.brinotra.user.movie.MyMovieTicketsActivity.class.getName(), tickets.getComponent().getClassName());
        assertTrue(card.isFinishing());
    }

    @Test
    public void rechargeAlipayRowStartsThePayment() throws Exception {
        Activity order = lockTwoSeats();
        // the cinema answers this member token with a balance (50) below the order's price
        com.garravio.brinotra.data.MovieData.setMovieToken(order, "mt_low_10001");
        ParkSteps.tap(order, "会员卡支付");
        order.findViewById(R.id.submit).performClick();
        // The card screen opens first and then passes straight on to the shortfall screen, so both
        // are picked up in turn.
        ParkSteps.next(VipPaymentActivity.class);
        Activity shortOf = ParkSteps.next(VipPaymentInadequateActivity.class);
        shortOf.findViewById(R.id.recharge).performClick();
        Activity recharge = ParkSteps.next(VipPaymentRechargeActivity.class);
        TestHost.idle(1500);
        // The payment result is queued before the tap, so the recharge row's payment returns it at
        // once.
        PayTask.setNextResultForTest("resultStatus={9000};memo={};result={success=\"true\"}");
        ParkSteps.tap(recharge, "支付宝");
        // waitFor polls for up to 3000 ms until the latest toast reads the success text.
        assertTrue(TestHost.waitFor(3000, () -> "支付成功".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void showsKeepTheFilmWhenTheScreenIsRebuilt() throws Exception {
        ParkSteps.tap(films(), "星际漫游");
        Activity details = ParkSteps.next(MovieDetailsActivityV3.class);
        TestHost.idle(1000);
        details.findViewById(R.id.movie_booking).performClick();
        // The intent that started the shows screen is kept so a controlled copy can be built from
        // it.
        Intent booking = ParkSteps.next(MovieSubprimeListMainActivity.class).getIntent();
        // setup runs the copy through create, start and resume, which lets the test call recreate
        // on it later.
        ActivityController<MovieSubprimeListMainActivity> shows =
                Robolectric.buildActivity(MovieSubprimeListMainActivity.class, booking).setup();
        ((TabWidget) shows.get().findViewById(R.id.tab)).setTabSelect(1); // tomorrow, then the day after
        ((TabWidget) shows.get().findViewById(R.id.tab)).setTabSelect(2);
        TestHost.idle(1500);
        // recreate destroys the screen and builds it again, as a configuration change does.
        shows.recreate(); // the screen turns: the system rebuilds the day lists
        TestHost.idle(1500);
        // Every shows request, including those made after the rebuild, must still name the film
        // and the cinema. So the rebuilt day lists read them from the intent, not from state lost
        // in recreate.
        for (String sent : ParkSteps.requests("MOVIE_SUBPRIME")) {
            assertTrue(sent, sent.contains("fid=301") && sent.contains("sid=1"));
        }
    }

    @Test
    public void ticketScreenClosedBeforeItsWaitingAnswerAsksNoMore() throws Exception {
        ParkSteps.login(ParkSteps.start());
        // Only the order id goes in the intent; the ticket details come from the server.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                com.garravio.brinotra.user.movie.MyMovieTicketsActivityV2.class).putExtra("oid", "702");
        // create starts the details request and destroy ends the screen at once, so the answer
        // arrives with no live screen.
        Activity tickets = Robolectric.buildActivity(com.garravio.brinotra.user.movie.MyMovieTicketsActivityV2.class, intent)
                .create().destroy().get();
        TestHost.idle(3000); // the answer (status 1, waiting for the ticket) arrives after the screen is gone
        // The answer is still applied to the destroyed screen's views, which is why the film name
        // reads there.
        assertEquals("冬日恋曲", ((TextView) tickets.findViewById(R.id.my_ticket_movie_name)).getText().toString());
        // Status 1 means the ticket is still awaited, yet only one request is made, so no further
        // polling starts after destroy.
        assertEquals(1, ParkSteps.requests("GET_MYTICKET_DETAILS").size());
    }
}
