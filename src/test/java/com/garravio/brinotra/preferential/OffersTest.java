/*
 * Covers the main screen's offers and events tabs, an older events list, and an event the user has
 * joined. Shopping.start opens the main screen and Main.tab switches tabs. waitShows waits for a
 * text, clickRow clicks a list row, and next returns the screen that row opened. Each test asserts
 * on the exact screen class or intent that a row or button leads to.
 */
package com.garravio.brinotra.preferential;

import static com.garravio.brinotra.shop.Shopping.clickRow;
import static com.garravio.brinotra.shop.Shopping.next;
import static com.garravio.brinotra.shop.Shopping.waitShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.activity.ActivitiesList;
import com.garravio.brinotra.activity.ActivitiesDetailsActivityV3;
import com.garravio.brinotra.activity.ActivitiesDetailsActivityV4;
import com.garravio.brinotra.more.Main;
import com.garravio.brinotra.shop.Shopping;
import com.garravio.brinotra.user.preferential.MyPreferentialDetailsActivityV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The offers tab (type 2) and the mall events tab (type 3) of the main screen: a list and one entry. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OffersTest {

    @Test
    public void browseOffersAndOpenOne() throws Exception {
        MainActivity main = Shopping.start();
        // Tab index 2 is the offers list; its first row must show before the click.
        Main.tab(main, 2);
        waitShows(main, "星巴克新品第二杯半价");
        clickRow(main, 0);
        Activity offer = next();
        // The exact class is compared, so a subclass or another details screen would fail.
        assertEquals(PreferentialDetailsActivityV3.class, offer.getClass());
        waitShows(offer, "星巴克新品第二杯半价");
    }

    @Test
    public void browseMallEventsAndOpenOne() throws Exception {
        MainActivity main = Shopping.start();
        Main.tab(main, 3);
        clickRow(main, 0);
        Activity event = next();
        // The events tab's first row must open the V4 details screen.
        assertEquals(ActivitiesDetailsActivityV4.class, event.getClass());
    }

    @Test
    public void tappingTheOldMallEventsFooterOpensNothing() throws Exception {
        Shopping.start();
        // The older list is opened directly, as no tab leads to it here.
        Activity list = TestHost.open(new Intent(RuntimeEnvironment.getApplication(), ActivitiesList.class));
        waitShows(list, "夏日亲子嘉年华");
        // The last row of the adapter is the footer, since getCount includes it.
        clickRow(list, Shopping.list(list.getWindow().getDecorView()).getCount() - 1); // the footer row
        assertNull(TestHost.nextStarted());
    }

    @Test
    public void aJoinedEventOpensItsTicket() throws Exception {
        // Logging in first lets the details screen report that this user has joined the event.
        Main.login(Shopping.start());
        Activity event = TestHost.open(new Intent(RuntimeEnvironment.getApplication(), ActivitiesDetailsActivityV3.class)
                .putExtra("pid", 2109)); // DISCOUNT_DETAILS answers j 1, tid 3101
        waitShows(event, "已报名");
        // Once the event shows the joined label, its ticket button opens that ticket's details.
        event.findViewById(R.id.tickets).performClick();
        Intent ticket = TestHost.nextStarted();
        assertEquals(MyPreferentialDetailsActivityV2.class.getName(), ticket.getComponent().getClassName());
        // The ticket id comes from the event's answer; 0 would mean the extra is missing.
        assertEquals(3101, ticket.getIntExtra("tid", 0));
    }
}
