/*
 * Checks the custom list widgets by building each one in a bare Activity and driving it with
 * synthetic MotionEvents or clicks. Listener callbacks are appended to the shared calls list, and
 * the test compares calls.toString() with the expected order, so an empty list reads "[]". drag
 * and swipe send a down, a run of moves and an up, then run the main looper so posted scrolls and
 * callbacks finish. texts and findText walk the view tree through collect, and they see only
 * TextViews that are shown and have a height.
 */
package com.garravio.brinotra.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The list widgets' rules: XListView calls onRefresh when pulled down past its header and onLoadMore from its
 * footer; SlideView reports open when slid past half its delete area and shrinks back; CountDownTimeView
 * calls update when it reaches zero.
 */
@RunWith(RobolectricTestRunner.class)
public class ListWidgetsTest {

    private Activity activity;
    /**
     * JUnit builds a new instance per test, so calls starts empty in each one. The slide test also
     * clears it between its steps.
     */
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() {
        // setup() takes the Activity through create, start and resume, so the content set later
        // gets measured once the looper idles.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void xListViewCallsRefreshAndLoadMore() {
        XListView list = new XListView(activity);
        List<String> rows = new ArrayList<String>();
        for (int i = 1; i <= 5; i++) {
            rows.add("第" + i + "行");
        }
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                calls.add("refresh");
            }

            @Override
            public void onLoadMore() {
                calls.add("loadMore");
            }
        });
        activity.setContentView(list);
        // Runs layout first, because the drags below depend on the measured header and the footer
        // being on screen.
        idle();

        // A short pull springs back; a pull past the header's height refreshes.
        drag(list, 100, 150);
        assertEquals("[]", calls.toString());
        // From 100 to 300 is a 200-pixel pull, long enough to pass the header; the 50-pixel pull
        // before it was too short.
        drag(list, 100, 300);
        assertEquals("[refresh]", calls.toString());
        assertTrue(texts(list).contains("正在刷新…"));
        list.stopRefresh();
        idle();
        // stopRefresh together with an idle must take the refreshing label off screen.
        assertTrue(!texts(list).contains("正在刷新…"));

        // The footer asks for more once until stopLoadMore.
        TextView more = findText(list, "查看更多");
        more.performClick();
        // The second click arrives while a load is still pending, so calls gains only one
        // loadMore.
        more.performClick();
        assertEquals("[refresh, loadMore]", calls.toString());
        list.stopLoadMore();
        // The footer is looked up again by its text, and after stopLoadMore a click fires loadMore
        // once more.
        findText(list, "查看更多").performClick();
        assertEquals("[refresh, loadMore, loadMore]", calls.toString());
    }

    @Test
    public void slideViewReportsOpenAndShrinksBack() {
        SlideView slide = new SlideView(activity);
        TextView content = new TextView(activity);
        content.setText("一行内容");
        slide.setContentView(content);
        slide.setOnSlideListener(new SlideView.OnSlideListener() {
            @Override
            public void onSlide(View view, int status) {
                calls.add("" + status);
            }
        });
        activity.setContentView(slide);
        idle();
        // The holder's width is read only after layout, and the swipes below use it as the delete
        // area's width.
        int holder = slide.findViewById(com.garravio.brinotra.R.id.holder).getWidth();

        // Slid less than half the delete area: closes again.
        swipe(slide, 200, 200 - holder / 4);
        assertEquals(0, slide.getScrollX());
        assertEquals("[" + SlideView.SLIDE_STATUS_START_SCROLL + ", " + SlideView.SLIDE_STATUS_OFF + "]", calls.toString());

        calls.clear();
        // A swipe of the full holder width leaves scrollX equal to holder, with ON reported after
        // START_SCROLL.
        swipe(slide, 200, 200 - holder);
        assertEquals(holder, slide.getScrollX());
        assertEquals("[" + SlideView.SLIDE_STATUS_START_SCROLL + ", " + SlideView.SLIDE_STATUS_ON + "]", calls.toString());

        calls.clear();
        // shrink reports only OFF and sends no START_SCROLL.
        slide.shrink();
        assertEquals(0, slide.getScrollX());
        assertEquals("[" + SlideView.SLIDE_STATUS_OFF + "]", calls.toString());
    }

    @Test
    public void countDownCallsUpdateAtZero() {
        CountDownTimeView time = new CountDownTimeView(activity);
        activity.setContentView(time);
        time.setOnUpdate(new CountDownTimeView.OnUpdateListener() {
            @Override
            public void update() {
                calls.add("update");
            }
        });
        // Judging by the text asserted below, this puts two seconds on the clock: one second later
        // it reads 00:00:01, one more and it reads 00:00:00.
        time.setTime(0, 0, 0, 2);
        time.start();
        // idleFor advances the paused main looper's clock and runs every tick due within that
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("0天 00:00:01", time.getText().toString());
        assertEquals("[]", calls.toString());
        // The second tick brings the clock to zero, and that is when update fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("0天 00:00:00", time.getText().toString());
        assertEquals("[update]", calls.toString());
        // Three more seconds go by with no second update, so the timer fires only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("[update]", calls.toString());
    }

    @Test
    public void autoScrollRowTakesSwipesWithoutItems() {
        // the home page's scrolling row, touched before its list comes and after an empty list came
        AutoScrollHorizontalScrollView row = new AutoScrollHorizontalScrollView(activity, null);
        activity.setContentView(row);
        idle();
        swipe(row, 300, 100);
        // An empty JSONArray with null for the other arguments, so there are no items to scroll.
        row.setShowContent(new JSONArray(), null, activity, null);
        row.startAutoScroll(true);
        swipe(row, 300, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // scrollX stays at 0 because an empty row has nothing to scroll, even after the swipes and
        // auto scroll.
        assertEquals(0, row.getScrollX());
    }

    @Test
    public void refreshedImageCheckStartsUnsolved() {
        ImageVerifyView login = new ImageVerifyView(activity, null);
        // Checks a solved state first, so the assertion after refresh proves that refresh resets
        // it.
        solve(login, login::getImgVerifyResult);
        login.refresh();
        assertTrue(!login.getImgVerifyResult());

        ImageVerifyViewV2 register = new ImageVerifyViewV2(activity, null);
        solve(register, register::getImgVerifyResult);
        register.refresh();
        assertTrue(!register.getImgVerifyResult());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void selectedTabFillsWithTheSelectColourWherever() {
        TabWidget tabs = new TabWidget(activity, null);
        // The listener records the tapped position. The test reads only colours and never looks at
        // calls.
        tabs.init(new String[] {"全部", "未使用", "已使用"}, position -> calls.add("" + position));
        activity.setContentView(tabs);
        idle();
        int select = activity.getResources().getColor(com.garravio.brinotra.R.color.tab_select_bg);
        for (int i = 0; i < 3; i++) {
            tabs.setTabSelect(i);
            idle();
            // The children of tab_lin are the tab cells in order, so child i is the tab that was
            // just selected.
            View cell = ((android.view.ViewGroup) tabs.findViewById(com.garravio.brinotra.R.id.tab_lin)).getChildAt(i);
            Bitmap drawn = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
            cell.draw(new Canvas(drawn));
            // Pixel (4, 4) sits near the cell's corner. NATIVE graphics mode makes draw render
            // real pixels, which lets the selected colour be read back.
            assertEquals("cell " + i, select, drawn.getPixel(4, 4));
        }
    }

    /** Taps each tile round once, stopping when the check passes. */
    private static void solve(View verify, java.util.function.BooleanSupplier solved) {
        int[] tiles = {com.garravio.brinotra.R.id.img_verify_1, com.garravio.brinotra.R.id.img_verify_2,
                com.garravio.brinotra.R.id.img_verify_3, com.garravio.brinotra.R.id.img_verify_4};
        // Because of i / 4, i = 0 to 3 taps tile 1, 4 to 7 taps tile 2, and so on. Each tile gets
        // up to four taps in a row, and the loop stops as soon as the check reports solved.
        for (int i = 0; i < 16 && !solved.getAsBoolean(); i++) {
            verify.findViewById(tiles[i / 4]).performClick();
        }
        // Fails if all 16 taps did not solve the check.
        assertTrue(solved.getAsBoolean());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger down at y=from moving in steps to y=to, then up. */
    private static void drag(View view, int from, int to) {
        // The arguments to obtain are downTime, eventTime, action, x, y and metaState. x stays
        // fixed at 50.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, from, 0));
        // Steps toward to by at most 10 in either direction. For 100 to 150 the moves go 100, 110
        // and on up to 140, and the loop ends when y reaches 150.
        for (int y = from; y != to; y += Integer.signum(to - y) * Math.min(10, Math.abs(to - y))) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        // The loop never sends a move at to itself, so this one does.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, to, 0));
        idle();
    }

    /** A finger down at x=from moving left in steps to x=to, then up. */
    private static void swipe(View view, int from, int to) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 10, 0));
        // Moves only leftward, in steps of 5. For 200 to 150 it sends 200 through 155, and the
        // line after it adds 150. If to is at or above from, the loop sends nothing.
        for (int x = from; x > to; x -= 5) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to, 10, 0));
        idle();
    }

    private static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        // The one-element array fills the found slot that collect expects; texts ignores whatever
        // it holds.
        collect(root, null, out, new TextView[1]);
        return out;
    }

    private static TextView findText(View root, String text) {
        TextView[] found = new TextView[1];
        collect(root, text, new ArrayList<String>(), found);
        // Stays null when nothing matches. When several match, the last one walked wins.
        return found[0];
    }

    private static void collect(View view, String text, List<String> out, TextView[] found) {
        // Hidden or zero-height TextViews are skipped, so both texts and findText report only what
        // is visible.
        if (view instanceof TextView && view.isShown() && view.getHeight() > 0) {
            out.add(((TextView) view).getText().toString());
            if (((TextView) view).getText().toString().equals(text)) {
                found[0] = (TextView) view;
            }
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text, out, found);
            }
        }
    }
}
