/*
 * Draws map areas onto a Canvas for the IAreaDrawer contract. The focused area's path gets a
 * translucent grey fill, names go through MapUtil, and each area type gets an icon Picture looked
 * up in MapView's shared icon map. When an area has its own Matrix, its path is drawn through it
 * inside save/restore, so the transform does not carry over to later drawing.
 */
package com.brinotra.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.brinotra.map.config.Config;
import com.brinotra.map.interfaces.IAreaDrawer;
import com.brinotra.map.svg.Area;
import com.brinotra.map.util.StringUtil;

/**
 * 地图区域绘制类，可实现子类来绘制区域
 */
public class DefaultAreaDrawer implements IAreaDrawer
{
	String TAG = DefaultAreaDrawer.class.getSimpleName();
	public static final float KCommenIconScale = 0.05f;
	private Paint mPaint = new Paint();
	
	public DefaultAreaDrawer()
	{
		this(Config.KMapViewHighlightBorderColor, 1f);
	}
	
	public DefaultAreaDrawer(int color, float strokeWidth)
	{
		// The fill is a fixed mid grey at alpha 200 of 255, so whatever lies underneath stays
		// partly visible.
		int colorInt = Color.argb(200, 120, 120, 120);
		
		mPaint.setColor(colorInt);
		mPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void drawHighlight(Canvas canvas, Area area)
	{
		
	}

	@Override
	public void drawFocus(Canvas c, Area area)
	{
		Matrix m = area.getMatrix();
		if( area.getMatrix() != null ){
			c.save();
			c.concat(m);
			c.drawPath(area.getPath(), mPaint);
			c.restore();
		}else{
			c.drawPath(area.getPath(), mPaint);
		}
	}
	
	@Override
	public void drawName(Canvas c, Area area, Point cxy)
	{
		MapUtil.drawText(c, area, cxy);
	}
	
	@Override
	public void drawNameOrLogo(Canvas c, Area area, Rect textBox)
	{
		if( !StringUtil.isEmpty(area.getName()) ){
			MapUtil.drawText(c, area.getName(), textBox);
		}
		area.getLogo();
	}
	
	@Override
	public void drawCommenIcon(Canvas c, Area area)
	{
		String key = area.getType().toString();
		// A focused area uses the icon stored under its type name plus "_h", so key TYPE becomes
		// TYPE_h.
		if( area.isFocus() ){
			key += "_h";
		}
		
		if( MapView.getCommenIconMap().containsKey(key) ){
			Picture pic = MapView.getCommenIconMap().get(key);
			if(pic != null){
				RectF textBox = area.getBounds();
				Matrix m = new Matrix();
				// Scaling is posted before translation, so the icon shrinks to 5% about its origin
				// and is then moved to the centre of the area bounds. In the other order, the
				// offset would be scaled too.
				m.postScale(KCommenIconScale, KCommenIconScale);
				
				m.postTranslate(textBox.centerX(), textBox.centerY());
				c.save();
				c.concat(m);
				c.drawPicture(pic);
				c.restore();
			}
		}
	}
	
	@Override
	public void drawCommenIcon(Canvas c, Area area, RectF mapBounds,
			RectF mapArea, Rect screenBounds, Rect screenArea)
	{
		String key = area.getType().toString();
		if( area.isFocus() ){
			key += "_h";
		}
		
		if( MapView.getCommenIconMap().containsKey(key) ){
			Picture pic = MapView.getCommenIconMap().get(key);
			if(pic != null){
				RectF textBox = area.getBounds();
				// The bounds are first mapped to screen pixels, so the icon is drawn at full size
				// on the area's on-screen centre.
				Rect textBoxScreen = MapUtil.mapRect2Screen(mapArea, screenArea, textBox);
				Matrix m = new Matrix();
				m.postScale(1, 1);
				
				m.postTranslate(textBoxScreen.centerX(), textBoxScreen.centerY());

				c.save();
				c.concat(m);
				c.drawPicture(pic);
				c.restore();
			}
		}
	}
}
