/*
 * Runs an indoor map screen as a support Fragment: it reads its launch arguments, requests the
 * floor list, loads the map building, and then reacts to map taps, search results and
 * route-planning results. Single taps go to the map view, and the POI it resolves comes back
 * through mMapViewPoiChangedListener, which fills mChoosedPoint and either requests shop details
 * or builds a facility card. Both paths end in setGalleryInfo, which rebuilds the bottom gallery
 * from shopJsonArray. Route requests send mStartPoint and mChoosedPoint to the server, and
 * setPathInfo draws the returned path and shows a floor switcher holding only the floors that path
 * crosses. Most state (fid, sid, floorname, the two points and the JSON arrays) lives in shared
 * mutable fields, so the order in which callbacks fire decides what is shown.
 */
package com.garravio.brinotra.map;

import android.app.Activity;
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
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.config.LocationTypeConfig;
import com.garravio.brinotra.config.MallConfig;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.location.SingleLocation;
import com.garravio.brinotra.shop.ShopDetailsActivityV5;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.FloorUtil;
import com.garravio.brinotra.util.StringUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.FloorSwitchView;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.MapGallery;
import com.garravio.brinotra.widget.header.MapHeader;
import com.garravio.brinotra.widget.header.MapHeaderForChoose;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图
 */
public class MapFragmentV2 extends Fragment implements View.OnClickListener {

	/**
	 * Root view inflated in onCreateView; onActivityCreated finds every child view through it, so
	 * it must be set before that callback runs.
	 */
	private View view;

	/**
	 * Static, so one handler is shared by every instance of this fragment. handleMessage only
	 * calls super, so the handler does nothing with messages; its only use is running the Runnable
	 * that onFloorChanged posts.
	 */
	public static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Captured in onCreateView and used from then on as the context for requests, dialogs, toasts,
	 * results and finish().
	 */
	private Activity mActivity;

	//选点参数
	private MapPoint mChoosedPoint = null;
	private MapView mMapView = null;
	/**
	 * Shop id to show a card and pin for; 0 means none. onMapReady requests shop info only when
	 * this is non-zero, and route results reset it to 0.
	 */
	private int sid;
	/**
	 * Launch argument; the value 3 turns the map view's margin off in onActivityCreated, and any
	 * other value turns it on.
	 */
	private int mType;
	/**
	 * Building id passed to loadBuilding and sent as "mid" in the promotion request.
	 */
	private String mid;
	/**
	 * Current floor id as text. It changes on floor switches, picker choices, search hits, path
	 * loading and onMapReady. When it is empty or "-99" at setup, the initial building load is
	 * skipped.
	 */
	private String fid;

	//返回键
	private boolean isShowBack;

	private MapHeader mapHeader;
	/**
	 * Shown instead of mapHeader in choose-point mode; both headers get the same click listener,
	 * and onClick tells them apart by view id.
	 */
	private MapHeaderForChoose mapHeaderChoose;
	private FrameLayout mapFrame;
	private ImageView mapMyLocation;
	private TextView mapChooseTitle;

	/**
	 * Cards the gallery adapter shows. Each writer replaces it with a new array before calling
	 * setGalleryInfo, because the adapter is built around whatever array this field holds at that
	 * moment.
	 */
	private JSONArray shopJsonArray = new JSONArray();
	/**
	 * Last promotion list. The POI listener compares its serialized text with shopJsonArray to
	 * tell whether the gallery is currently showing promotions.
	 */
	private JSONArray promotionJsonArray = new JSONArray();
	/**
	 * True after a non-empty promotion result and false after mapClear; it decides whether an
	 * empty tap restores the promotion list or hides the gallery.
	 */
	private boolean isShowPromotion = false;
	private MapShopInfoPageAdapter adapter;
	private LoadingView mLoadingView = null;
	private StringUtil mStringUtil;

	/**
	 * Name and tag of the current floor, looked up in mfloorData by ID; the picker shows them
	 * joined by one space, for example "L3 Food".
	 */
	private String floorname = "";
	private String floorTag = "";
	/**
	 * Floor entries with ID, Name and Tag fields, appended when the floor-list request succeeds.
	 * Until then it is empty, so floor-name lookups yield empty text.
	 */
	public JSONArray mfloorData = new JSONArray();
	/**
	 * Entries of mfloorData for the floors the current path crosses, in the order getGSlist adds
	 * them; its indexes match the positions given to floorSwitch.
	 */
	public JSONArray mGSfloorData = new JSONArray();

	private String strShopName = "";
	private int mChoosedFloorId = -1;

	private String preClickedShopId = "";//用以判断门店气泡是否被多次点击

	/**
	 * Route start. A location fix or a planning result fills it, and its isNull() decides whether
	 * "go there" opens the planning screen or locates again.
	 */
	private MapPoint mStartPoint = null;

	//首摸默认值
	private String DEFAULT_FIRST = "1";
	/**
	 * Codes sent as "rm" by requestPath, which picks DEFAULT_FIRST, ELEVATOR_FIRST or
	 * ESCALATOR_FIRST from the two floor ids.
	 */
	private String ELEVATOR_FIRST = "2";
	private String ESCALATOR_FIRST = "3";
	//楼梯为优先的标识
	private String STAIRS_FIRST = "4";

	//高亮区域颜色
	private int RED;
	/**
	 * Choose-point mode: "go there" hands the picked point back to the calling activity through
	 * setResult instead of planning a route.
	 */
	private boolean choosePoint = false;

	//推广icon、路径坐标
	private PointF[] truePoints;
	/**
	 * Parallel to truePoints: the drawable for each promotion pin. The gallery's selected index
	 * gets the blue pin and every other index a red one.
	 */
	private int[] iconIds;
	/**
	 * Raw floor-list response; showPickerDialog refuses to open while it is null or "{}".
	 */
	private JSONObject floorJson;
	private FloorUtil floorUtil;
	//室内定位
	private boolean isIndoorLocationSupported = false;
	/**
	 * Read from the local database in onActivityCreated; its indoor-location flag controls the
	 * my-location button, automatic locating and the behaviour of "go there".
	 */
	private MallConfig mMallConfig = null;
	/**
	 * Set once a path is drawn and cleared by the floor switcher's close button; while it is true,
	 * taps on POIs are ignored so the route end is not overwritten.
	 */
	private boolean isNavgationOn = false;
	/**
	 * Progress dialog for locating; each call to location replaces it, so its cancel button and
	 * the fix callback act on the latest one.
	 */
	LoadingDialog dialog = null;
	private TranslateAnimation mShowAction;
	private TranslateAnimation mCloseAction;
	/**
	 * Shown only while a path is displayed; getGSlist hides the search header while it is visible,
	 * and onCloseClick brings the header back.
	 */
	private FloorSwitchView floorSwitch;
	private MapGallery mGallery;

	/**
	 * Only inflates the layout and reads arguments; child views are looked up later in
	 * onActivityCreated. Without arguments, sid and mType stay 0 and the string ids stay null.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		view = inflater.inflate(R.layout.map_fragment_v2, container, false);
		if (getArguments() != null) {
			sid = getArguments().getInt("sid", 0);
			mType = getArguments().getInt("mType", 0);
			mid = getArguments().getString("mid");
			fid = getArguments().getString("fid");
			isShowBack = getArguments().getBoolean("isShowBack");
			choosePoint = getArguments().getBoolean("choosePoint");
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mStringUtil = StringUtil.getInstance(mActivity);
		RED = getResources().getColor(R.color.bg_df3805);
		mapHeader = (MapHeader) view.findViewById(R.id.map_header);
		mapHeaderChoose = (MapHeaderForChoose) view.findViewById(R.id.map_header_choose);
		mapFrame = (FrameLayout) view.findViewById(R.id.map_frame);
		mGallery = (MapGallery) view.findViewById(R.id.gallery);
		mLoadingView = (LoadingView) view.findViewById(R.id.map_loadingpage);
		mapMyLocation = (ImageView) view.findViewById(R.id.map_my_location);
		floorSwitch = (FloorSwitchView) view.findViewById(R.id.floor_switch);
		mapChooseTitle = (TextView) view.findViewById(R.id.map_choose_title);

		mapHeader.setFloorVisibility(View.VISIBLE);
		setAnimation();

		// Read from the database on the calling thread, before the indoor-location flag is checked
		// below.
		mMallConfig = new MallConfigDB(getActivity()).getMallConfig();
		isIndoorLocationSupported = mMallConfig.getIndoorLocation();

		if (!isShowBack) {
			mapHeader.setBackVisibility(View.GONE);
		}
		mapHeader.setSearchHintText(mStringUtil.getString(R.string.map_fragment_v2_search_hint));
		mapHeader.getEditText().setFocusable(false);
		mapHeader.getEditText().setFocusableInTouchMode(false);
		if (choosePoint) {
			/**
			 * 进入地图选址界面，header切换
			 */
			mapHeaderChoose.setVisibility(View.VISIBLE);
			mapHeader.setVisibility(View.GONE);
			// getArguments() is not null-checked here, but choosePoint can only be true when
			// arguments were present, because its default is false.
			boolean isStart = getArguments().getBoolean("isStart", false);
			boolean isEnd = getArguments().getBoolean("isEnd", false);
			if (isStart) {
				mapChooseTitle.setText(R.string.map_fragment_v2_choose_start);
			}
			// If both isStart and isEnd are set, the end title wins because it is set last.
			if (isEnd) {
				mapChooseTitle.setText(R.string.map_fragment_v2_choose_end);
			}
		}

		if (isIndoorLocationSupported) {
			mapMyLocation.setVisibility(View.VISIBLE);
		} else {
			mapMyLocation.setVisibility(View.GONE);
		}

		setClickListener();

		// The floor-list request is asynchronous, and setupMapView starts loading the building at
		// once, so either may finish first; setChoosedFloor fills fid from the server default only
		// when fid is still empty.
		requestMallFloorList();
		setupMapView();
		// Builds the adapter around the still-empty shopJsonArray and makes the gallery visible
		// with its slide-in animation if it was gone.
		setGalleryInfo();

		if (mType == 3)
			mMapView.setMargin(false);
		else
			mMapView.setMargin(true);
		// Created only after the listeners above are installed; callbacks that fire later read
		// these objects, and the "go there" handler creates mChoosedPoint itself if it is still
		// null.
		mChoosedPoint = new MapPoint();
		mStartPoint = new MapPoint();
		// A route sent by another screen (MapActivity's service_path) is asked for as the planning
		// screen's result is.
		if (getArguments() != null && getArguments().getString("start_point") != null) {
			// Cleared so that onMapReady, if it runs after this, does not request a shop card over
			// the route.
			sid = 0;
			mStartPoint.setParams(getArguments().getString("start_point"));
			mChoosedPoint.setParams(getArguments().getString("stop_point"));
			requestPath(mStartPoint, mChoosedPoint);
		}
		// Locates automatically only outside choose-point mode; passing false means a fix only
		// sets the start point and draws the marker, with no route request.
		if (!choosePoint && isIndoorLocationSupported) {
			location(false);
		}
	}

	/**
	 * Slide-in starts 250 px below its final place and moves up over 500 ms; slide-out is the
	 * reverse movement.
	 */
	private void setAnimation() {
		mShowAction = new TranslateAnimation(0, 0, 250, 0);
		mShowAction.setDuration(500);
		mCloseAction = new TranslateAnimation(0, 0, 0, 250);
		mCloseAction.setDuration(500);
	}

	/**
	 * Prefers "dx"/"dy" when both are positive, otherwise "x"/"y" when both are positive,
	 * otherwise leaves the point's coordinates unchanged. Example: {"dx":0,"x":12.5,"y":40} fails
	 * the first test and sets (12.5, 40). optDouble also parses numeric strings, so the string
	 * coordinates written by setPublicFacilities work here too.
	 */
	private void setPointXY(JSONObject json) {
		double dx = json.optDouble("dx", 0);
		double dy = json.optDouble("dy", 0);
		if (dx > 0 && dy > 0) {
			mChoosedPoint.setX((float) dx);
			mChoosedPoint.setY((float) dy);
		} else {
			double x = json.optDouble("x", 0);
			double y = json.optDouble("y", 0);
			if (x > 0 && y > 0) {
				mChoosedPoint.setX((float) x);
				mChoosedPoint.setY((float) y);
			}
		}
	}

	/**
	 * 设置门店详情介绍信息
	 */
	private void setGalleryInfo() {
		// A new adapter is built on every call around the current shopJsonArray, so callers must
		// replace that field first. The anonymous listener handles the card's detail and "go
		// there" buttons.
		adapter = new MapShopInfoPageAdapter(mActivity, choosePoint, shopJsonArray, mMallConfig, new MapShopInfoPageAdapter.OnGalleryClickListener() {

			@Override
			public void onDetailClick(int sid) {
				Common.println("sid == == " + sid);
				Intent intent = new Intent(mActivity, ShopDetailsActivityV5.class);
				// Opens the shop details screen with the tapped card's sid; the flags clear any
				// activities above an existing instance of that screen in the task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				intent.putExtra("sid", sid);
				startActivity(intent);
			}

			@Override
			public void onGoThereClick(JSONObject json) {
				Common.println("json == " + json);
				if (mChoosedPoint == null)
					mChoosedPoint = new MapPoint();
				mChoosedPoint.setName(json.optString("n"));
				setPointXY(json);
				// Falls back to the floor currently shown when the card carries no "fid".
				mChoosedPoint.setFid(json.optString("fid", fid));
				mChoosedPoint.setFloorName(json.optString("f"));
				mChoosedPoint.setIndustry(mStringUtil.getString(R.string.map_fragment_v2_unknown));
				mChoosedPoint.setAddr(mStringUtil.getString(R.string.map_fragment_v2_unknown));
				// Choose-point mode ends here: the point is serialized with asSaveString and
				// returned to the caller under the planning code, and the host activity finishes.
				if (choosePoint) {
					/**
					 * 选商铺现场，点击“这里去”按钮
					 */
					Intent intent = new Intent();
					intent.putExtra("choosedPointStr", mChoosedPoint.asSaveString());
					mActivity.setResult(StartPathPlanningActivity.PLANNING_CODE, intent);
					mActivity.finish();
				} else {
					/**
					 * 地图默认功能，点击“这里去”按钮
					 */
					if (!isIndoorLocationSupported) {
						Intent i = new Intent(mActivity, StartPathPlanningActivity.class);
						i.putExtra("map_choosed_point", mChoosedPoint.asSaveString());
						if (!mStartPoint.isNull()) {
							i.putExtra("map_start_point", mStartPoint.asSaveString());
						}
						startActivityForResult(i, StartPathPlanningActivity.PLANNING_CODE);
					} else {
						// With indoor location, an unknown start still needs the planning screen;
						// otherwise a fresh fix is taken and location(true) requests the route
						// from it to mChoosedPoint.
						if (mStartPoint.isNull()) {
							Intent i = new Intent(mActivity, StartPathPlanningActivity.class);
							i.putExtra("map_choosed_point", mChoosedPoint.asSaveString());
							startActivityForResult(i, StartPathPlanningActivity.PLANNING_CODE);
						} else {
							location(true);
						}
					}
				}
			}
		});
		mGallery.setAdapter(adapter);
		setAnimation();
		// Animates only when the gallery was hidden; if it is already visible, the new content
		// appears without animation.
		if(mGallery.getVisibility() == View.GONE){
			mGallery.setVisibility(View.VISIBLE);
			mGallery.startAnimation(mShowAction);
		}
		// Recolours the promotion pins to follow the gallery. Example: selecting position 2 of
		// four pins gives red, red, blue, red. When iconIds is null (no promotions drawn, or after
		// mapClear) nothing is redrawn.
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Common.println("arg2 == " + position);
				if (iconIds != null && iconIds.length > 0) {
					for (int i = 0; i < iconIds.length; i++) {
						if (i == position) {
							iconIds[i] = R.drawable.ic_map_pop_blue;
						} else {
							iconIds[i] = R.drawable.ic_map_pop_red;
						}
					}
					mMapView.drawPeer(truePoints, iconIds, fid, true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void setClickListener() {
		// Both headers share this fragment as their click listener, and onClick dispatches by view
		// id.
		mapHeader.setFloorClickListener(this);
		mapHeaderChoose.setFloorClickListener(this);
		mapHeader.setBackClickListener(this);
		mapHeaderChoose.setBackClickListener(this);
		mapHeader.setEditTextClickListener(this);
		mapHeader.setSearchDeleteClickListener(this);
		mapMyLocation.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.map_floor_layout 
				|| v.getId() == R.id.map_choose_floor) {
			//切换楼层
			try {
				// showPickerDialog declares JSONException, so the floor button must catch it here.
				showPickerDialog();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (v.getId() == R.id.map_back 
				|| v.getId() == R.id.map_choose_back) {
			mActivity.finish();
		} else if (v.getId() == R.id.map_search_edit) {
			Intent intent = new Intent(mActivity, MapSearchActivity.class);
			startActivityForResult(intent, MapSearchActivity.MAP_SEARCH);
		} else if (v.getId() == R.id.map_search_delete) {
			mapClear();
		} else if (v.getId() == R.id.map_my_location) {
			location(false);
		}
	}

	/**
	 * 定位功能函数
	 * @param navigation 定位成功后是否请求路径
	 */
	private void location(final boolean navigation) {
		if(Common.checkWifiisOpenShowAlert(mActivity)){
			dialog = new LoadingDialog();
			// The dialog is not shown on a finishing activity, and the fix callback skips
			// dismissing it in that case.
			if (!mActivity.isFinishing()) {
				dialog.progressDialogShowIsCancelable(mActivity, mStringUtil.getString(R.string.map_fragment_v2_positioning), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.progressDialogClose();
					}
				});
			}
			SingleLocation.getInstance(mActivity).requestLocation(new SingleLocation.SingleLocationListener() {
				@Override
				public void onSingleLocationLocation(boolean isIndoor, LocationInfo location) {
					if (!mActivity.isFinishing()) {
						dialog.progressDialogDismiss();
					}
					// Only an indoor, non-null fix is used. Any other result changes nothing, and
					// no route is requested even when navigation was asked for.
					if (location != null && isIndoor) {
						/**
						 * 定位成功,置为起点
						 */
						mapMyLocation.setImageResource(R.drawable.ic_map_location_my);
						mStartPoint.setName(getResources().getString(R.string.my_position_str));
						mStartPoint.setX((float) location.getX());
						mStartPoint.setY((float) location.getY());
						mStartPoint.setFid("" + location.getFid());
						mStartPoint.setIndustry(mStringUtil.getString(R.string.map_fragment_v2_unknown));
						mStartPoint.setAddr(mStringUtil.getString(R.string.map_fragment_v2_unknown));
						// Marks the start as the user's own position, for whoever reads the
						// serialized point later.
						mStartPoint.setMyLocation(true);

						// Draws the location marker at the fix on the fix's floor.
						IconData d = new IconData();
						d.setFid(location.getFid());
						PointF point = new PointF();
						point.x = (float) location.getX();
						point.y = (float) location.getY();
						d.setPoint(point);
						mMapView.drawIcon(R.drawable.ic_map_loc_point, d);
						
						// Routes from the fix to mChoosedPoint as the "go there" handler last set
						// it.
						if (navigation) {
							requestPath(mStartPoint, mChoosedPoint);
						}
					}
				}
			});
		}
	}

	/**
	 * Resets search text, POI focus, promotion pins, pop images and highlights, and then the
	 * promotion fields, so a following tap or search starts from an empty map.
	 */
	private void mapClear() {
		mMapView.setPoiFocus(Poi.TPoiType.none, false);
		mapHeader.deleteSearchText();
		// mPromotionMap is declared further down; it is emptied and handed to the map view so that
		// no shops stay marked as promotions.
		mPromotionMap.clear();
		mMapView.setPormotionMapShops(mPromotionMap);
		if (mGallery.getVisibility() == View.VISIBLE) {
			mGallery.setVisibility(View.GONE);
		}

		// Nulling these arrays also makes the gallery selection listener skip redraws from now on.
		iconIds = null;
		truePoints = null;
		mMapView.drawPeer(truePoints, iconIds, fid, false);
		mMapView.drawPopImage(false, null);
		mMapView.clearAllHighlight();
		isShowPromotion = false;
		promotionJsonArray = new JSONArray();
	}
	
	
	/**
	 * Rounds the tap to whole screen pixels (10.6 becomes 11) and lets the map view resolve which
	 * POI was hit; returning true marks the tap as consumed.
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
	 * 初始化MapView
	 */
	protected void setupMapView() {
		mMapView = (MapView) view.findViewById(R.id.mapView);
		// Without a usable floor id the building is not loaded here; "-99" is treated the same as
		// empty.
		if (!com.brinotra.map.util.StringUtil.isEmpty(fid) && !fid.equals("-99")) {
			mMapView.loadBuilding(mid, fid);
		}
		mMapView.setLocationIconResId(R.drawable.ic_map_arrow_2x);
		// These are static fields of Config, so the colours apply process-wide to whatever reads
		// them, not just to this map view.
		Config.MapViewBackgroundColor = Color.WHITE;
		Config.KMapViewHighlightBorderColor = Color.RED;
		Config.KMapViewPoiNameColor = Color.BLACK;
		mMapView.setAreaDrawer(new MyAreaDrawer());
		mMapView.setOnPoiChangedListener(mMapViewPoiChangedListener);
		mMapView.setOnMapChangedListener(mMapViewMapChangedListener);
		mMapView.setOnGestureListener(new InnerGestureListener());
		// Installs the drawer and the POI, map-change, gesture and load listeners that drive the
		// rest of the screen.
		mMapView.setOnMapLoadListener(new mapLoadListener());
	}

	class mapLoadListener implements OnMapLoadListener {

		@Override
		public void onMapError(OnMapLoadListener.TMapError error) {
			Common.println("onMapError:" + error);
			// On error the loading view is removed without any message to the user.
			mLoadingView.setVisibility(View.GONE);
		}

		@Override
		public void onMapPrepare() {
			mLoadingView.setShowLoading(true);
		}

		@Override
		public void onMapReady() {
			mLoadingView.setVisibility(View.GONE);
			Common.println("onMapReady");
			//条码点
			if (sid != 0) {
				// A shop id from the launch arguments or a search gets its card and pin once the
				// map can draw them.
				requestShopInfo("" + sid);
				mMapView.drawPopImage(true, "" + sid, R.drawable.ic_map_location_v2);
			}
			// Syncs fid with the floor the map actually shows, so later requests use that floor.
			if (mMapView != null)
				fid = mMapView.getCurFloor().getId();
		}
	}

	/**
	 * Labels mChoosedPoint and picks an icon for the tapped facility type. Any other type keeps id
	 * 0, an empty name and the point's previous name. It then builds a single card. Example: a
	 * toilet at (120.5, 88) gives n set to the toilet string and dx "120.5", dy "88.0".
	 */
	private void setPublicFacilities(Poi.TPoiType type,float dx,float dy){
		int id = 0;
		String name = "";
		if(type == Poi.TPoiType.elevator){
			mChoosedPoint.setName(mStringUtil.getString(R.string.map_fragment_v2_elevator));
			mChoosedPoint.setIndustry(mStringUtil.getString(R.string.map_fragment_v2_public_facilities));
			mChoosedPoint.setAddr(mStringUtil.getString(R.string.map_fragment_v2_unknown));
			id = R.drawable.elevator;
			name = mStringUtil.getString(R.string.map_fragment_v2_elevator);
		}else if(type == Poi.TPoiType.escalator){
			mChoosedPoint.setName(mStringUtil.getString(R.string.map_fragment_v2_escalator));
			mChoosedPoint.setIndustry(mStringUtil.getString(R.string.map_fragment_v2_public_facilities));
			mChoosedPoint.setAddr(mStringUtil.getString(R.string.map_fragment_v2_unknown));
			id = R.drawable.ic_staircase;
			name = mStringUtil.getString(R.string.map_fragment_v2_escalator);
		}else if(type == Poi.TPoiType.stair){
			mChoosedPoint.setName(mStringUtil.getString(R.string.map_fragment_v2_stairs));
			mChoosedPoint.setIndustry(mStringUtil.getString(R.string.map_fragment_v2_public_facilities));
			mChoosedPoint.setAddr(mStringUtil.getString(R.string.map_fragment_v2_unknown));
			id = R.drawable.ic_stepladder;
			name = mStringUtil.getString(R.string.map_fragment_v2_stairs);
		}else if(type == Poi.TPoiType.toilet){
			mChoosedPoint.setName(mStringUtil.getString(R.string.map_fragment_v2_toilet));
			mChoosedPoint.setIndustry(mStringUtil.getString(R.string.map_fragment_v2_public_facilities));
			mChoosedPoint.setAddr(mStringUtil.getString(R.string.map_fragment_v2_unknown));
			id = R.drawable.ic_toilet;
			name = mStringUtil.getString(R.string.map_fragment_v2_toilet);
		}else if(type == Poi.TPoiType.service){
			mChoosedPoint.setName(mStringUtil.getString(R.string.map_fragment_v2_infom_desk));
			mChoosedPoint.setIndustry(mStringUtil.getString(R.string.map_fragment_v2_public_facilities));
			mChoosedPoint.setAddr(mStringUtil.getString(R.string.map_fragment_v2_unknown));
			id = R.drawable.ic_service;
			name = mStringUtil.getString(R.string.map_fragment_v2_infom_desk);
		}else if(type == Poi.TPoiType.parking){
			mChoosedPoint.setName(mStringUtil.getString(R.string.map_fragment_v2_park_lot));
			mChoosedPoint.setIndustry(mStringUtil.getString(R.string.map_fragment_v2_public_facilities));
			mChoosedPoint.setAddr(mStringUtil.getString(R.string.map_fragment_v2_unknown));
			id = R.drawable.ic_port;
			name = mStringUtil.getString(R.string.map_fragment_v2_park_lot);
		}
		// Replaces the gallery content with this one card; setGalleryInfo then rebuilds the
		// adapter and shows the gallery.
		shopJsonArray = new JSONArray();
		JSONObject json = new JSONObject();
		try {
			// False here, while shop cards built from server data are marked true.
			json.put("isShopInfoForMap", false);
			json.put("id", id);
			json.put("hp", false);
			json.put("hg", false);
			json.put("n", name);
			json.put("bn", "");
			// Coordinates are stored as strings; setPointXY parses them back with optDouble when
			// "go there" is pressed.
			json.put("dx", dx + "");
			json.put("dy", dy + "");
			json.put("f", floorname);
			json.put("dn", "");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		shopJsonArray.put(json);
		setGalleryInfo();
	}

	/**
	 * True exactly when the gallery is visible.
	 */
	public boolean checkPopLayer() {
		boolean bool = false;
		if (mGallery.getVisibility() == View.VISIBLE) {
			bool = true;
		}
		return bool;
	}

	public void closePopLayer() {
		if (mGallery.getVisibility() == View.VISIBLE) {
			mGallery.setVisibility(View.GONE);
		}
	}

	/**
	 * 返回键按下
	 * @return 是否已结束页面
	 */
	public boolean onBackDown(){
		// The first back press only hides a visible gallery and returns false; with no gallery it
		// stops navigation locating, finishes the activity and returns true.
		boolean droppingKey = false;
		if (mGallery.getVisibility() == View.VISIBLE) {
			mGallery.setVisibility(View.GONE);
			droppingKey = false;
		} else {
			if (mMapView != null) {
				mMapView.stopNavLocaiton(LocationTypeConfig.getLocationType(mActivity));
			}
			mActivity.finish();
			droppingKey = true;
		}
		return droppingKey;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == MapSearchActivity.MAP_SEARCH) {
			// Clears the previous search and promotions before applying the new result.
			mapClear();
			Poi.TPoiType type = (Poi.TPoiType) data.getSerializableExtra("type");
			String name = data.getStringExtra("name");
			boolean isPromotion = data.getBooleanExtra("isPromotion", false);
			boolean isShop = data.getBooleanExtra("isShop", false);
			if (isShop) {
				//地图搜索接口
				String sid = data.getStringExtra("sid");
				String fid = data.getStringExtra("fid");
				String x = data.getStringExtra("x");
				String y = data.getStringExtra("y");
				// Reloads the building only when the hit is on another floor; the local fid
				// shadows the field, hence this.fid.
				if (!this.fid.equals(fid)) {
					this.fid = fid;
					mMapView.loadBuilding(mid, fid);
				}
				// Recording the id makes a later tap on the same shop skip a second request.
				preClickedShopId = sid;
				this.sid = Integer.valueOf(sid);
				mMapView.drawPopImage(true, "" + sid, R.drawable.ic_map_location_v2);
				Common.println("x == " + Float.parseFloat(x) + " y == " + Float.parseFloat(y));
				// Centres the map on the coordinates the search screen returned, after the pin is
				// drawn.
				mMapView.moveToScreen(Float.parseFloat(x), Float.parseFloat(y));
				mapHeader.setSearchText(name);
				requestShopInfo(sid);
			} else if (isPromotion) {
				//推广
				requestFloorPromotion();
				mapHeader.setSearchText(name);
			} else {
				// Neither a shop nor a promotion: focus on the chosen facility type and show its
				// name.
				SearchFocusAndText(type, name);
			}
		} else if (resultCode == StartPathPlanningActivity.PLANNING_CODE) {
			// Cleared so no shop card is requested over the route; an empty start or end string
			// drops the result.
			this.sid = 0;
			String startStr = data.getStringExtra("start_point");
			String endStr = data.getStringExtra("end_point");
			Common.println("startStr == " + startStr);
			Common.println("endStr == " + endStr);
			if (com.brinotra.map.util.StringUtil.isEmpty(startStr) || com.brinotra.map.util.StringUtil.isEmpty(endStr)) {
				return;
			} else {
				mStartPoint.setParams(startStr);
				mChoosedPoint.setParams(endStr);
				requestPath(mStartPoint, mChoosedPoint);
			}
		}
	}

	/**
	 * POI聚焦
	 * @param type
	 * @param name
	 */
	private void SearchFocusAndText(Poi.TPoiType type, String name) {
		mapHeader.setSearchText(name);
		mMapView.setPoiFocus(type, true);
	}

	/**
	 * 已选门店
	 */
	private void requestFloorPromotion() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mid", mid);
		params.put("fid", fid);
		WebAPI.getInstance(mActivity).requestPost(Constant.GET_FLOOR_PROMOTIONS, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				Common.println("result == " + result);
				setPromotionIcons(result);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		}
		);
	}

	/**
	 * 已选门店数据格式重组
	 * @param str
	 */
	private void setPromotionIcons(String str){
		try {
			JSONObject jsonObj = new JSONObject(str);
			int m = CheckCallback.checkHttpResult(mActivity, jsonObj);
			if (m == 1) {
				// getJSONArray throws when "sp" is missing; the catch below then shows the failure
				// toast.
				JSONArray jsonArray = jsonObj.getJSONArray("sp");
				shopJsonArray = new JSONArray();
				if (jsonArray != null && jsonArray.length() > 0) {
					iconIds = new int[jsonArray.length()];
					truePoints = new PointF[jsonArray.length()];
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject j = jsonArray.optJSONObject(i);
						j.put("isShopInfoForMap", true);
						j.put("id", j.optString("sid"));
						j.put("n", j.optString("sn"));
						j.put("logo", j.optString("sl"));
						j.put("f", j.optString("fn"));
						j.put("hp", j.optBoolean("hp") ? 1 : 0);
						j.put("hg", j.optBoolean("hg") ? 1 : 0);
						shopJsonArray.put(
								jsonArray.optJSONObject(i)
								.put("isShopInfoForMap", true));
						PointF pt = new PointF();
						// optDouble returns NaN when a key is missing, and that NaN is stored as
						// the pin coordinate.
						pt.x = (float) j.optDouble("dx");
						pt.y = (float) j.optDouble("dy");
						truePoints[i] = pt;
						// The first pin is blue to match the gallery's initial selection at index
						// 0.
						if(i == 0){
							iconIds[i] = R.drawable.ic_map_pop_blue;
						}else{
							iconIds[i] = R.drawable.ic_map_pop_red;
						}
					}
					mMapView.drawPeer(truePoints, iconIds, fid, true);
					Common.println("重构的shopJsonArray == " + shopJsonArray);
					// Both fields now refer to the same array, so their serialized text matches
					// until shopJsonArray is replaced.
					promotionJsonArray = shopJsonArray;
					setGalleryInfo();
					isShowPromotion = true;
				}else{
					//若已选门店为空
					Toast.makeText(mActivity,R.string.map_fragment_v2_no_promotion, Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			Toast.makeText(mActivity,R.string.map_fragment_v2_get_promotion_shop_failed, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * 悬浮小气泡监听回调函数
	 */
	final OnPoiChangedListener mMapViewPoiChangedListener = new OnPoiChangedListener() {

		@Override
		public void onPoiChanged(Poi poi, Point point, boolean manuallyDone) {
			// A null POI is handled like a blank tap. In promotion mode the promotion list comes
			// back if the gallery shows something else; otherwise the gallery, pop images and
			// focus are cleared.
			if (poi == null) {
				Common.println("poi == null");
				preClickedShopId = "";
				if (isShowPromotion) {
					// Comparing the serialized text rebuilds the gallery only when it currently
					// shows something other than the promotion list.
					if (!(shopJsonArray.toString().equals(promotionJsonArray.toString()))) {
						mGallery.setVisibility(View.GONE);
						shopJsonArray = promotionJsonArray;
						setGalleryInfo();
					}
				} else {
					if (mGallery.getVisibility() == View.VISIBLE) {
						mGallery.setVisibility(View.GONE);
					}
					mMapView.drawPopImages(false, null);
					mMapView.setPoiFocus(Poi.TPoiType.none, false);
				}
			} else {
				// During navigation, POI taps are ignored so the route end stays as it is.
				if (isNavgationOn) {
					return;
				}
				if (mChoosedPoint == null)
					mChoosedPoint = new MapPoint();
				mChoosedPoint.setName(poi.getName());
				mChoosedPoint.setX(poi.getX());
				mChoosedPoint.setY(poi.getY());
				// The chosen point takes the floor and floor name currently shown, since the POI
				// itself only supplies a name and coordinates.
				mChoosedPoint.setFid(fid);
				mChoosedPoint.setIndustry(mStringUtil.getString(R.string.map_fragment_v2_unknown));
				mChoosedPoint.setAddr(mStringUtil.getString(R.string.map_fragment_v2_unknown));
				mChoosedPoint.setFloorName(floorname);
				strShopName = poi.getName();
				/**
				 * 聚焦发生在条码模式
				 */
				if (!TextUtils.isEmpty(poi.getId())) {
					// POI ids are parsed as integers here, and the pin is drawn before the
					// type-specific handling below.
					sid = Integer.valueOf(poi.getId());
					Common.println("ssid == " + sid);
					mMapView.drawPopImage(true, "" + sid, R.drawable.ic_map_location_v2);
				}
				/**
				 * 门店气泡点击
				 */
				if (poi.getType() == Poi.TPoiType.merchant) {
					String strsid = poi.getId();
					//若有推广门店，且点击的是推广门店，则切换到推广列表
					if (isShowPromotion) {
						// Linear search by sid. On a match the single-shop pin is removed, the
						// gallery switches to the promotion list at that shop's index, and the
						// method returns early.
						for (int i = 0; i < promotionJsonArray.length(); i++) {
							if (promotionJsonArray.optJSONObject(i).optString("sid").equals(strsid)) {
								mMapView.drawPopImage(false, "" + sid, R.drawable.ic_map_location_v2);
								shopJsonArray = promotionJsonArray;
								setGalleryInfo();
								mGallery.setSelection(i);
								preClickedShopId = "";
								return;
							}
						}
					}
					if (TextUtils.isEmpty(strsid)) {
						preClickedShopId = "";
						if (mGallery.getVisibility() == View.VISIBLE) {
							mGallery.setVisibility(View.GONE);
						}
					} else if (preClickedShopId.equals(strsid)) {
						Common.println("isReturn");
						return;
					} else {
						// The gallery is hidden first; when the shop info arrives, setGalleryInfo
						// shows it again with the slide-in animation.
						if (mGallery.getVisibility() == View.VISIBLE) {
							mGallery.setVisibility(View.GONE);
						}
						preClickedShopId = poi.getId();
						requestShopInfo(strsid);
					}
				} else if (poi.getType() == Poi.TPoiType.elevator || poi.getType() == Poi.TPoiType.escalator 
						|| poi.getType() == Poi.TPoiType.stair || poi.getType() == Poi.TPoiType.toilet 
						|| poi.getType() == Poi.TPoiType.service || poi.getType() == Poi.TPoiType.parking) {
					/**
					 * 其它设施气泡点击
					 */
					preClickedShopId = "";
					strShopName = mStringUtil.getString(R.string.map_fragment_v2_public_facilities);
					// The current floor id is parsed as an integer here, so a non-numeric floor id
					// would throw.
					mChoosedFloorId = Integer.valueOf(mMapView.getCurFloor().getId());
					if (mGallery.getVisibility() == View.VISIBLE) {
						mGallery.setVisibility(View.GONE);
					}
					setPublicFacilities(poi.getType(), poi.getX(), poi.getY());
				} else if (poi.getType() == Poi.TPoiType.none) {
					/**
					 * 空白区域点击
					 */
					preClickedShopId = "";
					if (isShowPromotion) {
						if (!(shopJsonArray.toString().equals(promotionJsonArray.toString()))) {
							mGallery.setVisibility(View.GONE);
							shopJsonArray = promotionJsonArray;
							setGalleryInfo();
						}
					} else {
						if (mGallery.getVisibility() == View.VISIBLE) {
							mGallery.setVisibility(View.GONE);
						}
						// Outside promotion mode a blank tap also removes the shop pin.
						mMapView.drawPopImage(false, "");
					}
				} else {
					Common.println("poi.getType() == else");
				}
			}
		}
	};

	/**
	 * 关于地图发生变化的方法
	 */
	HashMap<Integer, Integer> mPromotionMap = new HashMap<Integer, Integer>();
	/**
	 * Progress dialog for route requests; each requestPath replaces it, and the response and error
	 * handlers close whichever one is current.
	 */
	private LoadingDialog mLoadingDlg = null;
	final OnMapChangedListener mMapViewMapChangedListener = new OnMapChangedListener() {
		@Override
		public void onFloorChanged(String buildingId, final String floorId) {
			// Updates fid, the floor name and the tag through mHandler. Example: floorId "3" with
			// an entry {"ID":3,"Name":"L3"} shows "L3". An id not found in mfloorData (for example
			// before the floor list arrives) leaves the name empty.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					String strFloorName = "";
					fid = floorId;
					for (int i = 0; i < mfloorData.length(); i++) {
						JSONObject obj = mfloorData.optJSONObject(i);
						if (obj != null && obj.optInt("ID") == Integer.valueOf(floorId)) {
							strFloorName = obj.optString("Name");
							floorTag = obj.optString("Tag");
							break;
						}
					}
					floorname = strFloorName;
					mapHeader.setFloorText(floorname);
					if (choosePoint) {
						mapHeaderChoose.setFloorText(floorname);
					}
				}
			});
		}

		@Override
		public void onZoomChanged(float zoomLevel) {
			Log.v("MapActivity", "onZoomChanged: level=" + zoomLevel);
		}

		@Override
		public void onVisibleAreaChanged(RectF mapVisibleArea, Rect screenUsedArea) {
			PointF ptMap = new PointF();
			ptMap.x = 10;
			ptMap.y = 10;
		}
	};

	/**
	 * 画出路径行径值,获取导航,并且构建GS_Array
	 * @param str
	 */
	public void setPathInfo(String str) {
		try {
			JSONObject jsonObj = new JSONObject(str);
			int m = CheckCallback.checkHttpResult(mActivity, jsonObj);
			if (m == 1) {
				JSONArray lineArray = jsonObj.getJSONArray("gs");//画出路径行径值
				if (lineArray != null && mMapView != null && mStartPoint != null) {
					getGSlist(lineArray);//切换楼层之用
					//切换到起始楼层
					if (mMapView.isMapReady() && !fid.equals(mStartPoint.getFid() + "")) {
						mMapView.loadMap(mStartPoint.getFid());
						fid = mStartPoint.getFid();
					}

					// Set before the path is drawn, so POI taps from this point on are ignored.
					isNavgationOn = true;
					mMapView.setPath(lineArray, new PointF(mStartPoint.getX(), mStartPoint.getY()), new PointF(mChoosedPoint.getX(), mChoosedPoint.getY()));
					mMapView.requestNavLocation(LocationTypeConfig.getLocationType(mActivity));//获取导航
				}
			}
		} catch (JSONException e) {
			Toast.makeText(mActivity, getResources().getString(R.string.map_fragment_v2_get_floor_failed), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * 新建一个专门存放GS对应该楼层信息的数组
	 * @param lineArray
	 */
	private void getGSlist(final JSONArray lineArray){
		mGSfloorData = new JSONArray();
		floorSwitch.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the header's space in the layout while the switcher
		// covers it.
		mapHeader.setVisibility(View.INVISIBLE);
		floorSwitch.removeFloorView();
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < lineArray.length(); i++) {
			list.add(lineArray.optJSONObject(i).optString("FloorID"));
		}
		list = Common.removeDuplicateWithOrder(list);
		if (mfloorData != null && mfloorData.length() > 0) {
			for (int i = 0; i < list.size(); i++) {
				for (int n = 0; n < mfloorData.length(); n++) {
					if(list.get(i).equals(mfloorData.optJSONObject(n).optString("ID"))){
						mGSfloorData.put(mfloorData.optJSONObject(n));
					}
				}
			}
		}
		floorSwitch.init(mGSfloorData, new FloorSwitchView.OnFloorClickListener() {
			
			@Override
			public void onFloorClick(String floorId) {
				// Only loads the map; the floor name and tag are refreshed later through
				// onFloorChanged.
				fid = floorId;
				mMapView.loadMap(fid);
			}
			
			@Override
			public void onCloseClick() {
				// Ends navigation: stops locating, removes the path, restores the header, empties
				// the chosen point and accepts POI taps again. mStartPoint is kept, so a later "go
				// there" with indoor location locates again.
				mMapView.stopNavLocaiton(LocationTypeConfig.getLocationType(mActivity));
				mMapView.clearPath();
				floorSwitch.setVisibility(View.GONE);
				mapHeader.setVisibility(View.VISIBLE);
				mChoosedPoint.clean();
				isNavgationOn = false;
			}
		});
		floorSwitch.startAnimation(mShowAction);
	}
	
	/**
	 * 设置中的楼层列表
	 */
	private void requestMallFloorList() {
		HashMap<String, String> params = new HashMap<String, String>();
		WebAPI.getInstance(mActivity).requestPost(Constant.GET_MALLFLOORLIST, params, new Response.Listener<String>() {

			public void onResponse(String result) {
				Common.println("floor: " + result);
				try {
					JSONObject jObj = new JSONObject(result);
					boolean success = true;
					if (!(jObj.getInt("m") == 1)) {
						success = false;
					}
					if (success) {
						floorJson = new JSONObject(result);
						JSONArray listData = jObj.getJSONArray("d");
						String mDefaultFloor = jObj.getString("fid");
						// An empty list skips setChoosedFloor, so fid stays as passed in.
						if (listData.length() > 0) {
							for (int i = 0; i < listData.length(); i++) {
								mfloorData.put(listData.get(i));
							}
							setChoosedFloor(mDefaultFloor);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			public void onErrorResponse(VolleyError error) {
			}
		});
	}

	/**
	 * 重置mapHeader显示的楼层
	 * @param defF
	 */
	private void setChoosedFloor(String defF) {
		String choosedF = fid;
		if (com.brinotra.map.util.StringUtil.isEmpty(fid)) {
			choosedF = defF;
			fid = defF;
			if (com.brinotra.map.util.StringUtil.isEmpty(defF)) {
				choosedF = "0";
				fid = "0";
			}
		}
		for (int i = 0; i < mfloorData.length(); i++) {
			JSONObject obj = mfloorData.optJSONObject(i);
			String f = obj.optString("ID");
			if (choosedF.equals(f)) {
				floorname = obj.optString("Name");
				floorTag = obj.optString("Tag");
				mapHeader.setFloorText(floorname);
				if(choosePoint){
					mapHeaderChoose.setFloorText(floorname);
				}
				break;
			}
		}
	}

	//获取门店详情
	private void requestShopInfo(String sid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sid", sid);
		WebAPI.getInstance(mActivity).requestPost(Constant.GET_SHOPBASEINFO_V2, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				setShopBaseInfo(result);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		}
		);

	}

	//解析门店详情返回结果
	public void setShopBaseInfo(String str){
		try {
			JSONObject jsonObj = new JSONObject(str);
			int m = CheckCallback.checkHttpResult(mActivity, jsonObj);
			if (m == 1) {
				shopJsonArray = new JSONArray();
				//标记为来自地图
				JSONObject jsonDObj = jsonObj.getJSONObject("d")
						.put("isShopInfoForMap", true);
				shopJsonArray.put(jsonDObj);

				setGalleryInfo();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}



	/**
	 * 切换楼层dialog框
	 * @throws JSONException
	 */
	private void showPickerDialog() throws JSONException {
		// Without the floor-list response there is nothing to pick from, so only a long toast is
		// shown.
		if (floorJson == null || floorJson.toString().equals("{}")) {
			Toast.makeText(
					mActivity,
					R.string.map_fragment_v2_floor_info_failed, Toast.LENGTH_LONG).show();
			return;
		}
		floorUtil = new FloorUtil(mActivity);
		floorUtil.pickerDialog(floorJson, fid, floorname + " " + floorTag, new FloorUtil.OnItemChangeListener() {
			/**
			 * 滚轮
			 */
			@Override
			public void onChange(String floorName) {
			}

			/**
			 * 确定
			 */
			@Override
			public void onClick(JSONObject jsonObject) {
				Common.println("jsonObject:" + jsonObject);
				// Picking the floor already shown does nothing. Otherwise the search and
				// promotions are cleared, the shop selection is reset, the map is loaded, both
				// headers are updated and the gallery is hidden.
				if (!fid.equals(jsonObject.optString("ID"))) {
					fid = jsonObject.optString("ID");
					mapClear();
					sid = 0;
					preClickedShopId = "";
					floorname = jsonObject.optString("Name");
					mapHeader.setFloorText(floorname);
					// fid is already set above even when empty; only the map load is skipped in
					// that case.
					if (!TextUtils.isEmpty(fid)) {
						mMapView.loadMap(fid);
					}
					if(choosePoint){
						mapHeaderChoose.setFloorText(floorname);
					}
					if (floorSwitch.getVisibility() == View.VISIBLE) {
						// During navigation, the switcher moves to the picked floor's index in
						// mGSfloorData, if that floor is on the path.
						for (int i = 0; i < mGSfloorData.length(); i++) {
							if (fid.equals(mGSfloorData.optJSONObject(i).optString("ID"))) {
								floorSwitch.setFloorSwitch(i);
							}
						}
					}
					if (mGallery.getVisibility() == View.VISIBLE) {
						mGallery.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * 高亮区域及商铺、停车场焦点区域渲染为红色，其它焦点高亮区域为灰色
	 */
	class MyAreaDrawer extends DefaultAreaDrawer {

		@Override
		public void drawHighlight(Canvas c, Area area) {
			// Overrides without calling super, so areas that are not highlighted get no highlight
			// drawing here.
			if (area.isHighlight()) {
				Paint paint = new Paint();
				paint.setColor(RED);
				paint.setStyle(Paint.Style.FILL);
				Matrix m = area.getMatrix();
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
		public void drawFocus(Canvas c, Area area) {
			// Merchant and parking areas are filled red when focused, whether highlighted or not;
			// other areas are filled gray only when they are highlighted.
			if (area.getType() == Poi.TPoiType.merchant
					|| area.getType() == Poi.TPoiType.parking) {
				Paint paint = new Paint();
				paint.setColor(RED);
				paint.setStyle(Paint.Style.FILL);
				Matrix m = area.getMatrix();
				if (area.getMatrix() != null) {
					c.save();
					c.concat(m);
					c.drawPath(area.getPath(), paint);
					c.restore();
				} else {
					c.drawPath(area.getPath(), paint);
				}
			} else {
				if (area.isHighlight()) {
					Paint paint = new Paint();
					paint.setColor(Color.GRAY);
					paint.setStyle(Paint.Style.FILL);
					Matrix m = area.getMatrix();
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
		}
	}
	
	/**
	 * 路径请求函数
	 * @param startPoint
	 * @param stopPoint
	 */
	public void requestPath(MapPoint startPoint, MapPoint stopPoint) {
		mLoadingDlg = new LoadingDialog();
		if (!mActivity.isFinishing()) {
			mLoadingDlg.progressDialogShowIsCancelable(
					mActivity,
					mStringUtil.getString(R.string.map_fragment_v2_getting_path_data),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The cancel button only dismisses the dialog; the request keeps
							// running, and setPathInfo still runs when it answers.
							mLoadingDlg.progressDialogDismiss();
						}
					});
		}
		// The gallery is hidden so the route is not covered while it loads.
		if (mGallery.getVisibility() == View.VISIBLE) {
			mGallery.setVisibility(View.GONE);
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("fpfid", startPoint.getFid() + "");
		// Float coordinates are sent as their string form, for example 12.5f as "12.5".
		params.put("fpx", startPoint.getX() + "");
		params.put("fpy", startPoint.getY() + "");
		params.put("tpfid", stopPoint.getFid() + "");
		params.put("tpx", stopPoint.getX() + "");
		params.put("tpy", stopPoint.getY() + "");
		String choose = DEFAULT_FIRST;
		if (!TextUtils.isEmpty(startPoint.getFid())
				&& !TextUtils.isEmpty(stopPoint.getFid())) {
			if (Math.abs(Integer.parseInt(startPoint.getFid())
					- Integer.parseInt(stopPoint.getFid())) >= 4) {
				//两楼层之差的绝对值>=4，电梯为首摸
				choose = ELEVATOR_FIRST;
			} else {
				//两楼层之差的绝对值<4，扶梯为首摸
				choose = ESCALATOR_FIRST;
			}
		}
		params.put("rm", choose + "");
		Common.println("choose: " + choose);
		WebAPI.getInstance(mActivity).requestPost(Constant.ROUTE_DATA, params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {
						Common.println("result: " + result);
						// Closes the dialog unless the activity is finishing, and then parses and
						// draws the route.
						if (mLoadingDlg != null && !mActivity.isFinishing()) {
							mLoadingDlg.progressDialogClose();
						}
						setPathInfo(result);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure only the dialog is closed; no message is shown and no path is
						// drawn.
						if (mLoadingDlg != null && !mActivity.isFinishing()) {
							mLoadingDlg.progressDialogClose();
						}
					}
				});
	}
	
}
