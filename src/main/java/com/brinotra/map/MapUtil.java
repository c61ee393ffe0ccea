/*
 * Static helpers for a map view that convert between map coordinates and screen pixels, fit and
 * clamp the visible map window, and draw map content onto an Android Canvas. Every point and
 * rectangle conversion uses one rate taken from the widths of the visible map area and the screen
 * area, applied to both axes. drawSVG is the main rendering path. It fills the background when
 * needed, records the SVG picture with area overlays from an IAreaDrawer, and scales it into the
 * screen rectangle. It then places area names and facility icons, skipping labels whose enlarged
 * text boxes overlap labels already placed. Three lazily created TextPaints and the list of labels
 * placed by the last drawSVG call are static and shared across all calls.
 */
package com.brinotra.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.View;

import com.brinotra.map.bean.Poi;
import com.brinotra.map.config.Config;
import com.brinotra.map.interfaces.IAreaDrawer;
import com.brinotra.map.svg.Area;
import com.brinotra.map.svg.SVG;
import com.brinotra.map.util.LogMgr;
import com.brinotra.map.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图的一些公共方法
 */
public class MapUtil {

	private static final String TAG = MapUtil.class.getSimpleName();
	/**
	 * Shared centered paint, used by getMapTextPaint and by drawText(Canvas, String, Rect); that
	 * drawText changes its text size, so every getter call sets the size again.
	 */
	private static TextPaint sTextPaint = null;
    private static TextPaint sTextPaintLeft = null;
    private static TextPaint sTextPaintCenter = null;
	/**
	 * Creates the paint on first use, then reapplies the configured size times MapView.mDensity on
	 * every call, so a size left by an earlier caller or a density change does not persist; for
	 * example, a size of 12 at density 2 gives 24 pixels.
	 */
	static TextPaint getMapTextPaint(){
		if( sTextPaint == null ){
			sTextPaint = new TextPaint();
			sTextPaint.setColor(Config.KMapViewPoiNameColor);
			sTextPaint.setTextAlign(Paint.Align.CENTER);
			sTextPaint.setAntiAlias(true);
			sTextPaint.setTextSize(Config.KMapViewTextSize*MapView.mDensity);
		}
		else{
			sTextPaint.setTextSize(Config.KMapViewTextSize*MapView.mDensity);
		}
		return sTextPaint;
	}
	
	/**
	 * 返回x的平方
	 */
	static float pow2(float x){
		return x*x;
	}
	
	/**
	 * 计算二维空间两点之间的距离
	 */
	public static float calcDistance(float x1, float y1, float x2, float y2){
		// Euclidean distance; for example (0,0) to (3,4) gives 5.
		return (float)Math.sqrt(pow2(x2-x1) + pow2(y2-y1));
	}
	
	/**
	 * 计算点到线段的距离
	 * @param x0 线外一点的x
	 * @param y0 线外一点的y
	 * @param x1 线段的一个端点x1
	 * @param y1 线段的一个端点y1
	 * @param x2 线段的一个端点x2
	 * @param y2 线段的一个端点y2
	 * @param ptFinal 垂足
	 * @return 距离
	 */
	public static float calcDistance(float x0, float y0, float x1, float y1, float x2, float y2, PointF ptFinal){
		// d1 starts as the distance to endpoint 1 and is the return value; each branch below
		// either keeps it or overwrites it, and ptFinal, which must be non-null, receives the
		// nearest point on the segment.
		float pd1 = pow2(x0-x1) + pow2(y0-y1);
		float d1 = (float)Math.sqrt(pd1);
		float pd2, d2, pd12, d12;
		float r1,r2;
		// A zero-length segment has endpoint 1 as its only point, so that point and its distance
		// are returned.
		if( x1==x2 && y1==y2 ){
			ptFinal.x = x1;
			ptFinal.y = y1;
		}
		else{
			pd2 = pow2(x0-x2) + pow2(y0-y2);
			d2 = (float)Math.sqrt(pd2);
			pd12 = pow2(x2-x1) + pow2(y2-y1); 
			d12 = (float)Math.sqrt(pd12);
			// When the distances to both ends add up exactly to the segment length, the point lies
			// on the segment and the distance is 0; the float comparison is exact, so a point
			// merely close to the segment falls through to the cosine test.
			if(d1 + d2 == d12){
				ptFinal.x = x0;
				ptFinal.y = y0;
				d1 = 0;
			}
			//-----------------------------------------------------
			// cos(x0,x1,x2) = (d1*d1 + d12*d12 - d2*d2) / (2*d1*d12);
			// cos(x0,x2,x1) = (d2*d2 + d12*d12 - d1*d1) / (2*d2*d12);
			//-----------------------------------------------------
			else{
				// r1 and r2 are the cosines of the angles at endpoint 1 and endpoint 2, from the
				// law of cosines on the squared lengths. If either is 0 or less, that angle is at
				// least 90 degrees, the perpendicular foot lies outside the segment, and the
				// nearer endpoint is the answer.
				r1 = (pd1 + pd12 - pd2) / (2*d1*d12); 
				r2 = (pd2 + pd12 - pd1) / (2*d2*d12);
				if( r1 <= 0 || r2 <= 0 ) {
					// d1 already holds the distance to endpoint 1, so only the endpoint 2 branch
					// has to replace it.
					if(d1 < d2){
						ptFinal.x = x1;
						ptFinal.y = y1;
					}
					else{
						ptFinal.x = x2;
						ptFinal.y = y2;
						d1 = d2;
					}
				}
				else{
					//特殊情况
					if( y1 == y2 ){
						ptFinal.x = x0;
						ptFinal.y = y1;
						d1 = Math.abs(y1-y0);
					}
					else if( x1 == x2 ){
						ptFinal.x = x1;
						ptFinal.y = y0;
						d1 = Math.abs(x1-x0);
					}
					else{
						float k, p2x, dx, dy;
						//y=kx+b		k=(y2-y1)/(x2-x1)	b=y1-k*x1
						//y-y0=-x/k+p/k			-> p/k=k*x1+y0-y1
						k = (y1 - y2) / (x1 - x2);
						p2x = (k * x1 + x0/k + y0 - y1) / (1/k + k);
						dx = p2x - x1;
						dy = k * dx;
						ptFinal.x = p2x;
						ptFinal.y = y1 + dy;
						d1 = (float)Math.sqrt(pow2(x0-ptFinal.x)+pow2(y0-ptFinal.y));
					}
				}
			}
		}
		return d1;
	}
	
	/**
	 * 计算向量p1 -> p2的方向，顺时针旋转，北边为0度
	 */
	public static float calcAngle(float x1, float y1, float x2, float y2){
		// Screen y grows downward, so dy is flipped to make up positive. atan2 gives the angle
		// counterclockwise from east, and 90 minus it gives the angle clockwise from north. For
		// example, (0,0)→(1,0) gives 90 and (0,0)→(0,-1) gives 0. Results are not normalized: they
		// run from -90 up to but not including 270, so due west is -90.
		float direction;
		double dx = x2 - x1;
		double dy = y1 - y2;
		float deltaAngle;
		// Identical points have no direction and return 0.
		if( dx == 0 && dy == 0 ){
			direction = 0;
		}
		else{
			double radia = Math.atan2(dy, dx);
			deltaAngle = (float)((180 * radia / Math.PI));
			direction = 90 - deltaAngle;
		}
		return direction;
	}

	/**
	 * 计算mapArea上一个像素等于多少的mapSize上的单位
	 * @param mapWidth mapArea的宽度
	 * @param mapHeight mapArea的高度
	 * @param screenWidth screenArea的宽度
	 * @param screenHeight screenArea的高度
	 * @return
	 */
	public static float calcMapRate(float mapWidth, float mapHeight, int screenWidth, int screenHeight){
		// Taking the larger per-axis rate makes the whole map fit on screen; for example, a
		// 1000x500 map on a 500x500 screen gives rates 2 and 1, so 2 map units per pixel.
		float rateX = mapWidth / (float)screenWidth;
		float rateY = mapHeight / (float)screenHeight;
		float rate = Math.max(rateX, rateY);
		return rate;
	}

	/**
	 * 计算mapArea在screen上占的真实所占的屏幕范围，除去上下左右多出的部分
	 * @param mapArea 地图的全部区域
	 * @param rate 一个像素代表多少map单元的比例(mapunit/pixel)
	 * @param screenWidth 屏幕宽
	 * @param screenHeight 屏幕高
	 * @return 地图有效区域
	 */
	public static Rect calcUsedScreenArea(RectF mapArea, float rate, int screenWidth, int screenHeight) {
		//矩形可能没有充满屏幕，居中及矩形四边超出屏幕的
		float centerX = screenWidth / 2;
		// screenWidth / 2 and screenHeight / 2 are integer divisions done before the float
		// conversion, so an odd size loses half a pixel.
		float centerY = screenHeight / 2;
		float left, right, top, bottom;
		float usedWidth, usedHeight;
		//计算有效的一屏内的x轴
		//每个像素代表的地图上的值*需要的像素个数 = 地图宽度上需要占用的像素
		usedWidth = mapArea.width() / rate;
		// The map span is centered on screen, rounded to a whole pixel, and clamped at 0. For
		// example, a map 1000 units wide at rate 2 on a 600-pixel screen uses 500 pixels, from 50
		// to 550.
		left = centerX - usedWidth / 2;
		left = Math.round(left);
		if (left < 0)
			left = 0;
		right = left + usedWidth;
		// If right would pass the screen edge, the span is shifted back so it ends at the edge;
		// when the used width is larger than the screen, left ends below zero after this shift.
		if (right > (float) screenWidth) {
			right = screenWidth;
			left = right - usedWidth;
		}
		//计算有效的一屏内的y轴
		//每个像素代表的地图上的值*需要的像素个数 = 地图高度上需要占用的像素
		usedHeight = mapArea.height() / rate;
		// The vertical axis follows the same steps as the horizontal one.
		top = centerY - usedHeight / 2;
		top = Math.round(top);
		if (top < 0)
			top = 0;
		bottom = top + usedHeight;
		if (bottom > (float) screenHeight) {
			bottom = screenHeight;
			top = bottom - usedHeight;
		}
		return new Rect(Math.round(left), Math.round(top), Math.round(right),
				Math.round(bottom));
	}
	
	/**
	 * rate here is pixels per map unit, the inverse of calcMapRate. For example, 800x400 bounds
	 * and a 200x200 map give 4 and 2, so 2 is used, and the map takes 400x400 pixels from x 200 to
	 * 600 and y 0 to 400.
	 */
	public static Rect calcUsedScreenArea(RectF mapArea, Rect screenBounds) {
		//矩形可能没有充满屏幕，居中及矩形四边超出屏幕的
		float rateX = (float) screenBounds.width() / mapArea.width();
		float rateY = (float) screenBounds.height() / mapArea.height();
		// The smaller scale keeps the map inside screenBounds on both axes. The result is centered
		// on the center of screenBounds.
		float rate = Math.min(rateX, rateY);
		float centerX = screenBounds.exactCenterX();
		float centerY = screenBounds.exactCenterY();
		float left, right, top, bottom;
		float usedWidth, usedHeight;
		//计算有效的一屏内的x轴
		//每个像素代表的地图上的值*需要的像素个数 = 地图宽度上需要占用的像素
		usedWidth = rate * mapArea.width();
		// Unlike the other overload, left and top are not rounded and are clamped to the
		// screenBounds edges instead of 0; right and bottom are only cut at the bounds and are
		// never shifted back.
		left = centerX - usedWidth / 2;
		if (left < screenBounds.left)
			left = screenBounds.left;
		//计算右边
		right = left + usedWidth;
		if (right > screenBounds.right) {
			right = screenBounds.right;
		}
		//计算有效的一屏内的y轴
		//每个像素代表的地图上的值*需要的像素个数 = 地图高度上需要占用的像素
		usedHeight = rate * mapArea.height();
		top = centerY - usedHeight / 2;
		if (top < screenBounds.top)
			top = screenBounds.top;
		//计算下边
		bottom = top + usedHeight;
		if (bottom > screenBounds.bottom) {
			bottom = screenBounds.bottom;
		}
		
		// The int casts truncate toward zero rather than round.
		return new Rect((int) left, (int) top, (int) right, (int) bottom);
	}
	
	/**
	 * 计算地图显示的可见区域
	 * @param mapBounds 地图的全部区域
	 * @param ptZoomCenter 缩放中心点（是地图内的点坐标）
	 * @param zoomLevel 缩放级别
	 * @return
	 */
	public static RectF calcVisibleArea(RectF mapBounds, PointF ptZoomCenter, float zoomLevel, int width, int height){
		//矩形可能没有充满屏幕，居中及矩形四边超出屏幕的
		float rateX = mapBounds.width() / (float) width;
		float rateY = mapBounds.height() / (float) height;
		float rateLevel1 =  Math.max(rateX, rateY);
		float rate = rateLevel1 / zoomLevel;
		float left, right, top, bottom;
		float usedWidth, usedHeight;
		//计算有效的一屏内的x轴
		//每个像素代表的地图上的值*需要的像素个数 = 地图宽度上需要占用的像素
		usedWidth = rate * width;
		// The window is centered on ptZoomCenter, then left and top are clamped to mapBounds and
		// right and bottom are cut at mapBounds; nothing is shifted back, so near an edge the
		// window can be smaller than the used size. For example, a center x of 100 with a used
		// width of 500 gives left 0 and right 500.
		left = ptZoomCenter.x - usedWidth / 2;
		if (left < mapBounds.left)
			left = mapBounds.left;
		right = left + usedWidth;
		if (right > mapBounds.right) {
			right = mapBounds.right;
		}
		//计算有效的一屏内的y轴
		//每个像素代表的地图上的值*需要的像素个数 = 地图高度上需要占用的像素
		usedHeight = rate * height;
		top = ptZoomCenter.y - usedHeight / 2;
		if (top < mapBounds.top)
			top = mapBounds.top;
		bottom = top + usedHeight;
		if (bottom > mapBounds.bottom) {
			bottom = mapBounds.bottom;
		}
		return new RectF(left, top, right, bottom);
	}
	
	/**
	 * 计算地图显示的可见区域
	 * @param mapBounds 地图的全部区域
	 * @param screenBounds 当前窗口区域
	 * @param zoomLevel 缩放级别
	 * @param ptPinnedMap 固定点对应的地图点坐标
	 * @param ptPinnedScreen 固定点在窗口中的位置
	 * @return
	 */
	public static RectF calcVisibleArea(RectF mapBounds, Rect screenBounds, float zoomLevel, PointF ptPinnedMap, Point ptPinnedScreen){
		// The rate matches the other overload, but left and top are placed so that ptPinnedMap
		// appears at ptPinnedScreen. For example, rate 1, a pinned map x of 300 and a pinned
		// screen x of 100 with screenBounds.left 0 give left 200.
		int width = screenBounds.width();
		int height = screenBounds.height();
		//矩形可能没有充满屏幕，居中及矩形四边超出屏幕的
		float rateX = mapBounds.width() / (float) width;
		float rateY = mapBounds.height() / (float) height;
		float rateLevel1 =  Math.max(rateX, rateY);
		float rate = rateLevel1 / zoomLevel;
		float left, right, top, bottom;
		float usedWidth, usedHeight;
		//计算有效的一屏内的x轴
		//每个像素代表的地图上的值*需要的像素个数 = 地图宽度上需要占用的像素
		usedWidth = rate * width;
		left = ptPinnedMap.x - (ptPinnedScreen.x - screenBounds.left) * rate;
		if (left < mapBounds.left)
			left = mapBounds.left;
		right = left + usedWidth;
		if (right > mapBounds.right) {
			right = mapBounds.right;
		}
		//计算有效的一屏内的y轴
		//每个像素代表的地图上的值*需要的像素个数 = 地图高度上需要占用的像素
		usedHeight = rate * height;
		top = ptPinnedMap.y - (ptPinnedScreen.y - screenBounds.top) * rate;
		if (top < mapBounds.top)
			top = mapBounds.top;
		bottom = top + usedHeight;
		if (bottom > mapBounds.bottom) {
			bottom = mapBounds.bottom;
		}
		return new RectF(left, top, right, bottom);
	}
	
	/**
	 * 校验使地图当前可见区域area完全在地图区域: bounds范围内
	 * @param bounds 地图坐标系中地图的全部区域
	 * @param area 地图坐标系中，地图显示的可见区域
	 */
	public static void makesureAreaInsideBounds(RectF bounds, RectF area){
		// Moves area without resizing it. The right edge is checked only when the left edge is
		// already inside, and the same holds for bottom and top, so only one side per axis is
		// corrected; an area larger than bounds stays larger and ends aligned to one edge. For
		// example, bounds 0..100 and area -10..40 become 0..50.
		float offset = bounds.left - area.left;
		if( offset > 0 ){
			area.offset(offset, 0);
		}
		else{
			offset = bounds.right - area.right;
			if( offset < 0 ){
				area.offset(offset, 0);
			}
		}
		offset = bounds.top - area.top;
		if( offset > 0 ){
			area.offset(0, offset);
		}
		else{
			offset = bounds.bottom - area.bottom;
			if( offset < 0 ){
				area.offset(0, offset);
			}
		}
	}
	
	/**
	 * 计算当前显示比例下，屏幕距离对应的地图距离
	 * @param mapArea 地图阅览的当前区域
	 * @param screenArea 屏幕显示区域
	 * @param screenDistance 原屏幕距离
	 * @return 映射到地图上的地图距离
	 */
	public static float screenDistance2Map(RectF mapArea, Rect screenArea, int screenDistance){
		// Only the width ratio is used; the point and rectangle converters below also apply a
		// single rate to both axes.
		float rate = mapArea.width() / (float)screenArea.width();
		return screenDistance * rate;
	}
	
	/**
	 * 计算地图上的点对应到屏幕上的位置
	 * @param mapArea 地图的可见区域
	 * @param screenArea 屏幕的绘图区域
	 * @param mapPoint 地图上的点
	 * @return 屏幕上的点
	 */
	public static Point mapPointToScreen(RectF mapArea, Rect screenArea, PointF mapPoint){
		Point point = null;
		if( mapPoint != null && mapArea != null && screenArea != null ){
			// rate is pixels per map unit, and the int casts truncate toward zero. For example, a
			// visible span 200 units wide on a 400-pixel screen at origin 0 maps the point (50,30)
			// to (100,60). A null is returned if any argument is null.
			float rate = screenArea.width() / mapArea.width();
			int x, y;
			x = screenArea.left + (int)((mapPoint.x - mapArea.left) * rate);
			y = screenArea.top + (int)((mapPoint.y - mapArea.top) * rate);
			point = new Point(x, y);
		}
		return point;
	}
	
	/**
	 * 将屏幕上的点转换为地图上的点
	 * @param mapArea 地图视图大小
	 * @param screenArea 屏幕绘制地图的大小
	 * @param screenPoint 目标屏幕坐标点
	 * @return 地图坐标点
	 */
	public static PointF screenPointToMap(RectF mapArea, Rect screenArea, Point screenPoint) {
		PointF point = null;
		if (screenPoint != null && mapArea != null && screenArea != null) {
			// This is the inverse of mapPointToScreen, but without truncation, so a round trip can
			// move a point by up to one pixel's worth of map units.
			float rate = mapArea.width() / screenArea.width();
			float x, y;
			x = mapArea.left + (screenPoint.x - screenArea.left) * rate;
			y = mapArea.top + (screenPoint.y - screenArea.top) * rate;
			point = new PointF(x, y);
		}
		return point;
	}
	
	/**
	 * Performs the same conversion as screenPointToMap.
	 */
	public static PointF test(RectF mapArea, Rect screenArea, Point screenPoint) {
		PointF point = null;
		if (screenPoint != null && mapArea != null && screenArea != null) {
			float rate = mapArea.width() / screenArea.width();
			float x, y;
			x = mapArea.left + (screenPoint.x - screenArea.left) * rate;
			y = mapArea.top + (screenPoint.y - screenArea.top) * rate;
			point = new PointF(x, y);
		}
		return point;
	}
	
	/**
	 * Scales a pixel offset without adding either origin, so it converts a drag distance rather
	 * than a position; for example, rate 0.5 and the offset (20,-10) give (10,-5).
	 */
	public static PointF screenOffset2Map(RectF mapArea, Rect screenArea, Point screenOffset) {
		PointF point = null;
		if (screenOffset != null && mapArea != null && screenArea != null) {
			float rate = mapArea.width() / screenArea.width();
			float x, y;
			x = screenOffset.x * rate;
			y = screenOffset.y * rate;
			point = new PointF(x, y);
		}
		return point;
	}
	
	/**
	 * 计算屏幕上的矩形对应到地图上的位置
	 * @param mapArea 地图的可见区域
	 * @param screenArea 屏幕的绘图区域
	 * @param screenRect 屏幕上的矩形
	 * @return 地图上的矩形
	 */
	public static RectF screenRect2Map(RectF mapArea, Rect screenArea, Rect screenRect) {
		// Each edge is converted like a point in screenPointToMap; unlike the point converters,
		// null arguments are not checked.
		float rate = mapArea.width() / screenArea.width();
		float x1, x2, y1, y2;
		x1 = mapArea.left + (screenRect.left - screenArea.left) * rate;
		x2 = mapArea.left + (screenRect.right - screenArea.left) * rate;
		y1 = mapArea.top + (screenRect.top - screenArea.top) * rate;
		y2 = mapArea.top + (screenRect.bottom - screenArea.top) * rate;
		return new RectF(x1, y1, x2, y2);
	}	

	/**
	 * 计算地图上的矩形对应到屏幕上的位置
	 * @param mapArea 地图的可见区域
	 * @param screenArea 屏幕的绘图区域
	 * @param mapRect 地图上的矩形
	 * @return 屏幕上的矩形
	 */
	public static Rect mapRect2Screen(RectF mapArea, Rect screenArea, RectF mapRect){
		// Each edge is truncated separately, so the result can differ by a pixel from the scaled
		// width. drawSVG and drawPic pass the full map bounds here, so the result can extend past
		// the screen.
		float rate = screenArea.width() / mapArea.width();
		int x1, x2, y1, y2;
		x1 = screenArea.left + (int) ((mapRect.left - mapArea.left) * rate);
		x2 = screenArea.left + (int) ((mapRect.right - mapArea.left) * rate);
		y1 = screenArea.top + (int) ((mapRect.top - mapArea.top) * rate);
		y2 = screenArea.top + (int) ((mapRect.bottom - mapArea.top) * rate);
		return new Rect(x1, y1, x2, y2);
	}
	
	/**
	 * 绘制一组点的折线到画布上
	 * @param c 画布
	 * @param points 多个点
	 * @param paint 画笔
	 */
	public static void drawPolyLine(Canvas c, ArrayList<Point> points, Paint paint ){
		// Fewer than two points draw nothing. Each lineTo is followed by a moveTo to the same
		// point, so the path holds separate two-point segments rather than one continuous contour.
		if( points.size() >= 2 ){
			Path p = new Path();
			Point pt = points.get(0);
			p.moveTo(pt.x, pt.y);
			for( int i = 1; i < points.size(); i++ ){
				Point pt1 = points.get(i);
				p.lineTo(pt1.x, pt1.y);
				p.moveTo(pt1.x, pt1.y);
			}
			c.drawPath(p, paint);
		}
	}
	
	/**
	 * 画线
	 * @param c 画布
	 * @param start 起点
	 * @param stop 终点
	 * @param paint 画笔
	 */
	public static void drawLine(Canvas c, Point start, Point stop, Paint paint){
		Path p = new Path();
		p.moveTo(start.x, start.y);
		p.lineTo(stop.x, stop.y);
		c.drawPath(p , paint);
	}
	
	/**
	 * Map Point List的点全部转换为屏幕的点，用于绘图
	 * @param mapArea 地图的可视区域
	 * @param screenArea 屏幕的绘图区域
	 * @param points 地图的点列表
	 * @return 屏幕的点列表
	 */
	public static ArrayList<Point> mapPointListToScreen(RectF mapArea, Rect screenArea, List<PointF> points){
		// The result has the same size and order as the input; a null argument area makes
		// mapPointToScreen return null, so the list then holds null entries.
		ArrayList<Point> retList = new ArrayList<Point>();
		for( PointF p : points ){
			Point pt = mapPointToScreen(mapArea, screenArea, p);
			retList.add(pt);
		}
		return retList;
	}
	
	/**
	 * 绘制以指定点为底部x轴居中的图片
	 * @param img 用于绘制的图片
	 * @param c 画布
	 * @param x 中心坐标x
	 * @param y 底部坐标y
	 */
	public static void drawImageCenterX(Bitmap img, Canvas c, int x, int y){
		 // Translates the bitmap so that its bottom center sits at (x,y); for example, a 40x60
		 // image at (100,200) gets its top-left corner at (80,140).
		 Matrix m = new Matrix();
		 float centerX = (float)img.getWidth() / 2.0f; //从 < 变换到 >，以后者为基准
		 float centerY = (float)img.getHeight();   //向下，从 ^ 变换到 v ，以后者为基准

		 m.postTranslate(x-centerX, y-centerY);
		 c.drawBitmap(img, m, null);
	}
	
	/**
	 * Rotating about the bitmap's own center before translating keeps the image center at (x,y)
	 * whatever the angle; for example, a 40x40 image at (100,100) has its unrotated top-left
	 * corner at (80,80).
	 */
	public static void drawImageCenter(Bitmap img, Canvas c, int x, int y, float rotation){
		 Matrix m = new Matrix();
		 float centerX = (float)img.getWidth() / 2.0f; //从 < 变换到 >，以后者为基准
		 float centerY = (float)img.getHeight() / 2.0f;   //向下，从 ^ 变换到 v ，以后者为基准

		 if( rotation != 0 )
			 m.postRotate(rotation, centerX, centerY);
		 m.postTranslate(x-centerX, y-centerY);
		 c.drawBitmap(img, m, null);
	}
	
	/**
	 * Translates the canvas so the picture's top-left corner lands at (x,y); save and restore keep
	 * that translation from affecting later drawing on c.
	 */
	public static void drawPicCenter(Picture pic, Canvas c, float x, float y, float scale){
		 Matrix m = new Matrix();
		 m.postTranslate(x, y);
		 c.save();
		 c.concat(m);
		 c.drawPicture(pic);
		 c.restore();
	}
	
	/**
	 * 绘制背景色
	 * @param c
	 * @param screenBounds
	 */
	public static void fillBG(Canvas c, Rect screenBounds, int bgColor) {
		// The alpha is forced to 255 after the color is set, so a translucent bgColor is drawn
		// opaque.
		Paint bgPaint = new Paint();
		bgPaint.setColor(bgColor);
		bgPaint.setStyle(Paint.Style.FILL);
		bgPaint.setAlpha(255);
		c.drawRect(screenBounds, bgPaint);
	}

	/**
	 * Records a new picture in map coordinates: the SVG picture first, then, for each area that
	 * has a path and whose bounds intersect mapArea, the drawer's common icon, highlight and, for
	 * focused areas, focus overlay. An exception from one area is printed and the remaining areas
	 * are still drawn.
	 */
	private static Picture getSvgPic(SVG svg, RectF mapArea, Rect screenArea, IAreaDrawer areaDrawer){
		Picture svgPic = svg.getPicture();
		Picture pic = new Picture();
		// The recording canvas is sized like the SVG picture and has no transform; drawSVG scales
		// the result into the screen rectangle afterwards.
		Canvas c = pic.beginRecording(svgPic.getWidth(), svgPic.getHeight());
		c.drawPicture(svgPic);
		ArrayList<Area> areaList = svg.getAreas();
		for( Area area : areaList ){
			if (area.getPath() == null) {
				continue;
			}
			if( RectF.intersects(mapArea, area.bounds()) ){
				try {
					areaDrawer.drawCommenIcon(c, area);	//普通的图标（不高亮）：公共区图标
					areaDrawer.drawHighlight(c, area); //绘制区域的高亮
					
					if (area.isFocus()) {
						areaDrawer.drawFocus(c, area); //目标区域的高亮
					}
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
		}		
		return pic;
	}
	/**
	 * 个性化定制SVG的显示，内部也会处理SDK方式下不需要客户定制处理的逻辑。
	 * @param svg SVG文件
	 * @param c 画布
	 * @param mapBounds 地图坐标系中地图的全部区域
	 * @param mapArea 地图坐标系中，地图显示的可见区域  
	 * @param screenBounds 屏幕坐标系中地图绘制区域(屏幕坐标)
	 * @param screenArea 屏幕坐标系中地图绘制区域(可见，屏幕坐标)
	 * @param areaDrawer 区域内的自定义处理逻辑，为空时使用SDK默认样式
	 */
	public static void drawSVG(Poi.TPoiType mFocusPoiType, float level, Resources resources, SVG svg, Canvas c, RectF mapBounds, RectF mapArea, Rect screenBounds, Rect screenArea, IAreaDrawer areaDrawer, Bitmap img) {
		// The background is filled only when screenArea fails to cover screenBounds on some side,
		// so blank margins around the map get the configured color.
		if( screenArea.left > screenBounds.left 
			|| screenArea.right < screenBounds.right
			|| screenArea.top > screenBounds.top 
			|| screenArea.bottom < screenBounds.bottom ){
				//填充背景色
				fillBG(c, screenBounds, Config.MapViewBackgroundColor);
		}
		// scale is pixels per map unit and is passed to the default drawer when none is given.
		float scale = screenArea.width() / mapArea.width();
		if( areaDrawer == null ){
			//没有设置自定义的逻辑类时，使用SDK默认的样式设定类
			areaDrawer = new DefaultAreaDrawer(Config.KMapViewHighlightBorderColor, scale);
		}
		// dst is where the whole map lands on screen. The clip stops drawing outside screenBounds
		// and stays on c after this method returns, because there is no save or restore.
		Rect dst = mapRect2Screen(mapArea, screenArea, mapBounds);
		c.clipRect(screenBounds);
		
		Picture pic = getSvgPic(svg, mapArea, screenArea, areaDrawer);
		// drawPicture with a destination rectangle stretches the recorded map picture to fill dst.
		c.drawPicture(pic, dst);
		
		svg.resetCoversState();
		ArrayList<Area> areaList = svg.getAreas();
		boolean intersect = false;		
		//绘制每块区域的名字，与已绘制的名字重叠的跳过
		if (mAreaList == null) {
			mAreaList = new ArrayList<Area>();
		}
		mAreaList.clear();
		mPreScale = scale;
		for (Area area : areaList) {
			// Areas without a name get neither a label nor a facility icon.
			if (area.getName() == null)	{
				continue;
			}
			if (area.getName() != null && !StringUtil.isEmpty(area.getName())) {
				// A center of (0,0) is treated as unset and replaced by the center of the area's
				// bounds.
				if (area.getCxy().x == 0 && area.getCxy().y == 0) {
					area.setCxy(area.getBounds().centerX(), area.getBounds().centerY());
				}
			}
			Point screenCxy = mapPointToScreen(mapArea, screenArea, area.getCxy());
			Paint	paint = getMapTextPaint();
			// rect is the label's text box at its screen anchor; a label whose box leaves
			// screenArea is skipped entirely, including its facility icon.
			Rect rect = calculateCxyRect(screenCxy, paint, area.getName());
			if (!screenArea.contains(rect)) {
				continue;
			}
			// Each candidate is compared with every label already placed; the intersect flag is
			// cleared at the end of each loop pass.
			for (Area a : mAreaList) {
				if (isAreaTextIntersect(area, a, mapArea, screenArea)) {
					intersect = true;
					break;
				}
			}
			if (!intersect) {
				// The area joins the placed list before its text box is checked, so a label that
				// is then not drawn still blocks later overlapping labels; the continue below also
				// skips its facility icon.
				if (area.getName() != null && !StringUtil.isEmpty(area.getName())) {
					mAreaList.add(area);
					RectF textBoxMap = area.textBox();
					Rect textBoxScreen = mapRect2Screen(mapArea, screenArea, textBoxMap);
					if (!screenArea.contains(textBoxScreen)) {
						continue;
					}
					// When the area's text box on screen cannot hold the label text, the img
					// marker is drawn with the name to its right in the left-aligned paint;
					// otherwise the centered paint is used. Both branches offset x by the width of
					// img.
					if (!textBoxScreen.contains(rect)) {
						// Raising the centered marker by half its width puts its bottom edge at
						// the anchor when the image is square.
						drawImageCenter(img, c, screenCxy.x, screenCxy.y - img.getWidth()/2, 0);
						c.drawText(area.getName(), screenCxy.x + img.getWidth(), screenCxy.y, getMapTextPaintLeft());
					} else {
						c.drawText(area.getName(), screenCxy.x + img.getWidth(), screenCxy.y, getMapTextPaintCenter());
					}
				}
				// Each of the listed facility types chooses its highlighted drawable when it
				// matches mFocusPoiType; any other type leaves bitmap null and draws no icon.
				// Bitmaps are decoded anew on every call.
				if (area.getType() != Poi.TPoiType.none) {
					Bitmap bitmap = null;
					if (area.getType() == Poi.TPoiType.stair) {
						if (mFocusPoiType == Poi.TPoiType.stair) {
							bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_map_stair_h);
						} else {
							bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_map_stair);
						}
					} else if (area.getType() == Poi.TPoiType.escalator) {
						if (mFocusPoiType == Poi.TPoiType.escalator) {
							bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_map_escalator_h);
						} else {
							bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_map_escalator);
						}
					} else if (area.getType() == Poi.TPoiType.elevator) {
						if (mFocusPoiType == Poi.TPoiType.elevator) {
							bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_map_elevator_h);
						} else {
							bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_map_elevator);
						}
					} else if (area.getType() == Poi.TPoiType.toilet) {
						if (mFocusPoiType == Poi.TPoiType.toilet) {
							bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_map_toilet_h);
						} else {
							bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_map_toilet);
						}
					} else if (area.getType() == Poi.TPoiType.service) {
						if (mFocusPoiType == Poi.TPoiType.service) {
							bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_map_service_h);
						} else {
							bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_map_service);
						}
					} else if (area.getType() == Poi.TPoiType.cashier) {
						if (mFocusPoiType == Poi.TPoiType.cashier) {
							bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_map_cashier_h);
						} else {
							bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_map_cashier);
						}
					}
					if (bitmap != null) {
						// The icon size is 3 times level, clamped to 3..25 and then scaled by
						// density. For example, level 4 gives 12, or 24 pixels at density 2, while
						// level 10 gives 30, which is clamped to 25.
						int size = (int) (3 * level);
						if (size <= 3) {
							size = 3;
						} else if (size >= 25){
							size = 25;
						}
						size = (int)(size * MapView.mDensity);
						bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
						drawImageCenter(bitmap, c, screenCxy.x, screenCxy.y, 0);
					}
				}
			}
			intersect = false;
		}
	}
	
	/**
	 * These lists and values are shared static state written by drawSVG: the labels placed in the
	 * last call and that call's scale.
	 */
	private static ArrayList<Area> mAreaList = null;
	private static float mPreScale=-1;
	/**
	 * Text boxes here are measured with a copy of the left-aligned paint at 2.5 times its size, so
	 * labels keep a wider gap from each other; copying leaves the shared paint's size unchanged.
	 */
	private static boolean isAreaTextIntersect(Area a1, Area a2, RectF mapArea, Rect screenArea) {
		System.currentTimeMillis();
		Point screenCxy = mapPointToScreen(mapArea, screenArea, a1.getCxy());
		Paint paint = new Paint(getMapTextPaintLeft());
		paint.setTextSize((float) (paint.getTextSize()*2.5)); //有存在文字宽度拉伸大于2的字体问题
		Rect a1Rect = calculateCxyRect(screenCxy, paint, a1.getName());
		Point screenCxy1 = mapPointToScreen(mapArea, screenArea, a2.getCxy());
		Rect a2Rect = calculateCxyRect(screenCxy1, paint, a2.getName());
		boolean isIntersect = a1Rect.intersect(a2Rect);
		return isIntersect;
	}
	
	/**
	 * getTextBounds returns a box relative to the baseline origin, with top negative. Offsetting
	 * it by the anchor plus half the text width shifts it right of the anchor. For example, bounds
	 * (0,-10,40,2) at the anchor (100,200) become (120,190,160,202).
	 */
	private static Rect calculateCxyRect(Point screenCxy, Paint paint, String name) {
		String s = name==null?"":name;
		Rect rect = new Rect();
		paint.getTextBounds(s,0,s.length(), rect);
		rect.offset(screenCxy.x+ rect.width()/2, screenCxy.y);
		return rect;
	}
	
	/**
	 * Produces the same rectangle as the three-argument overload.
	 */
	private static Rect calculateCxyRect(Point screenCxy, Paint paint, String name, Bitmap img) {
		String s = name==null?"":name;
		Rect rect = new Rect();
		paint.getTextBounds(s,0,s.length(), rect);
		rect.offset(screenCxy.x+ rect.width()/2, screenCxy.y);
		return rect;
	}
	
	public static void clearDrawText() {
	}
	
	/**
	 * The logo is scaled by the smaller of the width and height ratios to keep its aspect ratio,
	 * capped at 2, and centered in rect. For example, a 100x50 rect and a 20x20 logo give 5 and
	 * 2.5, so 2.5, which is capped to 2, giving a centered 40x40 logo. Returns true only when a
	 * logo was drawn.
	 */
	public static boolean drawPoiLogo(Canvas c, Rect rect, Area area) {
		try {
			int logoWidth, logoHeight;
			float rate,rateY;
			Matrix mLogo;
			Bitmap logo = area.getLogo();
			if (logo != null) {
				logoWidth = logo.getWidth();
		        logoHeight = logo.getHeight();
		        rate = (float)rect.width()/ logoWidth;
		        rateY = (float)rect.height()/ logoHeight;
		        if(rateY < rate){
		        	rate = rateY;
		        }
		        if(rate > 2f){
		        	rate = 2f;
		        }
		        mLogo = new Matrix();
		        mLogo.postScale(rate,rate);
		        mLogo.postTranslate((float)rect.centerX()-logoWidth*rate/2, (float)rect.centerY()-logoHeight*rate/2);
		        c.drawBitmap(logo, mLogo, null);
		        return true;
			}
		} catch (Exception ex) {
			LogMgr.e(TAG, ex);
		}
		return false;
	}
	/**
	 * 绘制精确位置的圆形边
	 * @param c
	 * @param pt
	 * @param r
	 */
	public static void drawAccuracyCircle(Canvas c, Point pt, float r) {
		// Draws a translucent filled disc, then reuses the same paint with the stroke style for a
		// one-pixel outline.
		Paint pCircle = new Paint();
		pCircle.setARGB(35, 0, 0, 128);
		pCircle.setStyle(Paint.Style.FILL_AND_STROKE);
		pCircle.setAntiAlias(true);
		c.drawCircle(pt.x, pt.y, r, pCircle);
		pCircle.setColor(0xE00084C0);
		pCircle.setStyle(Paint.Style.STROKE);
		pCircle.setAntiAlias(true);
		pCircle.setStrokeWidth(1);
		c.drawCircle(pt.x, pt.y, r, pCircle);
	}
	
	/**
	 * Follows the same background, clip and stretch steps as drawSVG, but draws a prepared picture
	 * with no overlays or labels.
	 */
	public static void drawPic(Picture pic, Canvas c, RectF mapBounds, RectF mapArea, Rect screenBounds, Rect screenArea, int mapBackGround) {
		if( screenArea.left > screenBounds.left 
				|| screenArea.right < screenBounds.right
				|| screenArea.top > screenBounds.top 
				|| screenArea.bottom < screenBounds.bottom ){
					//填充背景色
			    	Paint bgPaint = new Paint();
					bgPaint.setColor(mapBackGround);
					bgPaint.setStyle(Paint.Style.FILL);
					bgPaint.setAlpha(255);
					c.drawRect(screenBounds, bgPaint);
			}
		Rect dst = mapRect2Screen(mapArea, screenArea, mapBounds);
		c.clipRect(screenBounds);
		c.drawPicture(pic, dst);
	}

	/**
	 * Left-aligned paint used for label text and as the template for overlap measurement; its size
	 * is reset on every call, like the centered paint's.
	 */
	public static TextPaint getMapTextPaintLeft() {
		if( sTextPaintLeft == null ){
			sTextPaintLeft = new TextPaint();
			sTextPaintLeft.setColor(Config.KMapViewPoiNameColor);
			sTextPaintLeft.setTextAlign(Paint.Align.LEFT);
			sTextPaintLeft.setAntiAlias(true);
			sTextPaintLeft.setTextSize(Config.KMapViewTextSize*MapView.mDensity);
		}
		else{
			sTextPaintLeft.setTextSize(Config.KMapViewTextSize*MapView.mDensity);
		}
		return sTextPaintLeft;
	}
	public static TextPaint getMapTextPaintCenter() {
		if( sTextPaintCenter == null ){
			sTextPaintCenter = new TextPaint();
			sTextPaintCenter.setColor(Config.KMapViewPoiNameColor);
			sTextPaintCenter.setTextAlign(Paint.Align.CENTER);
			sTextPaintCenter.setAntiAlias(true);
			sTextPaintCenter.setTextSize(Config.KMapViewTextSize*MapView.mDensity);
		}
		else{
			sTextPaintCenter.setTextSize(Config.KMapViewTextSize*MapView.mDensity);
		}
		return sTextPaintCenter;
	}
	
	/**
	 * The getMapTextPaint call only resets the shared centered paint's size; the name is drawn
	 * with the left-aligned paint, and exceptions are logged.
	 */
	public static void drawText(Canvas c, Area area, Point centerPoint) {
		try {
			
			if (area.getName() != null || !StringUtil.isEmpty(area.getName())) {
				getMapTextPaint();
				c.drawText(area.getName(), centerPoint.x, centerPoint.y, getMapTextPaintLeft());				
			}
			
		} catch (Exception ex) {
			LogMgr.e(TAG, ex);
		}
		
	}
	
	/**
	 * A null paint is replaced by a dashed blue one. The grid spacing is the largest power of ten
	 * not above the visible span, and lines start at the first multiple of that spacing at or
	 * after the left edge. For example, a span of 120..470 gives spacing 100 and lines at 200, 300
	 * and 400.
	 */
	public static void drawCoordinate(Canvas c, RectF mapArea, Rect screenArea, Paint paint){
		if( paint == null ){
			paint = new Paint();
			paint.setColor(Color.BLUE);
			paint.setAlpha(255);
			paint.setStyle(Paint.Style.STROKE);
		    PathEffect effects = new DashPathEffect(new float[]{5,5,5,5},1);
		    paint.setPathEffect(effects);
		}
	    PathEffect effects = paint.getPathEffect();
	    float unit = calcCoordinateUnit(mapArea.width());
	    float pos;
	    pos = (float)Math.ceil(mapArea.left / unit) * unit;
	    while (pos < mapArea.right) {
	    	Point ptScreen1 = mapPointToScreen(mapArea, screenArea, new PointF(pos, mapArea.bottom));
	    	Point ptScreen2 = mapPointToScreen(mapArea, screenArea, new PointF(pos, mapArea.top));
	    	c.drawLine(ptScreen1.x, ptScreen1.y, ptScreen2.x, ptScreen2.y, paint);
	    	// The dash effect is removed while the label text is drawn and restored afterwards, so
	    	// the numbers come out solid and the lines dashed.
	    	paint.setPathEffect(null);
	    	c.drawText(String.format("%.0f", pos), ptScreen1.x, ptScreen1.y - 20, paint);
	    	paint.setPathEffect(effects);
	    	pos += unit;
	    }

	    unit = calcCoordinateUnit(mapArea.height());
	    pos = (float)Math.ceil(mapArea.top / unit) * unit;
	    while (pos < mapArea.bottom) {
	    	Point ptScreen1 = mapPointToScreen(mapArea, screenArea, new PointF(mapArea.left, pos));
	    	Point ptScreen2 = mapPointToScreen(mapArea, screenArea, new PointF(mapArea.right, pos));
	    	c.drawLine(ptScreen1.x, ptScreen1.y, ptScreen2.x, ptScreen2.y, paint);
	    	paint.setPathEffect(null);
	    	c.drawText(String.format("%.0f", pos), ptScreen1.x + 10, ptScreen1.y, paint);
	    	paint.setPathEffect(effects);
	    	pos += unit;
	    }
	}
	
	static float calcCoordinateUnit(float total){
		// Computes 10 raised to floor(log10(total)); for example, 350 gives 100, 1000 gives 1000
		// and 0.5 gives 0.1.
		float unit = (float) Math.pow(10, (int)Math.floor(Math.log10(total)));
		return unit;
	}

	
	/**
	 * 将视图转化为bitmap
	 * @param view
	 * @return
	 */
	public static Bitmap convertViewToBitmap(View view){
		//打开图像缓存  
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); 
		// Measuring with UNSPECIFIED lets the view take its own preferred size, and it is laid out
		// at that size before the cache is built; the returned bitmap is the view's drawing cache.
		view.layout(0,0, view.getMeasuredWidth(), view.getMeasuredHeight()); 
	    view.buildDrawingCache();  
	    //获取图像缓存  
	    Bitmap bitmap = view.getDrawingCache();
	    return bitmap; 
	}

	/**
	 * 将指定矩形以原点为基本点进行缩放，通常用于压缩或扩大原矩形。
	 * @param rt 原矩形 
	 * @param scale 缩放因子  0-1之间为压缩；大于1为增大。
	 * @return 新矩形
	 */
	public static Rect zoomRect(Rect rt, float scale) {
		// Coordinates are scaled about (0,0), not about the rectangle's center; for example,
		// (10,20,30,40) at 0.5 becomes (5,10,15,20).
		return new Rect(Math.round(rt.left * scale), Math.round(rt.top * scale), 
				Math.round(rt.right * scale), Math.round(rt.bottom * scale));
	}

	public static void drawText(Canvas c, String txt, Rect areaS) {
		try {
			if (!StringUtil.isEmpty(txt)) {
				//计算输出名称所占空间
				int nWidth0 = areaS.width();
				// Names are drawn only in areas wider than the configured minimum; the width sets
				// both the font size and the line breaking below.
				if (nWidth0 > Config.MapViewMinWidth2ShowName) {
					TextPaint paint = getMapTextPaint();
					//设定字体大小
					float sz = Config.MapViewMinFontSize2ShowName;
					//检查汉字个数，只检查前4个
					String sstr;
					// Text containing multi-byte characters is sized from its first four
					// characters only.
					if (txt.length() <= 4 || !LineBreaker.hasChinese(txt))
						sstr = txt;
					else
						sstr = txt.substring(0, 4);
					// The font grows in steps of 2 from the minimum until it reaches the maximum
					// or twice the sample's width reaches the box width. For example, in a
					// 200-pixel box the loop stops at the first size where the sample measures at
					// least 100.
					while (true) {
						paint.setTextSize(sz);
						if (sz >= Config.MapViewMaxFontSize2ShowName)
							break;
						//用前4个中文预估文字宽度是否小于指定宽度
						if (nWidth0 <= paint.measureText(sstr) * 2)
							break;
						sz +=2;
					}
					LineBreaker breaker = new LineBreaker();
					// Breaking allows one line more than the display limit so that overflow shows
					// up as an extra line. Lines are broken 20 pixels narrower than the box, and
					// the text is dropped when the width needed is more than 10 pixels wider than
					// the box.
					int nWidthNeeded = breaker.breakText(txt, null, null, Config.MapViewMaxLines2ShowName+1, nWidth0-20, paint);
					//如果文字过长，直接不显示
					if (nWidthNeeded <= nWidth0 + 10) {
						float nLineHeight = paint.descent() - paint.ascent()+2;
						List<int[]> lines = breaker.getLines();
						int nLines = lines.size();
						int x = areaS.centerX();
						// y is the first baseline that centers the block of up to the maximum
						// number of lines. For example, top 0, bottom 100 and two lines of height
						// 20 give (100-20)/2 = 40, with baselines at 40 and 60.
						int y = (int) (areaS.top + areaS.bottom - (Math.min(nLines, Config.MapViewMaxLines2ShowName) - 1) * nLineHeight) / 2;
						for (int i = 0; i < nLines; i++) {
							// When there are more lines than allowed, the last allowed slot shows
							// "..." instead of its text.
							if (i == Config.MapViewMaxLines2ShowName -1 && 
									nLines > Config.MapViewMaxLines2ShowName) {
								c.drawText("...", x, y, paint);
								break;
							}
							int[] pair = lines.get(i);
							// Line pairs store inclusive end indices, hence the +1 for drawText's
							// exclusive end.
							c.drawText(txt, pair[0] , pair[1]+1, x, y, paint);
							y += nLineHeight;
						}
					}

				}			
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	/**
	 * Splits text into lines stored as [start, inclusive end] index pairs; the list returned by
	 * getLines is this instance's own list and is replaced on the next breakText call.
	 */
	private static class LineBreaker {
		private float mLengthEllipsis;
		private float mLengthEllipsisMore;
		private ArrayList<int[]> mLines;
		
		private boolean mRequiredEllipsis = false;
		
		public int breakText(String text,String ellipsis, String ellipsisMore,
		        int maxLines, int maxWidth, TextPaint paint) {
			// Resets all state so one instance can be reused for several texts.
			mLines.clear();
			mRequiredEllipsis = false;
			mLengthEllipsis = 0;
			mLengthEllipsisMore = 0;
			
			//不限宽度时整段作为一行
			if (maxWidth == -1) {
				mLines.add(new int[]{0, text.length()-1});
				return (int)(paint.measureText(text)+0.5f);
			}
			//计算省略号的长度
			if (ellipsis != null) {
				mLengthEllipsis = paint.measureText(ellipsis);
			}
			
			if (ellipsisMore != null) {
				mLengthEllipsisMore = paint.measureText(ellipsisMore);
			}
			
			// start -1 means no line is open; the next character opens one.
			int start = -1, stop; //保存每行的开始和结束位置
			float nWidth = 0;
			boolean allowBroken = true;
			for(int i=0; i<text.length(); i++) {
				if (start == -1)
					start = i;
				
				//总行数是否超过了最大允许行数，最后一行打省略号
				if (mLines.size() == maxLines) {
					mRequiredEllipsis = true;
					break;
				}
				
				//最后一个字符，结束当前行
				if (i == text.length()-1) {
					mLines.add(new int[]{start, i});
					break;
				}
				
				//取字符分析
				char[] sa = {text.charAt(i)};
				//计算单个字符长度
				float charWidth = paint.measureText(sa, 0, 1);
				//是否需要换新行
				boolean need2NewLine = false;
				// Text with no multi-byte characters wraps at spaces; other text wraps at whatever
				// character crosses the width.
				if (!hasChinese(text)) {
					if (text.charAt(i) == '\n') {
						//发现换行直接进行换行处理
						stop = i-1;
						mLines.add(new int[]{start, stop});
						need2NewLine = true;
					} else if (nWidth+charWidth >= maxWidth) {
						if (!allowBroken) {
							//不允许断字
							stop = i;
							mLines.add(new int[]{start, stop});
							need2NewLine = true;
						} else {
							//允许断字，查找前一个间隔符（现在为空格）
							stop = i;
							int k = text.lastIndexOf(' ', stop);
							if (k >  start) {
								i = k;
								stop = k;
							} else {
								//查找后一个
								k = text.indexOf(' ', stop);
								if (k < 0)
									k = text.length();
								stop = k;
								i = k;
							}
							need2NewLine = true;
							mLines.add(new int[]{start, stop-1});
						}
					}
				} else {
					if (text.charAt(i) == '\n') {
						//发现换行直接进行换行处理
						stop = i-1;
						mLines.add(new int[]{start, stop});
						need2NewLine = true;
					} else if (nWidth+charWidth >= maxWidth) {
						// The line includes the character that crossed the width, and the next
						// line starts after it.
						stop = i;
						mLines.add(new int[]{start, stop});
						need2NewLine = true;
					}
				}
				
				if (need2NewLine) {
					//是否是倒数第二行
					if (mLines.size() == maxLines-1) {
						maxWidth -= mLengthEllipsis+mLengthEllipsisMore;
						allowBroken = false;
					}
					//新的一行
					start = -1;
					nWidth = 0;
				} else {
					// Text with multi-byte characters adds half a pixel per character, so it wraps
					// slightly earlier.
					if (!hasChinese(text)) {
						//累加字符长度（紧凑模式）
						nWidth += charWidth;
					} else {
						//累加字符长度（宽松一点模式）
						nWidth += charWidth+0.5f;
					}
				}
			}
			if (mRequiredEllipsis) {
			}
			// A single line reports its full measured width, and several lines report the possibly
			// reduced maxWidth. So with drawText's limits only a single overlong line can fail its
			// 10-pixel check.
			int nWidthNeeded = 0;
			if (mLines.size() == 0) {
				nWidthNeeded = 0;
			} else if (mLines.size() == 1) {
				nWidthNeeded = (int)(paint.measureText(text)+0.5f);
			} else {
				nWidthNeeded = maxWidth;
			}
			return nWidthNeeded;
		}

		public LineBreaker() {
			mLines = new ArrayList<int[]>();
		}
		
		public List<int[]> getLines() {
			return mLines;
		}

		/**
		 * True when the default-charset byte count differs from the character count; with
		 * Android's UTF-8 default, any non-ASCII character makes this true.
		 */
		static boolean hasChinese(String text) {
			return text.getBytes().length != text.length();
		}
	}
	/**
	 * Rotates about the image center into a new filtered bitmap sized to the rotated bounds, so
	 * 100x50 turned by 90 degrees becomes 50x100. Returns null when the source is null, which is
	 * logged, or when creation throws.
	 */
	public static Bitmap rotateBitMap(Bitmap srcImage,float angle){
		Matrix matrix = new Matrix();
		Bitmap bitmap = null;
		if(srcImage != null){
			matrix.reset();
			matrix.setRotate(angle,srcImage.getWidth()/2f,srcImage.getHeight()/2f);
			try {
				bitmap = Bitmap.createBitmap(srcImage, 0, 0, srcImage.getWidth(),
						srcImage.getHeight(), matrix, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			LogMgr.i(TAG, "jdoe-srcImg is null");
		}
		
		return bitmap;
		
	}
	
}
