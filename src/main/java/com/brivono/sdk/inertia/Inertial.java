/*
 * Singleton that turns phone motion sensor readings into map positions. onSensorChanged keeps the
 * latest accelerometer, gyroscope and orientation values in one shared INSInputData, and each
 * group is guarded by locking its own Sensor object. A Worker thread copies those values every 25
 * ms, logs them and the native results to JSON arrays, calls Native.INSUpdate, and posts
 * DeltaXE/DeltaYN to a Handler on the main looper. The handler rotates the latest delta by the
 * configured angle, adds the origin set by startInertial or restart, and hands the listener both
 * the raw point and the point corrected by InertialUpdate. init must run before startInertial,
 * because it creates the buffer and the Sensor objects the worker locks on.
 */
package com.brivono.sdk.inertia;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brivono.sdk.Config.LocationConfig;
import com.brivono.sdk.util.Common;
import com.brivono.sdk.util.FileUtils;

import java.io.File;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Inertial implements SensorEventListener {
	private static String TAG = Inertial.class.getSimpleName();

	private SensorManager sensorManager;
	private Sensor accelerometerSensor;
	private Sensor gyroscopeSensor;
	private Sensor orientationSensor;
	private INSInputData mInsInputData;
	/**
	 * Accelerometer readings in m/s² are divided by this, so the values sent to native code are
	 * multiples of about one g.
	 */
	private static double ACC_DIVIDER = (double) 9.80000019073486F;
	/**
	 * Volatile so a running Worker sees at once when it has been replaced and leaves its loop.
	 */
	private volatile Worker worker;
	private Context context;
	private static double heading = 0.0D;
	private InertialListener listener;

	private InertialUpdate update;

	private static double inCos = 0.0D;
	private static double inSin = 0.0D;

	/**
	 * Cosine and sine of (2π − heading), which insCalculate uses to rotate native deltas by minus
	 * the configured angle.
	 */
	private static double outCos;
	private static double outSin;

	private double deltaX = 0;
	private double deltaY = 0;

	/**
	 * Minimum milliseconds between two position reports to the listener.
	 */
	private static int TIME = 300;

	private volatile boolean isRunning = false;
	/**
	 * Grows by one entry per worker tick and is written to a file when the handler gets message
	 * 0x001.
	 */
	private JSONArray jsonArray = null;
	private JSONArray resultJsonArray = null;

	/**
	 * Start of the current 300 ms reporting window; 0 means no window is open.
	 */
	private long fristInertialTime = 0;

	public interface InertialListener {
		public void onAngleChanged(float angle);

		public void onInertialChanged(double[] location);

		/**
		 * 原始sdk位置(没有纠偏前的位置)
		 * 
		 * @param location
		 */
		public void onDontCorrectingInertialChanged(double[] location);
	}

	private static Inertial mInstance = null;


	/**
	 * Builds the worker without starting it; the context from LocationConfig must be an Activity,
	 * because init casts it.
	 */
	public Inertial() {
		Common.println(TAG, "Inertial");
		update = new InertialUpdate();
		worker = new Worker();
		context = LocationConfig.getContext();
		jsonArray = new JSONArray();//用于存储原始数据
		resultJsonArray = new JSONArray();//用于存储结果数据
	}

	/**
	 * Lazily creates the single instance under the class lock, so concurrent first calls share one
	 * object.
	 */
	public static Inertial getInstance() {
		synchronized (Inertial.class) {
			if (mInstance == null)
				mInstance = new Inertial();
			return mInstance;

		}

	}

	private void clearTime() {
		fristInertialTime = 0;
	}

	// 设置角度，并算出cos 和 sin值
	private static void setHeading() {
		// The configured angle is in degrees. Example: 90 gives outCos = cos(3π/2) = 0 and outSin
		// = −1.
		double h = LocationConfig.getAngle();
		heading = Math.toRadians(h);
		inCos = Math.cos(heading);
		inSin = Math.sin(heading);
		outCos = Math.cos(6.2831852 - heading);
		outSin = Math.sin(6.2831852 - heading);
	}
	/**
	 * 根据xy的偏移算出实际的xy坐标
	 */
	private double[] insCalculate() {
		double outX = outCos * deltaY - outSin * deltaX;
		double outY = outSin * deltaY + outCos * deltaX;
		outX = outX + locX;
		outY = outY + locY;
		double[] d = { outX, outY };
		return d;
	}

	/**
	 * Must run before startInertial, since the worker reads mInsInputData and locks on the three
	 * Sensor objects created here.
	 */
	public void init() {
		Common.println(TAG, "init");
		mInsInputData = new INSInputData();
		sensorManager = (SensorManager) ((Activity) context).getSystemService(Context.SENSOR_SERVICE);

		accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		gyroscopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		registerListener();
	}

	private void registerListener() {
		Common.println(TAG, "registerListener");
		sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_FASTEST);
		sensorManager.registerListener(this, gyroscopeSensor, SensorManager.SENSOR_DELAY_FASTEST);
		sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_FASTEST);
	}

	/**
	 * Stops sensor updates and listener callbacks, but not the worker thread.
	 */
	public void unregisterListener() {
		listener = null;
		Common.println(TAG, "unregisterListener");
		sensorManager.unregisterListener(this);
	}

	public boolean isStart() {
		return isRunning;
	}

	class Worker extends Thread {
		@Override
		public void run() {
			Common.println(TAG, "isRunning:" + isRunning);
			// The worker == this check makes a replaced worker exit even while isRunning stays
			// true.
			while (isRunning && worker == this) {
				try {
					Thread.sleep(25L);// 40HZ
					// Checked again after the sleep, so a worker replaced while asleep does no
					// further native update.
					if (worker != this) {
						break;
					}
					INSInputData input = new INSInputData();
					input.timeStamp = System.currentTimeMillis();
					// Each group is copied under the lock onSensorChanged uses, so no triple is
					// half-updated; different groups may still come from different moments.
					synchronized (accelerometerSensor) {
						input.accelerationX = mInsInputData.accelerationX;
						input.accelerationY = mInsInputData.accelerationY;
						input.accelerationZ = mInsInputData.accelerationZ;
					}
					synchronized (gyroscopeSensor) {
						input.rotationX = mInsInputData.rotationX;
						input.rotationY = mInsInputData.rotationY;
						input.rotationZ = mInsInputData.rotationZ;
					}
					synchronized (orientationSensor) {
						input.trueHeading = mInsInputData.trueHeading;
						input.magneticHeading = mInsInputData.magneticHeading;
					}
					// 保存数据
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("timeStamp", input.timeStamp);
					jsonObject.put("accelerationX", input.accelerationX);
					jsonObject.put("accelerationY", input.accelerationY);
					jsonObject.put("accelerationZ", input.accelerationZ);
					jsonObject.put("rotationX", input.rotationX);
					jsonObject.put("rotationY", input.rotationY);
					jsonObject.put("rotationZ", input.rotationZ);
					jsonObject.put("trueHeading", input.trueHeading);
					jsonArray.put(jsonObject);
					// Native state builds up across calls until Native.INSClear resets it.
					INSOutputData mOutputData = Native.INSUpdate(input);
					// 保存计算后数据
					JSONObject resultJsonObject = new JSONObject();
					resultJsonObject.put("DeltaXE", mOutputData.DeltaXE);
					resultJsonObject.put("DeltaYN", mOutputData.DeltaYN);
					resultJsonArray.put(resultJsonObject);

					Message msg = handler.obtainMessage();
					msg.what = 0x000;
					msg.getData().putDouble("x", mOutputData.DeltaXE);
					msg.getData().putDouble("y", mOutputData.DeltaYN);
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	private double locX = 0;
	private double locY = 0;

	/**
	 * Each call resets the origin, listener and heading; only the first call while stopped starts
	 * a worker, and native state is not cleared here.
	 */
	public void startInertial(InertialListener listener, double x, double y) {
		locX = x;
		locY = y;
		this.listener = listener;
		setHeading();
		// isRunning is set before start(), so the new worker's loop sees it.
		if (!isRunning) {
			isRunning = true;
			worker = new Worker();
			worker.start();
		}
	}

	/**
	 * The worker ends at its next check, and deltas still queued are dropped by the handler's
	 * isRunning test.
	 */
	public void stopInertial() {
		isRunning = false;
		Native.INSClear();
		clearCorrectionData();
		clearTime();
	}

	/**
	 * Unlike startInertial, this starts no worker; while tracking runs it only resets native state and
	 * correction data, and moves the origin.
	 */
	public void restart(double x, double y) {
		if (!isRunning) {
			return;
		}
		Native.INSClear();
		clearCorrectionData();
		clearTime();
		locX = x;
		locY = y;
	}

	public void setPoint(double x, double y) {
		update.setPoint(x, y);
	}
	long fristinertialCorrectingTime = 0;

	/**
	 * Only a call at least 10 s after the first stamped call restarts tracking at (x, y). Example:
	 * calls at 0, 4 and 11 s restart at 11 s, and the next call opens a new window.
	 */
	public void inertialCorrecting(double x, double y) {

		if (fristinertialCorrectingTime == 0) {
			fristinertialCorrectingTime = new Date().getTime();
		}
		long secondTime = new Date().getTime();
		if (secondTime - fristinertialCorrectingTime >= 10 * 1000) {
			fristinertialCorrectingTime = 0;
			restart(x,y);
		}

	}

	private void clearCorrectionData() {
		update.clear();
	}

	/**
	 * Unlike stopInertial, this leaves native state and sensor registration in place.
	 */
	public void onDestroy() {
		Common.println(TAG, "stopInertial");
		isRunning = false;
		clearCorrectionData();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			synchronized (accelerometerSensor) {
				mInsInputData.accelerationX = (double) event.values[0] / ACC_DIVIDER;
				mInsInputData.accelerationY = (double) event.values[1] / ACC_DIVIDER;
				mInsInputData.accelerationZ = (double) event.values[2] / ACC_DIVIDER;
			}
		} else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
			synchronized (gyroscopeSensor) {
				mInsInputData.rotationX = event.values[0];
				mInsInputData.rotationY = event.values[1];
				mInsInputData.rotationZ = event.values[2];
			}
		} else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			synchronized (orientationSensor) {
				mInsInputData.trueHeading = event.values[0];
				// Both headings take the same orientation value, values[0].
				mInsInputData.magneticHeading = event.values[0];
				if (listener != null) {
					listener.onAngleChanged(event.values[0]);
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Bound to the main looper, so all listener position callbacks run on the main thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0x001) {
				Common.println(TAG, "开始");
				String filePathString = FileUtils.getInertialPath() + LocationConfig.getMid() + "_inertial.json";
				File jsonFile = new File(filePathString);
				new FileUtils().saveFile(jsonFile, jsonArray.toString());
				Common.println(TAG, "结束");

				Common.println(TAG, "结果开始");
				String resultfilePathString = FileUtils.getInertialPath() + LocationConfig.getMid() + "_inertialresult.json";
				File resultJsonFile = new File(resultfilePathString);
				new FileUtils().saveFile(resultJsonFile, resultJsonArray.toString());
				Common.println(TAG, "结果结束");
			} else {
				// Drops deltas that arrive after tracking stops.
				if (!isRunning) {
					return;
				}
				deltaX = msg.getData().getDouble("x");
				deltaY = msg.getData().getDouble("y");
				if (listener != null) {
					// The first message stamps the window and a later one at least 300 ms on
					// reports; with 25 ms ticks starting at 0, reports come at 300 ms, then 625
					// ms, about one per 13 messages.
					if (fristInertialTime == 0) {
						fristInertialTime = new Date().getTime();
					}
					long secondTime = new Date().getTime();
					if (secondTime - fristInertialTime >= TIME) {
						fristInertialTime = 0;
						double[] dd = insCalculate();
						listener.onDontCorrectingInertialChanged(dd);
						listener.onInertialChanged(update.update(dd));
					}
				}
			}
			// Discards queued delta messages, so a backlog is skipped rather than replayed.
			removeMessages(0);
		}
	};
}
