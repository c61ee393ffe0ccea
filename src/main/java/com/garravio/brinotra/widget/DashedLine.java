/*
 * Draws one horizontal dashed stroke across the full width, at the vertical centre of whatever
 * size the layout gives the view.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 水平虚线
 */
public class DashedLine extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DashedLine(Context context) {
		this(context, null);
	}

	public DashedLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.LTGRAY);
		paint.setStrokeWidth(density);
		// Dashes of 4 dp, gaps of 2 dp and a 1 dp stroke are scaled by density: at density 3 that
		// is 12 px, 6 px and 3 px.
		paint.setPathEffect(new DashPathEffect(new float[] { 4 * density, 2 * density }, 0));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawing at half the height keeps the line centred whatever height the layout sets.
		float y = getHeight() / 2f;
		canvas.drawLine(0, y, getWidth(), y, paint);
	}
}
