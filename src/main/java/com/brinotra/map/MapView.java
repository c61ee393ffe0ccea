/*
 * Shows an indoor building map on an Android SurfaceView, draws overlays on top of it, and turns
 * touch gestures into panning and zooming. Loading is a small state machine run through
 * setMapState. loadMap enters EPrepare, and mapPrepare fetches the building JSON once per mall,
 * from the network or the file cache. ELoadingMapSvg then picks the floor's SVG file and downloads
 * or reads it on AsyncTask threads, whose results come back as messages to mMapLoadHandler.
 * mapSvgReady hands the SVG and Building to MapData, which holds the visible area, zoom and mode
 * bits that every coordinate conversion and draw step reads; mIsMapReady blocks gestures and POI
 * calls until then. Location callbacks set fields and flags that the next draw(Canvas) paints, and
 * a fix on another floor switches floors through loadMap.
 */
package com.brinotra.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivono.sdk.LocationMgr;
import com.brivono.sdk.bean.LocationInfo;
import com.brivono.sdk.interfaces.OnLocationDataChangeListener;
import com.brivono.sdk.brinotra.bluetooth.bean.ServerBeaconInfo;
import com.brivono.sdk.brinotra.wifi.bean.ApInfo;
import com.brivono.sdk.request.WebAPI;
import com.brivono.sdk.util.LocationEnum;
import com.brinotra.map.base.SurfaceViewEx;
import com.brinotra.map.bean.Building;
import com.brinotra.map.bean.Floor;
import com.brinotra.map.bean.IconData;
import com.brinotra.map.bean.Poi;
import com.brinotra.map.bean.location.MapLocation;
import com.brinotra.map.bean.map.RoutePoint;
import com.brinotra.map.bean.map.gesture.MultiTouchDetector;
import com.brinotra.map.config.AppContext;
import com.brinotra.map.config.Config;
import com.brinotra.map.config.Consts;
import com.brinotra.map.helper.JsonHelper;
import com.brinotra.map.interfaces.IAreaDrawer;
import com.brinotra.map.interfaces.OnMapChangedListener;
import com.brinotra.map.interfaces.OnMapLoadListener;
import com.brinotra.map.interfaces.OnPoiChangedListener;
import com.brinotra.map.interfaces.OnZoomChangedListener;
import com.brinotra.map.svg.Area;
import com.brinotra.map.svg.SVG;
import com.brinotra.map.svg.SVGParser;
import com.brinotra.map.svg.SpSVG;
import com.brinotra.map.util.CacheUtil;
import com.brinotra.map.util.Common;
import com.brinotra.map.util.FileUtil;
import com.brinotra.map.util.MilliUtil;
import com.brinotra.map.util.StringUtil;
import com.brinotra.map.util.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the SurfaceHolder callback in init, so a draw thread exists only between
 * surfaceCreated and surfaceDestroyed; init is an override from SurfaceViewEx and sets up the
 * touch listener, the animator and the load handler.
 */
public class MapView extends SurfaceViewEx implements SurfaceHolder.Callback {
	private static final String TAG = MapView.class.getSimpleName();
	/**
	 * title : 地图资源更新限制 title1 : 默认是5分钟：在地图下载后5分钟内，不会再对地图SVG进行请求 type : Long description : none
	 */
	private static final long KMapUpdateInterval = MilliUtil.minutes(5);// 5

	/**
	 * Message codes for mMapLoadHandler; handleMessage maps each to one TMapState. The values 0 to
	 * 3 are distinct, so any of the four can be posted from a background thread without clashing.
	 */
	private static final int KBuildingReqady = 3;
	private static final int KMapWhatMapSvgReady = 0;
	private static final int KMapWhatError = 1;
	private static final int KMapWhatLoadingMapSvg = 2;
	/**
	 * verifyFloorId falls back to this id when the requested floor is not in the building, and
	 * mapSvgReady uses it when mCurrFloorId is null.
	 */
	private static final String KFloorIdDefault = "0";// 默认楼层Id

	/**
	 * Static, so every MapView instance shares one cache; getCommenIconMap hands out the map
	 * itself.
	 */
	private static HashMap<String, Picture> mCommenIconMap = new HashMap<String, Picture>();// 图标缓存
	/**
	 * Static and shared by all instances; onScroll sets it, and onFling sets it only when the
	 * fling ends with ACTION_UP. Nothing in this class resets it.
	 */
	public static boolean isOperated = false;// 监听是否用户主动操作地图
	/**
	 * Written by getPhoneScreenWidth during init and used to turn dp values into pixels for the
	 * bottom margin, text sizes and the compass offset.
	 */
	static float mDensity = 1;// 屏幕密度

	private String mMallId;// 大楼id
	private String mCurrFloorId;// 当前楼层id
	private String mPeerFid;// 合作方图标请求fid
	/**
	 * drawPeer(Canvas) reads these points in order and stops at the first (0,0) entry. mPeerResIds
	 * is indexed in step with them, so it must have at least as many entries as the points drawn.
	 */
	private PointF[] mPeerPts;// 合作方保存数据
	private int[] mPeerResIds;// 合作方图标id list
	/**
	 * Peer current position: drawPeerCurLocation(Canvas) draws it whenever it is set and not
	 * (0,0). mPeerCurFid is stored with it but not consulted when drawing.
	 */
	private PointF mPeerCurLoc;
	private String mPeerCurFid;
	private int mPeerCurResId;

	private PointF mPointMark; // 标记一点的位置
	private PointF mStartPointF;// 搜索路径起点位置
	private PointF mStopPointF;// 搜索路径终点位置
	private Bitmap mBmpMark; // 标记一点的位图
	private Bitmap mBmpLocation;// 搜索家定位点,气泡底部坐标
	private Bitmap mTextPointBmp;// 搜索家数目大于10地图云定位点

	/**
	 * Holds a drawable resource id, not a bitmap; choosePromotionBmp decodes it for promotion
	 * types outside 0 to 4.
	 */
	private int mBmpOnSale;
	/**
	 * A value of 0 means no image is shown while the SVG is still missing.
	 */
	private int mPicLoadingMap; // 在地图加载前显示的图片
	private boolean mShowMark; // 是否标记的一点

	/**
	 * Set by loadMap and setPoiFocusById; mapSvgReady passes it to setPoiFocusById and then sets
	 * it back to null.
	 */
	private String mFocusPoiId = null;// 地图关注点，如果有此值，则调整此关注点到屏幕中心

	private SurfaceHolder mHolder;
	private String mSvgFileName = "";// 大楼svg 文件名称

	/**
	 * Owns the visible area, zoom, mode bits and current floor. It is created on the first
	 * successful SVG load, so methods that use it without a null check need at least one loaded
	 * map.
	 */
	private MapData mMapData;
	private OnMapChangedListener mOnMapChangedListener = null;// 地图变化监听
	private OnPoiChangedListener mOnPoiChangedListener = null;// poi变化监听
	/**
	 * Created in init with the no-argument Handler constructor, so it runs on the looper of the
	 * thread that called init. Background tasks post here to move state changes back onto that
	 * thread.
	 */
	private Handler mMapLoadHandler;// 地图加载handle
	private OnMapLoadListener mOnMapLoadListener = null;// 地图加载监听listener
	private MapDrawThread mMapDrawThread;// 地图显示线程
	/**
	 * Set by handleBuildingJsonReady and cleared by loadMap when the mall id changes; mapPrepare
	 * uses it to skip refetching building data on a floor change.
	 */
	private boolean mIsBuildingReady = false;// 建筑信息加载结果
	/**
	 * Assigned from AsyncTask background threads and read on the UI thread by the lookup and
	 * bubble-drawing methods.
	 */
	private SVG mSvgMap = null;// 地图SVG数据
	private OnMapLoadListener.TMapError mMapError = OnMapLoadListener.TMapError.ENone;// 地图加载错误码
	private GestureDetector.SimpleOnGestureListener mListenerOnGesture;// 手势监听
	private IAreaDrawer mAreaDrawer;// 地图元素描画器接口
	private AnimateThread mAnimatedDraggingThread;// 地图移动线程

	/**
	 * Cleared at the start of mapSvgLoading and set by mapSvgReady, or by mapError when an earlier
	 * map is still shown; every gesture, zoom and POI entry point checks it first.
	 */
	private boolean mIsMapReady;// 地图准备完成:building,svg data
	/**
	 * Keyed by floor id and kept for floors that are not shown; setClickPoiOnScreen checks the
	 * current floor's entries to report whether a tapped POI is highlighted.
	 */
	private HashMap<String, String[]> mMapAreaHighlightByNames = new HashMap<String, String[]>();// 地图高亮元素集合（名称）
	private HashMap<String, String[]> mMapAreaHighlightByIds = new HashMap<String, String[]>();// 地图高亮元素集合（Id）

	private Building mBuilding;// 大楼信息(建筑+位图+查询)
	private boolean mIsLoadCommenIconSucceed = false;// 用户是否加载民用图标

	private MapLocation mNavLocationOnMap = null;// 导航标记的位置
	private MapLocation mSingleLocationOnMap = null;// 单次定位标记
	private MapLocation mLocIndoor;// 室内定位定位器

	private boolean isChanged = false;// 判断地图是否发生变化,包括用户滑动或缩放地图

	private boolean markPublic = false;// 是否突出标记公共区域
	public Poi.TPoiType mFocusPoiType = Poi.TPoiType.none;// 需要突出的标记公共区域的类型
	/**
	 * Keyed by drawable resource id, so each resource appears at most once. drawIcon(Canvas) draws
	 * only the entries whose floor id matches the current floor.
	 */
	private Map<Integer, IconData> ptMap = null;// 突出显示的IconData位置
	private boolean mDrawPeer = false;// 是否画合作方的标记
	private final String KSvgFileNameSplit = "_";
	/**
	 * Holds the downloaded SVG text between getSvg's response and SaveSvgAsyncTask, which parses
	 * and caches it.
	 */
	private String svgString = "";

	private boolean mDrawPop = false;// 搜索结果气泡
	private String[] mDrawPopSids;
	/**
	 * -1 selects the built-in ic_map_location bubble in drawPopOnSearchPlace; any other value is
	 * decoded as a drawable resource id.
	 */
	private int popImage = -1;// 气泡图片

	// 折扣信息
	private boolean mDrawPromotion = false;
	/**
	 * Key is a POI id and value is a promotion type; drawPromotionIcon matches the key against POI
	 * ids on the current floor.
	 */
	private HashMap<Integer, Integer> mPromotionMap = null;

	// 定位轨迹
	private boolean mDrawPath = false;
	private PathData mPathData = null;// 定位点集合

	/**
	 * Despite its name, it only stores the display density into the static mDensity. init calls it
	 * first so later density scaling has a value.
	 */
	public void getPhoneScreenWidth() {
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		mDensity = dm.density;
	}

	/**
	 * mapview距离底部
	 */
	private static final int DEFAULT_MARGIN_BOTTOM = 45;

	/**
	 * Replaces the layout params with MATCH_PARENT RelativeLayout params, so the parent is
	 * expected to be a RelativeLayout. With density 2.0 and a promotion bar, the bottom margin is
	 * 45 × 2 = 90 px; without one it is 0.
	 */
	public void setMargin(boolean isHasPromo) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(0, 0, 0, isHasPromo ? ((int) (DEFAULT_MARGIN_BOTTOM * mDensity)) : 0);
		setLayoutParams(layoutParams);
	}

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void init() {
		// Order matters: density is read before anything scales by it, and the holder callback is
		// added before the surface can be created, so surfaceCreated is not missed.
		Common.println(TAG, "init");
		getPhoneScreenWidth();
		mHolder = getHolder();
		mHolder.addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setLongClickable(true);
		super.setOnTouchListener(new InnerTouchListener());

		mAnimatedDraggingThread = new AnimateThread(this);
		mTextPointBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_textpoint_blue_2x);
		mAreaDrawer = new DefaultAreaDrawer(); // use defualt map drawer
		// Each message maps straight to a state; unknown codes are ignored.
		mMapLoadHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case KMapWhatMapSvgReady:
					setMapState(TMapState.EMapSvgReady);
					break;
				case KMapWhatError:
					setMapState(TMapState.EError);
					break;
				case KMapWhatLoadingMapSvg:
					setMapState(TMapState.ELoadingMapSvg);
					break;
				case KBuildingReqady:
					setMapState(TMapState.EBuildingReqady);
					break;
				}
			};
		};
	}

	/**
	 * Lifecycle of a map load. setMapState acts on EPrepare, ELoadingMapSvg, EMapSvgReady,
	 * EBuildingReqady and EError; EUnKnow and EEnd fall through its switch with no action.
	 */
	private enum TMapState {
		EUnKnow, EPrepare, ELoadingMapSvg, EMapSvgReady, EBuildingReqady, EError, EEnd
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Before the first map load mMapData is null; mapSvgReady then passes getWidth and
		// getHeight into changeMap itself, so this call only matters for later size changes.
		Common.println(TAG, "surfaceChanged : width = " + width + " height = " + height);
		if (mMapData != null) {
			mMapData.calcScreenAreaAndRate(width, height);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A new draw thread is created each time the surface is created, because surfaceDestroyed
		// drops the previous one.
		Common.println(TAG, "surfaceCreated");
		mMapDrawThread = new MapDrawThread(mHolder, this);
		mMapDrawThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only asks the thread to stop and drops the reference; it does not wait for the thread to
		// exit.
		Common.println(TAG, "surfaceDestroyed");
		if (mMapDrawThread != null) {
			mMapDrawThread.setRunState(false);
			mMapDrawThread = null;
		}
	}

	/**
	 * 设置地图状态逻辑判断
	 * 
	 * @param state
	 */
	private void setMapState(TMapState state) {
		// Runs synchronously on the caller's thread. Background work therefore goes through
		// mMapLoadHandler rather than calling this directly.
		Common.println(TAG, "setMapState:" + state);
		switch (state) {		
		case EPrepare:
			mapPrepare();
			break;
		case ELoadingMapSvg:
			mapSvgLoading();
			break;
		case EMapSvgReady:
			mapSvgReady();
			break;
		case EError:
			mapError();
			break;
		case EBuildingReqady:
			buildingReqady();
			break;
		}
	}

	/**
	 * 初始化建筑信息
	 * 
	 * @param fid
	 *            ：大楼id
	 */
	public void loadBuilding(String fid) {
		// Loads the given mall at the default floor id "0".
		Common.println(TAG, "loadBuilding");
		loadBuilding(fid, KFloorIdDefault);
	}

	public void setOnGestureListener(GestureDetector.SimpleOnGestureListener l) {
		Common.println(TAG, "setOnGestureListener");
		mListenerOnGesture = l;
	}

	public void setLocationIconResId(int picId) {
		Common.println(TAG, "setLocationIconResId");
		mBmpLocation = BitmapFactory.decodeResource(getResources(), picId);
	}

	public boolean isMapReady() {
		Common.println(TAG, "isMapReady");
		return mIsMapReady;
	}

	public Floor getCurFloor() {
		return mMapData.getCurrFloor();
	}

	void setMapPoint(PointF ptMap) {
		// 仅在路径模式下启动路径动画
		if (isMapReady() && (mMapData.getMode() & 0x1) != 0) {
			mAnimatedDraggingThread.startRouting(ptMap);
		}
	}

	/**
	 * 加载大楼信息
	 * 
	 * @param buildingId
	 * @param floorId
	 */
	public void loadBuilding(String buildingId, String floorId) {
		loadMap(buildingId, floorId);
	}

	public void loadMap(String floorId) {
		loadMap(mMallId, floorId);
	}

	/**
	 * 加载楼层地图
	 * 
	 * @param buildingId
	 * @param floorId
	 */
	public void loadMap(String buildingId, String floorId) {
		loadMap(buildingId, floorId, null);
	}

	/**
	 * 加载楼层地图:SVG文件
	 * 
	 * @param buildingId
	 *            :建筑ID
	 * @param floorId
	 *            :楼层ID
	 * @param poiId
	 *            :设置为当前关注的POI
	 */
	public void loadMap(String buildingId, String floorId, String poiId) {
		// Does nothing when both the mall and the floor already match, so reloading the floor on
		// screen needs a different id first. For example, with mall A floor 1 shown, loadMap(A, 2)
		// keeps the building data and goes straight to the SVG, while loadMap(B, 1) clears
		// mIsBuildingReady so the building JSON is fetched again.
		if (!isMall(buildingId) || !isFloor(floorId)) {
			clearMark();
			Common.println(TAG, "loadMap:floorId:" + floorId + ":mallId:" + buildingId);
			Common.println(TAG, "loadMap:mCurrFloorId:" + mCurrFloorId + ":mMallId:" + mMallId);
			mCurrFloorId = floorId;
			if (!isMall(buildingId)) {
				mIsBuildingReady = false;
			}
			mMallId = buildingId;
			if (!TextUtils.isEmpty(mMallId)) {
				AppContext.getInstance().setMid(mMallId);
			}
			setMapState(TMapState.EPrepare);
			// Assigned after EPrepare is entered. Every path from there to mapSvgReady runs
			// through an async task or the handler, so the value is in place before mapSvgReady
			// reads it.
			mFocusPoiId = poiId;
		}
	}

	private boolean isFloor(String floorId) {
		// An empty current id never matches, so the first loadMap call always starts a load.
		return !TextUtils.isEmpty(mCurrFloorId) && mCurrFloorId.equals(floorId);
	}

	private boolean isMall(String fid) {
		return !TextUtils.isEmpty(mMallId) && mMallId.equals(fid);
	}

	/**
	 * 对于一些对用户行为比较重要的公共区域，比如洗手间、电梯、出口等,进行icon显示,以达到一种突出引导的效果
	 * 
	 * @param poiType
	 *            重要的公共区域的类型
	 * @param isMarkPublicPOIs
	 *            是否突出标记公共区域
	 */
	public void setPoiFocus(Poi.TPoiType poiType, boolean isMarkPublicPOIs) {
		Poi.TPoiType[] publicType = { poiType };// 某些公共POI类型
		// Only stores the type and the flag; drawPoiFocusArea reads them on every draw.
		mFocusPoiType = poiType;
		markPublic = isMarkPublicPOIs;
	}

	/**
	 * 画重要的公共区域的Pic
	 * 
	 * @param canvas
	 */
	private void drawPoiFocusArea(Canvas canvas) {
		if (markPublic && mFocusPoiType != Poi.TPoiType.none) {
			// The marker bitmap is decoded again on every draw pass, once per call rather than
			// once per area.
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_location);
			List<com.brinotra.map.svg.Area> allList = mMapData.getSvg().getAreas();
			for (Area a : allList) {
				if (mFocusPoiType == a.getType()) {
					PointF p = new PointF();
					// An area whose cx/cy is (0,0) is treated as having no centre point, and the
					// centre of its bounds is used instead; the same rule appears in the other
					// area lookups below.
					if (!a.getCxy().equals(0.0f, 0.0f)) {
						p.x = a.getCxy().x;
						p.y = a.getCxy().y;
					} else {
						p.x = a.getBounds().centerX();
						p.y = a.getBounds().centerY();
					}
					Point pt = MapUtil.mapPointToScreen(getMapVisibleArea(), getViewUsedArea(), p);
					// Lifts the marker by half its height so its bottom edge, not its centre, sits
					// on the area's point.
					MapUtil.drawImageCenter(bmp, canvas, pt.x, pt.y - bmp.getHeight() / 2, 0);
				}
			}
		}
	}

	/**
	 * 关注地图点按类型
	 * 
	 * @param types
	 *            :Poi.TPoiType
	 */
	private void setPoisFocusByType(Poi.TPoiType[] types) {
		if (isMapReady()) {
			try {
				mMapData.getSvg().setAreaFocusByType(types);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 取消焦点
	 */
	public void clearPoiFocus() {
		// Unlike the setters around it, this does not check isMapReady, so mMapData and its SVG
		// must already exist.
		mMapData.getSvg().clearAllFocus();
	}

	/**
	 * 关注当前楼层上指定ID的地图点
	 * 
	 * @param poiId
	 */
	public void setPoiFocusById(String poiId) {
		if (StringUtil.isEmpty(poiId)) {
			return;
		}
		if (!isMapReady()) // 地图还没加载好，在地图加载完成后，调整焦点POI
		{
			return;
		}

		// Resolves the POI on the current floor to its SVG area id. A POI that is not on that
		// floor is ignored and mFocusPoiId stays unchanged.
		Floor f = mBuilding.getFloor(mCurrFloorId);
		if (f.hasPoi(poiId)) {
			Poi p = f.getPoi(poiId);
			String[] areaIds = new String[] { p.getMapAreaId() };
			mMapData.getSvg().setAreaFocusById(areaIds);
			mFocusPoiId = poiId;
		}
	}

	/**
	 * Scans every area and keeps the last match. It returns (0,0) when no SVG is loaded or no area
	 * has that id, so callers cannot tell "not found" from a real point at the origin.
	 */
	public PointF getPointById(String tag) {
		float x = 0, y = 0;
		PointF point = new PointF(x, y);
		if (mSvgMap != null) {
			for (Area a : mSvgMap.getAreas()) {
				if (tag.equals(a.getId())) {
					if (!a.getCxy().equals(0.0f, 0.0f)) {
						point.x = a.getCxy().x;
						point.y = a.getCxy().y;
					} else {
						point.x = a.getBounds().centerX();
						point.y = a.getBounds().centerY();
					}
				}
			}
		}
		return point;
	}

	public PointF getPointByNameAndFid(String name, String fid) {
		float x = 0, y = 0;
		PointF point = new PointF(x, y);
		if (mSvgMap != null) {
			for (Area a : mSvgMap.getAreas()) {
				// The floor test does not depend on the area, so a fid other than the current
				// floor returns (0,0) without matching any name.
				if (fid.equals(mCurrFloorId)) {
					if (name.equals(a.getName())) {
						if (!a.getCxy().equals(0.0f, 0.0f)) {
							point.x = a.getCxy().x;
							point.y = a.getCxy().y;
						} else {
							point.x = a.getBounds().centerX();
							point.y = a.getBounds().centerY();
						}
					}
				}

			}
		}
		return point;
	}

	/** -----------------------地图调整，屏幕自适应-------------------- */
	/**
	 * 目标点不处于屏幕可见区域时[一边导航一边移动地图] 调整地图，尽可能让导航点处于屏幕中心
	 */
	void innerAdjustMapForRoutePoint() {
		if (isMapReady()) {
			try {
				// Mode bit 0x10 is set while the user scrolls and cleared five seconds later by
				// mStopScroll, so route following never fights a manual drag.
				if ((mMapData.getMode() & 0x10) == 0) { // 用户滚动地图时不做调整
					RoutePoint rp = mMapData.getDisplayPoint();
					if (rp != null) {
						PointF pMap = rp.getPoint();
						Rect screenArea = getViewUsedArea();
						// 目标点转换到屏幕坐标
						Point p = MapUtil.mapPointToScreen(getMapVisibleArea(), screenArea, pMap);
						Rect rtScreen = new Rect(screenArea);
						// Keeps a 150 px margin on every side. On a 1080×1920 area starting at the
						// origin, the inner rectangle is 150..930 by 150..1770 with centre (540,
						// 960).
						rtScreen.inset(150, 150);

						if (!rtScreen.contains(p.x, p.y)) { // 目标点处于屏幕显示区域之外
							int x = rtScreen.centerX();
							int y = rtScreen.centerY();
							// Continuing the example, a route point at screen (1000, 400) lies
							// outside, so dx = 460 and dy = -560. These are converted to map units
							// and the visible area shifts so the point lands on the centre.
							int dx = p.x - x;
							int dy = p.y - y;
							// 滚动地图使可见
							PointF mapOffset = MapUtil.screenOffset2Map(getMapVisibleArea(), screenArea, new Point(dx, dy));
							if (moveToMap(mapOffset.x, mapOffset.y, false)) {
								p = MapUtil.mapPointToScreen(getMapVisibleArea(), screenArea, pMap);
							}
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 按屏幕偏移量实施地图移动
	 * 
	 * @param dxScreen
	 * @param dyScreen
	 * @return 如果地图移动了，返回true,否则返回false
	 */
	public boolean moveToScreen(float dxScreen, float dyScreen) {
		boolean bMoved = false;
		if (isMapReady()) {
			try {
				Rect screenArea = getViewUsedArea();
				// Offsets are truncated to whole pixels, so a step below 1 px, such as 0.6,
				// becomes 0. moveToMap then returns false, which ends a fling animation.
				PointF ptMap = MapUtil.screenOffset2Map(getMapVisibleArea(), screenArea, new Point((int) dxScreen, (int) dyScreen));
				bMoved = moveToMap(ptMap.x, ptMap.y, true);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return bMoved;
	}

	/**
	 * 按地图偏移量实施地图移动
	 * 
	 * @param dxMap
	 * @param dyMap
	 * @return 如果地图移动了，返回true,否则返回false
	 */
	private boolean moveToMap(float dxMap, float dyMap, boolean showDragIndicator) {
		// Works in map units. The rectangle returned by MapData is offset, clamped into the map
		// bounds, and counted as moved only if its left or top changed. For example, with the view
		// already at the right edge, a +50 x offset is clamped back and false is returned.
		if (dxMap == 0 && dyMap == 0) { // 0偏移无需移动
			return false;
		}

		boolean bMoved = false;
		if (isMapReady()) {
			RectF rtArea = mMapData.getMapVisibleArea();
			RectF oldArea = new RectF(rtArea);

			rtArea.offset(dxMap, dyMap);

			MapUtil.makesureAreaInsideBounds(getMapBounds(), rtArea);
			if (oldArea.left != rtArea.left || oldArea.top != rtArea.top) {
				// Listeners hear about pans only through this call; zoom changes are reported
				// separately by zoom(float).
				mapVisibleAreaChanged();
				bMoved = true;
			}
		}

		return bMoved;
	}

	/** -----------------------缩放等操作后，地图信息发生变化，通知监听器-------------------- */
	/**
	 * 获取当前缩放级别
	 * 
	 * @return
	 */
	public float getZoomLevel() {
		return mMapData.getZoom();
	}

	/**
	 * 获取当前比例尺
	 * 
	 * @return
	 */
	public float getScale() {
		// Map units per screen pixel; for example, a visible width of 500 over a used width of
		// 1000 gives 0.5. It returns 0 before the map is ready, so there is no access to a missing
		// MapData.
		return !isMapReady() ? 0 : (float) getMapVisibleArea().width() / (float) getViewUsedArea().width();
	}

	/**
	 * 获取当前比例尺
	 * 
	 * @return
	 */
	public float getRate() {
		return mMapData.getMapRate();
	}

	/**
	 * 获取当前view的可见区域
	 * 
	 * @return
	 */
	public Rect getViewBounds() {
		return new Rect(0, 0, getWidth(), getHeight());
	}

	/**
	 * 获取View的使用区域
	 * 
	 * @return
	 * */
	public Rect getViewUsedArea() {
		return mMapData.getScreenUseArea();
	}

	/**
	 * 获取View的可见区域
	 * 
	 * @return
	 * */
	public RectF getViewVisibleArea() {
		return mMapData.getMapVisibleArea();
	}

	/**
	 * 获取当前缩放率
	 * 
	 * @return
	 */
	public float getZoom() {
		return mMapData.getZoom();
	}

	/**
	 * 获取当前地图边界
	 * 
	 * @return
	 */
	public RectF getMapBounds() {
		// Returns a fresh RectF, or an empty one when MapData has no bounds, so callers may change
		// it without touching MapData.
		return mMapData.getMapBounds() == null ? new RectF(0, 0, 0, 0) : new RectF(mMapData.getMapBounds());
	}

	/**
	 * 获取当前地图可见区域：地图坐标系
	 * 
	 * @return
	 */
	public RectF getMapVisibleArea() {
		return mMapData.getMapVisibleArea();
	}

	/**
	 * 把地图POINT坐标转换为屏幕坐标
	 * 
	 * @param mapPoint
	 * @return
	 */
	public Point mapPointToScreen(PointF mapPoint) {
		return MapUtil.mapPointToScreen(getMapVisibleArea(), getViewUsedArea(), mapPoint);
	}

	/**
	 * 把屏幕坐标Point转换为地图坐标PointF
	 * 
	 * @param ptScreen
	 * @return
	 */
	public PointF screenPointToMap(Point ptScreen) {
		return MapUtil.screenPointToMap(mMapData.getMapVisibleArea(), getViewUsedArea(), ptScreen);
	}

	/** -----------------------图标变量定义-------------------- */
	/**
	 * 获取地图加载前显示的图标
	 * 
	 * @return
	 */
	public int getImageBeforeLoadMap() {
		return mPicLoadingMap;
	}

	/**
	 * 设置地图加载前显示的图标
	 */
	public void setImageBeforeLoadMap(int picId) {
		mPicLoadingMap = picId;
	}

	public IAreaDrawer getAreaDrawer() {
		return mAreaDrawer;
	}

	public void setAreaDrawer(IAreaDrawer areaDrawer) {
		mAreaDrawer = areaDrawer;
	}

	public void zoom(float zoom, Point pinnedPointOfScreen, PointF pinnedPointOfMap) {
		if (isMapReady()) {
			// Zoom has a lower limit of 1.0 and no upper limit here. For example, zoomOut at level
			// 1.5 asks for 0.75, which is raised to 1.0.
			if (zoom < 1.0f) {
				zoom = 1.0f;
			}

			try {
				// 缩放程度有变化
				if (zoom != getZoomLevel()) {
					isChanged = true;
					mMapData.zoom(zoom, pinnedPointOfScreen, pinnedPointOfMap);
					zoom(zoom);

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 缩放完成，通知监听
	 * 
	 * @param zoom
	 *            :缩放等级
	 */
	private void zoom(float zoom) {
		// Reports the visible area first and then the zoom level, so a listener handling
		// onZoomChanged already has the new area.
		if (mOnMapChangedListener != null) {
			RectF mapVisibleArea = getMapVisibleArea();
			Rect screenUsedArea = getViewUsedArea();
			mOnMapChangedListener.onVisibleAreaChanged(mapVisibleArea, screenUsedArea);
			mOnMapChangedListener.onZoomChanged(zoom);
		}
	}

	/**
	 * 地图区域变化，通知监听
	 */
	private void mapVisibleAreaChanged() {
		if (mOnMapChangedListener != null) {

			RectF mapVisibleArea = getMapVisibleArea();
			Rect screenUsedArea = getViewUsedArea();
			mOnMapChangedListener.onVisibleAreaChanged(mapVisibleArea, screenUsedArea);
		}
	}

	/**
	 * 以屏幕某点位为中心进行zoom in
	 * 
	 * @param pinnedPointOfScreen
	 */
	public void zoomIn(Point pinnedPointOfScreen) {
		// Doubles or halves the current level around a screen point. The variants without a point
		// pass null for both pinned points and leave the anchor to MapData.zoom.
		zoom(getZoomLevel() * 2, pinnedPointOfScreen, null);
	}

	/**
	 * 以屏幕某点位为中心进行zoom out
	 * 
	 * @param pinnedPointOfScreen
	 */
	public void zoomOut(Point pinnedPointOfScreen) {
		zoom(getZoomLevel() / 2, pinnedPointOfScreen, null);
	}

	public void zoomIn() {
		zoom(getZoomLevel() * 2, null, null);
	}

	public void zoomOut() {
		zoom(getZoomLevel() / 2, null, null);
	}

	/** -----------------------绘制逻辑-------------------- */
	@Override
	public void draw(Canvas canvas) {
		// Layers are painted in a fixed order: background, SVG, mark, public-area icons, peer
		// icons, custom icons, single and navigation locations, search bubbles, promotions,
		// compass, path, then debug overlays. One catch covers everything, so an exception in any
		// layer skips all later layers for this pass.
		try {
			MapUtil.fillBG(canvas, getViewBounds(), Config.MapViewBackgroundColor);
			if (mMapData != null) {
				SVG s = mMapData.getSvg();
				// 地图资源未下载下来，默认加载界面
				if (s == null) {
					if (mPicLoadingMap != 0) {
						// This bitmap is decoded on every pass while the SVG is still missing.
						Bitmap img = BitmapFactory.decodeResource(getResources(), mPicLoadingMap);
						MapUtil.drawImageCenter(img, canvas, canvas.getWidth() / 2, canvas.getHeight() / 2, 0);
					}
				} else {
					// needChangeMap reports whether mCurrFloorId differs from the floor MapData
					// holds; after a floor switch the cached label text is dropped before the new
					// SVG is drawn.
					if (mMapData.needChangeMap(mCurrFloorId))
						MapUtil.clearDrawText();

					// 绘制SVG地图
					MapUtil.drawSVG(mFocusPoiType, getZoomLevel(), getResources(), s, canvas, getMapBounds(), getMapVisibleArea(), getViewBounds(), getViewUsedArea(), mAreaDrawer, mTextPointBmp);

					// 绘图自己定义的mark
					if (mShowMark && mBmpMark != null) {
						Point pointMark = mapPointToScreen(mPointMark);
						MapUtil.drawImageCenter(mBmpMark, canvas, pointMark.x, pointMark.y, 0);
					}

					// 突出公共标记区域
					if (markPublic == true) {
						drawPoiFocusArea(canvas);
					}

					// 如果当前楼层匹配，则绘制合作方的地图点
					if (mDrawPeer && mPeerFid != null && mMapData.getCurrFloor().getId().equals(mPeerFid)) {

						if (mPeerPts.length > 0) {
							drawPeer(mPeerPts, mPeerResIds, canvas);
						}
					}

					drawPeerCurLocation(canvas);

					// 画指定的icon
					drawIcon(canvas);

					drawSingleLoacion(canvas);

					// ------------------返回的搜索结果气泡
					// 设计思路：先画定位点,然后将坐标转换为屏幕坐标，在画返回气泡
					drawNavgationIcon(canvas);

					drawPopOnSearchPlace(canvas);

					drawPromotionIcon(canvas);

					// 绘制指南针
					Bitmap bmpCmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_compass);
					// The compass is rotated by 90 minus the heading in whole degrees; a heading
					// of 30 gives 60. It sits 10 dp in from the top-left corner, which is 20 px at
					// density 2.0.
					Bitmap rcBmpCmp = MapUtil.rotateBitMap(bmpCmp, 90 - (int) mBuildMos);
					MapUtil.drawImageCenter(rcBmpCmp, canvas, (int) (bmpCmp.getWidth() / 2 + 10 * mDensity), (int) (bmpCmp.getHeight() / 2 + 10 * mDensity), 0);
					drawPathOnMap(canvas);

					// The debug overlays below are driven by flags that requestNavLocation turns
					// on in debug builds and that the location listener callbacks toggle.
					if (isServerBeaconInfo) {
						drawScanBluetoothInfo(canvas);
					}

					if (isAPInfo) {
						drawApInfo(canvas);
					}

					if (isInertial) {
						Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_inertial_loc_point);
						Point screenPoint = mapPointToScreen(new PointF(inertialX, inertialY));
						MapUtil.drawImageCenter(bmp, canvas, screenPoint.x, screenPoint.y, 0);

						// message is shared by the beacon and AP callbacks, so it shows whichever
						// of them reported last.
						if (!TextUtils.isEmpty(message)) {
							TextPaint sTextPaintLeft = new TextPaint();
							sTextPaintLeft.setTextAlign(Paint.Align.LEFT);
							sTextPaintLeft.setAntiAlias(true);
							sTextPaintLeft.setTextSize(15 * mDensity);
							sTextPaintLeft.setColor(Color.BLUE);
							canvas.drawText(message, screenPoint.x + 40, screenPoint.y + 40, sTextPaintLeft);
						}
					}

					if (isDontCorrectingInertial) {
						Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_textpoint_blue_2x);
						Point screenPoint = mapPointToScreen(new PointF(dontCorrectingInertialX, dontCorrectingInertialY));
						MapUtil.drawImageCenter(bmp, canvas, screenPoint.x, screenPoint.y, 0);
					}
					if (isLoc) {
						Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_loc);
						Point screenPoint = mapPointToScreen(new PointF(locX, locY));
						MapUtil.drawImageCenter(bmp, canvas, screenPoint.x, screenPoint.y, 0);
					}

					if (isAngle) {
						TextPaint sTextPaintLeft = new TextPaint();
						sTextPaintLeft.setTextAlign(Paint.Align.LEFT);
						sTextPaintLeft.setAntiAlias(true);
						sTextPaintLeft.setTextSize(20 * mDensity);
						sTextPaintLeft.setColor(Color.GREEN);
						// Drawn at a fixed screen position (200, 200), not at any map point.
						canvas.drawText("角度:" + angle, 200, 200, sTextPaintLeft);
					}

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void drawSingleLoacion(Canvas canvas) {
		// Drawn only when the fix's floor id equals mCurrFloorId as a string; fixes on other
		// floors are kept but not shown.
		if (mSingleLocationOnMap != null && mBmpLocation != null && mSingleLocationOnMap.getFloorId().equals(mCurrFloorId)) {
			Point screenPoint = mapPointToScreen(new PointF(mSingleLocationOnMap.getX(), mSingleLocationOnMap.getY()));
			MapUtil.drawImageCenter(mBmpLocation, canvas, screenPoint.x, screenPoint.y, 0);
		}
	}

	/**
	 * Heading in degrees, set by setHeading and read only by the compass rotation in draw.
	 */
	private double mBuildMos;

	public void setHeading(double heading) {
		Common.println(TAG, "setHeading:" + heading);
		mBuildMos = heading;
	}

	/**
	 * 画Path所有的点
	 * 
	 * @param canvas
	 */
	private void drawPathOnMap(Canvas canvas) {
		// Needs both the flag and path data. clearPath only clears the flag and keeps mPathData.
		if (mDrawPath && mPathData != null) {
			Paint paint = new Paint();
			paint.setColor(Color.BLUE);
			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(true);
			paint.setStrokeWidth(4);
			drawPathPoints(canvas, paint, getMapVisibleArea(), getViewUsedArea());
		}
	}

	/** 导航定位对应添加位图，默认使用外部的图标 **/
	boolean isNavigation = true;// 是否需要导航
	/**
	 * Overlay switches; stopNavLocaiton clears most of them, and each listener callback sets its
	 * own flag from whether it received a usable value.
	 */
	private boolean isInertial = false;// 惯性
	private boolean isAngle = false;
	private boolean isDontCorrectingInertial = false;// 还原惯性
	private boolean isLoc = false;
	private boolean isServerBeaconInfo = false;
	private boolean isAPInfo = false;

	/**
	 * Map coordinates from the location callbacks; they are only drawn while the matching flag is
	 * true.
	 */
	private float inertialX = 0;
	private float inertialY = 0;

	private float dontCorrectingInertialX = 0;
	private float dontCorrectingInertialY = 0;

	private float locX = 0;
	private float locY = 0;

	private float angle = 0;

	/**
	 * Status text from the last beacon or AP scan callback, drawn beside the inertial marker.
	 */
	private String message = "";

	private List<ApInfo> mApInfoList;
	private List<ServerBeaconInfo> mServerBeaconInfoList;

	/**
	 * 导航绘制
	 * 
	 * @param canvas
	 */
	private void drawNavgationIcon(Canvas canvas) {
		// Requires navigation to be on and the fix to be on the current floor. The marker bitmap
		// is decoded again on each pass.
		if (isNavigation && mNavLocationOnMap != null && mNavLocationOnMap.getFloorId().equals(mCurrFloorId)) {
			Point screenPoint = mapPointToScreen(new PointF(mNavLocationOnMap.getX(), mNavLocationOnMap.getY()));
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_loc_point);// 定位云标记，标准实际图片的大小对应具体定位的位置
			MapUtil.drawImageCenter(bmp, canvas, screenPoint.x, screenPoint.y, 0);
		}
	}

	/**
	 * 绘制AP列表
	 * 
	 * @param canvas
	 */
	private void drawApInfo(Canvas canvas) {
		// Each access point gets a device icon at its map position and a one-line label with its
		// name, signal strength and coordinates.
		if (mApInfoList != null && mApInfoList.size() > 0) {

			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_device);

			for (int i = 0; i < mApInfoList.size(); i++) {

				ApInfo a = mApInfoList.get(i);
				String name = a.getName();
				String rssi = a.getRssi();

				PointF pt = a.getPos();
				Point screenPoint = mapPointToScreen(pt);
				MapUtil.drawImageCenter(bmp, canvas, screenPoint.x, screenPoint.y, 0);

				canvas.drawText("Name:" + name + ":Rssi:" + rssi + ":X:" + a.getPos().x + ":Y:" + a.getPos().y, screenPoint.x + 5, screenPoint.y, MapUtil.getMapTextPaintLeft());

			}

		}

	}

	/**
	 * 绘制扫描到的服务器信标列表
	 * 
	 * @param canvas
	 */
	private void drawScanBluetoothInfo(Canvas canvas) {
		// Each beacon gets an icon and two red text lines: signal, minor and floor id on the
		// first, and coordinates 40 px lower on the second.
		if (mServerBeaconInfoList != null && mServerBeaconInfoList.size() > 0) {

			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_device);
			for (int i = 0; i < mServerBeaconInfoList.size(); i++) {

				ServerBeaconInfo a = mServerBeaconInfoList.get(i);
				double Rssi = a.getScanRssi();
				double minor = a.getMinor();

				PointF pt = new PointF((float) a.getBeanconX(), (float) a.getBeanconY());
				Point screenPoint = mapPointToScreen(pt);
				MapUtil.drawImageCenter(bmp, canvas, screenPoint.x, screenPoint.y, 0);

				TextPaint sTextPaintLeft = new TextPaint();
				sTextPaintLeft.setColor(Color.RED);
				sTextPaintLeft.setTextAlign(Paint.Align.LEFT);
				sTextPaintLeft.setAntiAlias(true);
				sTextPaintLeft.setTextSize(Config.KMapViewTextSize * mDensity);

				canvas.drawText("Rssi:" + Rssi + ":minor:" + minor+":fid:"+a.getFid(), screenPoint.x + 40, screenPoint.y, sTextPaintLeft);

				canvas.drawText("X:" + a.getBeanconX() + ":Y:" + a.getBeanconY(), screenPoint.x + 40, screenPoint.y + 40, sTextPaintLeft);
			}

		}

	}

	/**
	 * 在当前楼层上画折扣信息
	 */
	private void drawPromotionIcon(Canvas canvas) {
		// For each promoted id, every POI on the current floor is scanned and its id string
		// compared with the integer key, so the cost is promotions × POIs per pass. The bitmap is
		// shifted up by half its width.
		if (mDrawPromotion) {
			HashMap<String, Poi> poiMap = mMapData.getCurrFloor().getPoisByAreaId();
			for (Integer id : mPromotionMap.keySet()) {
				int type = mPromotionMap.get(id);
				for (String key : poiMap.keySet()) {
					Poi p = poiMap.get(key);
					if (p.getId().equals("" + id)) {
						RectF rf = p.getBounds();
						Point screenPoint = mapPointToScreen(new PointF(rf.centerX(), rf.centerY()));
						Bitmap bmp = choosePromotionBmp(type);
						MapUtil.drawImageCenter(bmp, canvas, screenPoint.x, screenPoint.y - bmp.getWidth() / 2, 0);
					}
				}
			}
		}
	}

	/**
	 * 绘制指定icon
	 * 
	 * @param map
	 */
	public void drawIcon(HashMap<Integer, IconData> map) {
		// Merges into the existing set; an entry with a resource id that is already present
		// replaces the old one.
		if (ptMap == null) {
			ptMap = new HashMap<Integer, IconData>();
		}
		ptMap.putAll(map); // 不要重复添加相同的icon
	}

	public void drawIcon(int resId, IconData iData) {
		if (ptMap == null) {
			ptMap = new HashMap<Integer, IconData>();
		}
		ptMap.put(resId, iData); // 不要重复添加相同的icon
	}

	public void clearSingleIcon(int resId) {
		if (ptMap != null) {
			ptMap.remove(resId);
		}
	}

	public void clearAllIcon() {
		if (ptMap != null) {
			ptMap.clear();
		}
	}

	/**
	 * A floor matches when the current floor id equals the icon's integer fid written as a string;
	 * fid 3 matches "3" but not "03".
	 */
	private void drawIcon(Canvas canvas) {
		if (ptMap != null) {
			Iterator<Map.Entry<Integer, IconData>> iter = ptMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, IconData> entry = iter.next();
				Integer key = entry.getKey();
				IconData val = entry.getValue();
				int fid = val.getFid();
				if (mMapData.getCurrFloor().getId().equals("" + fid)) {
					Point screenPoint = mapPointToScreen(val.getPoint());
					Bitmap bmp = BitmapFactory.decodeResource(getResources(), key);
					// Lifted by half the bitmap height so the icon's bottom sits on the point.
					MapUtil.drawImageCenter(bmp, canvas, screenPoint.x, screenPoint.y - bmp.getHeight() / 2, 0);
				}
			}
		}
	}

	/**
	 * 传入需要点的地图坐标
	 * 
	 * @param pts
	 */
	public void drawPeer(PointF[] pts, int[] ids, String fid, boolean flag) {
		// Stores the caller's arrays as they are; draw reads them on later passes, and nothing is
		// drawn unless flag is true and the current floor id equals fid.
		mDrawPeer = flag;
		mPeerPts = pts;
		mPeerResIds = ids;
		mPeerFid = fid;
	}

	/**
	 * 画多个合作方icon
	 * 
	 * @param pts
	 *            合作方的地图坐标，遇到(0,0)结束
	 * @param canvas
	 */
	private void drawPeer(PointF[] pts, int[] ids, Canvas canvas) {
		// Each bitmap is decoded and then recycled right after drawing, so nothing is kept between
		// passes.
		for (int i = 0; i < pts.length; i++) {
			if (pts[i].x == 0 && pts[i].y == 0) {
				break;// 完毕!
			}

			Point screenPoint = mapPointToScreen(pts[i]);
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), ids[i]);
			MapUtil.drawImageCenter(bmp, canvas, screenPoint.x, screenPoint.y - bmp.getHeight() / 2, 0);
			bmp.recycle();
		}
	}

	/**
	 * 传入需要点的地图坐标
	 * 
	 * @param pt
	 */
	public void drawPeerCurLocation(PointF pt, int resId, String fid) {
		mPeerCurLoc = pt;
		mPeerCurResId = resId;
		mPeerCurFid = fid;
	}

	private void drawPeerCurLocation(Canvas canvas) {
		// No floor check is made here, so the peer position shows on whichever floor is displayed.
		if (mPeerCurLoc != null && (mPeerCurLoc.x != 0 || mPeerCurLoc.y != 0)) {
			Point screenPoint = mapPointToScreen(mPeerCurLoc);
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), mPeerCurResId);
			MapUtil.drawImageCenter(bmp, canvas, screenPoint.x, screenPoint.y - bmp.getHeight() / 2, 0);
			bmp.recycle();
		}
	}

	/**
	 * 根据不同的Type分类显示不同的Icon
	 * 
	 * 0: 优惠 1: 体验 2: 兑换 3: 代金券 4: 折扣
	 * 
	 * @param type
	 * @return 图片
	 */
	private Bitmap choosePromotionBmp(int type) {
		// Types 0 to 4 pick built-in drawables; any other value falls back to mBmpOnSale, which
		// must then be a valid resource id.
		Bitmap bmp;
		if (type == 0) { // type =0表示的是优惠
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_youhui);
		} else if (type == 1) {
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_tiyan);
		} else if (type == 2) {
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_duihuan);
		} else if (type == 3) {
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_daijin);
		} else if (type == 4) {
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_zhekou);
		} else { // 其余类型使用外部设置的图标
			bmp = BitmapFactory.decodeResource(getResources(), mBmpOnSale);
		}
		return bmp;
	}

	private void getBuildingJson() {
		Common.println(TAG, "getBuildingJson:" + shouldGetDataFromNet("interval_building_json", CacheUtil.getBuildingCachePath(mMallId)) + "::" + AppContext.getBuildingJsonUrl());
		// Goes to the network only when shouldGetDataFromNet allows it. Otherwise
		// LoadBuildingAsyncTask reads the cached file, which reports an error if that file is
		// empty or missing.
		if (shouldGetDataFromNet("interval_building_json", CacheUtil.getBuildingCachePath(mMallId))) {
			getJson();
		} else {
			new LoadBuildingAsyncTask().execute();
		}
	}

	private String catchBuildingStr = "";

	private void getJson() {
		Map<String, String> map = new HashMap<>();
		map.put("mallid", mMallId);
		// Posts the mall id; a successful reply's "data" object is stored in catchBuildingStr and
		// written to disk by SaveBuildingAsyncTask before the building is parsed.
		WebAPI.getInstance(getContext()).requestPost(AppContext.getBuildingJsonUrl(), map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Common.println(TAG, "getBuildingJson:" + response);
				try {
					// If the response has no "data" object, optJSONObject returns null, and that
					// is reported as a building JSON error.
					JSONObject content = new JSONObject(response).optJSONObject("data");
					if (content == null) {
						mMapError = OnMapLoadListener.TMapError.ELoadBuildingJsonErr;
						setMapState(TMapState.EError);
						return;
					}
					catchBuildingStr = content.toString();
					new SaveBuildingAsyncTask().execute();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Any network failure ends the load with ELoadBuildingJsonErr; the status code is
				// logged only when the error carries a response.
				mMapError = OnMapLoadListener.TMapError.ELoadBuildingJsonErr;
				setMapState(TMapState.EError);
				if (null != error.networkResponse) {
					Common.println(TAG, "::" + error.networkResponse.statusCode);
					Common.println(TAG, "::" + error.getMessage());
				}

			}
		});
	}

	/**
	 * 加载SVG：网络或缓存
	 */
	private void getMapSvg() {
		Common.println(TAG, "getMapSvg:" + shouldGetDataFromNet("interval_map_svg" + mSvgFileName, CacheUtil.getMapSvgCachePath(mSvgFileName)));
		// The timestamp key includes the SVG file name, so each floor file has its own five-minute
		// window.
		if (shouldGetDataFromNet("interval_map_svg" + mSvgFileName, CacheUtil.getMapSvgCachePath(mSvgFileName))) {
			getSvg();
		} else {
			loadMapSvgCacheInBackground();
		}

	}

	private void getSvg() {
		// The file name, built as building id plus "_" plus floor id, is appended to the base SVG
		// URL; the body goes to SaveSvgAsyncTask for parsing and caching.
		WebAPI.getInstance(getContext()).requestGet(AppContext.getMapSvgUrl() + mSvgFileName, new HashMap<String, String>(), new Response.Listener<String>() {
			@Override
			public void onResponse(String content) {
				svgString = content;
				new SaveSvgAsyncTask().execute();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// An SVG download failure is logged and reported through the error state.
				Common.println(TAG, "SVG数据异常");
				mMapError = OnMapLoadListener.TMapError.ELoadMapSvgErr;
				setMapState(TMapState.EError);
			}
		});
	}

	/**
	 * 在后台加载地图SVG文件
	 */
	private void loadMapSvgCacheInBackground() {
		Common.println(TAG, "loadMapSvgCacheInBackground:");
		// The path computed here is not passed on; LoadSvgAsyncTask builds the same cache path
		// again from mSvgFileName.
		String svgFile = CacheUtil.getMapSvgCachePath(mSvgFileName);
		new LoadSvgAsyncTask().execute();
	}

	/**
	 * 绘制poi 气泡
	 * 
	 * @param canvas
	 */
	private void drawPopOnSearchPlace(Canvas canvas) {
		if (mDrawPop) {

			PointF p = new PointF();
			Bitmap bmp;
			// popImage persists across calls, so a custom bubble set once stays until another
			// three-argument call changes it.
			if (popImage != -1) {
				bmp = BitmapFactory.decodeResource(getResources(), popImage);
			} else {
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_location);
			}

			// Each requested id is matched against every area's business id, and one bubble is
			// drawn per matching area. The single PointF is reused for every match.
			if (mDrawPop && mSvgMap != null) {
				if (mDrawPopSids != null && mDrawPopSids.length > 0) {
					int length = mDrawPopSids.length;
					for (int i = 0; i < length; i++) {
						for (Area a : mSvgMap.getAreas()) {
							if (mDrawPopSids[i].equals(a.getBizId())) {
								if (!a.getCxy().equals(0.0f, 0.0f)) {
									p.x = a.getCxy().x;
									p.y = a.getCxy().y;
								} else {
									p.x = a.getBounds().centerX();
									p.y = a.getBounds().centerY();
								}
								Point pt = MapUtil.mapPointToScreen(getMapVisibleArea(), getViewUsedArea(), p);
								MapUtil.drawImageCenter(bmp, canvas, pt.x, pt.y - bmp.getHeight() / 2, 0);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 搜索语句 Pop 是否搜索
	 * 
	 * @param flag
	 * @param sids
	 */
	public void drawPopImage(boolean flag, String sids) {
		// Wraps the single id in a one-element array. Turning the flag off also drops the ids, and
		// popImage keeps the value set by an earlier three-argument call.
		mDrawPop = flag;
		mDrawPopSids = new String[] { sids };
		if (!flag) {
			mDrawPopSids = null;
		}
	}

	/**
	 * 搜索语句 绘图自己定义的图标
	 * 
	 * @param flag
	 * @param sids
	 * @param popImage
	 *            :图片的图片ID号
	 */

	public void drawPopImage(boolean flag, String sids, int popImage) {
		this.popImage = popImage;
		mDrawPop = flag;
		mDrawPopSids = new String[] { sids };
		if (!flag) {
			mDrawPopSids = null;
		}
	}

	/**
	 * 页面多Id查询
	 * 
	 * @param flag
	 * @param sids
	 *            设置需要显示气泡的ID集合
	 */
	public void drawPopImages(boolean flag, String[] sids) {
		// Stores the caller's array itself when enabled; turning the flag off drops it.
		mDrawPop = flag;
		if (flag) {
			mDrawPopSids = sids;
		} else {
			mDrawPopSids = null;
		}

	}

	/**
	 * 距离上次更新是否已超过更新间隔
	 */
	private boolean needUpdate(String spKey) {
		// A missing key reads as 0, so the interval is huge and an update is due. For example,
		// with the last save 3 minutes ago, 180000 ms is below 300000 ms, so no update is due.
		long interval = System.currentTimeMillis() - SpSVG.getInstance().getLong(spKey, 0L);
		return interval >= KMapUpdateInterval;
	}

	/**
	 * 有网络且需要更新或缓存文件不存在时，从网络获取数据
	 */
	private boolean shouldGetDataFromNet(String spKey, String cacheFilePath) {
		// Offline always means the cache, even when no cached file exists. Online, the network is
		// used if five minutes have passed or the cache file is missing.
		if (!Utils.isNetworkConnected(getContext())) {
			return false;
		}
		if (needUpdate(spKey)) {
			return true;
		}
		return !FileUtil.fileExists(cacheFilePath);
	}

	public SVG getSvgFromResouce(String resId) {
		SVG svg = null;
		// Each parser wrapper logs any exception and returns null, so callers test for null
		// instead of catching.
		try {
			svg = SVGParser.getSVGFromResource(AppContext.getContext().getAssets(), resId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return svg;
	}

	public SVG getSvgFromString(String svgData) {
		SVG svg = null;
		try {
			svg = SVGParser.getSVGFromString(svgData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return svg;
	}

	public SVG getSvgFromStream(InputStream svgData) {
		SVG svg = null;
		try {
			svg = SVGParser.getSVGFromInputStream(svgData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return svg;
	}

	/**
	 * 保存网络获取的建筑信息到缓存
	 */
	public class SaveBuildingAsyncTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// Runs on a worker thread. It writes the cache file and the timestamp, then posts
			// KBuildingReqady whatever the save result, so the building is parsed on the handler
			// thread either way.
			Common.println(TAG, "SaveBuildingAsyncTask:doInBackground:" + catchBuildingStr);
			CacheUtil.saveBuildingFile(mMallId, catchBuildingStr.toString());
			boolean saved = SpSVG.getInstance().save("interval_building_json", System.currentTimeMillis());
			mMapLoadHandler.sendEmptyMessage(KBuildingReqady);
			return saved;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * 从缓存读取建筑信息
	 */
	public class LoadBuildingAsyncTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// An empty or unreadable cache file returns false, which onPostExecute turns into
			// ELoadBuildingJsonErr.
			Common.println(TAG, "LoadBuildingAsyncTask:doInBackground");
			String content = FileUtil.readFile(CacheUtil.getBuildingCachePath(mMallId));
			if (TextUtils.isEmpty(content)) {
				return false;
			}
			catchBuildingStr = content;
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// onPostExecute runs on the UI thread, so it can call setMapState directly for the
			// error case and only posts for the ready case.
			super.onPostExecute(result);
			Common.println(TAG, "LoadBuildingAsyncTask:onPostExecute");
			if (result) {
				mMapLoadHandler.sendEmptyMessage(KBuildingReqady);
			} else {
				mMapError = OnMapLoadListener.TMapError.ELoadBuildingJsonErr;
				setMapState(TMapState.EError);
			}
		}
	}

	/**
	 * 解析网络获取的SVG并保存到缓存
	 */
	public class SaveSvgAsyncTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// Parses on the worker thread. The file and timestamp are saved only after a
			// successful parse, so a bad download is never cached or counted as fresh.
			Common.println(TAG, "SaveSvgAsyncTask:doInBackground");
			SVG svgKeep = mSvgMap;
			mSvgMap = getSvgFromString(svgString);
			if (mSvgMap == null) {
				mMapError = OnMapLoadListener.TMapError.ELoadMapSvgErr;
				Common.println(TAG, "getMapSvg:error");
				// This error path posts through mMapLoadHandler, like the ready path.
				mMapLoadHandler.sendEmptyMessage(KMapWhatError);
			} else {
				Common.println(TAG, "getMapSvg: " + mCurrFloorId);
				CacheUtil.saveMapSvg(mSvgFileName, svgString);
				SpSVG.getInstance().save("interval_map_svg" + mSvgFileName, System.currentTimeMillis());
				mMapLoadHandler.sendEmptyMessage(KMapWhatMapSvgReady);
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * 从缓存读取并解析SVG
	 */
	public class LoadSvgAsyncTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// Replaces mSvgMap only when parsing succeeds, so a failed cache read leaves the
			// previous SVG in place.
			Common.println(TAG, "LoadSvgAsyncTask:doInBackground:" + mSvgFileName);
			String svgFilePath = CacheUtil.getMapSvgCachePath(mSvgFileName);
			String content = FileUtil.readFile(svgFilePath);
			SVG svg = getSvgFromString(content);
			if (svg == null) {
				return false;
			}
			mSvgMap = svg;
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			Common.println(TAG, "LoadSvgAsyncTask:onPostExecute:" + result);
			if (result) {
				mMapLoadHandler.sendEmptyMessage(KMapWhatMapSvgReady);
			} else {
				mMapError = OnMapLoadListener.TMapError.ELoadMapSvgErr;
				mMapLoadHandler.sendEmptyMessage(KMapWhatError);
			}
		}
	}

	/** -----------------------事件-------------------- */
	/**
	 * 地图触摸事件：先交给多点缩放处理，再交给手势处理
	 */
	private class InnerTouchListener implements OnTouchListener {

		private GestureDetector mGestureDetctor;
		private MultiTouchDetector mMultiTouchDetector;

		InnerTouchListener() {
			mGestureDetctor = new GestureDetector(getContext(), new InnerGestureListener(this));
			mMultiTouchDetector = new MultiTouchDetector(new MyZoomListener());
		}

		@Override
		public boolean onTouch(View v, MotionEvent e) {
			// Before the map is ready, events are returned unconsumed so other listeners can
			// handle them.
			if (!isMapReady()) {
				return false;
			}

			// Mask 0xFF stops a drag animation (type 0x01) but not a route animation, because
			// 0x100 & 0xFF is 0; touching the map cancels a fling without cutting a route short.
			mAnimatedDraggingThread.stopAnimating(0xFF);

			// Pinch zoom gets first look. While two fingers are down, the gesture detector is
			// skipped so a pinch is not also read as a scroll or tap.
			if (mMultiTouchDetector.onTouchEvent(e)) {
				return true;
			}

			if (mMultiTouchDetector.isInMultiTouchMode()) {
				/*
				 * Ignore GestureDetector's event handling
				 */
				return true;
			}

			return mGestureDetctor.onTouchEvent(e);
		}

		public boolean ignoreGestureEvent() {
			return mMultiTouchDetector.isInMultiTouchMode();
		}
	}

	class InnerGestureListener extends GestureDetector.SimpleOnGestureListener {
		InnerTouchListener mTouchListener;

		/**
		 * Passes each gesture to mListenerOnGesture when one is set, and otherwise applies the
		 * built-in behaviour: long press selects a POI and double tap zooms in.
		 */
		public InnerGestureListener(InnerTouchListener listener) {
			super();
			mTouchListener = listener;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			if (null != mListenerOnGesture) {
				return mListenerOnGesture.onDown(e);
			}
			return false;
		}

		Runnable mStopScroll = new Runnable() {

			@Override
			public void run() {
				// Clears scroll-mode bit 0x10 and leaves the other mode bits as they are.
				MapView.this.mMapData.setMode(MapView.this.mMapData.getMode() & ~0x10);
			}
		};

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			/*
			 * fling动作开始时，启动惯性拖动动画.
			 */
			mAnimatedDraggingThread.startDragging(velocityX, velocityY, e1.getX(), e1.getY(), e2.getX(), e2.getY());
			if (e2.getAction() == MotionEvent.ACTION_UP) // 当fling的动作抬起时，记录用户主动操作了地图
			{
				isOperated = true;
			}

			isChanged = true;

			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			// A long press during a pinch is dropped so releasing the fingers does not select a
			// POI.
			if (!mTouchListener.ignoreGestureEvent()) {
				if (null != mListenerOnGesture) {
					mListenerOnGesture.onLongPress(e);
				} else {
					int x = Math.round(e.getX());
					int y = Math.round(e.getY());
					setPoiOnScreen(new Point(x, y));
				}
			}
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Each scroll event pushes the five-second clear back, so scroll mode lasts until five
			// seconds after the last movement.
			removeCallbacks(mStopScroll);
			postDelayed(mStopScroll, 5000);
			// 滚动中标记地图为滚动模式，5秒后自动清除
			mMapData.setMode(mMapData.getMode() | 0x10);
			// The detector's distance is the previous position minus the current one. Using it as
			// the visible-area offset makes the content follow the finger.
			moveToScreen(distanceX, distanceY);
			isOperated = true;
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			if (null != mListenerOnGesture) {
				mListenerOnGesture.onShowPress(e);
			}
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// With no external listener, a single tap is consumed and does nothing.
			if (null != mListenerOnGesture) {
				return mListenerOnGesture.onSingleTapUp(e);
			}

			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (null != mListenerOnGesture) {
				return mListenerOnGesture.onDoubleTap(e);
			} else {
				zoomIn(new Point((int) e.getX(), (int) e.getY()));
				return true;
			}
		}
	}

	/**
	 * Zooms in proportion to the change in distance between the fingers, keeping the map point
	 * that was under their midpoint fixed.
	 */
	private class MyZoomListener implements OnZoomChangedListener {
		private Point mPinnedPointOfScreen;
		private PointF mPinnedPointOfMap;
		private float mStartZoom = 1.0f;
		private float mStartDistance = 0.0f;

		@Override
		public void onZoomStarted(float x1, float y1, float x2, float y2) {
			float dx = x2 - x1;
			float dy = y2 - y1;
			float dz = (float) Math.sqrt(dx * dx + dy * dy);
			mStartDistance = dz;

			// The pinned map point is computed once at the start, so it stays under the fingers'
			// starting midpoint for the whole pinch.
			mPinnedPointOfScreen = new Point(((int) (x1 + x2)) / 2, ((int) (y1 + y2)) / 2);
			mPinnedPointOfMap = MapUtil.screenPointToMap(getMapVisibleArea(), getViewUsedArea(), mPinnedPointOfScreen);
			mStartZoom = getZoomLevel();
		}

		@Override
		public void onZooming(float x1, float y1, float x2, float y2) {
			float dx = x2 - x1;
			float dy = y2 - y1;
			float dz = (float) Math.sqrt(dx * dx + dy * dy);

			// For example, a pinch that starts at 200 px apart at zoom 2.0 and widens to 300 px
			// asks for 300 / 200 × 2.0 = 3.0.
			zoom(dz / mStartDistance * mStartZoom, mPinnedPointOfScreen, mPinnedPointOfMap);
		}

		@Override
		public void onZoomEnded() {
		}

		@Override
		public void onZoomEnded(float x1, float y1, float x2, float y2) {
			// Applies the final finger positions once more so the last zoom step is not lost.
			onZooming(x1, y1, x2, y2);
		}
	}

	/**
	 * Runs at most one animation worker at a time, either a fling drag or a route walk. mStopped
	 * is the only signal between the caller and the worker.
	 */
	private class AnimateThread {
		public static final int KAnimateTypeDragging = 0x01;
		public static final int KAnimateTypeRouting = 0x100;
		private int mCurrentAnimateType = 0;

		public AnimateThread(MapView view) {
			mMapView = view;
		}

		private volatile boolean mStopped;
		private volatile Thread mCurrentThread = null;
		private MapView mMapView;

		/**
		 * The worker moves the map once per loop, using the fling velocity scaled to a 50 ms step
		 * and eased out over a 3000 ms timeline.
		 */
		public void startDragging(final float vx, final float vy, final float x1, final float y1, final float x2, final float y2) {
			startThreadAnimating(KAnimateTypeDragging, new Runnable() {

				@Override
				public void run() {
					float timeline = 3000; // 移动的时间线
					// Converts px/s into px per 50 ms step; for example, vx = 2000 gives 100.
					float vx1 = vx * 50 / 1000;
					float vy1 = vy * 50 / 1000;

					DecelerateInterpolator di = new DecelerateInterpolator();
					while (!mStopped) {
						try {
							// The timeline counts down in 50 ms units while each step sleeps 200
							// ms, so at most 59 steps run, about 11.8 s in real time.
							timeline -= 50;
							if (timeline <= 0) {
								break;
							}

							float dt = timeline / 3000;
							// The sign is negated because the visible area moves opposite to the
							// fling. At the first step dt is 2950 / 3000 ≈ 0.98 and the offset is
							// close to the full 100 px; at the last, dt ≈ 0.017 and it is about 3
							// px.
							float rate = -1 * di.getInterpolation(dt);

							float dx = rate * vx1;
							float dy = rate * vy1;

							// Stops early once the map hits its bounds or the step truncates to
							// zero pixels.
							if (!moveToScreen(dx, dy)) {
								break;
							}
							Thread.sleep(200);
						} catch (Exception ex) {
							ex.printStackTrace();
							mStopped = true;
						}
					}
				}
			});
		}

		public void startRouting(PointF ptMap) {
			mMapView.mMapData.setPoint(ptMap);
			// The low bits of Config.RoutingMode under Consts.RoutingMode_DelayMask give the
			// per-step sleep in milliseconds.
			final int routingDelayTimes = Config.RoutingMode & Consts.RoutingMode_DelayMask; // 0的话，不会有渐渐移动到的POI的效果了，会直接跳到目标地；否则为每一步的延迟毫秒数

			if (routingDelayTimes > 0) { // 有延迟，启动动画
				startThreadAnimating(KAnimateTypeRouting, new Runnable() {

					@Override
					public void run() {
						// Being a do-while, it takes at least one step even when MapData already
						// reports the last step.
						do {
							try {
								mMapData.stepRoutePoint();
								innerAdjustMapForRoutePoint();
								Thread.sleep(routingDelayTimes);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} while (!mStopped && !mMapData.isLastStep());
					}

				});
			} else { // 无延迟，马上到目标地
				mMapView.innerAdjustMapForRoutePoint();
			}
		}

		public void startThreadAnimating(int animateType, final Runnable runnable) {
			// A running route animation cannot be replaced by a drag, but a new route can replace
			// a route.
			if (mCurrentAnimateType == KAnimateTypeRouting && animateType != KAnimateTypeRouting) {
				return;
			}

			// Mask 0xFFFF covers both animation types. The call waits for the old worker to exit
			// before mStopped is cleared for the new one.
			stopAnimatingSync(0xFFFF);
			mStopped = false;
			mCurrentAnimateType = animateType;
			mCurrentThread = new Thread(new Runnable() {
				public void run() {
					try {
						runnable.run();
					} finally {
						mCurrentThread = null;
						mCurrentAnimateType = 0;
						mStopped = true;
					}
				}
			}, "Animating Thread");

			mCurrentThread.start();
		}

		public Boolean stopAnimating(int animateType) {
			// The mask is tested against the running type; for example, 0xFF stops 0x01 but not
			// 0x100. It only raises the flag, and the worker notices at its next loop check.
			Boolean b = (mCurrentAnimateType & animateType) != 0;
			if (b) {
				mStopped = true;
			}

			return b;
		}

		public Boolean stopAnimatingSync(int animateType) {
			Boolean b = false;
			if (stopAnimating(animateType)) {
				b = true;
				// The thread reference is copied to a local first because the worker sets
				// mCurrentThread to null when it finishes.
				Thread thread = mCurrentThread;
				if (thread != null) {
					try {
						thread.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			return b;
		}
	}

	/** -----------------------地图加载-------------------- */
	public void setOnMapLoadListener(OnMapLoadListener onMapLoadListener) {
		mOnMapLoadListener = onMapLoadListener;
	}

	// 4.地图准备
	private void mapPrepare() {
		Common.println(TAG, "mapPrepare:mIsBuildingReady:" + mIsBuildingReady + ":mIsLoadCommenIconSucceed:" + mIsLoadCommenIconSucceed);
		// The listener is told before any work starts. Because handleBuildingJsonReady calls this
		// method again, a load that fetched the building reports onMapPrepare twice.
		if (mOnMapLoadListener != null) {
			mOnMapLoadListener.onMapPrepare();
		}

		// Building data is loaded once per mall and then reused. Later floor changes go straight
		// to loading the SVG; loadMap clears mIsBuildingReady when the mall id changes, so the
		// building JSON for a new mall id is fetched.
		if (mIsBuildingReady) {
			setMapState(TMapState.ELoadingMapSvg);
		} else {
			getBuildingJson();// 获取大楼json
		}


	}

	private String getSvgFileName() {
		// The cache file name is the building id and the floor id joined by "_"; for example,
		// building "12" floor "3" gives "12_3". It relies on the floor existing, which
		// verifyFloorId has checked.
		return mBuilding.getId() + KSvgFileNameSplit + mBuilding.getFloor(mCurrFloorId).getId() + "";
	}

	// 5.获取地图
	private void mapSvgLoading() {
		Common.println(TAG, "mapSvgLoading");
		// Set false before validation, so an invalid floor also leaves the map blocked until
		// mapError runs.
		mIsMapReady = false;
		// mapSvgLoading clears mIsMapReady first, so touch, zoom and POI calls are ignored until
		// mapSvgReady, or mapError while an earlier map is still shown, sets it again.
		if (!verifyFloorId()) {
			mMapError = OnMapLoadListener.TMapError.EFloorIdNotValid;
			mMapLoadHandler.sendEmptyMessage(KMapWhatError);
		} else {
			mSvgFileName = getSvgFileName();
			getMapSvg();
		}
	}

	/**
	 * 验证楼层ID是否有效
	 */
	private boolean verifyFloorId() {
		// Returns false and resets mCurrFloorId to "0" when the building has no floor with the
		// current id.
		boolean bRet = true;

		Floor currFloor = mBuilding.getFloor(mCurrFloorId);
		Common.println(TAG, "verifyFloorId:" + currFloor);
		if (currFloor == null) {
			mCurrFloorId = KFloorIdDefault; // 取默认楼层
			bRet = false;
		}

		return bRet;
	}

	private void mapSvgReady() {
		boolean needChangeData = false;
		// MapData is reused across loads and rebuilt only when it is first created or when the
		// loaded floor differs from the one it holds. Reloading the same floor just re-enables
		// interaction and notifies the listener.
		if (mMapData == null) {
			mMapData = new MapData();
			needChangeData = true;
		} else if (mMapData.needChangeMap(mCurrFloorId)) {
			needChangeData = true;
		}

		if (needChangeData) {
			MapLocation loc = new MapLocation();
			if (mLocIndoor != null) {
				loc.setBuildingId(mMallId);
				loc.setFloorId(mLocIndoor.getFloorId());
			} else {
				loc.setBuildingId(mMallId);
				if (mCurrFloorId == null)
					loc.setFloorId(KFloorIdDefault);
				else
					loc.setFloorId(mCurrFloorId);
			}

			mMapData.changeMap(mSvgMap, loc, 0, mBuilding, getWidth(), getHeight());
			mCurrFloorId = mMapData.getCurrFloor().getId(); // /重新获取楼层ID,其实两值相等,但增加一个保险
			// onFloorChanged is sent only while navigation is on.
			if (mOnMapChangedListener != null && isNavigation) {
				Common.println(TAG, "mapSvgReady:mCurrFloorId:" + mCurrFloorId);
				mOnMapChangedListener.onFloorChanged(mMallId, mCurrFloorId);
			}

			setPoiFocusById(mFocusPoiId);
			mFocusPoiId = null;

		}
		// Set only after MapData holds the new floor, so nothing reads a half-switched map.
		mIsMapReady = true;
		if (mOnMapLoadListener != null) {
			mOnMapLoadListener.onMapReady();
		}

	}

	/**
	 * Reports the error to the listener. If a map is already shown, mCurrFloorId is reverted to
	 * that map's floor and interaction is re-enabled; for example, a failed load of floor 5 while
	 * floor 2 is shown leaves mCurrFloorId at "2".
	 */
	private void mapError() {
		Common.println(TAG, "mapError:地图加载失败：楼层： " + mCurrFloorId);
		// 楼层变换失败也要通知

		if (mOnMapLoadListener != null) {
			mOnMapLoadListener.onMapError(mMapError);
		}
		if (mMapData != null) {
			mCurrFloorId = mMapData.getCurrFloor().getId();
			mIsMapReady = true;
		}

	}

	// 2.建筑信息已经准备好
	private void buildingReqady() {
		try {
			// Parses the text saved by the download task or read by the cache task; malformed JSON
			// ends the load with ELoadBuildingJsonErr.
			JSONObject jsonObject = new JSONObject(catchBuildingStr);
			handleBuildingJsonReady(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
			mMapError = OnMapLoadListener.TMapError.ELoadBuildingJsonErr;
			setMapState(TMapState.EError);
		}
	}

	/**
	 * 已经读取到的Json数据，做相应的数据加载
	 * 
	 * @param object
	 */
	private void handleBuildingJsonReady(JSONObject object) {
		try {
			// Success marks the building ready and re-enters mapPrepare, which now goes straight
			// to the SVG step; any parse exception clears the flag and reports
			// ELoadBuildingJsonErr.
			mBuilding = JsonHelper.parseBuilding(object);
			Common.println(TAG, "handleBuildingJsonReady:" + mBuilding);
			mIsBuildingReady = true;
			mapPrepare(); // 建筑信息就绪，继续准备地图

		} catch (Exception e) {
			e.printStackTrace();
			mIsBuildingReady = false;
			mMapError = OnMapLoadListener.TMapError.ELoadBuildingJsonErr;
			setMapState(TMapState.EError);
		}

	}

	private void highlightPoisByName(String[] areaNames) {
		mMapData.getSvg().highlightAreaByName(areaNames);
	}

	private void highlightPoisByIds(String[] poiIds, String floorId) {
		Floor f = mBuilding.getFloor(floorId);
		if (f != null) {
			// The area id array keeps the input positions; ids not found on the floor leave a null
			// in their slot.
			int lengh = poiIds.length;
			String[] areaIds = new String[lengh];
			for (int i = 0; i < lengh; i++) {
				String poiId = poiIds[i];
				if (f.hasPoi(poiId)) {
					Poi p = f.getPoi(poiId);
					if (p != null) {
						areaIds[i] = p.getMapAreaId();
					}
				}
			}
			mMapData.getSvg().highlightAreaById(areaIds);
		}
	}

	/**
	 * 高亮显示地图Poi点位（名称）
	 * 
	 * @param areaNames
	 * @param floorId
	 */
	public void setPoisHighlightByNames(String[] areaNames, String floorId) {
		if (floorId == null || areaNames == null) {
			return;
		}

		// Stored for the given floor even when it is not shown, but applied to the SVG only when
		// that floor is current and the map is ready.
		mMapAreaHighlightByNames.put(floorId, areaNames);
		if (mCurrFloorId.equals(floorId) && isMapReady()) {
			highlightPoisByName(areaNames);
		}
	}

	/**
	 * 高亮显示地图Poi点位（ID）
	 * 
	 * @param areaIds
	 * @param floorId
	 */
	public void setPoisHighlightByIds(String[] areaIds, String floorId) {
		if (floorId == null || areaIds == null) {
			return;
		}

		// Same storage rule as the name version; the ids are treated as POI ids and turned into
		// SVG area ids by highlightPoisByIds.
		mMapAreaHighlightByIds.put(floorId, areaIds);
		if (mCurrFloorId.equals(floorId) && isMapReady()) {
			highlightPoisByIds(areaIds, floorId);
		}
	}

	/**
	 * 清除所有高亮显示
	 */
	public void clearAllHighlight() {
		if (isMapReady()) {
			// The SVG is cleared only when the current floor had stored highlights, but the stored
			// entries for every floor are dropped regardless.
			if (mMapAreaHighlightByNames.get(mCurrFloorId) != null || mMapAreaHighlightByIds.get(mCurrFloorId) != null) {
				mMapData.getSvg().clearAllHighlight();
			}
		}

		mMapAreaHighlightByNames.clear();
		mMapAreaHighlightByIds.clear();
	}

	/**
	 * 设置屏幕坐标对应的POI点
	 * 
	 * @param ptScreen
	 */
	public void setPoiOnScreen(Point ptScreen) {
		if (isMapReady()) {
			try {
				// Converts the screen point to map coordinates using the current view, and passes
				// MapData both points.
				mMapData.setPoiPoint(MapUtil.screenPointToMap(getMapVisibleArea(), getViewUsedArea(), ptScreen), ptScreen);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void setClickPoiOnScreen(Point pointScreen) {
		// After MapData selects the POI under the tap, the listener is told whether it is
		// highlighted: first by matching its name against the current floor's stored names, then
		// its id against the stored ids. A miss, or no POI, reports false.
		Common.println(TAG, "setClickPoiOnScreen" + isMapReady() + ":mOnPoiChangedListener:" + mOnPoiChangedListener);
		if (isMapReady()) {
			PointF pointMap = MapUtil.screenPointToMap(getMapVisibleArea(), getViewUsedArea(), pointScreen);
			try {
				mMapData.setClickPoiPoint(pointMap, pointScreen);
				if (mOnPoiChangedListener != null) {
					boolean isHighlight = false;
					if (mMapData.getPoiClicked() != null) {
						String[] names = mMapAreaHighlightByNames.get(mCurrFloorId);
						if (names != null) {
							for (int i = 0; i < names.length; i++) {
								if (names[i].equals(mMapData.getPoiClicked().getName())) {
									isHighlight = true;
									break;
								}
							}
						}

						if (!isHighlight) {
							String[] ids = mMapAreaHighlightByIds.get(mCurrFloorId);
							if (ids != null) {
								for (int i = 0; i < ids.length; i++) {
									if (ids[i].equals(mMapData.getPoiClicked().getId())) {
										isHighlight = true;
										break;
									}
								}
							}
						}
					}
					Common.println(TAG, "mMapData.getPoiClicked():" + mMapData.getPoiClicked() + ":pointScreen:" + pointScreen + ":isHighlight:" + isHighlight);
					mOnPoiChangedListener.onPoiChanged(mMapData.getPoiClicked(), pointScreen, isHighlight);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 通过屏幕坐标获取POI点
	 * 
	 * @param ptScreen
	 * @return
	 */
	public Poi getPoiByScreen(Point ptScreen) {
		if (!isMapReady()) {
			return null;
		}

		// Returns null before the map is ready; otherwise MapData gets both the map point and the
		// screen point for hit testing.
		Poi poi = mMapData.getPoi(MapUtil.screenPointToMap(getMapVisibleArea(), getViewUsedArea(), ptScreen), ptScreen);
		return poi;
	}

	/**
	 * 通过地图坐标获取POI点
	 * 
	 * @param ptMap
	 * @return
	 */
	public Poi getPoi(PointF ptMap) {
		if (!isMapReady()) {
			return null;
		}

		Poi poi = mMapData.getPoi(ptMap, MapUtil.mapPointToScreen(getMapVisibleArea(), getViewUsedArea(), ptMap));
		return poi;
	}

	public static HashMap<String, Picture> getCommenIconMap() {
		return mCommenIconMap;
	}

	public void mark(String floorId, float x, float y) {
		// Only a mark on the current floor is accepted. Coordinates are truncated to whole map
		// units, so 10.7 becomes 10.0.
		if (mCurrFloorId.equals(floorId)) {
			mShowMark = true;
			mPointMark = new PointF((int) x, (int) y);
		}
	}

	public void clearMark() {
		mShowMark = false;
	}

	public void setMarkBmpById(int resId) {
		mBmpMark = BitmapFactory.decodeResource(getResources(), resId);
	}

	public void setOnMapChangedListener(OnMapChangedListener onMapChangedListener) {
		mOnMapChangedListener = onMapChangedListener;
	}

	public void setOnPoiChangedListener(OnPoiChangedListener onPoiChangedListener) {
		mOnPoiChangedListener = onPoiChangedListener;
	}

	/**
	 * 设置折扣信息
	 * 
	 * @param promotionMap
	 */
	public void setPormotionMapShops(HashMap<Integer, Integer> promotionMap) {
		// Turns promotion drawing on and keeps the caller's map itself.
		setPromotion(true);
		this.mPromotionMap = promotionMap;
	}

	public void setPromotion(boolean flag) {
		this.mDrawPromotion = flag;
	}

	public boolean getPromotion() {
		return mDrawPromotion;
	}

	public void setOnSaleIcon(int icon) {
		this.mBmpOnSale = icon;
	}

	/**
	 * 根据传入的JSONArray()来展现定位轨迹
	 * 
	 * @param jsonArray
	 */
	public void setPath(JSONArray jsonArray, PointF mStartPointF, PointF mStopPointF) {
		// Start and stop points are drawn as separate markers joined by a line to the first and
		// last path points.
		this.mDrawPath = true;
		this.mPathData = new PathData(jsonArray);
		this.mStartPointF = mStartPointF;
		this.mStopPointF = mStopPointF;
	}

	/**
	 * 清除定位轨迹
	 */
	public void clearPath() {
		this.mDrawPath = false;
	}

	private void drawPathPoints(Canvas c, Paint paint, RectF mapArea, Rect screenArea) {

		// The path is a list of per-floor segments and must hold at least one, since the first and
		// last are read at once. Floor ids are compared with mCurrFloorId parsed as an integer, so
		// a non-numeric id throws, and draw's catch absorbs it.
		List<LinePoints> linePoints = mPathData.getLinePoints();
		int length = linePoints.size();
		LinePoints mStartLinePoints = linePoints.get(0);
		LinePoints mStopLinePoints = linePoints.get(linePoints.size() - 1);
		Bitmap bmpStart = BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_path_start);
		Bitmap bmpEnd = BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_path_end);
		Bitmap bmpMid = BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_path_change);
		// 展现起始点
		if (mStartLinePoints.getFloorId() == Integer.valueOf(mCurrFloorId)) {
			Point mStartCenterPoint = MapUtil.mapPointToScreen(mapArea, screenArea, mStartLinePoints.getPoints().get(0));
			Point sPoint = MapUtil.mapPointToScreen(mapArea, screenArea, mStartPointF);
			MapUtil.drawImageCenter(bmpStart, c, sPoint.x, sPoint.y - bmpStart.getHeight() / 2 + 5, 0);
			MapUtil.drawLine(c, mStartCenterPoint, sPoint, paint);

		}
		// 展现终点
		if (mStopLinePoints.getFloorId() == Integer.valueOf(mCurrFloorId)) {
			ArrayList<PointF> ps = mStopLinePoints.getPoints();
			PointF point = ps.get(ps.size() - 1);
			Point mStopCenterPoint = MapUtil.mapPointToScreen(mapArea, screenArea, point);
			Point ePoint = MapUtil.mapPointToScreen(mapArea, screenArea, mStopPointF);
			MapUtil.drawImageCenter(bmpEnd, c, ePoint.x, ePoint.y - bmpEnd.getHeight() / 2 + 5, 0);
			MapUtil.drawLine(c, ePoint, mStopCenterPoint, paint);

		}
		// 只有一段楼层显示
		if (length == 1) {
			LinePoints lp = linePoints.get(0);
			if (Integer.valueOf(mCurrFloorId) == lp.getFloorId()) {
				ArrayList<Point> points = MapUtil.mapPointListToScreen(mapArea, screenArea, lp.getPoints());
				MapUtil.drawPolyLine(c, points, paint);
			}
		} else {
			// 如果有多段，则中间的都是拐点
			for (int i = 0; i < length; i++) {
				LinePoints lp = linePoints.get(i);
				if (Integer.valueOf(mCurrFloorId) == lp.getFloorId()) {
					ArrayList<Point> points = MapUtil.mapPointListToScreen(mapArea, screenArea, lp.getPoints());
					MapUtil.drawPolyLine(c, points, paint);
					// 显示转折点
					if (i == 0) {
						MapUtil.drawImageCenter(bmpMid, c, points.get(points.size() - 1).x, points.get(points.size() - 1).y - bmpMid.getHeight() / 2 + 5, 0);
					} else if (i == (length - 1)) {
						MapUtil.drawImageCenter(bmpStart, c, points.get(0).x, points.get(0).y - bmpStart.getHeight() / 2 + 5, 0);
					} else {
						MapUtil.drawImageCenter(bmpMid, c, points.get(points.size() - 1).x, points.get(points.size() - 1).y - bmpMid.getHeight() / 2 + 5, 0);
						MapUtil.drawImageCenter(bmpStart, c, points.get(0).x, points.get(0).y - bmpStart.getHeight() / 2 + 5, 0);
					}
				}
			}
		}
	}

	/**
	 * 停止导航定位
	 * 
	 * @param locationType
	 */
	public void stopNavLocaiton(LocationEnum.LocationType locationType) {
		// Clears the overlay flags so nothing from the old session is drawn, then asks LocationMgr
		// to stop.
		isNavigation = false;
		isInertial = false;
		isLoc = false;
		isDontCorrectingInertial = false;
		isAngle = false;
		isServerBeaconInfo = false;

		LocationMgr.getInstance().stopNavLocation(locationType);
	}

	/**
	 * 停止单次定位
	 * 
	 * @param locationType
	 */
	public void stopSingleLocation(LocationEnum.LocationType locationType) {

		LocationMgr.getInstance().stopSingleLocation(locationType);
	}

	/**
	 * 开启导航定位
	 */
	public void requestNavLocation(LocationEnum.LocationType locationType) {

		Common.println(TAG, "requestNavLocation");
		// Debug builds switch all the diagnostic overlays on at once; the callbacks then turn each
		// one on or off as data arrives.
		isNavigation = true;
		if (Common.isDebug) {
			isInertial = true;
			isLoc = true;
			isDontCorrectingInertial = true;
			isAngle = true;
			isServerBeaconInfo = true;
		}
		OnLocationDataChangeListener onLocationDataChangeListener = null;

		if (isNavigation) {

			onLocationDataChangeListener = new OnLocationDataChangeListener() {

				@Override
				public void onAngleChanged(float angle) {
					// An angle of exactly 0 hides the angle text.
					if (angle != 0) {
						isAngle = true;
						MapView.this.angle = angle;
					} else {
						isAngle = false;
					}
				}

				@Override
				public void onLocation(float x, float y) {
					// A zero on either axis counts as no value and hides the marker; for example,
					// (12.5, 0) clears isLoc. The same rule holds for the inertial callbacks
					// below.
					if (x != 0 && y != 0) {
						isLoc = true;
						MapView.this.locX = x;
						MapView.this.locY = y;
					} else {
						isLoc = false;
					}
				}

				@Override
				public void onLocationInertialChanged(float x, float y) {
					if (x != 0 && y != 0) {
						isInertial = true;
						MapView.this.inertialX = x;
						MapView.this.inertialY = y;
					} else {
						isInertial = false;
					}
				}

				@Override
				public void onLocationChanged(LocationEnum.LocationStatus status, LocationInfo loc) {
					// Only LOCATION_OK fixes are used; the numeric floor id is turned into a
					// string so it can be compared with mCurrFloorId.
					if (status == LocationEnum.LocationStatus.LOCATION_OK) {
						MapLocation location = new MapLocation();
						location.setX((float) loc.getX());
						location.setY((float) loc.getY());
						location.setFloorId(loc.getFid() + "");
						setNavLocation(location);
					}
				}

				@Override
				public void onScanBeaconList(List<ServerBeaconInfo> serverBeaconInfo, String msg) {

					MapView.this.message = msg;
					// An empty or null scan list hides the overlay but keeps the last list.
					if (serverBeaconInfo != null && serverBeaconInfo.size() > 0) {
						MapView.this.mServerBeaconInfoList = serverBeaconInfo;
						isServerBeaconInfo = true;
					} else {
						isServerBeaconInfo = false;
					}
				}

				@Override
				public void onScanAPList(List<ApInfo> mScanAP, String msg) {
					MapView.this.message = msg;
					if (mScanAP != null && mScanAP.size() > 0) {
						MapView.this.mApInfoList = mScanAP;
						isAPInfo = true;
					} else {
						isAPInfo = false;
					}
				}

				@Override
				public void onDontCorrectingInertialChanged(float x, float y) {
					if (x != 0 && y != 0) {
						isDontCorrectingInertial = true;
						MapView.this.dontCorrectingInertialX = x;
						MapView.this.dontCorrectingInertialY = y;
					} else {
						isDontCorrectingInertial = false;
					}
				}
			};

		} else {
			isInertial = false;
			isLoc = false;
			isDontCorrectingInertial = false;
			isAngle = false;
			LocationMgr.getInstance().stopNavLocation(locationType);
			Compass.getInstance(getContext()).unregisterListener();
			this.mNavLocationOnMap = null;

		}
		LocationMgr.getInstance().startNavLocation(locationType, onLocationDataChangeListener);
	}

	private void setNavLocation(MapLocation location) {
		// Fixes that arrive before the first map load are dropped, because the floor comparison
		// needs MapData.
		if (mMapData == null) {
			return;
		}

		try {
			// A fix on another floor starts loading that floor and keeps the marker, which is
			// drawn once mCurrFloorId matches the marker's floor. The state is set to EPrepare
			// inside loadMap.
			if (mMapData.needChangeMap(location.getFloorId())) {
				loadMap(location.getFloorId());
				MapUtil.clearDrawText();
				mCurrFloorId = location.getFloorId();
				this.mNavLocationOnMap = location;
				this.mSingleLocationOnMap = null;

			} else {
				this.mSingleLocationOnMap = null;
				this.mNavLocationOnMap = location;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * 单次定位获取当前的位置
	 * 
	 * @param locationType
	 */
	public void requestSingleLocation(LocationEnum.LocationType locationType) {
		// Only onLocationChanged acts; the other callbacks are left empty because a single fix
		// needs no overlays.
		OnLocationDataChangeListener onLocationDataChangeListener = new OnLocationDataChangeListener() {

			@Override
			public void onLocationChanged(LocationEnum.LocationStatus status, LocationInfo loc) {
				if (status == LocationEnum.LocationStatus.LOCATION_OK) {
					MapLocation location = new MapLocation();
					location.setX((float) loc.getX());
					location.setY((float) loc.getY());
					location.setFloorId(loc.getFid() + "");
					setSingleLocation(location);
				}
			}

			@Override
			public void onScanBeaconList(List<ServerBeaconInfo> mServerBeaconInfoList, String msg) {

			}

			@Override
			public void onScanAPList(List<ApInfo> mScanAP, String msg) {

			}

			@Override
			public void onLocationInertialChanged(float x, float y) {

			}

			@Override
			public void onDontCorrectingInertialChanged(float x, float y) {

			}

			@Override
			public void onLocation(float x, float y) {

			}

			@Override
			public void onAngleChanged(float angle) {

			}

		};
		LocationMgr.getInstance().startSingleLocation(locationType, onLocationDataChangeListener);
	}

	public void setSingleLocation(MapLocation location) {
		if (mMapData == null) {
			return;
		}

		try {
			// Mirrors setNavLocation but clears the navigation marker instead, so only one
			// location marker is shown at a time.
			if (mMapData.needChangeMap(location.getFloorId())) {
				loadMap(location.getFloorId());
				MapUtil.clearDrawText();
				mCurrFloorId = location.getFloorId();
				setMapState(TMapState.EPrepare);
				this.mSingleLocationOnMap = location;
				this.mNavLocationOnMap = null;
			} else {
				this.mNavLocationOnMap = null;
				this.mSingleLocationOnMap = location;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}


}
