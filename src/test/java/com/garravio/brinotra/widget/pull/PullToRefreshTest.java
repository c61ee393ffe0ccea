/*
 * Runs PullToRefresh and PullToRefreshV1 against a local HttpServer on a free port that serves
 * generated pages of rows, and checks which pages get asked and what the list shows. The server
 * parses pi and ps from the form body, logs each request in asked, and answers m 1 with c as the
 * whole row count and d as that page's rows. Fields set by each test pick the totals, pick a page
 * that is answered once with m 0, and decide what a pre=1 request gets. Each test shares rows with
 * the Rows adapter, and scrollToEnd moves the list to its end and calls the widget's scroll
 * callbacks directly.
 */
package com.garravio.brinotra.widget.pull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.TestHost;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The paged list: asks page pi+1 when scrolled to its end, stops after the last page (c rows), and shows the
 * caller's no-data text on an empty answer. The list's answers come from a small server of the test.
 */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

    private HttpServer server;
    /**
     * Written on the server's handler thread and read on the test thread, hence the synchronized
     * wrapper.
     */
    private final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
    /**
     * volatile because the test thread sets these and the handler thread reads them.
     */
    private volatile int total;
    private volatile int expiredTotal;
    /**
     * Page number to answer once with m 0. The handler resets it to 0 after use, and 0 means off,
     * because the pages asked start at 1.
     */
    private volatile int busyOnce;
    private String url;
    private Activity activity;
    /**
     * The same list object is filled by the widget and read by the Rows adapter and by the
     * assertions.
     */
    private final ArrayList<JSONObject> rows = new ArrayList<JSONObject>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the url is built below from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/LIST", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buf = new byte[4096];
            // Reads the whole request body, stopping once read returns no more bytes.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            int pi = 0;
            int ps = 0;
            for (String pair : body.toString("UTF-8").split("&")) {
                // The limit of 2 keeps any '=' that appears inside a value in kv[1].
                String[] kv = pair.split("=", 2);
                if (kv[0].equals("pi")) {
                    pi = Integer.parseInt(URLDecoder.decode(kv[1], "UTF-8"));
                } else if (kv[0].equals("ps")) {
                    ps = Integer.parseInt(URLDecoder.decode(kv[1], "UTF-8"));
                }
            }
            asked.add("pi=" + pi + "&ps=" + ps);
            // Any body containing pre=1 selects the expired total and puts the expired label in
            // front of each row name.
            boolean expired = body.toString("UTF-8").contains("pre=1");
            int count = expired ? expiredTotal : total;
            StringBuilder d = new StringBuilder();
            // Rows run from (pi-1)*ps up to min(count, pi*ps). With count 12 and ps 10, page 1
            // gives rows 0 to 9 and page 2 gives rows 10 and 11, numbered 11 and 12; a page 3
            // would give none.
            for (int i = (pi - 1) * ps; i < Math.min(count, pi * ps); i++) {
                d.append(d.length() > 0 ? "," : "").append("{\"n\":\"").append(expired ? "过期" : "").append("第").append(i + 1).append("项\"}");
            }
            // c always carries the whole count, not the page size.
            byte[] answer = ("{\"m\":1,\"c\":" + count + ",\"d\":[" + d + "]}").getBytes("UTF-8");
            // The busy answer replaces the page only once; busyOnce is cleared so the next request
            // for the same page gets its rows.
            if (pi == busyOnce) {
                busyOnce = 0;
                answer = "{\"m\":0,\"_e\":\"服务器忙\"}".getBytes("UTF-8");
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // The length is given up front and matches the byte array written below.
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/LIST";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // stop(0) waits no time for open exchanges, so the port is freed as the test ends.
        server.stop(0);
    }

    @Test
    public void asksNextPageAtTheEndAndStopsOnTheLastPage() throws Exception {
        total = 12;
        PullToRefresh pull = new PullToRefresh(activity);
        View view = pull.getView(url, new HashMap<String, String>(), rows, new Rows(), new PullToRefresh.IPullToRefreshListener() {
            @Override
            public void onDataLoaded(JSONObject json, ArrayList<JSONObject> arrayList) {
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // rows.get throws if the widget passes a position beyond the rows. The footer tap
                // below relies on this, since it has no assertion of its own.
                rows.get(position); // as the screens read the tapped row
            }
        });
        activity.setContentView(view);
        // The first load asks page 1 with ps 10, which brings 10 of the 12 rows.
        assertTrue(TestHost.waitFor(5000, () -> rows.size() == 10));
        ListView list = ((PullToRefreshListView) view.findViewById(R.id.refresh_list)).getRefreshableView();

        scrollToEnd(pull, list);
        assertTrue(TestHost.waitFor(5000, () -> rows.size() == 12));
        // Exactly two requests: page 2 is asked once even though the scroll callbacks ran.
        assertEquals("[pi=1&ps=10, pi=2&ps=10]", asked.toString());
        assertEquals("第12项", rows.get(11).optString("n"));

        // All c rows are in: the end of the list asks nothing more and says so.
        scrollToEnd(pull, list);
        TestHost.idle(500);
        // Still two requests after the idle: with 12 of c=12 rows loaded, no page 3 is asked.
        assertEquals(2, asked.size());
        assertTrue(TestHost.texts(activity).contains(activity.getString(R.string.listview_footer_no_more)));

        // A tap on that footer is no row: the screen is not handed its position.
        View footer = list.getChildAt(list.getChildCount() - 1);
        // The footer is the last child; the tap passes only if onItemClick is not handed a
        // position that rows.get rejects.
        float x = footer.getLeft() + footer.getWidth() / 2f;
        float y = footer.getTop() + footer.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestHost.idle(500);
    }

    @Test
    public void emptyAnswerShowsTheNoDataText() throws Exception {
        total = 0;
        // This overload takes the no-data text first and a null listener.
        View view = new PullToRefresh(activity).getView("还没有记录", url, new HashMap<String, String>(), rows, new Rows(), null);
        activity.setContentView(view);
        assertTrue(TestHost.waitFor(5000, () -> asked.size() == 1));
        TestHost.idle(300);
        assertTrue(TestHost.texts(activity).contains("还没有记录"));
        // On an empty answer only the no-data text shows, and the no-more footer does not.
        assertFalse(TestHost.texts(activity).contains(activity.getString(R.string.listview_footer_no_more)));
    }

    @Test
    public void aPageAnsweredBusyIsAskedAgainOnTheNextScroll() throws Exception {
        total = 12;
        PullToRefresh pull = new PullToRefresh(activity);
        View view = pull.getView(url, new HashMap<String, String>(), rows, new Rows(), null);
        activity.setContentView(view);
        assertTrue(TestHost.waitFor(5000, () -> rows.size() == 10));
        ListView list = ((PullToRefreshListView) view.findViewById(R.id.refresh_list)).getRefreshableView();

        // Page 2 gets the busy answer once.
        busyOnce = 2;
        scrollToEnd(pull, list);
        // asked reaching 2 shows that the busy page was asked; the next scroll asks page 2 again
        // and this time gets rows 11 and 12.
        assertTrue(TestHost.waitFor(5000, () -> asked.size() == 2));
        TestHost.idle(300);
        scrollToEnd(pull, list);
        assertTrue(TestHost.waitFor(5000, () -> rows.size() == 12));
        // Three requests, with page 2 asked twice, so the busy answer did not move the page
        // counter forward.
        assertEquals("[pi=1&ps=10, pi=2&ps=10, pi=2&ps=10]", asked.toString());
        assertEquals("第12项", rows.get(11).optString("n"));
    }

    @Test
    public void withNoCurrentRowsTheEndOfTheListAsksTheNextExpiredPage() throws Exception {
        total = 0;
        expiredTotal = 15;
        PullToRefreshV1 pull = new PullToRefreshV1(activity);
        pull.setNullJsonNode(new JSONObject().put("n", "已过期"));
        View view = pull.getView(url, new HashMap<String, String>(), rows, new Rows(), null);
        activity.setContentView(view);
        // With no current rows, the null-json node comes first, followed by the first expired
        // page: 1 + 10 = 11.
        assertTrue(TestHost.waitFor(5000, () -> rows.size() == 11));
        ListView list = ((PullToRefreshListView) view.findViewById(R.id.refresh_list)).getRefreshableView();

        scrollToEnd(pull, list);
        // Page 2 of the expired list adds rows 11 to 15, giving 1 + 15 = 16.
        assertTrue(TestHost.waitFor(5000, () -> rows.size() == 16));
        TestHost.idle(500);
        // Still 16 after the idle, so no further page was added.
        assertEquals(16, rows.size());
        assertEquals("已过期", rows.get(0).optString("n"));
        assertEquals("过期第1项", rows.get(1).optString("n"));
        assertEquals("过期第15项", rows.get(15).optString("n"));
    }

    /** Scrolls the list to its last row and lets the fling end, as a finger does. */
    private static void scrollToEnd(AbsListView.OnScrollListener pull, ListView list) {
        // Selecting near the end and then scrolling by a full list height puts the last row in
        // view; each idle lets a layout pass run.
        list.setSelection(list.getCount() - 2);
        TestHost.idle(200);
        list.scrollListBy(list.getHeight());
        TestHost.idle(200);
        // The listener methods are called directly with the list's current positions, in the order
        // a scroll that settles to idle would call them.
        pull.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getCount());
        pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * Adapter over the test's rows; each call makes a new TextView with vertical padding, so every
     * row has a height.
     */
    private class Rows extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView text = new TextView(parent.getContext());
            text.setText(rows.get(position).optString("n"));
            text.setPadding(0, 20, 0, 20);
            return text;
        }
    }
}
