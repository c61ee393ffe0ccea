/*
 * Turns touch events into drag steps. On each ACTION_MOVE it computes the focus (the mean position
 * of the fingers down), subtracts the previous focus, stores the result as the delta and calls the
 * listener's onMove. A finger going down or up resets the previous focus and zeroes the delta.
 * ACTION_UP or ACTION_CANCEL ends the drag, so moves outside a drag are not reported.
 */
package com.garravio.brinotra.movie.seat;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * 拖动手势：计算触点焦点（所有手指的平均位置）两次事件之间的位移，交给监听器。
 * 手指数量变化时重新取焦点，避免位移跳变。
 */
public class MoveGestureDetector {

	private final SimpleOnMoveGestureListener mListener;
	/**
	 * Reused across events; read it during onMove, because the next event overwrites it.
	 */
	private final PointF mFocusDelta = new PointF();
	private final PointF mPrevFocus = new PointF();
	private boolean mInProgress = false;

	/**
	 * The Context parameter is accepted but not used.
	 */
	public MoveGestureDetector(Context context, SimpleOnMoveGestureListener listener) {
		mListener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// Resetting here keeps a finger landing or lifting out of the delta. Example: fingers
			// at x 100 and 300 give a focus of 200; lifting the one at 300 resets the focus to
			// 100, with no 100-pixel move reported.
			setFocus(event, mPrevFocus);
			mFocusDelta.set(0, 0);
			mInProgress = true;
			return true;
		case MotionEvent.ACTION_MOVE:
			// Moves with no preceding down are not consumed.
			if (!mInProgress) {
				return false;
			}
			PointF focus = new PointF();
			setFocus(event, focus);
			mFocusDelta.set(focus.x - mPrevFocus.x, focus.y - mPrevFocus.y);
			mPrevFocus.set(focus);
			return mListener.onMove(this);
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mInProgress = false;
			mFocusDelta.set(0, 0);
			return true;
		default:
			return false;
		}
	}

	/**
	 * 本次与上次事件之间焦点的位移（像素）
	 */
	public PointF getFocusDelta() {
		return mFocusDelta;
	}

	/**
	 * 抬起的手指不计入焦点
	 */
	private static void setFocus(MotionEvent event, PointF out) {
		// During ACTION_POINTER_UP the lifting pointer is still in the event, so its index is
		// skipped.
		int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
		float sumX = 0, sumY = 0;
		int count = 0;
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i == skip) {
				continue;
			}
			sumX += event.getX(i);
			sumY += event.getY(i);
			count++;
		}
		// When no pointers are counted, out is left unchanged.
		if (count > 0) {
			out.set(sumX / count, sumY / count);
		}
	}

	public static class SimpleOnMoveGestureListener {
		public boolean onMove(MoveGestureDetector detector) {
			return false;
		}
	}
}
