// Stand-in for the Baidu location SDK (not served by any registry). There is no positioning here:
// the fixes come from feedLocation (called by a test or the start). A started client hands each
// fed fix to its listeners, and requestLocation hands over the last fed fix, if any; both are
// posted to the main thread, as the SDK delivers asynchronously.
// Test hook: LocationClient.feedLocation(BDLocation).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static final List<LocationClient> started = new ArrayList<LocationClient>();
	private static BDLocation lastFed;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;

	public LocationClient(Context context) {
	}

	/** Test hook: a fix, delivered now to every started client and kept for requestLocation. */
	public static synchronized void feedLocation(BDLocation location) {
		lastFed = location;
		for (LocationClient client : new ArrayList<LocationClient>(started))
			client.deliver(location);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * Stored but never read here, so scan span and GPS settings change nothing.
	 */
	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/**
	 * Only marks the client as started; the SDK also begins locating, repeating per the scan span.
	 */
	public void start() {
		synchronized (LocationClient.class) {
			if (!started.contains(this))
				started.add(this);
		}
	}

	public void requestLocation() {
		synchronized (LocationClient.class) {
			if (started.contains(this) && lastFed != null)
				deliver(lastFed);
		}
	}

	public void stop() {
		synchronized (LocationClient.class) {
			started.remove(this);
		}
	}

	private void deliver(final BDLocation location) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners))
					listener.onReceiveLocation(location);
			}
		});
	}
}
