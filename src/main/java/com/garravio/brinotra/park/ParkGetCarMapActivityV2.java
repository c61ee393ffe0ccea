/*
 * Shows a building floor map that guides the user back to a parked car, with a panel of parking
 * details and buttons for payment, leaving the car park, follow or navigation mode, and route
 * drawing. onCreate reads a start point and a stop point from the intent. The stop point's floor
 * becomes the first floor loaded into the map. It then requests the parking record details and
 * installs the floor-list fragment. Floor-list picks and map floor changes both write floorId,
 * floorName and IsHavePark, which onMapReady uses to set the header; on the first load it also
 * highlights the stop point's parking space. The path button opens MapNavigationActivity, whose
 * result replaces both points and triggers a route request that is drawn on the map.
 */
package com.garravio.brinotra.park;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.config.LocationTypeConfig;
import com.garravio.brinotra.config.MallConfig;
import com.garravio.brinotra.data.ParkData;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.fragment.FloorFragmentV2;
import com.garravio.brinotra.map.MapNavigationActivity;
import com.garravio.brinotra.map.MapPoint;
import com.garravio.brinotra.qr.CaptureActivity;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.StringUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.CydycUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brinotra.map.DefaultAreaDrawer;
import com.brinotra.map.MapView;
import com.brinotra.map.bean.Poi;
import com.brinotra.map.bean.Poi.TPoiType;
import com.brinotra.map.config.Config;
import com.brinotra.map.interfaces.OnMapChangedListener;
import com.brinotra.map.interfaces.OnMapLoadListener;
import com.brinotra.map.interfaces.OnPoiChangedListener;
import com.brinotra.map.svg.Area;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 停车取车地图界面
 *
 */
public class ParkGetCarMapActivityV2 extends BaseFragmentActivity implements
        OnClickListener {
    /**
     * Map widget that loads one floor of building mid at a time and draws highlights, the route
     * path and point marks.
     */
    private MapView mMapView;
    private TextView followText, cancelNavigation, payment, getCarText, pathText, infoText;
    /**
     * vFloorCon hosts the floor-list fragment and is toggled by the header title; vParkInfoCon
     * only becomes visible after a parking-detail request passes CheckCallback.
     */
    private View vFloorCon, vParkInfoCon;

    private FloorFragmentV2 mFloorFragment;
    private MallConfig config;
    private LoadingView mLoadingView;

    private String mid;
    private Header mHeader;
    private ParkFeeUtil feeUtil;
    /**
     * Read from resources in onCreate before setupMapView installs MyAreaDrawer, whose drawFocus
     * fills merchant and parking areas with it.
     */
    public int FOCUS_COLOR;//焦点区域填充色
    public final int LEAVE_PARK = 2, MYPARK_LOG = 1;
    /**
     * floorId is kept as text but is passed to Integer.parseInt in several callbacks, so it must
     * hold an integer string; onCreate overwrites the initial "-1" with the stop point's floor id.
     */
    private String floorId = "-1", floorName = "", parkName;
    private String parkId = "";
    /**
     * Both dialogs are created anew for each request and dismissed from that request's own
     * callbacks.
     */
    private LoadingDialog getCarDialog, pathDialog;

    /**
     * Built from the "start_point" and "stop_point" strings, first from the launching intent and
     * later from the MapNavigationActivity result.
     */
    private MapPoint mStartPoint, mEndPoint;
    /**
     * Fallback floor used by setupMapView when floorId is empty.
     */
    private String defalutFloorId = "-1";
    /**
     * isFrist stays true until the user picks a floor from the list, and only while it is true
     * does onMapReady highlight the parking space; IsHavePark decides whether the header appends
     * the parking-lot suffix to the floor name.
     */
    private boolean isFrist = true, isMapChange = false, IsHavePark = true;
    private StringUtil mStringUtil;

    public ParkGetCarMapActivityV2() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.park_get_car_map_v2);
        // Created first because the header text formatting in the map and floor callbacks reads
        // strings through it.
        mStringUtil = StringUtil.getInstance(this);
        FOCUS_COLOR = this.getResources().getColor(R.color.map_park_focus);
        // Mall configuration is read once from the local database; it drives car mode, route
        // availability and payment visibility for the rest of the screen.
        config = new MallConfigDB(this).getMallConfig();
        mid = Common.getMid(this);
        feeUtil = new ParkFeeUtil(this);

        // Both extras are parsed by MapPoint; validity is checked later with isValid before the
        // points are used for highlighting or marking.
        String sStr = getIntent().getStringExtra("start_point");
        String eStr = getIntent().getStringExtra("stop_point");
        mStartPoint = new MapPoint(sStr);
        mEndPoint = new MapPoint(eStr);
        Common.println("dev-ParkGetCarMap-onCreate-sStr: "+sStr);
        Common.println("dev-ParkGetCarMap-onCreate-eStr: "+eStr);
        Common.println("dev: "+mEndPoint.isValid()+"::::::::"+mEndPoint.toString());

        // The map opens on the floor of the stop point, and the stop point's name is the
        // parking-space label highlighted later.
        floorId = "" + mEndPoint.getFid();
        parkName = mEndPoint.getName();

        // setupViews must run before setOnClickListener because it assigns the views that method
        // wires; setupMapView relies on floorId being set just above.
        setupViews();
        setupMapView();
        setOnClickListener();
        getParkLogDetails();
        initMallFloor();
    }

    private void setupViews() {
        mHeader = (Header) findViewById(R.id.header);
        mHeader.setHeaderText(R.string.park_get_car_map_v2_parking_lot);
        mHeader.setHeaderTextCompoundDrawables(this, R.drawable.bottom_style, 2);
        mMapView = (MapView) findViewById(R.id.mapView);
        vFloorCon = findViewById(R.id.floorcon);
        vParkInfoCon = findViewById(R.id.my_park_info);
        infoText = (TextView) findViewById(R.id.info);
        payment = (TextView) findViewById(R.id.payment);
        cancelNavigation = (TextView) findViewById(R.id.cancel_navigation);
        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        followText = (TextView) findViewById(R.id.follow_text);
        getCarText = (TextView) findViewById(R.id.get_car_text);
        pathText = (TextView) findViewById(R.id.path_text);
        View line = findViewById(R.id.line);
        
        // Car mode 2 also selects the plate-number lookup in getParkLogDetails; in that mode the
        // leave-park button and its divider are hidden.
        if (config.getCarMode() == 2) {
            getCarText.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        } else {
            getCarText.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        }
        // Without map route data the path button is greyed and never gets a listener, so onClick
        // can never see R.id.path_text.
        if (!config.isHaveMapRoute()) {
            pathText.setClickable(false);
            pathText.setTextColor(this.getResources().getColor(R.color.grey_b3));
            pathText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_path_grey, 0, 0, 0);
        } else {
            pathText.setOnClickListener(this);
        }
    }

    /**
     * Header title and left-button clicks both go to onClick, which handles the ids R.id.text and
     * R.id.new_back.
     */
    private void setOnClickListener() {
        ((Header) mHeader).setHeaderTextClickListener(this);
        ((Header) mHeader).setLeftClickListener(this);
        payment.setOnClickListener(this);
        followText.setOnClickListener(this);
        getCarText.setOnClickListener(this);
        cancelNavigation.setOnClickListener(this);
        // Mall id "53" uses the navigation label instead of the follow label; trace_click restores
        // the same label when following stops.
        if (Common.getMid(this).equals("53")) {
            followText.setText(R.string.park_get_car_map_v2_nav);
        } else {
            followText.setText(R.string.park_get_car_map_v2_follow);
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the header title shows or hides the floor list.
        if (v.getId() == R.id.text) {
            if (vFloorCon.isShown()) {
                vFloorCon.setVisibility(View.GONE);
            } else {
                vFloorCon.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.payment) {// 车牌号缴费/扫码缴费
            Common.println("ParkData.getCarNumber(this):" + ParkData.getCarNumber(this));
            parkPayment();
        } else if (v.getId() == R.id.get_car_text) {// 取车
            leavePark();
        } else if (v.getId() == R.id.follow_text) {
            trace_click();
        } else if (v.getId() == R.id.new_back) {
            if (vFloorCon.isShown()) {
                vFloorCon.setVisibility(View.GONE);
            } else {
                finish();
            }
        } else if (v.getId() == R.id.path_text) {
            Common.println("::::" + mEndPoint.toString());
            // Opens route selection with request type 2, with the stop point preselected; the
            // result is matched by result code in onActivityResult, so request code 1000 is not
            // checked.
            Intent i = new Intent(this, MapNavigationActivity.class);
            i.putExtra("request_type", 2);
            i.putExtra("map_choosed_point", mEndPoint.asSaveString());
            startActivityForResult(i, 1000);
        } else if (v.getId() == R.id.cancel_navigation) {
            // Reverses what a successful route response set up: the cancel button hides, path and
            // follow buttons return, and the drawn path is cleared.
            Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.MapEndNavigation, getLocalClassName());
            cancelNavigation.setVisibility(View.GONE);
            pathText.setVisibility(View.VISIBLE);
            followText.setVisibility(View.VISIBLE);
            mMapView.clearPath();
        }
    }

    // 停车缴费/扫码缴费
    private void parkPayment() {
        // Mall "72" pays through ParkFeeUtil, whose scan result comes back through
        // onActivityResult as CaptureActivity.QR. Mall "106" and malls matched by CydycUtil open
        // the payment search even with an empty plate. All others require a stored plate number
        // and show a toast when it is empty.
        if (Common.getMid(this).equals("72")) {
            Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ParkPayBtn, getLocalClassName());
            feeUtil.parkFee();
        } else if (Common.getMid(this).equals("106") || CydycUtil.isCydycByMid(this) ) {
            Intent intent = new Intent(this, SearchCarByPaymentActivity.class);
            intent.putExtra("parkNumber", ParkData.getCarNumber(this));
            startActivityForResult(intent, 200);
        } else {
            if (TextUtils.isEmpty(ParkData.getCarNumber(this))) {
                Toast.makeText(this, R.string.park_get_car_map_v2_plate_number_can_not_be_null,
                        Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(this, ParkPaymentActivityV2.class);
                intent.putExtra("parkNumber", ParkData.getCarNumber(this));
                startActivityForResult(intent, 200);
            }
        }
    }

    /**
     * Toggles follow mode using followText's tag as state, so the view must already carry a tag;
     * "-1" means not following and "1" means following. Nothing changes unless the Wi-Fi check
     * passes and the map is ready.
     */
    public void trace_click() {
        Log.i("ShopListMapActivity_v2", "MapShowActivity-trace_click-called.");
        // 跟随
        if (Common.checkWifiisOpenShowAlert(this) && mMapView != null
                && mMapView.isMapReady()) {
            if (followText.getTag().toString().equals("-1")) {// 跟随
                followText.setTag("1");
                followText.setText(R.string.park_get_car_map_v2_stop);
                Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.MapStartNavigation, getLocalClassName());
                Drawable drawable1 = this.getResources().getDrawable(R.drawable.ic_stop);
                followText.setCompoundDrawablesWithIntrinsicBounds(drawable1, null, null, null);
                // Starts location updates using the configured location type; the stop branch
                // below passes the same type to stopNavLocaiton.
                mMapView.requestNavLocation(LocationTypeConfig.getLocationType(this));
            } else {// 退出跟随
                followText.setTag("-1");
                if (Common.getMid(this).equals("53")) {
                    followText.setText(R.string.park_get_car_map_v2_nav);
                    Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.MapEndNavigation, getLocalClassName());
                } else {
                    followText.setText(R.string.park_get_car_map_v2_follow);
                    Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.MapEndFollow, getLocalClassName());
                }
                Drawable drawable1 = this.getResources().getDrawable(R.drawable.ic_follow);
                followText.setCompoundDrawablesWithIntrinsicBounds(drawable1, null, null, null);
                mMapView.stopNavLocaiton(LocationTypeConfig.getLocationType(this));
            }
        }
    }

    /**
     * The fragment is created only once and then placed into the floorcon container.
     */
    private void initMallFloor() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mFloorFragment == null) {
            mFloorFragment = new FloorFragmentV2(true, new FloorFragmentV2.IFloorListCallBackListener() {

                @Override
                public void floorListLoadingComplete() {
                    // When the floor list has loaded, it selects the current floorId and resolves
                    // its name for the header. For example, with floor name "B2" and IsHavePark
                    // true, the header reads "B2" followed by the parking-lot string.
                    mFloorFragment.closeArea();
                    mFloorFragment.setSelectFloor(Integer.parseInt(floorId));
                    floorName = mFloorFragment.getFloorNameByFloorId(Integer.parseInt(floorId));
                    mFloorFragment.isParkFloor(Integer.parseInt(floorId));
                    if (IsHavePark) {
                        mHeader.setHeaderText(String.format("%s" + mStringUtil.getString(R.string.park_get_car_map_v3_parking_lot), floorName));
                    } else {
                        mHeader.setHeaderText(floorName);
                    }
                }

                @Override
                public void floorListItemClickCallBack(String areaName, int areaID,
                                                       JSONObject jsonObject) {
                    // A list pick clears isFrist so later map loads skip the initial highlight,
                    // hides the list, and copies ID, Name and IsHavePark from the floor JSON
                    // before reloading the map on that floor.
                    if (jsonObject != null) {
                        isFrist = false;
                        vFloorCon.setVisibility(View.GONE);
                        Common.println(jsonObject.toString());
                        floorId = jsonObject.optString("ID");
                        floorName = jsonObject.optString("Name");
                        IsHavePark = jsonObject.optBoolean("IsHavePark");
                        mMapView.loadBuilding(mid, floorId);
                    }
                }

                @Override
                public void dataReadyAndGetDefaultParkFloor(JSONObject jsonObject) {

                }
            });
        }
        ft.replace(R.id.floorcon, mFloorFragment, "floor");
        ft.commit();
    }

    private void setupMapView() {
        // An empty floorId falls back to "-1" before the first building load.
        if (TextUtils.isEmpty(floorId)) {
            floorId = defalutFloorId;
        }
        mMapView.loadBuilding(mid, floorId);
        mMapView.setLocationIconResId(R.drawable.icon_loc_poi);
        // These Config fields are static, so the colours apply to every map view in the process,
        // not only this one.
        Config.MapViewBackgroundColor = 0xFFFFFFFF;
        Config.KMapViewHighlightBorderColor = this.getResources().getColor(R.color.map_high_light);
        Config.KMapViewPoiNameColor = 0xFF000000;
        mMapView.setAreaDrawer(new MyAreaDrawer());

        mMapView.setOnPoiChangedListener(mMapViewPoiChangedListener);
        mMapView.setOnGestureListener(new InnerGestureListener());

        mMapView.setOnMapChangedListener(new OnMapChangedListener() {
            @Override
            public void onZoomChanged(float zoomLevel) {
                Log.v("MallooSdkTest", "onZoomChanged: level=" + zoomLevel);
            }

            @Override
            public void onVisibleAreaChanged(RectF area, Rect visibleArea) {
            }

            // The parameter shadows the field, hence the qualified assignment. If the fragment has
            // no JSON for that floor, the previous floorName and IsHavePark are kept.
            @Override
            public void onFloorChanged(String buildingId, String floorId) {
                JSONObject jsonObject = mFloorFragment.getFloorJsonObjectByFloorId(Integer.parseInt(floorId));
                ParkGetCarMapActivityV2.this.floorId = floorId;
                if (jsonObject != null) {
                    floorName = jsonObject.optString("Name");
                    IsHavePark = jsonObject.optBoolean("IsHavePark");
                }
                Common.println("地图加载完毕:jsonObject:" + jsonObject + ":" + "fid:" + floorId);
            }

        });
        mMapView.setOnMapLoadListener(new OnMapLoadListener() {
            @Override
            public void onMapReady() {
                // Each time a floor is ready, the loading view hides, the fragment selection is
                // synced to floorId, and the header is rebuilt from floorName and IsHavePark.
                mLoadingView.setVisibility(View.GONE);
                mFloorFragment.setSelectFloor(Integer.parseInt(floorId));
                if (IsHavePark) {
                    mHeader.setHeaderText(String.format("%s" + mStringUtil.getString(R.string.park_get_car_map_v2_parking_lot), floorName));
                } else {
                    mHeader.setHeaderText(floorName);
                }
                // Only before any floor-list pick: the stop point's parking space is highlighted
                // by its upper-cased name on the stop floor, so a name such as "b12" is searched
                // as "B12".
                if (isFrist) {
                    if (mEndPoint.isValid()) {
                        Common.println("endFloorId:" + mEndPoint.getFid() + ":parkName:" + parkName);
                        if (!TextUtils.isEmpty(parkName)) {
                            parkName = parkName.toUpperCase();
                            mMapView.setPoisHighlightByNames(new String[]{parkName}, mEndPoint.getFid());
                        }
                    }
                    if (mStartPoint.isValid()) {
                        if (mEndPoint.isValid()) {

                        }
                    }

                }
            }

            @Override
            public void onMapPrepare() {
                mLoadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMapError(TMapError error) {
                mLoadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs only when the mall has route data. It shows a cancelable loading dialog, switches the
     * map to the start floor, and posts both points to the route service.
     */
    private void getCarByNumberOfParkingSpaces() {
        Common.println("路线数据：" + config.isHaveMapRoute());
        if (config.isHaveMapRoute()) {
            pathDialog = new LoadingDialog();
            // Cancelling only dismisses the dialog; the route request itself keeps running and its
            // callbacks still apply.
            pathDialog.progressDialogShowIsCancelable(this, new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    pathDialog.progressDialogDismiss();
                }
            });
            Map<String, String> map = new HashMap<String, String>();
            map.put("fpfid", mStartPoint.getFid());
            // The map moves to the start floor before the route arrives, so the path is drawn
            // where it begins.
            floorId = mStartPoint.getFid();
            mMapView.loadBuilding(Common.getMid(this), mStartPoint.getFid());
            map.put("fpx", mStartPoint.getX() + "");
            map.put("fpy", mStartPoint.getY() + "");
            map.put("tpfid", mEndPoint.getFid() + "");
            map.put("tpx", mEndPoint.getX() + "");
            map.put("tpy", mEndPoint.getY() + "");
            Common.println("fpfid:::::::::::::::::::::" + mStartPoint.toString());
            Common.println("fpfid:::::::::::::::::::::" + mEndPoint.toString());
            WebAPI.getInstance(this).requestPost(Constant.ROUTE_DATA, map, new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    pathDialog.progressDialogDismiss();
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        // When "m" is 1, "gs" holds the path, which is drawn between the start and
                        // stop coordinates while the cancel button replaces the path button.
                        if (jsonObj.optInt("m") == 1) {
                            JSONArray lineArray = jsonObj.getJSONArray("gs");
                            Common.println("路线数据：" + lineArray);
                            if (lineArray != null) {
                                cancelNavigation.setVisibility(View.VISIBLE);
                                pathText.setVisibility(View.GONE);
                                followText.setVisibility(View.VISIBLE);
                                Common.println("fpfid:11111111111111111111111:");
                                if (mMapView != null) {
                                    Common.println("fpfid:22222222222222222222222:");
                                    mMapView.setPath(lineArray, new PointF(mStartPoint.getX(), mStartPoint.getY()), new PointF(mEndPoint.getX(), mEndPoint.getY()));
                                }
                            } else {
                                if (mEndPoint.isValid()) {
                                    mMapView.setMarkBmpById(R.drawable.ico_poi_pressed);
                                    PointF point = new PointF(mEndPoint.getX(), mEndPoint.getY());
                                    mMapView.mark(mEndPoint.getFid(), point.x, point.y);
                                }
                            }
                        } else {
                            // Any response whose "m" is not 1 falls back to marking only the stop
                            // point with the pressed POI icon on its floor.
                            if (mEndPoint.isValid()) {
                                mMapView.setMarkBmpById(R.drawable.ico_poi_pressed);
                                PointF point = new PointF(mEndPoint.getX(), mEndPoint.getY());
                                mMapView.mark(mEndPoint.getFid(), point.x, point.y);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    // A network error only dismisses the dialog; the map keeps whatever was shown
                    // before.
                    pathDialog.progressDialogDismiss();
                }
            });

        }
    }

    /**
     * Area drawer for the map: focus fills merchant and parking areas with FOCUS_COLOR, and
     * highlight paints parking areas red when highlighted and transparent otherwise.
     */
    class MyAreaDrawer extends DefaultAreaDrawer {

        @Override
        public void drawCommenIcon(Canvas canvas, Area area) {
            super.drawCommenIcon(canvas, area);
        }

        public void drawFocus(Canvas canvas, Area area) {
            if (area.getType() == TPoiType.merchant || area.getType() == TPoiType.parking) {// 商户或停车场Parking
                Paint paint = new Paint();
                paint.setColor(FOCUS_COLOR);
                paint.setStyle(Paint.Style.FILL);

                // When an area has its own matrix, it is concatenated inside save/restore so the
                // transform does not leak onto later areas drawn on the same canvas.
                Matrix m = area.getMatrix();
                if (area.getMatrix() != null) {
                    canvas.save();
                    canvas.concat(m);
                    canvas.drawPath(area.getPath(), paint);
                    canvas.restore();
                } else {
                    canvas.drawPath(area.getPath(), paint);
                }
            }
        }

        @Override
        public void drawHighlight(Canvas canvas, Area area) {
            // 绘制区域高亮效果
            if (area.getType() == TPoiType.parking) {// 停车场Parking
                Matrix m = area.getMatrix();
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                // Non-highlighted parking areas are still drawn, but with a transparent fill, so
                // they show no colour.
                if (area.isHighlight()) { // 绘制高亮效果
                    paint.setColor(Color.RED);
                } else {
                    paint.setColor(Color.TRANSPARENT);
                }
                if (area.getMatrix() != null) {
                    canvas.save();
                    canvas.concat(m);
                    canvas.drawPath(area.getPath(), paint);
                    canvas.restore();
                } else {
                    canvas.drawPath(area.getPath(), paint);
                }

            }
        }
    }

    /**
     * Single taps are rounded to integer screen coordinates and handed to the map, which
     * highlights the POI under the finger; returning true consumes the tap.
     */
    class InnerGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int x = Math.round(e.getX());
            int y = Math.round(e.getY());
            mMapView.setClickPoiOnScreen(new Point(x, y));// 高亮poi
            return true;
        }
    }

    /**
     * POI change events are received but not acted upon.
     */
    final OnPoiChangedListener mMapViewPoiChangedListener = new OnPoiChangedListener() {
        public void onPoiChanged(final Poi poi, final Point screenPoint,
                                 boolean isTapPoi) {
        }
    };

    /**
     * 取车
     */
    protected void leavePark() {
        // Reports the action, then shows a cancelable dialog whose cancel button drops pending
        // requests under the PARKLOG_LEAVE tag.
        Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ParkOutsideEnd, getLocalClassName());
        getCarDialog = new LoadingDialog();
        getCarDialog.progressDialogShowIsCancelable(this,
                mStringUtil.getString(R.string.park_get_car_map_v2_getting_car),
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        WebAPI.getInstance(
                                ParkGetCarMapActivityV2.this)
                                .cancelAllByTag(
                                        Constant.PARKLOG_LEAVE);
                        getCarDialog.progressDialogDismiss();
                    }
                });
        Map<String, String> map = new HashMap<String, String>();
        // The stored parking record id is sent as "plid" only when it is non-empty and parses to a
        // positive number.
        if (!TextUtils.isEmpty(ParkData.getParkingRecord(this))) {
            int plid = Integer.parseInt(ParkData.getParkingRecord(this));
            if (plid > 0) {
                map.put("plid", plid + "");
                WebAPI.getInstance(this).requestPost(Constant.PARKLOG_LEAVE,
                        map, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String result) {
                                getCarDialog.progressDialogClose();
                                try {
                                    JSONObject jobj = new JSONObject(result);
                                    if (CheckCallback.checkHttpResult(
                                            ParkGetCarMapActivityV2.this,
                                            jobj) == 1) {
                                        // On a checked success, result 200 is returned to the
                                        // caller before this screen closes.
                                        setResult(200);
                                        finish();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError arg0) {
                                getCarDialog.progressDialogClose();
                            }
                        });
            }
        }
    }

    /**
     * Car mode 2 looks up the parked car by plate number; every other mode uses the stored parking
     * record id.
     */
    private void getParkLogDetails() {
        Common.println("getParkLogDetails:::::::::::::::::::::::::" + config.getCarMode() + "::" + ParkData.getCarNumber(this));
        if (config.getCarMode() == 2) {
            getParkLogDetailsByParkNumber();
        } else {
            getParkLogDetailsByParkRecord();
        }
    }

    /**
     * Posts the stored plate as "cph"; with no stored plate no request is made and the info panel
     * keeps its layout visibility.
     */
    private void getParkLogDetailsByParkNumber() {
        Map<String, String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(ParkData.getCarNumber(this))) {
            map.put("cph", ParkData.getCarNumber(this));
            // 初始化车位
            WebAPI.getInstance(this).requestPost(Constant.PARKLOG_PLATEGETCAR, map,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String result) {
                            Common.println("车牌号取车：" + result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (CheckCallback.checkHttpResult(ParkGetCarMapActivityV2.this, jsonObject) == 1) {
                                    vParkInfoCon.setVisibility(View.VISIBLE);
                                    // The payment button follows the mall's payment setting each
                                    // time details load successfully.
                                    if (config.getParkPayment()) {
                                        payment.setVisibility(View.VISIBLE);
                                    } else {
                                        payment.setVisibility(View.GONE);
                                    }
                                    JSONObject parkModel = jsonObject.optJSONObject("d");
                                    /*
                                    "pn": 停车场
                                    "f": 楼层
                                    "cwh": 车位号
                                    "pt": 停车时长（分钟）*/
                                    if (parkModel.optInt("pt") <= 0) {
                                        infoText.setText(parkModel.optString("pn") + " " + parkModel.optString("f") + "-" +
                                                parkModel.getString("cwh"));
                                    } else {
                                        int pt = parkModel.optInt("pt");
                                        String time = Common.minuteToHour(pt, ParkGetCarMapActivityV2.this);
                                        infoText.setText(parkModel.optString("pn") + " " + parkModel.optString("f") + "-" +
                                                parkModel.getString("cwh") + "\n" + getResources().getString(R.string.park_get_car_map_v2_parking_car_time) + time);
                                    }

                                } else {
                                    vParkInfoCon.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                        }
                    });
        }
    }

    /**
     * Looks up details by the stored parking record id, sent only when it parses to a positive
     * number, like leavePark.
     */
    private void getParkLogDetailsByParkRecord() {
        Map<String, String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(ParkData.getParkingRecord(this))) {
            int plid = Integer.parseInt(ParkData.getParkingRecord(this));
            if (plid > 0) {
                map.put("plid", plid + "");
                // 初始化车位
                WebAPI.getInstance(this).requestPost(Constant.PARKLOG_MYPARKLOGDETAILS, map,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String result) {
                                try {
                                    JSONObject jobj = new JSONObject(result);
                                    if (CheckCallback.checkHttpResult(ParkGetCarMapActivityV2.this, jobj) == 1) {

                                        vParkInfoCon.setVisibility(View.VISIBLE);
                                        if (config.getParkPayment()) {
                                            payment.setVisibility(View.VISIBLE);
                                        } else {
                                            payment.setVisibility(View.GONE);
                                        }

                                        JSONObject model = jobj
                                                .optJSONObject("d");
                                        // When "lt" is present and not the literal text "null",
                                        // the duration runs from "pt" to "lt"; otherwise it runs
                                        // from "pt" to the current time from Common.getToday. Both
                                        // times are parsed with the same pattern.
                                        String lt = model.getString("lt");
                                        String time = "";
                                        if (!TextUtils.isEmpty(lt) && !"null".equals(lt)) {
                                            time = Common.getTimeDifference(Common.formatDateTime(model.getString("pt"), "yyyy-MM-dd HH:mm:ss"),
                                                    Common.formatDateTime(model.getString("lt"), "yyyy-MM-dd HH:mm:ss"),
                                                    ParkGetCarMapActivityV2.this);
                                        } else {
                                            time = Common.getTimeDifference(Common.formatDateTime(model.getString("pt"), "yyyy-MM-dd HH:mm:ss"),
                                                    Common.getToday(),
                                                    ParkGetCarMapActivityV2.this);
                                        }
                                        // Shows "n fn-pno" with the duration on a second line.
                                        infoText.setText(model.optString("n") + " " + model.optString("fn")
                                                + "-" + model.optString("pno") + "\n" + "停车计时：" + time);
                                    } else {
                                        vParkInfoCon.setVisibility(View.GONE);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError arg0) {
                            }
                        });
            }
        }
    }

    /**
     * The back key with the floor list open only hides the list and consumes the event; otherwise
     * normal back handling applies.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;

        if (keyCode == KeyEvent.KEYCODE_BACK && vFloorCon.isShown()) {
            vFloorCon.setVisibility(View.GONE);
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on result code rather than request code: a QR result goes to ParkFeeUtil for
        // parsing, and a navigation result replaces both points and requests the route. Other
        // results, including the payment screens' returns, are ignored.
        if (resultCode == CaptureActivity.QR) {// 扫码缴费成功需要反解析数据
            feeUtil.onActivityResult(data);
        } else if (resultCode == MapNavigationActivity.RESULT_CODE) {//重选起始点返回
            String sStr = data.getStringExtra("start_point");
            String eStr = data.getStringExtra("stop_point");
            mStartPoint = new MapPoint(sStr);
            mEndPoint = new MapPoint(eStr);
            Common.println("dev-map-start: "+mStartPoint.toString());
            Common.println("dev-map-stop: "+mEndPoint.toString());
            //开始接路线
            getCarByNumberOfParkingSpaces();
        }
    }
}
