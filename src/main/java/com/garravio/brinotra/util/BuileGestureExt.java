/*
 * Builds a GestureDetector whose fling handler turns a swipe into one of four direction codes and
 * reports it to the listener passed to the constructor. Only the dominant axis counts. A swipe
 * whose displacement on that axis is no more than MIN_DISTANCE pixels reports nothing. Callers
 * must pass their touch events to the returned detector, because nothing is reported otherwise.
 */
package com.garravio.brinotra.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 构建识别滑动方向的手势检测器：手指上滑回调 0，下滑回调 1，左滑 2，右滑 3。
 * 用法：new BuileGestureExt(context, listener).Buile()，再把触摸事件交给返回的 GestureDetector。
 */
public class BuileGestureExt {

	public static final int GESTURE_UP = 0;
	public static final int GESTURE_DOWN = 1;
	public static final int GESTURE_LEFT = 2;
	public static final int GESTURE_RIGHT = 3;

	// 识别为滑动的最小距离（像素）
	private static final int MIN_DISTANCE = 20;

	private Context mContext;
	private OnGestureResult onGestureResult;

	public interface OnGestureResult {
		public void onGestureResult(int direction);
	}

	public BuileGestureExt(Context context, OnGestureResult onGestureResult) {
		this.mContext = context;
		this.onGestureResult = onGestureResult;
	}

	public GestureDetector Buile() {
		// Only onFling is overridden, so taps, scrolls and long presses are ignored, and a slow
		// drag that ends without a fling reports nothing.
		return new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Without both events no displacement can be computed, so the fling is ignored.
				if (e1 == null || e2 == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				// The larger displacement decides the axis, and a tie goes to vertical. For
				// example, dx 30 and dy -30 report up.
				if (Math.abs(dy) >= Math.abs(dx)) {
					// Screen y grows downward, so a negative dy is an upward swipe. A dy of
					// exactly ±20 is not beyond MIN_DISTANCE and reports nothing.
					if (dy < -MIN_DISTANCE) {
						onGestureResult.onGestureResult(GESTURE_UP);
					} else if (dy > MIN_DISTANCE) {
						onGestureResult.onGestureResult(GESTURE_DOWN);
					}
				} else {
					if (dx < -MIN_DISTANCE) {
						onGestureResult.onGestureResult(GESTURE_LEFT);
					} else if (dx > MIN_DISTANCE) {
						onGestureResult.onGestureResult(GESTURE_RIGHT);
					}
				}
				// The result is always false, whether or not a direction was reported, so the
				// fling is never marked as consumed.
				return false;
			}
		});
	}
}
