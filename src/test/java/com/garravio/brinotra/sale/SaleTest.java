/*
 * Walks the sale flow in Robolectric through the Shopping helpers. saleItem goes from the home
 * item to the sale list, opens the first row and returns the detail screen; most tests continue
 * from there. pick selects one entry of a size or colour GridView once its adapter has loaded, so
 * the order button can open the order form. Other tests open the older list and the pay screen
 * directly by intent after Shopping.start() has prepared the app. Expected values such as order id
 * 9001 and a total of 398 depend on the served data.
 */
package com.garravio.brinotra.sale;

import static com.garravio.brinotra.shop.Shopping.click;
import static com.garravio.brinotra.shop.Shopping.clickRow;
import static com.garravio.brinotra.shop.Shopping.next;
import static com.garravio.brinotra.shop.Shopping.waitShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.shop.Shopping;
import com.garravio.brinotra.user.sale.MySaleDetailsActivityV2;
import com.garravio.brinotra.widget.PlusMinusBox;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Sales from the home page's sale item: the list, an item, choosing its size and colour, and ordering it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaleTest {

    /**
     * The class checks pin the exact screen types reached from the home item; each wait for the
     * item name keeps later steps from running before the network load fills the screen.
     */
    static Activity saleItem() throws Exception {
        Activity list = Shopping.home(Shopping.start(), HomeWidgetUtil.SALE_LIST);
        assertEquals(SaleListActivityV2.class, list.getClass());
        waitShows(list, "羊绒围巾（特卖）");
        clickRow(list, 0);
        Activity item = next();
        assertEquals(SaleDetailsActivityV3.class, item.getClass());
        waitShows(item, "羊绒围巾（特卖）");
        return item;
    }

    static void pick(Activity a, int grid, final int i) throws Exception {
        final GridView g = (GridView) a.findViewById(grid);
        // Waits until the grid holds at least i+1 entries, since specs load asynchronously.
        // performItemClick then gets the adapter's view, position and id, so the grid's listener
        // runs as it would for a tap.
        assertTrue(TestHost.waitFor(3000, () -> g.getAdapter() != null && g.getAdapter().getCount() > i));
        g.performItemClick(g.getAdapter().getView(i, null, g), i, g.getAdapter().getItemId(i));
        // A short idle lets the selection update the panel before the next step.
        TestHost.idle(300);
    }

    @Test
    public void browseAndBuyASaleItem() throws Exception {
        Activity item = saleItem();
        click(item, R.id.cart_submit); // opens the size and colour panel
        pick(item, R.id.specification_grid, 0);
        pick(item, R.id.color_grid, 0);
        // The second tap, made with both choices picked, submits the order rather than reopening
        // the panel.
        click(item, R.id.cart_submit);
        Activity order = next();
        assertEquals(SaleSubmitOrderActicity.class, order.getClass());
        waitShows(order, "羊绒围巾（特卖）");
        Shopping.type(order, R.id.user_name, "张三");
        Shopping.type(order, R.id.phone_number, "13800138000");
        click(order, R.id.confirm);
        Intent mine = Shopping.started();
        assertEquals(MySaleDetailsActivityV2.class.getName(), mine.getComponent().getClassName());
        // The new order's id 9001 and its unpaid state are handed to the user's order detail
        // screen.
        assertEquals(9001, mine.getIntExtra("oid", 0));
        assertFalse(mine.getBooleanExtra("whetherPaid", true));
    }

    @Test
    public void orderingNeedsSizeAndColour() throws Exception {
        Activity item = saleItem();
        click(item, R.id.cart_submit);
        // A second tap with nothing picked must start no activity; nextStarted returning null
        // shows nothing was launched.
        click(item, R.id.cart_submit);
        assertNull("ordered without size and colour", TestHost.nextStarted());
        pick(item, R.id.specification_grid, 0);
        click(item, R.id.cart_submit);
        assertNull("ordered without a colour", TestHost.nextStarted());
        // Colour index 1 is picked here, a different entry from the other tests, before the order
        // is allowed through.
        pick(item, R.id.color_grid, 1);
        click(item, R.id.cart_submit);
        assertEquals(SaleSubmitOrderActicity.class.getName(), Shopping.started().getComponent().getClassName());
    }

    @Test
    public void plusAddsOneAndUpdatesTheTotal() throws Exception {
        Activity item = saleItem();
        click(item, R.id.cart_submit);
        pick(item, R.id.specification_grid, 0);
        pick(item, R.id.color_grid, 0);
        click(item, R.id.add);
        assertEquals("2", ((PlusMinusBox) item.findViewById(R.id.sale_number_box)).getEditTextValue());
        // Two units give 398, so the unit price in the served data is 199. The text is parsed as a
        // double with a tolerance because it may carry decimals.
        assertEquals(398, Double.parseDouble(((TextView) item.findViewById(R.id.total_price)).getText().toString()), 0.001);
    }

    @Test
    public void tappingTheOldSaleListFooterOpensNothing() throws Exception {
        Shopping.start();
        Activity list = TestHost.open(new Intent(RuntimeEnvironment.getApplication(), SaleListActivity.class));
        waitShows(list, "羊绒围巾（特卖）");
        // Clicking the footer must start nothing, so the footer is not handled as an item.
        clickRow(list, Shopping.list(list.getWindow().getDecorView()).getCount() - 1); // the footer row
        assertNull(TestHost.nextStarted());
    }

    @Test
    public void payPageWithoutAWaitTimeShowsTheOrder() throws Exception {
        Shopping.start();
        // The pay screen is opened directly with only an order id, after start() has prepared the
        // app.
        Intent pay = new Intent(RuntimeEnvironment.getApplication(), SalePayActivity.class).putExtra("oid", 9002);
        Activity page = TestHost.open(pay);
        waitShows(page, "羊绒围巾（特卖）"); // the order has no "wt": no countdown runs
        // Idling 1.5 s would give a countdown time to close the screen if one had started; the
        // page must still be open.
        TestHost.idle(1500);
        assertFalse(page.isFinishing());
    }
}
