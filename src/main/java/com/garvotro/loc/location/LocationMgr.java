/*
 * Acts as the process-wide coordinator for location. init builds the WiFi and inertial sources
 * from a Context, wires the inertial source into WiFi when the device has the needed sensors, then
 * creates the adsorption helper and attaches it to LocationPublisher. startLocation and
 * stopLocation toggle the publisher and the WiFi source together, and listeners register with the
 * publisher directly. init must run before any method that touches wifiLocation.
 */
package com.garvotro.loc.location;

import android.content.Context;

import com.garvotro.loc.interfaces.OnLocationChangedListener;
import com.garvotro.loc.util.LogMgr;

final class LocationMgr {
	private static final String TAG = LocationMgr.class.getSimpleName();
	private static LocationMgr INSTANCE;

	/**
	 * Creates the single instance on the first call; every later call returns the same object.
	 */
	public static LocationMgr getInstance() {
		if (INSTANCE == null) {
			synchronized (LocationMgr.class) {
				if (INSTANCE == null) {
					INSTANCE = new LocationMgr();
				}
			}
		}
		return INSTANCE;
	}

	private boolean running = false;
	private LocationOption locationOption;
	
	private WIFILocation wifiLocation;
	private InertialNav inertialNav;
	private BluetoothLocation bluetoothLocation;
	
	private AbsorbLocation absorbLocation;
	
	private Context context;


	private LocationMgr() {
		LogMgr.i(TAG, "create LocationMgr instance ...");
	}

	public void init(Context context) {
		this.context = context;
		wifiLocation = new WIFILocation(this.context);
		inertialNav = new InertialNav(this.context);

		// isBleSupported always returns false, so bluetoothLocation ends up null on every path and
		// setBeaconFilter does nothing.
		if (isBleSupported()) {
			bluetoothLocation = new BluetoothLocation(this.context);
		} else {
			bluetoothLocation = null;
		}

		// Without all three sensors the inertial source is dropped, which also makes setHeading do
		// nothing.
		if (inertialNav.isSupported()) {
			wifiLocation.setInertialNav(inertialNav);
			if (isBleSupported()) {
				bluetoothLocation.setInertialNav(inertialNav);
			} else {
				bluetoothLocation = null;
			}
		} else {
			inertialNav = null;
		}
		
		locationOption = new LocationOption();
		// These calls only force creation of the publisher singletons before location starts.
		LocationPublisher.getInstance();
		ServiceStatePublisher.getInstance();
		
		// Adsorption starts attached because a new LocationOption has adsorb turned on.
		absorbLocation = new AbsorbLocation();
		LocationPublisher.getInstance().setAbsorbLocation(absorbLocation);
		
		LogMgr.i(TAG, "inited");
	}
	
	// BLE location is currently disabled
	private boolean isBleSupported() {
		return false;
	}

	public BluetoothLocation getBluetoothLocation() {
		return isBleSupported() ? bluetoothLocation : null;
	}

	/**
	 * Turning adsorb off detaches and drops absorbLocation; setting it on again later recreates
	 * and reattaches it.
	 */
	public synchronized void setOptions(LocationOption ops) {
		LogMgr.i(TAG, "setOptions before " + locationOption);
		
		this.locationOption = ops;
		if (!this.locationOption.isUseAdsorb()) {
			LocationPublisher.getInstance().setAbsorbLocation(null);
			absorbLocation = null;
		} else if (absorbLocation == null) {
			absorbLocation = new AbsorbLocation();
			LocationPublisher.getInstance().setAbsorbLocation(absorbLocation);
		}
		
		
		LogMgr.i(TAG, "setOptions after " + locationOption);
	}
	
	public synchronized LocationOption getOptions() {
		return locationOption;
	}

	/**
	 * Returns false with no side effects if already running. Only the publisher and the WiFi
	 * source are started here.
	 */
	public synchronized boolean startLocation() {
		if (running) {
			return false;
		}
		
		running = true;
		LocationPublisher.getInstance().start();
		
		wifiLocation.start();
		
		LogMgr.d(TAG, "location mgr started");

		return true;
	}

	/**
	 * Calling this while stopped does nothing.
	 */
	public synchronized void stopLocation() {
		if (running) {
			running = false;
			LocationPublisher.getInstance().stop();
			
			wifiLocation.stop();
			
			LogMgr.d(TAG, "location mgr stoped");
		}
	}

	/**
	 * Registration goes straight to the publisher and works whether or not location is running.
	 */
	public synchronized void addLocationChangedListener(
			OnLocationChangedListener listener) {
		LocationPublisher.getInstance().registerListener(listener);
	}

	public synchronized void removeLocationChangedListener(
			OnLocationChangedListener listener) {
		LocationPublisher.getInstance().unregisterListener(listener);
	}

	public void setHeading(double heading) {
		if (inertialNav != null) {
			inertialNav.setHeading(heading);
		}
	}

	public void setBeaconFilter(int beaconFilter) {
		if (bluetoothLocation != null) {
			bluetoothLocation.setFilterValue(beaconFilter);
		}
	}

	public void setMallId(String mallId) {
		wifiLocation.setMallId(mallId);
	}

	public void setMacAddress(String macAddress) {
		wifiLocation.setMacAddress(macAddress);
	}
}
