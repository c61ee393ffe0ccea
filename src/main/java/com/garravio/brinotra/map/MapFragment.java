/*
 * Drives an indoor map screen: a Fragment around a MapView that loads a building floor, switches
 * floors, filters facility types, shows an info card for a tapped shop or facility, and requests
 * and draws a route between two points. onActivityCreated wires the views, greys out features the
 * MallConfig lacks, configures the MapView and posts the floor-list request; that response fills
 * mfloorData, picks a floor, loads it and may start location tracking. Map taps go from
 * InnerGestureListener to the MapView and come back through onPoiChanged, which fills
 * mChoosedPoint and then either requests shop data for setShopBaseInfo or shows the facility
 * panel. Route choices come back from MapNavigationActivity into parsePathData, which may wait for
 * one indoor location fix before requestPath draws the returned path. The current floor is held in
 * mFloorId, floorname and the "selected" flags inside mfloorData, and several methods must keep
 * these three in step.
 */
package com.garravio.brinotra.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.R;
import com.garravio.brinotra.config.LocationTypeConfig;
import com.garravio.brinotra.config.MallConfig;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.db.MallInfoDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.location.SingleLocation;
import com.garravio.brinotra.location.SingleLocation.SingleLocationListener;
import com.garravio.brinotra.search.SearchActivity;
import com.garravio.brinotra.shop.ShopDetailsActivityV5;
import com.garravio.brinotra.shop.ShopFloorAdapter;
import com.garravio.brinotra.user.action.UserActions.UserActionEnum;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.StringUtil;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.brivono.sdk.bean.LocationInfo;
import com.brinotra.map.DefaultAreaDrawer;
import com.brinotra.map.MapView;
import com.brinotra.map.bean.Poi;
import com.brinotra.map.bean.Poi.TPoiType;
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
 * Serves as the click listener for almost every control (onClick dispatches on the view id) and as
 * the item listener of the floor ListView (onItemClick).
 */
@SuppressLint("ValidFragment")
public class MapFragment extends Fragment implements OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Request code for every MapNavigationActivity launch; onActivityResult routes results
	 * carrying it to parsePathData.
	 */
	public final static int REQUEST_CODE = 1000;
	/**
	 * Result code set on the host activity by mapChooseFinish when a point has been picked in mode
	 * 3.
	 */
	public final static int RESULT_CODE = 1001;
	/**
	 * Result code used whenever the screen is left by a back action, with the current floorId and
	 * floorName as extras.
	 */
	public static final int SHOP_LIST = 10002;

	private View view;
	private LinearLayout btnBack = null;
	private LinearLayout mSearchLin = null;
	private MapView mMapView = null;// 地图View
	private LinearLayout floor_item = null;
	private LoadingView mLoadingView = null;
	private LinearLayout mMapBottonMenu = null;//底部菜单布局
	private TextView mCancelNavigation = null;// 停止路线规划
	private View mNavLayout = null;// 路线规划布局
	private TextView mNavLoc = null;// 路径规划-定位
	public String strSearchText = "";
	public TextView txt_floor = null;// 楼层Text
	private TextView mPathText = null;// 我要去这里
	private TextView mPromotionText1 = null;// 优惠
	private TextView mFollowText = null;// 跟随定位
	private TextView mPromotionText = null;// 优惠+
	private View mTrangleView = null;// 楼层标识
	private View mShopBasicInfoView = null;// 店铺信息-图片显示图层
	/**
	 * Set to 1 or 2 in parsePathData before the single location request; the location callback
	 * reads it to decide which end of the route gets the fix, then resets it to 0.
	 */
	private int mLocationFlag = 0;// 0 无; 1 起点为我的位置; 2 终点为我的位置
	/**
	 * Tracks whether location following was last switched on; trace_click flips it and
	 * setTraceStatus or startNavigationOnStart write it.
	 */
	private boolean isTraced = false;// 跟随定位状态
	/**
	 * Set to true once a route response arrives and cleared by cancel or a failed parse; while
	 * true, onPoiChanged ignores taps on POIs.
	 */
	private boolean isNavgationOn = false;// 导航开启状态
	private MapPoint mStartPoint = null;// 起始地
	private MapPoint mStopPoint = null;// 目标地
	private MallConfig mMallConfig = null;// 商场配置
	/**
	 * Shop id shown by the previous setShopBaseInfo call; the slide-in animation replays only for
	 * a hidden card or a different shop.
	 */
	private int preClickedShopId = -1;// 前一个点击商家ID
	private int mChoosedFloorId = -1;// 选择楼层
	/**
	 * Point handed to other screens by mapChooseFinish and startGotoActivity; filled from the
	 * tapped POI, then refined by shop data or facility labels.
	 */
	private MapPoint mChoosedPoint = null;// 选中点坐标与相关信息
	private TextView mPublicFacilityOk, mPublicFacilityText;// 公共设施界面显示
	private boolean mPromotionChoosed = false;// 优惠点显示状态
	private boolean isShowBack = false;
	private LinearLayout mMapPathLayout;
	private LinearLayout mShopCardPromotionLayout;
	private ArrayList<ImageView> mImageViews;
	private TextView mShopAddrText;
	private NetworkImageView mShopLogoImg;
	private TextView mShopNameText;
	private TextView mShopTypeText;
	private String strShopName = "";
	private Activity mActivity;
	private StringUtil mStringUtil;
	/**
	 * Selected shop id; 0 means none. It comes from the constructor, a tapped POI id or a search
	 * result, where a missing extra gives -1.
	 */
	private int sid = 0;
	private String mid;
	private String floorname = "";
	/**
	 * Floor id as a string. "0" tells setChoosedFloor to use the server default floor, and "-99"
	 * stops setupMapView from calling loadBuilding.
	 */
	private String mFloorId = "0";
	/**
	 * A value of 3 puts the screen in pick mode: search, menus and the floor marker are hidden and
	 * the confirm buttons return mChoosedPoint instead of starting navigation.
	 */
	private int mType = -1;
	/**
	 * Route mode sent as "rm" by requestPath; parsePathData overwrites it from the "first_choose"
	 * extra, defaulting to 3.
	 */
	private int choose = 3;// 路径选择方式

	/**
	 * Resolved from resources in onActivityCreated; MyAreaDrawer reads RED for highlighted areas
	 * and GREY for focused merchant or parking areas.
	 */
	private int RED;
	private int GREY;

	private View mCommonHeader;
	private View mCydycHeader;// 特殊商场头部
	private Header mHeader;// 特殊商场头部

	/**
	 * 定义Handler
	 */
	public static Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * POI type whose focus is currently shown on the map; nearFilterListener compares against it
	 * to tell a second tap on the same filter from a new choice.
	 */
	private Poi.TPoiType mChoosedPoiType = Poi.TPoiType.none;// 选中的周边在地图上显示的类型

	final OnMapChangedListener mMapViewMapChangedListener = new OnMapChangedListener() {

		// Posts work that stores floorId in mFloorId, finds the entry with the same numeric "ID"
		// in mfloorData and shows its "Name". floorId must parse as an integer for
		// Integer.valueOf. If mfloorData is still empty, or no entry matches, the label and
		// floorname are set to an empty string.
		public void onFloorChanged(final String buildingId, final String floorId) {
			mHandler.post(new Runnable() {
				public void run() {
					String strFloorName = "";
					mFloorId = floorId;

					for (int i = 0; i < mfloorData.length(); i++) {
						JSONObject obj = mfloorData.optJSONObject(i);
						if (obj != null) {
							if (obj.optInt("ID") == Integer.valueOf(floorId)) {
								strFloorName = obj.optString("Name");
								// setChooseFloor compares "ID" as a string against the freshly
								// stored mFloorId, so the selected flags in the list follow the
								// map's floor change.
								setChooseFloor();
								break;
							}
						}
					}

					floorname = strFloorName;
					txt_floor.setText(strFloorName);
				}
			});

		}

		public void onVisibleAreaChanged(RectF mapVisibleArea,
				Rect screenUsedArea) {
			PointF ptMap = new PointF();
			ptMap.x = 10;
			ptMap.y = 10;
		}

		public void onZoomChanged(float zoomLevel) {
			Log.v("MapActivity", "onZoomChanged: level=" + zoomLevel);
		}
	};

	final OnPoiChangedListener mMapViewPoiChangedListener = new OnPoiChangedListener() {
		// A null poi means the tap hit nothing: close the card, drop the pop images and facility
		// focus, and bring back the bottom menu.
		public void onPoiChanged(Poi poi, Point screenPoint, boolean isLongPress) {

			if (poi == null) {

				if (mShopBasicInfoView.getVisibility() == View.VISIBLE) {
					mShopBasicInfoView.setVisibility(View.GONE);
				}
				mMapView.drawPopImages(false, null);
				mChoosedPoiType = Poi.TPoiType.none;
				mMapView.setPoiFocus(mChoosedPoiType, false);
				mMapBottonMenu.setVisibility(View.VISIBLE);
			} else {
				// During an active route, taps on POIs neither change mChoosedPoint nor open
				// cards.
				if (isNavgationOn) {
					return;
				}

				if (mChoosedPoint == null) {
					mChoosedPoint = new MapPoint();
				}

				// Coordinates come from the tapped POI and the floor from mFloorId; shop data or
				// facility labels later overwrite the name and may refine the position.
				mChoosedPoint.setName(poi.getName());
				mChoosedPoint.setX(poi.getX());
				mChoosedPoint.setY(poi.getY());
				mChoosedPoint.setFid(mFloorId);
				mChoosedPoint.setFloorName(floorname);

				strShopName = poi.getName();

				// An empty or null id leaves sid at its previous value; a non-empty id must be
				// numeric for Integer.valueOf.
				if (poi.getId() != null && !"".equals(poi.getId())) {
					sid = Integer.valueOf(poi.getId());
					mMapView.drawPopImage(true, "" + sid);
				}
				// In pick mode, the card's confirm button is shown so the tapped point can be
				// returned.
				if (mType == 3) {
					mShopInfoOk.setVisibility(View.VISIBLE);
				}
				// For a merchant the card is not filled here; requestShopInfo posts the id and
				// setShopBaseInfo fills and shows the card when the response arrives.
				if (poi.getType() == TPoiType.merchant) {
					String strsid = poi.getId();
					requestShopInfo(strsid);
				} else if (poi.getType() == TPoiType.elevator
						|| poi.getType() == TPoiType.escalator
						|| poi.getType() == TPoiType.stair
						|| poi.getType() == TPoiType.toilet
						|| poi.getType() == TPoiType.service
						|| poi.getType() == TPoiType.parking) {// 周边点选中

					// Facility taps use a generic label as the route name and take the floor from
					// the MapView, so mChoosedFloorId needs a numeric floor id.
					strShopName = mStringUtil
							.getString(R.string.map_fragment_public_facilities);
					mChoosedFloorId = Integer.valueOf(mMapView.getCurFloor()
							.getId());

					Common.println("MapActivity" + poi.getName() + "; fid: "
							+ mChoosedFloorId + " <X,Y>: " + poi.getX() + "-"
							+ poi.getY());

					// setPublicFacilities replaces the name, industry and address in mChoosedPoint
					// but keeps the tapped coordinates and floor set above.
					setPublicFacilities(poi.getType());

					// 点选到周边类型（不是商家）时隐藏底部菜单
					mMapBottonMenu.setVisibility(View.GONE);
				} else if (poi.getType() == TPoiType.none) {
					// A POI of type none acts like an empty tap: the menu returns and any open
					// card or facility panel is hidden.
					mMapBottonMenu.setVisibility(View.VISIBLE);
					if (mShopBasicInfoView != null
							&& mShopBasicInfoView.isShown()) {
						mShopBasicInfoView.setVisibility(View.GONE);
					}

					if (mPublicFacility.isShown()) {
						mPublicFacility.setVisibility(View.GONE);
					}
				}
			}
		}

	};

	private LoadingDialog mLoadingDlg = null;

	/**
	 * No-argument constructor for framework recreation; every field keeps its declared default, so
	 * mid stays null and mFloorId stays "0".
	 */
	public MapFragment() {
	}

	/**
	 * Stores the launch parameters that onActivityCreated and setupMapView act on later. The
	 * short-circuit checks mean Integer.valueOf runs only on a non-empty mid, and only a negative
	 * number produces the toast.
	 */
	@SuppressLint("ValidFragment")
	public MapFragment(String mid, int sid, String fid, int type,
			boolean isShowBack) {
		this.mid = mid;
		this.sid = sid;
		this.mFloorId = fid;
		this.mType = type;
		this.isShowBack = isShowBack;
		if (mid == null || "".equals(mid) || Integer.valueOf(mid) < 0) {
			Toast.makeText(BrinotraApplication.getInstance(), R.string.map_fragment_no_map,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Leaves sid at 0, mFloorId at "0" and mType at -1, so the server default floor is used and no
	 * shop card is opened on start.
	 */
	public MapFragment(String mid, boolean isShowBack) {
		this.isShowBack = isShowBack;
		this.mid = mid;
	}

	/**
	 * Overrides the route mode before any route is requested; parsePathData can replace it again.
	 */
	public void setFirstChoose(int firstChoose) {
		this.choose = firstChoose;
	}

	public void setFloorName(String floorName) {
		this.floorname = floorName;
	}

	/**
	 * Only stores the endpoints; unlike the String overload, no route request is sent.
	 */
	public void setNavigationPoint(MapPoint sPt, MapPoint ePt) {
		this.mStartPoint = sPt;
		this.mStopPoint = ePt;
	}

	public void setStartType(int type) {
		this.mType = type;
	}

	/**
	 * 对返回键的单独处理
	 * 
	 * @return boolean
	 */
	public boolean onBackKeyPressed() {
		return false;
	}

	/**
	 * Keeps the activity and the inflated root; every later findViewById call uses this view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		view = inflater.inflate(R.layout.map_fragment, container, false);
		return view;
	}

	/**
	 * The order of steps matters: mMallConfig must exist before isMapFunctionSupported and
	 * setTraceStatus read it, the view fields must be bound before listeners are attached, and
	 * mMapView must exist before the floor-list response calls loadMap.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mStringUtil = StringUtil.getInstance(mActivity);

		mMallConfig = new MallConfigDB(getActivity()).getMallConfig();

		mImageViews = new ArrayList<ImageView>();

		// Colors are resolved once here because MyAreaDrawer reads them on every draw.
		RED = getResources().getColor(R.color.red_bg);
		GREY = getResources().getColor(R.color.map_grey_bg);

		// setupViews also binds the six facility layouts through setNearFilterClickListener, which
		// setOnClickListener needs for the "119" check.
		setupViews();

		setOnClickListener();

		// Runs after setOnClickListener so that removing the go-there listener here is not undone.
		isMapFunctionSupported();

		setupMapView();

		// The response arrives later, in getMallFloorResult, which selects and loads a floor and
		// may start tracking.
		requestMallFloorList();

		// A floor name passed in through setFloorName is shown before the floor list arrives.
		if (floorname != null && !floorname.isEmpty()) {
			txt_floor.setText(floorname);
		}

		// A fresh point is created so mapChooseFinish and the POI callbacks always have one to
		// fill, replacing any point made earlier.
		mChoosedPoint = new MapPoint();

		// A preset shop fetches its card and marks it on the map right away.
		if (sid != 0) {
			requestShopInfo(sid + "");
			mMapView.drawPopImage(true, sid + "");
		}

		if (mType == 3) {
			mMapView.setMargin(false);
		} else {
			mMapView.setMargin(true);
		}

		// Slides the shop card up from 250 pixels below its place to its final spot over 1000 ms;
		// setShopBaseInfo starts it.
		mShowAction = new TranslateAnimation(0.0f, 0.0f, 250.0f, 0.0f);
		mShowAction.setDuration(1000);

		Common.println("MapFragment:type:" + mType);
	}

	/**
	 * Called only from getMallFloorResult and only outside pick mode. With Wi-Fi off, tracing is
	 * switched off; without indoor location the follow button is greyed out; otherwise locating
	 * starts and the button turns into a stop button. Unlike setTraceStatus, it uploads no
	 * behaviour event and leaves mNavLoc unchanged.
	 */
	private void startNavigationOnStart() {
		if (!Common.checkWifiisOpenShowAlert(mActivity)) {
			this.setTraceStatus(false);
		} else {
			if(!mMallConfig.getIndoorLocation())
			{
				mFollowText.setClickable(false);
				mFollowText.setTextColor(getResources().getColor(
						R.color.grey_b3));
				mFollowText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_follow_grey, 0, 0, 0);
			}else{
				mMapView.requestNavLocation(LocationTypeConfig
						.getLocationType(mActivity));
				isTraced = true;
				mFollowText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_stop, 0, 0, 0);
				// The "53" value of Common.getMid selects a different pair of button labels here,
				// as it does in setOnClickListener and setTraceStatus.
				if (Common.getMid(mActivity).equals("53")) {
					mFollowText.setText(R.string.map_fragment_stop_nav);
				} else {
					mFollowText.setText(R.string.map_fragment_stop_follow);
				}
			}
		}
	}

	/**
	 * Builds both endpoints from strings through the MapPoint constructor and requests the route
	 * at once, using the current choose value as "rm".
	 */
	public void setNavigationPoint(String sStart, String sEnd) {
		this.mStartPoint = new MapPoint(sStart);
		this.mStopPoint = new MapPoint(sEnd);
		requestPath(mStartPoint, mStopPoint);
	}

	/**
	 * Two header layouts exist. When checkMall returns 27, initCydycHeader binds txt_floor,
	 * btnQueryfloor, mFloorImg, mNearImg, btnQueryPublic and txt_public from the special header
	 * and btnBack stays null. Otherwise the same fields come from the common header. Either way
	 * they must be bound before setOnClickListener uses them.
	 */
	protected void setupViews() {
		mCydycHeader = view.findViewById(R.id.map_header_cydyc);
		mCommonHeader = view.findViewById(R.id.map_header);

		if (Common.checkMall(mActivity) == 27) {
			// 特定商场使用单独的头部
			mSearchLin = (LinearLayout) view.findViewById(R.id.search_lin);

			initCydycHeader();
		} else {
			mSearchLin = (LinearLayout) view.findViewById(R.id.search_lin);
			btnBack = (LinearLayout) view.findViewById(R.id.new_back);

			if (!isShowBack) {
				btnBack.setVisibility(View.INVISIBLE);
			}

			// Stops tracing, then opens search with request code 1. onActivityResult recognises
			// the answer by SEARCH_RESULT_CODE, not by this request code.
			mSearchLin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setTraceStatus(false);
					Intent intent = new Intent(mActivity, SearchActivity.class);
					intent.putExtra("str", "");
					intent.putExtra("hint", mStringUtil
							.getString(R.string.map_fragment_search_hint));
					intent.putExtra("type", 3);
					startActivityForResult(intent, 1);
				}
			});

			// Same exit as the special header's left button and onBackDown: stop locating, hand
			// the current floor back with SHOP_LIST and finish.
			btnBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mMapView.stopNavLocaiton(LocationTypeConfig
							.getLocationType(mActivity));
					Intent intent = new Intent();
					intent.putExtra("floorId", mFloorId);
					intent.putExtra("floorName", floorname);
					mActivity.setResult(SHOP_LIST, intent);
					mActivity.finish();
				}
			});

			txt_floor = (TextView) view.findViewById(R.id.txt_floor);// 楼层选择文本
			mFloorImg = (ImageView) view.findViewById(R.id.floor_img);
			btnQueryfloor = (LinearLayout) view
					.findViewById(R.id.shoplist_searchfloorcon);// 楼层层
			mNearImg = (ImageView) view.findViewById(R.id.near_img);
			btnQueryPublic = (LinearLayout) view
					.findViewById(R.id.shoplist_nearpubliccon);// 获取附近公共场所层
			txt_public = (TextView) view.findViewById(R.id.txt_nearpublic);
		}

		mTrangleView = view.findViewById(R.id.map_floor_choose_hide);
		
		mMapPathLayout = (LinearLayout) view.findViewById(R.id.map_path_layout);

		mShopCardPromotionLayout = (LinearLayout) view
				.findViewById(R.id.shop_info_card_promotion_layout);
		mShopAddrText = (TextView) view.findViewById(R.id.shop_info_addr);// 商家位置
		mShopLogoImg = (NetworkImageView) view.findViewById(R.id.shop_info_logo);// 商家LOGO
		mShopNameText = (TextView) view.findViewById(R.id.shop_info_name);// 商家名称显示
		mShopTypeText = (TextView) view.findViewById(R.id.shop_info_shop_type);// 商家分类

		// For these two Common.getMid values the route entry is hidden with INVISIBLE, so it keeps
		// its space in the layout.
		if (Common.getMid(mActivity).equals("83")
				|| Common.getMid(mActivity).equals("68")) {
			mMapPathLayout.setVisibility(View.INVISIBLE);
		}
		
		mPathText = (TextView) view.findViewById(R.id.map_path_text);// 路径标题
		mFollowText = (TextView) view.findViewById(R.id.map_follow_text);// 跟随定位
		mPromotionText = (TextView) view.findViewById(R.id.map_promotion_text);// 优惠显示二
		mPromotionText1 = (TextView) view
				.findViewById(R.id.map_promotion_text_1);// 优惠显示一
		mCancelNavigation = (TextView) view
				.findViewById(R.id.cancel_navigation);// 路径取消
		mMapBottonMenu = (LinearLayout) view
				.findViewById(R.id.shoplist_bottom_menu);// 底部菜单
		mNavLayout = view.findViewById(R.id.map_nav_layout);// 路径显示层
		mNavLoc = (TextView) view.findViewById(R.id.map_nav_loc);// 路线查询-定位
		mPublicFacility = view.findViewById(R.id.map_public_facility);// 公共设施动态图层
		// These children are looked up inside their panels, so the panels must be found first.
		mPublicFacilityOk = (TextView) mPublicFacility
				.findViewById(R.id.public_facility_ok);
		mPublicFacilityText = (TextView) mPublicFacility
				.findViewById(R.id.public_facility_logo);
		mLoadingView = (LoadingView) view.findViewById(R.id.map_loadingpage);// 地图读取进度条显示

		/*** 商家信息-图片显示图层-位置显示 ***/
		mShopBasicInfoView = view.findViewById(R.id.shoplist_shop_info);
		mMerchantDetailText = (TextView) mShopBasicInfoView
				.findViewById(R.id.shop_info_detail_text);
		mMerchantGotoText = (TextView) mShopBasicInfoView
				.findViewById(R.id.shop_info_go_there_text);// 导航
		mShopBottomMenu = mShopBasicInfoView
				.findViewById(R.id.shop_info_bottom_menu);
		mShopInfoOk = mShopBasicInfoView.findViewById(R.id.shop_info_ok);
		mShopLocationIconView = mShopBasicInfoView
				.findViewById(R.id.shop_info_location_icon);// 定位图标
		/*** 商家信息-图片显示图层-位置显示 ***/
		floor_item = (LinearLayout) view.findViewById(R.id.floor_items);

		/**
		 * listshopfloorView
		 */
		mListViewFloor = (ListView) view.findViewById(R.id.shopfloor);// 楼层显示ListView
		shopfloorCon = view.findViewById(R.id.shoplist_shopfloorcon);
		// Starts empty and receives the floor list in getMallFloorResult; later code edits the
		// "selected" flags inside this array in place and then calls notifyDataSetChanged.
		mfloorData = new JSONArray();
		floorAdapter = new ShopFloorAdapter(mActivity, mfloorData,
				R.layout.floor_list_right_item);
		mListViewFloor.setAdapter(floorAdapter);

		// 底下隐藏层 listshopfloorView
		shopPublicCon = view.findViewById(R.id.shoplist_nearpublicalert);// 周边分类布局层

		// Pick mode removes searching, filtering and shop menus and turns the facility button into
		// a confirm button with its own icon.
		if (mType == 3) {
			btnQueryPublic.setVisibility(View.GONE);
			mSearchLin.setVisibility(View.GONE);
			mMapBottonMenu.setVisibility(View.GONE);
			mShopBottomMenu.setVisibility(View.GONE);
			mShopInfoOk.setOnClickListener(this);
			mTrangleView.setVisibility(View.GONE);
			mPublicFacilityOk.setText(R.string.map_fragment_confirm);
			mPublicFacilityOk.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.ic_sure_shop_choose, 0, 0);
		} else {
			mShopInfoOk.setVisibility(View.GONE);
		}
		// Binds the six facility layout fields, which setOnClickListener reads afterwards.
		setNearFilterClickListener();
	}

	/**
	 * Swaps in the special header and binds the floor and filter controls from it; the ids used
	 * here differ from the common header's, which is why onClick tests both sets.
	 */
	private void initCydycHeader() {
		mCydycHeader.setVisibility(View.VISIBLE);
		mCommonHeader.setVisibility(View.GONE);

		mHeader = (Header) view.findViewById(R.id.cydyc_map_header);
		mHeader.setHeaderText(R.string.map_fragment_map);
		mHeader.setLineGone();
		mHeader.setRightImg(R.drawable.ic_search_title);

		mHeader.setLeftClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMapView.stopNavLocaiton(LocationTypeConfig
						.getLocationType(mActivity));
				Intent intent = new Intent();
				intent.putExtra("floorId", mFloorId);
				intent.putExtra("floorName", floorname);
				mActivity.setResult(SHOP_LIST, intent);
				mActivity.finish();
			}
		});

		// Opens the same search as the common header but, unlike it, leaves location tracing
		// running.
		mHeader.setRightClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, SearchActivity.class);
				intent.putExtra("str", "");
				intent.putExtra("hint", mStringUtil
						.getString(R.string.map_fragment_search_hint));
				intent.putExtra("type", 3);
				startActivityForResult(intent, 1);
			}
		});

		txt_floor = (TextView) view.findViewById(R.id.cydyc_map_txt_floor);// 楼层选择文本
		btnQueryfloor = (LinearLayout) view
				.findViewById(R.id.cydyc_map_searchfloorcon);// 楼层层
		mFloorImg = (ImageView) view.findViewById(R.id.cydyc_map_floor_img);
		mNearImg = (ImageView) view.findViewById(R.id.cydyc_map_near_img);
		btnQueryPublic = (LinearLayout) view
				.findViewById(R.id.cydyc_map__nearpubliccon);// 获取附近公共场所层
		txt_public = (TextView) view.findViewById(R.id.cydyc_map_txt_nearpublic);
	}

	/**
	 * Routes the controls to onClick and the floor list to onItemClick.
	 */
	private void setOnClickListener() {
		mListViewFloor.setOnItemClickListener(this);

		mPathText.setOnClickListener(this);
		mFollowText.setOnClickListener(this);
		mPromotionText.setOnClickListener(this);
		mPromotionText1.setOnClickListener(this);
		mCancelNavigation.setOnClickListener(this);
		mNavLoc.setOnClickListener(this);
		mMerchantDetailText.setOnClickListener(this);
		mMerchantGotoText.setOnClickListener(this);
		btnQueryPublic.setOnClickListener(this);
		btnQueryfloor.setOnClickListener(this);
		// A null listener still makes these overlays clickable (View.setOnClickListener sets
		// clickable), so touches on them are consumed instead of reaching the map below.
		shopPublicCon.setOnClickListener(null);
		shopfloorCon.setOnClickListener(null);
		mPublicFacilityOk.setOnClickListener(this);

		// 特定商场使用导航文字
		if (Common.getMid(mActivity).equals("53")) {
			mFollowText.setText(R.string.map_fragment_nav);
		} else {
			mFollowText.setText(R.string.map_fragment_follow);
		}

		// For this Common.getMid value the stairs filter is hidden; it needs mStairsLayout, which
		// setNearFilterClickListener has already bound.
		if (Common.getMid(mActivity).equals("119")) {
			this.mStairsLayout.setVisibility(View.GONE);
		}
	}

	// 周边分类按钮
	public LinearLayout mDirectElevatorLayout;// 直梯
	public LinearLayout mEscalatorLayout;// 扶梯
	public LinearLayout mStairsLayout;// 楼梯
	public LinearLayout mToiletLayout;// 厕所
	public LinearLayout mParkLotLayout;// 停车场
	public LinearLayout mInfomDeskLayout;// 服务台

	// listshopfloorView //listView
	public LinearLayout btnQueryfloor = null;
	public View shopfloorCon = null;
	public ListView mListViewFloor = null;
	public JSONArray mfloorData = null;
	public ShopFloorAdapter floorAdapter = null;
	public LinearLayout btnQueryPublic = null;
	public View shopPublicCon = null;// 获取周边场所层

	private ImageView mFloorImg = null;// 楼层标识
	private ImageView mNearImg = null;// 更多分类标识

	/*** 周边 Filter***/
	public void setNearFilterClickListener() {

		mDirectElevatorLayout = (LinearLayout) view
				.findViewById(R.id.direct_elevator_layout);
		mEscalatorLayout = (LinearLayout) view
				.findViewById(R.id.escalator_layout);
		mStairsLayout = (LinearLayout) view.findViewById(R.id.stairs_layout);
		mToiletLayout = (LinearLayout) view.findViewById(R.id.toilet_layout);
		mParkLotLayout = (LinearLayout) view.findViewById(R.id.park_lot_layout);
		mInfomDeskLayout = (LinearLayout) view
				.findViewById(R.id.infom_desk_layout);
		mDirectElevatorLayout.setOnClickListener(this);
		mEscalatorLayout.setOnClickListener(this);
		mStairsLayout.setOnClickListener(this);
		mToiletLayout.setOnClickListener(this);
		mParkLotLayout.setOnClickListener(this);
		mInfomDeskLayout.setOnClickListener(this);
	}

	/**
	 * Greys out route entry points when isHaveMapRoute is false and the follow button when
	 * getIndoorLocation is false. setClickable(false) keeps a registered listener from firing; the
	 * go-there button also loses its listener.
	 */
	private void isMapFunctionSupported() {
		Common.println("devuser-isMapRouteSupported: "
				+ mMallConfig.isHaveMapRoute());
		if (!mMallConfig.isHaveMapRoute()) {
			mPathText.setClickable(false);
			mPathText.setTextColor(getResources().getColor(R.color.grey_b3));
			mPathText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_path_grey, 0, 0, 0);

			mMerchantGotoText.setClickable(false);
			mMerchantGotoText.setOnClickListener(null);
			mMerchantGotoText.setTextColor(getResources().getColor(
					R.color.grey_b3));
			mMerchantGotoText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_path_grey, 0, 0, 0);

			mPublicFacilityOk.setClickable(false);
			mPublicFacilityOk.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.ic_path_grey, 0, 0);
		}
		// 不支持室内定位时置灰跟随按钮
		if (!mMallConfig.getIndoorLocation()) {
			mFollowText.setClickable(false);
			mFollowText.setTextColor(getResources().getColor(R.color.grey_b3));
			mFollowText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_follow_grey, 0, 0, 0);
		}
	}

	/**
	 * Reports whether any of the four overlays is VISIBLE; INVISIBLE and GONE both count as
	 * closed.
	 */
	public boolean checkPopLayer() {
		boolean mShopBasicInfoBool = (mShopBasicInfoView.getVisibility() == View.VISIBLE) ? true
				: false;
		boolean mPublicFacilityBool = (mPublicFacility.getVisibility() == View.VISIBLE) ? true
				: false;
		boolean shopfloorConBool = (shopfloorCon.getVisibility() == View.VISIBLE) ? true
				: false;
		boolean shopPublicConBool = (shopPublicCon.getVisibility() == View.VISIBLE) ? true
				: false;
		if (mShopBasicInfoBool || mPublicFacilityBool || shopfloorConBool
				|| shopPublicConBool) {
			return true;
		}
		return false;
	}

	/**
	 * Closes all four overlays with GONE and resets both arrow icons to the down state.
	 */
	public void closePopLayer() {
		mShopBasicInfoView.setVisibility(View.GONE);
		mPublicFacility.setVisibility(View.GONE);

		shopfloorCon.setVisibility(View.GONE);
		mFloorImg.setImageResource(R.drawable.bottom_style);

		shopPublicCon.setVisibility(View.GONE);
		mNearImg.setImageResource(R.drawable.bottom_style);
	}

	/**
	 * Each return to the screen hides the shop card and facility panel with INVISIBLE, so
	 * checkPopLayer sees them as closed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mShopBasicInfoView != null) {
			mPublicFacility.setVisibility(View.INVISIBLE);
			mShopBasicInfoView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Does nothing, including leaving isTraced unchanged, when indoor location is unsupported.
	 * Otherwise it starts or stops locating, swaps icon and text on both the follow and
	 * route-locate buttons, and uploads a start or end event on every call, even when the state is
	 * unchanged.
	 */
	private void setTraceStatus(boolean trace) {
		if (mMallConfig.getIndoorLocation()) {
			if (mMapView != null) {

				if (trace) {
					mMapView.requestNavLocation(LocationTypeConfig
							.getLocationType(mActivity));
				} else {
					mMapView.stopNavLocaiton(LocationTypeConfig
							.getLocationType(mActivity));
				}
			}

			if (trace) {
				mFollowText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_stop, 0, 0, 0);
				mNavLoc.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_stop, 0, 0, 0);
				Common.uploadBehavior(mActivity,
						UserActionEnum.MapStartNavigation, getClass()
								.toString().replace("class ", ""));
				if (Common.getMid(mActivity).equals("53")) {
					mFollowText.setText(R.string.map_fragment_end);
					mNavLoc.setText(R.string.map_fragment_end);
				} else {
					mFollowText.setText(R.string.map_fragment_stop);
					mNavLoc.setText(R.string.map_fragment_stop);
				}
			} else {
				Common.uploadBehavior(mActivity,
						UserActionEnum.MapEndNavigation, getClass().toString()
								.replace("class ", ""));
				mFollowText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_follow, 0, 0, 0);
				mNavLoc.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_follow, 0, 0, 0);
				if (Common.getMid(mActivity).equals("53")) {
					mFollowText.setText(R.string.map_fragment_nav);
					mNavLoc.setText(R.string.map_fragment_nav);
				} else {
					mFollowText.setText(R.string.map_fragment_follow);
					mNavLoc.setText(R.string.map_fragment_follow);
				}
			}
			isTraced = trace;
		}
	}

	/**
	 * Marks the entry whose "ID" string equals mFloorId as selected and takes its name.
	 * JSONObject.getString coerces numbers, so an "ID" of 3 matches "3". An entry without "ID"
	 * throws inside the try and is skipped. With no match, floorname keeps its previous value.
	 */
	private void setChooseFloor() {
		for (int i = 0; i < mfloorData.length(); i++) {
			try {
				if (!mfloorData.getJSONObject(i).getString("ID")
						.equals(mFloorId)) {
					mfloorData.getJSONObject(i).put("selected", false);
				} else {
					floorname = mfloorData.getJSONObject(i).optString("Name");
					mfloorData.getJSONObject(i).put("selected", true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (floorname != null && !floorname.isEmpty()) {
			txt_floor.setText(floorname);
		}
		floorAdapter.notifyDataSetChanged();
	}

	/**
	 * Sets the map heading from MallInfoDB, then loads the building only when mFloorId is
	 * non-empty and not "-99". The Config values are static fields, so they apply to every
	 * MapView. If the map is not ready yet, onMapReady draws the pop for sid instead.
	 */
	protected void setupMapView() {
		mMapView = (MapView) view.findViewById(R.id.mapView);
		mMapView.setHeading(new MallInfoDB(mActivity).getMallInfo().geMos());
		Common.println("sid:" + sid + ":floorname:" + floorname
				+ ":strShopName:" + strShopName + ":floorId:" + mFloorId);

		if (!com.brinotra.map.util.StringUtil.isEmpty(mFloorId)
				&& !mFloorId.equals("-99")) {
			mMapView.loadBuilding(mid, mFloorId);// 加载地图
		}

		mMapView.setLocationIconResId(R.drawable.ic_map_arrow_2x);
		// Config is assigned before listeners and drawers are attached, ahead of any map drawing.
		Config.MapViewBackgroundColor = Color.WHITE;
		Config.KMapViewHighlightBorderColor = getResources().getColor(
				R.color.map_high_light);
		Config.KMapViewPoiNameColor = Color.BLACK;

		mMapView.setAreaDrawer(new MyAreaDrawer());
		mMapView.setOnPoiChangedListener(mMapViewPoiChangedListener);
		mMapView.setOnMapChangedListener(mMapViewMapChangedListener);
		mMapView.setOnGestureListener(new InnerGestureListener());
		mMapView.setOnMapLoadListener(new mapLoadListener());

		if (mMapView.isMapReady()) {
			if (sid > 0) {
				String[] temp = { sid + "" };
				Common.println("MapShowActivity-" + temp.toString() + mFloorId);
				mMapView.drawPopImages(true, temp);
			}
		}
	}

	/**
	 * Hides the soft keyboard first, then dispatches on the view id; ids from both header variants
	 * are tested.
	 */
	@Override
	public void onClick(View v) {
		SystemInfoUtil.closeBoard(mActivity);
		if (v.getId() == R.id.map_follow_text || v.getId() == R.id.map_nav_loc) {
			trace_click();
		} else if (v.getId() == R.id.map_path_text) {
			// Request type 1 opens route planning with a label for the current position; the
			// result goes through onActivityResult to parsePathData.
			Intent i = new Intent(mActivity, MapNavigationActivity.class);
			i.putExtra("request_type", 1);
			i.putExtra("mypos_name",
					getResources().getString(R.string.map_fragment_my_position));
			startActivityForResult(i, REQUEST_CODE);
		} else if (v.getId() == R.id.shoplist_searchfloorcon
				|| v.getId() == R.id.cydyc_map_searchfloorcon) {
			// Toggles the floor list. When opening, hideAllAlertCon runs first because it also
			// sets shopfloorCon to GONE, and the list is then made visible.
			mPublicFacility.setVisibility(View.INVISIBLE);
			mShopBasicInfoView.setVisibility(View.INVISIBLE);

			if (shopfloorCon.isShown()) {
				mFloorImg.setImageResource(R.drawable.bottom_style);
				shopfloorCon.setVisibility(View.GONE);
			} else {
				mFloorImg.setImageResource(R.drawable.top_style);
				hideAllAlertCon();
				shopfloorCon.setVisibility(View.VISIBLE);
			}

			// Background alpha 80 out of 255 keeps the floor strip see-through.
			floor_item.getBackground().setAlpha(80);

		} else if (v.getId() == R.id.shoplist_nearpubliccon
				|| v.getId() == R.id.cydyc_map__nearpubliccon) {
			// Same toggle pattern for the facility filter panel.
			mPublicFacility.setVisibility(View.INVISIBLE);
			mShopBasicInfoView.setVisibility(View.INVISIBLE);

			if (shopPublicCon.isShown()) {
				shopPublicCon.setVisibility(View.GONE);
				mNearImg.setImageResource(R.drawable.bottom_style);
			} else {
				mNearImg.setImageResource(R.drawable.top_style);
				hideAllAlertCon();
				shopPublicCon.setVisibility(View.VISIBLE);
			}
		} else if (v.getId() == R.id.direct_elevator_layout
				|| v.getId() == R.id.escalator_layout
				|| v.getId() == R.id.stairs_layout
				|| v.getId() == R.id.toilet_layout
				|| v.getId() == R.id.park_lot_layout
				|| v.getId() == R.id.infom_desk_layout) {
			nearFilterListener(v.getId());
		} else if (v.getId() == R.id.shop_info_detail_text) {
			Intent intent = new Intent(mActivity, ShopDetailsActivityV5.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.putExtra("sid", sid);
			startActivity(intent);
		} else if (v.getId() == R.id.shop_info_go_there_text) {
			startGotoActivity();
		} else if (v.getId() == R.id.public_facility_ok) {
			// In pick mode the facility button confirms the point; otherwise it starts route
			// planning to the facility.
			if (mType == 3) {
				mapChooseFinish();
			} else {
				startGotoActivity();
			}
		} else if (v.getId() == R.id.shop_info_ok) {
			mapChooseFinish();
		} else if (v.getId() == R.id.map_promotion_text
				|| v.getId() == R.id.map_promotion_text_1) {
			// Each tap flips the promotion state and both promotion icons. When turned on,
			// promotions for mid and the current floor are requested unless getPromotion already
			// reports true; when turned off, setPromotion(false) is called.
			mPromotionChoosed = !mPromotionChoosed;

			if (mPromotionChoosed) {
				mPromotionText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_hui_choosed, 0, 0, 0);
				mPromotionText1.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_hui_choosed, 0, 0, 0);
				if (mMapView != null && mMapView.getPromotion()) {
					mMapView.setPromotion(false);
				} else {
					requestFloorPromotion(mid, mFloorId);
				}
			} else {
				mPromotionText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_hui, 0, 0, 0);
				mPromotionText1.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_hui, 0, 0, 0);
				if (mMapView != null) {
					mMapView.setPromotion(false);
				}
			}
		} else if (v.getId() == R.id.cancel_navigation) {
			Common.uploadBehavior(mActivity, UserActionEnum.MapEndNavigation,
					getClass().toString().replace("class ", ""));
			isNavgationOn = false;

			mNavLayout.setVisibility(View.GONE);
			mMapBottonMenu.setVisibility(View.VISIBLE);

			mShopBottomMenu.setVisibility(View.VISIBLE);
			mMapView.clearPath();
			mMapView.stopNavLocaiton(LocationTypeConfig
					.getLocationType(mActivity));
		}
	}

	private boolean checkSystemVersion() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? true : false;
	}

	/**
	 * Returns the chosen point under two extra keys with RESULT_CODE and closes the host activity;
	 * it needs mChoosedPoint to be non-null.
	 */
	private void mapChooseFinish() {
		Intent i = new Intent();
		i.putExtra("map_choosed_point", mChoosedPoint.asSaveString());
		i.putExtra("choosed_point", mChoosedPoint.asSaveString());
		mActivity.setResult(RESULT_CODE, i);
		mActivity.finish();
	}

	/**
	 * Request type 2 opens route planning towards the selected shop or facility; the chosen point
	 * is attached only when one exists.
	 */
	private void startGotoActivity() {
		Intent i = new Intent(mActivity, MapNavigationActivity.class);
		i.putExtra("sid", sid);
		i.putExtra("name", strShopName);
		i.putExtra("request_type", 2);

		if (mChoosedPoint != null) {
			i.putExtra("map_choosed_point", mChoosedPoint.asSaveString());
		}

		startActivityForResult(i, REQUEST_CODE);
	}

	/**
	 * Whether a facility filter is currently focused on the map; nearFilterListener flips it when
	 * the same filter is tapped again.
	 */
	private boolean isNearbyChoosed = false;

	/**
	 * Maps a filter id to a title and POI type. Example: tapping elevator while none is chosen
	 * clears the old focus, highlights the elevator layout and focuses elevators. A second
	 * elevator tap flips isNearbyChoosed to false, clears every highlight and resets the type to
	 * none. Both paths collapse the panel.
	 */
	private void nearFilterListener(int id) {

		String nearTitle = "";
		Poi.TPoiType type = Poi.TPoiType.none;

		if (id == R.id.direct_elevator_layout) {
			nearTitle = mStringUtil.getString(R.string.map_fragment_direct_elevator);
			type = Poi.TPoiType.elevator;
		} else if (id == R.id.escalator_layout) {
			nearTitle = mStringUtil.getString(R.string.map_fragment_escalator);
			type = Poi.TPoiType.escalator;
		} else if (id == R.id.stairs_layout) {
			nearTitle = mStringUtil.getString(R.string.map_fragment_stairs);
			type = Poi.TPoiType.stair;
		} else if (id == R.id.toilet_layout) {
			nearTitle = mStringUtil.getString(R.string.map_fragment_toilet);
			type = Poi.TPoiType.toilet;
		} else if (id == R.id.infom_desk_layout) {
			nearTitle = mStringUtil.getString(R.string.map_fragment_infom_desk);
			type = Poi.TPoiType.service;
		} else if (id == R.id.park_lot_layout) {
			nearTitle = mStringUtil.getString(R.string.map_fragment_park_lot);
			type = Poi.TPoiType.parking;
		}

		// 再次选中，同一个选项取消选中状态
		if (type == mChoosedPoiType) {
			isNearbyChoosed = !isNearbyChoosed;
			mMapView.setPoiFocus(Poi.TPoiType.none, isNearbyChoosed);

			mDirectElevatorLayout.setBackground(null);
			mEscalatorLayout.setBackground(null);
			mStairsLayout.setBackground(null);
			mToiletLayout.setBackground(null);
			mInfomDeskLayout.setBackground(null);
			mParkLotLayout.setBackground(null);
			mChoosedPoiType = Poi.TPoiType.none;

			mNearImg.setImageResource(R.drawable.bottom_style);
			hideAllAlertCon();
		} else {
			mMapView.setPoiFocus(mChoosedPoiType, false);
			isNearbyChoosed = true;

			setNearbyStatus(type);

			mChoosedPoiType = type;

			mMapView.setPoiFocus(mChoosedPoiType, isNearbyChoosed);
			if (nearTitle != null) {
				txt_public.setText(nearTitle);
				mNearImg.setImageResource(R.drawable.bottom_style);
			}
			hideAllAlertCon();
		}
	}

	/**
	 * Gives exactly one of the six layouts the chosen background and clears the other five; for
	 * any other type, nothing changes.
	 */
	private void setNearbyStatus(TPoiType type) {
		if (type == Poi.TPoiType.elevator) {
			mDirectElevatorLayout
					.setBackgroundResource(R.drawable.ic_nearby_choose);
			mEscalatorLayout.setBackground(null);
			mStairsLayout.setBackground(null);
			mToiletLayout.setBackground(null);
			mInfomDeskLayout.setBackground(null);
			mParkLotLayout.setBackground(null);
		} else if (type == Poi.TPoiType.escalator) {
			mEscalatorLayout
					.setBackgroundResource(R.drawable.ic_nearby_choose);
			mDirectElevatorLayout.setBackground(null);
			mStairsLayout.setBackground(null);
			mToiletLayout.setBackground(null);
			mInfomDeskLayout.setBackground(null);
			mParkLotLayout.setBackground(null);
		} else if (type == Poi.TPoiType.stair) {
			mStairsLayout.setBackgroundResource(R.drawable.ic_nearby_choose);
			mDirectElevatorLayout.setBackground(null);
			mEscalatorLayout.setBackground(null);
			mToiletLayout.setBackground(null);
			mInfomDeskLayout.setBackground(null);
			mParkLotLayout.setBackground(null);
		} else if (type == Poi.TPoiType.toilet) {
			mToiletLayout.setBackgroundResource(R.drawable.ic_nearby_choose);
			mDirectElevatorLayout.setBackground(null);
			mEscalatorLayout.setBackground(null);
			mStairsLayout.setBackground(null);
			mInfomDeskLayout.setBackground(null);
			mParkLotLayout.setBackground(null);
		} else if (type == Poi.TPoiType.service) {
			mInfomDeskLayout.setBackgroundResource(R.drawable.ic_nearby_choose);
			mDirectElevatorLayout.setBackground(null);
			mEscalatorLayout.setBackground(null);
			mStairsLayout.setBackground(null);
			mToiletLayout.setBackground(null);
			mParkLotLayout.setBackground(null);
		}else if (type == Poi.TPoiType.parking) {
			mParkLotLayout.setBackgroundResource(R.drawable.ic_nearby_choose);
			mDirectElevatorLayout.setBackground(null);
			mEscalatorLayout.setBackground(null);
			mStairsLayout.setBackground(null);
			mToiletLayout.setBackground(null);
			mInfomDeskLayout.setBackground(null);
		}
	}

	/**
	 * Reports whether the floor or facility list was on screen before hiding (isShown also needs
	 * every ancestor to be visible), then hides those lists, the card and the facility panel with
	 * GONE.
	 */
	protected boolean hideAllAlertCon() {
		boolean hasShown = false;
		if (shopfloorCon.isShown() || shopPublicCon.isShown()) {
			hasShown = true;
		}

		mPublicFacility.setVisibility(View.GONE);
		mShopBasicInfoView.setVisibility(View.GONE);

		shopfloorCon.setVisibility(View.GONE);
		shopPublicCon.setVisibility(View.GONE);
		return hasShown;
	}

	/**
	 * Overwrites name, industry and address in mChoosedPoint with generic labels and picks an icon
	 * for the type. For a type not listed, id stays 0, which shows no icon. The card is hidden
	 * because facilities have no shop data.
	 */
	private void setPublicFacilities(Poi.TPoiType type) {
		int id = 0;
		if (type == Poi.TPoiType.elevator) {
			mChoosedPoint.setName(mStringUtil.getString(R.string.map_fragment_elevator));
			mChoosedPoint.setIndustry(mStringUtil
					.getString(R.string.map_fragment_public_facilities));
			mChoosedPoint.setAddr(mStringUtil.getString(R.string.map_fragment_unknown));
			id = R.drawable.elevator;
		} else if (type == Poi.TPoiType.escalator) {
			mChoosedPoint.setName(mStringUtil.getString(R.string.map_fragment_escalator));
			mChoosedPoint.setIndustry(mStringUtil
					.getString(R.string.map_fragment_public_facilities));
			mChoosedPoint.setAddr(mStringUtil.getString(R.string.map_fragment_unknown));
			id = R.drawable.ic_staircase;
		} else if (type == Poi.TPoiType.stair) {
			mChoosedPoint.setName(mStringUtil.getString(R.string.map_fragment_stairs));
			mChoosedPoint.setIndustry(mStringUtil
					.getString(R.string.map_fragment_public_facilities));
			mChoosedPoint.setAddr(mStringUtil.getString(R.string.map_fragment_unknown));
			id = R.drawable.ic_stepladder;
		} else if (type == Poi.TPoiType.toilet) {
			mChoosedPoint.setName(mStringUtil.getString(R.string.map_fragment_toilet));
			mChoosedPoint.setIndustry(mStringUtil
					.getString(R.string.map_fragment_public_facilities));
			mChoosedPoint.setAddr(mStringUtil.getString(R.string.map_fragment_unknown));
			id = R.drawable.ic_toilet;
		} else if (type == Poi.TPoiType.service) {
			mChoosedPoint.setName(mStringUtil
					.getString(R.string.map_fragment_infom_desk));
			mChoosedPoint.setIndustry(mStringUtil
					.getString(R.string.map_fragment_public_facilities));
			mChoosedPoint.setAddr(mStringUtil.getString(R.string.map_fragment_unknown));
			id = R.drawable.ic_service;
		} else if (type == Poi.TPoiType.parking) {
			mChoosedPoint.setName(mStringUtil.getString(R.string.map_fragment_park_lot));
			mChoosedPoint.setIndustry(mStringUtil
					.getString(R.string.map_fragment_public_facilities));
			mChoosedPoint.setAddr(mStringUtil.getString(R.string.map_fragment_unknown));
			id = R.drawable.ic_port;
		}
		mPublicFacility.setVisibility(View.VISIBLE);
		mPublicFacilityText.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
		mPublicFacilityText.setText(mChoosedPoint.getName());

		// 周边设施点击不获取商家数据
		mShopLocationIconView.setVisibility(View.INVISIBLE);
		mShopBasicInfoView.setVisibility(View.INVISIBLE);
		mMapBottonMenu.setVisibility(View.GONE);
	}

	/**
	 * trace_click 跟随定位方法
	 */
	public void trace_click() {
		if (!Common.checkWifiisOpenShowAlert(mActivity)) {
			this.setTraceStatus(false);
			return;
		}

		if (mMapView == null || !mMapView.isMapReady()) {
			return;
		}

		isTraced = !isTraced;
		this.setTraceStatus(isTraced);
	}

	/**
	 * 放大
	 */
	public void zoomin_click() {
		mMapView.zoomIn();
	}

	/**
	 * 缩小
	 */
	public void zoomout_click() {
		mMapView.zoomOut();
	}

	// 按下后退钮的代码
	public boolean onBackDown() {
		if (mShopBasicInfoView.getVisibility() == View.VISIBLE) {
			mShopBasicInfoView.setVisibility(View.GONE);
			mMapBottonMenu.setVisibility(View.VISIBLE);
			return false;
		} else {
			mFloorImg.setImageResource(R.drawable.bottom_style);
			if (mMapView != null) {
				mMapView.stopNavLocaiton(LocationTypeConfig
						.getLocationType(mActivity));
			}
			Intent intent = new Intent();
			intent.putExtra("floorId", mFloorId);
			intent.putExtra("floorName", floorname);
			mActivity.setResult(SHOP_LIST, intent);
			mActivity.finish();
			return true;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isTraced) {
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Makes a new cancellable progress dialog each time and replaces the reference; requestPath
	 * and the location callback close whichever dialog is current.
	 */
	private void createLoadingDialog() {

		mLoadingDlg = new LoadingDialog();
		mLoadingDlg.progressDialogShowIsCancelable(mActivity,
				mStringUtil.getString(R.string.map_fragment_getting_path_data),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						mLoadingDlg.progressDialogDismiss();
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Search answers are recognised by result code alone, before the request code is checked.
		if (resultCode == SearchActivity.SEARCH_RESULT_CODE) {
			if (data != null) {
				// A missing "sid" gives -1, and requestShopInfo is still sent with "-1"; the map
				// switches floor only for a positive sid with a floor id.
				sid = data.getIntExtra("sid", -1);
				floorname = data.getStringExtra("floorname");
				mFloorId = data.getStringExtra("floor");
				strShopName = data.getStringExtra("strShopName");

				Common.println("sid:" + sid + ":floorname:" + floorname
						+ ":floorId:" + mFloorId + ":strShopName:"
						+ strShopName);
				requestShopInfo(sid + "");

				if (mFloorId != null && !"".equals(mFloorId) && sid > 0) {
					mMapView.loadMap(mFloorId);
				}
				// An empty or absent floor falls back to "0" so that Integer.parseInt below
				// receives a number.
				if (mFloorId == null || "".equals(mFloorId)) {
					mFloorId = "0";
				}

				// Marks the list entry whose numeric "ID" equals the returned floor and takes its
				// name for the floor label.
				for (int i = 0; i < mfloorData.length(); i++) {
					JSONObject obj = mfloorData.optJSONObject(i);
					if (obj != null) {
						if (obj.optInt("ID") == Integer.parseInt(mFloorId)) {
							floorname = obj.optString("Name");
							try {
								obj.put("selected", true);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							floorAdapter.notifyDataSetChanged();
							break;
						} else {
							try {
								obj.put("selected", false);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}

				// Clears earlier highlights before highlighting the found shop on its floor, so
				// only one search result is highlighted at a time.
				mMapView.clearAllHighlight();
				if (sid > 0) {
					mMapView.setPoisHighlightByIds(new String[] { sid + "" },
							mFloorId + "");
				}

				txt_floor.setText(floorname);

			}
			return;
		} else if (requestCode == REQUEST_CODE) {
			parsePathData(requestCode, resultCode, data);
		}
	}

	/**
	 * 对<code>requestCode = 1000;</code>接收到Activity返回的处理
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	private void parsePathData(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			choose = data.getIntExtra("first_choose", 3);

			if (requestCode == REQUEST_CODE && resultCode == MapNavigationActivity.RESULT_CODE) {
				createLoadingDialog();

				String sStr = data.getStringExtra("start_point");
				String eStr = data.getStringExtra("stop_point");

				mStartPoint = new MapPoint(sStr);
				mStopPoint = new MapPoint(eStr);

				requestPath(mStartPoint, mStopPoint);
			} else {
				if (requestCode == REQUEST_CODE && resultCode == MapNavigationActivity.RESULT_CODE_START_CURRENT_POS) {
					createLoadingDialog();

					String eStr = data.getStringExtra("stop_point");

					mLocationFlag = 1;

					if (mStopPoint == null) {
						mStopPoint = new MapPoint();
					}

					// setParams updates the existing stop point in place, creating one only if
					// none exists yet.
					mStopPoint.setParams(eStr);
				} else if (requestCode == REQUEST_CODE && resultCode == MapNavigationActivity.RESULT_CODE_END_CURRENT_POS) {
					createLoadingDialog();

					String sStr = data.getStringExtra("start_point");

					mLocationFlag = 2;

					if (mStartPoint == null) {
						mStartPoint = new MapPoint();
					}

					mStartPoint.setParams(sStr);
				}

				SingleLocation.getInstance(mActivity).requestLocation(
						new SingleLocationListener() {
							@Override
							public void onSingleLocationLocation(boolean isIndoor,
									LocationInfo location) {

								// Only an indoor fix is used. An outdoor or null result closes the
								// loading dialog and shows a message.
								if (location != null && isIndoor) {
									// A fix needs positive x and y; zero or negative coordinates
									// count as no fix, so the dialog closes, locating stops and a
									// failure toast is shown.
									if (location != null && location.getX() > 0
											&& location.getY() > 0) {
										// Example: with flag 1 and a fix at x 12.5, y 40 on floor
										// 3, the start becomes "my position" at 12.5, 40 on floor
										// "3" and the given stop point is kept.
										if (mLocationFlag == 1) {
											if (mStartPoint == null) {
												mStartPoint = new MapPoint();
											}
											mStartPoint
													.setName(mStringUtil
															.getString(R.string.map_fragment_my_position));
											mStartPoint.setX((float) location
													.getX());
											mStartPoint.setY((float) location
													.getY());
											mStartPoint
													.setFid(location.getFid() + "");
										} else if (mLocationFlag == 2) {
											if (mStopPoint == null) {
												mStopPoint = new MapPoint();
											}
											mStopPoint
													.setName(mStringUtil
															.getString(R.string.map_fragment_my_position));
											mStopPoint.setX((float) location
													.getX());
											mStopPoint.setY((float) location
													.getY());
											mStopPoint
													.setFid(location.getFid() + "");
										}

										// Resetting the flag before requestPath keeps a later fix
										// from overwriting an end again.
										mLocationFlag = 0;

										requestPath(mStartPoint, mStopPoint);
									} else {
										if (mLoadingDlg != null) {
											mLoadingDlg.progressDialogClose();
										}
										mMapView.stopNavLocaiton(LocationTypeConfig
												.getLocationType(mActivity));

										Toast.makeText(
												mActivity,
												R.string.map_fragment_get_path_data_failed,
												Toast.LENGTH_SHORT).show();
									}
								} else {
									if (mLoadingDlg != null) {
										mLoadingDlg.progressDialogClose();
									}
									Toast.makeText(
											mActivity,
											R.string.map_fragment_get_path_data_failed,
											Toast.LENGTH_SHORT).show();
								}
							}
						});
			}
		}
	}

	/**
	 * 获取商场所有楼层列表--请求商场楼层列表
	 */
	private void requestMallFloorList() {

		HashMap<String, String> params = new HashMap<String, String>();
		WebAPI.getInstance(mActivity).requestPost(Constant.GET_MALLFLOORLIST,
				params, new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						getMallFloorResult(result);
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {

					}
				});
	}

	/**
	 * 根据楼层获取优惠楼层状态。
	 * 
	 * @param mid
	 * @param fid
	 */
	private void requestFloorPromotion(String mid, String fid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mid", mid);
		params.put("fid", fid);
		WebAPI.getInstance(mActivity).requestPost(
				Constant.GET_FLOOR_PROMOTIONS, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						setPromotionIcons(result);
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {

					}
				});
	}

	/**
	 * Posts a shop id; setShopCardAndPromotions rebuilds the badge row from the answer and errors
	 * are ignored.
	 */
	private void requestShopPromotions(String shopID) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sid", shopID);
		WebAPI.getInstance(mActivity).requestPost(
				Constant.GET_SHOPCARDANDPROMOTIONS_V2, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						setShopCardAndPromotions(result);
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {

					}
				});
	}

	/**
	 * 根据商家id获取商家信息
	 * 
	 * @param sid
	 */
	private void requestShopInfo(String sid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sid", sid);
		WebAPI.getInstance(mActivity).requestPost(Constant.GET_SHOPBASEINFO_V2,
				params, new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						setShopBaseInfo(result);
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {

					}
				});
	}

	private TextView mMerchantDetailText;// 详情
	private TextView mMerchantGotoText;// 导航

	private View mShopLocationIconView;// 商家定位图标显示
	private View mShopBottomMenu;// 商家信息底部菜单
	private View mShopInfoOk;

	private View mPublicFacility;

	public TextView txt_public = null;

	/**
	 * 请求路径规划数据
	 * 
	 * @param startPoint
	 * @param stopPoint
	 */
	public void requestPath(MapPoint startPoint, MapPoint stopPoint) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("fpfid", "" + startPoint.getFid());
		params.put("fpx", "" + startPoint.getX());
		params.put("fpy", "" + startPoint.getY());
		params.put("tpfid", "" + stopPoint.getFid());
		params.put("tpx", "" + stopPoint.getX());
		params.put("tpy", "" + stopPoint.getY());
		params.put("rm", "" + choose);

		WebAPI.getInstance(mActivity).requestPost(Constant.ROUTE_DATA, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Common.println("requestPath: " + result);

						mMapBottonMenu.setVisibility(View.GONE);

						mShopBottomMenu.setVisibility(View.GONE);
						mShopBasicInfoView.setVisibility(View.GONE);

						isNavgationOn = true;
						mNavLayout.setVisibility(View.VISIBLE);

						try {
							JSONObject jsonObj = new JSONObject(result);

							int m = CheckCallback.checkHttpResult(mActivity,
									jsonObj);

							if (m == 1) {
								if (mLoadingDlg != null) {
									mLoadingDlg.progressDialogClose();
								}

								// getJSONArray throws when "gs" is missing, which lands in the
								// catch that restores the normal menus.
								JSONArray lineArray = jsonObj.getJSONArray("gs");

								if (lineArray != null) {
									setTraceStatus(true);

									if (mMapView != null
											&& mStartPoint != null) {

										// Example: the start is on floor "2" while mFloorId is
										// "3", so floor 2 is loaded, mFloorId becomes "2" and
										// setChooseFloor marks floor 2 before the path is drawn.
										if (mMapView.isMapReady()
												&& !(mFloorId.equals(""
														+ mStartPoint.getFid()))) {
											mMapView.loadMap(mStartPoint
													.getFid());
											mFloorId = mStartPoint.getFid();
											setChooseFloor();
										}

										mMapView.setPath(
												lineArray,
												new PointF(mStartPoint.getX(),
														mStartPoint.getY()),
												new PointF(mStopPoint.getX(),
														mStopPoint.getY()));
									}
								}

							} else if (mLoadingDlg != null) {
								mLoadingDlg.progressDialogClose();
							}
						} catch (JSONException e) {
							Toast.makeText(mActivity,
									R.string.map_fragment_get_path_data_failed,
									Toast.LENGTH_SHORT).show();

							mMapBottonMenu.setVisibility(View.VISIBLE);

							mShopBottomMenu.setVisibility(View.VISIBLE);
							mNavLayout.setVisibility(View.INVISIBLE);

							isNavgationOn = false;
							setTraceStatus(false);

							e.printStackTrace();
						} finally {
							if (mLoadingDlg != null) {
								mLoadingDlg.progressDialogClose();
							}
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						if (mLoadingDlg != null) {
							mLoadingDlg.progressDialogClose();
						}
					}
				});
	}

	/**
	 * 对获取的商场所有楼层列表处理数据
	 * 
	 * @param strResult
	 */
	public void getMallFloorResult(String strResult) {
		Common.println("devuser-getMallFloorResult:" + strResult);
		try {
			JSONObject jObj = new JSONObject(strResult);
			boolean success = (jObj.getInt("m") == 1) ? true : false;

			if (success) {
				JSONArray listData = jObj.getJSONArray("d");
				String mDefaultFloor = jObj.getString("fid");
				if (listData.length() > 0) {
					for (int i = 0; i < listData.length(); i++) {
						mfloorData.put(listData.get(i));
					}

					// All flags are cleared before setChoosedFloor sets exactly one, keeping a
					// single selected row.
					for (int i = 0; i < mfloorData.length(); i++) {
						mfloorData.getJSONObject(i).put("selected", false);
					}
					setChoosedFloor(mDefaultFloor);

					if (mType != 3) {
						startNavigationOnStart();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps a preset mFloorId unless it is "0", in which case the server default defF is used, or
	 * "0" when defF is empty. Example: mFloorId "0" and defF "5" select the entry with "ID" "5",
	 * show its name, store it as the application's current floor and load floor 5. With no
	 * matching "ID", nothing changes.
	 */
	private void setChoosedFloor(String defF) {
		String choosedF = this.mFloorId;

		if (mFloorId.equals("0")) {
			choosedF = defF;
			if (com.brinotra.map.util.StringUtil.isEmpty(defF)) {
				choosedF = "0";
			}
		}

		for (int i = 0; i < mfloorData.length(); i++) {
			JSONObject obj = mfloorData.optJSONObject(i);
			String f = obj.optString("ID");
			if (!choosedF.equals(f)) {
				continue;
			}
			try {
				floorname = obj.optString("Name");
				txt_floor.setText(floorname);
				obj.put("selected", true);

				mShopBasicInfoView.setVisibility(View.INVISIBLE);
				mPublicFacility.setVisibility(View.INVISIBLE);

				if (!com.brinotra.map.util.StringUtil.isEmpty(choosedF)
						&& !com.brinotra.map.util.StringUtil.isEmpty(floorname)) {
					BrinotraApplication.getInstance().setCurFloorId(choosedF);
					BrinotraApplication.getInstance().setCurFloorName(floorname);
				}

				if (mFloorId != null || !mFloorId.isEmpty()) {
					if (mMapView != null) {
						mMapView.loadMap(choosedF);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			floorAdapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * 处理商家会员卡、团购、优惠、停车标识数据
	 * 
	 * @param result
	 */
	private void setShopCardAndPromotions(String result) {
		try {
			JSONObject jsonObj = new JSONObject(result);

			int m = CheckCallback.checkHttpResult(mActivity, jsonObj);

			if (m == 1) {
				LayoutParams params = new LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.setMargins(3, 5, 0, 0);

				String strCard = jsonObj.getString("v");
				JSONArray arrGroup = jsonObj.getJSONArray("g");
				JSONArray arrPromotions = jsonObj.getJSONArray("p");
				String strPark = jsonObj.getString("pt");

				// 先清空
				for (ImageView img : mImageViews) {
					mShopCardPromotionLayout.removeView(img);
				}
				mImageViews.clear();

				// 插入指定的view
				if (strCard != null && !strCard.isEmpty()
						&& !"null".equals(strCard)) {
					ImageView imgView = new ImageView(mActivity);// 限时
					imgView.setImageResource(R.drawable.ic_limitedtime);
					imgView.setLayoutParams(params);
					mShopCardPromotionLayout.addView(imgView);
					mImageViews.add(imgView);
				}

				if (arrGroup != null && arrGroup.length() > 0) {
					ImageView imgView = new ImageView(mActivity);// 团购
					imgView.setImageResource(R.drawable.ic_grouppurchase);
					imgView.setLayoutParams(params);
					mShopCardPromotionLayout.addView(imgView);
					mImageViews.add(imgView);
				}

				if (arrPromotions != null && arrPromotions.length() > 0) {
					ImageView imgView = new ImageView(mActivity);// 优惠
					imgView.setImageResource(R.drawable.ic_discount);
					imgView.setLayoutParams(params);
					mShopCardPromotionLayout.addView(imgView);
					mImageViews.add(imgView);
				}

				if (strPark != null && !strPark.isEmpty()
						&& !"null".equals(strPark)) {
					ImageView imgView = new ImageView(mActivity);// 停车场
					imgView.setImageResource(R.drawable.ic_parklist_park);
					imgView.setLayoutParams(params);
					mShopCardPromotionLayout.addView(imgView);
					mImageViews.add(imgView);
				}
			} else {
				Common.println("Get json data failed. card and promotions. m="
						+ m);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理获取到的商家信息数据
	 * 
	 * @param str
	 */
	@SuppressLint("NewApi")
	public void setShopBaseInfo(String str) {
		try {
			JSONObject jsonObj = new JSONObject(str);

			int m = CheckCallback.checkHttpResult(mActivity, jsonObj);

			if (m == 1) {
				JSONObject jsonDObj = jsonObj.getJSONObject("d");
				String shopLogoUrl = jsonDObj.getString("logo");

				Common.println("MapShowActivity-setShopBaseInfo-str: " + str);

				int curShopId = jsonDObj.getInt("id");
				// 设置名字
				mShopNameText.setText(jsonDObj.getString("n"));
				// 设置楼层
				mShopAddrText.setText(jsonDObj.get("f").toString() + "/"
						+ jsonDObj.get("dn").toString());
				// 保存FID
				mChoosedFloorId = Integer.valueOf(jsonDObj.getString("fid"));
				// 商家分类名
				String cn = jsonDObj.getString("cn");
				// 商家分类
				mShopTypeText
						.setText(cn.isEmpty() ? mStringUtil
								.getString(R.string.map_fragment_not_classified)
								: cn);

				mShopLogoImg.setTag(shopLogoUrl);

				String addr = jsonDObj.getString("bn");
				// 选择好点时，显示坐标信息
				mChoosedPoint.setName(jsonDObj.getString("n"));
				mChoosedPoint
						.setIndustry(cn
								.isEmpty() ? mStringUtil
								.getString(R.string.map_fragment_unknown)
								: cn);
				mChoosedPoint.setAddr(com.brinotra.map.util.StringUtil.isEmpty(addr) ? mStringUtil
						.getString(R.string.map_fragment_unknown) : addr);
				mChoosedPoint.setFid(mChoosedFloorId + "");

				setPointXY(jsonDObj);// 设置商家坐标
				ImageLoader mImageLoader = new DownImage(mActivity)
						.getImageLoader();
				DownImage.getInstance(mActivity).batchDownloadImgSmall(
						mImageLoader, mShopLogoImg, shopLogoUrl, 60, 60);

				// The card animates in only when it is hidden or belongs to a different shop;
				// tapping the same shop again leaves it in place.
				if (!mShopBasicInfoView.isShown()
						|| preClickedShopId != curShopId) {
					mShopLocationIconView.setVisibility(View.VISIBLE);
					mShopBasicInfoView.startAnimation(mShowAction);
					mShopBasicInfoView.setVisibility(View.VISIBLE);

					mPublicFacility.setVisibility(View.GONE);
				} else {
					mPublicFacility.setVisibility(View.INVISIBLE);
				}

				preClickedShopId = curShopId;
			} else {
				mShopBasicInfoView.setVisibility(View.GONE);
				mPublicFacility.setVisibility(View.GONE);

				mMapBottonMenu.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prefers "dx" and "dy" when both are positive, otherwise "x" and "y" when both are positive;
	 * failing both, the coordinates taken from the tap stay. Example: dx 0, dy 12, x 30, y 40 sets
	 * the point to 30, 40.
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

	private TranslateAnimation mShowAction;// 动画

	/**
	 * 根据楼层获取优惠楼层状态
	 */
	private void setPromotionIcons(String str) {
		List<String> mPromotionSidList = new ArrayList<String>();
		try {
			JSONObject jsonObj = new JSONObject(str);

			int m = CheckCallback.checkHttpResult(mActivity, jsonObj);

			if (m == 1) {
				JSONArray jsonArray = jsonObj.getJSONArray("d");

				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						int id = jsonArray.getInt(i);
						mPromotionSidList.add("" + id);
					}
				}

				JSONArray jArray = jsonObj.getJSONArray("sp");

				parsePromotions(jArray);

				if (mPromotionMap.size() > 0) {
					if (mMapView != null) {
						mMapView.setOnSaleIcon(R.drawable.ic_hui_2x);
						mMapView.setPormotionMapShops(mPromotionMap);
					}
				}
			}
		} catch (JSONException e) {
			Toast.makeText(mActivity,
					R.string.map_fragment_get_promotion_shop_failed,
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * 各个商家的优惠状态
	 */
	HashMap<Integer, Integer> mPromotionMap = new HashMap<Integer, Integer>();

	/**
	 * A malformed entry is skipped on its own, and the rest of the array is still read.
	 */
	private void parsePromotions(JSONArray jarray) {
		if (jarray != null) {
			for (int i = 0; i < jarray.length(); i++) {
				try {
					JSONObject obj = jarray.getJSONObject(i);
					int id = obj.getInt("sid");
					int tt = obj.getInt("tt");
					mPromotionMap.put(id, tt);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Stops locating and switches promotions off before dropping the MapView reference; callbacks
	 * that check mMapView for null then skip their map calls.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mMapView != null) {
			mMapView.stopNavLocaiton(LocationTypeConfig
					.getLocationType(mActivity));

			if (mMapView.getPromotion()) {
				mMapView.setPromotion(false);
			}

			mMapView = null;
		}
	}

	/**
	 * 楼层列表选择
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			setTraceStatus(false);
			for (int i = 0; i < mfloorData.length(); i++) {
				mfloorData.getJSONObject(i).put("selected", false);
			}
			mfloorData.getJSONObject(position).put("selected", true);
			floorAdapter.notifyDataSetChanged();

			JSONObject floormodel = mfloorData.getJSONObject(position);
			floorname = floormodel.getString("Name");
			mFloorId = floormodel.optString("ID");

			if (!com.brinotra.map.util.StringUtil.isEmpty(mFloorId)
					&& !com.brinotra.map.util.StringUtil.isEmpty(floorname)) {
				BrinotraApplication.getInstance().setCurFloorId(mFloorId);
				BrinotraApplication.getInstance().setCurFloorName(floorname);
			}

			Common.println("floorname:" + floorname + ":floorId:" + mFloorId);

			boolean isHavePark = mfloorData.getJSONObject(position)
					.getBoolean("IsHavePark");
			boolean isHaveShop = mfloorData.getJSONObject(position)
					.getBoolean("IsHaveShop");

			if (isHavePark && !isHaveShop) {
				mPromotionText.setClickable(false);
				mPromotionText.setTextColor(getResources().getColor(
						R.color.grey_b3));
				mPromotionText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_hui_disable, 0, 0, 0);

			} else {
				mPromotionText.setClickable(true);
				mPromotionText.setVisibility(View.VISIBLE);
				mPromotionText.setTextColor(getResources().getColor(
						R.color.text_666666));
				mPromotionText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_hui, 0, 0, 0);
			}

			shopfloorCon.setVisibility(View.GONE);

			mShopBasicInfoView.setVisibility(View.INVISIBLE);
			mPublicFacility.setVisibility(View.INVISIBLE);

			// The map reloads only when the label changes; picking the floor already shown just
			// collapses the list and resets the arrow.
			if (!this.txt_floor.getText().toString().equals(floorname)) {
				txt_floor.setText(floorname);
				mFloorImg.setImageResource(R.drawable.bottom_style);

				if (mFloorId != null || !mFloorId.isEmpty()) {
					setTraceStatus(false);
					mMapView.loadMap(mFloorId);
				}

				// A floor change resets the filter label to its default text.
				txt_public.setText(R.string.map_fragment_near_by);

			} else {
				mFloorImg.setImageResource(R.drawable.bottom_style);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 地图事件的监听器 **/

	class MyAreaDrawer extends DefaultAreaDrawer {
		@Override
		public void drawFocus(Canvas c, Area area) {
			if (area.getType() == TPoiType.merchant
					|| area.getType() == TPoiType.parking) {
				Paint paint = new Paint();
				paint.setColor(GREY);
				paint.setStyle(Style.FILL);

				Matrix m = area.getMatrix();
				if (area.getMatrix() != null) {
					c.save();
					c.concat(m);
					c.drawPath(area.getPath(), paint);
					c.restore();
				} else {
					c.drawPath(area.getPath(), paint);
				}
			} else if (area.isHighlight()) {
				Paint paint = new Paint();
				paint.setColor(Color.GRAY);
				paint.setStyle(Style.FILL);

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
		public void drawHighlight(Canvas c, Area area) {
			if (area.isHighlight()) {
				Paint paint = new Paint();
				paint.setColor(RED);
				paint.setStyle(Style.FILL);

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
	};

	/**
	 * Rounds the tap position to whole pixels, for example 120.6, 45.2 to 121, 45, and hands it to
	 * the MapView, which reports the hit through onPoiChanged; returning true consumes the tap.
	 */
	class InnerGestureListener extends GestureDetector.SimpleOnGestureListener {
		public boolean onSingleTapUp(MotionEvent e) {
			int x = Math.round(e.getX());
			int y = Math.round(e.getY());
			if (mMapView != null) {
				mMapView.setClickPoiOnScreen(new Point(x, y));
			}

			return true;
		}
	}

	/**
	 * Shows the loading view while a map prepares and hides it on error or when ready. onMapReady
	 * draws the pop for a positive sid and copies the MapView's current floor id into mFloorId,
	 * replacing values such as the initial "0".
	 */
	class mapLoadListener implements OnMapLoadListener {

		public void onMapError(TMapError err) {
			Common.println("onMapError:" + err);
			mLoadingView.setVisibility(View.GONE);
		}

		@Override
		public void onMapPrepare() {
			mLoadingView.setShowLoading(true);
		}

		@Override
		public void onMapReady() {
			mLoadingView.setVisibility(View.GONE);

			if (sid > 0 && mMapView != null) {
				mMapView.drawPopImages(true, new String[] { sid + "" });
			}
			if (mMapView != null) {
				mFloorId = mMapView.getCurFloor().getId();
			}
		}
	}
}
