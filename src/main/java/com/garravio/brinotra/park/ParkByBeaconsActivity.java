/*
 * Shows a mall floor map on which the user records, reviews, deletes and navigates to a parking
 * space found by a Bluetooth beacon scan. onCreate binds the views and sets up the map. It also
 * installs a floor-list fragment, whose default-floor callback loads a map and requests one indoor
 * location fix, and it fetches the UUID filter from the server. The parking-space button scans for
 * beacons with that UUID and posts the first beacon's values to look up candidate spaces.
 * setParkInfo then fills the panel, highlights the space and saves a log; the returned plid drives
 * the detail request and a per-minute elapsed-time display. floorId, floorName, parkId, parkName,
 * the indoor coordinates and mEndPoint are shared by all these callbacks and by the navigation
 * route request.
 */
package com.garravio.brinotra.park;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.bledetector.BluetoothPushManager;
import com.garravio.bledetector.IBeacon;
import com.garravio.bledetector.IBeaconDetectedListener;
import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.data.ParkData;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.fragment.FloorFragmentV2;
import com.garravio.brinotra.location.SingleLocation;
import com.garravio.brinotra.map.MapNavigationActivity;
import com.garravio.brinotra.map.MapPoint;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.StringUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivono.sdk.bean.LocationInfo;
import com.brinotra.map.DefaultAreaDrawer;
import com.brinotra.map.MapView;
import com.brinotra.map.bean.IconData;
import com.brinotra.map.bean.Poi;
import com.brinotra.map.config.Config;
import com.brinotra.map.interfaces.OnMapChangedListener;
import com.brinotra.map.interfaces.OnMapLoadListener;
import com.brinotra.map.interfaces.OnPoiChangedListener;
import com.brinotra.map.svg.Area;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so one onClick method dispatches by view id for every
 * header item and panel button registered in setOnClickListener.
 */
public class ParkByBeaconsActivity extends BaseFragmentActivity implements OnClickListener {

    private final static String TAG = "ParkSaveCarMapActivityV3 ======== ";

    private Header mHeader;

    private TextView navBtn, clearRecordBtn;

    private TextView paymentBtn;

    private MapView mMapView;

    private View mFloorIcon;

    private LoadingView mLoadingView;

    private StringUtil mStringUtil;

    /**
     * Read from the intent in onCreate before getView runs, because getView hides the payment
     * button when this is false.
     */
    private boolean isParkPayment = false;

    /**
     * Whether the current floor has parking. It is set from the floor JSON, the location fix or
     * setParkInfo. It decides the header text and whether onMapPrepare fetches the occupied-space
     * highlights.
     */
    private boolean isPark = false;

    /**
     * Current floor and selected space. They stay empty until a floor callback, a poi tap or a
     * parking record fills them, and saveMyParkLog sends them exactly as they are held.
     */
    private String floorId = "", floorName = "", parkId = "", parkName = "";

    /**
     * Indoor map coordinates, -1 until a location fix, poi tap or record sets them. saveMyParkLog
     * sends them through string concatenation, so an unset value goes out as "-1.0".
     */
    private float dIndoorX = -1, dIndoorY = -1;

    private FloorFragmentV2 mFloorFragment;

    private BluetoothPushManager mBluetoothPushManager;

    private LoadingDialog scanDialog, saveDialog, delDialog, getParkInfodialog;

    private TextView briefParkInfoText, floorText, parkingLotText, parkTimeText, parkCostText, handleParkLotBtn;

    private ImageView expandBtn;

    private boolean isParkInfoExpanded = false;

    private LinearLayout detailParkInfoLin;

    /**
     * cpt is parsed from the stored string in onCreate. pid and plid come from intent extras and
     * default to -1. plid is replaced after a successful save and reset to -1 after a successful
     * delete.
     */
    private int cpt = -1, pid = -1, plid = -1;

    /**
     * Filled by the getMallBeaconsDeviceInfo response. While it is still empty, filtUuid only
     * shows a toast and does not scan.
     */
    private String uuid = "";

    private LoadingDialog pathDialog;

    /**
     * Loaded from resources in onCreate and used by drawFocus to fill focused areas.
     */
    private int focusColor = -1;

    /**
     * When true, the header's right item finishes this screen instead of opening the parking-lot
     * details.
     */
    private boolean isFromParkingDetail = false;

    /**
     * Ids of occupied spaces from the latest getUsedParkInfo response, highlighted on the current
     * floor.
     */
    private String[] arr;

    /**
     * Custom area drawer: focused merchant and parking areas are filled with focusColor, and every
     * parking area is filled red when highlighted and green otherwise.
     */
    DefaultAreaDrawer mDefaultAreaDrawer = new DefaultAreaDrawer() {
        @Override
        public void drawFocus(Canvas c, Area area) {
            // Areas of any other type get no focus fill.
            if (area.getType() == Poi.TPoiType.merchant || area.getType() == Poi.TPoiType.parking) {
                Paint paint = new Paint();
                paint.setColor(focusColor);
                paint.setStyle(android.graphics.Paint.Style.FILL);
                Matrix m = area.getMatrix();
                // The area's transform is applied inside save and restore, so it affects only this
                // path and not the areas drawn after it.
                if (area.getMatrix() != null) {
                    c.save();
                    c.concat(m);
                    Path p = area.getPath();
                    c.drawPath(p, paint);
                    c.restore();
                } else {
                    c.drawPath(area.getPath(), paint);
                }
            }
        }

        @Override
        public void drawHighlight(Canvas c, Area area) {
            if (area.getType() == Poi.TPoiType.parking) {
                Matrix m = area.getMatrix();
                Paint paint = new Paint();
                paint.setStyle(android.graphics.Paint.Style.FILL);
                // Highlight state comes from setPoisHighlightByIds, which this screen calls with
                // the occupied-space ids or with the saved space id.
                if (area.isHighlight()) {
                    paint.setColor(0xffff0000);
                } else {
                    paint.setColor(0xff00ff00);
                }

                if (area.getMatrix() != null) {
                    c.save();
                    c.concat(m);
                    Path p = area.getPath();
                    c.drawPath(p, paint);
                    c.restore();
                } else {
                    c.drawPath(area.getPath(), paint);
                }
            }
        }
    };
    /**
     * A parking poi also updates the selected space name, id and coordinates. Any poi, parking or
     * not, becomes the navigation end point on the current floor.
     */
    OnPoiChangedListener mMapViewPoiChangedListener = new OnPoiChangedListener() {
        @Override
        public void onPoiChanged(Poi poi, Point poiCenterInScreen, boolean isLongClicked) {
            if (poi != null && poiCenterInScreen != null) {
                Common.println("poi.getType():" + poi.getType());
                if (poi.getType() == Poi.TPoiType.parking) {
                    parkName = poi.getName();
                    parkId = poi.getId();
                    dIndoorX = poi.getX();
                    dIndoorY = poi.getY();
                }
                mEndPoint.setName(poi.getName());
                mEndPoint.setX(poi.getX());
                mEndPoint.setY(poi.getY());
                mEndPoint.setFid(floorId);
                mEndPoint.setFloorName(floorName);
            }
        }
    };
    /**
     * Passes the rounded tap position to the map view so it can resolve a poi there. Returning
     * true marks the tap as handled.
     */
    GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int x = Math.round(e.getX());
            int y = Math.round(e.getY());
            mMapView.setClickPoiOnScreen(new Point(x, y));
            return true;
        }
    };

    private LoadingDialog mapDialog;

    OnMapLoadListener mOnMapLoadListener = new OnMapLoadListener() {

        @Override
        public void onMapReady() {

        }

        // Counts map loads in a static counter shared by all instances. On a parking floor it
        // refreshes the occupied-space highlights without a dialog before setting the header.
        @Override
        public void onMapPrepare() {
            mapLoadCount++;
            Common.println(TAG + "mapLoadCount: " + mapLoadCount);

            if (mapDialog == null) {
                mapDialog = new LoadingDialog();
            }

            if (isPark) {
                getUsedParkInfo(false);
                // The floor name is placed before the parking-lot label; for example, floorName
                // "B2" gives "B2" followed directly by the label text.
                mHeader.setHeaderText(String.format("%s" + mStringUtil.getString(R.string.park_by_beacons_activity_parking_lot), floorName));
            } else {
                mHeader.setHeaderText(floorName);
            }
        }

        @Override
        public void onMapError(TMapError err) {
            Toast.makeText(ParkByBeaconsActivity.this, R.string.park_by_beacons_activity_load_map_failed, Toast.LENGTH_LONG).show();
            if (mapDialog != null) {
            }
        }

    };
    OnMapChangedListener mMapViewMapChangedListener = new OnMapChangedListener() {
        @Override
        public void onFloorChanged(String bid, String fid) {

        }

        @Override
        public void onZoomChanged(float level) {
            Log.v("MallooSdkTest", "onZoomChanged: level=" + level);
        }

        @Override
        public void onVisibleAreaChanged(RectF dispArea, Rect dispRect) {
            PointF ptMap = new PointF();
            ptMap.x = 10.0f;
            ptMap.y = 10.0f;
            Point ptScreen = mMapView.mapPointToScreen(ptMap);
            Log.v("MallooSdkTest", "onVisibleAreaChanged: (" + ptScreen.x + "," + ptScreen.y + ")");
        }
    };
    /**
     * Static, so the count survives activity recreation within the same process.
     */
    static int mapLoadCount = 0;
    private MapPoint mEndPoint;
    private MapPoint mStartPoint;

    /**
     * Parking start time in epoch milliseconds, set from transferToMillis. A value of 0 means the
     * time string could not be parsed, and the handler then shows an error text.
     */
    long pt;
    /**
     * Built on the thread that creates the activity, so handleMessage can update the time text
     * directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            long cur = System.currentTimeMillis();

            if (pt == 0) {
                parkTimeText.setText("time error!");
            } else {
                // Elapsed whole minutes, then split into hours and minutes. For example, 135
                // minutes gives hours 2 and mins 15, shown as "02:15". Hours are not capped, so
                // 6000 minutes shows "100:00".
                long timeDif = (cur - pt) / (60 * 1000);

                int mins = (int) (timeDif % 60);
                int hours = (int) (timeDif / 60);

                String m;
                // Pads single digits to two characters, so 5 becomes "05".
                if (mins < 10)
                    m = "0" + mins;
                else
                    m = mins + "";
                String h;
                if (hours < 10)
                    h = "0" + hours;
                else
                    h = hours + "";

                mThreadCount++;
                Common.println(TAG + "mThreadCount: " + mThreadCount + "   " + h + ":" + m);
                parkTimeText.setText(h + ":" + m);
            }

        }
    };
    /**
     * Sends one update message, then reschedules itself on the handler 60000 ms later. It keeps
     * repeating every minute until handler.removeCallbacks is called in onDestroy or
     * getUsedParkInfo.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            handler.sendEmptyMessage(0);
            handler.postDelayed(this, 60000);
        }

    };
    private static int mThreadCount = 0;

    private Thread timerThread;

    /**
     * The order matters: extras are read before getView uses isParkPayment, and the map listeners
     * are installed before the floor fragment can trigger loadMap.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.park_by_beacons_activity);
        mStringUtil = StringUtil.getInstance(this);
        // Obtains the beacon manager singleton with the application context. The result is not
        // kept here, and filtUuid fetches it again before scanning.
        BluetoothPushManager.getInstance(getApplicationContext());

        plid = getIntent().getIntExtra("plid", -1);
        pid = getIntent().getIntExtra("pid", -1);
        isParkPayment = getIntent().getBooleanExtra("isParkPayment", false);

        isFromParkingDetail = getIntent().getBooleanExtra("isFromParkingDetail", false);

        focusColor = getResources().getColor(R.color.map_park_focus);

        // cpt stays -1 when nothing is stored. A stored value that is not an integer makes
        // Integer.parseInt throw.
        if (!TextUtils.isEmpty(ParkData.getParkingCpt(this))) {
            cpt = Integer.parseInt(ParkData.getParkingCpt(this));
        }

        getView();
        setOnClickListener();
        initMapView();
        initMallFloor();
        getMallBeaconsDeviceInfo();

        // With a record id from the caller, the record details choose the floor. Both floor
        // callbacks skip their own loadMap when plid is not negative.
        if (plid > 0) {
            getParkLogDetailsByParkRecord(plid);
        }
        mEndPoint = new MapPoint();
        if (isLog) {

            addLog("蓝牙扫描完成:");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending per-minute update, so it no longer writes to this activity's views
        // after destruction.
        handler.removeCallbacks(runnable);
        if (timerThread != null) {
            timerThreadStop();
        }
    }

    /**
     * Binds all views and sets the initial header. The floor list container starts hidden and is
     * toggled by tapping the header text.
     */
    @SuppressLint("ResourceAsColor")
    private void getView() {
        mHeader = (Header) findViewById(R.id.park_save_car_map_v3_header);
        mMapView = (MapView) findViewById(R.id.park_save_car_map_v3_mapView);
        mFloorIcon = findViewById(R.id.floorcon);
        expandBtn = (ImageView) findViewById(R.id.park_save_car_map_v3_expand_btn);
        briefParkInfoText = (TextView) findViewById(R.id.park_save_car_map_v3_my_park_brief_info_text);
        detailParkInfoLin = (LinearLayout) findViewById(R.id.park_save_car_map_v3_my_park_detail_info_lin);
        floorText = (TextView) findViewById(R.id.park_save_car_map_v3_floor_text);
        parkingLotText = (TextView) findViewById(R.id.park_save_car_map_v3_parking_lot_text);
        parkTimeText = (TextView) findViewById(R.id.park_save_car_map_v3_park_time_text);
        parkCostText = (TextView) findViewById(R.id.park_save_car_map_v3_park_cost_text);
        navBtn = (TextView) findViewById(R.id.park_save_car_map_v3_nav_btn);
        handleParkLotBtn = (TextView) findViewById(R.id.park_save_car_map_v3_handle_parking_lot_btn);
        paymentBtn = (TextView) findViewById(R.id.park_save_car_map_v3_pay_btn);
        clearRecordBtn = (TextView) findViewById(R.id.park_save_car_map_v3_clear_record_btn);
        if (!isParkPayment) {
            paymentBtn.setVisibility(View.GONE);
        }
        mFloorIcon.setVisibility(View.GONE);
        mHeader.setHeaderText(R.string.park_by_beacons_activity_parking_lot);
        mHeader.setHeaderTextCompoundDrawables(this, R.drawable.bottom_style, 2);
        mHeader.setRightText(R.string.park_by_beacons_activity_parking_lot_info);
        mHeader.setRightTextColor(R.color.red_text);
        mHeader.setRightTextSize(2, 16);
        clearRecordBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        clearRecordBtn.getPaint().setAntiAlias(true);

        LinearLayout parkTimeLin = (LinearLayout) findViewById(R.id.park_save_car_map_v3_park_time_lin);
        LinearLayout parkCostLin = (LinearLayout) findViewById(R.id.park_save_car_map_v3_park_cost_lin);
        // For the one mall id tested here, the parking-time and cost rows are hidden; for every
        // other mall they are shown.
        if (Common.getMid(this).equals("48")) {
            parkTimeLin.setVisibility(View.GONE);
            parkCostLin.setVisibility(View.GONE);
        } else {
            parkTimeLin.setVisibility(View.VISIBLE);
            parkCostLin.setVisibility(View.VISIBLE);
        }
    }

    private void initMapView() {
        Common.println(TAG + "initMapView()");

        // With no floor chosen yet, the building is loaded with floor id "-1".
        if (TextUtils.isEmpty(floorId)) {
            floorId = "-1";
        }

        Common.println("Common.getMid(this) == " + Common.getMid(this) + ",floorId = " + floorId);
        mMapView.loadBuilding(Common.getMid(this), floorId);
        mMapView.setLocationIconResId(R.drawable.icon_loc_poi);
        // These Config values are static, so they apply to every map view in the process, not only
        // to this one.
        Config.MapViewBackgroundColor = 0xffffffff;
        Config.KMapViewHighlightBorderColor = getResources().getColor(R.color.map_high_light);
        Config.KMapViewPoiNameColor = 0xff000000;
        mMapView.setAreaDrawer(mDefaultAreaDrawer);
        mMapView.setOnPoiChangedListener(mMapViewPoiChangedListener);
        mMapView.setOnGestureListener(mSimpleOnGestureListener);
        mMapView.setOnMapLoadListener(mOnMapLoadListener);
        mMapView.setOnMapChangedListener(mMapViewMapChangedListener);
    }

    private void initMallFloor() {

        Common.println(TAG + "initMallFloor()");

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mFloorFragment == null) {
            // The floor list is created only once per activity and placed in the floorcon
            // container.
            mFloorFragment = new FloorFragmentV2(true, new FloorFragmentV2.IFloorListCallBackListener() {
                @Override
                public void floorListItemClickCallBack(String id, int position, JSONObject wrapJSONObject) {
                    // A tapped floor becomes the current floor and is loaded. Integer.parseInt
                    // requires the floor's ID string to be numeric.
                    if (wrapJSONObject != null) {
                        mFloorIcon.setVisibility(View.GONE);
                        floorId = wrapJSONObject.optString("ID");
                        floorName = wrapJSONObject.optString("Name");
                        isPark = wrapJSONObject.optBoolean("IsHavePark");
                        if (mFloorFragment != null) {
                            mFloorFragment.setSelectFloor(Integer.parseInt(floorId));
                        }
                        Common.println(TAG + "choose floorId: " + floorId);
                        mMapView.loadMap(floorId);
                    }
                }

                @Override
                public void dataReadyAndGetDefaultParkFloor(JSONObject defaulttJSONObject) {
                    if (defaulttJSONObject != null) {
                        floorId = defaulttJSONObject.optString("ID");
                        floorName = defaulttJSONObject.optString("Name");
                        isPark = defaulttJSONObject.optBoolean("IsHavePark");

                        if (plid < 0) {
                            mMapView.loadMap(floorId);
                        }
                        indoorLocation();
                    }
                }

                @Override
                public void floorListLoadingComplete() {

                }

            });
        }
        ft.replace(R.id.floorcon, mFloorFragment, "floor");
        ft.commit();
    }

    /**
     * Requests a single location fix and stops location updates at the first callback. The fix
     * only changes the map if it is indoors and on a parking floor.
     */
    private void indoorLocation() {

        Common.println(TAG + "indoorLocation()");

        SingleLocation.getInstance(this).requestLocation(new SingleLocation.SingleLocationListener() {
            @Override
            public void onSingleLocationLocation(boolean isIndoorLocation, LocationInfo coordinate) {
                SingleLocation.getInstance(ParkByBeaconsActivity.this).stopLocation();
                if (isIndoorLocation && coordinate != null) {
                    dIndoorX = (float) coordinate.getX();
                    dIndoorY = (float) coordinate.getY();
                    // The numeric floor id is turned into a string so it can become floorId.
                    String fid = coordinate.getFid() + "";
                    // dIndoorX, dIndoorY and isPark are overwritten even when the fix turns out
                    // not to be on a parking floor.
                    isPark = mFloorFragment.isParkFloor(Integer.parseInt(fid));
                    Common.println("floorId ===" + floorId);
                    Common.println("indoorX ===" + dIndoorX);
                    Common.println("indoorY ===" + dIndoorY);
                    Common.println("isPark ===" + isPark);
                    Common.println("plid ===" + plid);


                    // On a parking floor, the map switches to the located floor, draws the
                    // location icon there, selects that floor in the list and updates the header.
                    if (isPark) {
                        floorId = fid;
                        IconData d = new IconData();
                        d.setFid(Integer.parseInt(fid));

                        d.setPoint(new PointF(dIndoorX, dIndoorY));

                        mMapView.drawIcon(R.drawable.ic_park_my_location, d);

                        mFloorFragment.closeArea();
                        mFloorFragment.setSelectFloor(Integer.parseInt(floorId));
                        floorName = mFloorFragment.getFloorNameByFloorId(Integer.parseInt(floorId));
                        mHeader.setHeaderText(floorName + mStringUtil.getString(R.string.park_by_beacons_activity_parking_lot));
                        if (plid < 0) {
                            mMapView.loadMap(floorId);
                        }
                    }
                }
            }
        });
    }

    /**
     * Posts the mall id and keeps the returned d.uuid only when checkHttpResult returns 1. On
     * error the uuid stays as it was.
     */
    private void getMallBeaconsDeviceInfo() {

        Common.println(TAG + "getMallBeaconsDeviceInfo()");

        Map<String, String> map = new HashMap<String, String>();
        map.put("mid", Common.getMid(this));
        WebAPI.getInstance(this).requestPost(Constant.GET_MALL_BEACONS_DEVICE_INFO, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String arg0) {

                Common.println(TAG + "获取商场过滤UUID：" + arg0);

                try {
                    JSONObject jsonObject = new JSONObject(arg0);
                    if (CheckCallback.checkHttpResult(ParkByBeaconsActivity.this, jsonObject) == 1) {
                        uuid = jsonObject.optJSONObject("d").optString("uuid");
                        addLog("商场蓝牙信息uuid:" + uuid);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                if (arg0 != null) {
                    Common.println(TAG + "err: " + arg0.getMessage());
                }
            }
        });
    }

    /**
     * Needs the mall UUID. Shows a cancelable scanning dialog, turns Bluetooth on if it is off and
     * limits the scan to that single UUID; a successful result is looked up in getParkLotInfo.
     */
    private void filtUuid(String uuid) {
        Common.println(TAG + "filtUuid(): " + uuid);
        if (TextUtils.isEmpty(uuid)) {
            Toast.makeText(ParkByBeaconsActivity.this, R.string.park_by_beacons_activity_getting_bluetooth_data, Toast.LENGTH_SHORT).show();
        } else {
            if (scanDialog == null) {
                scanDialog = new LoadingDialog();
            }
            scanDialog.progressDialogShowIsCancelable(ParkByBeaconsActivity.this, mStringUtil.getString(R.string.park_by_beacons_activity_scanning_bluetooth), new OnClickListener() {

                @Override
                public void onClick(View v) {
                    scanDialog.progressDialogClose();
                }
            });
            if (!Common.isBtOpen()) {
                Common.openBt();
            }

            mBluetoothPushManager = BluetoothPushManager.getInstance(getApplicationContext());
            mBluetoothPushManager.setUUIDFilter(new String[]{uuid});
            mBluetoothPushManager.startBltLocThread(new IBeaconDetectedListener() {

                @Override
                public void onDataReceived(boolean success, IBeacon mIBeacon) {
                    Common.println("蓝牙扫描完成: " + success + mIBeacon);
                    // The dialog is dismissed on both success and failure. Only success goes on to
                    // look up the space.
                    if (success) {
                        scanDialog.progressDialogDismiss();
                        Toast.makeText(ParkByBeaconsActivity.this, mIBeacon + "", Toast.LENGTH_SHORT).show();
                        if (isLog) {

                            addLog("蓝牙扫描完成: " + mIBeacon);
                        }
                        getParkLotInfo(mIBeacon);

                    } else {
                        scanDialog.progressDialogDismiss();
                        Toast.makeText(ParkByBeaconsActivity.this, R.string.park_by_beacons_activity_scanning_bluetooth_failed_try_again,
                                Toast.LENGTH_SHORT).show();
                        if (isLog) {
                            addLog("蓝牙扫描失败");
                        }
                    }
                }

                @Override
                public void onDataListReceived(boolean arg0, ArrayList<IBeacon> arg1) {

                }
            });
        }
    }

    /**
     * Sends the beacon's proximity UUID in upper case, with major and minor as decimal strings.
     * The d array of the response is passed to getParkList, and a non-success result resets the
     * panel.
     */
    private void getParkLotInfo(final IBeacon mIBeacon) {

        Common.println(TAG + "getParkLotInfo(): " + mIBeacon.toString());

        Map<String, String> map = new HashMap<String, String>();
        map.put("uuid", mIBeacon.getProximityUuid().toUpperCase());
        map.put("maj", mIBeacon.getMajor() + "");
        map.put("min", mIBeacon.getMinor() + "");

        addLog("开始置换uuid:" + mIBeacon.getProximityUuid().toUpperCase() + ":maj:" + mIBeacon.getMajor() + ":min:" + mIBeacon.getMinor());
        WebAPI.getInstance(this).requestPost(Constant.GET_PARK_LOT_LIST, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                Common.println(TAG + "获取停车位信息：" + arg0);
                addLog("置换完成:" + arg0);
                try {
                    JSONObject jsonObject = new JSONObject(arg0);
                    if (CheckCallback.checkHttpResult(ParkByBeaconsActivity.this, jsonObject) == 1) {
                        getParkList(jsonObject.optJSONArray("d"));
                    } else {
                        setParkInfo();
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

    /**
     * One space is applied and saved at once, several spaces open a chooser list, and an empty
     * array resets the panel.
     */
    private void getParkList(JSONArray array) {
        if (array.length() == 1) {
            setParkInfo(true, array.optJSONObject(0));
        } else if (array.length() > 1) {
            getListView(array);
        } else {
            setParkInfo();
        }
    }

    /**
     * Rebuilds the chooser from scratch, with each row holding its space JSON in its tag. Tapping
     * a row applies and saves that space, then hides the list.
     */
    private void getListView(JSONArray array) {
        final ScrollView mScrollView = (ScrollView) findViewById(R.id.park_save_car_map_v3_park_list_scroll);
        LinearLayout parkListLin = (LinearLayout) findViewById(R.id.park_save_car_map_v3_park_list_lin);
        TextView closeBtn = (TextView) findViewById(R.id.park_save_car_map_v3_park_list_lin_close_btn);
        closeBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mScrollView.setVisibility(View.GONE);
            }
        });
        // Clearing first keeps rows from an earlier scan from piling up.
        parkListLin.removeAllViews();
        for (int i = 0; i < array.length(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.park_save_car_map_v3_park_list_lin_item, null);
            TextView parkNumText = (TextView) view.findViewById(R.id.park_save_car_map_v3_park_list_lin_item_park_num_text);
            JSONObject json = array.optJSONObject(i);
            parkNumText.setText(json.optString("pn"));
            view.setTag(json);
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    JSONObject jo = (JSONObject) v.getTag();
                    setParkInfo(true, jo);
                    mScrollView.setVisibility(View.GONE);
                }
            });
            parkListLin.addView(view);
        }
        mScrollView.setVisibility(View.VISIBLE);
        if (parkListLin.getChildCount() == 0) {
            mScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the panel to its no-record defaults, disables the pay and clear buttons, and removes
     * every highlight, mark and icon from the map. It is used after a failed lookup, an empty
     * result or a successful delete.
     */
    private void setParkInfo() {
        floorText.setText("--");
        briefParkInfoText.setText(mStringUtil.getString(R.string.park_by_beacons_activity_my_parking_info_default));
        parkTimeText.setText("--");
        parkCostText.setText("--");
        parkCostText.setText("--");
        parkingLotText.setText("");
        handleParkLotBtn.setText(R.string.park_by_beacons_activity_save_parking_space);
        paymentBtn.setTextColor(getResources().getColor(R.color.text_999999));
        paymentBtn.setClickable(false);
        clearRecordBtn.setText(R.string.park_by_beacons_activity_clear_records);
        clearRecordBtn.setTextColor(getResources().getColor(R.color.text_999999));
        clearRecordBtn.setClickable(false);

        mMapView.clearAllHighlight();
        mMapView.clearMark();
        mMapView.clearAllIcon();
    }

    /**
     * Applies a space JSON with keys fid, fn, pid, pn and optional x and y. The fid must be
     * numeric for Integer.parseInt. isSaveParkLog is false when the JSON comes from a fetched
     * record, so that record is not saved again.
     */
    private void setParkInfo(boolean isSaveParkLog, JSONObject jsonObject) {
        floorId = jsonObject.optString("fid");
        floorName = jsonObject.optString("fn");
        // The JSON "pid" becomes the space id parkId, which is separate from the int pid field
        // that saveMyParkLog sends under "pid".
        parkId = jsonObject.optString("pid");
        parkName = jsonObject.optString("pn");
        parkCostText.setText(ParkData.getParkingFt(ParkByBeaconsActivity.this));
        floorText.setText(floorName);
        parkingLotText.setText(parkName);
        briefParkInfoText.setText(mStringUtil.getString(R.string.park_by_beacons_activity_my_parking_info) + floorName + " " + parkName);

        isPark = mFloorFragment.isParkFloor(Integer.parseInt(floorId));

        mFloorFragment.setSelectFloor(Integer.parseInt(floorId));

        mMapView.loadMap(floorId);

        if (isPark) {
            mHeader.setHeaderText(String.format("%s" + mStringUtil.getString(R.string.park_by_beacons_activity_parking_lot), floorName));
        } else {
            mHeader.setHeaderText(floorName);
        }

        handleParkLotBtn.setText(R.string.park_by_beacons_activity_correct_parking_space);
        paymentBtn.setTextColor(getResources().getColor(R.color.red_text));
        paymentBtn.setClickable(true);
        clearRecordBtn.setText(R.string.park_by_beacons_activity_clear_records);
        clearRecordBtn.setTextColor(getResources().getColor(R.color.text_666666));
        clearRecordBtn.setClickable(true);
        // Coordinates are used only when both x and y are non-empty. The end point and highlight
        // are then set, but the icon is drawn only for strictly positive values, so x=0 highlights
        // the space without an icon.
        if (!TextUtils.isEmpty(jsonObject.optString("x")) && !TextUtils.isEmpty(jsonObject.optString("y"))) {
            dIndoorX = Float.parseFloat(jsonObject.optString("x"));
            dIndoorY = Float.parseFloat(jsonObject.optString("y"));

            setEndPointInfo(parkName, jsonObject.optString("x"), jsonObject.optString("y"), floorId, floorName);

            mMapView.setPoisHighlightByIds(new String[]{parkId + ""}, floorId + "");

            if ((Float.parseFloat(jsonObject.optString("x")) > 0) && (Float.parseFloat(jsonObject.optString("y")) > 0)) {
                IconData d = new IconData();
                d.setFid(Integer.parseInt(floorId));

                d.setPoint(new PointF(Float.parseFloat(jsonObject.optString("x")), Float.parseFloat(jsonObject.optString("y"))));

                mMapView.drawIcon(R.drawable.ic_my_park_log, d);
            }
        }
        if (isSaveParkLog) {
            saveMyParkLog();
        }
    }

    /**
     * Fills the navigation end point. Callers pass x and y already checked non-empty, but
     * Float.parseFloat still throws on non-numeric text.
     */
    private void setEndPointInfo(String pn, String x, String y, String gId, String fn) {
        mEndPoint.setName(pn);
        mEndPoint.setX(Float.parseFloat(x));
        mEndPoint.setY(Float.parseFloat(y));
        mEndPoint.setFid(gId);
        mEndPoint.setFloorName(fn);
        mEndPoint.setIndustry(mStringUtil.getString(R.string.park_by_beacons_activity_parking_lot));
        mEndPoint.setAddr(mStringUtil.getString(R.string.park_by_beacons_activity_unknown));
        Common.println("setEndPointInfo:" + mEndPoint.asSaveString());

    }

    private void setOnClickListener() {
        mHeader.setLeftClickListener(this);
        mHeader.setHeaderTextClickListener(this);
        mHeader.setRightClickListener(this);
        expandBtn.setOnClickListener(this);
        navBtn.setOnClickListener(this);
        handleParkLotBtn.setOnClickListener(this);
        paymentBtn.setOnClickListener(this);
        clearRecordBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.park_save_car_map_v3_expand_btn) {
            if (isParkInfoExpanded) {
                isParkInfoExpanded = false;
                briefParkInfoText.setVisibility(View.VISIBLE);
                detailParkInfoLin.setVisibility(View.GONE);
                expandBtn.setImageResource(R.drawable.ic_top_default);
            } else {
                isParkInfoExpanded = true;
                briefParkInfoText.setVisibility(View.GONE);
                detailParkInfoLin.setVisibility(View.VISIBLE);
                expandBtn.setImageResource(R.drawable.ic_bottom_default);
            }
        } else if (id == R.id.park_save_car_map_v3_nav_btn) {
            // Navigation receives the serialized end point with request_type 2, and its result
            // comes back through onActivityResult.
            Intent intent = new Intent(this, MapNavigationActivity.class);
            intent.putExtra("request_type", 2);
            intent.putExtra("map_choosed_point", mEndPoint.asSaveString());
            Common.println("map_choosed_point:" + mEndPoint.asSaveString());
            startActivityForResult(intent, 1000);
        } else if (id == R.id.park_save_car_map_v3_handle_parking_lot_btn) {
            filtUuid(uuid);
        } else if (id == R.id.park_save_car_map_v3_pay_btn) {
            Intent intent;

            // ReleaseConfig decides which payment search screen opens. Both use request code 200.
            if (ReleaseConfig.isOldPark(ParkByBeaconsActivity.this)) {
                intent = new Intent(ParkByBeaconsActivity.this, SearchCarByPaymentActivity.class);
            } else {
                intent = new Intent(ParkByBeaconsActivity.this, SearchCarByPaymentActivityV2.class);
            }
            startActivityForResult(intent, 200);
        } else if (id == R.id.new_share) {
            // The header's right item returns to the details screen when this one was opened from
            // it; otherwise it opens the details for pid.
            if (isFromParkingDetail) {
                finish();
            } else {
                Intent intent = new Intent(this, ParkingLotDetailsActivityV3.class);
                intent.putExtra("pid", pid);
                intent.putExtra("carPark", 1);
                startActivity(intent);
            }
        } else if (id == R.id.new_back) {
            if (mFloorIcon.isShown()) {
                mFloorIcon.setVisibility(View.GONE);
            } else {
                Intent data = new Intent();
                data.putExtra("plid", plid);
                setResult(200, data);
                finish();
            }
        } else if (id == R.id.text) {
            if (mFloorIcon.isShown()) {
                mFloorIcon.setVisibility(View.GONE);
            } else {
                mFloorIcon.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.park_save_car_map_v3_clear_record_btn) {
            deleteParkLog();
        }
    }

    /**
     * Does nothing unless a user is logged in. It clears the map decorations drawn by setParkInfo
     * before posting; on success it stores the new plid and fetches its details, which redraws the
     * space through setParkInfo(false, …).
     */
    private void saveMyParkLog() {
        Common.println(TAG + "saveMyParkLot()");

        if (UserUtil.isLogin(ParkByBeaconsActivity.this)) {

            mMapView.clearAllHighlight();
            mMapView.clearMark();
            mMapView.clearAllIcon();

            saveDialog = new LoadingDialog();
            saveDialog.progressDialogShow(this,
                    mStringUtil.getString(R.string.park_by_beacons_activity_saving_parking_space));

            Map<String, String> map = new HashMap<String, String>();
            map.put("pid", pid + "");
            map.put("pt", "1");
            // Sends 1 when the mall config enables indoor location, otherwise 2.
            map.put("iv", new MallConfigDB(this).getMallConfig().getIndoorLocation() ? 1 + "" : 2 + "");
            map.put("gct", cpt + "");
            map.put("fid", floorId);
            map.put("fn", floorName);
            map.put("x", dIndoorX + "");
            map.put("y", dIndoorY + "");
            map.put("ppid", parkId);
            map.put("pno", parkName);
            map.put("desc", parkId);
            Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ParkRememberCarByMapBtn, getLocalClassName());

            WebAPI.getInstance(this).requestPost(Constant.PARKLOG_ADD, map, new Response.Listener<String>() {
                @Override
                public void onResponse(String arg0) {
                    Common.println(TAG + "记录车位：" + arg0);
                    saveDialog.progressDialogDismiss();

                    try {
                        JSONObject jObj = new JSONObject(arg0);

                        if (jObj != null) {
                            if (CheckCallback.checkHttpResult(ParkByBeaconsActivity.this, jObj) == 1) {
                                handleParkLotBtn.setText(R.string.park_by_beacons_activity_correct_parking_space);

                                plid = jObj.optInt("plid");
                                getParkLogDetailsByParkRecord(jObj.optInt("plid"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    saveDialog.progressDialogClose();
                }
            });
        }
    }

    /**
     * The parameter shadows the plid field. It maps the record keys f and pno to the fid and pn
     * keys that setParkInfo reads, shows the elapsed time at once, then starts the per-minute
     * refresh.
     */
    private void getParkLogDetailsByParkRecord(int plid) {

        Common.println("ParkSaveCarMapActivityV3 ======== " + "getParkLogDetailsByParkRecord()");

        Map<String, String> map = new HashMap<String, String>();
        map.put("plid", plid + "");

        WebAPI.getInstance(this).requestPost(Constant.PARKLOG_MYPARKLOGDETAILS, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                Common.println(TAG + "获取停车记录: " + arg0);

                try {
                    JSONObject jsonObject = new JSONObject(arg0);

                    if (CheckCallback.checkHttpResult(ParkByBeaconsActivity.this, jsonObject) == 1) {
                        Common.println(TAG + "floorId: " + jsonObject.optJSONObject("d").optString("f"));

                        String parkTime = jsonObject.optJSONObject("d").optString("pt");

                        // A new JSON is built because the record uses different key names from the
                        // lookup results that setParkInfo expects.
                        JSONObject jObj = new JSONObject();
                        jObj.put("fn", jsonObject.optJSONObject("d").optString("fn"));
                        jObj.put("pn", jsonObject.optJSONObject("d").optString("pno"));
                        jObj.put("x", jsonObject.optJSONObject("d").optString("x"));
                        jObj.put("y", jsonObject.optJSONObject("d").optString("y"));
                        jObj.put("fid", jsonObject.optJSONObject("d").optString("f"));
                        jObj.put("pid", jsonObject.optJSONObject("d").optString("pid"));
                        setParkInfo(false, jObj);

                        pt = transferToMillis(parkTime);
                        long cur = System.currentTimeMillis();
                        String h, mi;
                        // Same elapsed-time format as the handler, so the text is correct before
                        // the first timer tick.
                        long timeDif = (cur - pt) / (60 * 1000);
                        int mins = (int) (timeDif % 60);
                        int hours = (int) (timeDif / 60);

                        if (mins < 10)
                            mi = "0" + mins;
                        else
                            mi = mins + "";

                        if (hours < 10)
                            h = "0" + hours;
                        else
                            h = hours + "";

                        parkTimeText.setText(h + ":" + mi);
                        Common.println(TAG + h + ":" + mi);
                        timerThreadStart();

                        Common.println(TAG + "parkId: " + jsonObject.optJSONObject("d").optString("pid"));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                if (arg0 != null) {
                    Common.println(arg0.getMessage());
                }
            }
        });
    }

    /**
     * Runs the runnable once on a new thread. The message it sends and the repeating posts it
     * schedules are all handled on the handler's thread.
     */
    private void timerThreadStart() {
        new Thread(runnable, "Timer Thread").start();
    }

    private void timerThreadStop() {
        timerThread = null;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone. For example, "2000-01-01
     * 08:30:00" gives that local instant in milliseconds, and unparseable text gives 0.
     */
    private long transferToMillis(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long time1 = 0;
        try {
            time1 = format.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return time1;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true only when the floor list was open and has been closed. Otherwise it sets
        // the result, finishes, and still passes the key on to the superclass.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            if (mFloorIcon.isShown()) {
                mFloorIcon.setVisibility(View.GONE);
                return true;
            } else {
                Intent data = new Intent();
                data.putExtra("plid", plid);
                setResult(200, data);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posts the current plid, which may be -1 when no record exists. Only a success result resets
     * plid and the panel, and canceling the dialog does not stop the request.
     */
    private void deleteParkLog() {
        if (delDialog == null) {
            delDialog = new LoadingDialog();
        }
        delDialog.progressDialogShow(ParkByBeaconsActivity.this, mStringUtil.getString(R.string.park_by_beacons_activity_deleting),
                new OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        delDialog.progressDialogDismiss();
                    }
                });
        Map<String, String> map = new HashMap<String, String>();
        map.put("plid", plid + "");
        WebAPI.getInstance(this).requestPost(Constant.PARKLOG_DELETE, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                delDialog.progressDialogDismiss();
                Common.println(arg0);
                try {
                    JSONObject jsonObject = new JSONObject(arg0);
                    if (CheckCallback.checkHttpResult(ParkByBeaconsActivity.this, jsonObject) == 1) {
                        plid = -1;
                        setParkInfo();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                delDialog.progressDialogDismiss();

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the navigation screen's result code is handled; it reads the start and stop points
        // from the returned intent before requesting the route.
        if (resultCode == MapNavigationActivity.RESULT_CODE) {
            String sStr, eStr;
            sStr = data.getStringExtra("start_point");
            eStr = data.getStringExtra("stop_point");
            mStartPoint = new MapPoint(sStr);
            mEndPoint = new MapPoint(eStr);
            getCarByNumberOfParkingSpaces();
        }

    }

    /**
     * Posts the start and end floors and coordinates. On success it switches to the start floor
     * and draws the "gs" path between the two points; a missing "gs" throws JSONException, which
     * is caught.
     */
    private void getCarByNumberOfParkingSpaces() {
        pathDialog = new LoadingDialog();
        pathDialog.progressDialogShowIsCancelable(this, new OnClickListener() {

            @Override
            public void onClick(View v) {
                pathDialog.progressDialogDismiss();
            }
        });
        Map<String, String> map = new HashMap<String, String>();
        map.put("fpfid", mStartPoint.getFid());
        map.put("fpx", mStartPoint.getX() + "");
        map.put("fpy", mStartPoint.getY() + "");
        map.put("tpfid", mEndPoint.getFid() + "");
        map.put("tpx", mEndPoint.getX() + "");
        map.put("tpy", mEndPoint.getY() + "");
        WebAPI.getInstance(this).requestPost(Constant.ROUTE_DATA, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String arg0) {

                pathDialog.progressDialogDismiss();

                try {
                    JSONObject jsonObj = new JSONObject(arg0);
                    if (CheckCallback.checkHttpResult(ParkByBeaconsActivity.this, jsonObj) == 1) {

                        JSONArray lineArray = jsonObj.getJSONArray("gs");
                        Common.println("路线数据：" + lineArray);

                        if (lineArray != null) {
                            floorId = mStartPoint.getFid();
                            floorName = mStartPoint.getFloorName();
                            mMapView.loadMap(mStartPoint.getFid());
                            if (mMapView != null) {
                                mMapView.setPath(lineArray, new PointF(mStartPoint.getX(), mStartPoint.getY()),
                                        new PointF(mEndPoint.getX(), mEndPoint.getY()));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pathDialog.progressDialogDismiss();
            }
        });

    }

    /**
     * While false, addLog returns without sending anything, and the isLog checks elsewhere skip
     * their calls.
     */
    private boolean isLog = false;

    private void addLog(String logStr) {
        if (isLog) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("e", mStringUtil.getString(R.string.park_by_beacons_activity_parking_by_beacons) + logStr);
            WebAPI.getInstance(this).requestPost("http://openapi.example/app/LogSystemError", map, new Response.Listener<String>() {
                @Override
                public void onResponse(String arg0) {
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    Common.println("error:" + arg0.getMessage());
                }
            });
        }
    }

    /**
     * Also removes the pending per-minute update, so the elapsed-time text stops refreshing until
     * timerThreadStart runs again. isRefresh only controls whether a loading dialog is shown.
     */
    private void getUsedParkInfo(final boolean isRefresh) {
        handler.removeCallbacks(runnable);
        if (isRefresh) {
            getParkInfodialog = new LoadingDialog();
            getParkInfodialog.progressDialogShow(this);
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("fid", floorId);
        WebAPI api = WebAPI.getInstance(this);
        api.requestPost(Constant.Park_HaveParkNumList, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Common.println("response:" + response);
                if (isRefresh) {
                    getParkInfodialog.progressDialogClose();
                }
                try {
                    JSONObject resultObj = new JSONObject(response);

                    if (resultObj != null) {
                        // Requires an "m" field; if it is missing, getInt throws and the catch
                        // skips the highlight. With "m" equal to 1, the id of each d entry is
                        // highlighted on the current floor.
                        if (resultObj.getInt("m") == 1) {

                            JSONArray arrParkIds = resultObj.optJSONArray("d");

                            if (arrParkIds != null && arrParkIds.length() > 0) {
                                arr = new String[arrParkIds.length()];
                                for (int i = 0; i < arrParkIds.length(); i++) {
                                    JSONObject jsonObject = arrParkIds.optJSONObject(i);
                                    arr[i] = jsonObject.optString("id");
                                }
                                for (int i = 0; i < arr.length; i++) {
                                    Common.println(":" + arr[i]);
                                }
                                mMapView.setPoisHighlightByIds(arr, floorId);
                            }
                        } else {
                            handler.removeCallbacks(runnable);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }
}
