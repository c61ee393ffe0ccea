package com.garvotro.loc.location;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.garvotro.loc.exception.DuplicateRegisterLocationChangedListener;
import com.garvotro.loc.exception.DuplicateRegisterServiceStateListener;
import com.garvotro.loc.interfaces.OnLocationChangedListener;
import com.garvotro.loc.interfaces.OnServiceStateListener;
import com.garvotro.loc.util.LogMgr;

import java.util.HashSet;

/**
 * Bound in process; callers get this instance via LocationBinder and register listeners on it.
 */
public class LocationService extends Service {

	private static final String TAG = LocationService.class.getSimpleName();
	private LocationBinder binder = new LocationBinder();

	/**
	 * Local copies let this service reject duplicates and decide when to stop location, while the
	 * publishers deliver callbacks.
	 */
	private HashSet<OnLocationChangedListener> setLocationChangedListener;
	private HashSet<OnServiceStateListener> setServiceStateListener;

	@Override
	public IBinder onBind(Intent intent) {
		LogMgr.i(TAG, "on bind location service");
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogMgr.i(TAG, "on create location service");
		setLocationChangedListener = new HashSet<OnLocationChangedListener>();
		setServiceStateListener = new HashSet<OnServiceStateListener>();
		// Created sets first, so listener calls made after binding find non-null sets.
		LocationMgr.getInstance().init(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogMgr.i(TAG, "on destroy location service");
		// Stops location before clearing the publishers, so no new results are queued for
		// listeners that have just been removed.
		LocationMgr.getInstance().stopLocation();
		LocationPublisher.getInstance().clear();
		ServiceStatePublisher.getInstance().clear();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		LogMgr.i(TAG, "un bind location service");
		return super.onUnbind(intent);
	}

	public class LocationBinder extends Binder {

		// 同一进程内的绑定方通过此方法直接取得Service实例
		public LocationService getService() {
			return LocationService.this;
		}
	}

	/**
	 * Set current device's moving direction.
	 * 
	 * @param heading
	 *            Direction value measured by mobile phone.
	 */
	public synchronized void setHeading(double heading) {
		LocationMgr.getInstance().setHeading(heading);
	}

	/**
	 * Set mall id.
	 * 
	 * @param mallId
	 *            The mall id used by the location manager.
	 */
	public synchronized void setMallId(String mallId) {
		LocationMgr.getInstance().setMallId(mallId);
	}

	/**
	 * Register the location result listener and start location. The location
	 * result is delivered to OnLocationChangedListener.onLocationChanged
	 * 
	 * @param locationListener
	 *            The location result listener of used to update location point
	 * @throws DuplicateRegisterLocationChangedListener
	 */
	public synchronized void registerLocationChangedListener(OnLocationChangedListener locationListener)
			throws DuplicateRegisterLocationChangedListener {
		if (locationListener == null) {
			throw new NullPointerException();
		}
		// A second registration of the same listener throws instead of being silently ignored.
		if (setLocationChangedListener.contains(locationListener)) {
			throw new DuplicateRegisterLocationChangedListener();
		}
		setLocationChangedListener.add(locationListener);
		LocationPublisher.getInstance().registerListener(locationListener);
		// Called on every registration; LocationMgr handles a start while already running.
		LocationMgr.getInstance().startLocation();
	}

	/**
	 * UnRegister the location result listener. Location is stopped when no
	 * listener remains.
	 * 
	 * @param locationListener
	 */
	public synchronized void unregisterLocationChangedListener(OnLocationChangedListener locationListener) {
		if (setLocationChangedListener.contains(locationListener)) {
			setLocationChangedListener.remove(locationListener);
			LocationPublisher.getInstance().unregisterListener(locationListener);
		}
		// Checked even when the listener was not registered, so unregistering anything while the
		// set is empty still stops location.
		if (setLocationChangedListener.isEmpty()) {
			LocationMgr.getInstance().stopLocation();
		}
	}

	/**
	 * Register the service status listener of the location service.
	 * 
	 * @param serviceStateListener
	 *            The status of location service listener.
	 * @throws DuplicateRegisterServiceStateListener
	 */
	public synchronized void registerServiceStateListener(OnServiceStateListener serviceStateListener)
			throws DuplicateRegisterServiceStateListener {
		if (serviceStateListener == null) {
			throw new NullPointerException();
		}
		if (setServiceStateListener.contains(serviceStateListener)) {
			throw new DuplicateRegisterServiceStateListener();
		}
		setServiceStateListener.add(serviceStateListener);
		ServiceStatePublisher.getInstance().registerListener(serviceStateListener);
	}

	/**
	 * UnRegister the service status listener of the location service.
	 * 
	 * @param serviceStateListener
	 */
	public synchronized void unregisterServiceStateListener(OnServiceStateListener serviceStateListener) {
		if (setServiceStateListener.contains(serviceStateListener)) {
			setServiceStateListener.remove(serviceStateListener);
			ServiceStatePublisher.getInstance().unregisterListener(serviceStateListener);
		}
	}

	/**
	 * If this method is called, then SDK of the location service will work on
	 * SIMULATOR mode.
	 */
	public void useSimulator() {
		// Reads, changes and writes the options back so other option fields keep their values.
		LocationOption ops = LocationMgr.getInstance().getOptions();
		ops.setLocationMode(LocationOption.LocationMode.SIMULATOR);
		LocationMgr.getInstance().setOptions(ops);
	}

	/**
	 * If this method is called, then the position result will be disabled of
	 * the adsorb.
	 */
	public void nonAdsorb() {
		LocationOption ops = LocationMgr.getInstance().getOptions();
		ops.setUseAdsorb(false);
		LocationMgr.getInstance().setOptions(ops);
	}

	/**
	 * If this method is called, then more debug log information of the location
	 * service will be printed.
	 */
	public void openDebugLog() {
		// A static flag, so it affects logging for the whole process, not just this service.
		LogMgr.mDevelopMode = true;
	}

	/**
	 * Set the basic log mode of the location service.
	 */
	public void setBasicLogMode(boolean basicLogMode) {
		LogMgr.setBasicLogMode(basicLogMode);
	}

	public void setMacAddress(String macAddress) {
		LocationMgr.getInstance().setMacAddress(macAddress);
	}

	public void setBeaconFilter(int beaconFilter) {
		LocationMgr.getInstance().setBeaconFilter(beaconFilter);
	}
}
