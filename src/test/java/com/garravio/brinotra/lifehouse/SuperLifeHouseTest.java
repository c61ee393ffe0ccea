/*
 * Routes home item type 102 through StartActivityUtil from the map home and checks the sub-mall
 * screen it opens. The current mall id becomes 136 and the title shows. The banner carousel gets
 * two slides and the item grid shows its four items, and then a screenshot is saved.
 */
package com.garravio.brinotra.lifehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ViewFlipper;

import com.garravio.brinotra.R;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.data.MallData;
import com.garravio.brinotra.map.MapTest;
import com.garravio.brinotra.util.StartActivityUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** The "super life house" sub-mall page (home item type 102). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SuperLifeHouseTest {

    @Test
    public void opensTheLifeHouseAsItsOwnMall() throws Exception {
        Activity home = MapTest.home();
        new StartActivityUtil(home).startActivity(new JSONObject("{\"type\":102}"), null);
        // The started screen is reached through TestHost.follow with a 3000 wait.
        final Activity life = TestHost.follow(home, 3000);
        assertTrue(life instanceof SuperLifeHouseActivity);
        // The mid read from the new screen shows it switched the app's current mall to its own.
        assertEquals("136", MallData.getMid(life));
        assertTrue(TestHost.waitFor(3000, () -> TestHost.texts(life).contains("超级生活馆")));
        // Its carousel (the banner's slides) and its items (mid 136 in Module.json).
        assertTrue(TestHost.waitFor(5000, () -> life.findViewById(R.id.view_flipper) != null
                && ((ViewFlipper) life.findViewById(R.id.view_flipper)).getChildCount() == 2));
        assertTrue(TestHost.texts(life).toString(), TestHost.texts(life).containsAll(
                Arrays.asList("生活商铺", "生活美食", "生活优惠", "生活活动")));
        TestHost.png(life, "life_house");
    }
}
