package com.garravio.brinotra.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.TextView;

import com.brinotra.map.MapView;
import com.brinotra.map.bean.map.Node;
import com.brinotra.map.bean.map.Road;
import com.brinotra.map.util.Utils;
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
import com.garravio.brinotra.location.SingleLocation;
import com.garravio.brinotra.shop.ShopDetailsActivityV5;
import com.garravio.brinotra.util.StartActivityUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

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
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (!feedOnce(major, minors, rssis)) {
                return;
            }
        }
    }

    /**
     * Feeds the adverts as feedBeacons does until done holds or ms of real time pass; returns whether it held.
     * The looper's clock stands still meanwhile, so the screens' own timeouts (SingleLocation gives up after
     * five tries a second) wait for the SDK however slowly its worker threads run.
     */
    static boolean feedBeaconsUntil(int major, int[] minors, int[] rssis, long ms, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (!feedOnce(major, minors, rssis) || done.call()) {
                break;
            }
        }
        return done.call();
    }

    /** One round of adverts, then the main looper's due work and 100 ms of real time; false if interrupted. */
    private static boolean feedOnce(int major, int[] minors, int[] rssis) {
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(bluetooth()).getLeScanCallbacks()) {
            for (int i = 0; i < minors.length; i++) {
                callback.onLeScan(null, rssis[i], advert("FDA50693A4E24FB1AFCFC6EB07647825", major, minors[i]));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            return false;
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** Lets the fix that the map asks for on opening run out: no beacons are in reach then (five tries a second). */
    static void waitOutOpeningFix() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    /**
     * Taps "my location" and feeds the adverts until the app's single location holds the SDK's fix (the SDK groups
     * adverts by the wall clock and hands on a fix from its own threads); the map shows it on its next try.
     */
    static void locateMe(Activity map, int major, int[] minors, int[] rssis) throws Exception {
        locateMe(map, R.id.map_my_location, major, minors, rssis);
    }

    /** As locateMe, for another button that asks for a fresh fix of my position. */
    static void locateMe(Activity map, int button, int major, int[] minors, int[] rssis) throws Exception {
        map.findViewById(button).performClick();
        final Field coordinate = SingleLocation.class.getDeclaredField("coordinate");
        coordinate.setAccessible(true);
        final SingleLocation single = SingleLocation.getInstance(map);
        assertTrue("the SDK takes a fix", feedBeaconsUntil(major, minors, rssis, 30000, () -> coordinate.get(single) != null));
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
        waitOutOpeningFix();
        final Bitmap before = drawn(view);
        locateMe(map, 10000, new int[] {1, 2, 3}, new int[] {-75, -59, -75}); // near GF-2 (70, 60)
        final Point p = view.mapPointToScreen(new PointF(70, 60));
        assertTrue("my position is marked", TestHost.waitFor(10000, () -> changedAbove(before, drawn(view), p)));
    }

    /**
     * Locates me on GF near (70, 60), searches 悦享咖啡 on 1F and taps 到这去: the map asks for the route from my
     * position and goes to its start floor, GF.
     */
    static void routeFromGFToAShopOn1F(final Activity map, final MapView view) throws Exception {
        waitOutOpeningFix();
        locateMe(map, 10000, new int[] {1, 2, 3}, new int[] {-75, -59, -75});
        searchShop(map, "悦享"); // 1F
        assertTrue(TestHost.waitFor(15000, () -> view.isMapReady() && "1".equals(view.getCurFloor().getId())
                && TestHost.texts(map).contains("悦享咖啡")));
        locateMe(map, R.id.shop_info_go_there_layout, 10000, new int[] {1, 2, 3}, new int[] {-75, -59, -75}); // still there
        assertTrue("the map goes to the route's start floor",
                TestHost.waitFor(15000, () -> view.isMapReady() && "0".equals(view.getCurFloor().getId())));
    }

    @Test
    public void routeToAShopOnAnotherFloorIsDrawnOnEachFloor() throws Exception {
        final Activity map = openMap();
        final MapView view = mapView(map);
        routeFromGFToAShopOn1F(map, view);
        assertTrue("route drawn on GF", TestHost.waitFor(3000, () -> routeAt(view, 110, 60))); // GF: (70,60) to (152,60)
        TestHost.png(map, "map_route_gf");

        // The route's floors are buttons above the map: 1F shows the route's other part.
        View floors = map.findViewById(R.id.floor_switch_view_floor_lin);
        assertTrue(TestHost.texts(map).containsAll(Arrays.asList("GF", "1F")));
        View upstairs = null;
        for (int i = 0; i < ((ViewGroup) floors).getChildCount(); i++) {
            View button = ((ViewGroup) floors).getChildAt(i);
            if ("1F".equals(((TextView) button.findViewById(R.id.floor_switch_view_floor)).getText().toString())) {
                upstairs = button;
            }
        }
        upstairs.performClick();
        assertTrue(TestHost.waitFor(15000, () -> view.isMapReady() && "1".equals(view.getCurFloor().getId())));
        assertTrue("route drawn on 1F", TestHost.waitFor(3000, () -> routeAt(view, 50, 60))); // 1F only: (152,60) to (35,60)
    }

    @Test
    public void aFixOnAnotherFloorSwitchesTheFloorWhileFollowingTheRoute() throws Exception {
        final Activity map = openMap();
        final MapView view = mapView(map);
        routeFromGFToAShopOn1F(map, view);
        // Following the route (the map asked for navigation fixes), I walk up to 1F near (170, 60).
        assertTrue("a fix on 1F switches the floor", feedBeaconsUntil(10001, new int[] {2, 3, 4}, new int[] {-80, -75, -59},
                30000, () -> view.isMapReady() && "1".equals(view.getCurFloor().getId())));
        assertTrue("route drawn on 1F", TestHost.waitFor(3000, () -> routeAt(view, 50, 60)));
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

    // Rule: a search after a tapped shop shows the found shop's card on its floor, not the tapped shop's.
    @Test
    public void searchAfterATappedShopShowsTheFoundShop() throws Exception {
        final Activity map = openMap();
        final MapView view = mapView(map);
        tap(view, 50, 28); // 花语花店 on GF
        assertTrue(TestHost.waitFor(3000, () -> TestHost.texts(map).contains("中庭G01GF G01")));
        searchShop(map, "悦享"); // 1F
        assertTrue(TestHost.waitFor(6000, () -> view.isMapReady() && "1".equals(view.getCurFloor().getId())));
        TestHost.idle(1500); // the new floor's own card request answers too
        assertTrue(TestHost.texts(map).toString(), TestHost.texts(map).contains("A区1011F"));
        assertFalse(TestHost.texts(map).contains("中庭G01GF G01"));
    }

    // Rule: the shop page's route (the navigation screen's answer: my position on GF, the shop on 1F) opens the map,
    // which asks for the route and draws it from its start floor.
    @Test
    public void routeFromTheShopPageIsDrawn() throws Exception {
        final Activity map = openMap();
        searchShop(map, "悦享");
        assertTrue(TestHost.waitFor(6000, () -> TestHost.texts(map).contains("A区1011F")));
        map.findViewById(R.id.shop_info_base_layout).performClick();
        Activity shop = TestHost.open(TestHost.nextStarted());
        assertTrue(shop instanceof ShopDetailsActivityV5);
        MapPoint start = new MapPoint();
        start.setName("我的位置");
        start.setFid("0");
        start.setFloorName("GF");
        start.setX(70);
        start.setY(60);
        start.setIndustry("未知");
        start.setAddr("未知");
        MapPoint stop = new MapPoint();
        stop.setName("悦享咖啡");
        stop.setFid("1");
        stop.setFloorName("1F");
        stop.setX(35);
        stop.setY(28);
        stop.setIndustry("未知");
        stop.setAddr("未知");
        // the page asks the navigation screen only in mall 63 (its "去那"); this is that screen's answer
        shadowOf(shop).callOnActivityResult(1003, MapNavigationActivity.RESULT_CODE, new Intent()
                .putExtra("start_point", start.asSaveString()).putExtra("stop_point", stop.asSaveString()));
        final Activity route = TestHost.open(TestHost.nextStarted());
        final MapView view = mapView(route);
        assertTrue(TestHost.waitFor(15000, () -> view.isMapReady() && "0".equals(view.getCurFloor().getId())));
        assertTrue("route drawn on GF", TestHost.waitFor(5000, () -> routeAt(view, 110, 60)));
        TestHost.png(route, "map_route_from_shop");
    }

    // Rule: a floor that fails to load (no network) leaves the shown floor's map working.
    @Test
    public void aFloorThatFailsToLoadLeavesTheShownMapWorking() throws Exception {
        final Activity map = openMap();
        final MapView view = mapView(map);
        TestHost.stopServer();
        try {
            view.loadMap("2");
            assertTrue("the map takes input again", TestHost.waitFor(5000, () -> view.isMapReady()));
            assertEquals("0", view.getCurFloor().getId());
        } finally {
            TestHost.restartServer();
        }
    }

    // Rule: a point saved without industry and address (as a tapped shop is) reads back whole.
    @Test
    public void aSavedPointWithoutAddressReadsBack() {
        MapPoint shop = new MapPoint();
        shop.setName("花语花店");
        shop.setX(50);
        shop.setY(28);
        shop.setFid("0");
        shop.setFloorName("GF");
        MapPoint read = new MapPoint(shop.asSaveString());
        assertEquals("花语花店", read.getName());
        assertEquals(50, read.getX(), 0);
        assertEquals("0", read.getFid());
    }

    // Rule: a road's peer of one end is its other end.
    @Test
    public void aRoadsPeerIsItsOtherEnd() {
        Node start = new Node(50, 28);
        Node end = new Node(70, 60);
        Road road = new Road(start, end, true);
        assertEquals(end, road.getPeer(start));
        assertEquals(start, road.getPeer(end));
    }

    // Rule: the md5 of a text is the standard 32-digit hex form, zero bytes included.
    @Test
    public void md5KeepsLeadingZerosOfEachByte() {
        assertEquals("6aaf1207a8af614ffffc38a55d69f28e", Utils.toMd5("1_3.svg"));
    }

    /** Sends one phone sensor reading to the listeners that the app registered. */
    public static void sense(int type, float... values) {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        SensorEvent event = SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(type)).setValues(values).build();
        shadowOf(sensors).sendSensorEventToListeners(event);
    }
}
