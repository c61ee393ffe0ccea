/*
 * Draws a tab whose right corners can be rounded: the mirror image of the left-rounded tab. In
 * outline mode it strokes corner curves at the right side plus straight edges, with the left edge
 * always drawn as a full line. When filled, it paints pie wedges and rectangles in the select
 * color, or plain rectangles when getIsFrame is false, and then an optional bottom box strip.
 * onDraw first applies tabJson to the static colors in RoundedRectangleUtil, then computes
 * geometry, shapes and text in that order.
 */
package com.garravio.webcore.widget.tab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import org.json.JSONObject;

/**
 * 右圆角的矩形
 */
public class RightRoundedRectangleWidget extends View {
	/**
	 * Pushed into RoundedRectangleUtil on every draw; a null value keeps earlier colors.
	 */
	private JSONObject tabJson;
	private String text = "";
	private boolean isFill;
	private  Context context;
	public RightRoundedRectangleWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

	}

	/**
	 * Stores only; the change is seen on the next redraw.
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
		// Corner circle diameter, twice the inset, so arcs of radius size fit the rounded corners.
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

				// Curves go from the end of the top or bottom edge to the right edge, with control
				// points at the corner. At density 2 with width 199 and height 79, the bottom
				// curve runs from (189,79) via (199,79) to (199,69).
				if (isRounded){
					Path path3 = new Path(); 
					path3.moveTo(width - size, height); 
					path3.quadTo(width,height, width, height - size);
					canvas.drawPath(path3, p);
					Path path4 = new Path(); 
					path4.moveTo(width - size, gap); 
					path4.quadTo(width,gap, width, size);
					canvas.drawPath(path4, p);

					// The top and bottom lines stop at width-size, and the right line spans
					// size..height-size, so each ends where a curve begins.
					canvas.drawLine(gap, gap, width - size, gap, p);   //上
					canvas.drawLine(gap, gap, gap, height, p);   //左
					canvas.drawLine(gap, height, width - size, height, p);   //底
					canvas.drawLine(width, height - size, width, size, p);   //右
				}else {
					// Square corners: edges stop at width-gap and height-gap, leaving the corner
					// pixels to the right edge line.
					canvas.drawLine(gap, gap, width-gap, gap, p);   //上
					canvas.drawLine(gap, gap, gap, height, p);   //左
					canvas.drawLine(gap, height, width-gap, height, p);   //底
					canvas.drawLine(width, height - gap, width, gap, p);   //右
				}
			}




		}else {
			Paint p = new Paint();

			p.setColor(RoundedRectangleUtil.getSelectColor(context));
			p.setAntiAlias(true);
			p.setStrokeWidth(paintSize);

			if (isFrame){
				// drawArc with useCenter true paints pie slices; clockwise from 3 o'clock, 0 to 90
				// is the bottom-right quarter and 270 to 360 the top-right.
				if (isRounded){
					canvas.drawLine(gap, gap, width - size, gap, p);   //上
					canvas.drawLine(gap, gap, gap, height, p);   //左
					canvas.drawLine(gap, height, width - size, height, p);   //底
					canvas.drawLine(width, height - size, width, size, p);   //右
					canvas.drawRect(gap, gap, width - size, height, p);
					// With width 199, height 79 and newSize 20, the oval spans 179..199 by 59..79,
					// so its bottom-right quarter reaches both outer edges.
					RectF oval3 = new RectF(width - newSize, height - newSize, width, height);
					canvas.drawArc(oval3, 0, 90, true, p);  //右下角（圆弧，扇形）
					RectF oval4 = new RectF(width - newSize, gap, width, newSize);
					canvas.drawArc(oval4, 270, 90, true, p);  //右上角（圆弧，扇形）
					// These two rectangles cover the vertical and horizontal bands between the
					// corner wedges; the +1 on the far side overlaps the adjoining shapes.
					canvas.drawRect(size, gap, width-size+1, height, p);
					canvas.drawRect(gap, size, width, height-size+1, p);
				}else {
					// Square look: the first rectangle stops size short of the right edge, and the
					// second fills to the right edge and down to height-gap+1, together covering
					// the whole area.
					canvas.drawRect(gap, gap, width-size+1, height, p);
					canvas.drawRect(gap, gap, width, height-gap+1, p);
				}
			}else {
				canvas.drawRect(gap, gap, width-size+1, height, p);
				canvas.drawRect(gap, gap, width, height-gap+1, p);
			}




			// Drawn after the fill so the strip replaces the select color along the bottom.
			if (isBox){
				p.setColor(RoundedRectangleUtil.getBoxColor(context));
				canvas.drawRect(gap, height-size, width, height+gap, p);   //box
			}
		}

		// The text goes on top of the shapes, colored by the selected or unselected state.
		RoundedRectangleUtil.drawText(context, this, canvas, text, isFill);
	}

	public void setViewFill(boolean isFill) {
		this.isFill = isFill;
		invalidate();
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

}
