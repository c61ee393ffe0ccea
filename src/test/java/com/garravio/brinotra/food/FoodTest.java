package com.garravio.brinotra.food;

import static com.garravio.brinotra.shop.Shopping.click;
import static com.garravio.brinotra.shop.Shopping.waitShows;
import static com.garravio.brinotra.shop.Shopping.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.AdapterView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.shop.Shopping;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Restaurants from the home page's food item: the list and reserving a table. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FoodTest {

    static Activity foodList() throws Exception {
        Activity list = Shopping.home(Shopping.start(), HomeWidgetUtil.FOOD_LIST);
        assertEquals(FoodListActivityV2.class, list.getClass());
        waitShows(list, "海底捞火锅");
        return list;
    }

    /** Taps a picker of the reservation form, chooses its first row (and confirms) and hands the answer back. */
    static void pick(Activity form, int id, boolean confirm) throws Exception {
        click(form, id);
        IntentForResult req = shadowOf(form).getNextStartedActivityForResult();
        TestHost.nextStarted();
        Activity picker = TestHost.open(req.intent);
        Shopping.clickRow(picker, 0);
        if (confirm) {
            click(picker, R.id.new_share);
        }
        assertTrue(picker.isFinishing());
        shadowOf(form).receiveResult(req.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestHost.idle(300);
    }

    @Test
    public void findARestaurant() throws Exception {
        Activity list = foodList();
        waitShows(list, "前面还有5桌");
    }

    @Test
    public void reserveATableNeedsAPartySizeAndATime() throws Exception {
        Activity list = foodList();
        AdapterView<?> rows = Shopping.list(list.getWindow().getDecorView());
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.scheduled_rel).performClick();
        Activity form = Shopping.next();
        assertEquals(FoodScheduledActivity.class, form.getClass());

        click(form, R.id.book_now);
        waitToast("请选择就餐人数");
        pick(form, R.id.number_rel, false);
        click(form, R.id.book_now);
        waitToast("请选择就餐时间");
        assertFalse(Shopping.sent("SCHEDULED_v2"));

        pick(form, R.id.time_rel, true);
        pick(form, R.id.sit_rel, false);
        Shopping.type(form, R.id.name, "张三");
        Shopping.type(form, R.id.phone, "13800138000");
        click(form, R.id.book_now);
        TestHost.idle(1000);
        assertTrue(Shopping.lastRequest("SCHEDULED_v2"), Shopping.lastRequest("SCHEDULED_v2").contains("sid=603"));
    }
}
