/*
 * Draws a square-cornered tab with a centered text label. Drawing depends on the fill flag: when
 * filled, it paints the whole area in the select color, plus a bottom box strip when
 * RoundedRectangleUtil.getIsBox is true. When not filled, it strokes top and bottom edges in the
 * frame color, with an optional right edge. Each onDraw first pushes this view's tabJson into
 * RoundedRectangleUtil's static color fields, then reads its sizes and flags, then draws the text.
 */
package com.garravio.webcore.widget.tab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.garravio.webcore.util.Common;

import org.json.JSONObject;

/**
 * 直角的矩形
 */
public class CenterRectangleWidget extends View {
	/**
	 * Color overrides applied to the shared util at the start of every draw; null leaves whatever
	 * colors the util already holds.
	 */
	private JSONObject tabJson;
	private String text = "";
	private String color = "";
	private boolean isFill = false;
	private boolean isRightLine = false;
	private Canvas canvas;

	private  Context context;
	public CenterRectangleWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

	}

	/**
	 * Only stores the JSON and does not call invalidate, so new colors show on the next redraw
	 * triggered elsewhere.
	 */
	public void setTabJsonColor(JSONObject tabJson) {
		this.tabJson = tabJson;
	}
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.canvas = canvas;
		// Must run before any color getter, because getFrameColor, getSelectColor and drawText
		// read the static strings this call sets.
		RoundedRectangleUtil.setTabColorJson(tabJson);

		float gap = RoundedRectangleUtil.getGap();
		float size = RoundedRectangleUtil.getSize(context);
		float paintSize = RoundedRectangleUtil.getPaintSize(context);
		float width = RoundedRectangleUtil.getWidth(this);
		float height = RoundedRectangleUtil.getHeight(this);

		boolean isFrame = RoundedRectangleUtil.getIsFrame(context);
		boolean isBox = RoundedRectangleUtil.getIsBox(context);

		// This Paint keeps the default FILL style, so drawRect paints the interior; the four
		// drawLine calls still use paintSize as their stroke width.
		if (isFill){
			Paint p = new Paint();
			p.setColor(RoundedRectangleUtil.getSelectColor(context));
			p.setAntiAlias(true);
			p.setStrokeWidth(paintSize);

			canvas.drawLine(gap, gap, width, gap, p);   //上
			canvas.drawLine(gap, gap, gap, height, p);   //左
			canvas.drawLine(gap, height, width, height, p);   //底
			canvas.drawLine(width, height, width, gap, p);   //右
			canvas.drawRect(gap, gap, width, height, p);

			// Drawn after the fill so the strip from height-size down to height+gap covers the
			// bottom of the selected background.
			if (isBox){
				p.setColor(RoundedRectangleUtil.getBoxColor(context));
				canvas.drawRect(gap, height-size, width, height+gap, p);   //box
			}


		}else{
			// Outline mode never draws a left edge; the right edge appears only when isRightLine
			// is set.
			if (isFrame){
				Paint p = new Paint();
				p.setColor(RoundedRectangleUtil.getFrameColor(context));
				p.setAntiAlias(true);
				p.setStyle(Paint.Style.STROKE);
				p.setStrokeWidth(paintSize);
				p.setTextAlign(Paint.Align.CENTER);
				p.setTextSize(30f);

				canvas.drawLine(gap, gap, width, gap, p);   //上
				canvas.drawLine(gap, height, width, height, p);   //底

				Common.println("isRightLine:"+isRightLine);
				if (isRightLine){
					canvas.drawLine(width, height, width, gap, p);   //右
				}

			}
		}





		// Runs after the shapes so the label sits on top of the fill.
		RoundedRectangleUtil.drawText(context, this, canvas, text, isFill);
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	public void setViewFill(boolean isFill) {
		this.isFill = isFill;
		invalidate();
	}

	/**
	 * Triggers a redraw so the right edge appears or disappears immediately.
	 */
	public void setIsRightLine(boolean isRightLine) {
		this.isRightLine = isRightLine;
		invalidate();
	}

}
