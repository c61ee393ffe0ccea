/*
 * Drives the parking screens under Robolectric from the logged-in home screen. The flows cover the
 * lot list and lot details, saving a car's place in each way a lot supports, finding a car by map
 * or by plate, and paying fees with points, coupons or the wallet. lots() and details() form the
 * shared path, and payScreen goes on from them through the plate search. Assertions check screen
 * texts and the query strings ParkSteps.requests recorded per server action. Those lists only grow
 * during a test, so later rounds index past earlier requests or use last().
 */
package com.garravio.brinotra.park;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brinotra.map.MapView;
import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.map.MapNavigationActivity;
import com.garravio.brinotra.map.MapPoint;
import com.garravio.brinotra.qr.CaptureActivity;
import com.garravio.brinotra.user.park.MyParkListActivityV3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Parking jobs, from the home item "停车" through the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParkTest {

    /** Home item "停车" → the lot list, logged in. */
    private static Activity lots() throws Exception {
        MainActivity home = ParkSteps.start();
        ParkSteps.login(home);
        ParkSteps.tap(home, "停车");
        // The lot list is taken as soon as it starts; callers that read texts rely on texts()
        // reaching its rows.
        return ParkSteps.next(ParkingLotListActivityV2.class);
    }

    /** A lot of the list → its details. */
    private static Activity details(Activity lots, String lot) throws Exception {
        // The lot row is found by its name text, so the name must match the list exactly.
        ParkSteps.tap(lots, lot);
        Activity details = ParkSteps.next(ParkingLotDetailsActivityV3.class);
        TestHost.idle(1000);
        return details;
    }

    @Test
    public void lotsAndDetails() throws Exception {
        Activity lots = lots();
        List<String> texts = TestHost.texts(lots);
        assertTrue(texts.toString(), texts.contains("城市广场南区停车场"));
        assertTrue(texts.toString(), texts.contains("收费标准：每小时4元"));

        Activity details = details(lots, "城市广场地下停车场");
        // The regex takes pid and pt in either order, optionally followed by more parameters.
        // "pt=1&pid=1&x=2" matches, while "pid=1&pt=12" fails because the "2" is not "&".
        assertTrue(ParkSteps.requests("PARK_DETAILS").get(0).matches("(pid=1&pt=1|pt=1&pid=1)(&.*)?"));
        texts = TestHost.texts(details);
        assertTrue(texts.toString(), texts.contains("010-65001234"));
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("停车缴费", "记录车位", "寻找爱车", "缴费记录")));
    }

    @Test
    public void saveCarEachWay() throws Exception {
        Activity lots = lots();
        // cpt 1: a space tapped on the parking floor's map
        Activity details = details(lots, "城市广场地下停车场");
        ParkSteps.tap(details, "记录车位");
        final Activity save = ParkSteps.next(ParkSaveCarMapActivityV2.class);
        final MapView map = (MapView) save.findViewById(R.id.mapView);
        // Waits up to 5000 ms for the map to load before any point lookup, since getPointById
        // needs the floor's data.
        assertTrue(TestHost.waitFor(5000, () -> map.isMapReady()));
        // The map's hit test finds no area under Robolectric (MapData.getPoi), so the tap is handed to the
        // screen's listener as MapView.setClickPoiOnScreen does, with the floor's poi of space p303.
        com.brinotra.map.bean.Poi space = new com.brinotra.map.bean.Poi();
        space.setId("p303");
        space.setMapAreaId("p303");
        space.setType(com.brinotra.map.bean.Poi.TPoiType.parking);
        space.setName("B1-003");
        space.setX(map.getPointById("p303").x);
        space.setY(map.getPointById("p303").y);
        ((ParkSaveCarMapActivityV2) save).mMapViewPoiChangedListener.onPoiChanged(space,
                map.mapPointToScreen(map.getPointById("p303")), false);
        // The shown label is the floor name, a dash, then the poi name: "B1" and "B1-003" give
        // "B1-B1-003".
        assertEquals("B1-B1-003", ((android.widget.TextView) save.findViewById(R.id.txtmyindoorloc)).getText().toString());
        save.findViewById(R.id.btnsaveloc).performClick();
        // a car is already parked (plid 501): the app asks before replacing it
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        TestHost.idle(1000);
        String sent = ParkSteps.requests("PARKLOG_ADD").get(0);
        // The save request carries the space name, floor 3, save type 1 and the poi id of the
        // space.
        assertTrue(sent, sent.contains("pno=B1-003") && sent.contains("fid=3") && sent.contains("gct=1") && sent.contains("ppid=p303"));
        // Saving closes the map screen and opens the parking records list.
        assertTrue(TestHost.waitFor(3000, () -> save.isFinishing()));
        Intent records = TestHost.nextStarted();
        assertEquals(MyParkListActivityV3.class.getName(), records == null ? null : records.getComponent().getClassName());

        // cpt 0: an outdoor lot, the place typed in
        details.finish();
        details = details(lots, "城市广场地面停车场");
        ParkSteps.tap(details, "记录车位");
        Activity outdoor = ParkSteps.next(ParkSaveCarOutdoorActivityV2.class);
        ((EditText) outdoor.findViewById(R.id.park_position)).setText("北广场入口旁");
        outdoor.findViewById(R.id.park_save).performClick();
        TestHost.idle(1000);
        // Index 1 because the first round's request is still in the list.
        sent = ParkSteps.requests("PARKLOG_ADD").get(1);
        assertTrue(sent, sent.contains("gct=0") && sent.contains("pno=北广场入口旁") && sent.contains("pid=2"));
        assertTrue(outdoor.isFinishing());

        // cpt 3: no navigation, the space number typed in
        details.finish();
        details = details(lots, "城市广场B座停车场");
        ParkSteps.tap(details, "记录车位");
        Activity number = ParkSteps.next(ParkSaveCarNoNavigationActivity.class);
        ((EditText) number.findViewById(R.id.park_number)).setText("B-118");
        number.findViewById(R.id.park_save).performClick();
        TestHost.idle(1000);
        sent = ParkSteps.requests("PARKLOG_ADD").get(2);
        assertTrue(sent, sent.contains("gct=3") && sent.contains("pno=B-118"));

        // cpt 2: the server has video recognition, nothing to save by hand
        details.finish();
        details = details(lots, "城市广场东区停车场");
        ParkSteps.tap(details, "记录车位");
        TestHost.idle(300);
        // With video recognition nothing opens; only the toast explains why.
        assertNull(TestHost.nextStarted());
        assertEquals("配置有误，暂不支持视频识别寻车", ShadowToast.getTextOfLatestToast());

        // cpt 4: the space's QR code is scanned
        details.finish();
        details = details(lots, "城市广场西区停车场");
        ParkSteps.tap(details, "记录车位");
        TestHost.idle(300);
        // The QR scanner is started for a result, and request code 1234 identifies the answer when
        // it comes back.
        org.robolectric.shadows.ShadowActivity.IntentForResult scan = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(1234, scan.requestCode);
    }

    @Test
    public void savedCarMapStopsPollingOnceClosed() throws Exception {
        Activity details = details(lots(), "城市广场地下停车场");
        ParkSteps.tap(details, "记录车位");
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda store the intent it polls for, since a lambda can
        // only capture effectively final locals.
        assertTrue(TestHost.waitFor(5000, () -> (started[0] = TestHost.nextStarted()) != null));
        // A separate controller is built from that intent so the screen can be paused, stopped and
        // destroyed in order.
        ActivityController<ParkSaveCarMapActivityV2> save = Robolectric.buildActivity(ParkSaveCarMapActivityV2.class, started[0]).setup();
        // Polling has begun once a space-list request for floor 3 is recorded.
        assertTrue(TestHost.waitFor(5000, () -> ParkSteps.requests("Park_HaveParkNumList").contains("fid=3")));
        TestHost.idle(1000);
        // The count is taken after a further idle, so requests already in flight are included.
        int polls = ParkSteps.requests("Park_HaveParkNumList").size();
        save.pause().stop().destroy();
        TestHost.idle(3000);
        // After destroy and a 3000 ms wait the count must not grow, so polling ends with the
        // screen.
        assertEquals(polls, ParkSteps.requests("Park_HaveParkNumList").size());
    }

    @Test
    public void findCarByMapThenNavigate() throws Exception {
        Activity details = details(lots(), "城市广场地下停车场");
        ParkSteps.tap(details, "寻找爱车");
        TestHost.idle(1000);
        // Finding the car fetches the details of the lot's saved record 501.
        assertTrue(ParkSteps.requests("PARKLOG_MYPARKLOGDETAILS").get(0).contains("plid=501"));
        Activity map = ParkSteps.next(ParkGetCarMapActivityV3.class);
        TestHost.idle(2000);
        assertTrue(TestHost.texts(map).toString(), TestHost.texts(map).contains("B1 B1-005"));

        // P4: "路线" asks the navigation screen for a start, then draws the route to the car
        map.findViewById(R.id.path_lin).performClick();
        Intent nav = TestHost.nextStarted();
        assertEquals(MapNavigationActivity.class.getName(), nav.getComponent().getClassName());
        // The car point is rebuilt from the save string the map screen sent to navigation, and its
        // floor must be 3.
        MapPoint car = new MapPoint(nav.getStringExtra("map_choosed_point"));
        assertEquals("3", car.getFid());
        MapPoint start = new MapPoint();
        start.setName("我的位置");
        start.setFid("1");
        start.setFloorName("1F");
        start.setX(35);
        start.setY(60);
        start.setIndustry("位置");
        start.setAddr("1F");
        // The result mimics the navigation screen: start point, the car as stop and a first_choose
        // flag.
        Intent back = new Intent().putExtra("start_point", start.asSaveString()).putExtra("stop_point", car.asSaveString())
                .putExtra("first_choose", 1);
        // receiveResult hands the intent back as the answer to the navigation request, just as the
        // navigation screen returning it would.
        shadowOf(map).receiveResult(nav, MapNavigationActivity.RESULT_CODE, back);
        TestHost.idle(2000);
        String sent = ParkSteps.requests("ROUTE_DATA").get(0);
        // The route request runs from floor 1 to the car's floor 3 at x 108.0, with rm=1.
        assertTrue(sent, sent.contains("fpfid=1") && sent.contains("tpfid=3") && sent.contains("tpx=108.0") && sent.contains("rm=1"));
        // Once a route is drawn, the cancel control shows.
        assertEquals(View.VISIBLE, map.findViewById(R.id.cancel_navigation).getVisibility());
    }

    @Test
    public void findCarByPlateRefusesEmptyPlate() throws Exception {
        Activity details = details(lots(), "城市广场东区停车场");
        ParkSteps.tap(details, "寻找爱车");
        Activity search = ParkSteps.next(SearchCarByCarActivityV2.class);
        EditText plate = (EditText) search.findViewById(R.id.edit);
        // An empty plate is refused on the screen: a toast, and no search request is sent.
        plate.setText("");
        search.findViewById(R.id.search).performClick();
        TestHost.idle(500);
        assertEquals("请输入车牌号", ShadowToast.getTextOfLatestToast());
        assertTrue(ParkSteps.requests("PARKLOG_PLATEGETCAR").isEmpty());

        // This plate has no car, so the not-found screen opens.
        plate.setText("A00000");
        search.findViewById(R.id.search).performClick();
        TestHost.idle(1000);
        assertEquals(ParkNotFindCarActivity.class.getName(), TestHost.nextStarted().getComponent().getClassName());

        plate.setText("京A12345");
        search.findViewById(R.id.search).performClick();
        TestHost.idle(1000);
        Intent found = TestHost.nextStarted();
        assertEquals(ParkGetCarMapActivityV3.class.getName(), found.getComponent().getClassName());
        // A found car opens the map with its space as the stop point.
        assertEquals("B1-005", new MapPoint(found.getStringExtra("stop_point")).getName());
    }

    /** Home → lot details → "停车缴费" → plate → the pay screen for that plate. */
    private static Activity payScreen() throws Exception {
        return payScreen("京A12345");
    }

    /**
     * The plate is typed into the payment search, and the pay screen that opens gets time to load
     * its quote.
     */
    private static Activity payScreen(String plate) throws Exception {
        Activity details = details(lots(), "城市广场地下停车场");
        ParkSteps.tap(details, "停车缴费");
        Activity search = ParkSteps.next(SearchCarByPaymentActivityV2.class);
        ((EditText) search.findViewById(R.id.edit)).setText(plate);
        search.findViewById(R.id.search).performClick();
        Activity pay = ParkSteps.next(ParkPaymentActivityV3.class);
        TestHost.idle(1500);
        return pay;
    }

    @Test
    public void payWithPointsThenResultAndInvoice() throws Exception {
        Activity pay = payScreen();
        List<String> texts = TestHost.texts(pay);
        assertTrue(texts.toString(), texts.contains("车牌号：京A12345"));
        // The points row is tapped by its full text, available and needed points included, so
        // those amounts must match exactly.
        ParkSteps.tap(pay, "积分支付（可用积分3000.0，需要积分1500.0）");
        TestHost.idle(1000);
        // Choosing points asks for a new quote with up=1; last() reads the newest one.
        assertTrue(ParkSteps.requests("PARK_GET_PAY_INFO").toString(), last(ParkSteps.requests("PARK_GET_PAY_INFO")).contains("up=1"));
        pay.findViewById(R.id.submit).performClick();
        TestHost.idle(1500);
        String sent = ParkSteps.requests("PAY_PARKORDER_V2").get(0);
        // A points payment is pay type 99, with nothing left to pay in money.
        assertTrue(sent, sent.contains("pt=99") && sent.contains("p=0.0") && sent.contains("oid=1210"));
        Activity processing = ParkSteps.next(ParkPaymentProcessingActivity.class);
        // follow waits up to 4000 ms for the processing screen to hand on to the next screen.
        Activity result = TestHost.follow(processing, 4000);
        assertTrue(result instanceof ParkPaymentResultActivity);
        texts = TestHost.texts(result);
        // The result shows the money paid and the amount covered by points.
        assertTrue(texts.toString(), texts.contains("实付金额：0.0元") && texts.contains("积分抵扣：15.0元"));
        ParkSteps.tap(result, "查看缴费详情");
        TestHost.idle(500);
        Activity paid = ParkSteps.next(ParkPaymentDetailsActivity.class);
        TestHost.idle(1500);
        texts = TestHost.texts(paid);
        assertTrue(texts.toString(), texts.contains("车牌号：京A12345") && texts.contains("支付成功") && texts.contains("申请发票"));
    }

    @Test
    public void invoiceForAPlateOnlyOrderNamesThePlate() throws Exception {
        MainActivity home = ParkSteps.start();
        ParkSteps.login(home);
        // The details screen is opened with only a plate number and no order.
        Activity paid = TestHost.open(new Intent(home, ParkPaymentDetailsActivity.class).putExtra("parkNumber", "京A12345"));
        TestHost.idle(1500);
        paid.findViewById(R.id.btn_status).performClick();
        TestHost.idle(1000);
        // The invoice request then carries the plate alone, with no other parameter.
        assertEquals("cph=京A12345", ParkSteps.requests("PARK_GET_INVOCICE").get(0));
    }

    @Test
    public void feeAfterCouponsAndWalletStaysUnpaid() throws Exception {
        Activity pay = payScreen();
        ViewGroup coupons = (ViewGroup) pay.findViewById(R.id.park_preferential_view);
        // Clicking the coupon's radio asks for a new quote that includes coupon 9001.
        coupons.findViewById(R.id.radio).performClick();
        TestHost.idle(1000);
        assertTrue(last(ParkSteps.requests("PARK_GET_PAY_INFO")).contains("coups=9001"));
        List<String> texts = TestHost.texts(pay);
        // The amount due is the text right after its label. If the label were missing, i would be
        // -1 and get(0) would be compared instead.
        int i = texts.indexOf("还需支付：");
        assertEquals(texts.toString(), "10.0", texts.get(i + 1));

        // no way of paying chosen: the server asks for the fee
        pay.findViewById(R.id.submit).performClick();
        TestHost.idle(1000);
        // With no way of paying chosen, pay type -1 is sent and the server's answer is shown as a
        // toast.
        assertTrue(last(ParkSteps.requests("PAY_PARKORDER_V2")).contains("pt=-1"));
        assertEquals("还需支付停车费", ShadowToast.getTextOfLatestToast());

        ParkSteps.tap(pay, "支付宝");
        pay.findViewById(R.id.submit).performClick();
        TestHost.idle(1500);
        String sent = last(ParkSteps.requests("PAY_PARKORDER_V2"));
        assertTrue(sent, sent.contains("pt=2") && sent.contains("p=10.0"));
        // No status refresh follows a wallet request, and the pay screen stays open.
        assertTrue(ParkSteps.requests("REFRESH_PARKORDER_STATUS").isEmpty());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void payButtonComesBackWhenAFeeIsDue() throws Exception {
        // still in the free period: nothing to pay, the button is greyed out
        Activity pay = payScreen("A00000");
        // This plate's first quote is in the free period, so submit starts disabled.
        assertFalse(pay.findViewById(R.id.submit).isEnabled());
        // a later quote asks for a fee: the button takes payment again
        ((ViewGroup) pay.findViewById(R.id.park_preferential_view)).findViewById(R.id.radio).performClick();
        TestHost.idle(1000);
        assertTrue(last(ParkSteps.requests("PARK_GET_PAY_INFO")).contains("coups=9001"));
        // The coupon quote for this plate asks for a fee, so submit is enabled again.
        assertTrue(pay.findViewById(R.id.submit).isEnabled());
    }

    @Test
    public void findCarWithoutMapPositionKeepsTheScreen() throws Exception {
        // lot 5's car (plid 505) was found by its QR code and has no x/y on the map
        Activity details = details(lots(), "城市广场西区停车场");
        ParkSteps.tap(details, "寻找爱车");
        TestHost.idle(1000);
        // The record fetched is 505; its answer has no map position.
        assertTrue(ParkSteps.requests("PARKLOG_MYPARKLOGDETAILS").get(0).contains("plid=505"));
        // Without x and y no map opens, and the details screen stays.
        assertNull(TestHost.nextStarted());
        assertFalse(details.isFinishing());
    }

    private static String last(List<String> list) {
        // Throws IndexOutOfBoundsException on an empty list, so callers only use it after a
        // request is known to exist.
        return list.get(list.size() - 1);
    }
}
