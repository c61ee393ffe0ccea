package com.garravio.brinotra.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.brinotra.map.MapView;
import com.brivono.sdk.LocationMgr;
import com.brivono.sdk.bean.LocationInfo;
import com.brivono.sdk.brinotra.bluetooth.bean.ServerBeaconInfo;
import com.brivono.sdk.brinotra.wifi.bean.ApInfo;
import com.brivono.sdk.interfaces.OnLocationDataChangeListener;
import com.brivono.sdk.util.LocationEnum;
import com.brivono.sdk.util.LocationEnum.LocationType;
import com.garravio.brinotra.FristLoginActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.shop.ShopDetailsActivityV5;
import com.garravio.brinotra.util.StartActivityUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.ArrayList;
import java.util.List;

/** The indoor map, reached from the home screen's map item (type 10) through the mall-server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest {

    /**
     * Each test is a new run of the app, but the JVM keeps the statics of the one before: drops the location and
     * beacon singletons (static fields holding their own class), as a new process would start without them.
     */
    static void freshProcess() throws Exception {
        java.lang.reflect.Field inertial = com.brivono.sdk.inertia.Inertial.class.getDeclaredField("mInstance");
        inertial.setAccessible(true);
        if (inertial.get(null) != null) {
            com.brivono.sdk.inertia.Inertial.getInstance().stopInertial(); // the old process's sensor thread ends with it
        }
        for (String name : new String[] {"com.brivono.sdk.LocationMgr", "com.brivono.sdk.brinotra.BrinotraLocMgr",
                "com.brivono.sdk.brinotra.bluetooth.BluetoothLocation", "com.brivono.sdk.brinotra.wifi.WifiLocation",
                "com.brivono.sdk.inertia.Inertial", "com.brivono.sdk.data.BeaconsData", "com.brivono.sdk.data.AdsorptionData",
                "com.brivono.sdk.adsorption.Absorption", "com.garravio.brinotra.location.SingleLocation",
                "com.garravio.brinotra.beacons.Beacons", "com.garravio.bledetector.BluetoothPushManager"}) {
            Class<?> type = Class.forName(name);
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Starts the program, with the phone's Bluetooth on, up to the home screen. */
    public static Activity home() throws Exception {
        freshProcess();
        shadowOf(bluetooth()).setEnabled(true);
        Activity home = TestHost.launch();
        if (home instanceof FristLoginActivity) {
            home = TestHost.passIntro((FristLoginActivity) home);
        }
        TestHost.idle(1000);
        return home;
    }

    /** Opens the map the way the home item does. */
    static Activity openMap() throws Exception {
        Activity home = home();
        new StartActivityUtil(home).startActivity(new JSONObject("{\"type\":10}"), null);
        final Activity map = TestHost.follow(home, 4000);
        assertTrue(map instanceof MapActivity);
        assertTrue("the floor's map loads", TestHost.waitFor(8000, () -> mapView(map).isMapReady()));
        return map;
    }

    static MapView mapView(Activity map) {
        return (MapView) map.findViewById(R.id.mapView);
    }

    /** A tap on the map at a point in map units. */
    static void tap(MapView view, float x, float y) {
        Point p = view.mapPointToScreen(new PointF(x, y));
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        TestHost.idle(300);
    }

    /** What the map view draws, as the person sees it. */
    static Bitmap drawn(MapView view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Whether the map shows something new just above the map point (icons stand on their point). */
    static boolean changedAbove(Bitmap before, Bitmap after, Point p) {
        for (int y = Math.max(0, p.y - 12); y <= p.y; y++) {
            if (before.getPixel(p.x, y) != after.getPixel(p.x, y)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the route's blue line passes the map point. */
    static boolean routeAt(MapView view, float x, float y) {
        Point p = view.mapPointToScreen(new PointF(x, y));
        int c = drawn(view).getPixel(p.x, p.y);
        return Color.blue(c) > 200 && Color.red(c) < 80 && Color.green(c) < 80;
    }

    /** Searches a shop from the map's header and hands the pick back to the map, as the search screen does. */
    static void searchShop(Activity map, String text) throws Exception {
        map.findViewById(R.id.map_search_edit).performClick();
        Intent intent = TestHost.nextStarted();
        assertEquals(MapSearchActivity.class.getName(), intent.getComponent().getClassName());
        final Activity search = TestHost.open(intent);
        ((EditText) search.findViewById(R.id.map_search_edit)).setText(text);
        assertTrue(TestHost.waitFor(3000, () -> TestHost.texts(search).contains("悦享咖啡")));
        ListView list = (ListView) find(search.findViewById(R.id.shop_search_layout), ListView.class);
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertTrue(search.isFinishing());
        shadowOf(map).receiveResult(intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        TestHost.idle(500);
    }

    static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Feeds the phone's BLE scanner iBeacon adverts of the mall's beacons (UUID of GetBTList) for ms of real time
     * (the scanner groups adverts by the wall clock), running the main looper's due work without moving its clock.
     */
    public static void feedBeacons(int major, int[] minors, int[] rssis, long ms) {
        BluetoothAdapter adapter = bluetooth();
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
                for (int i = 0; i < minors.length; i++) {
                    callback.onLeScan(null, rssis[i], advert("FDA50693A4E24FB1AFCFC6EB07647825", major, minors[i]));
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public static BluetoothAdapter bluetooth() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter();
    }

    static byte[] advert(String uuid, int major, int minor) {
        byte[] r = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, r, 0, head.length);
        for (int i = 0; i < 16; i++) {
            r[9 + i] = (byte) Integer.parseInt(uuid.substring(2 * i, 2 * i + 2), 16);
        }
        r[25] = (byte) (major >> 8);
        r[26] = (byte) major;
        r[27] = (byte) (minor >> 8);
        r[28] = (byte) minor;
        r[29] = (byte) -59;
        return r;
    }

    @Test
    public void browseFloorsTapShopCardAndDetails() throws Exception {
        Activity map = openMap();
        MapView view = mapView(map);
        assertEquals("0", view.getCurFloor().getId());
        assertTrue(TestHost.texts(map).contains("GF"));

        tap(view, 50, 28); // 花语花店's area
        assertTrue(TestHost.waitFor(3000, () -> TestHost.texts(map).contains("花语花店")));
        assertTrue(TestHost.texts(map).contains("中庭G01GF G01"));
        TestHost.png(map, "map_card");

        map.findViewById(R.id.shop_info_base_layout).performClick();
        Intent details = TestHost.nextStarted();
        assertEquals(ShopDetailsActivityV5.class.getName(), details.getComponent().getClassName());
        assertEquals(11, details.getIntExtra("sid", 0));
    }

    @Test
    public void locateMeOnce() throws Exception {
        Activity map = openMap();
        MapView view = mapView(map);
        TestHost.idle(6000); // the fix that the map asks for on opening finds no beacons
        Bitmap before = drawn(view);
        map.findViewById(R.id.map_my_location).performClick();
        feedBeacons(10000, new int[] {1, 2, 3}, new int[] {-75, -59, -75}, 1500); // near GF-2 (70, 60)
        TestHost.idle(1500);
        assertTrue("my position is marked", changedAbove(before, drawn(view), view.mapPointToScreen(new PointF(70, 60))));
    }

    @Test
    public void searchShopAndShowItOnItsFloor() throws Exception {
        final Activity map = openMap();
        final MapView view = mapView(map);
        searchShop(map, "悦享");
        assertTrue("the shop's floor loads", TestHost.waitFor(6000, () -> view.isMapReady() && "1".equals(view.getCurFloor().getId())));
        assertTrue(TestHost.waitFor(3000, () -> TestHost.texts(map).contains("A区1011F")));
        assertEquals("悦享咖啡", ((EditText) map.findViewById(R.id.map_search_edit)).getText().toString());
    }

    /** Sends one phone sensor reading to the listeners that the app registered. */
    public static void sense(int type, float... values) {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        SensorEvent event = SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(type)).setValues(values).build();
        shadowOf(sensors).sendSensorEventToListeners(event);
    }
}
