/*
 * Covers the messages screen, opened from the More tab's messages row after a stored login. open()
 * sets the screen and list fields that every test reads. Row lookups map a message index past the
 * list's header. The unread count is read from the header's right-hand text. Besides checking the
 * screen, each check looks at which requests the app logged, through Main.sent.
 */
package com.garravio.brinotra.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.more.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** J6 messages: list, open one, mark read, delete; opened from the More tab's messages row, through the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageTest {

    /**
     * Both fields are set by open() and stay null until it runs.
     */
    private MessageActivity screen;
    private ListView list;

    private void open() throws Exception {
        // The login is stored after start and before the More tab opens, so the messages screen's
        // requests go out as the test user.
        MainActivity main = Main.start();
        Main.login(main);
        Main.tab(main, 5);
        View page = main.findViewById(R.id.main_more);
        assertTrue(TestHost.waitFor(5000, () -> page.findViewById(R.id.more_notice_layout_v2).isShown()));
        page.findViewById(R.id.more_notice_layout_v2).performClick();
        screen = (MessageActivity) TestHost.open(TestHost.nextStarted());
        list = (ListView) screen.findViewById(R.id.message_fragment_xlistview);
        // The list loads asynchronously, so the test waits for a known message title before any
        // row is used.
        assertTrue(TestHost.waitFor(5000, () -> TestHost.texts(screen).contains("会员日活动通知")));
    }

    /** The row of message i (the list's first child is its pull header). */
    private View row(int i) {
        // Converts a message index to a child index: headers come before message 0, and children
        // start at the first visible position. With one header and no scrolling, message 0 is
        // child 1. A row scrolled out of view gives null.
        return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
    }

    private String unread() {
        return ((TextView) screen.findViewById(R.id.text_right_of_header)).getText().toString();
    }

    @Test
    public void listAndOpenOneMessage() throws Exception {
        open();
        assertTrue(TestHost.texts(screen).contains("商场营业时间调整"));
        // Two messages start unread; opening the first one must drop the count to 1 and hide its
        // unread tag.
        assertEquals("2", unread());
        assertTrue(row(0).findViewById(R.id.message_item_is_read_tag).isShown());
        list.performItemClick(row(0), list.getHeaderViewsCount(), 0);
        Intent next = TestHost.nextStarted();
        assertEquals(MessageDetailActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(TestHost.waitFor(5000, () -> "1".equals(unread())));
        assertFalse(row(0).findViewById(R.id.message_item_is_read_tag).isShown());
        MessageDetailActivity detail = (MessageDetailActivity) TestHost.open(next);
        assertTrue(TestHost.texts(detail).toString(), TestHost.texts(detail).contains("本周六会员日，全场积分双倍，欢迎光临。"));
    }

    @Test
    public void messageMarkedReadStaysRead() throws Exception {
        open();
        // The second round marks the same message, which is already read.
        for (int round = 0; round < 2; round++) {
            // Edit mode must be on first, so the row click selects the message instead of opening
            // it.
            screen.findViewById(R.id.new_share).performClick(); // 编辑
            list.performItemClick(row(0), list.getHeaderViewsCount(), 0);
            screen.findViewById(R.id.message_fragment_footer_tag_read_btn).performClick();
            assertTrue(TestHost.waitFor(5000, () -> "1".equals(unread())));
            // A further half second gives a late second decrement time to show.
            TestHost.idle(500);
            assertEquals("1", unread()); // marking it again does not count it twice
            assertFalse(row(0).findViewById(R.id.message_item_is_read_tag).isShown());
        }
        assertTrue(Main.sent("READ_MESSAGE"));
    }

    @Test
    public void openingAReadMessageLeavesTheCount() throws Exception {
        open();
        // Message 2 is clicked at list position header count + 2.
        list.performItemClick(row(2), list.getHeaderViewsCount() + 2, 0); // 星巴克新品第二杯半价, already read
        // The app still sends RED_MESSAGE for an already read message, yet the count must stay at
        // 2.
        assertTrue(TestHost.waitFor(5000, () -> Main.sent("RED_MESSAGE")));
        TestHost.idle(1000);
        TestHost.png(screen, "messages");
        assertEquals("2", unread());
    }

    @Test
    public void deleteOneMessage() throws Exception {
        open();
        // Deleting goes through the row's holder and the confirm dialog's exit button. The deleted
        // message was unread, so the count falls from 2 to 1.
        row(0).findViewById(R.id.holder).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.exit).performClick(); // 确认
        assertTrue(TestHost.waitFor(5000, () -> !TestHost.texts(screen).contains("会员日活动通知")));
        assertEquals("1", unread());
        assertTrue(Main.sent("DELETE_MESSAGE"));
    }
}
