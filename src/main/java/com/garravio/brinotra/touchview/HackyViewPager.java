/*
 * A ViewPager whose touch interception ignores an IllegalArgumentException instead of crashing.
 */
package com.garravio.brinotra.touchview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放可缩放图片(PhotoView)的ViewPager：双指缩放时ViewPager拦截触摸可能抛出IllegalArgumentException
 * (pointerIndex out of range)，这里忽略该异常
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// Returning false lets the child keep the event, so the gesture continues instead of
			// crashing.
			return false;
		}
	}
}
