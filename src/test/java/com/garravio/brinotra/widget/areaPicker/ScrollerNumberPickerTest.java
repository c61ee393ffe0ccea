package com.garravio.brinotra.widget.areaPicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The wheel returns the text it stops on: the default, then the item a drag of two rows brings to its middle. */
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
        picker.setDefault(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2楼", picker.getSelectedText());

        // Drag up by two rows (the rows are 40dp high), past the middle of the next rows.
        float row = 40 * activity.getResources().getDisplayMetrics().density;
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 200, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 200 - row, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 50, 200 - 2 * row - 5, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 50, 200 - 2 * row - 5, 0));
        assertEquals("4楼", picker.getSelectedText());
        assertEquals("[3:4楼]", ended.toString());

        // It cannot be dragged past the last row.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 400, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 400 - 6 * row, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 400 - 6 * row, 0));
        assertEquals("6楼", picker.getSelectedText());
    }
}
