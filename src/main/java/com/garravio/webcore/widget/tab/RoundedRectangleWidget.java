/*
 * Strokes an outline with four rounded corners in the frame color and draws no text or fill. Each
 * corner is a quadratic curve whose control point is the corner, joined by four straight edges
 * trimmed by size. onDraw never calls setTabColorJson, so the frame color is whatever a previous
 * widget left in RoundedRectangleUtil, or the resource color if that string is empty.
 */
package com.garravio.webcore.widget.tab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆角的矩形
 */
public class RoundedRectangleWidget extends View {
	
	private  Context context;
	public RoundedRectangleWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	@SuppressLint("DrawAllocation") 
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float gap = RoundedRectangleUtil.getGap();
		float size = RoundedRectangleUtil.getSize(context);
		float paintSize = RoundedRectangleUtil.getPaintSize(context);
		float width = RoundedRectangleUtil.getWidth(this);
		float height = RoundedRectangleUtil.getHeight(this);
		float newSize = size * 2;

		// STROKE style, so the paths draw only their curve and not a filled region.
		Paint p = new Paint();
		p.setColor(RoundedRectangleUtil.getFrameColor(context));
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(paintSize);


		// Corners are drawn in the order top-left, bottom-left, bottom-right, top-right; each runs
		// from one edge, inset by size, to the adjacent edge.
		Path path1 = new Path(); 
		path1.moveTo(gap, size); 
		path1.quadTo(gap,gap, size, gap);
		canvas.drawPath(path1, p);
		Path path2 = new Path(); 
		path2.moveTo(gap, height - size); 
		path2.quadTo(gap,height, size, height);
		canvas.drawPath(path2, p);
		Path path3 = new Path(); 
		path3.moveTo(width - size, height); 
		path3.quadTo(width,height, width, height - size);
		canvas.drawPath(path3, p);
		Path path4 = new Path(); 
		path4.moveTo(width - size, gap); 
		path4.quadTo(width,gap, width, size);
		canvas.drawPath(path4, p);

		// Each edge runs from size to the far side minus size, meeting the curve ends. At width
		// 199 and size 10, the top edge spans 10..189.
		canvas.drawLine(size, gap, width - size, gap, p);   //上
		canvas.drawLine(gap, size, gap, height - size, p);   //左
		canvas.drawLine(size, height, width - size, height, p);   //底
		canvas.drawLine(width, height - size, width, size, p);   //右
	}
}
