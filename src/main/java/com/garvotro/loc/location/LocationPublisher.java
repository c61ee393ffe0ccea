/*
 * Delivers location results to registered listeners on the main thread, after throttling them and
 * passing them through an optional adsorb step. publish drops calls made within 500 ms of the last
 * accepted one and hands the rest to a Worker thread through a two-slot queue. The worker adjusts
 * LOCATION_OK coordinates through AbsorbLocation, records the result as the last coordinate, and
 * posts it to a main-looper Handler that calls every listener. start must run before publish
 * accepts anything, and stop ends the worker by queuing a sentinel. The listener sets are guarded
 * by the instance lock.
 */
package com.garvotro.loc.location;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garvotro.loc.interfaces.OnLocationChangedListener;
import com.garvotro.loc.util.LogMgr;
import com.garvotro.loc.util.Utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 监听回调
 * 
 */
final class LocationPublisher {

	private static final String TAG = LocationPublisher.class.getSimpleName();
	private static LocationPublisher INSTANCE;
	/**
	 * Sentinel queued by disable; the worker compares it by identity and leaves its loop when it
	 * takes this object.
	 */
	private static final Coordinate MARK_FINAL = new Coordinate(0.0F, 0.0F, null, null);
	/**
	 * One shared error object; its floor id is overwritten each time an adsorb failure is
	 * reported, so listeners see the floor of the latest failure.
	 */
	public static final Coordinate NOTIFY_ADSORB_ERROR = new Coordinate(StateCode.ADSORB_ERROR);
	public static final Coordinate NOTIFY_UNKNOWN_ERROR = new Coordinate(StateCode.UNKNOWN_ERROR);
	public static final Coordinate NOTIFY_NETWORK_TIMEOUT = new Coordinate(StateCode.NETWORK_TIMEOUT);
	public static final Coordinate NOTIFY_NETWORK_ERROR = new Coordinate(StateCode.NETWORK_ERROR);
	public static final Coordinate NOTIFY_LOCATION_SERVER_ERROR = new Coordinate(StateCode.LOCATION_SERVER_ERROR);
	public static final Coordinate NOTIFY_LOCATION_FAILURE = new Coordinate(StateCode.LOCATION_FAILURE);
	private volatile boolean running;
	private Worker worker;
	private AbsorbLocation absorbLocation;
	private long lastPublishTime = 0;
	/**
	 * Minimum gap in milliseconds between accepted publishes: calls at 0, 300 and 600 ms keep only
	 * the ones at 0 and 600.
	 */
	private static final int PUBLISH_MIN_CYCLE = 500;
	/**
	 * Number of null adsorb results on one floor needed before NOTIFY_ADSORB_ERROR is sent.
	 */
	private static final int MAX_ERROR_ADSORB_COUNT = 10;

	void setAbsorbLocation(AbsorbLocation absorbLocation) {
		this.absorbLocation = absorbLocation;
	}

	private LocationPublisher() {
	}

	public Coordinate getLastCoordinate() {
		return lastCoor;
	}

	static LocationPublisher getInstance() {
		synchronized (LocationPublisher.class) {
			if (INSTANCE == null) {
				INSTANCE = new LocationPublisher();
			}
		}
		return INSTANCE;
	}

	private HashSet<OnLocationChangedListener> listListener = new HashSet<OnLocationChangedListener>();
	private Coordinate lastCoor;

	/**
	 * Snapshot of listListener used while the handler dispatches, so listeners can register or
	 * unregister during a callback without changing the set being iterated.
	 */
	private HashSet<OnLocationChangedListener> copyListListener = new HashSet<OnLocationChangedListener>();

	synchronized void registerListener(OnLocationChangedListener listener) {
		if (listener != null) {
			listListener.add(listener);
			LogMgr.i(TAG, "registerListener " + listener);
		}
	}

	synchronized void unregisterListener(OnLocationChangedListener listener) {
		listListener.remove(listener);
		LogMgr.i(TAG, "unregisterListener " + listener);
	}

	/**
	 * Coordinates that arrive while stopped or inside the throttle window are dropped, not
	 * delayed. lastPublishTime moves forward whenever a coordinate is handed to the worker, even
	 * if the full queue then rejects it.
	 */
	void publish(Coordinate coordinate) {
		if (!running) {
			LogMgr.w(TAG, "LocationPublisher has stoped! can't publish!");
			return;
		}
		long now = System.currentTimeMillis();
		if (now - lastPublishTime < PUBLISH_MIN_CYCLE) {
			return;
		}

		worker.add(coordinate);
		lastPublishTime = now;
		LogMgr.d(TAG, "publish to queue " + coordinate);
	}

	/**
	 * Each start creates a new Worker because a Thread can be started only once, so a stopped
	 * publisher can be started again.
	 */
	synchronized void start() {
		if (running) {
			LogMgr.w(TAG, "LocationPublisher is already running");
			return;
		}
		running = true;
		String name = Utils.getThreadName(LocationPublisher.class, Worker.class);
		worker = new Worker(name);
		worker.start();
		LogMgr.i(TAG, "LocationPublisher is started");
	}

	synchronized void stop() {
		if (!running) {
			LogMgr.w(TAG, "LocationPublisher is already stoped");
			return;
		}
		running = false;
		// Clears pending coordinates before queuing the sentinel, so the worker delivers no stale
		// ones and its take() returns promptly.
		worker.disable();
		LogMgr.i(TAG, "LocationPublisher is stoped");
	}

	synchronized void clear() {
		listListener.clear();
		copyListListener.clear();
		LogMgr.i(TAG, "LocationPublisher clear listListener");
	}

	/**
	 * Runs on the main looper, so every listener callback happens on the main thread; an exception
	 * in one listener is logged and the rest still get the coordinate.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			Coordinate calculateCoordinate = (Coordinate) msg.obj;
			synchronized (LocationPublisher.this) {
				copyListListener.addAll(listListener);
			}
			for (OnLocationChangedListener listener : copyListListener) {
				try {
					listener.onLocationChanged(calculateCoordinate);
				} catch (Exception e) {
					LogMgr.e(TAG, "listener.onLocationChanged(calculateCoordinate) exception", e);
				}
			}
			copyListListener.clear();
		};
	};

	class Worker extends Thread {

		private volatile boolean working = true;
		/**
		 * Capacity 2: queue.add throws when both slots are full and the catch logs it, so the
		 * newest coordinate is lost instead of blocking the caller.
		 */
		private LinkedBlockingQueue<Coordinate> queue = new LinkedBlockingQueue<Coordinate>(2);

		public Worker(String name) {
			super(name);
			LogMgr.i(TAG, getName() + " created!");
		}

		public void add(Coordinate coordinate) {
			try {
				queue.add(coordinate);
			} catch (Exception e) {
				LogMgr.e(TAG, e);
			}
		}

		public void disable() {
			working = false;
			queue.clear();
			add(MARK_FINAL);
			LogMgr.i(TAG, getName() + " disabled!");
		}

		/**
		 * Per-floor count of null adsorb results, read and written only by this worker thread.
		 */
		private HashMap<String, Integer> errorAdsorbStat = new HashMap<String, Integer>();

		@Override
		public void run() {
			LogMgr.i(TAG, getName() + " is working! thread id " + Thread.currentThread().getId());
			while (working) {
				Coordinate coordinate = null;
				try {
					coordinate = queue.take();
					LogMgr.d(TAG, "after take: coordinate " + coordinate.toString());
				} catch (InterruptedException e) {
					LogMgr.e(TAG, "LocationPublisher.this.queue.take() InterruptedException", e);
				}

				if (coordinate == MARK_FINAL) {
					break;
				}
				// An interrupted take leaves coordinate null, so the loop tries again while
				// working is still true.
				if (coordinate == null) {
					continue;
				}

				Coordinate calculateCoordinate = coordinate;
				// Only LOCATION_OK coordinates are adsorbed, and error coordinates pass through
				// unchanged. The adsorbed point keeps the raw x and y as its origin, and lastCoor
				// is updated even when adsorbing returns null.
				if (absorbLocation != null && coordinate.getStateCode() == StateCode.LOCATION_OK) {
					calculateCoordinate = absorbLocation.calculateAdsorbPointDiv(coordinate);
					if (calculateCoordinate != null) {
						calculateCoordinate.setOriginX(coordinate.getX());
						calculateCoordinate.setOriginY(coordinate.getY());
					}
					LocationPublisher.this.lastCoor = calculateCoordinate;
				}
				Message msg = handler.obtainMessage();
				// Failed adsorbs are counted per floor. The first nine are skipped silently; on
				// the tenth the count resets to 0 and one NOTIFY_ADSORB_ERROR is sent, so steady
				// failures reach listeners once every ten coordinates. Successful adsorbs do not
				// reset the count.
				if (calculateCoordinate == null) {
					Integer errorCount = 0;
					if (errorAdsorbStat.get(coordinate.getFloorId()) == null) {
						errorCount = 1;
					} else {
						errorCount = errorAdsorbStat.get(coordinate.getFloorId()) + 1;
					}

					if (errorCount < MAX_ERROR_ADSORB_COUNT) {
						errorAdsorbStat.put(coordinate.getFloorId(), errorCount);
						continue;
					}
					errorAdsorbStat.put(coordinate.getFloorId(), 0);
					NOTIFY_ADSORB_ERROR.setFloorId(coordinate.getFloorId());
					LogMgr.d(TAG, "NOTIFY_ADSORB_ERROR");
					msg.obj = NOTIFY_ADSORB_ERROR;
				} else {
					msg.obj = calculateCoordinate;
				}
				msg.sendToTarget();
			}
		}
	}

}
