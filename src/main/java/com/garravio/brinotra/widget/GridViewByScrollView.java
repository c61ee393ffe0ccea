/*
 * GridView that measures itself tall enough to show every item, so an outer ScrollView does the
 * scrolling.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在ScrollView里的GridView：高度展开到显示全部项，不自己滚动
 */
public class GridViewByScrollView extends GridView {

	public GridViewByScrollView(Context context) {
		super(context);
	}

	public GridViewByScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps the size in the low 30 bits, so Integer.MAX_VALUE >> 2 is the largest
		// size AT_MOST can carry. The grid then measures all its rows, and the parent's height
		// spec is ignored.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
