/*
 * Checks choosing a city. The mall list's city button must ask for CityListActivity. Once the
 * cities have loaded, tapping 上海市 in the grid must store the city, set the CITY_LIST result and
 * finish the screen.
 */
package com.garravio.brinotra.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.data.MallData;
import com.garravio.brinotra.mall.MallListActivityV2;
import com.garravio.brinotra.more.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J4 choose a city: the mall list's city button opens CityListActivity (GET_CITYLIST_V2); a tap stores the city. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CityTest {

    @Test
    public void chooseACity() throws Exception {
        MainActivity main = Main.start();
        // MainActivity's mall header opens the mall list this way
        MallListActivityV2 malls = (MallListActivityV2) TestHost.open(new Intent(main, MallListActivityV2.class));
        // new_share is the mall list's city button, and its tap must request CityListActivity.
        malls.findViewById(R.id.new_share).performClick();
        Intent next = TestHost.nextStarted();
        assertEquals(CityListActivity.class.getName(), next.getComponent().getClassName());
        final CityListActivity cities = (CityListActivity) TestHost.open(next);
        // Waits up to 5 s for the city list to arrive and render.
        assertTrue(TestHost.waitFor(5000, () -> TestHost.texts(cities).contains("上海市")));
        GridView grid = (GridView) cities.findViewById(R.id.grid);
        int shanghai = -1;
        for (int i = 0; i < grid.getChildCount(); i++) {
            // The index of the last matching child is kept and passed below as both the position
            // and the id.
            if (Main.texts(grid.getChildAt(i)).contains("上海市")) {
                shanghai = i;
            }
        }
        grid.performItemClick(grid.getChildAt(shanghai), shanghai, shanghai);
        assertEquals("上海", MallData.getCity(cities)); // the list drops 市
        assertEquals(CityListActivity.CITY_LIST, shadowOf(cities).getResultCode());
        // After storing the choice the screen must be closing.
        assertTrue(cities.isFinishing());
    }
}
