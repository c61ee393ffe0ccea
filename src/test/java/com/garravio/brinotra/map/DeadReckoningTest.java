package com.garravio.brinotra.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.brivono.sdk.Config.LocationConfig;
import com.brivono.sdk.LocationMgr;
import com.brivono.sdk.bean.LocationInfo;
import com.brivono.sdk.brinotra.bluetooth.bean.ServerBeaconInfo;
import com.brivono.sdk.brinotra.wifi.bean.ApInfo;
import com.brivono.sdk.inertia.InertialUpdate;
import com.brivono.sdk.inertia.Native;
import com.brivono.sdk.interfaces.OnLocationDataChangeListener;
import com.brivono.sdk.util.LocationEnum;
import com.brivono.sdk.util.PointUtil;
import com.brivono.sdk.util.LocationEnum.LocationType;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.data.MallData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Dead reckoning of the location SDK (BRINOTRA_BT), followed the way the map's navigation does
 * (LocationMgr.startNavLocation): after the first beacon fix, each step that the phone's accelerometer shows moves
 * the position 0.7 along the heading. The SDK samples the sensors on its own thread every 25 ms and counts a step
 * when the acceleration rises above 1.15 g (at least 250 ms after the last one) and falls below 1 g again, so each
 * reading is held until the step detector has taken it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeadReckoningTest {

    @Test
    public void deadReckoningMovesThePositionByTheStepsFedIn() throws Exception {
        MapTest.home();
        final List<LocationInfo> fixes = new ArrayList<LocationInfo>();
        LocationMgr.getInstance().startNavLocation(LocationType.BRINOTRA_BT, collect(fixes));
        // Beacons near GF-2 (70, 60) until the first fix, which starts dead reckoning there.
        long end = System.currentTimeMillis() + 30000;
        while (fixes.isEmpty() && System.currentTimeMillis() < end) {
            MapTest.feedBeacons(10000, new int[] {1, 2, 3}, new int[] {-75, -59, -75}, 100);
        }
        assertFalse("a beacon fix", fixes.isEmpty());
        LocationInfo start = fixes.get(fixes.size() - 1);

        // Ten steps with heading 0, along GF's corridor. The main looper stays still meanwhile, so the SDK hands the
        // position on (and re-anchors it, every 10 s) only once the walk is done.
        MapTest.sense(Sensor.TYPE_ORIENTATION, 0, 0, 0);
        for (int i = 1; i <= 10; i++) {
            final int step = i;
            MapTest.sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 1.3f * SensorManager.GRAVITY_EARTH);
            assertTrue("step " + i + " counted", until(() -> step == (Integer) detector("sStepNumber")));
            MapTest.sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 0.9f * SensorManager.GRAVITY_EARTH);
            assertTrue("step " + i + " ended", until(() -> !(Boolean) detector("sInPeak")));
        }
        // Positions are snapped to the corridor's path points, 1 apart: ten steps of 0.7 show as 7 +- 0.5.
        assertTrue("the walk shows", TestHost.waitFor(10000, () -> last(fixes).getX() - start.getX() > 6.5));
        TestHost.idle(500);
        LocationInfo walked = last(fixes);
        assertEquals("ten steps of 0.7 along the corridor", 7.0, walked.getX() - start.getX(), 0.5);
        assertEquals(start.getY(), walked.getY(), 0.5);
        assertEquals(start.getFid(), walked.getFid());
    }

    // Screens that start locating in one pass (before the SDK's handler runs) each get the fix.
    @Test
    public void listenersStartedTogetherEachGetTheFix() throws Exception {
        MapTest.home();
        final List<LocationInfo> single1 = new ArrayList<LocationInfo>(), single2 = new ArrayList<LocationInfo>();
        final List<LocationInfo> nav1 = new ArrayList<LocationInfo>(), nav2 = new ArrayList<LocationInfo>();
        LocationMgr.getInstance().startSingleLocation(LocationType.BRINOTRA_BT, collect(single1));
        LocationMgr.getInstance().startSingleLocation(LocationType.BRINOTRA_BT, collect(single2));
        LocationMgr.getInstance().startNavLocation(LocationType.BRINOTRA_BT, collect(nav1));
        LocationMgr.getInstance().startNavLocation(LocationType.BRINOTRA_BT, collect(nav2));
        assertTrue("each listener gets the fix", MapTest.feedBeaconsUntil(10000, new int[] {1, 2, 3},
                new int[] {-75, -59, -75}, 30000, () -> !single1.isEmpty() && !single2.isEmpty()
                        && !nav1.isEmpty() && !nav2.isEmpty()));
    }

    // Mall 77 hangs beacons 12/1-3 on GF and 1/21-23 on 1F: their numbers join alike ("12"+"1", "1"+"21").
    @Test
    public void beaconsWhoseNumbersJoinAlikeKeepTheirFloors() throws Exception {
        MallData.setMid(RuntimeEnvironment.getApplication(), "77");
        LocationConfig.setContext(null); // a new process: the SDK starts once the home screen names mall 77
        MapTest.home();
        final List<LocationInfo> fixes = new ArrayList<LocationInfo>();
        LocationMgr.getInstance().startNavLocation(LocationType.BRINOTRA_BT, collect(fixes));
        assertTrue("a beacon fix", MapTest.feedBeaconsUntil(12, new int[] {1, 2, 3},
                new int[] {-75, -59, -75}, 30000, () -> !fixes.isEmpty()));
        assertEquals("the fix is on GF", 0, fixes.get(0).getFid());
    }

    // Rule: on a steady stroke each step's sideways drift adds up, so identical steps keep the track straight.
    @Test
    public void identicalDriftStepsAllCount() {
        InertialUpdate update = new InertialUpdate();
        update.update(new double[] {100, 100});
        assertEquals(100, update.update(new double[] {99, 90})[0], 0.001);
        assertEquals(100, update.update(new double[] {98, 80})[0], 0.001);
    }

    // Rule: a point inside a triangle is inside, also when fractional coordinates round the summed areas.
    @Test
    public void pointInsideAFractionalTriangleIsInside() {
        List<double[]> triangle = new ArrayList<double[]>();
        triangle.add(new double[] {0.1, 0.1});
        triangle.add(new double[] {0.7, 0.2});
        triangle.add(new double[] {0.3, 0.9});
        assertTrue(PointUtil.panduan(triangle, new double[] {0.3, 0.3}));
        assertFalse(PointUtil.panduan(triangle, new double[] {0.9, 0.9}));
    }

    static OnLocationDataChangeListener collect(final List<LocationInfo> fixes) {
        return new OnLocationDataChangeListener() {
            public void onLocationInertialChanged(float x, float y) {
            }
            public void onDontCorrectingInertialChanged(float x, float y) {
            }
            public void onLocationChanged(LocationEnum.LocationStatus status, LocationInfo loc) {
                fixes.add(loc);
            }
            public void onScanBeaconList(List<ServerBeaconInfo> list, String msg) {
            }
            public void onScanAPList(List<ApInfo> list, String msg) {
            }
            public void onLocation(float x, float y) {
            }
            public void onAngleChanged(float angle) {
            }
        };
    }

    static LocationInfo last(List<LocationInfo> fixes) {
        return fixes.get(fixes.size() - 1);
    }

    /** A field of the SDK's step detector (inertia.Native, read under its lock as its sampling thread writes it). */
    static Object detector(String name) throws Exception {
        Field field = Native.class.getDeclaredField(name);
        field.setAccessible(true);
        synchronized (Native.class) {
            return field.get(null);
        }
    }

    /** Polls the condition without running the main looper, for up to 10 s. */
    static boolean until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(5);
        }
        return true;
    }
}
