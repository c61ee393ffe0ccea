/*
 * TextView that counts down from the total seconds set by setTime. A tick is posted every second:
 * it takes one second off and redraws, and once zero is reached it calls the listener a single
 * time instead of posting again. setTime and start both remove any pending tick first, so only one
 * chain ever runs, and detaching from the window stops it.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * 倒计时：setTime设置剩余的天、时、分、秒，start后每秒减一并显示，到零时调用OnUpdateListener.update
 */
public class CountDownTimeView extends TextView {

	public interface OnUpdateListener {
		public void update();
	}

	private long seconds;// 剩余秒数
	private OnUpdateListener onUpdateListener;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// If the count is already zero when a tick runs, nothing is taken off and the listener
			// is called on that first tick.
			if (seconds > 0) {
				seconds--;
				showTime();
			}
			if (seconds > 0) {
				postDelayed(this, 1000);
			} else if (onUpdateListener != null) {
				onUpdateListener.update();
			}
		}
	};

	public CountDownTimeView(Context context) {
		super(context);
	}

	public CountDownTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTime(int day, int hour, int min, int sec) {
		removeCallbacks(tick);
		// 24L makes the sum use long math. For 1 day, 2 h, 3 min, 4 s: ((24 + 2) * 60 + 3) * 60 +
		// 4 = 93784.
		seconds = ((day * 24L + hour) * 60 + min) * 60 + sec;
		showTime();
	}

	public void start() {
		removeCallbacks(tick);
		postDelayed(tick, 1000);
	}

	public void setOnUpdate(OnUpdateListener onUpdateListener) {
		this.onUpdateListener = onUpdateListener;
	}

	private void showTime() {
		long s = Math.max(0, seconds);
		// 93784 seconds prints as 1天 02:03:04. Negative counts are clamped to 0 for display.
		setText(String.format(Locale.CHINA, "%d天 %02d:%02d:%02d", s / 86400, s / 3600 % 24, s / 60 % 60, s % 60));
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks(tick);
	}
}
