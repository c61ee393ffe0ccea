/*
 * Holds the view state of one floor map: the parsed SVG, the full map rectangle, its visible part,
 * and the screen area and scale that part maps onto. changeMap binds a floor and an SVG, reset
 * rebuilds the rectangles, and zoom recomputes them through MapUtil. getPoi finds the area under a
 * touch by matching pixel colour in a small rendered bitmap. setPoint builds route points, which
 * callers walk with getDisplayPoint, stepRoutePoint and isLastStep.
 */
package com.brinotra.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.brinotra.map.bean.Building;
import com.brinotra.map.bean.Floor;
import com.brinotra.map.bean.Poi;
import com.brinotra.map.bean.location.MapLocation;
import com.brinotra.map.bean.map.RoutePoint;
import com.brinotra.map.config.Config;
import com.brinotra.map.config.Consts;
import com.brinotra.map.svg.Area;
import com.brinotra.map.svg.SVG;
import com.brinotra.map.util.Common;
import com.brinotra.map.util.LogMgr;
import com.brinotra.map.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MapData {
	private static final String TAG = MapData.class.getSimpleName();
	
	private SVG mSvg;
	private int mMode = 0;

	private RoutePoint[] mRoutePoints;
	private RectF mMapRectF;
	/**
	 * The part of the map rectangle currently shown. It starts equal to mMapRectF and is replaced
	 * on each successful zoom.
	 */
	private RectF mMapVisibleArea;
	/**
	 * The sub-rectangle of the screen that the visible map occupies, derived from mMapVisibleArea
	 * and mMapRate.
	 */
	private Rect mScreenUsedArea;
	private Rect mScreenRect;
	private float mMapRate;
	private Poi mPoiClicked;
	private Poi mPoi;

	private MapLocation mLocation;

	private int mStep;
	private int mIntervalPerStep;
	private Floor mCurrFloor;

	public MapData() {
		reset(null, 0, 0);
	}

	public void reset(SVG svg, int width, int height) {
		Common.println(TAG, "resset");
		mSvg = svg;

		// The rectangles and rate are rebuilt only when an SVG is given. With null they all become
		// null, so anything that reads mScreenUsedArea needs an SVG loaded first.
		if (mSvg != null) {
			RectF coordinate = mSvg.getBounds();

			mMapRectF = new RectF(coordinate);
			mMapVisibleArea = new RectF(coordinate);

			mScreenRect = new Rect(0, 0, width, height);
			calcScreenAreaAndRate(mScreenRect.width(), mScreenRect.height());
		} else {
			mMapRectF = null;
			mMapVisibleArea = null;
			mScreenUsedArea = null;
			mScreenRect = null;
			mMapRate = 0;
		}
		mPoi = null;

		mRoutePoints = null;

		mStep = 0;
		mIntervalPerStep = 1000;
	}

	public boolean needChangeMap(String floorId) {
		return !mCurrFloor.getId().equals(floorId);
	}

	public void changeMap(SVG svg, MapLocation loc, int mode, Building building, int width, int height) {
		mLocation = new MapLocation(loc);

		// The floor is looked up before reset, so that onBindFloor can pair that floor's POIs with
		// the new SVG's areas. The mode is set last.
		if(loc != null)
		{
			mCurrFloor = building.getFloor(loc.getFloorId());
		}
		else
		{
			mCurrFloor = null;
		}
		
		reset(svg, width, height);
		onBindFloor();
		mMode = mode;
	}

	/**
	 * mScreenUsedArea is recomputed only when the new rate differs from the stored one, and true
	 * is returned only then. An unchanged rate keeps the old used area.
	 */
	public boolean calcScreenAreaAndRate(int screenWidth, int screenHeight) {
		boolean changed = false;
		Common.println(TAG, "calcScreenAreaAndRate");
		if (mSvg != null) {
			float rate = MapUtil.calcMapRate(mMapVisibleArea.width(),
					mMapVisibleArea.height(), screenWidth, screenHeight);
			if (mMapRate != rate) {
				mMapRate = rate;
				mScreenUsedArea = MapUtil.calcUsedScreenArea(mMapVisibleArea,
						mMapRate, screenWidth, screenHeight);
				Common.println(TAG, "calcScreenAreaAndRate1111");
				changed = true;
			}
		}

		return changed;
	}

	public float getZoom() {
		return (mSvg == null ? 0 : (mMapRectF.width() / mMapVisibleArea
				.width()));
	}

	public boolean zoom(float level, Point pointOfScreen, PointF pointOfMap) {
		boolean changed = false;

		Common.println(TAG, "zoom:pointOfScreen:" + pointOfScreen
				+ ":pointOfMap:" + pointOfMap);
		if (mSvg != null) {
			// Levels below 1 are clamped to 1, the whole-map level.
			if (level < 1.0f) {
				level = 1.0f;
			}
			// With no screen point, the zoom anchors on the used area's centre, and the map point
			// under it is derived from the current visible area.
			if (pointOfScreen == null) {
				pointOfScreen = new Point(mScreenUsedArea.centerX(),
						mScreenUsedArea.centerY());
			}
			if (pointOfMap == null) {
				pointOfMap = MapUtil.screenPointToMap(mMapVisibleArea,
						mScreenUsedArea, pointOfScreen);
			}

			MapUtil.test(mMapVisibleArea, mScreenUsedArea, pointOfScreen);

			RectF rtMapVisible = MapUtil.calcVisibleArea(mMapRectF,
					mScreenRect, level, pointOfMap, pointOfScreen);
			if (rtMapVisible != null && rtMapVisible.width() > 0
					&& rtMapVisible.height() > 0) {
				mMapVisibleArea = rtMapVisible;
				calcScreenAreaAndRate(mScreenRect.width(),
						mScreenRect.height());
				changed = true;
			}
		}
		return changed;
	}

	public boolean isLastStep() {
		Common.println(TAG, "isLastStep");

		// True when there is no route or mStep has reached the last index. With 5 points, steps 4
		// and above count as last.
		return (mRoutePoints == null || mStep >= (mRoutePoints.length - 1));
	}

	public RoutePoint getDisplayPoint() {
		Common.println(TAG, "getDisplayPoint");
		RoutePoint point = null;

		if (mRoutePoints != null && mRoutePoints.length > 0) {
			// An overshooting mStep is clamped to the last index, so repeated stepRoutePoint calls
			// keep returning the final point.
			if (mStep >= mRoutePoints.length) {
				mStep = mRoutePoints.length - 1;
			}
			point = mRoutePoints[mStep];
		}

		return point;
	}

	public void stepRoutePoint() {
		mStep++;
	}

	public void onBindFloor() {
		Common.println(TAG, "onBindFloor");

		// For each SVG area whose id has a POI on this floor, the area gets the POI's name and
		// business id, and the POI gets the area's bounds and path. Type flows from area to POI
		// when the POI has none; otherwise it flows from POI to area.
		if (mCurrFloor != null && mSvg != null) {
			String floorId = mCurrFloor.getId();

			HashMap<String, Poi> poisByAreaId = mCurrFloor.getPoisByAreaId();
			ArrayList<Area> areas = mSvg.getAreas();

			for (Area area : areas) {
				if (poisByAreaId.containsKey(area.getId())) {
					try {
						Poi poi = poisByAreaId.get(area.getId());

						area.setName(poi.getName());
						area.setBizId(poi.getId());

						// 此两句代码是为了显示店铺名称和LOGO
						poi.setBounds(area.bounds());
						poi.setPath(area.getPath());

						if (poi.getType() == Poi.TPoiType.none) {
							poi.setType(area.getType());
						} else {
							area.setType(poi.getType());
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	}

	public Poi getPoi(PointF ptMap, Point ptScreen) {
		Common.println(TAG, "getPoi");
		// The default result is a bare Poi at the touched map point. It is returned when no floor
		// is bound or no area matches.
		Poi poi = new Poi(mLocation);

		poi.setX(ptMap.x);
		poi.setY(ptMap.y);

		if (mCurrFloor != null) {
			Bitmap bmp;
			int x = 0, y = 0;

			// 如果ptScreen点在显示区域内，则从显示区域内获取区域信息。否则从整张地图
			if (mScreenUsedArea.contains(ptScreen.x, ptScreen.y)) {
				float scale = 0.1f; // 从显示区域取图时缩小比例
				int width = Math.round(mScreenUsedArea.width() * scale);
				int height = Math.round(mScreenUsedArea.height() * scale);

				bmp = getMapImage(width, height);

				x = Math.round((ptScreen.x - mScreenUsedArea.left) * scale);
				y = Math.round((ptScreen.y - mScreenUsedArea.top) * scale);
			} else {
				// Otherwise the whole map is rendered with its longer side at 120 pixels, and the
				// map point is scaled by bitmap width over map width.
				bmp = getWholeMapImage(120);

				if (bmp != null) {
					float scale = bmp.getWidth() / mMapRectF.width();
					x = Math.round(ptMap.x * scale);
					y = Math.round(ptMap.y * scale);
				}
			}

			if (bmp != null) {
				if (x < bmp.getWidth() && y < bmp.getHeight()) {
					int color = bmp.getPixel(x, y);
					bmp.recycle();

					ArrayList<Area> areas = mSvg.getAreas();

					for (Area area : areas) {
						// An area matches if it exactly contains the point, or if its colour
						// equals the sampled pixel and its bounds contain the point. The check
						// below rejects points outside area.bounds(), and the first match wins.
						if (area.exactContains(ptMap)
								|| (area.matchColor(color) && area
										.boundsContains(ptMap))) {

							if (!area.bounds().contains(ptMap.x, ptMap.y)) {
								continue;
							}

							HashMap<String, Poi> pois = mCurrFloor
									.getPoisByAreaId();

							// A known area returns the floor's own Poi object, whose X/Y are then
							// overwritten with the touch point. Any other area gets a new Poi
							// built from the area.
							if (pois.containsKey(area.getId())) {
								poi = pois.get(area.getId());
							} else {
								poi = new Poi();

								poi.setFloor(mCurrFloor);
								poi.setBounds(area.bounds());
								poi.setMapAreaId(area.getId());
								poi.setPath(area.getPath());
								poi.setType(area.getType());
								poi.setName(area.getName());
							}

							poi.setX(ptMap.x);
							poi.setY(ptMap.y);
							LogMgr.d(TAG, "focus ID = " + poi.getId());
							LogMgr.d(TAG, "focus name " + poi.getName());
							break;
						}
					}
				} else {
					bmp.recycle();
					poi = null;
				}
			}
		}
		return poi;
	}

	public void setPoiPoint(PointF ptMap, Point ptScreen) {
		Common.println(TAG, "setPoiPoint");

		// The hover POI is cleared when either point is missing or the touch is outside the used
		// area. SVG focus then follows: it is cleared when there is no POI, or set to the POI's
		// area id.
		if (ptMap == null || ptScreen == null
				|| !mScreenUsedArea.contains(ptScreen.x, ptScreen.y)) {
			mPoi = null;
		} else {
			mPoi = getPoi(ptMap, ptScreen);
		}
		if (mPoi == null) {
			mSvg.clearAllFocus();
		} else {
			mSvg.setAreaFocusById(new String[] { mPoi.getMapAreaId() });
		}

	}
	
	public void setClickPoiPoint(PointF ptMap, Point ptScreen) {
		Common.println(TAG, "setClickPoiPoint");

		if (ptMap == null || ptScreen == null
				|| !mScreenUsedArea.contains(ptScreen.x, ptScreen.y)) {
			mPoiClicked = null;
		} else {
			mPoiClicked = getPoi(ptMap, ptScreen);
		}
		if (mPoiClicked == null) {
			mSvg.clearAllFocus();
		} else {
			mSvg.setAreaFocusById(new String[] { mPoiClicked.getMapAreaId() });
		}

	}

	public void setPoint(PointF p) {
		Common.println(TAG, "setPoint");
		if (mSvg != null) {
			RoutePoint prevPoint = getDisplayPoint();

			if (prevPoint == null) {
				RoutePoint rp = new RoutePoint();

				rp.setPointF(mSvg.getMapInfo().calcProjectedPoint(p.x, p.y));
				rp.setDirection(0);

				mRoutePoints = new RoutePoint[] { rp };
				mStep = 0;
			} else {
				PointF displayPoint = prevPoint.getPoint();
				// In distance mode, the route from the displayed point to p is split by
				// Config.RoutingDistancePerStep. The request interval is shared across the steps
				// and never goes below Config.RoutingMinInterval.
				if ((Config.RoutingMode & Consts.RoutingMode_DelayMask) != 0) { // 如果是按距离进行计算
					mRoutePoints = mSvg.getMapInfo()
							.calcRoutePointByLength(displayPoint.x,
									displayPoint.y, p.x, p.y,
									Config.RoutingDistancePerStep);
					mStep = 0;
					int pointCount = (mRoutePoints == null ? 1
							: mRoutePoints.length - 1);
					if (pointCount < 1) {
						pointCount = 1;
					}
					// Example: with an interval of 3000 and 7 route points, there are 6 steps of
					// 500 each.
					mIntervalPerStep = (int) Math.ceil(Config.LocIntervalPerRequest
							/ pointCount);

					if (mIntervalPerStep < Config.RoutingMinInterval) {
						mIntervalPerStep = Config.RoutingMinInterval;
					}
				} else {
					// 按步数类型
					mRoutePoints = mSvg.getMapInfo()
							.calcRoutePointBySteps(displayPoint.x,
									displayPoint.y, p.x, p.y, 1);
					// 如果按步长计算，只取最后的点
					mStep = mRoutePoints.length - 1;
				}
			}
		}
	}

	/**
	 * Renders the area picture so that the full map bounds, mapped through the visible area, land
	 * on a width x height bitmap, clipped to it. Pixel colours then line up with the on-screen
	 * view at reduced size.
	 */
	private Bitmap getMapImage(int width, int height) { // 获取显示区域图匹配
		Common.println(TAG, "getMapImage");
		Bitmap bitmap = null;

		if (mSvg != null) {
			try {
				Rect rtUsedView = new Rect(0, 0, width, height);

				bitmap = Bitmap.createBitmap(rtUsedView.width(),
						rtUsedView.height(), Bitmap.Config.ARGB_8888);
				Canvas canvas = UiUtil.createCanvas(bitmap);
				Rect dst = MapUtil.mapRect2Screen(mMapVisibleArea, rtUsedView,
						getMapBounds());

				canvas.clipRect(rtUsedView);
				canvas.drawPicture(mSvg.getAreaPicture(), dst);
			} catch (Exception ex) {
				ex.printStackTrace();
				bitmap = null;
			}
		}

		return bitmap;
	}

	/**
	 * The smaller of the two ratios is used, so the longer side becomes maxSize. A 2400x1200 map
	 * with 120 gives a 120x60 bitmap.
	 */
	private Bitmap getWholeMapImage(int maxSize) { // 获取整个地图图片
		Common.println(TAG, "getWholeMapImage");
		Bitmap bitmap = null;
		if (mSvg != null) {
			try {
				RectF mapBounds = getMapBounds();
				float xRate = maxSize / mapBounds.width();
				float yRate = maxSize / mapBounds.height();

				float rate = xRate > yRate ? yRate : xRate;
				Rect rtBmp = new Rect(0, 0,
						Math.round(mapBounds.width() * rate), Math.round(mapBounds.height()
								* rate));

				bitmap = Bitmap.createBitmap(rtBmp.width(), rtBmp.height(),
						Bitmap.Config.ARGB_8888);
				Canvas canvas = UiUtil.createCanvas(bitmap);

				canvas.drawPicture(mSvg.getAreaPicture(), rtBmp);
			} catch (Exception ex) {
				ex.printStackTrace();
				bitmap = null;
			}
		}
		return bitmap;
	}

	public SVG getSvg() {
		return mSvg;
	}

	public Floor getCurrFloor() {
		return mCurrFloor;
	}

	public void setMode(int mode) {
		this.mMode = mode;
	}

	public int getMode() {
		return mMode;
	}

	public RectF getMapVisibleArea() {
		return mMapVisibleArea;
	}

	public RectF getMapBounds() {
		return mMapRectF == null ? new RectF() : mMapRectF;
	}

	public float getMapRate() {
		return mMapRate;
	}

	public Poi getPoiClicked() {
		return mPoiClicked;
	}
	
	public Poi getPoi() {
		return mPoi;
	}
	
	public Rect getScreenUseArea(){
		return mScreenUsedArea;
	}
}
