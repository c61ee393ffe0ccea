/*
 * Shows an indoor map of one floor of the current mall, lets the user tap a parking space and
 * posts that space as their parked-car location. onCreate reads the floor, space and parked flag
 * from the intent and the car mode from the mall config, starts loading the map and attaches a
 * floor-list fragment. When that list finishes loading, it selects the floor, sets the header and
 * asks for one indoor location fix, which can move the map to the device's floor if that floor has
 * parking. Each map-ready event on a parking floor requests the occupied spaces, highlights them
 * by id and polls again every ten seconds through the shared handler and runnable. The custom area
 * drawer reads isRrafficLights and parkPlace, so its red and green fills follow state set by the
 * polling and tap paths.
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
import android.os.Bundle;
import android.os.Handler;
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
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.fragment.FloorFragmentV2;
import com.garravio.brinotra.location.SingleLocation;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.park.MyParkListActivityV2;
import com.garravio.brinotra.user.park.MyParkListActivityV3;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.StringUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivono.sdk.bean.LocationInfo;
import com.brinotra.map.DefaultAreaDrawer;
import com.brinotra.map.MapView;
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

public class ParkSaveCarMapActivity extends BaseFragmentActivity implements View.OnClickListener {
	private LinearLayout btnBack;
	private TextView txtMyLoc;
	private Header mHeader;
	private MapView mMapView;
	private FloorFragmentV2 mFloorFragment;
	private View vMyLocTips, vMyLocCon;
	private View vFloorCon;
	private Button btnSaveLoc;
	/**
	 * When true, the save button asks for confirmation before posting.
	 */
	private boolean isParked = false;
	/**
	 * Starts true, so the first map load polls occupied spaces. Picking a floor from the list
	 * replaces it with that floor's IsHavePark flag.
	 */
	private boolean IsHavePark = true;
	/**
	 * Car mode from the mall config. Modes 2 and 3 hide the current-space line. Mode 1, and in
	 * onMapReady any other mode, shows it.
	 */
	private int getCarType = -1;
	private int pid = -1;
	/**
	 * Name of the chosen space, taken from the intent or from the last tapped parking POI.
	 * Highlighting, the info line and drawHighlight all key on whether it is empty.
	 */
	private String parkPlace = "";
	/**
	 * Id of the last tapped parking POI. It stays empty until a tap, and saving sends it as
	 * "ppid".
	 */
	private String parkId = "";
	/**
	 * Space id passed in by the intent. onMapReady uses it to highlight the space and draw the
	 * parked-car pop image.
	 */
	private String parkPlaceId = "";
	private String mallId, floorId, floorName;
	/**
	 * Map coordinates of the last tapped parking POI, sent with the save. They stay 0 until a
	 * parking POI is tapped.
	 */
	private double dIndoorX, dIndoorY;
	/**
	 * The value -1 marks "no location fix yet". indoorLocation stores the fix, and onMapReady
	 * draws a mark only when both values are above -1.
	 */
	private float markX = -1;
	private float markY = -1;
	/**
	 * FOCUS_COLOR fills focused areas in MyAreaDrawer.drawFocus.
	 */
	public int FOCUS_COLOR, RED, GREEN;
	final OnMapChangedListener mMapViewMapChangedListener = new OnMapChangedListener() {

		@Override
		public void onFloorChanged(String buildingId, String floorId) {
			// The work is posted to the handler so the view updates run on the thread that built
			// the activity.
			handler.post(new Runnable() {

				@Override
				public void run() {
					// The "F" is stripped before parsing, so "F3" and "3" both give floor 3.
					int iFloorId = Integer.parseInt(floorId.replace("F", ""));
					JSONObject jsonObject = mFloorFragment.getFloorJsonObjectByFloorId(iFloorId);
					if (jsonObject != null) {
						String floorName = jsonObject.optString("Name");
						boolean isParkHave = jsonObject.optBoolean("IsHavePark");
						// Parking floors get the parking-lot suffix after the floor name, and
						// other floors show the bare name.
						if (isParkHave) {
							mHeader.setHeaderText(floorName + mStringUtil.getString(R.string.park_save_car_map_activity_parking_lot));
						} else {
							mHeader.setHeaderText(floorName);
						}
					}
				}
			});
		}

		@Override
		public void onZoomChanged(float zoomLevel) {
			Log.v("MallooSdkTest", "onZoomChanged: level=" + zoomLevel);
		}

		@Override
		public void onVisibleAreaChanged(RectF mapVisibleArea, Rect screenUsedArea) {
			// Only logs where map point (10,10) lands on screen. No state changes.
			PointF ptMap = new PointF();
			ptMap.x = 10f;
			ptMap.y = 10f;
			Point ptScreen = mMapView.mapPointToScreen(ptMap);
			Log.v("MallooSdkTest", "onVisibleAreaChanged: (" + ptScreen.x + "," + ptScreen.y + ")");
		}
	};

	final OnPoiChangedListener mMapViewPoiChangedListener = new OnPoiChangedListener() {
		// A parking POI tap records its name, id and coordinates, then sets the info views by car
		// mode. Any other POI hides both views. In both cases highlights are cleared and parkPlace
		// is highlighted again, so tapping a non-parking POI keeps the previous space highlighted.
		public void onPoiChanged(Poi poi, Point pt, boolean followMode) {
			if (poi != null && pt != null) {
				Common.println("poi.getType():" + poi.getType());
				if (poi.getType() == Poi.TPoiType.parking) {
					parkPlace = poi.getName();
					parkId = poi.getId();
					// Modes 2 and 3 hide the views the same way. Only mode 1 shows the floor/space
					// text.
					if (getCarType == 2) {
						vMyLocTips.setVisibility(View.GONE);
						vMyLocCon.setVisibility(View.GONE);
					} else if (getCarType == 3) {
						vMyLocTips.setVisibility(View.GONE);
						vMyLocCon.setVisibility(View.GONE);
					} else if (getCarType == 1) {
						if (!TextUtils.isEmpty(parkPlace)) {
							txtMyLoc.setText(mStringUtil.getString(R.string.park_save_car_map_activity_cur_parking_space) + floorName + "/" + parkPlace);
							vMyLocTips.setVisibility(View.GONE);
							vMyLocCon.setVisibility(View.VISIBLE);
						} else {
							vMyLocTips.setVisibility(View.VISIBLE);
							vMyLocCon.setVisibility(View.GONE);
						}
					}
					dIndoorX = poi.getX();
					dIndoorY = poi.getY();
				} else {
					vMyLocTips.setVisibility(View.GONE);
					vMyLocCon.setVisibility(View.GONE);
				}
				mMapView.clearAllHighlight();

				if (!TextUtils.isEmpty(parkPlace)) {
					String[] arr = {parkPlace};
					mMapView.setPoisHighlightByNames(arr, floorId);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_save_car_map_activity);
		mStringUtil = StringUtil.getInstance(this);
		FOCUS_COLOR = getResources().getColor(R.color.map_park_focus);
		RED = getResources().getColor(R.color.red_bg);
		GREEN = getResources().getColor(R.color.green_bg);
		mallId = Common.getMid(ParkSaveCarMapActivity.this);
		Intent it = getIntent();
		floorId = it.getStringExtra("floorId");
		parkPlace = it.getStringExtra("parkPlace");
		parkPlaceId = it.getStringExtra("parkPlaceId");
		isParked = it.getBooleanExtra("isParked", false);
		pid = getIntent().getIntExtra("pid", -1);
		// A new MallConfigDB is read here. saveMyParkLoc reads the config again when it sends the
		// request.
		getCarType = new MallConfigDB(this).getMallConfig().getCarMode();
		setupViews();
		setupMapView();
		initMallFloor();
	}

	private StringUtil mStringUtil;

	private void setupViews() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText(R.string.park_save_car_map_activity_parking_lot);
		mHeader.setRightText(R.string.park_save_car_map_activity_refresh);
		// The floor list container starts hidden. Clicks on the header title and right text go to
		// onClick along with the back and save buttons.
		mHeader.setHeaderTextCompoundDrawables(this, R.drawable.bottom_style, 2);
		vFloorCon = findViewById(R.id.floorcon);
		vFloorCon.setVisibility(View.GONE);
		txtMyLoc = (TextView) findViewById(R.id.txtmyindoorloc);
		btnBack = (LinearLayout) findViewById(R.id.new_back);
		vMyLocTips = findViewById(R.id.myloccontips);
		vMyLocCon = findViewById(R.id.myloccon);
		btnSaveLoc = (Button) findViewById(R.id.btnsaveloc);
		// Mode 3 hides only the current-space line and leaves the tip as the layout defines it.
		if (getCarType == 2) {
			vMyLocTips.setVisibility(View.GONE);
			vMyLocCon.setVisibility(View.GONE);
		} else if (getCarType == 3) {
			vMyLocCon.setVisibility(View.GONE);
		}
		mHeader.setRightClickListener(this);
		btnBack.setOnClickListener(this);
		btnSaveLoc.setOnClickListener(this);
		mHeader.setHeaderTextClickListener(this);
	}

	private void setupMapView() {
		mMapView = (MapView) findViewById(R.id.mapView);
		Common.println("mallId:" + mallId + ":floorId:" + floorId + ":floorName:" + floorName + ":isParked:" + isParked + ":type:" + getCarType + ":parkPlace:" + parkPlace
				+ ":parkPlaceId:" + parkPlaceId);
		// A null or empty floor id becomes "0", so the building load and the later
		// Integer.parseInt in floorListLoadingComplete get a numeric id.
		if (floorId == null || "".equals(floorId)) {
			floorId = "0";
		}
		mMapView.loadBuilding(mallId, floorId);
		mMapView.setLocationIconResId(R.drawable.icon_loc_poi);
		// These assignments go through the Config class rather than this map view, so they set
		// library-wide drawing colors.
		Config.MapViewBackgroundColor = 0xFFFFFFFF;
		Config.KMapViewHighlightBorderColor = getResources().getColor(R.color.map_high_light);
		Config.KMapViewPoiNameColor = 0xff000000;
		// The custom drawer paints focus and highlight fills. The poi and gesture listeners turn
		// taps into parking selections.
		mMapView.setAreaDrawer(new MyAreaDrawer());
		mMapView.setOnPoiChangedListener(mMapViewPoiChangedListener);
		mMapView.setOnGestureListener(new InnerGestureListener());
		mMapView.setOnMapLoadListener(new mapLoadListener());
		mMapView.setOnMapChangedListener(mMapViewMapChangedListener);
	}

	private void indoorLocation() {
		// Nothing happens unless Common.isLocation returns true. Location is stopped in the first
		// callback, so only one fix is used.
		boolean isLocation = Common.isLocation(ParkSaveCarMapActivity.this);
		if (isLocation) {
			SingleLocation.getInstance(this).requestLocation(new SingleLocation.SingleLocationListener() {
				@Override
				public void onSingleLocationLocation(boolean isIndoorLocation, LocationInfo coordinate) {
					SingleLocation.getInstance(ParkSaveCarMapActivity.this).stopLocation();
					Common.println("isIndoorLocation:" + isIndoorLocation + ":coordinate:" + coordinate);
					if (isIndoorLocation && coordinate != null) {
						// The coordinates are kept even when the floor is not switched. onMapReady
						// later marks them on whatever floorId is then current.
						markX = (float) coordinate.getX();
						markY = (float) coordinate.getY();
						// getFid() is concatenated into a string, so locFloorId is never empty here.
						// The isEmpty check below never rejects it.
						String locFloorId = coordinate.getFid() + "";
						Common.println("floorId===" + locFloorId);

						Common.println("indoorX ===" + markX);
						Common.println("indoorY ===" + markY);
						if (!TextUtils.isEmpty(locFloorId)) {
							// A fix on floor 3 gives "3" and then 3. The map only moves when the
							// floor list reports that floor as a parking floor.
							boolean bool = mFloorFragment.isParkFloor(Integer.parseInt(locFloorId));
							Common.println("floorName:::::::::::::::::::" + floorName + ":bool:" + bool);
							if (bool) {
								floorId = locFloorId;
								// The list is closed and the floor selected before the building
								// reloads, so onMapReady sees the new floorId and floorName when
								// it places the mark.
								mFloorFragment.closeArea();
								mFloorFragment.setSelectFloor(Integer.parseInt(floorId));
								floorName = mFloorFragment.getFloorNameByFloorId(Integer.parseInt(floorId));
								mHeader.setHeaderText(String.format("%s" + mStringUtil.getString(R.string.park_save_car_map_activity_parking_lot),floorName));
								mMapView.loadBuilding(Common.getMid(ParkSaveCarMapActivity.this), floorId);
							}
						}
					}
				}
			});
		}
	}

	private void initMallFloor() {
		// The fragment is created once and kept in mFloorFragment. Each call replaces the
		// container content with that same instance.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mFloorFragment == null) {
			mFloorFragment = new FloorFragmentV2(true, new FloorFragmentV2.IFloorListCallBackListener() {
				@Override
				public void floorListItemClickCallBack(String szFloorId, final int iBackValueId, final JSONObject floorDataObj) {
					if (floorDataObj != null) {
						vFloorCon.setVisibility(View.GONE);
						floorId = floorDataObj.optString("ID");
						floorName = floorDataObj.optString("Name");
						IsHavePark = floorDataObj.optBoolean("IsHavePark");
						vMyLocCon.setVisibility(View.GONE);
						mMapView.loadMap(floorId);
					}
				}

				@Override
				public void floorListLoadingComplete() {
					mFloorFragment.closeArea();
					// Selection is skipped for an empty id or the string "null". The name lookup
					// below still parses floorId, which setupMapView has made at least "0".
					if (!TextUtils.isEmpty(floorId) && !floorId.equals("null")) {
						mFloorFragment.setSelectFloor(Integer.parseInt(floorId));
					}
					floorName = mFloorFragment.getFloorNameByFloorId(Integer.parseInt(floorId));
					mHeader.setHeaderText(String.format("%s" + mStringUtil.getString(R.string.park_save_car_map_activity_parking_lot),floorName));
					// The location request starts only after the list has loaded, because its
					// callback asks the fragment whether the located floor has parking.
					indoorLocation();
					// A space passed in by the intent is highlighted by name and shown in the info
					// line as soon as the floor name is known.
					if (!TextUtils.isEmpty(parkPlace)) {
						String[] arr = {parkPlace};
						mMapView.setPoisHighlightByNames(arr, floorId);
						txtMyLoc.setText(mStringUtil.getString(R.string.park_save_car_map_activity_cur_parking_space) + floorName + "/" + parkPlace);
						vMyLocTips.setVisibility(View.GONE);
						vMyLocCon.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void dataReadyAndGetDefaultParkFloor(JSONObject defaultJsonObj) {

				}
			});
		}
		ft.replace(R.id.floorcon, mFloorFragment, "floor");
		ft.commit();
	}

	private void saveMyParkLoc() {
		// Nothing is sent when the user is not logged in.
		if (UserUtil.isLogin(ParkSaveCarMapActivity.this)) {
			saveParkInfodialog = new LoadingDialog();
			saveParkInfodialog.progressDialogShow(ParkSaveCarMapActivity.this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("pid", pid + "");
			params.put("pt", "1");
			// The value is 1 when the mall config enables indoor location and 2 otherwise.
			params.put("iv", String.valueOf(new MallConfigDB(ParkSaveCarMapActivity.this).getMallConfig().getIndoorLocation() ? 1 : 2));
			params.put("gct", new MallConfigDB(ParkSaveCarMapActivity.this).getMallConfig().getCarMode() + "");
			params.put("fid", floorId);
			params.put("x", dIndoorX + "");
			params.put("y", dIndoorY + "");
			params.put("ppid", parkId);
			params.put("pno", parkPlace);
			// The user action is recorded before the request is sent, whether or not the save then
			// succeeds.
			Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ParkRememberCarByMapBtn, getLocalClassName());
			WebAPI.getInstance(ParkSaveCarMapActivity.this).requestPost(Constant.PARKLOG_ADD, params, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					saveParkInfodialog.progressDialogClose();
					try {
						JSONObject jObj = new JSONObject(response);
						if (jObj != null) {
							// Only a result of 1 leaves this screen. It opens the V2 or V3 parking
							// list as ReleaseConfig chooses, sets result code 200 and finishes.
							// Other results just close the dialog.
							if (CheckCallback.checkHttpResult(ParkSaveCarMapActivity.this, jObj) == 1) {
								Intent parkIntent = new Intent();
								if (ReleaseConfig.isOldPark(ParkSaveCarMapActivity.this)) {
									parkIntent = new Intent(ParkSaveCarMapActivity.this, MyParkListActivityV2.class);
								} else {
									parkIntent = new Intent(ParkSaveCarMapActivity.this, MyParkListActivityV3.class);
								}
								startActivity(parkIntent);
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
					// On a network error the dialog closes and the screen stays as it was, so the
					// user can retry.
					saveParkInfodialog.progressDialogClose();
				}
			});
		}
	}

	private void getUsedParkInfo() {
		// The red/green mode is reset and any pending poll removed first. A manual refresh or a
		// re-entry from onMapReady then starts a fresh chain instead of adding a second one.
		isRrafficLights = false;
		isStop = true;
		handler.removeCallbacks(runnable);
		getParkInfodialog = new LoadingDialog();
		getParkInfodialog.progressDialogShow(ParkSaveCarMapActivity.this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("fid", floorId);
		WebAPI wb = WebAPI.getInstance(ParkSaveCarMapActivity.this);
		wb.requestPost(Constant.Park_HaveParkNumList, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Common.println("response:" + response);
				getParkInfodialog.progressDialogClose();
				JSONArray arrParkIds;
				try {
					JSONObject resultObj = new JSONObject(response);
					if (resultObj != null) {
						// getInt throws a JSONException when "m" is missing, and that is caught
						// below, which ends the polling.
						int success = resultObj.getInt("m");
						if (success == 1) {
							arrParkIds = resultObj.optJSONArray("d");
							// An empty or missing "d" leaves isRrafficLights false and schedules
							// no next poll. drawHighlight then falls back to painting only the
							// chosen space.
							if (arrParkIds != null && arrParkIds.length() > 0) {
								isRrafficLights = true;
								arr = new String[arrParkIds.length()];
								for (int i = 0; i < arrParkIds.length(); i++) {
									JSONObject jsonObject = arrParkIds.optJSONObject(i);
									// optString returns an empty string when an entry has no "id".
									arr[i] = jsonObject.optString("id");
								}
								// With isRrafficLights true, drawHighlight paints these ids red
								// and every other parking area green.
								mMapView.setPoisHighlightByIds(arr, floorId);
								// A response can arrive after onDestroy, so the flag stops that
								// response from scheduling another poll.
								if (!mDestroyed) {
									handler.postDelayed(runnable, 10 * 1000);
								}
							}
						} else {
							// When m is not 1, any pending poll is removed, so polling ends.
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
				getParkInfodialog.progressDialogClose();
			}
		});
	}

	//获取停车场闪烁
	Handler handler = new Handler();
	private boolean isRrafficLights = false;
	private LoadingDialog loadMapDialog;
	private LoadingDialog saveParkInfodialog;
	private LoadingDialog getParkInfodialog;
	private boolean isStop = false;
	private boolean mDestroyed = false;
	/**
	 * Each run calls getUsedParkInfo, which reposts this same runnable after a non-empty result.
	 * That makes a ten-second loop.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			getUsedParkInfo();
		}
	};
	private String[] arr;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This removes the pending poll and sets mDestroyed, so a request still in flight will not
		// repost it.
		mDestroyed = true;
		isStop = true;
		handler.removeCallbacks(runnable);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.new_back:
				// While the floor list is open, back closes it instead of leaving the screen.
				if (vFloorCon.isShown()) {
					vFloorCon.setVisibility(View.GONE);
				} else {
					finish();
				}
				break;
			case R.id.btnsaveloc:
				// With a car already parked, saving first asks for confirmation, and only callback
				// tag 1 posts the new location.
				if (isParked) {
					LoadingDialog loadingDlg = new LoadingDialog();
					loadingDlg.alertDialogCallback(this, mStringUtil.getString(R.string.park_save_car_map_activity_title), 
							mStringUtil.getString(R.string.park_save_car_map_activity_msg), mStringUtil.getString(R.string.park_save_car_map_activity_ok), mStringUtil.getString(R.string.park_save_car_map_activity_cancel),
							new LoadingDialog.CallbackListener() {
								@Override
								public void callback(int tag) {
									if (tag == 1) {
										saveMyParkLoc();
									}
								}
							});
				} else {
					saveMyParkLoc();
				}
				break;
			case R.id.text:
				if (vFloorCon.isShown()) {
					vFloorCon.setVisibility(View.GONE);
				} else {
					vFloorCon.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.new_share:
				// This polls the occupied spaces right away. getUsedParkInfo cancels any pending
				// poll first, so the timer restarts from this refresh.
				getUsedParkInfo();
				break;
		}
	}

	class InnerGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// The tap position is rounded to whole pixels and passed to the map view, which
			// resolves which POI lies under that screen point.
			int x = Math.round(e.getX());
			int y = Math.round(e.getY());
			mMapView.setClickPoiOnScreen(new Point(x, y));
			// Returning true marks the tap as handled.
			return true;
		}
	}

	class mapLoadListener implements OnMapLoadListener {

		@Override
		public void onMapError(OnMapLoadListener.TMapError error) {
			Toast.makeText(ParkSaveCarMapActivity.this, mStringUtil.getString(R.string.park_save_car_map_activity_load_map_failed), Toast.LENGTH_LONG).show();
			if (loadMapDialog != null) {
				loadMapDialog.progressDialogDismiss();
			}
		}

		@Override
		public void onMapPrepare() {
			// A new dialog is made for each load. onMapReady and onMapError dismiss the latest
			// one.
			loadMapDialog = new LoadingDialog();
			loadMapDialog.progressDialogShow(ParkSaveCarMapActivity.this, mStringUtil.getString(R.string.park_save_car_map_activity_loading));
		}

		@Override
		public void onMapReady() {
			if (loadMapDialog != null) {
				loadMapDialog.progressDialogDismiss();
			}
			// Both values stay -1 until an indoor fix arrives, so the mark is drawn only after
			// indoorLocation has run.
			if( markX > -1 && markY > -1) {
				mMapView.setMarkBmpById(R.drawable.icon_loc_poi);
				mMapView.mark(floorId,markX,markY);
			}

			// Parking floors restart polling on every load. Non-parking floors hide the info views
			// and show only the floor name.
			if (IsHavePark) {
				mHeader.setHeaderText(String.format("%s" + mStringUtil.getString(R.string.park_save_car_map_activity_parking_lot),floorName));
				getUsedParkInfo();
				if (getCarType == 2) {
					vMyLocTips.setVisibility(View.GONE);
					vMyLocCon.setVisibility(View.GONE);
				} else if (getCarType == 3) {
					vMyLocTips.setVisibility(View.GONE);
					vMyLocCon.setVisibility(View.GONE);
				} else {
					if (!TextUtils.isEmpty(parkPlace)) {
						vMyLocTips.setVisibility(View.GONE);
						vMyLocCon.setVisibility(View.VISIBLE);
					} else {
						vMyLocTips.setVisibility(View.VISIBLE);
						vMyLocCon.setVisibility(View.VISIBLE);
					}
				}
			} else {
				vMyLocTips.setVisibility(View.GONE);
				vMyLocCon.setVisibility(View.GONE);
				mHeader.setHeaderText(floorName);
			}
			// When a space name is known, the intent's space id is highlighted and gets the
			// parked-car pop image.
			if (!TextUtils.isEmpty(parkPlace)) {
				String[] arr = {parkPlaceId};
				mMapView.setPoisHighlightByIds(arr, floorId);
				mMapView.drawPopImage(true, parkPlaceId, R.drawable.ic_my_park_log);
			}
		}
	}


	class MyAreaDrawer extends DefaultAreaDrawer {
		/**
		 * Only merchant and parking areas get the focus fill. Other focused areas are left to draw
		 * nothing here.
		 */
		@Override
		public void drawFocus(Canvas canvas, Area area) {
			//绘制焦点区域
			if (area.getType() == Poi.TPoiType.merchant || area.getType() == Poi.TPoiType.parking) {
				Paint paint = new Paint();
				paint.setColor(FOCUS_COLOR);
				paint.setStyle(Paint.Style.FILL);
				Matrix matrix = area.getMatrix();
				// The area's matrix is applied between save and restore, so the transform does not
				// carry over to later areas. An area without a matrix is drawn in plain canvas
				// coordinates.
				if (area.getMatrix() != null) {
					canvas.save();
					canvas.concat(matrix);
					canvas.drawPath(area.getPath(), paint);
					canvas.restore();
				} else {
					canvas.drawPath(area.getPath(), paint);

				}
			}
		}

		@Override
		public void drawHighlight(Canvas canvas, Area area) {
			//绘制高亮区域
			if (isRrafficLights) {
				if (area.getType() == Poi.TPoiType.parking) {
					Matrix matrix = area.getMatrix();
					Paint paint = new Paint();
					paint.setStyle(Paint.Style.FILL);
					if (area.isHighlight()) {
						paint.setColor(Color.RED);
					} else {
						paint.setColor(Color.GREEN);
					}
					if (area.getMatrix() != null) {
						canvas.save();
						canvas.concat(matrix);
						canvas.drawPath(area.getPath(), paint);
						canvas.restore();
					} else {
						canvas.drawPath(area.getPath(), paint);
					}
				}
			} else {
				if (!TextUtils.isEmpty(parkPlace)) {
					if (area.isHighlight()) {
						Matrix matrix = area.getMatrix();
						Paint paint = new Paint();
						paint.setStyle(Paint.Style.FILL);
						paint.setColor(Color.RED);
						if (area.getMatrix() != null) {
							canvas.save();
							canvas.concat(matrix);
							canvas.drawPath(area.getPath(), paint);
							canvas.restore();
						} else {
							canvas.drawPath(area.getPath(), paint);
						}

					}
				}
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the floor list first and consumes the key. Otherwise the activity finishes
		// and the key still goes on to the base handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (vFloorCon.isShown()) {
				vFloorCon.setVisibility(View.GONE);
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
