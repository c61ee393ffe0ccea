/*
 * Walks the restaurant features reached from the home page's food item: the list, the reservation
 * form, the dish menu, and taking a queue number again for one that was missed. foodList() is the
 * common start and waits for a known restaurant so its rows exist. rowButton() and pick() reach
 * screens that a list row or a form field starts. Each flow first provokes a local validation
 * toast and asserts that no request was sent. It then fills in the missing input and checks that
 * the request text carries the restaurant id and the chosen values, and which screen starts
 * afterwards.
 */
package com.garravio.brinotra.food;

import static com.garravio.brinotra.shop.Shopping.click;
import static com.garravio.brinotra.shop.Shopping.waitShows;
import static com.garravio.brinotra.shop.Shopping.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.shop.Shopping;
import com.garravio.brinotra.user.food.MyFoodQueueDetailsActivityV3;
import com.garravio.brinotra.user.food.MyFoodQueueListActivityV3;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Restaurants from the home page's food item: the list, reserving a table, ordering dishes, taking a queue number. */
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
        // The picker is started for a result, so its intent is read from the form's shadow, and
        // the picker is then opened by hand from that intent.
        IntentForResult req = shadowOf(form).getNextStartedActivityForResult();
        TestHost.nextStarted();
        Activity picker = TestHost.open(req.intent);
        Shopping.clickRow(picker, 0);
        if (confirm) {
            click(picker, R.id.new_share);
        }
        // Choosing a row, and confirming where needed, must finish the picker; only then are its
        // result code and result intent final.
        assertTrue(picker.isFinishing());
        // Robolectric does not hand results back by itself, so the picker's result goes to the
        // form as onActivityResult would receive it, and idle(300) lets the form update its
        // fields.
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
        // The row is built straight from the adapter, so its reserve button can be clicked without
        // the list being scrolled or laid out.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.scheduled_rel).performClick();
        Activity form = Shopping.next();
        assertEquals(FoodScheduledActivity.class, form.getClass());

        // Missing fields are reported one at a time, party size first and then time, and
        // SCHEDULED_v2 stays unsent while either is missing.
        click(form, R.id.book_now);
        waitToast("请选择就餐人数");
        pick(form, R.id.number_rel, false);
        click(form, R.id.book_now);
        waitToast("请选择就餐时间");
        assertFalse(Shopping.sent("SCHEDULED_v2"));

        // The time picker needs its confirm button after the row tap; the party-size and seat
        // pickers finish on the row tap alone.
        pick(form, R.id.time_rel, true);
        pick(form, R.id.sit_rel, false);
        Shopping.type(form, R.id.name, "张三");
        Shopping.type(form, R.id.phone, "13800138000");
        click(form, R.id.book_now);
        TestHost.idle(1000);
        // The message argument prints the whole request if sid=603 is absent.
        assertTrue(Shopping.lastRequest("SCHEDULED_v2"), Shopping.lastRequest("SCHEDULED_v2").contains("sid=603"));
    }

    /** Taps a button of restaurant row i and opens what it starts. */
    static Activity rowButton(Activity list, int i, int id) throws Exception {
        AdapterView<?> rows = Shopping.list(list.getWindow().getDecorView());
        rows.getAdapter().getView(i, null, rows).findViewById(id).performClick();
        return Shopping.next();
    }

    @Test
    public void orderDishesAndConfirm() throws Exception {
        Activity menu = rowButton(foodList(), 0, R.id.menu_rel);
        assertEquals(FoodMenuActivityV2.class, menu.getClass());
        waitShows(menu, "捞派毛肚");
        click(menu, R.id.order_now);
        waitToast("您还没有点菜");
        assertFalse(Shopping.sent("POST_FOOD_MENU"));

        ListView dishes = (ListView) menu.findViewById(R.id.dishes_right_list);
        // The first dish row is looked up again before the second tap, so each click goes to the
        // row the list currently holds.
        View plus = dishes.getChildAt(0).findViewById(R.id.dishes_add_box).findViewById(R.id.add);
        plus.performClick();
        plus = dishes.getChildAt(0).findViewById(R.id.dishes_add_box).findViewById(R.id.add);
        plus.performClick();
        TestHost.idle(300);
        waitShows(menu, "2份");
        // Two portions show as a count of 2 and a total of 116.0, which is 58.0 per portion.
        waitShows(menu, "116.0元");
        click(menu, R.id.order_now);
        TestHost.idle(1000);
        String sent = Shopping.lastRequest("POST_FOOD_MENU");
        assertTrue(sent, sent.contains("sid=603") && sent.contains("捞派毛肚"));
        Intent confirm = Shopping.started();
        assertEquals(FoodMenuConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        // The confirmation screen receives the order through the meid extra; the default 0 comes
        // back when the extra is missing, so 7001 proves it was set.
        assertEquals(7001, confirm.getIntExtra("meid", 0));
        Activity bill = TestHost.open(confirm);
        waitShows(bill, "酸梅汤");
    }

    @Test
    public void takeAQueueNumberAgainAfterMissingIt() throws Exception {
        Activity queues = Shopping.home(Shopping.start(), HomeWidgetUtil.USER_FOOD_QUEUE_LIST);
        assertEquals(MyFoodQueueListActivityV3.class, queues.getClass());
        waitShows(queues, "川香火锅");
        Shopping.clickRow(queues, 1); // the missed number
        Activity details = Shopping.next();
        assertEquals(MyFoodQueueDetailsActivityV3.class, details.getClass());
        waitShows(details, "B005");
        click(details, R.id.requeque);
        Activity form = Shopping.next();
        assertEquals(FoodCollarNumberActivityV2.class, form.getClass());
        Shopping.type(form, R.id.name, "张三");
        Shopping.type(form, R.id.phone, "13800138000");
        // The same position is fed after each submit tap, answering the location request the form
        // makes when asked to submit.
        BDLocation here = new BDLocation();
        here.setLatitude(39.9);
        here.setLongitude(116.4);
        click(form, R.id.food_get);
        LocationClient.feedLocation(here);
        waitToast("请选择就餐人数");
        assertFalse(Shopping.sent("SUBMIT_COLLAR_NUMBER_V2"));

        // Row 3 of the form's party-size list is sent as peopleNum=4, one more than the index.
        Shopping.clickRow(form, 3);
        click(form, R.id.food_get);
        LocationClient.feedLocation(here);
        TestHost.idle(1000);
        String sent = Shopping.lastRequest("SUBMIT_COLLAR_NUMBER_V2");
        // The sid is 232, not the food list's 603, because this form was reached from the missed
        // queue entry. The null check turns a request that was never sent into a plain assertion
        // failure.
        assertTrue(sent, sent != null && sent.contains("sid=232") && sent.contains("peopleNum=4"));
        // After a successful submit the queue list is started again.
        assertEquals(MyFoodQueueListActivityV3.class.getName(), Shopping.started().getComponent().getClassName());
    }
}
