/*
 * Shows a parking floor map for finding a parked car. onCreate reads the start and end points from
 * the intent, loads the building and the floor list, and fetches the parking details either by
 * plate number or by parking record, depending on the stored cpt value. Picking a floor in
 * FloorFragmentV2 reloads the map, and mapLoadListener.onMapReady then highlights the end point's
 * space, draws its icon and rewrites the header. Returning from MapNavigationActivity replaces
 * both points and the route mode, then a route request draws the path. The fields floorId,
 * floorName and IsHavePark are written by the floor callbacks and the route response, and read
 * whenever a map finishes loading.
 */
package com.garravio.brinotra.park;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.garravio.brinotra.location.SingleLocation;
import com.garravio.brinotra.map.MapNavigationActivity;
import com.garravio.brinotra.map.MapPoint;
import com.garravio.brinotra.qr.CaptureActivity;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.StringUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivono.sdk.bean.LocationInfo;
import com.brinotra.map.DefaultAreaDrawer;
import com.brinotra.map.MapView;
import com.brinotra.map.bean.IconData;
import com.brinotra.map.bean.Poi;
import com.brinotra.map.config.Config;
import com.brinotra.map.interfaces.OnMapLoadListener;
import com.brinotra.map.interfaces.OnPoiChangedListener;
import com.brinotra.map.svg.Area;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkGetCarMapActivityV3 extends BaseFragmentActivity implements View.OnClickListener {
	private Button btnGetMyCar;
	private Header mHeader;
	private MapView mMapView;
	private TextView payment;
	private MapPoint mStartPoint;
	private MapPoint mEndPoint;
	private View vFloorCon;
	private View vParkInfoCon;
	private TextView infoText;
	private LoadingDialog loadMapDialog;
	private LinearLayout pathLin;
	private TextView pathText;
	/**
	 * Stored payment type, -1 when nothing is stored: 0 opens the wireless payment search, 1 or 2
	 * opens the instructions, and -1 always hides the payment button.
	 */
	private int pt = -1;
	/**
	 * True only when the stored text is exactly "true"; when set, parkPayment goes through
	 * ParkFeeUtil.parkFeeV3 whatever pt holds.
	 */
	private boolean mcq = false;
	/**
	 * A value of 2 selects the plate-number lookup in getParkLogDetails; any other value,
	 * including the default -1, uses the parking record id.
	 */
	private int cpt = -1;
	private TextView followText;
	private TextView cancelNavigation;
	private LinearLayout functionLin;
	private ParkFeeUtil feeUtil;
	private StringUtil mStringUtil;
	private LoadingDialog pathDialog;
	private String parkName;
	private FloorFragmentV2 mFloorFragment;
	/**
	 * Set in onCreate from resources and read by MyAreaDrawer.drawFocus when a shop or parking
	 * space has focus.
	 */
	public int FOCUS_COLOR;
	public final int LEAVE_PARK = 2;
	public final int MYPARK_LOG = 1;
	/**
	 * Held as text because MapView.loadMap takes a string, but it is passed to Integer.parseInt in
	 * several places, so it must always hold an integer; it defaults to "-1".
	 */
	private String floorId = "-1";
	private String floorName = "";
	private String parkId = "";
	/**
	 * Decides in onMapReady whether the parking-lot suffix is added to the floor name in the
	 * header.
	 */
	private boolean IsHavePark = true;
	private String area = "";
	/**
	 * Route mode sent as "rm" in the route request; it starts at 3 and is replaced by
	 * "first_choose" from the navigation result.
	 */
	private int choose = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_get_car_map_v3);
		mStringUtil = StringUtil.getInstance(this);
		FOCUS_COLOR = getResources().getColor(R.color.map_park_focus);
		feeUtil = new ParkFeeUtil(ParkGetCarMapActivityV3.this);

		// Both extras are saved MapPoint strings; the end point supplies the floor id, space name
		// and floor name used for the first map load.
		String sStr = getIntent().getStringExtra("start_point");
		String eStr = getIntent().getStringExtra("stop_point");
		area = getIntent().getStringExtra("area");
		// The literal text "null" is cleared too, because area is joined straight into the info
		// text and would otherwise show that word.
		if (TextUtils.isEmpty(area) || area.equals("null")) {
			area = "";
		}
		mStartPoint = new MapPoint(sStr);
		mEndPoint = new MapPoint(eStr);
		Common.println("devlog-ParkGetCarMap-onCreate-sStr: " + sStr);
		Common.println("devlog-ParkGetCarMap-onCreate-eStr: " + eStr);
		Common.println("devlog: " + mEndPoint.isValid() + "::::::::" + mEndPoint.toString());

		// This must run before setupMapView, which loads the building at this floor, and before
		// the floor list callback, which selects it.
		floorId = "" + mEndPoint.getFid();
		parkName = mEndPoint.getName();
		floorName = mEndPoint.getFloorName();

		// Each stored value is read only when it is non-empty; otherwise the field keeps its
		// default of false or -1.
		if (!TextUtils.isEmpty(ParkData.getParkingMcq(ParkGetCarMapActivityV3.this))) {
			mcq = ParkData.getParkingMcq(ParkGetCarMapActivityV3.this).equals("true");
		}

		if (!TextUtils.isEmpty(ParkData.getParkingPt(ParkGetCarMapActivityV3.this))) {
			pt = Integer.parseInt(ParkData.getParkingPt(ParkGetCarMapActivityV3.this));
		}

		if (!TextUtils.isEmpty(ParkData.getParkingCpt(ParkGetCarMapActivityV3.this))) {
			cpt = Integer.parseInt(ParkData.getParkingCpt(ParkGetCarMapActivityV3.this));
		}

		// Views must be found before the map and listeners are wired; the detail request goes last
		// because its callbacks write into infoText and payment.
		setupViews();
		setupMapView();
		initMallFloor();
		setOnClickListener();
		getParkLogDetails();
	}

	private void setupViews() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText(R.string.park_get_car_map_v3_parking_lot);
		mHeader.setHeaderTextCompoundDrawables(this, R.drawable.bottom_style, 2);
		mMapView = (MapView) findViewById(R.id.mapView);
		vFloorCon = findViewById(R.id.floorcon);
		vParkInfoCon = findViewById(R.id.my_park_info);
		infoText = (TextView) findViewById(R.id.info);
		payment = (TextView) findViewById(R.id.payment);
		cancelNavigation = (TextView) findViewById(R.id.cancel_navigation);
		followText = (TextView) findViewById(R.id.follow_text);
		pathText = (TextView) findViewById(R.id.path_text);
		pathLin = (LinearLayout) findViewById(R.id.path_lin);
		functionLin = (LinearLayout) findViewById(R.id.function_lin);
		/*
		 * 判断mall是否有导航功能
		 */
		MallConfig mMallConfig = new MallConfigDB(this).getMallConfig();
		// Without the route feature the path row is greyed out and never gets a listener, so the
		// navigation screen cannot be opened from here.
		if (!mMallConfig.isHaveMapRoute()) {
			pathLin.setClickable(false);
			pathText.setTextColor(getResources().getColor(R.color.grey_b3));
			pathText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_path_grey, 0, 0, 0);
		} else {
			pathLin.setOnClickListener(this);
		}
	}

	private void setOnClickListener() {
		mHeader.setHeaderTextClickListener(this);
		mHeader.setLeftClickListener(this);
		payment.setOnClickListener(this);
		followText.setOnClickListener(this);
		cancelNavigation.setOnClickListener(this);
		// Mall id "53" gets the navigation label instead of the follow label; trace_click restores
		// the same choice when following stops.
		if (Common.getMid(ParkGetCarMapActivityV3.this).equals("53")) {
			followText.setText(R.string.park_get_car_map_v3_nav);
		} else {
			followText.setText(R.string.park_get_car_map_v3_follow);
		}
	}

	@Override
	public void onClick(View v) {
		// A click on the header text toggles the floor list container.
		if (v.getId() == R.id.text) {
			if (vFloorCon.isShown()) {
				vFloorCon.setVisibility(View.GONE);
			} else {
				vFloorCon.setVisibility(View.VISIBLE);
			}
		} else if (v.getId() == R.id.payment) {
			Common.println("ParkData.getCarNumber(this):" + ParkData.getCarNumber(ParkGetCarMapActivityV3.this));
			parkPayment();
		} else if (v.getId() == R.id.follow_text) {
			trace_click();
		} else if (v.getId() == R.id.new_back) {
			// Back first closes an open floor list and only finishes the activity when the list is
			// hidden, the same rule onKeyDown applies to the hardware key.
			if (vFloorCon.isShown()) {
				vFloorCon.setVisibility(View.GONE);
			} else {
				finish();
			}
		} else if (v.getId() == R.id.path_lin) {
			// The result is handled in onActivityResult by its result code
			// MapNavigationActivity.RESULT_CODE, not by this request code.
			Intent i = new Intent(this, MapNavigationActivity.class);
			i.putExtra("request_type", 2);
			i.putExtra("map_choosed_point", mEndPoint.asSaveString());
			startActivityForResult(i, 1000);
		} else if (v.getId() == R.id.cancel_navigation) {
			Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.MapEndNavigation, getLocalClassName());
			// Reverses the visibility swap made by the route response and removes the drawn route.
			cancelNavigation.setVisibility(View.GONE);
			pathText.setVisibility(View.VISIBLE);
			mMapView.clearPath();
		}
	}

	private void setupMapView() {
		if (TextUtils.isEmpty(floorId)) {
			floorId = "-1";
		}
		// Load results arrive in mapLoadListener, registered at the end of this method.
		mMapView.loadBuilding(Common.getMid(this), floorId);

		mMapView.setLocationIconResId(R.drawable.icon_loc_poi);/* 设置当前点图标 */
		// These are assignments to class-level Config fields, so they apply to every MapView that
		// reads them, not just this one.
		Config.MapViewBackgroundColor = Color.WHITE;
		Config.KMapViewHighlightBorderColor = getResources().getColor(R.color.map_high_light);
		Config.KMapViewPoiNameColor = Color.BLACK;
		mMapView.setAreaDrawer(new MyAreaDrawer());
		mMapView.setOnPoiChangedListener(mMapViewPoiChangedListener);
		mMapView.setOnGestureListener(new InnerGestureListener());
		mMapView.setOnMapLoadListener(new mapLoadListener());
	}

	private void parkPayment() {
		// mcq takes priority; otherwise pt 0 opens the search, 1 or 2 opens the instructions, and
		// any other value does nothing. A result code of 200 from either screen finishes this
		// activity as well.
		if (mcq) {
			feeUtil.parkFeeV3(pt);
		} else {
			if (pt == 0) { // 无线缴费
				Intent intent = new Intent(ParkGetCarMapActivityV3.this, SearchCarByPaymentActivityV2.class);
				startActivityForResult(intent, 200);
			} else if (pt == 2 || pt == 1) { // 展示缴费说明
				Intent intent = new Intent(ParkGetCarMapActivityV3.this, ParkPaymentInstructionsActivity.class);
				startActivityForResult(intent, 200);
			}
		}
	}

	public void trace_click() {

		// Nothing happens unless checkWifiisOpenShowAlert returns true.
		if (Common.checkWifiisOpenShowAlert(this)) {
			MallConfig mMallConfig = new MallConfigDB(this).getMallConfig();
			// Without indoor location the button is disabled for later taps, but this tap still
			// goes on.
			if (!mMallConfig.getIndoorLocation()) {
				followText.setEnabled(false);
			}

			if (mMapView != null && mMapView.isMapReady()) /* 地图已经加载完毕 */
			{
				// Follow state lives in the view's tag, "-1" for off and "1" for on; the tag must
				// already be set, since toString is called on it.
				if (followText.getTag().toString().equals("-1")) /* 没有处于跟随模式，开启跟随定位模式 */
				{
					followText.setTag("1");
					followText.setText(R.string.park_get_car_map_v3_stop);
					Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.MapStartNavigation, this.getLocalClassName());
					Drawable drawable1 = getResources().getDrawable(R.drawable.ic_park_follow);
					followText.setCompoundDrawablesWithIntrinsicBounds(drawable1, null, null, null);
					mMapView.requestNavLocation(LocationTypeConfig.getLocationType(this));

				} else /* 处于定位模式，关闭移动模式 */
				{
					// Stopping restores the label chosen in setOnClickListener and logs the
					// matching end action for that mall.
					followText.setTag("-1");
					if (Common.getMid(ParkGetCarMapActivityV3.this).equals("53")) {
						followText.setText(R.string.park_get_car_map_v3_nav);
						Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.MapEndNavigation, this.getLocalClassName());
					} else {
						followText.setText(R.string.park_get_car_map_v3_follow);
						Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.MapEndFollow, this.getLocalClassName());
					}
					Drawable drawable1 = getResources().getDrawable(R.drawable.ic_park_stop);
					followText.setCompoundDrawablesWithIntrinsicBounds(drawable1, null, null, null);
					mMapView.stopNavLocaiton(LocationTypeConfig.getLocationType(this));
				}
			}
		}

	}

	private void initMallFloor() {

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The fragment is created once and kept, while the replace below runs on every call.
		if (mFloorFragment == null) {
			mFloorFragment = new FloorFragmentV2(true, new FloorFragmentV2.IFloorListCallBackListener() {

				@Override
				public void floorListItemClickCallBack(String areaName, int areaID, JSONObject jsonObject) {

					if (jsonObject != null) {
						// Hides the list, records the chosen floor's id, name and parking flag,
						// then loads that floor; onMapReady uses these fields to rewrite the
						// header.
						vFloorCon.setVisibility(View.GONE);
						floorId = jsonObject.optString("ID");
						floorName = jsonObject.optString("Name");
						IsHavePark = jsonObject.optBoolean("IsHavePark");
						mMapView.loadMap(floorId);
					}
				}

				@Override
				public void dataReadyAndGetDefaultParkFloor(JSONObject jsonObject) {
					// Once floor data is ready, one indoor position fix is requested to mark the
					// user's location.
					indoorLocation();
				}

				@Override
				public void floorListLoadingComplete() {
					// After the list loads, the floor from the intent's end point is selected and
					// its name goes into the header.
					mFloorFragment.closeArea();
					mFloorFragment.setSelectFloor(Integer.parseInt(floorId));
					floorName = mFloorFragment.getFloorNameByFloorId(Integer.parseInt(floorId));
					mFloorFragment.isParkFloor(Integer.parseInt(floorId));
					mHeader.setHeaderText(String.format("%s" + mStringUtil.getString(R.string.park_get_car_map_v2_parking_lot), floorName));
				}
			});
		}

		ft.replace(R.id.floorcon, mFloorFragment, "floor");
		ft.commit();
	}

	private void indoorLocation() {
		// The listener stops location on its first callback, so only one fix is taken.
		SingleLocation.getInstance(ParkGetCarMapActivityV3.this).requestLocation(new SingleLocation.SingleLocationListener() {
			@Override
			public void onSingleLocationLocation(boolean isIndoorLocation, LocationInfo coordinate) {
				SingleLocation.getInstance(ParkGetCarMapActivityV3.this).stopLocation();
				// The icon is drawn only for an indoor fix with a coordinate, on the floor the fix
				// reports; the local floorId hides the field, which stays unchanged.
				if (isIndoorLocation && coordinate != null) {
					float dIndoorX = (float) coordinate.getX();
					float dIndoorY = (float) coordinate.getY();
					String floorId = "" + coordinate.getFid();
					boolean IsHavePark = mFloorFragment.isParkFloor(Integer.parseInt(floorId));
					Common.println("floorId===" + floorId);
					Common.println("indoorX ===" + dIndoorX);
					Common.println("indoorY ===" + dIndoorY);
					Common.println("IsHavePark ===" + IsHavePark);
					IconData d = new IconData();
					d.setFid(Integer.parseInt(floorId));
					d.setPoint(new PointF(dIndoorX, dIndoorY));
					mMapView.drawIcon(R.drawable.ic_park_my_location, d);
				}
			}
		});

	}

	private void getParkLogDetails() {
		// Value 2 means pickup by plate number.
		if (cpt == 2) { // 车牌号取车
			getParkLogDetailsByParkNumber();
		} else { // 不是车牌号取车
			getParkLogDetailsByParkRecord();
		}
	}

	/**
	 * 车牌号取车
	 */
	private void getParkLogDetailsByParkNumber() {
		Map<String, String> map = new HashMap<String, String>();
		// The request is sent only when a plate is stored; otherwise the info panel is left as the
		// layout defines it.
		if (!TextUtils.isEmpty(ParkData.getCarNumber(ParkGetCarMapActivityV3.this))) {
			map.put("cph", ParkData.getCarNumber(this));
			WebAPI.getInstance(this).requestPost(Constant.PARKLOG_PLATEGETCAR, map, new Response.Listener<String>() {

				@Override
				public void onResponse(String arg0) {
					Common.println("车牌号取车：" + arg0);
					try {
						JSONObject jsonObject = new JSONObject(arg0);
						if (CheckCallback.checkHttpResult(ParkGetCarMapActivityV3.this, jsonObject) == 1) {
							vParkInfoCon.setVisibility(View.VISIBLE);
							// The payment button shows only when pt is set and the stored sp value
							// is exactly "1".
							if (pt == -1) {
								payment.setVisibility(View.GONE);
							} else if (!TextUtils.isEmpty(ParkData.getParkingSp(ParkGetCarMapActivityV3.this)) && ParkData.getParkingSp(ParkGetCarMapActivityV3.this).equals("1")) {
								payment.setVisibility(View.VISIBLE);
							} else {
								payment.setVisibility(View.GONE);
							}

							JSONObject parkModel = jsonObject.optJSONObject("d");
							String str = "";
							// With f "B2", area "North" and cwh "A-015", other malls get "B2 North
							// A-015", while mall 97 gets "B2 A-015"; a missing cwh throws and is
							// caught below.
							if(Common.checkMall(ParkGetCarMapActivityV3.this)==97){
								str = parkModel.optString("f") + " " + parkModel.getString("cwh");
							}else{
								str = parkModel.optString("f") + " "+area+" " + parkModel.getString("cwh");
							}
							
							// This pt comes from the response, not the field; only a positive
							// value adds a second line with the time converted by minuteToHour.
							if (parkModel.optInt("pt") > 0) {
								str = str + "\n" + mStringUtil.getString(R.string.park_get_car_map_v3_park_time)
										+ Common.minuteToHour(parkModel.optInt("pt"), ParkGetCarMapActivityV3.this);
							}
							infoText.setText(str);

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
	 * 根据停车记录取车
	 */
	private void getParkLogDetailsByParkRecord() {
		Map<String, String> map = new HashMap<String, String>();
		if (!TextUtils.isEmpty(ParkData.getParkingRecord(ParkGetCarMapActivityV3.this))) {
			// Integer.parseInt throws if the stored record is not an integer, and only positive
			// ids are requested.
			int plid = Integer.parseInt(ParkData.getParkingRecord(ParkGetCarMapActivityV3.this));
			if (plid > 0) {
				map.put("plid", plid + "");
				WebAPI.getInstance(this).requestPost(Constant.PARKLOG_MYPARKLOGDETAILS, map, new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						try {
							JSONObject jObj = new JSONObject(arg0);
							if (CheckCallback.checkHttpResult(ParkGetCarMapActivityV3.this, jObj) == 1) {
								vParkInfoCon.setVisibility(View.VISIBLE);
								if (pt == -1) {
									payment.setVisibility(View.GONE);
								} else if (!TextUtils.isEmpty(ParkData.getParkingSp(ParkGetCarMapActivityV3.this)) && ParkData.getParkingSp(ParkGetCarMapActivityV3.this).equals("1")) {
									payment.setVisibility(View.VISIBLE);
								} else {
									payment.setVisibility(View.GONE);
								}

								JSONObject model = jObj.optJSONObject("d");
								double dIndoorX = model.optDouble("x");
								double dIndoorY = model.optDouble("y");
								// The icon is drawn only when both coordinates are positive, and
								// it is placed on the floor in the floorId field rather than a
								// floor from the response.
								if (dIndoorX > 0 && dIndoorY > 0) {
									IconData d = new IconData();
									d.setFid(Integer.parseInt(floorId));
									// Each double goes through its string form to become a float
									// for PointF.
									d.setPoint(new PointF(Float.parseFloat(""+dIndoorX), Float.parseFloat(""+dIndoorY)));
									mMapView.drawIcon(R.drawable.ic_my_park_log, d);
								}
								String lt = model.getString("lt");
								String time = "";
								// When lt is empty or "null", the elapsed time runs from pt to
								// now; otherwise from pt to lt. A missing key makes getString
								// throw, leaving the panel visible with its old text.
								if (!TextUtils.isEmpty(lt) && !"null".equals(lt)) {
									time = Common.getTimeDifference(Common.formatDateTime(model.getString("pt"), "yyyy-MM-dd HH:mm:ss"), Common.formatDateTime(model.getString("lt"), "yyyy-MM-dd HH:mm:ss"), ParkGetCarMapActivityV3.this);
								} else {
									time = Common.getTimeDifference(Common.formatDateTime(model.getString("pt"), "yyyy-MM-dd HH:mm:ss"), Common.getToday(), ParkGetCarMapActivityV3.this);
								}
								String str = "";
								if(Common.checkMall(ParkGetCarMapActivityV3.this)==97){
									// With n "Lot", fn "B1", area "East" and pno "12", other malls
									// show "Lot B1 East 12", while mall 97 drops the area.
									str = model.optString("n") + " " + model.optString("fn") + " " + model.optString("pno") + "\n" + mStringUtil.getString(R.string.park_get_car_map_v3_park_time) + time;
								}else{
									str = model.optString("n") + " " + model.optString("fn") + " "+area+" " + model.optString("pno") + "\n" + mStringUtil.getString(R.string.park_get_car_map_v3_park_time) + time;
								}
								infoText.setText(str);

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
	 * 获取走向终点的路径数据
	 */
	private void getCarByNumberOfParkingSpaces() {
		// The dialog can be cancelled by the user, and it is also dismissed on both the response
		// and the error.
		pathDialog = new LoadingDialog();
		pathDialog.progressDialogShowIsCancelable(ParkGetCarMapActivityV3.this, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pathDialog.progressDialogDismiss();
			}
		});
		Map<String, String> map = new HashMap<String, String>();
		// The start floor and coordinates, the end floor and coordinates, and the route mode make
		// up the request.
		map.put("fpfid", mStartPoint.getFid());
		map.put("fpx", mStartPoint.getX()+"");
		map.put("fpy", mStartPoint.getY()+"");
		map.put("tpfid", mEndPoint.getFid()+"");
		map.put("tpx", mEndPoint.getX()+"");
		map.put("tpy", mEndPoint.getY()+"");
		map.put("rm", choose + "");
		Common.println("fpfid:::::::::::::::::::::"+mStartPoint.toString());
		Common.println("fpfid:::::::::::::::::::::"+mEndPoint.toString());

		WebAPI.getInstance(this).requestPost(Constant.ROUTE_DATA, map, new Response.Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				pathDialog.progressDialogDismiss();
				try {
					JSONObject jsonObj = new JSONObject(arg0);
					if (CheckCallback.checkHttpResult(ParkGetCarMapActivityV3.this, jsonObj) == 1) {
						JSONArray lineArray = jsonObj.getJSONArray("gs");
						Common.println("路线数据：" + lineArray);
						if (lineArray != null) {
							// The map switches to the start floor and the shared floor fields are
							// updated first, so onMapReady shows the right header; then the path
							// row is swapped for cancel and the route is drawn.
							floorId = mStartPoint.getFid();
							floorName = mFloorFragment.getFloorNameByFloorId(Integer.parseInt(floorId));
							IsHavePark = mFloorFragment.isParkFloor(Integer.parseInt(floorId));
							mMapView.loadMap(mStartPoint.getFid());
							cancelNavigation.setVisibility(View.VISIBLE);
							pathText.setVisibility(View.GONE);
							if (mMapView != null) {
								mMapView.setPath(lineArray, new PointF(mStartPoint.getX(), mStartPoint.getY()), new PointF(mEndPoint.getX(), mEndPoint.getY()));
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				pathDialog.progressDialogDismiss();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back = false;
		// A back key closes an open floor list and is consumed; any other key goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && vFloorCon.isShown()) {
			back = true;
			vFloorCon.setVisibility(View.GONE);
		} else {
			back = super.onKeyDown(keyCode, event);
		}
		return back;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are told apart by result code only; a QR scan result goes to ParkFeeUtil.
		if (resultCode == CaptureActivity.QR) {
			feeUtil.onActivityResult(data);

		} else if (resultCode == MapNavigationActivity.RESULT_CODE) {
			// New points from the navigation screen replace the old ones, and choose falls back to
			// 3 when "first_choose" is absent, before the route is requested.
			String sStr = data.getStringExtra("start_point");
			String eStr = data.getStringExtra("stop_point");
			mStartPoint = new MapPoint(sStr);
			mEndPoint = new MapPoint(eStr);
			choose = data.getIntExtra("first_choose", 3);
			Common.println("devlog-map-start: " + mStartPoint.toString());
			Common.println("devlog-map-stop: " + mEndPoint.toString());
			Common.println("choose: " + choose);
			getCarByNumberOfParkingSpaces();

		} else if (resultCode == 200) {
			// Passes 200 back to the caller and closes, so a finished payment also leaves this
			// screen.
			setResult(200);
			finish();
		}
	}

	/**
	 * Poi changes are received but ignored.
	 */
	final OnPoiChangedListener mMapViewPoiChangedListener = new OnPoiChangedListener() {

		@Override
		public void onPoiChanged(final Poi arg0, final Point arg1, final boolean arg2) {
		}
	};

	class mapLoadListener implements OnMapLoadListener {

		@Override
		public void onMapPrepare() {

			return;
		}

		@Override
		public void onMapReady() {
			// This runs after every map load, floor switches included; the highlight and icon
			// appear only for a valid end point with a non-empty space name.
			if (mEndPoint.isValid()) {
				Common.println("endFloorId:" + mEndPoint.getFid() + ":parkName:" + parkName);
				if (!TextUtils.isEmpty(parkName)) {
					String names[] = new String[1];
					names[0] = parkName;
					mMapView.setPoisHighlightByNames(names, mEndPoint.getFid());
					IconData iconData = new IconData();
					iconData.setFid(Integer.parseInt(mEndPoint.getFid()));
					iconData.setPoint(new PointF(mEndPoint.getX(), mEndPoint.getY()));
					Common.println("fid:" + mEndPoint.getFid());
					Common.println("x:" + mEndPoint.getX());
					Common.println("y:" + mEndPoint.getY());
					mMapView.drawIcon(R.drawable.ic_my_park_log, iconData);
					if(Common.checkMall(ParkGetCarMapActivityV3.this)==97){
						infoText.setText(mEndPoint.getFloorName() + " " + area + " " + mEndPoint.getName());	
					}else{
						infoText.setText(mEndPoint.getFloorName() + " " + mEndPoint.getName());
					}
				}

			}

			// The header uses the shared fields, so a floor without parking shows just its name.
			if (IsHavePark) {
				mHeader.setHeaderText(String.format("%s" + mStringUtil.getString(R.string.park_get_car_map_v3_parking_lot), floorName));
			} else {
				mHeader.setHeaderText(floorName);
			}

			if (mFloorFragment != null)
				mFloorFragment.setSelectFloor(Integer.parseInt(floorId));

		}

		@Override
		public void onMapError(OnMapLoadListener.TMapError arg0) {
			Toast.makeText(ParkGetCarMapActivityV3.this, R.string.park_get_car_map_v3_load_map_failed, Toast.LENGTH_LONG).show();
		}
	};

	class InnerGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Tap coordinates are rounded to whole pixels and passed as a screen point for poi
			// selection; returning true consumes the tap.
			int x = Math.round(e.getX());
			int y = Math.round(e.getY());

			mMapView.setClickPoiOnScreen(new Point(x, y));
			return true;
		}

	}

	class MyAreaDrawer extends DefaultAreaDrawer {
		public MyAreaDrawer() {
		}

		@Override
		public void drawFocus(Canvas c, Area area) {

			// 选中作用于商铺和停车位
			if (area.getType() == Poi.TPoiType.merchant || area.getType() == Poi.TPoiType.parking) {
				// Focus fill applies only to shops and parking spaces; other area types draw
				// nothing here.
				Paint paint = new Paint();
				paint.setColor(FOCUS_COLOR);
				paint.setStyle(Paint.Style.FILL);

				Matrix m = area.getMatrix();
				// The area's matrix is applied between save and restore, so its transform does not
				// carry over to later drawing on the canvas.
				if (area.getMatrix() != null) {
					c.save();
					c.concat(m);
					c.drawPath(area.getPath(), paint);
					c.restore();
				} else {
					c.drawPath(area.getPath(), paint);
				}
			}
		}

		@Override
		public void drawHighlight(Canvas c, Area area) {
			// 高亮只作用于停车位
			if (area.getType() == Poi.TPoiType.parking) {
				Matrix m = area.getMatrix();
				Paint paint = new Paint();
				paint.setStyle(Paint.Style.FILL);
				// Parking spaces that are not highlighted are filled transparent, so only
				// highlighted ones show red.
				if (area.isHighlight()) {
					paint.setColor(Color.RED);
				} else {
					paint.setColor(Color.TRANSPARENT);
				}
				if (area.getMatrix() != null) {
					c.save();
					c.concat(m);
					c.drawPath(area.getPath(), paint);
					c.restore();
				} else {
					c.drawPath(area.getPath(), paint);
				}
			}
		}

		@Override
		public void drawCommenIcon(Canvas c, Area area) {
			// Icons are drawn by the default drawer unchanged.
			super.drawCommenIcon(c, area);
		}
	}
}
