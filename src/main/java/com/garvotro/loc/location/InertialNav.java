/*
 * Runs dead reckoning on top of an externally supplied position. Sensor callbacks cache the latest
 * accelerometer, gyroscope and orientation readings. A worker thread wakes about every 25 ms,
 * snapshots the input coordinate, rotates it into the navigation frame by the configured heading,
 * and passes it with the cached readings to Native.INSUpdate. It then rotates the returned deltas
 * back and publishes the result through LocationPublisher. start must run first, and the worker
 * idles until setInputCoordinate supplies a position; stop unregisters the sensors, ends the
 * worker loop and clears the input.
 */
package com.garvotro.loc.location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.garvotro.loc.inertialNav.INSInputData;
import com.garvotro.loc.inertialNav.INSOutputData;
import com.garvotro.loc.inertialNav.Native;
import com.garvotro.loc.util.LogMgr;
import com.garvotro.loc.util.Utils;

public class InertialNav implements SensorEventListener {
	private static final String TAG = InertialNav.class.getSimpleName();

	/**
	 * Used instead of Math.PI, so both the degree-to-radian conversion and the 2π offset use this
	 * rounded value.
	 */
	private static final double PI = 3.1415926;

	private static final double DEFAULT_HEADING = 90f;

	/**
	 * Holds the heading in radians after setHeading. The in pair rotates map coordinates into the
	 * navigation frame, and the out pair rotates by the opposite angle, so a round trip returns
	 * the original point.
	 */
	private double heading;
	private double inCos, inSin;
	private double outCos, outSin;

	/**
	 * Worker sleep per cycle in milliseconds; the real period is this plus the time spent in
	 * INSUpdate.
	 */
	private static final int NERTIAL_NAVIGATION_CYCLE = 25;
	/**
	 * Accelerometer values arrive in m/s², and dividing by this expresses them in multiples of
	 * gravity.
	 */
	private static final float ACC_DIVIDER = 9.8f;

	private Worker worker;
	private volatile boolean running;

	private Context context;

	private static final int INERTIAL_NAVIGATION_FREQUENCY = 40;

	/**
	 * The sensor callbacks write cacheInsInputData. insInputData belongs to the worker and is
	 * refilled from the cache each cycle, so INSUpdate never reads a sensor group while it is
	 * being written.
	 */
	private INSInputData cacheInsInputData;
	private INSInputData insInputData;
	private SensorManager sensorManager;
	private Sensor accelerometerSensor;
	private Sensor gyroscopeSensor;
	private Sensor orientationSensor;

	private Coordinate inputCoordinate;
	private Coordinate outputCoordinate;

	public InertialNav(Context context) {
		this.context = context;

		sensorManager = (SensorManager) this.context
				.getSystemService(Context.SENSOR_SERVICE);
		accelerometerSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		gyroscopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		orientationSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_ORIENTATION);

		setHeading(DEFAULT_HEADING);

		cacheInsInputData = new INSInputData();
		insInputData = new INSInputData();
	}

	public synchronized void setContext(Context context) {
		this.context = context;
	}

	public synchronized void setCoordinateLevel(Coordinate.Level level) {
		if (inputCoordinate != null) {
			inputCoordinate.setLevel(level);
		}
	}

	public synchronized void setInputCoordinate(Coordinate coordinate) {
		inputCoordinate = coordinate;
	}

	public synchronized Coordinate getInputCoordinate() {
		// Returns a copy, so the worker can overwrite x/y without changing the stored input, which
		// stays as given until replaced.
		return inputCoordinate == null ? null : inputCoordinate.clone();
	}

	/**
	 * Takes degrees. For example, 90 gives about π/2, so inCos≈0 and inSin≈1, and the out angle
	 * 2π−π/2 gives outCos≈0 and outSin≈−1. All four values change under this lock, so the worker
	 * always reads a matching pair.
	 */
	public synchronized void setHeading(double heading) {
		LogMgr.i(TAG, "change heading from " + this.heading + " to " + this.heading);
		
		this.heading = PI  * heading / 180;

		inCos = Math.cos(this.heading);
		inSin = Math.sin(this.heading);

		outCos = Math.cos(2 * PI - this.heading);
		outSin = Math.sin(2 * PI - this.heading);
	}

	public boolean isSupported() {
		boolean ret = false;
		// All three sensors must be present, since getDefaultSensor returns null for a type the
		// device lacks.
		if (null != accelerometerSensor && null != gyroscopeSensor
				&& null != orientationSensor) {
			LogMgr.i(TAG, "InertialNav can run");
			ret = true;
		} else {
			LogMgr.i(TAG, "InertialNav can't run");
		}
		return ret;
	}

	private void registerListener() {
		sensorManager.registerListener(this, accelerometerSensor,
				SensorManager.SENSOR_DELAY_FASTEST);
		sensorManager.registerListener(this, gyroscopeSensor,
				SensorManager.SENSOR_DELAY_FASTEST);
		sensorManager.registerListener(this, orientationSensor,
				SensorManager.SENSOR_DELAY_FASTEST);
		LogMgr.i(TAG, "registerListener");
	}

	private void unregisterListener() {
		sensorManager.unregisterListener(this);
		LogMgr.i(TAG, "unregisterListener");
	}

	public synchronized void start() {
		if (running) {
			LogMgr.i(TAG, "InertialNav is already running");
			return;
		}

		running = true;
		// Clearing the input makes the worker skip cycles until a fresh position is supplied, so a
		// position from a previous run is not reused.
		inputCoordinate = null;
		registerListener();
		String name = Utils.getThreadName(InertialNav.class, Worker.class);
		worker = new Worker(name);
		worker.start();
		LogMgr.i(TAG, "InertialNav is started");
	}

	public synchronized void stop() {
		if (running) {
			running = false;
			unregisterListener();
			// Only clears the worker's flag; the thread finishes its current cycle and then exits
			// without being joined.
			worker.disable();
			setInputCoordinate(null);
		}
		LogMgr.i(TAG, "InertialNav is stoped");
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Each sensor object doubles as the lock for its own group of cached values, so the worker
		// copies the three axes of one reading together.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			synchronized (accelerometerSensor) {
				cacheInsInputData.accelerationX = event.values[0] / ACC_DIVIDER;
				cacheInsInputData.accelerationY = event.values[1] / ACC_DIVIDER;
				cacheInsInputData.accelerationZ = event.values[2] / ACC_DIVIDER;
			}
		} else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
			synchronized (gyroscopeSensor) {
				cacheInsInputData.rotationX = event.values[0];
				cacheInsInputData.rotationY = event.values[1];
				cacheInsInputData.rotationZ = event.values[2];
			}
		} else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			synchronized (orientationSensor) {
				// The orientation azimuth feeds both heading fields.
				cacheInsInputData.trueHeading = event.values[0];
				cacheInsInputData.magneticHeading = event.values[0];
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	public Coordinate getOutputCoordinate() {
		return outputCoordinate;
	}

	private class Worker extends Thread {
		private volatile boolean working = true;

		public Worker(String name) {
			super(name);
			LogMgr.i(TAG, getName() + " created!");
		}

		public void disable() {
			working = false;
			LogMgr.i(TAG, getName() + " disabled!");
		}

		@Override
		public void run() {
			LogMgr.i(TAG, getName() + " working is " + working
					+ "! thread id " + Thread.currentThread().getId());

			while (working) {
				Utils.sleep(NERTIAL_NAVIGATION_CYCLE);

				Coordinate coordinate = getInputCoordinate();
				if (coordinate == null) {
					continue;
				}

				insInputData.timeStamp = System.currentTimeMillis();
				
				double inCos, inSin;
				synchronized (InertialNav.this) {
					inCos = InertialNav.this.inCos;
					inSin = InertialNav.this.inSin;
				}

				// With a heading of 90, input (3, 4) gives WifiY = 3·0 − 4·1 = −4 and WifiX = 3·1
				// + 4·0 = 3.
				insInputData.WifiY = coordinate.getX() * inCos
						- coordinate.getY() * inSin;
				insInputData.WifiX = coordinate.getX() * inSin
						+ coordinate.getY() * inCos;

				synchronized (accelerometerSensor) {
					insInputData.accelerationX = cacheInsInputData.accelerationX;
					insInputData.accelerationY = cacheInsInputData.accelerationY;
					insInputData.accelerationZ = cacheInsInputData.accelerationZ;
				}

				synchronized (gyroscopeSensor) {
					insInputData.rotationX = cacheInsInputData.rotationX;
					insInputData.rotationY = cacheInsInputData.rotationY;
					insInputData.rotationZ = cacheInsInputData.rotationZ;
				}

				synchronized (orientationSensor) {
					insInputData.trueHeading = cacheInsInputData.trueHeading;
					insInputData.magneticHeading = cacheInsInputData.magneticHeading;
				}

				INSOutputData mOutputData = Native.INSUpdate(insInputData);
				
				double outCos, outSin;
				synchronized (InertialNav.this) {
					outCos = InertialNav.this.outCos;
					outSin = InertialNav.this.outSin;
				}
				
				// Rotates back by 2π − heading. Continuing the example, DeltaYN = −4 and DeltaXE =
				// 3 give outputX = −4·0 − 3·(−1) = 3 and outputY = −4·(−1) + 3·0 = 4, which is the
				// original point.
				double outputX = mOutputData.DeltaYN * outCos - mOutputData.DeltaXE
						* outSin;
				double outputY = mOutputData.DeltaYN * outSin + mOutputData.DeltaXE
						* outCos;

				coordinate.setX((float) outputX);
				coordinate.setY((float) outputY);

				// outputCoordinate keeps its own snapshot while the worker's copy goes to the
				// publisher.
				outputCoordinate = coordinate.clone();
				LocationPublisher.getInstance().publish(coordinate);
			}
		}
	}
}
