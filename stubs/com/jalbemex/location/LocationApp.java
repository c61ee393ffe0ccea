// Stand-in for the Rtmap indoor location SDK (not served by any registry). There is no sampling
// of Wi-Fi, beacons or sensors here: while started, the fixes that a test or the start feeds are
// handed to the registered listeners. Test hook: LocationApp.feedLocation(RMLocation).
package com.jalbemex.location;

import android.content.Context;

import com.jalbemex.common.model.RMLocation;
import com.jalbemex.location.utils.RMLocationListener;

import java.util.ArrayList;
import java.util.List;

public class LocationApp {
	private static final LocationApp instance = new LocationApp();
	private final List<RMLocationListener> listeners = new ArrayList<RMLocationListener>();
	private boolean started;

	public static LocationApp getInstance() {
		return instance;
	}

	/** Test hook: a fix, handed now to the listeners if sampling is started. */
	public static void feedLocation(RMLocation location) {
		List<RMLocationListener> copy;
		synchronized (instance) {
			if (!instance.started)
				return;
			copy = new ArrayList<RMLocationListener>(instance.listeners);
		}
		for (RMLocationListener listener : copy)
			listener.onReceiveLocation(location);
	}

	public void init(Context context) {
	}

	public synchronized void start() {
		started = true;
	}

	public synchronized void stop() {
		started = false;
	}

	public synchronized void registerLocationListener(RMLocationListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public synchronized void unRegisterLocationListener(RMLocationListener listener) {
		listeners.remove(listener);
	}
}
