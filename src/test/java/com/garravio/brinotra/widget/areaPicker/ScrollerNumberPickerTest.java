/*
 * Checks ScrollerNumberPicker by feeding it raw touch events: the text it reports after a default,
 * after a drag of just over two rows, and after a drag beyond its end, and what its end listener
 * hears. A second test opens the VIP card edit screen against the test host, drags each of the
 * three wheels in its area dialog forward one row, confirms, and checks the request the screen
 * sends. dragOneRow moves a wheel by just over one row, and areaRow finds the first
 * TextViewByDataView in the view tree.
 */
package com.garravio.brinotra.widget.areaPicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.MotionEvent;

import com.garravio.brinotra.R;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.more.Main;
import com.garravio.brinotra.shop.Shopping;
import com.garravio.brinotra.vipcard.ModifyVipCardInfoActivityV3;
import com.garravio.brinotra.widget.TextViewByDataView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The wheel returns the text it stops on: the default, then the item a drag of two rows brings to its middle; the area picker saves the picked county. */
@RunWith(RobolectricTestRunner.class)
public class ScrollerNumberPickerTest {

    @Test
    public void returnsTheSelectedText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScrollerNumberPicker picker = new ScrollerNumberPicker(activity);
        activity.setContentView(picker);
        final List<String> ended = new ArrayList<String>();
        picker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                ended.add(id + ":" + text);
            }

            @Override
            public void selecting(int id, String text) {
            }
        });
        picker.setData(new ArrayList<String>(Arrays.asList("1楼", "2楼", "3楼", "4楼", "5楼", "6楼")));
        // The index is zero-based: 1 selects the second item, which is the text read back below.
        picker.setDefault(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2楼", picker.getSelectedText());

        // Drag up by two rows (the rows are 40dp high), past the middle of the next rows.
        float row = 40 * activity.getResources().getDisplayMetrics().density;
        // row is 40 dp in pixels, so at density 1 it is 40. The finger goes from 200 to 160 and
        // then to 115, 85 pixels in all, just over two rows.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 200, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 200 - row, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 50, 200 - 2 * row - 5, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 50, 200 - 2 * row - 5, 0));
        assertEquals("4楼", picker.getSelectedText());
        // endSelect reports the index and the text, and index 3 is the fourth item. Only one end
        // is recorded for the whole gesture.
        assertEquals("[3:4楼]", ended.toString());

        // It cannot be dragged past the last row.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 400, 0));
        // Six more rows would carry past the sixth item, but the wheel stops on the last one.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 400 - 6 * row, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 400 - 6 * row, 0));
        assertEquals("6楼", picker.getSelectedText());
    }

    /** The VIP card's edit form (VipCardSetting) picks 江苏/苏州/吴中区 in the area dialog and sends that county's code. */
    @Test
    public void pickedCountysCodeIsSaved() throws Exception {
        // The user id and token are stored in UserData before the screen opens, so the screen
        // starts with a logged-in user.
        TestHost.serve();
        UserData.setUserUID(RuntimeEnvironment.getApplication(), "10004");
        UserData.setUserToken(RuntimeEnvironment.getApplication(), "t2_area_10004");
        Activity edit = TestHost.open(new Intent(Main.start(), ModifyVipCardInfoActivityV3.class));
        Shopping.waitShows(edit, "所在地区");
        areaRow(edit.getWindow().getDecorView()).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The wheels are dragged in order, picker1 first, one row each.
        for (int id : new int[] {R.id.picker1, R.id.picker2, R.id.picker3}) {
            dragOneRow((ScrollerNumberPicker) dialog.findViewById(id));
        }
        // Lets the wheels settle before picker3's text is read.
        TestHost.idle(300);
        assertEquals("吴中区", ((ScrollerNumberPicker) dialog.findViewById(R.id.picker3)).getSelectedText());
        dialog.findViewById(R.id.area_select).performClick();
        Shopping.click(edit, R.id.next);
        String sent = Shopping.lastRequest("MODIFY_VIP_CARD_INFO_V3");
        // The request must hold three codes joined by bars, each one extending the one before it:
        // 32, then 3205, then 320506.
        assertTrue(sent, sent.contains("32|3205|320506|"));
    }

    private static void dragOneRow(ScrollerNumberPicker picker) {
        // Just over one row: 40 dp plus 5 pixels of upward travel.
        float row = 40 * picker.getResources().getDisplayMetrics().density;
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 200, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 200 - row - 5, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 200 - row - 5, 0));
    }

    private static View areaRow(View view) {
        // Returns the first TextViewByDataView in depth-first order, or null if there is none; the
        // test takes it to be the area row.
        if (view instanceof TextViewByDataView) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = areaRow(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
