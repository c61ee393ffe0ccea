/*
 * Checks that an indoor position near a shop raises that shop's offer dialog. It loads the mall
 * configuration from the test server's data file, switches beacon pushes on and stores the
 * configuration for the current mall. It then starts Beacons, feeds simulated beacon readings and
 * waits for the dialog.
 */
package com.garravio.brinotra.beacons;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.map.MapTest;
import com.garravio.brinotra.shake.ShakeLotteryTest;
import com.garravio.brinotra.util.Common;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Location-triggered promotions: an indoor fix near a shop brings its offer up as a dialog on the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeaconsTest {

    @Test
    public void anIndoorFixNearAShopShowsItsOffer() throws Exception {
        final Activity home = MapTest.home();
        assertTrue(home instanceof MainActivity);
        // The mall's config (MALL_CONFIG of the stand-in) with beacon pushes switched on, stored and started
        // as MallUtil does when the server answers.
        JSONObject config = new JSONObject(new String(Files.readAllBytes(
                new File("stubs/server/api/MALL_CONFIG.json").toPath()), StandardCharsets.UTF_8)).getJSONObject("data");
        config.put("isUseBeacons", 1);
        // The configuration is stored under the current mall's id before runBeacons, so Beacons
        // starts with isUseBeacons set to 1.
        new MallConfigDB(home).insertMallInfo(Common.getMid(home), config.toString());
        Beacons.getInstance(home).runBeacons();

        // Three readings, minors 1 to 3, with the middle one strongest at -59 against -75 for the
        // other two.
        MapTest.feedBeacons(10000, new int[] {1, 2, 3}, new int[] {-75, -59, -75}, 1500); // on GF near (70, 60)
        assertTrue(TestHost.waitFor(4000, () -> {
            // Until a dialog opens, the latest dialog is null and the check sees an empty text
            // list.
            Dialog d = ShadowDialog.getLatestDialog();
            List<String> t = d == null ? new ArrayList<String>() : ShakeLotteryTest.texts(d.getWindow().getDecorView(), new ArrayList<String>());
            // Both the shop name and its offer text must appear on the dialog.
            return t.contains("悦享咖啡") && t.contains("您正在悦享咖啡附近，到店出示本消息享第二杯半价。");
        }));
    }
}
