/*
 * Runs the render loop for a SurfaceHolder. While running and not paused, it locks the canvas, has
 * the MapView draw into it, sleeps 40 ms and posts the frame, which limits it to about 25 frames
 * per second. When paused, it blocks in wait on the holder until that same holder is notified.
 */
package com.brinotra.map;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class MapDrawThread extends Thread {
	private static final String TAG = MapDrawThread.class.getSimpleName();
	private final int KSleepInterval = 40;
	private SurfaceHolder mHolder;
	private MapView mBgSwitcher;
	private boolean mIsRun = true;
	private boolean mPause;

	public MapDrawThread(SurfaceHolder holder, MapView bgSwitcher) {
		this.mHolder = holder;
		this.mBgSwitcher = bgSwitcher;
		mPause = false;
	}

	public void setRunState(boolean isRun) {
		mIsRun = isRun;
	}

	public void setPauseState(boolean pause) {
		mPause = pause;
	}

	@Override
	public void run() {
		while (mIsRun) {
			Canvas c = null;
			if (!mPause) {
				try {
					synchronized (mHolder) {
						c = mHolder.lockCanvas(null);
						mBgSwitcher.draw(c);

						Thread.sleep(KSleepInterval);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					// Posting in finally releases the locked canvas even when drawing throws.
					if (c != null) {
						mHolder.unlockCanvasAndPost(c);
					}
				}
			} else { // 暂停改线程
				synchronized (mHolder) {
					try {
						mHolder.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
