/*
 * Detects shakes from the accelerometer. The constructor registers the listener, and each reading
 * is compared with the previous one, at most once every UPDATE_INTERVAL milliseconds. stop
 * unregisters and start can register again. The vibration methods look up the Vibrator on each
 * call and share no state with the shake detection.
 */
package com.garravio.brinotra.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

/**
 * 摇一摇：创建后即监听加速度传感器，两次读数间的加速度变化速度超过门限时回调 onShake。
 * startVibrato 持续震动，直到 cancelVibrato。
 */
public class ShakeListener implements SensorEventListener {
	/** 判定为摇动的速度门限 */
	private static final int SPEED_THRESHOLD = 3000;
	/** 两次检测的时间间隔（毫秒） */
	private static final int UPDATE_INTERVAL = 70;

	private Context mContext;
	private SensorManager mSensorManager;
	private OnShakeListener mListener;
	/**
	 * The previous reading starts at zero, and lastUpdateTime starts at 0, so the first event
	 * always passes the interval check. Its interval is huge, which makes its speed near zero, so
	 * it never triggers.
	 */
	private float lastX, lastY, lastZ;
	private long lastUpdateTime;

	public interface OnShakeListener {
		void onShake();
	}

	public ShakeListener(Context context, OnShakeListener listener) {
		mContext = context;
		mListener = listener;
		start();
	}

	/**
	 * 开始监听
	 */
	public void start() {
		mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		if (mSensorManager != null) {
			Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor != null) {
				mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
			}
		}
	}

	/**
	 * 停止监听
	 */
	public void stop() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
	}

	/**
	 * 开始震动（震动500毫秒、停200毫秒，反复）
	 */
	public void startVibrato() {
		Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		// Android reads the first value as an off delay, then alternates on and off durations.
		// Repeat index 0 restarts the whole pattern until cancel.
		vibrator.vibrate(new long[] { 500, 200, 500, 200 }, 0);
	}

	/**
	 * 停止震动
	 */
	public void cancelVibrato() {
		Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.cancel();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long now = System.currentTimeMillis();
		long interval = now - lastUpdateTime;
		if (interval < UPDATE_INTERVAL) {
			return;
		}
		lastUpdateTime = now;
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float dx = x - lastX;
		float dy = y - lastY;
		float dz = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;
		// The change in acceleration per millisecond, times 10000. Example: a change of 5 over 100
		// ms gives 500. A change of about 21 over 70 ms reaches the 3000 threshold.
		double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / interval * 10000;
		// Every qualifying sample fires, so one long shake can call onShake several times, about
		// every 70 ms.
		if (speed >= SPEED_THRESHOLD && mListener != null) {
			mListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
