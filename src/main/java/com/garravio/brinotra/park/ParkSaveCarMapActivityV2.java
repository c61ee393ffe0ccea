/*
 * Shows a mall building map on which the user marks where their car is parked, either by tapping a
 * parking space or from an indoor location fix, and uploads that position as a parking record. A
 * QR launch first fetches the car park's settings from the server and caches them in ParkData. Any
 * other launch reads the cached settings. Both then set up the map and the floor-list fragment,
 * whose callbacks pick the floor to load. When a floor with parking finishes loading, the occupied
 * spaces are fetched and redrawn every 15 seconds until a response stops the loop or the activity
 * is destroyed. Floor, chosen space and coordinates live in shared fields that the tap, location
 * and save code all read and overwrite.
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
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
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
import com.garravio.brinotra.data.ParkData;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.fragment.FloorFragmentV2;
import com.garravio.brinotra.location.SingleLocation;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.park.MyParkListActivityV3;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

 public class ParkSaveCarMapActivityV2 extends BaseFragmentActivity implements View.OnClickListener {
	private Header mHeader;
	private LinearLayout btnBack;
	public LoadingView mLoadingView;
	private View vMyLocTips, vMyLocCon;
	private Button btnSaveLoc;
	private TextView txtMyLoc;
	private MapView mMapView;
	private View vFloorCon;
	private FloorFragmentV2 mFloorFragment;
	private String floorName, floorId;
	/**
	 * Passed in by the caller; when true, the save button asks for confirmation before saving a
	 * new position.
	 */
	private boolean isParked = false;
	/**
	 * Whether the current floor has parking spaces; it decides in onMapReady between the parking
	 * view and a plain floor view.
	 */
	private boolean IsHavePark = false;
	private int pid = -1;
	private String parkPlace = "";
	private String parkPlaceId = "";
	/**
	 * pt, mcq and cpt come from the server reply or the cached ParkData strings, with -1 or false
	 * when absent; only cpt changes behaviour here, with the values 0, 2, 4 and 5 tested below.
	 */
	private int pt=-1;
	private boolean mcq=false;
	private int cpt = -1;
	private TextView saveParkMessage;
	private boolean isQRPark = false;
	private LoadingDialog saveParkInfodialog,getParkInfodialog;
	/**
	 * Id of the last tapped parking POI, sent as "ppid" on save; it stays empty until a space is
	 * tapped.
	 */
	private String parkId = "";
	/**
	 * Position sent on save, -1 until an indoor fix or a parking tap sets it; whichever happened
	 * last wins.
	 */
	private float dIndoorX = -1, dIndoorY = -1;
	private boolean isIndoorLocation = false;
	private StringUtil mStringUtil;
	public int FOCUS_COLOR;
	public int RED;
	public int GREEN;
	/**
	 * Reads the launch extras, binds the views, then takes one of two start-up paths: the QR path
	 * waits for the server settings, and the other parses the cached settings. Either way
	 * setupMapView must run before initMallFloor, because the floor fragment's callbacks call
	 * mMapView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_save_car_map_activity_v2);
		mStringUtil = StringUtil.getInstance(this);
		FOCUS_COLOR = getResources().getColor(R.color.map_park_focus);
		RED = getResources().getColor(R.color.red_bg);
		GREEN = getResources().getColor(R.color.green_bg);
		Intent intent = getIntent();
		pid = intent.getIntExtra("pid", -1);
		isQRPark = intent.getBooleanExtra("isQRPark", false);
		isParked = intent.getBooleanExtra("isParked", false);
		mLoadingView=(LoadingView) findViewById(R.id.loadingpage);
		setupViews();
		if(isQRPark){
			floorId = intent.getStringExtra("floorId");
			parkPlace = intent.getStringExtra("parkPlace");
			parkPlaceId = intent.getStringExtra("parkPlaceId");
			// On a failed request the loading view's retry click simply repeats the settings
			// request.
			mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getMallParkSwitch();
				}
			});
			getMallParkSwitch();
		}else{
			// The cache holds mcq as the text of a boolean, so only the exact string "true" turns
			// it on.
			if(!TextUtils.isEmpty(ParkData.getParkingMcq(this))){
				mcq=ParkData.getParkingMcq(this).equals("true")?true:false;
			}
			// These strings were written by getMallParkSwitch as int+"", so they parse back to the
			// same numbers, for example "-1" when the server sent none.
			if(!TextUtils.isEmpty(ParkData.getParkingPt(this)))pt=Integer.parseInt(ParkData.getParkingPt(this));
			if(!TextUtils.isEmpty(ParkData.getParkingCpt(this)))cpt=Integer.parseInt(ParkData.getParkingCpt(this));
			setupMapView();
			initMallFloor();
		}
	}

	/**
	 * Routes the header's right button, its title text, the back area and the save button to
	 * onClick.
	 */
	private void setupViews() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText(R.string.park_save_car_map_activity_v2_parking_lot);
		mHeader.setRightText(R.string.park_save_car_map_activity_v2_refresh);
		mHeader.setHeaderTextCompoundDrawables(this,
				R.drawable.bottom_style, 2);
		vFloorCon = findViewById(R.id.floorcon);
		vFloorCon.setVisibility(View.GONE);
		txtMyLoc = (TextView) findViewById(R.id.txtmyindoorloc);
		saveParkMessage = (TextView) findViewById(R.id.save_park_message);
		btnBack = (LinearLayout) findViewById(R.id.new_back);
		vMyLocTips = findViewById(R.id.myloccontips);
		vMyLocCon = findViewById(R.id.myloccon);
		btnSaveLoc = (Button) findViewById(R.id.btnsaveloc);
		mHeader.setRightClickListener(this);
		btnBack.setOnClickListener(this);
		btnSaveLoc.setOnClickListener(this);
		mHeader.setHeaderTextClickListener(this);
	}

	/**
	 * Starts loading the building for the current mall, using "-1" as the floor when none was
	 * passed in. The Config colours are assignments to class-level fields, so they also apply to
	 * any other map view in the process.
	 */
	private void setupMapView() {
		mMapView = (MapView) findViewById(R.id.mapView);
		if(TextUtils.isEmpty(floorId)){
			floorId="-1";
		}
		mMapView.loadBuilding(Common.getMid(this), floorId);
		mMapView.setLocationIconResId(R.drawable.icon_loc_poi);
		Config.MapViewBackgroundColor = Color.WHITE;
		Config.KMapViewHighlightBorderColor = getResources().getColor(
				R.color.map_high_light);
		Config.KMapViewPoiNameColor = Color.BLACK;
		mMapView.setAreaDrawer(new MyAreaDrawer());
		mMapView.setOnPoiChangedListener(mMapViewPoiChangedListener);
		mMapView.setOnGestureListener(new InnerGestureListener());
		mMapView.setOnMapLoadListener(new mapLoadListener());
		mMapView.setOnMapChangedListener(mMapViewMapChangedListener);
	}

	/**
	 * Posts the car-park id and, on a result of 1, unpacks the "d" object: mcq is true only when
	 * the value is 1, and pt and cpt fall back to -1. Every value is cached in ParkData for later
	 * non-QR launches, and only then is the map built. For other results, or on a JSON error, the
	 * loading view is already hidden and nothing further happens.
	 */
	private void getMallParkSwitch() {
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("pid", pid + "");
		WebAPI.getInstance(this).requestPost(Constant.PARK_DETAILS, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						mLoadingView.setVisibility(View.GONE);
						Common.println(response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							int result = CheckCallback.checkHttpResult(
									ParkSaveCarMapActivityV2.this,
									jsonObject);
							switch (result) {
							case 1:
								jsonObject = jsonObject.optJSONObject("d");
								mcq =jsonObject.optInt("mcq")==1?true:false;
								pt =jsonObject.optInt("pt",-1);
								cpt =jsonObject.optInt("cpt",-1);
								ParkData.setParkingMcq(ParkSaveCarMapActivityV2.this, mcq+"");
								ParkData.setParkingPt(ParkSaveCarMapActivityV2.this, pt+"");
								ParkData.setParkingCpt(ParkSaveCarMapActivityV2.this, cpt+"");
								ParkData.setParkingPpd(ParkSaveCarMapActivityV2.this,jsonObject.optString("ppd"));
								ParkData.setParkingPtd(ParkSaveCarMapActivityV2.this,jsonObject.optString("ptd"));
								ParkData.setParkingTt(ParkSaveCarMapActivityV2.this,jsonObject.optString("tt"));
								ParkData.setParkingSp(ParkSaveCarMapActivityV2.this,jsonObject.optString("sp"));
								ParkData.setParkingPltm(ParkSaveCarMapActivityV2.this,jsonObject.optString("pltm"));
								ParkData.setParkingPfn(ParkSaveCarMapActivityV2.this,jsonObject.optString("pfn"));
								ParkData.setParkingIv(ParkSaveCarMapActivityV2.this,jsonObject.optString("iv"));
								ParkData.setParkingFmc(ParkSaveCarMapActivityV2.this,jsonObject.optString("fmc"));
								setupMapView();
								initMallFloor();
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Turns the spinner off; the retry listener set in onCreate can then
						// repeat the request.
						mLoadingView.setShowLoading(false);
					}
				});
	}

	/**
	 * Asks for a single location fix. Only an indoor fix with coordinates on a floor that the
	 * fragment reports as having parking is used. That fix overrides the floor chosen earlier: it
	 * draws the user's icon, selects that floor in the list, loads it and shows the "my position"
	 * text. Every other outcome shows the tips view instead.
	 */
	private void indoorLocation() {
		SingleLocation.getInstance(this).requestLocation(new SingleLocation.SingleLocationListener() {
			@Override
			public void onSingleLocationLocation(boolean isIndoorLocation, LocationInfo coordinate) {
				if (isIndoorLocation) {
					if (coordinate != null) {
						dIndoorX = (float) coordinate.getX();
						dIndoorY = (float) coordinate.getY();
						floorId = coordinate.getFid() + "";
						// The fix's floor id becomes the current floorId, so a later save uses
						// this floor even when it differs from the default parking floor.
						IsHavePark = mFloorFragment.isParkFloor(Integer.parseInt(floorId));
						Common.println("floorId===" + floorId);
						Common.println("indoorX ===" + dIndoorX);
						Common.println("indoorY ===" + dIndoorY);
						Common.println("IsHavePark ===" + IsHavePark);
						if (IsHavePark) {
							IconData d = new IconData();
							d.setFid(Integer.parseInt(floorId));
							d.setPoint(new PointF(dIndoorX, dIndoorY));
							mMapView.drawIcon(R.drawable.ic_park_my_location,d);
							mFloorFragment.closeArea();
							mFloorFragment.setSelectFloor(Integer.parseInt(floorId));
							floorName = mFloorFragment.getFloorNameByFloorId( Integer.parseInt(floorId));
							mMapView.loadMap(floorId);
							txtMyLoc.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
							txtMyLoc.setText(floorName+mStringUtil.getString(R.string.park_save_car_map_activity_v2_parking_lot_my_pos));
							vMyLocTips.setVisibility(View.GONE);
							vMyLocCon.setVisibility(View.VISIBLE);
						}else{
							vMyLocTips.setVisibility(View.VISIBLE);
							vMyLocCon.setVisibility(View.GONE);
						}
					}else{
						vMyLocTips.setVisibility(View.VISIBLE);
						vMyLocCon.setVisibility(View.GONE);
					}
				}else{
					vMyLocTips.setVisibility(View.VISIBLE);
					vMyLocCon.setVisibility(View.GONE);
				}
				
			}
		});
	}

	// 添加楼层
	private void initMallFloor() {
		// The fragment is created only once and reused on later calls; replace() puts it into the
		// floor container, which stays hidden until the header title is tapped.
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		if (mFloorFragment == null) {
			mFloorFragment = new FloorFragmentV2(true,
					new FloorFragmentV2.IFloorListCallBackListener() {
						
						@Override
						public void floorListLoadingComplete() {
						}
						
						@Override
						public void floorListItemClickCallBack(String areaName,int areaID, JSONObject jsonObject) {
							// A picked floor closes the list and loads that floor; header text and
							// panels are then set in onMapReady from the new IsHavePark and
							// floorName.
							if (jsonObject != null) {
								vFloorCon.setVisibility(View.GONE);
								vMyLocCon.setVisibility(View.GONE);
								floorId = jsonObject.optString("ID");
								floorName = jsonObject.optString("Name");
								IsHavePark = jsonObject.optBoolean("IsHavePark");
								mMapView.loadMap(floorId);
							}
						}

						@Override
						public void dataReadyAndGetDefaultParkFloor(JSONObject jsonObject) {
							if (jsonObject != null) {
								// Without a QR launch, the server's default parking floor is
								// loaded and a location fix is then requested, which may switch to
								// the user's own floor. A QR launch keeps the floor from the
								// intent and assumes it has parking.
								if(!isQRPark){
									floorId = jsonObject.optString("ID");
									floorName = jsonObject.optString("Name");
									IsHavePark = jsonObject.optBoolean("IsHavePark");
									mMapView.loadMap(floorId);
									indoorLocation();
								} else {
									IsHavePark = true;
									floorName = mFloorFragment.getFloorNameByFloorId( Integer.parseInt(floorId));
									mHeader.setHeaderText(floorName+ mStringUtil.getString(R.string.park_save_car_map_activity_v2_parking_lot));
								}
							}
						}
					});
		}
		ft.replace(R.id.floorcon, mFloorFragment, "floor");
		ft.commit();
	}

	/**
	 * Does nothing unless a user is logged in. It sends the current floor, coordinates, space id
	 * and number, plus a description built as floorName-parkPlace, e.g. "B2" and "A105" give
	 * "B2-A105". "pt" is always "1", and "iv" is 1 or 2 depending on whether the mall config
	 * enables indoor location.
	 */
	private void saveMyParkLoc() {
		if (UserUtil.isLogin(this)) {
			saveParkInfodialog = new LoadingDialog();
			saveParkInfodialog.progressDialogShow(this);
			Map<String, String> map = new HashMap<String, String>();
			map.put("pid", pid + "");
			map.put("pt", "1");
			map.put("iv", new MallConfigDB(this).getMallConfig().getIndoorLocation() ? 1 + "" : 2 + "");
			map.put("gct", cpt+"");
			map.put("fid", floorId);
			map.put("x", dIndoorX + "");
			map.put("y", dIndoorY + "");
			map.put("ppid", parkId);
			map.put("pno", parkPlace);
			map.put("desc", floorName+"-"+parkPlace);
			Common.uploadBehavior(getApplicationContext(),UserActions.UserActionEnum.ParkRememberCarByMapBtn,getLocalClassName());
			WebAPI.getInstance(this).requestPost(Constant.PARKLOG_ADD, map,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							saveParkInfodialog.progressDialogClose();
							try {
								JSONObject jObj = new JSONObject(response);
								if (jObj != null) {
									switch (CheckCallback.checkHttpResult(ParkSaveCarMapActivityV2.this,jObj)) {
									case 1: // 成功返回
										// After a successful save it opens the parking list and
										// finishes, returning 200 to its own caller.
										Intent intent = new Intent(
												ParkSaveCarMapActivityV2.this,
												MyParkListActivityV3.class);
										startActivityForResult(intent, 200);
										setResult(200);
										finish();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							saveParkInfodialog.progressDialogClose();
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_back:
			if(vFloorCon.isShown()){
				vFloorCon.setVisibility(View.GONE);
			}else{
				finish();
			}
			break;
		case R.id.btnsaveloc:
			// Type 1 from the dialog callback means the user confirmed; with no earlier parking
			// the position is saved straight away.
			if (isParked) {
				LoadingDialog dialog = new LoadingDialog();
				dialog.alertDialogCallback(this,mStringUtil.getString(R.string.park_save_car_map_activity_title),
						mStringUtil.getString(R.string.park_save_car_map_activity_msg),
						mStringUtil.getString(R.string.park_save_car_map_activity_ok),
						mStringUtil.getString(R.string.park_save_car_map_activity_cancel),
						new LoadingDialog.CallbackListener() {
							
							@Override
							public void callback(int type) {
								if(type==1){
									saveMyParkLoc();
								}
								
							}
						});
			}else{
				saveMyParkLoc();
			}
			break;
		// Header title click: toggles the floor list.
		case R.id.text:
			if (vFloorCon.isShown()) {
				vFloorCon.setVisibility(View.GONE);
			} else {
				vFloorCon.setVisibility(View.VISIBLE);
			}
			break;
		// Header right button: refreshes the occupied spaces on demand and shows a progress
		// dialog.
		case R.id.new_share:
			getUsedParkInfo(true);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open floor list and consumes the key; otherwise the activity finishes
		// before the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(vFloorCon.isShown()){
				vFloorCon.setVisibility(View.GONE);
				return true;
			}else{
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only logs the screen position of map point (10, 10) and the zoom level; floor changes are
	 * ignored.
	 */
	final OnMapChangedListener mMapViewMapChangedListener = new OnMapChangedListener() {
		@Override
		public void onVisibleAreaChanged(RectF mapVisibleArea, Rect screenUsedArea) {
			PointF ptMap = new PointF();
			ptMap.x = 10.0f;
			ptMap.y = 10.0f;
			Point ptScreen = mMapView.mapPointToScreen(ptMap);
			Log.v("MallooSdkTest", "onVisibleAreaChanged: (" + ptScreen.x + ","+ ptScreen.y + ")");
		}

		@Override
		public void onZoomChanged(float level) {
			Log.v("MallooSdkTest", "onZoomChanged: level=" + level);
		}

		@Override
		public void onFloorChanged(String building, String floor) {
		}
	};

	/**
	 * A tapped parking space becomes the space to save, and its POI coordinates replace any indoor
	 * fix. When cpt is 0, 2 or 5 the position panel stays hidden; otherwise it shows "floor-space"
	 * with a pin icon. Tapping anything else hides both panels but keeps the last chosen space.
	 */
	final OnPoiChangedListener mMapViewPoiChangedListener = new OnPoiChangedListener() {
		@Override
		public void onPoiChanged(Poi poi, Point ptScreen, boolean swiped) {
			if (poi != null && ptScreen != null) {
				Common.println("poi.getType():"+poi.getType());
				if (poi.getType() == Poi.TPoiType.parking) {
					{
						parkPlace = poi.getName();
						parkId = poi.getId();
						if(cpt == 0||cpt==2||cpt==5){
							vMyLocTips.setVisibility(View.GONE);
							vMyLocCon.setVisibility(View.GONE);
						}else{
							if (!TextUtils.isEmpty(parkPlace)) {
								Drawable drawable = getResources().getDrawable(R.drawable.ic_park_locpark);
								txtMyLoc.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
								txtMyLoc.setText(floorName+"-"+parkPlace);
							}
							vMyLocTips.setVisibility(View.GONE);
							vMyLocCon.setVisibility(View.VISIBLE);
						}
						dIndoorX = poi.getX();
						dIndoorY = poi.getY();
					}
				} else {
					vMyLocTips.setVisibility(View.GONE);
					vMyLocCon.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * The parking list answers with 200 when this screen should close as well.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Common.println("resultCoderesultCoderesultCode:" + resultCode);
		if (resultCode == 200) {
			finish();
		}
	}

	/**
	 * Rounds the tap to whole pixels and hands it to the map so it can pick the POI under that
	 * screen point; returning true consumes the tap.
	 */
	class InnerGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			int x = Math.round(e.getX());
			int y = Math.round(e.getY());
			mMapView.setClickPoiOnScreen(new Point(x, y));
			return true;
		}
	}

	/**
	 * Draws areas through their own matrix between save() and restore(), so one area's transform
	 * does not carry over to the next drawing.
	 */
	class MyAreaDrawer extends DefaultAreaDrawer {
		public void drawFocus(Canvas canvas, Area area) {
			// Only merchant and parking areas get the focus fill; other types draw nothing here.
			if (area.getType() == Poi.TPoiType.merchant || area.getType() == Poi.TPoiType.parking) {
				Paint paint = new Paint();
				paint.setColor(FOCUS_COLOR);
				paint.setStyle(Paint.Style.FILL);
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

		public void drawHighlight(Canvas canvas, Area area) {
			// Parking areas flagged as highlighted are filled red and all others green.
			if (area.getType() == Poi.TPoiType.parking) {
				Matrix m = area.getMatrix();
				Paint paint = new Paint();
				paint.setStyle(Paint.Style.FILL);
				if(area.isHighlight()){
					paint.setColor(Color.RED);
				}else{
					paint.setColor(Color.GREEN);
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
	class mapLoadListener implements OnMapLoadListener {
		
			public void onMapPrepare() {
			}
			
			/**
			 * On a parking floor it sets the header to the floor name plus the car-park label and
			 * starts the occupied-space polling. With cpt 4 it marks the space passed in the
			 * intent with a pop-up image, with cpt 2 it hides the panels, and otherwise it shows
			 * the indoor-position text only when isIndoorLocation is set. A floor without parking
			 * shows only its name.
			 */
			public void onMapReady() {
				if (IsHavePark) {
					mHeader.setHeaderText(String.format("%s"+mStringUtil.getString(R.string.park_save_car_map_activity_v2_parking_lot), floorName));
					getUsedParkInfo(false);
					if(cpt == 4){
						if (!TextUtils.isEmpty(parkPlace)) {
							txtMyLoc.setText(floorName+" "+parkPlace);
							mMapView.drawPopImage(true, parkPlaceId,R.drawable.ic_my_park_log);
						}
						vMyLocTips.setVisibility(View.GONE);
						vMyLocCon.setVisibility(View.VISIBLE);
					}else if(cpt==2){
						vMyLocTips.setVisibility(View.GONE);
						vMyLocCon.setVisibility(View.GONE);
					}else if(isIndoorLocation){
						txtMyLoc.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
						txtMyLoc.setText(floorName+mStringUtil.getString(R.string.park_save_car_map_activity_v2_parking_lot_my_pos));
						vMyLocTips.setVisibility(View.GONE);
						vMyLocCon.setVisibility(View.VISIBLE);
					}
				} else {
					mHeader.setHeaderText(floorName);
					vMyLocTips.setVisibility(View.GONE);
					vMyLocCon.setVisibility(View.GONE);
				}
			}
			
			/**
			 * A failed map load only shows a toast; the previous state stays as it is.
			 */
			public void onMapError(OnMapLoadListener.TMapError error) {
				Toast.makeText(ParkSaveCarMapActivityV2.this, R.string.park_save_car_map_activity_v2_load_map_failed, Toast.LENGTH_LONG).show();
			}
	};

	/**
	 * Created with the activity on the main thread, so the polling runnable posts back to that
	 * thread.
	 */
	Handler handler = new Handler();
	private String[] arr;
	private boolean isStop = false;
	private boolean mDestroyed = false;
	/**
	 * Re-runs the occupied-space fetch without a dialog; getUsedParkInfo posts it again after each
	 * good response.
	 */
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			getUsedParkInfo(false);
		}
	};

	/**
	 * Always removes any pending poll first, so a manual refresh and onMapReady can't start two
	 * loops. A response with m == 1 and a non-empty "d" array marks those ids as highlighted and
	 * schedules the next fetch 15000 ms later, unless the activity is destroyed. Any other m
	 * cancels polling, and an empty array simply doesn't reschedule, so the loop ends either way.
	 */
	private void getUsedParkInfo(boolean isRefresh){
		isStop=true;
		handler.removeCallbacks(runnable);
		if(isRefresh){
			getParkInfodialog = new LoadingDialog();
			getParkInfodialog.progressDialogShow(this);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("fid", floorId);
		WebAPI api=WebAPI.getInstance(this);
		api.requestPost(Constant.Park_HaveParkNumList, map,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Common.println("response:"+response);
				if(isRefresh){
					getParkInfodialog.progressDialogClose();
				}
				try {
					JSONObject resultObj = new JSONObject(response);
					if(resultObj != null){
						if(resultObj.getInt("m") == 1){
							JSONArray arrParkIds=resultObj.optJSONArray("d");
							if(arrParkIds!=null&&arrParkIds.length()>0){
								// With cpt 4 and a known space id, one extra slot is added for it,
								// e.g. 3 occupied ids give an array of 4 whose last entry is
								// parkPlaceId.
								if(cpt == 4&&!TextUtils.isEmpty(parkPlaceId)){
									arr =  new String[arrParkIds.length()+1];
								}else{
									arr =  new String[arrParkIds.length()];
								}
								for (int i = 0; i < arrParkIds.length(); i++) {
									JSONObject jsonObject = arrParkIds.optJSONObject(i);
									arr[i]=jsonObject.optString("id");
								}
								if(cpt == 4&&!TextUtils.isEmpty(parkPlaceId)){
									arr[arrParkIds.length()] = parkPlaceId;
								}
								mMapView.setPoisHighlightByIds(arr,floorId);
								if(!mDestroyed){
									handler.postDelayed(runnable, 15000);
								}
							}
						}else{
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
	
	/**
	 * mDestroyed stops a response that is still in flight from scheduling another poll after the
	 * pending one has been removed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDestroyed = true;
		isStop = true;
		handler.removeCallbacks(runnable);
	}
}
