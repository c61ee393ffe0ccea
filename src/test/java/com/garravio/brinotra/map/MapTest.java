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
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brinotra.map.MapView;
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

/** The indoor map, reached from the home screen's map item (type 10) through the mall-server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest {

    /** Starts the program and opens the map the way the home item does. */
    static Activity openMap() throws Exception {
        shadowOf(bluetooth()).setEnabled(true); // the phone's Bluetooth is on
        Activity home = TestHost.launch();
        if (home instanceof FristLoginActivity) {
            home = TestHost.passIntro((FristLoginActivity) home);
        }
        TestHost.idle(1000);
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

    /** Feeds the phone's BLE scanner iBeacon adverts of the mall's beacons (UUID of GetBTList), over ms. */
    static void feedBeacons(int major, int[] minors, int[] rssis, long ms) {
        BluetoothAdapter adapter = bluetooth();
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
                for (int i = 0; i < minors.length; i++) {
                    callback.onLeScan(null, rssis[i], advert("FDA50693A4E24FB1AFCFC6EB07647825", major, minors[i]));
                }
            }
            TestHost.idle(200);
        }
    }

    static BluetoothAdapter bluetooth() {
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
        feedBeacons(10000, new int[] {1, 2, 3}, new int[] {-75, -59, -75}, 2500);
        TestHost.idle(2000);
        Bitmap after = drawn(view);
        Point p = view.mapPointToScreen(new PointF(70, 60));
        System.out.println("px " + Integer.toHexString(before.getPixel(p.x, p.y)) + " " + Integer.toHexString(after.getPixel(p.x, p.y)));
        TestHost.png(map, "map_locate");
    }
}
