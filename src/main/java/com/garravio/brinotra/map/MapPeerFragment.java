/*
 * Shows an indoor mall map in a MapView and layers on floor selection, nearby-facility filters, a
 * shop or facility info card, promotion icons, location following and route drawing.
 * onActivityCreated wires everything in a fixed order: setupViews finds the views,
 * setOnClickListener attaches this fragment as the click dispatcher, isMapFunctionSupported greys
 * out unsupported buttons, setupMapView loads the building and registers map listeners, and
 * requestMallFloorList fetches the floor list. Map callbacks, server responses and activity
 * results all read and write the same fields: mFloorId, floorname, sid, mChoosedPoint and the
 * mfloorData rows. Route planning goes to MapNavigationActivity, returns through onActivityResult
 * and parsePathData, then runs requestPath and setPathInfo.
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
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.R;
import com.garravio.brinotra.config.LocationTypeConfig;
import com.garravio.brinotra.config.MallConfig;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.location.SingleLocation;
import com.garravio.brinotra.search.SearchActivity;
import com.garravio.brinotra.shop.ShopDetailsActivityV5;
import com.garravio.brinotra.shop.ShopFloorAdapter;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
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
import com.brinotra.map.config.Config;
import com.brinotra.map.interfaces.OnMapChangedListener;
import com.brinotra.map.interfaces.OnMapLoadListener;
import com.brinotra.map.interfaces.OnPoiChangedListener;
import com.brinotra.map.svg.Area;
import com.brinotra.map.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：地图展示页面
 */
@SuppressLint("ValidFragment")
public class MapPeerFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Root view inflated in onCreateView. Every findViewById call in setupViews, initCydycHeader
	 * and setNearFilterClickListener goes through it, so those methods only work after
	 * onCreateView has run.
	 */
	private View view;
	/**
	 * Request code for MapNavigationActivity launches; onActivityResult sends results carrying it
	 * to parsePathData.
	 */
	public static final int REQUEST_CODE = 1000;
	/**
	 * Result code that mapChooseFinish sets on the host activity when a point is confirmed in pick
	 * mode (mType 3).
	 */
	public static final int RESULT_CODE = 1001;
	private LinearLayout btnBack = null;
	private LinearLayout mSearchLin = null;
	private MapView mMapView = null;
	private LinearLayout floor_item = null;
	private LoadingView mLoadingView = null;

	/**
	 * Result code set on the host activity when the user leaves the map; the result carries
	 * floorId and floorName. It equals REQUEST_CODE numerically but is only ever used as a result
	 * code.
	 */
	public static final int SHOP_LIST = 1000;
	private LinearLayout mMapBottonMenu = null;
	private TextView mCancelNavigation = null;
	private TextView mPathText = null;
	private TextView mFollowText = null;
	private TextView mPromotionText = null;
	private View mTrangleView = null;

	private View mShopBasicInfoView = null;
	private TextView mMerchantDetailText = null;
	private TextView mMerchantGotoText = null;
	private View mShopBottomMenu = null;
	private View mShopInfoOk = null;

	// 楼层选择
	public LinearLayout btnQueryfloor = null;
	public TextView txt_floor = null;
	public View shopfloorCon = null;
	public ListView mListViewFloor = null;
	public JSONArray mfloorData = null;
	public ShopFloorAdapter floorAdapter = null;

	// 公共设施
	public LinearLayout btnQueryPublic = null;
	private ImageView mFloorImg = null;
	private ImageView mNearImg = null;
	public TextView txt_public = null;
	public View shopPublicCon = null;

	/**
	 * Value 3 puts the screen in pick-a-point mode: search, nearby filter and bottom menus are
	 * hidden, and the confirm buttons return the chosen point. Any other value keeps the map
	 * margin and starts location following on start.
	 */
	private int mType = -1;
	public String strSearchText = "";

	/**
	 * Set by parsePathData from the navigation result code, then reset to 0 once a usable indoor
	 * fix has been copied into the matching endpoint.
	 */
	private int mLocationFlag = 0;// 0--不开定位，1--定位成为开始位置，2--定位成为结束位置
	/**
	 * Whether location following is on. startNavigationOnStart and trace_click set it, and
	 * setTraceStatus writes it only when indoor location is enabled for the mall.
	 */
	private boolean isTraced = false;

	/**
	 * True from the moment a route response arrives until the cancel button or a parse failure
	 * clears it; while true, onPoiChanged ignores POI taps.
	 */
	private boolean isNavgationOn = false;

	/**
	 * Route endpoints. They come from save strings returned by MapNavigationActivity or from a
	 * location fix, and requestPath and setPathInfo read their floor id and coordinates.
	 */
	private MapPoint mStartPoint = null;
	private MapPoint mStopPoint = null;

	private MallConfig mMallConfig = null;

	public LinearLayout mMapPathLayout;
	private LinearLayout mShopCardPromotionLayout;
	private TextView mShopAddrText, mShopNameText, mShopTypeText;
	private NetworkImageView mShopLogoImg;
	private ArrayList<ImageView> mImageViews;

	private Activity mActivity;
	/**
	 * Shop id of the last shop info response; setShopBaseInfo compares against it to skip
	 * replaying the slide-in animation for the same shop.
	 */
	private int preClickedShopId = -1;

	private Header mHeader;
	private View mCydycHeader;
	private View mCommonHeader;

	public LinearLayout mDirectElevatorLayout, mEscalatorLayout, mStairsLayout, mToiletLayout, mParkLotLayout, mInfomDeskLayout;

	private View mPublicFacility;
	private TextView mPublicFacilityText, mPublicFacilityOk;

	/**
	 * Floor of the selected item, taken from the shop info "fid" field or from the map's current
	 * floor when a facility is tapped.
	 */
	private int mChoosedFloorId = -1; // 楼层id

	/**
	 * The point the user last picked. POI taps, setShopBaseInfo and setPublicFacilities fill it,
	 * and its asSaveString form is sent to MapNavigationActivity or returned to the host in pick
	 * mode.
	 */
	private MapPoint mChoosedPoint = null;

	/**
	 * Colours read from resources in onActivityCreated; MyAreaDrawer fills highlighted areas with
	 * RED and focused merchant or parking areas with GREY.
	 */
	private int RED, GREY;

	/**
	 * Toggle state of the promotion button; each press of map_promotion_text flips it.
	 */
	private boolean mPromotionChoosed = false;

	/**
	 * Slide-up animation played on the shop card: built in onActivityCreated as a vertical move
	 * from 250 pixels below to the final position, lasting 600 ms.
	 */
	private TranslateAnimation mShowAction;

	/**
	 * Shop id to the "tt" value from the floor promotion response. parsePromotions only adds
	 * entries, so ids from earlier responses stay in the map.
	 */
	HashMap<Integer, Integer> mPromotionMap = new HashMap<Integer, Integer>();
	/**
	 * Selected shop id, with 0 meaning none. It is set by the constructor, by merchant POI taps,
	 * and by search results, where a missing extra gives -1.
	 */
	private int sid = 0;
	private String floorname = "";

	/**
	 * Floor id as a string. setupMapView skips loading the building when it is empty or "-99".
	 * Floor changes, map-ready, floor list clicks, search results and route results all overwrite
	 * it.
	 */
	private String mFloorId = "0";// 默认为地面楼层(商场默认楼层从服务器获取)

	private View mShopLocationIconView;

	/**
	 * Display name passed as "name" to MapNavigationActivity; for a facility it becomes the
	 * generic public-facilities label.
	 */
	private String strShopName = "";
	private String mid;
	private LoadingDialog mLoadingDlg = null;
	private boolean isShowBack = false;
	/**
	 * Route mode sent as "rm" in requestPath. It defaults to 1 and is overwritten by
	 * setFirstChoose or by the "first_choose" extra of any navigation result.
	 */
	private int choose = 1;
	/**
	 * Set by the five-argument constructor for an unusable mall id; onActivityCreated then shows a
	 * no-map toast.
	 */
	private boolean mNoMapWarning = false;
	/**
	 * onFloorChanged posts its UI work through this handler. A Handler built without a Looper
	 * argument binds to the looper of the thread that creates it, here the thread that first
	 * initialises the class; handleMessage adds nothing to the default.
	 */
	@SuppressLint("HandlerLeak")
	public static Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

		}
	};

	/**
	 * No-argument form, used when the framework recreates the fragment; only mid is taken from
	 * Common.getMid, and the other fields keep their defaults (type -1, sid 0, floor "0").
	 */
	public MapPeerFragment() {
		mid = Common.getMid(mActivity);
	}

	/**
	 * The null and empty checks come first so Integer.valueOf only sees a non-empty string; for
	 * example mid "-1" sets mNoMapWarning. A non-numeric mid makes Integer.valueOf throw.
	 */
	@SuppressLint("ValidFragment")
	public MapPeerFragment(String mid, int sid, String fid, int type, boolean isShowBack) {
		this.mid = mid;
		this.sid = sid;
		this.mFloorId = fid;
		this.mType = type;
		this.isShowBack = isShowBack;
		if(mid == null || "".equals(mid) || Integer.valueOf(mid) < 0) {
			mNoMapWarning = true;
		}
	}

	/**
	 * Leaves mType at -1, so onActivityCreated starts location following, and leaves sid at 0, so
	 * no shop card is requested.
	 */
	public MapPeerFragment(String mid, boolean isShowBack) {
		this.isShowBack = isShowBack;
		this.mid = mid;
	}

	/**
	 * Sets the route mode sent with the next requestPath call.
	 */
	public void setFirstChoose(int firstChoose) {
		this.choose = firstChoose;
	}

	/**
	 * Only stores the name; onActivityCreated shows it on the floor label if it is non-empty.
	 */
	public void setFloorName(String floorName) {
		floorname = floorName;
	}

	/**
	 * Forwards peer markers to the map; before setupMapView or after onDestroy mMapView is null
	 * and the call does nothing.
	 */
	public void drawPeer(PointF[] pts, int[] resIds, String fid) {
		if (mMapView != null) {
			mMapView.drawPeer(pts, resIds, fid, true);
		}
	}

	/**
	 * Same null guard as drawPeer, for the peer's current-location marker on floor fid.
	 */
	public void drawLocation(PointF pt, int resId, String fid) {
		if (mMapView != null) {
			mMapView.drawPeerCurLocation(pt, resId, fid);
		}
	}

	/**
	 * Only stores the endpoints; the String overload below also sends the route request.
	 */
	public void setNavigationPoint(MapPoint sPt,MapPoint ePt) {
		mStartPoint = sPt;
		mStopPoint = ePt;
	}

	/**
	 * Must run before onActivityCreated to affect setupViews, since the mode is read there.
	 */
	public void setStartType(int type) {
		mType = type;
	}

	/**
	 * Always reports the key as unhandled; the back behaviour lives in onBackDown.
	 */
	public boolean onBackKeyPressed() {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mActivity is captured here and used by every later Toast, Intent and request; it stays
		// null until this runs.
		mActivity = getActivity();
		view = inflater.inflate(R.layout.map_fragment, container, false);
		return view;
	}

	/**
	 * The order matters: mMallConfig must exist before isMapFunctionSupported and
	 * startNavigationOnStart read it, views must be found before listeners attach, and RED and
	 * GREY must be set before the map draws.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getResources is valid here because the fragment is attached to its activity by this
		// callback.
		if (mNoMapWarning) {
			Toast.makeText(mActivity, getResources().getString(R.string.map_peer_activity_no_map), Toast.LENGTH_SHORT).show();
		}
		// Mall feature flags: route support and indoor location decide which buttons stay enabled.
		mMallConfig = new MallConfigDB(getActivity()).getMallConfig();

		mImageViews = new ArrayList<ImageView>();
		RED = getResources().getColor(R.color.red_bg);
		GREY = getResources().getColor(R.color.map_grey_bg);

		setupViews();

		setOnClickListener();

		// Runs after setOnClickListener because attaching a click listener marks a view clickable
		// again, which would undo the setClickable(false) calls in this method.
		isMapFunctionSupported();
		
		setupMapView();
		// Asynchronous: mfloorData stays empty until getMallFloorResult runs, so floor-name
		// lookups made before then find nothing.
		requestMallFloorList();
		
		// Shows a caller-supplied floor name at once, before the floor list response arrives.
		if (null != floorname && !floorname.isEmpty()) {
			txt_floor.setText(floorname);
		}

		// Pick mode drops the map margin and skips automatic following; any other mode keeps the
		// margin and starts following.
		if (mType == 3) {
			mMapView.setMargin(false);
		} else {
			mMapView.setMargin(true);
			startNavigationOnStart();
		}

		// Replaces the point object, so anything selected before this call is discarded.
		mChoosedPoint = new MapPoint();

		// 显示商户位置
		if (sid != 0) {
			// With a shop id given, fetches its card and draws its pop icon on the map.
			requestShopInfo("" + sid);
			mMapView.drawPopImage(true, "" + sid);
		}
		mMapBottonMenu.setVisibility(View.GONE);

		// Deltas are in pixels: Y goes from 250 to 0, so the card rises into place over 600 ms.
		mShowAction = new TranslateAnimation(0, 0, 250, 0);
		mShowAction.setDuration(600);
	}

	/**
	 * With indoor location disabled, the follow button is greyed and made unclickable. Otherwise
	 * following starts and isTraced is set directly, without calling setTraceStatus and without
	 * logging a behaviour event; for mid "53" the label uses the navigation wording instead of
	 * follow.
	 */
	private void startNavigationOnStart() {
		if (!mMallConfig.getIndoorLocation()) {
			mFollowText.setClickable(false);
			mFollowText.setTextColor(getResources().getColor(R.color.grey_b3));
			mFollowText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_follow_grey, 0, 0, 0);
		} else {
			mMapView.requestNavLocation(LocationTypeConfig.getLocationType(mActivity));
			isTraced = true;
			mFollowText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_stop, 0, 0, 0);
			if (Common.getMid(mActivity).equals("53")) {
				mFollowText.setText(getResources().getString(R.string.map_peer_activity_stop_nav));
			} else {
				mFollowText.setText(getResources().getString(R.string.map_peer_activity_stop_follow));
			}
		}
	}

	/**
	 * Parses both endpoints from their save strings and sends the route request at once, using the
	 * current route mode in choose.
	 */
	public void setNavigationPoint(String sStart, String sEnd) {
		mStartPoint = new MapPoint(sStart);
		mStopPoint = new MapPoint(sEnd);
		requestPath(mStartPoint, mStopPoint);
	}

	/**
	 * When Common.checkMall returns 27, the floor, nearby, back and search controls come from the
	 * alternate header in initCydycHeader; otherwise they come from the common header. The map,
	 * card and panel views below are shared by both layouts.
	 */
	protected void setupViews() {
		mCydycHeader = view.findViewById(R.id.map_header_cydyc);
		mCommonHeader = view.findViewById(R.id.map_header);
		if (Common.checkMall(mActivity) == 27) {
			mSearchLin = (LinearLayout) view.findViewById(R.id.search_lin);
			initCydycHeader();
		} else {
			mSearchLin = (LinearLayout) view.findViewById(R.id.search_lin);
			btnBack = (LinearLayout) view.findViewById(R.id.new_back);

			if (!isShowBack) {
				btnBack.setVisibility(View.INVISIBLE);
			}

			// Stops following before opening search. The result is matched in onActivityResult by
			// SearchActivity.SEARCH_RESULT_CODE, not by request code 1.
			mSearchLin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					MapPeerFragment.this.setTraceStatus(false);
					Intent intent = new Intent(mActivity, SearchActivity.class);
					intent.putExtra("str", "");
					intent.putExtra("hint", getResources().getString(R.string.map_peer_activity_search_name_or_brank));
					intent.putExtra("type", 3);
					startActivityForResult(intent, 1);
				}
			});

			// Returns the floor currently shown so the caller can reopen on it, after stopping
			// location updates.
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mMapView.stopNavLocaiton(LocationTypeConfig.getLocationType(mActivity));
					Intent intent = new Intent();
					intent.putExtra("floorId", mFloorId);
					intent.putExtra("floorName", floorname);
					mActivity.setResult(SHOP_LIST, intent);
					mActivity.finish();
				}
			});

			// These controls exist only in the common header; initCydycHeader assigns the same
			// fields from its own layout.
			txt_floor = (TextView) view.findViewById(R.id.txt_floor);
			mFloorImg = (ImageView) view.findViewById(R.id.floor_img);
			btnQueryfloor = (LinearLayout) view.findViewById(R.id.shoplist_searchfloorcon);

			mNearImg = (ImageView) view.findViewById(R.id.near_img);
			btnQueryPublic = (LinearLayout) view.findViewById(R.id.shoplist_nearpubliccon);
			txt_public = (TextView) view.findViewById(R.id.txt_nearpublic);
		}

		mTrangleView = view.findViewById(R.id.map_floor_choose_hide);

		mMapPathLayout = (LinearLayout) view.findViewById(R.id.map_path_layout);

		mShopCardPromotionLayout = (LinearLayout) view.findViewById(R.id.shop_info_card_promotion_layout);

		mShopAddrText = (TextView) view.findViewById(R.id.shop_info_addr);

		mShopLogoImg = (NetworkImageView) view.findViewById(R.id.shop_info_logo);
		mShopNameText = (TextView) view.findViewById(R.id.shop_info_name);
		mShopTypeText = (TextView) view.findViewById(R.id.shop_info_shop_type);
		
		// INVISIBLE rather than GONE keeps the route bar's space in the layout for these two mall
		// ids.
		if (Common.getMid(mActivity).equals("83") || Common.getMid(mActivity).equals("68")) {
			mMapPathLayout.setVisibility(View.INVISIBLE);
		}
		mPathText = (TextView) view.findViewById(R.id.map_path_text);
		mFollowText = (TextView) view.findViewById(R.id.map_follow_text);
		mPromotionText = (TextView) view.findViewById(R.id.map_promotion_text);
		mCancelNavigation = (TextView) view.findViewById(R.id.cancel_navigation);
		mMapBottonMenu = (LinearLayout) view.findViewById(R.id.shoplist_bottom_menu);

		mPublicFacility = view.findViewById(R.id.map_public_facility);
		mPublicFacilityOk = (TextView) mPublicFacility.findViewById(R.id.public_facility_ok);
		mPublicFacilityText = (TextView) mPublicFacility.findViewById(R.id.public_facility_logo);

		mLoadingView = (LoadingView) view.findViewById(R.id.map_loadingpage);
		mShopBasicInfoView = view.findViewById(R.id.shoplist_shop_info);

		mMerchantDetailText = (TextView) mShopBasicInfoView.findViewById(R.id.shop_info_detail_text);
		mMerchantGotoText = (TextView) mShopBasicInfoView.findViewById(R.id.shop_info_go_there_text);
		mShopBottomMenu = mShopBasicInfoView.findViewById(R.id.shop_info_bottom_menu);
		mShopInfoOk = mShopBasicInfoView.findViewById(R.id.shop_info_ok);
		mShopLocationIconView = mShopBasicInfoView.findViewById(R.id.shop_info_location_icon);

		// 楼层选择 -- BEGIN --
		floor_item = (LinearLayout) view.findViewById(R.id.floor_items);
		mListViewFloor = (ListView) view.findViewById(R.id.shopfloor);
		shopfloorCon = view.findViewById(R.id.shoplist_shopfloorcon);
		// The array is filled in place later by getMallFloorResult rather than replaced, and the
		// rows' "selected" flags drive the list highlighting after notifyDataSetChanged.
		mfloorData = new JSONArray();
		floorAdapter = new ShopFloorAdapter(mActivity, mfloorData, R.layout.floor_list_right_item);

		mListViewFloor.setAdapter(floorAdapter);
		// 楼层选择 -- END --

		// 公共设施
		shopPublicCon = view.findViewById(R.id.shoplist_nearpublicalert);

		// Pick mode: hides browsing controls, wires shop_info_ok to this fragment, and relabels
		// the facility button as a confirm action. Outside pick mode shop_info_ok is hidden.
		if (mType == 3) {
			btnQueryPublic.setVisibility(View.GONE);
			mSearchLin.setVisibility(View.GONE);
			mMapBottonMenu.setVisibility(View.GONE);
			mShopBottomMenu.setVisibility(View.GONE);
			mShopInfoOk.setOnClickListener(this);
			mTrangleView.setVisibility(View.GONE);
			mPublicFacilityOk.setText(getResources().getString(R.string.map_peer_activity_confrim_choose));
			mPublicFacilityOk.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_sure_shop_choose, 0, 0);
		} else {
			mShopInfoOk.setVisibility(View.GONE);
		}

		setNearFilterClickListener();
	}

	/**
	 * Swaps to the alternate header and points the floor and nearby fields at its views, so the
	 * rest of the code works the same with either header.
	 */
	private void initCydycHeader() {
		mCydycHeader.setVisibility(View.VISIBLE);
		mCommonHeader.setVisibility(View.GONE);
		mHeader = (Header) view.findViewById(R.id.cydyc_map_header);

		mHeader.setHeaderText(getResources().getString(R.string.map_peer_activity_map));
		mHeader.setLineGone();
		mHeader.setRightImg(R.drawable.ic_search_title);
		mHeader.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mMapView.stopNavLocaiton(LocationTypeConfig.getLocationType(mActivity));
				Intent intent = new Intent();
				intent.putExtra("floorId", mFloorId);
				intent.putExtra("floorName", floorname);
				mActivity.setResult(SHOP_LIST, intent);
				mActivity.finish();
			}
		});

		mHeader.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mActivity, SearchActivity.class);
				intent.putExtra("str", "");
				intent.putExtra("hint", getResources().getString(R.string.map_peer_activity_search_name_or_brank));
				intent.putExtra("type", 3);
				startActivityForResult(intent, 1);
			}
		});

		// 楼层选择 -- BEGIN --
		txt_floor = (TextView) view.findViewById(R.id.cydyc_map_txt_floor);
		btnQueryfloor = (LinearLayout) view.findViewById(R.id.cydyc_map_searchfloorcon);
		mFloorImg = (ImageView) view.findViewById(R.id.cydyc_map_floor_img);
		// 楼层选择 -- END --

		// 公共设施 -- BEGIN
		mNearImg = (ImageView) view.findViewById(R.id.cydyc_map_near_img);
		btnQueryPublic = (LinearLayout) view.findViewById(R.id.cydyc_map__nearpubliccon);
		txt_public = (TextView) view.findViewById(R.id.cydyc_map_txt_nearpublic);
	}

	/**
	 * This fragment is the single click dispatcher; onClick tells the sources apart by view id.
	 */
	private void setOnClickListener() {
		mListViewFloor.setOnItemClickListener(this);
		mPathText.setOnClickListener(this);
		mFollowText.setOnClickListener(this);
		mPromotionText.setOnClickListener(this);
		mCancelNavigation.setOnClickListener(this);
		mMerchantDetailText.setOnClickListener(this);
		mMerchantGotoText.setOnClickListener(this);
		btnQueryPublic.setOnClickListener(this);

		btnQueryfloor.setOnClickListener(this);
		// Passing null still marks these panels clickable, so taps on an open panel are consumed
		// by it instead of reaching views beneath.
		shopPublicCon.setOnClickListener(null);
		shopfloorCon.setOnClickListener(null);
		mPublicFacilityOk.setOnClickListener(this);

		if (Common.getMid(mActivity).equals("53")) {
			mFollowText.setText(getResources().getString(R.string.map_peer_activity_start_nav));
		} else {
			mFollowText.setText(getResources().getString(R.string.map_peer_activity_start_follow));
		}
	}

	/**
	 * The six facility filter rows share one handler in onClick, which sends them to
	 * nearFilterListener.
	 */
	public void setNearFilterClickListener() {
		mDirectElevatorLayout = (LinearLayout) view.findViewById(R.id.direct_elevator_layout);
		mEscalatorLayout = (LinearLayout) view.findViewById(R.id.escalator_layout);
		mStairsLayout = (LinearLayout) view.findViewById(R.id.stairs_layout);
		mToiletLayout = (LinearLayout) view.findViewById(R.id.toilet_layout);
		mParkLotLayout = (LinearLayout) view.findViewById(R.id.park_lot_layout);
		mInfomDeskLayout = (LinearLayout) view.findViewById(R.id.infom_desk_layout);

		mDirectElevatorLayout.setOnClickListener(this);
		mEscalatorLayout.setOnClickListener(this);
		mStairsLayout.setOnClickListener(this);
		mToiletLayout.setOnClickListener(this);
		mParkLotLayout.setOnClickListener(this);
		mInfomDeskLayout.setOnClickListener(this);
	}

	/**
	 * Without route support, the path, go-there and facility confirm buttons are greyed; without
	 * indoor location, the follow button is greyed.
	 */
	private void isMapFunctionSupported() {
		Common.println("xionghy-isMapRouteSupported: " + mMallConfig.isHaveMapRoute());
		if (!mMallConfig.isHaveMapRoute()) {
			mPathText.setClickable(false);
			mPathText.setTextColor(getResources().getColor(R.color.grey_b3));
			mPathText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_path_grey, 0, 0, 0);

			mMerchantGotoText.setClickable(false);
			mMerchantGotoText.setTextColor(getResources().getColor(R.color.grey_b3));
			mMerchantGotoText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_path_grey, 0, 0, 0);
			
			mPublicFacilityOk.setClickable(false);
			mPublicFacilityOk.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_path_grey, 0, 0);
		}

		if (!mMallConfig.getIndoorLocation()) {
			mFollowText.setClickable(false);
			mFollowText.setTextColor(getResources().getColor(R.color.grey_b3));
			mFollowText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_follow_grey, 0, 0, 0);
		}
	}

	/**
	 * True when the shop card, the facility card, the floor panel or the nearby panel is VISIBLE;
	 * INVISIBLE and GONE both count as closed.
	 */
	public boolean checkPopLayer() {
		boolean mShopBasicInfoBool = mShopBasicInfoView.getVisibility() == View.VISIBLE ? true : false;
		// 2.public facility visible
		boolean mPublicFacilityBool = mPublicFacility.getVisibility() == View.VISIBLE ? true : false;

		boolean shopfloorConBool = shopfloorCon.getVisibility() == View.VISIBLE ? true : false; // 当前楼层选框
		boolean shopPublicConBool = shopPublicCon.getVisibility() == View.VISIBLE ? true : false; // 附近选框

		return (mShopBasicInfoBool || mPublicFacilityBool || shopfloorConBool || shopPublicConBool) ? true : false;
	}

	/**
	 * Closes all four overlays and resets both dropdown arrows to the closed image.
	 */
	@SuppressWarnings("deprecation")
	public void closePopLayer() {
		mShopBasicInfoView.setVisibility(View.GONE);
		mPublicFacility.setVisibility(View.GONE);
		shopfloorCon.setVisibility(View.GONE);
		mFloorImg.setImageResource(R.drawable.bottom_style);

		shopPublicCon.setVisibility(View.GONE);
		mNearImg.setImageResource(R.drawable.bottom_style);
	}

	/**
	 * Hides both cards with INVISIBLE on every resume; the null check stands in for "views already
	 * set up".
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
	 * Does nothing, including leaving isTraced alone, when indoor location is off. Otherwise it
	 * starts or stops map location updates, records the matching behaviour event, and switches the
	 * icon and label.
	 */
	private void setTraceStatus(boolean trace) {
		if (mMallConfig.getIndoorLocation()) {
			if (mMapView != null) {
				if (trace) {
					mMapView.requestNavLocation(LocationTypeConfig.getLocationType(mActivity));
				} else {
					mMapView.stopNavLocaiton(LocationTypeConfig.getLocationType(mActivity));
				}
			}
			if (trace) {
				mFollowText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_stop, 0, 0, 0);
				Common.uploadBehavior(mActivity, UserActions.UserActionEnum.MapStartNavigation, getClass().toString().replace("class ", ""));
				if (Common.getMid(mActivity).equals("53")) {
					mFollowText.setText(getResources().getString(R.string.map_peer_activity_stop_nav));
				} else {
					mFollowText.setText(getResources().getString(R.string.map_peer_activity_stop_follow));
				}
			} else {
				Common.uploadBehavior(mActivity, UserActions.UserActionEnum.MapEndNavigation, getClass().toString().replace("class ", ""));
				mFollowText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_follow, 0, 0, 0);
				if (Common.getMid(mActivity).equals("53")) {
					mFollowText.setText(getResources().getString(R.string.map_peer_activity_start_nav));
				} else {
					mFollowText.setText(getResources().getString(R.string.map_peer_activity_start_follow));
				}
			}
			isTraced = trace;
		}
	}

	/**
	 * Marks only the row whose ID string equals mFloorId. getString turns a numeric ID into text,
	 * so mFloorId "3" matches ID 3. The floor label changes only when floorname is non-empty.
	 */
	private void setChooseFloor() {

		for (int i = 0; i < mfloorData.length(); i++) {
			try {
				String f = mfloorData.getJSONObject(i).getString("ID");
				if (!f.equals(mFloorId)) {
					mfloorData.getJSONObject(i).put("selected", false);
				} else {
					mfloorData.getJSONObject(i).put("selected", true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (null != floorname && !floorname.isEmpty()) {
			txt_floor.setText(floorname);
		}
		floorAdapter.notifyDataSetChanged();
	}

	/**
	 * The building loads only for a real floor id; "-99" or an empty id leaves the map unloaded
	 * here.
	 */
	protected void setupMapView() {
		mMapView = (MapView) view.findViewById(R.id.mapView);
		Common.println("sid:" + sid + ":floorname:" + floorname + ":strShopName:" + strShopName + ":floorId:" + mFloorId);
		if (!StringUtil.isEmpty(mFloorId) && !mFloorId.equals("-99")) {
			mMapView.loadBuilding(mid,mFloorId);
		}
		mMapView.setLocationIconResId(R.drawable.ic_map_arrow_2x);
		// These are static Config fields, so the colours apply to every MapView in the process,
		// not just this one.
		Config.MapViewBackgroundColor = Color.WHITE;
		Config.KMapViewHighlightBorderColor=getResources().getColor(R.color.map_high_light);
		com.brinotra.map.config.Config.KMapViewPoiNameColor=Color.BLACK;
		// Listeners are registered before any load can finish, so map callbacks always reach this
		// fragment.
		mMapView.setAreaDrawer(new MyAreaDrawer());

		mMapView.setOnPoiChangedListener(mMapViewPoiChangedListener);
		mMapView.setOnMapChangedListener(mMapViewMapChangedListener);
		mMapView.setOnGestureListener(new InnerGestureListener());
		mMapView.setOnMapLoadListener(new mapLoadListener());

		// If the map is already ready, the shop pop icon is drawn now; otherwise
		// mapLoadListener.onMapReady draws it.
		if (mMapView.isMapReady()) {
			if(sid>0){
				Common.println("MapShowActivity-"+new String[] { "" + sid }.toString()+mFloorId);
				mMapView.drawPopImages(true, new String[] { "" + sid });
			}
		}
	}

	/**
	 * Custom fills: highlighted areas use RED, and focused merchant or parking areas use GREY.
	 * When an area has a matrix, it is applied between save and restore so the transform does not
	 * carry over to later draws.
	 */
	class MyAreaDrawer extends DefaultAreaDrawer {

		/**
		 * Non-highlighted areas draw nothing here.
		 */
		@Override
		public void drawHighlight(Canvas c, Area area) {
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

		/**
		 * Merchant and parking areas are always filled GREY when focused; other types are filled
		 * Color.GRAY only when they are also highlighted.
		 */
		@Override
		public void drawFocus(Canvas c, Area area) {
			if (area.getType() == Poi.TPoiType.merchant || area.getType() == Poi.TPoiType.parking) {
				Paint paint = new Paint();
				paint.setColor(GREY);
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
			} else if (area.isHighlight()) {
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

	/**
	 * Only floor changes are acted on: they update the floor id and label.
	 */
	final OnMapChangedListener mMapViewMapChangedListener = new OnMapChangedListener() {
		@Override
		public void onZoomChanged(float level) {
			Log.v("MapActivity", "onZoomChanged: level=" + level);
		}

		// Integer.valueOf(floorId) throws for a non-numeric id. If no row matches, for example
		// because the floor list has not loaded yet, the label is blanked and floorname becomes
		// empty.
		@Override
		public void onFloorChanged(final String buildingId, final String floorId) {

			// The update runs through mHandler so the label and list changes happen on that
			// handler's looper, not inside the map's callback.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					String strFloorName = "";
					// mFloorId is set before the lookup so setChooseFloor marks the new floor.
					mFloorId = floorId;
					// 楼层名称显示
					for (int i = 0; i < mfloorData.length(); i++) {
						JSONObject obj = mfloorData.optJSONObject(i);
						if (null != obj) {
							if (obj.optInt("ID") == Integer.valueOf(floorId)) {
								strFloorName = obj.optString("Name");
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

		@Override
		public void onVisibleAreaChanged(RectF visibleArea, Rect viewPort) {
			PointF ptMap = new PointF();
			ptMap.x = 10;
			ptMap.y = 10;
		}
	};

	/**
	 * A null poi clears the selection. A non-null poi, unless a route is showing, fills
	 * mChoosedPoint from the poi and the current floor, then branches on the POI type.
	 */
	final OnPoiChangedListener mMapViewPoiChangedListener = new OnPoiChangedListener() {

		@Override
		public void onPoiChanged(Poi poi, Point point, boolean isShowBubble) {
			// Clears the shop card, all pop icons and any nearby-facility focus, and resets the
			// chosen filter type to none.
			if (poi == null) {
				if (mShopBasicInfoView.getVisibility() == View.VISIBLE) {
					mShopBasicInfoView.setVisibility(View.GONE);
				}
				mMapView.drawPopImages(false, null);
				mChoosedPoiType = Poi.TPoiType.none;
				mMapView.setPoiFocus(mChoosedPoiType, false);
			} else {
				if (!isNavgationOn) {
					if (mChoosedPoint == null) {
						mChoosedPoint = new MapPoint();
					}
					mChoosedPoint.setName(poi.getName());
					mChoosedPoint.setX(poi.getX());
					mChoosedPoint.setY(poi.getY());
					mChoosedPoint.setFid(mFloorId);
					mChoosedPoint.setFloorName(floorname);
					strShopName = poi.getName();
					// A non-empty id is parsed as an integer, so a non-numeric id throws here; the
					// id is also kept in sid for the details and navigation screens.
					if(poi.getId()!=null && !"".equals(poi.getId())){
						sid = Integer.valueOf(poi.getId());
					    mMapView.drawPopImage(true, ""+sid);
					}
					
					// In pick mode the confirm button appears for any tapped POI.
					if (mType == 3) {
						mShopInfoOk.setVisibility(View.VISIBLE);
					}
					// Merchants fetch their card from the server, and setShopBaseInfo shows it
					// when the response arrives.
					if (poi.getType() == Poi.TPoiType.merchant) {
						String strsid = poi.getId();
						requestShopInfo(strsid);
					} else if (poi.getType() == Poi.TPoiType.elevator || poi.getType() == Poi.TPoiType.escalator || poi.getType() == Poi.TPoiType.stair
							|| poi.getType() == Poi.TPoiType.toilet || poi.getType() == Poi.TPoiType.service || poi.getType() == Poi.TPoiType.parking) {

						// Facilities take the map's current floor id and get a local card from
						// setPublicFacilities; no server request is made.
						strShopName = getResources().getString(R.string.map_peer_activity_public_facilities);
						mChoosedFloorId = Integer.valueOf(mMapView.getCurFloor().getId());
						Common.println("MapActivity" + poi.getName() + "; fid: " + mChoosedFloorId + " <X,Y>: " + poi.getX() + "-" + poi.getY());
						setPublicFacilities(poi.getType());
						mMapBottonMenu.setVisibility(View.GONE);

					} else if (poi.getType() == Poi.TPoiType.none) {
						// A POI of type none closes whichever card is showing.
						if (mShopBasicInfoView != null) {
							if (mShopBasicInfoView.isShown()) {
								mShopBasicInfoView.setVisibility(View.GONE);
							}
						}

						if (mPublicFacility.isShown()) {
							mPublicFacility.setVisibility(View.GONE);
						}
					}
				}
			}
		}
	};

	/**
	 * Active nearby filter type, kept in step with the map focus in nearFilterListener and reset
	 * on empty taps.
	 */
	private Poi.TPoiType mChoosedPoiType = Poi.TPoiType.none;
	/**
	 * Whether the active filter's focus is turned on; tapping the same filter twice flips it.
	 */
	private boolean isNearbyChoosed = false;

	/**
	 * The soft keyboard is closed before every click so it never covers the panels.
	 */
	@Override
	public void onClick(View v) {
		SystemInfoUtil.closeBoard(mActivity); // 隐藏键盘
		if (v.getId() == R.id.map_follow_text) {
			trace_click();
		} else if (v.getId() == R.id.map_path_text) {
			// request_type 1 asks the navigation screen to pick both endpoints; its result returns
			// with REQUEST_CODE and is handled by parsePathData.
			Intent i = new Intent(mActivity, MapNavigationActivity.class);
			i.putExtra("request_type", 1);
			i.putExtra("mypos_name", getResources().getString(R.string.map_peer_activity_my_position));
			startActivityForResult(i, REQUEST_CODE);
		} else if (v.getId() == R.id.shoplist_searchfloorcon || v.getId() == R.id.cydyc_map_searchfloorcon) {
			// Both cards are made INVISIBLE before a dropdown toggles, so a card never sits over
			// an open panel.
			mPublicFacility.setVisibility(View.INVISIBLE);
			mShopBasicInfoView.setVisibility(View.INVISIBLE);
			
			// Toggle: an open panel closes; a closed one opens after hideAllAlertCon shuts the
			// other panel, so at most one dropdown is open at a time.
			if (shopfloorCon.isShown()) {
				mFloorImg.setImageResource(R.drawable.bottom_style);
				shopfloorCon.setVisibility(View.GONE);
			} else {
				mFloorImg.setImageResource(R.drawable.top_style);
				hideAllAlertCon();
				shopfloorCon.setVisibility(View.VISIBLE);
			}
			// Drawable alpha runs 0 to 255, so 80 gives the floor list background roughly 31
			// percent opacity.
			floor_item.getBackground().setAlpha(80);
			
		} else if (v.getId() == R.id.shoplist_nearpubliccon || v.getId() == R.id.cydyc_map__nearpubliccon) {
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
			
		} else if (v.getId() == R.id.direct_elevator_layout || v.getId() == R.id.escalator_layout || v.getId() == R.id.stairs_layout
				|| v.getId() == R.id.toilet_layout || v.getId() == R.id.park_lot_layout || v.getId() == R.id.infom_desk_layout) {

			// The row id selects the facility type in nearFilterListener.
			nearFilterListener(v.getId());

		} else if (v.getId() == R.id.shop_info_go_there_text) {
			startGotoActivity();
		} else if (v.getId() == R.id.public_facility_ok) { // choose public
			// In pick mode the facility button returns the point; otherwise it opens navigation to
			// it.
			if (mType == 3) {
				mapChooseFinish();
			} else {
				startGotoActivity();
			}
		} else if (v.getId() == R.id.shop_info_ok) {
			mapChooseFinish();
		} else if (v.getId() == R.id.map_promotion_text) {
			// Each press flips the state. Turning it on while the map is not showing promotions
			// requests them for the current floor, and setPromotionIcons draws them when the
			// response arrives.
			mPromotionChoosed = !mPromotionChoosed;

			if (mPromotionChoosed) {
				mPromotionText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_hui_choosed, 0, 0, 0);
				if (mMapView.getPromotion()) {
					mMapView.setPromotion(false);
				} else {
					requestFloorPromotion(mid, mFloorId);
				}
			} else {
				// Turning the button off always hides the map's promotion icons.
				mPromotionText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_hui, 0, 0, 0);
				mMapView.setPromotion(false);
			}
		} else if (v.getId() == R.id.cancel_navigation) {
			// Ends the route: clears isNavgationOn so POI taps work again, restores the shop menu,
			// clears the drawn path and stops location updates.
			Common.uploadBehavior(mActivity, UserActions.UserActionEnum.MapEndNavigation, getClass().toString().replace("class ", ""));
			isNavgationOn = false;
			mCancelNavigation.setVisibility(View.GONE);
			mShopBottomMenu.setVisibility(View.VISIBLE);
			mMapView.clearPath();
			mMapView.stopNavLocaiton(LocationTypeConfig.getLocationType(mActivity));

		} else if (v.getId() == R.id.shop_info_detail_text) {

			// Opens the details screen for the shop stored in sid.
			Intent intent = new Intent(mActivity, ShopDetailsActivityV5.class);
			// The flags start the details screen in a new task, clearing anything above an
			// existing instance.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.putExtra("sid", sid);
			startActivity(intent);
		}
	}

	private boolean checkSystemVersion() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	/**
	 * The same save string goes under two keys for the receiver; the host activity finishes right
	 * after.
	 */
	private void mapChooseFinish() {
		Intent i = new Intent();
		i.putExtra("map_choosed_point", mChoosedPoint.asSaveString());
		i.putExtra("choosed_point", mChoosedPoint.asSaveString());
		mActivity.setResult(RESULT_CODE, i);
		mActivity.finish();
	}

	/**
	 * request_type 2 opens navigation with this shop as the destination; the chosen point is
	 * attached only when one exists.
	 */
	private void startGotoActivity() {
		Common.println("xionghy-startGotoActivity----------");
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
	 * The first tap on a filter focuses that facility type and marks its row. A second tap on the
	 * same filter flips isNearbyChoosed and clears it. For example, the first toilet tap sets the
	 * type to toilet with focus on; the second tap turns focus off, clears all row backgrounds and
	 * resets the type to none.
	 */
	private void nearFilterListener(int id) {

		String nearTitle = "";
		Poi.TPoiType type = Poi.TPoiType.none;

		if (id == R.id.direct_elevator_layout) {
			nearTitle = getResources().getString(R.string.map_peer_activity_lifts);
			type = Poi.TPoiType.elevator;
		} else if (id == R.id.escalator_layout) {
			nearTitle = getResources().getString(R.string.map_peer_activity_escalator);
			type = Poi.TPoiType.escalator;
		} else if (id == R.id.stairs_layout) {
			nearTitle = getResources().getString(R.string.map_peer_activity_step_ladder);
			type = Poi.TPoiType.stair;
		} else if (id == R.id.toilet_layout) {
			nearTitle = getResources().getString(R.string.map_peer_activity_bathroom);
			type = Poi.TPoiType.toilet;
		} else if (id == R.id.infom_desk_layout) {
			nearTitle = getResources().getString(R.string.map_peer_activity_service_desk);
			type = Poi.TPoiType.service;
		} else if (id == R.id.park_lot_layout) {
			nearTitle = getResources().getString(R.string.map_peer_activity_parking);
			type = Poi.TPoiType.parking;
		}

		// Repeat tap: focus is dropped through type none, and the filter state returns to none.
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
			// The old type's focus is turned off before the new type is focused, so only one
			// facility type is focused at a time.
			mMapView.setPoiFocus(mChoosedPoiType, false);
			isNearbyChoosed = true;
			setNearbyStatus(type);

			mChoosedPoiType = type;
			mMapView.setPoiFocus(mChoosedPoiType, isNearbyChoosed);

			if (null != nearTitle) {
				txt_public.setText(nearTitle);
				mNearImg.setImageResource(R.drawable.bottom_style);
			}
			hideAllAlertCon();
		}
	}

	/**
	 * Exactly one filter row gets the selected background and the other five are cleared; type
	 * none matches no branch and changes nothing.
	 */
	private void setNearbyStatus(Poi.TPoiType type) {
		if (type == Poi.TPoiType.elevator) {
			mDirectElevatorLayout.setBackgroundResource(R.drawable.ic_nearby_choose);
			mEscalatorLayout.setBackground(null);
			mStairsLayout.setBackground(null);
			mToiletLayout.setBackground(null);
			mInfomDeskLayout.setBackground(null);
			mParkLotLayout.setBackground(null);
		} else if (type == Poi.TPoiType.escalator) {
			mEscalatorLayout.setBackgroundResource(R.drawable.ic_nearby_choose);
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
		} else if (type == Poi.TPoiType.parking) {
			mParkLotLayout.setBackgroundResource(R.drawable.ic_nearby_choose);
			mDirectElevatorLayout.setBackground(null);
			mEscalatorLayout.setBackground(null);
			mStairsLayout.setBackground(null);
			mToiletLayout.setBackground(null);
			mInfomDeskLayout.setBackground(null);
		}
	}

	/**
	 * Returns whether either dropdown was on screen before everything was hidden. isShown also
	 * checks the ancestors' visibility, so a panel inside a hidden parent counts as not shown.
	 */
	protected boolean hideAllAlertCon() {
		boolean shopfloorConBool = shopfloorCon.isShown();
		boolean shopPublicConBool = shopPublicCon.isShown();
		mPublicFacility.setVisibility(View.GONE);
		mShopBasicInfoView.setVisibility(View.GONE);
		shopfloorCon.setVisibility(View.GONE);
		shopPublicCon.setVisibility(View.GONE);
		return shopfloorConBool || shopPublicConBool;
	}

	/**
	 * Fills mChoosedPoint with a localised name, the public-facilities category and an unknown
	 * address. For a type not listed, id stays 0, and a 0 resource in
	 * setCompoundDrawablesWithIntrinsicBounds means no icon.
	 */
	private void setPublicFacilities(Poi.TPoiType type) {
		int id = 0;
		if (type == Poi.TPoiType.elevator) {
			mChoosedPoint.setName(getResources().getString(R.string.map_peer_activity_elevator));
			mChoosedPoint.setIndustry(getResources().getString(R.string.map_peer_activity_public_facilities));
			mChoosedPoint.setAddr(getResources().getString(R.string.map_peer_activity_unknown));
			id = R.drawable.elevator;
		} else if (type == Poi.TPoiType.escalator) {
			mChoosedPoint.setName(getResources().getString(R.string.map_peer_activity_escalator));
			mChoosedPoint.setIndustry(getResources().getString(R.string.map_peer_activity_public_facilities));
			mChoosedPoint.setAddr(getResources().getString(R.string.map_peer_activity_unknown));
			id = R.drawable.ic_staircase;
		} else if (type == Poi.TPoiType.stair) {
			mChoosedPoint.setName(getResources().getString(R.string.map_peer_activity_stairs));
			mChoosedPoint.setIndustry(getResources().getString(R.string.map_peer_activity_public_facilities));
			mChoosedPoint.setAddr(getResources().getString(R.string.map_peer_activity_unknown));
			id = R.drawable.ic_stepladder;
		} else if (type == Poi.TPoiType.toilet) {
			mChoosedPoint.setName(getResources().getString(R.string.map_peer_activity_washroom));
			mChoosedPoint.setIndustry(getResources().getString(R.string.map_peer_activity_public_facilities));
			mChoosedPoint.setAddr(getResources().getString(R.string.map_peer_activity_unknown));
			id = R.drawable.ic_toilet;
		} else if (type == Poi.TPoiType.service) {
			mChoosedPoint.setName(getResources().getString(R.string.map_peer_activity_service_desk));
			mChoosedPoint.setIndustry(getResources().getString(R.string.map_peer_activity_public_facilities));
			mChoosedPoint.setAddr(getResources().getString(R.string.map_peer_activity_unknown));
			id = R.drawable.ic_service;
		} else if (type == Poi.TPoiType.parking) {
			mChoosedPoint.setName(getResources().getString(R.string.map_peer_activity_parking));
			mChoosedPoint.setIndustry(getResources().getString(R.string.map_peer_activity_public_facilities));
			mChoosedPoint.setAddr(getResources().getString(R.string.map_peer_activity_unknown));
			id = R.drawable.ic_port;
		}

		// Shows the facility card and hides the shop card and its location pin, so only one card
		// is on screen.
		mPublicFacility.setVisibility(View.VISIBLE);
		mPublicFacilityText.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
		mPublicFacilityText.setText(mChoosedPoint.getName());
		mShopLocationIconView.setVisibility(View.INVISIBLE);
		mShopBasicInfoView.setVisibility(View.INVISIBLE);
		mMapBottonMenu.setVisibility(View.GONE);
	}

	public void trace_click() {
		// If the Wi-Fi check fails, following is always turned off.
		if (!Common.checkWifiisOpenShowAlert(mActivity)) {
			setTraceStatus(false);
		} else {
			// Following toggles only when the map has finished loading; isTraced flips first and
			// then the new state is applied.
			if (null != mMapView && mMapView.isMapReady()) {
				isTraced = !isTraced;
				// 开始追踪
				setTraceStatus(isTraced);
			}
		}
	}

	public void zoomin_click() {
		mMapView.zoomIn();
	}

	public void zoomout_click() {
		mMapView.zoomOut();
	}

	/**
	 * Returns false when the press only closed the shop card. Otherwise it stops location updates,
	 * hands the current floor back with SHOP_LIST, finishes the activity and returns true.
	 */
	public boolean onBackDown() {
		// 停止定位
		boolean isBack = true;
		// Only the shop card is closed on back; other panels do not block leaving.
		if (mShopBasicInfoView.getVisibility() == View.VISIBLE) {
			mShopBasicInfoView.setVisibility(View.GONE);
			isBack = false;
		} else {
			mFloorImg.setImageResource(R.drawable.bottom_style);
			if (null != mMapView) {
				mMapView.stopNavLocaiton(LocationTypeConfig.getLocationType(mActivity));
			}
			Intent intent = new Intent();
			intent.putExtra("floorId", mFloorId);
			intent.putExtra("floorName", floorname);
			mActivity.setResult(SHOP_LIST, intent);
			mActivity.finish();
		}
		return isBack;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isTraced) {
			mMapView.requestNavLocation(LocationTypeConfig.getLocationType(mActivity));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Each call makes a new dialog and replaces mLoadingDlg. The route callbacks close it, and its
	 * cancel button dismisses it.
	 */
	private void createLoadingDialog() {
		mLoadingDlg = new LoadingDialog();
		mLoadingDlg.progressDialogShowIsCancelable(mActivity, getResources().getString(R.string.map_peer_activity_getting_path_data), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLoadingDlg.progressDialogDismiss();
			}
		});
	}

	/**
	 * Search results are matched by result code regardless of request code; other results are
	 * handled only when they carry REQUEST_CODE.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == SearchActivity.SEARCH_RESULT_CODE) {
			if (null != data) {
				// A missing sid extra gives -1, so no map load or highlight happens; the shop info
				// request is still sent with "-1".
				sid = data.getIntExtra("sid", -1);
				floorname = data.getStringExtra("floorname");
				mFloorId = data.getStringExtra("floor");
				strShopName = data.getStringExtra("strShopName");
				Common.println("sid:" + sid + ":floorname:" + floorname + ":floorId:" + mFloorId + ":strShopName:" + strShopName);
				requestShopInfo("" + sid);
				// The map switches floors only for a real shop with a floor id; otherwise it stays
				// on the current floor.
				if(null != mFloorId && !"".equals(mFloorId) && sid > 0){
					mMapView.loadMap(mFloorId);
				}
				
				// A missing floor falls back to "0" for the lookup below; Integer.parseInt throws
				// if the id is not numeric.
				if (null == mFloorId || "".equals(mFloorId)) {
					mFloorId = "0";
				}

				// 楼层名称显示
				for (int i = 0; i < mfloorData.length(); i++) {
					// Rows before the match are unselected, the matching row is selected and the
					// loop stops; its name replaces floorname.
					JSONObject obj = mfloorData.optJSONObject(i);
					if (null != obj) {
						if (obj.optInt("ID") == Integer.parseInt(mFloorId)) {
							floorname = obj.optString("Name");
							try {
								obj.put("selected", true);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							floorAdapter.notifyDataSetChanged();
							break;
						}
						try {
							obj.put("selected", false);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				// Clears earlier highlights first, so only the searched shop is highlighted on its
				// floor.
				mMapView.clearAllHighlight();
				if (sid > 0)
					mMapView.setPoisHighlightByIds(new String[] { "" + sid }, "" + mFloorId);
				txt_floor.setText(floorname);
			}
		} else if (requestCode == REQUEST_CODE) {
			parsePathData(requestCode, resultCode, data);
		}
	}

	/**
	 * Every returned intent updates choose. RESULT_CODE brings both endpoints and requests the
	 * route at once. RESULT_CODE_START_CURRENT_POS brings the stop point and sets flag 1;
	 * RESULT_CODE_END_CURRENT_POS brings the start point and sets flag 2; the missing end is then
	 * filled from a single location fix.
	 */
	private void parsePathData(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			// Read before the result code is checked, so even a cancelled pick changes the route
			// mode; a missing extra gives 1.
			choose = data.getIntExtra("first_choose", 1);
			Common.println("xionghy-parsePathData-firstChoose: " + choose);
			if (requestCode == REQUEST_CODE && resultCode == MapNavigationActivity.RESULT_CODE) {
				// 选择起点、目的地完毕，开始发送请求处理路径
				createLoadingDialog();

				String sStr = data.getStringExtra("start_point");
				String eStr = data.getStringExtra("stop_point");

				mStartPoint = new MapPoint(sStr);
				mStopPoint = new MapPoint(eStr);

				Common.println("xionghy-map-start: " + mStartPoint.toString());
				Common.println("xionghy-map-stop: " + mStopPoint.toString());
				requestPath(mStartPoint, mStopPoint);

			} else {
				// The known endpoint is parsed into an existing MapPoint with setParams, creating
				// one only if none exists yet.
				if (requestCode == REQUEST_CODE && resultCode == MapNavigationActivity.RESULT_CODE_START_CURRENT_POS) {
					// 选择定位
					createLoadingDialog();

					String eStr = data.getStringExtra("stop_point");
					mLocationFlag = 1;

					if (mStopPoint == null) {
						mStopPoint = new MapPoint();
					}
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

				// 获取当前位置，路径规划
				SingleLocation.getInstance(mActivity).requestLocation(new SingleLocation.SingleLocationListener() {

					// The fix fills whichever endpoint the flag names, and the route request is
					// sent after that.
					@Override
					public void onSingleLocationLocation(boolean isIndoorLoc, LocationInfo location) {
						// A fix counts only if it is indoor and both coordinates are strictly
						// positive. An outdoor or missing fix closes the loading dialog and shows
						// a failure toast. An indoor fix at x or y of 0 or less closes the dialog
						// and shows a failure toast.
						if (null != location && isIndoorLoc) {
							if (location != null && location.getX() > 0 && location.getY() > 0) {
								// Flag 1 makes the fix the start point and flag 2 makes it the
								// stop point; each gets the my-position name and the fix's floor
								// id.
								if (mLocationFlag == 1) {
									if (mStartPoint == null) {
										mStartPoint = new MapPoint();
									}

									mStartPoint.setName(getResources().getString(R.string.map_peer_activity_my_position));
									mStartPoint.setX((float) location.getX());
									mStartPoint.setY((float) location.getY());
									mStartPoint.setFid(location.getFid() + "");
								} else if (mLocationFlag == 2) {
									if (mStopPoint == null) {
										mStopPoint = new MapPoint();
									}

									mStopPoint.setName(getResources().getString(R.string.map_peer_activity_my_position));
									mStopPoint.setX((float) location.getX());
									mStopPoint.setY((float) location.getY());
									mStopPoint.setFid(location.getFid() + "");
								}
								// The flag resets only after a usable fix, so the next result must
								// set it again.
								mLocationFlag = 0;

								Common.println("xionghy-location-mStart: " + mStartPoint.toString());
								Common.println("xionghy-location-mStop: " + mStopPoint.toString());

								requestPath(mStartPoint, mStopPoint);
							} else {
								if (mLoadingDlg != null) {
									mLoadingDlg.progressDialogClose();
								}
								mMapView.stopNavLocaiton(LocationTypeConfig.getLocationType(mActivity));
								Toast.makeText(mActivity, getResources().getString(R.string.map_peer_activity_get_path_failed), Toast.LENGTH_SHORT).show();
							}
						} else {
							if (mLoadingDlg != null) {
								mLoadingDlg.progressDialogClose();
							}
							Toast.makeText(mActivity, getResources().getString(R.string.map_peer_activity_get_path_failed), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}
	}

	/**
	 * Rounds the tap to whole pixels and passes that screen point to the map to resolve; returning
	 * true consumes the tap.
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
	 * Sent with no parameters. Errors are ignored, so the floor list stays empty when the request
	 * fails.
	 */
	private void requestMallFloorList() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The response is handled in getMallFloorResult, which appends rows and marks the starting
		// floor.
		WebAPI.getInstance(mActivity).requestPost(Constant.GET_MALLFLOORLIST, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				Common.println("xionghy-mall-floor: " + result);
				getMallFloorResult(result);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}

	/**
	 * Mall and floor ids identify the promotions to fetch; errors are ignored, so the button shows
	 * selected but no icons appear.
	 */
	private void requestFloorPromotion(String mid, String fid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mid", mid);
		params.put("fid", fid);
		WebAPI.getInstance(mActivity).requestPost(Constant.GET_FLOOR_PROMOTIONS, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				setPromotionIcons(result);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}

	private void requestShopPromotions(String shopID) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sid", shopID);
		WebAPI.getInstance(mActivity).requestPost(Constant.GET_SHOPCARDANDPROMOTIONS_V2, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				setShopCardAndPromotions(result);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}

	/**
	 * Errors are ignored, so on failure the card keeps whatever it showed before.
	 */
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
		});
	}

	/**
	 * The start point's floor and coordinates go under the first three keys and the stop point's
	 * under the next three. Floats become text through string concatenation, so x 12.5 is sent as
	 * "12.5".
	 */
	public void requestPath(MapPoint startPoint, MapPoint stopPoint) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("fpfid", "" + startPoint.getFid());
		params.put("fpx", "" + startPoint.getX());
		params.put("fpy", "" + startPoint.getY());
		params.put("tpfid", "" + stopPoint.getFid());
		params.put("tpx", "" + stopPoint.getX());
		params.put("tpy", "" + stopPoint.getY());
		// Route mode from setFirstChoose or from the last navigation result.
		params.put("rm",""+choose);
		Common.println("xionghy-requestPath-choose: " + choose);
		// A response of any content switches the UI into route mode first; setPathInfo then draws
		// the route or undoes that state on a parse failure.
		WebAPI.getInstance(mActivity).requestPost(Constant.ROUTE_DATA, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				Common.println("xionghy-GETPATHDATA: " + result);
				mMapBottonMenu.setVisibility(View.GONE);
				mShopBottomMenu.setVisibility(View.GONE);
				mShopBasicInfoView.setVisibility(View.GONE);
				isNavgationOn = true;
				mCancelNavigation.setVisibility(View.VISIBLE);
				setPathInfo(result);
			}
		}, new Response.ErrorListener() {
			// A network error only closes the loading dialog; navigation state is untouched.
			@Override
			public void onErrorResponse(VolleyError error) {
				if (mLoadingDlg != null) {
					mLoadingDlg.progressDialogClose();
				}
			}
		});
	}

	/**
	 * A response with "m" equal to 1 is a success. Its "d" rows are appended to mfloorData, every
	 * row is unselected, and the server's default floor "fid" is passed to setChoosedFloor. Any
	 * JSONException stops the rest silently.
	 */
	public void getMallFloorResult(String strResult) {
		boolean success = true;
		JSONArray listData = new JSONArray();
		String mDefaultFloor = "";

		Common.println("xionghy-getMallFloorResult:" + strResult);
		try {
			JSONObject jObj = new JSONObject(strResult);
			success = (jObj.getInt("m") == 1);

			if (success) {
				listData = jObj.getJSONArray("d");
				mDefaultFloor = jObj.getString("fid");

				// An empty row list leaves the floor panel and label unchanged.
				if (listData.length() > 0) {
					for (int i = 0; i < listData.length(); i++) {
						mfloorData.put(listData.get(i));
					}

					for (int i = 0; i < mfloorData.length(); i++) {
						mfloorData.getJSONObject(i).put("selected", false);
					}
					// The default floor is used only if mFloorId is empty.
					setChoosedFloor(mDefaultFloor);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks mFloorId first, then the server default, then "0"; for example an empty mFloorId with
	 * defF "5" selects "5". The match compares IDs as strings and stops at the first hit.
	 */
	private void setChoosedFloor(String defF) {
		String choosedF = mFloorId;

		if (StringUtil.isEmpty(mFloorId)) {
			choosedF = defF;
			if (StringUtil.isEmpty(defF)) {
				choosedF = "0";
			}
		}
		
		for (int i = 0; i < mfloorData.length(); i++) {
			JSONObject obj = mfloorData.optJSONObject(i);
			String f = obj.optString("ID");
			if (!choosedF.equals(f)) {
				continue;
			} else {
				try {
					floorname = obj.optString("Name");
					txt_floor.setText(floorname);
					obj.put("selected", true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				floorAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	private void setShopCardAndPromotions(String str) {
		try {
			JSONObject jsonObj = new JSONObject(str);
			int m = CheckCallback.checkHttpResult(mActivity, jsonObj);
			if (m == 1) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(3, 5, 0, 0);
				String strCard = jsonObj.getString("v");
				JSONArray arrGroup = jsonObj.getJSONArray("g");
				JSONArray arrPromotions = jsonObj.getJSONArray("p");
				String strPark = jsonObj.getString("pt");

				for (ImageView img : mImageViews) {
					mShopCardPromotionLayout.removeView(img);
				}

				mImageViews.clear();

				if ((strCard != null && !strCard.isEmpty()) && !"null".equals(strCard)) {
					ImageView imgView = new ImageView(mActivity);
					imgView.setImageResource(R.drawable.ic_limitedtime);
					imgView.setLayoutParams(params);
					mShopCardPromotionLayout.addView(imgView);
					mImageViews.add(imgView);
				}

				if (arrGroup != null && arrGroup.length() > 0) {
					ImageView imgView = new ImageView(mActivity);
					imgView.setImageResource(R.drawable.ic_grouppurchase);
					imgView.setLayoutParams(params);
					mShopCardPromotionLayout.addView(imgView);
					mImageViews.add(imgView);
				}

				if (arrPromotions != null && arrPromotions.length() > 0) {
					ImageView imgView = new ImageView(mActivity);
					imgView.setImageResource(R.drawable.ic_discount);
					imgView.setLayoutParams(params);
					mShopCardPromotionLayout.addView(imgView);
					mImageViews.add(imgView);
				}

				if ((strPark != null && !strPark.isEmpty() && !"null".equals(strPark))) {
					ImageView imgView = new ImageView(mActivity);
					imgView.setImageResource(R.drawable.ic_parklist_park);
					imgView.setLayoutParams(params);
					mShopCardPromotionLayout.addView(imgView);
					mImageViews.add(imgView);
				}
			} else {
				Common.println("Get json data failed. card and promotions. m=" + m);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the card from "d": name "n", address made of "f" and "dn" joined by a slash, category
	 * "cn" with a not-classified fallback, and floor "fid". It copies name, category, address "bn"
	 * and floor into mChoosedPoint, loads the logo at 60 by 60, and shows the card. Any m other
	 * than 1 hides both cards.
	 */
	@SuppressLint("NewApi")
	public void setShopBaseInfo(String str) {
		try {
			JSONObject jsonObj = new JSONObject(str);
			int m = CheckCallback.checkHttpResult(mActivity, jsonObj);
			Common.println("xionghy-setShopBaseInfo-result: " + jsonObj);
			if (m == 1) {

				JSONObject jsonDObj = jsonObj.getJSONObject("d");
				String shopLogoUrl = jsonDObj.getString("logo");
				Common.println("MapShowActivity-setShopBaseInfo-str: " + str);
				int curShopId = jsonDObj.getInt("id");

				mShopNameText.setText(jsonDObj.getString("n"));

				mShopAddrText.setText(jsonDObj.get("f").toString() + "/" + jsonDObj.get("dn").toString());

				Common.println("xionghy-setShopBaseInfo-fid: " + jsonDObj.getString("fid"));
				// Integer.valueOf throws NumberFormatException, not JSONException, for a
				// non-numeric fid, and that exception is not caught here.
				mChoosedFloorId = Integer.valueOf(jsonDObj.getString("fid"));
				String cn = jsonDObj.getString("cn");
				mShopTypeText.setText(cn.isEmpty() ? getResources().getString(R.string.map_peer_activity_not_classify) : cn);

				mShopLogoImg.setTag(shopLogoUrl);

				String addr = jsonDObj.getString("bn");
				mChoosedPoint.setName(jsonDObj.getString("n"));
				mChoosedPoint.setIndustry(cn.isEmpty() ? getResources().getString(R.string.map_peer_activity_unknown) : cn);
				mChoosedPoint.setAddr(StringUtil.isEmpty(addr) ? getResources().getString(R.string.map_peer_activity_unknown) : addr);
				mChoosedPoint.setFid("" + mChoosedFloorId);
				setPointXY(jsonDObj);

				ImageLoader mImageLoader = new DownImage(mActivity).getImageLoader();
				DownImage.getInstance(mActivity).batchDownloadImgSmall(mImageLoader, mShopLogoImg, shopLogoUrl, 60, 60);

				// If the card is already showing the same shop, for example shop 12 tapped twice,
				// it is left in place without animation; otherwise it slides in and the facility
				// card is hidden.
				if (mShopBasicInfoView.isShown() && preClickedShopId == curShopId) {
					mPublicFacility.setVisibility(View.INVISIBLE);
				} else {
					mShopLocationIconView.setVisibility(View.VISIBLE);
					mShopBasicInfoView.startAnimation(mShowAction);
					mShopBasicInfoView.setVisibility(View.VISIBLE);
					mPublicFacility.setVisibility(View.GONE);
				}
				// Remembered so the next response for the same shop skips the animation.
				preClickedShopId = curShopId;
			} else {
				mShopBasicInfoView.setVisibility(View.GONE);
				mPublicFacility.setVisibility(View.GONE);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses "dx" and "dy" when both are above 0, else "x" and "y" when both are above 0; otherwise
	 * the coordinates from the POI tap stay. For example, dx 0 with x 120.5 and y 80 sets the
	 * point to 120.5, 80.
	 */
	private void setPointXY(JSONObject json) {
		double dx = json.optDouble("dx", 0);
		double dy = json.optDouble("dy", 0);
		Common.println("xionghy-setPointXY-dxdy: " + dx + " && " + dy);

		if (dx > 0 && dy > 0) {
			mChoosedPoint.setX((float) dx);
			mChoosedPoint.setY((float) dy);
		} else {
			double x = json.optDouble("x", 0);
			double y = json.optDouble("y", 0);
			Common.println("xionghy-setPointXY-xy: " + x + " && " + y);
			if (x > 0 && y > 0) {
				mChoosedPoint.setX((float) x);
				mChoosedPoint.setY((float) y);
			}
		}
	}

	/**
	 * On success it reads the "gs" array, switches the map to the start point's floor if needed,
	 * and draws the path from start to stop.
	 */
	public void setPathInfo(String str) {
		try {
			JSONObject jsonObj = new JSONObject(str);
			// A non-success result only closes the dialog; the route-mode UI set in requestPath
			// stays as it is.
			if (CheckCallback.checkHttpResult(mActivity, jsonObj) == 1) {
				if (mLoadingDlg != null) {
					mLoadingDlg.progressDialogClose();
				}

				JSONArray lineArray = jsonObj.getJSONArray("gs");
				if (lineArray != null && mMapView != null && mStartPoint != null) {

					// When the map is ready and the route starts on another floor, that floor is
					// loaded and marked in the list before drawing.
					if (mMapView.isMapReady()) {
						if (!mFloorId.equals("" + mStartPoint.getFid())) {
							mMapView.loadMap(mStartPoint.getFid());
							mFloorId = mStartPoint.getFid();
							// 选择当前楼层
							setChooseFloor();
						}
					}
					mMapView.setPath(lineArray, new PointF(mStartPoint.getX(), mStartPoint.getY()), new PointF(mStopPoint.getX(), mStopPoint.getY()));
				}
			} else {
				if (null != mLoadingDlg) {
					mLoadingDlg.progressDialogClose();
				}
			}
		} catch (JSONException e) {
			// A malformed response undoes what requestPath switched on: the shop menu returns, the
			// cancel button hides, navigation and following stop.
			Toast.makeText(mActivity, getResources().getString(R.string.map_peer_activity_get_path_failed), Toast.LENGTH_SHORT).show();
			mShopBottomMenu.setVisibility(View.VISIBLE);
			mCancelNavigation.setVisibility(View.INVISIBLE);
			isNavgationOn = false;
			setTraceStatus(false);
			e.printStackTrace();
		} finally {
			// Closing here runs after every branch, so the dialog never outlives the response.
			if (mLoadingDlg != null) {
				mLoadingDlg.progressDialogClose();
			}
		}
	}

	private void setPromotionIcons(String str) {
		List<String> mPromotionSidList = new ArrayList<String>();
		try {
			JSONObject jsonObj = new JSONObject(str);

			// Only a successful result updates the icons, and only when the map holds at least one
			// promoted shop.
			if (CheckCallback.checkHttpResult(mActivity, jsonObj) == 1) {
				JSONArray jsonArray = jsonObj.getJSONArray("d");
				if (jsonArray != null) {

					for (int i = 0; i < jsonArray.length(); i++) {
						int id = jsonArray.getInt(i);
						mPromotionSidList.add("" + id);
					}
				}

				Common.println("xionghy-setPromotionIcons-list-size: " + mPromotionSidList.toString());
				JSONArray jArray = jsonObj.getJSONArray("sp");
				parsePromotions(jArray);

				if (mPromotionMap.size() > 0) {
					mMapView.setOnSaleIcon(R.drawable.ic_hui_2x);
					mMapView.setPormotionMapShops(mPromotionMap);
				}
			}
		} catch (JSONException e) {
			Toast.makeText(mActivity, getResources().getString(R.string.map_peer_activity_get_promotion_shop_failed), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * A bad entry is skipped on its own and the rest still parse; a repeated sid overwrites its
	 * earlier tt.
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
	 * Stops location updates and promotion display, then drops the map reference so drawPeer and
	 * drawLocation become no-ops.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != mMapView) {
			mMapView.stopNavLocaiton(LocationTypeConfig.getLocationType(mActivity));
			if (mMapView.getPromotion()) {
				mMapView.setPromotion(false);
			}
			mMapView = null;
		}
	}

	/**
	 * Prepare shows the loading view; an error or ready hides it. Ready also draws the shop pop
	 * icon and syncs mFloorId with the floor the map actually loaded.
	 */
	class mapLoadListener implements OnMapLoadListener {
		@Override
		public void onMapError(OnMapLoadListener.TMapError tMapError) {
			Common.println("onMapError:" + tMapError);
			mLoadingView.setVisibility(View.GONE);
		}

		@Override
		public void onMapPrepare() {
			mLoadingView.setShowLoading(true);
		}

		@Override
		public void onMapReady() {
			mLoadingView.setVisibility(View.GONE);

			// Draws the pop icon for any shop chosen before the map finished loading.
			if (sid > 0) {
				mMapView.drawPopImages(true, new String[] { "" + sid });
			}
			if (mMapView != null) {
				// The map may land on a different floor than requested, so its current floor
				// becomes the stored one.
				mFloorId = mMapView.getCurFloor().getId();
			}
		}
	}

	/**
	 * Selects the tapped floor. It stops following, marks only that row, stores the floor in the
	 * application, adjusts the promotion button, closes the panel, and reloads the map only when
	 * the name differs from the label.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Following is stopped before any floor switch so the location view does not pull the
			// map back to another floor.
			setTraceStatus(false);
			for (int i = 0; i < mfloorData.length(); i++) {
				mfloorData.getJSONObject(i).put("selected", false);
			}
			mfloorData.getJSONObject(position).put("selected", true);
			floorAdapter.notifyDataSetChanged();

			JSONObject floormodel = mfloorData.getJSONObject(position);
			floorname = floormodel.getString("Name");
			mFloorId = floormodel.optString("ID");
			if (!StringUtil.isEmpty(mFloorId) && !StringUtil.isEmpty(floorname)) {
				// The application keeps the floor only when both id and name are non-empty.
				BrinotraApplication.getInstance().setCurFloorId(mFloorId);
				BrinotraApplication.getInstance().setCurFloorName(floorname);
			}
			
			Common.println("floorname:" + floorname + ":floorId:" + mFloorId);
			// A row missing either flag throws JSONException, which skips everything below,
			// including closing the panel.
			boolean isHavePark = mfloorData.getJSONObject(position).getBoolean("IsHavePark");
			boolean isHaveShop = mfloorData.getJSONObject(position).getBoolean("IsHaveShop");
			// A floor with parking but no shops gets a greyed, unclickable promotion button; any
			// other floor re-enables it.
			if (isHavePark && (!isHaveShop)) {
				mPromotionText.setClickable(false);
				mPromotionText.setTextColor(getResources().getColor(R.color.grey_b3));
				mPromotionText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_hui_disable, 0, 0, 0);
			} else {
				mPromotionText.setClickable(true);
				mPromotionText.setVisibility(View.VISIBLE);
				mPromotionText.setTextColor(getResources().getColor(R.color.text_666666));
				mPromotionText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_hui, 0, 0, 0);
			}
			shopfloorCon.setVisibility(View.GONE);

			mShopBasicInfoView.setVisibility(View.INVISIBLE);
			mPublicFacility.setVisibility(View.INVISIBLE);

			// Tapping the floor already on the label, for example "B1" while "B1" is shown, only
			// resets the arrow and does not reload.
			if (!txt_floor.getText().toString().equals(floorname)) {
				txt_floor.setText(floorname);
				mFloorImg.setImageResource(R.drawable.bottom_style);
				// A non-empty id reloads the map on that floor, and the nearby label resets to its
				// default text.
				if (null != mFloorId && !mFloorId.isEmpty()) {
					setTraceStatus(false);
					mMapView.loadMap(mFloorId);
				}
				txt_public.setText(getResources().getString(R.string.map_peer_activity_near_by));
			} else {
				mFloorImg.setImageResource(R.drawable.bottom_style);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
