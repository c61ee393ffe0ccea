/*
 * Checks the beacon shake lottery screen, which StartActivityUtil opens from the home page for
 * type 106. One test feeds accelerometer readings and beacon sightings through MapTest and waits
 * for the prize dialog. The other leaves the screen and checks that no ShakeListener is still
 * registered with the SensorManager. texts gathers a view tree's non-empty texts so a dialog's
 * content can be matched.
 */
package com.garravio.brinotra.shake;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.Sensor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.map.MapTest;
import com.garravio.brinotra.util.ShakeListener;
import com.garravio.brinotra.util.StartActivityUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** Shake the phone near the mall's prize beacons (home item type 106). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShakeLotteryTest {

    /**
     * The walk is depth first: a view's own text is added before its children are visited. The
     * same list is filled and returned, so callers pass a fresh list each time.
     */
    public static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    // Rule: a shake near a prize beacon of the server's list wins that beacon's prize.
    @Test
    public void shakingNearAPrizeBeaconWinsItsPrize() throws Exception {
        // MediaInfo(500, 0) gives every media source a 500 ms length with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0)); // the shake sound plays
        Activity home = MapTest.home();
        new StartActivityUtil(home).startActivity(new JSONObject("{\"type\":106}"), null);
        // The screen that home starts is taken within 3000 ms.
        final Activity shake = TestHost.follow(home, 3000);
        assertTrue(shake instanceof ShakeLotteryByBeaconsActivity);

        // A zero reading comes first and a strong one 100 ms later, so the listener sees a change
        // over time rather than a single value.
        MapTest.sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 0);
        Thread.sleep(100);
        MapTest.sense(Sensor.TYPE_ACCELEROMETER, 40, 0, 0); // a shake
        TestHost.idle(100);
        // The prize beacon (major 100, minor 11 of GROUPON_BEACONS) is near for the 3 s scan window.
        MapTest.feedBeacons(100, new int[] {11}, new int[] {-60}, 3500);
        // The dialog is polled because the win comes after the scan window. Each poll prints the
        // dialog's texts and passes once the first-prize line is among them.
        assertTrue(TestHost.waitFor(3000, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Before any dialog exists getLatestDialog is null, so an empty list keeps the poll
            // going instead of throwing.
            List<String> t = d == null ? new ArrayList<String>() : texts(d.getWindow().getDecorView(), new ArrayList<String>());
            System.out.println("shake dialog " + t);
            return t.contains("恭喜您获得一等奖！");
        }));
    }

    // Rule: once the shake screen is left, shaking the phone no longer reaches it.
    @Test
    public void leavingTheScreenStopsListeningForShakes() throws Exception {
        Activity home = MapTest.home();
        new StartActivityUtil(home).startActivity(new JSONObject("{\"type\":106}"), null);
        final Activity shake = TestHost.follow(home, 3000);
        assertTrue(shake instanceof ShakeLotteryByBeaconsActivity);
        // finish alone does not run onDestroy under Robolectric, so it is called directly on the
        // next line before the listeners are read.
        shake.finish();
        ((ShakeLotteryByBeaconsActivity) shake).onDestroy();
        SensorManager sensors = (SensorManager) shake.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        // Every listener still held by the shadow SensorManager is checked, and any ShakeListener
        // among them fails the test.
        for (SensorEventListener listener : shadowOf(sensors).getListeners()) {
            assertFalse("shake listener left registered", listener instanceof ShakeListener);
        }
    }
}
