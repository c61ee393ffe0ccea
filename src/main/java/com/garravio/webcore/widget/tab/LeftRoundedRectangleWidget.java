/*
 * Draws a tab whose left corners can be rounded, with a centered text label. When
 * RoundedRectangleUtil.getIsRounded is true, an unfilled tab strokes two quadratic corner curves
 * and four edges in the frame color. A filled tab paints quarter-circle wedges and two overlapping
 * rectangles in the select color. When getIsFrame is false, a filled tab is a plain rectangle,
 * topped by a box strip if getIsBox is true. Colors come from the shared static state in
 * RoundedRectangleUtil, which onDraw refreshes from tabJson before reading anything.
 */
package com.garravio.webcore.widget.tab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import org.json.JSONObject;

/**
 * 左圆角的矩形
 */
public class LeftRoundedRectangleWidget extends View {
	/**
	 * Copied into RoundedRectangleUtil's static colors on each draw; null keeps the colors last
	 * set by any widget.
	 */
	private JSONObject tabJson;
	private String text = "";
	private String color = "";
	private boolean isFill;
	private  Context context;
	public LeftRoundedRectangleWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

	}

	/**
	 * No invalidate here; the colors apply on the next onDraw.
	 */
	public void setTabJsonColor(JSONObject tabJson) {
		this.tabJson = tabJson;
	}
	@SuppressLint("DrawAllocation") 
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		RoundedRectangleUtil.setTabColorJson(tabJson);

		float gap = RoundedRectangleUtil.getGap();
		float size = RoundedRectangleUtil.getSize(context);
		float paintSize = RoundedRectangleUtil.getPaintSize(context);
		float width = RoundedRectangleUtil.getWidth(this);
		float height = RoundedRectangleUtil.getHeight(this);
		// Diameter of the corner circle, so its radius equals the corner inset size; at density 2,
		// size is 10 and newSize is 20.
		float newSize = size * 2;

		boolean isRounded = RoundedRectangleUtil.getIsRounded(context);
		boolean isFrame = RoundedRectangleUtil.getIsFrame(context);
		boolean isBox = RoundedRectangleUtil.getIsBox(context);

		if(!isFill){
			if (isFrame){
				Paint p = new Paint();
				p.setColor(RoundedRectangleUtil.getFrameColor(context));
				p.setAntiAlias(true);
				p.setStyle(Paint.Style.STROKE);
				p.setStrokeWidth(paintSize);

				// Each curve runs from one edge to the other with its control point at the corner
				// itself. At density 2 the top-left curve goes from (1,10) to (10,1) with control
				// (1,1), giving a rounded corner of about 10px.
				if (isRounded){
					Path path1 = new Path(); 
					path1.moveTo(gap, size); 
					path1.quadTo(gap,gap, size, gap);
					canvas.drawPath(path1, p);
					Path path2 = new Path(); 
					path2.moveTo(gap, height - size); 
					path2.quadTo(gap,height, size, height);
					canvas.drawPath(path2, p);

					// The lines start at size rather than gap so they meet the ends of the corner
					// curves instead of crossing them.
					canvas.drawLine(size, gap, width, gap, p);   //上
					canvas.drawLine(gap, size, gap, height - size, p);   //左
					canvas.drawLine(size, height, width, height, p);   //底
					canvas.drawLine(width, height, width, gap, p);   //右
				}else{

					canvas.drawLine(gap, gap, width, gap, p);   //上
					canvas.drawLine(gap, gap, gap, height - gap, p);   //左
					canvas.drawLine(gap, height, width, height, p);   //底
					canvas.drawLine(width, height, width, gap, p);   //右
				}
			}




		}else {
			Paint p = new Paint();
			p.setColor(RoundedRectangleUtil.getSelectColor(context));
			p.setAntiAlias(true);
			p.setStrokeWidth(paintSize);
			if (isFrame){
				// The wedges and rectangles together fill a shape with rounded left corners.
				// drawArc with useCenter true paints a pie slice; angles run clockwise from 3
				// o'clock, so 180 to 270 is the top-left quarter and 90 to 180 the bottom-left.
				if (isRounded){
					canvas.drawLine(size, gap, width, gap, p);   //上
					canvas.drawLine(gap, size, gap, height - size, p);   //左
					canvas.drawLine(size, height, width, height, p);   //底
					canvas.drawLine(width, height, width, gap, p);   //右
					// With gap 1 and newSize 20, the oval spans 1..20 on both axes, so its
					// top-left quarter touches the top and left edges.
					RectF oval1 = new RectF(gap, gap, newSize, newSize);
					canvas.drawArc(oval1, 180, 90, true, p);  //左上角（圆弧，扇形）
					RectF oval2 = new RectF(gap, height - newSize, newSize, height);
					canvas.drawArc(oval2, 90, 90, true, p);  //左下角（圆弧，扇形）
					// The first rectangle covers everything right of the corner radius; the second
					// covers the middle band between the corners, extended by 1px downward to
					// overlap its neighbor.
					canvas.drawRect(size, gap, width, height, p);
					canvas.drawRect(gap, size, width, height-size+1, p);
				}else {
					canvas.drawRect(gap, gap, width, height, p);
					canvas.drawRect(gap, gap, width, height-size+1, p);
				}
			}else {
				canvas.drawRect(gap, gap, width, height, p);
				canvas.drawRect(gap, gap, width, height-size+1, p);
			}



			// Painted last among the shapes, so the strip overrides the fill color along the
			// bottom.
			if (isBox){
				p.setColor(RoundedRectangleUtil.getBoxColor(context));
				canvas.drawRect(gap, height-size, width, height+gap, p);   //box
			}
		}


		Rect targetRect = new Rect(50, 50, 1000, 200);
		// The label is drawn over the shapes in the select or unselect text color, depending on
		// isFill.
		RoundedRectangleUtil.drawText(context, this, canvas, text, isFill);
	}

	/**
	 * Switches between the outline and filled look and redraws at once.
	 */
	public void setViewFill(boolean isFill) {
		this.isFill = isFill;
		invalidate();
	}
	public void setText(String text) {
		this.text = text;
		invalidate();
	}

}
