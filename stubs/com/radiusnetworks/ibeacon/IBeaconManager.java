// Stand-in for the Radius Networks iBeacon library (modified copy, not served by any registry).
// There is no Bluetooth scan here: bind() connects the consumer at once, and the beacons seen
// and the regions entered are what a test or the start feeds.
// Test hooks: IBeaconManager.feedRangedBeacons(Collection<IBeacon>, Region) (delivered while that
// region is ranged) and IBeaconManager.feedRegionState(int state, Region).
package com.radiusnetworks.ibeacon;

import android.content.Context;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IBeaconManager {
	public interface Manager2SDKListener {
		void onManagerWorkStatus(int status);
	}

	private static IBeaconManager instance;
	private final List<Region> rangedRegions = new ArrayList<Region>();
	private final List<Integer> monitoredOtherMajors = new ArrayList<Integer>();
	private Manager2SDKListener managerListener;
	private RangeNotifier rangeNotifier;
	private MonitorNotifier monitorNotifier;

	public static synchronized IBeaconManager getInstanceForApplication(Context context) {
		if (instance == null)
			instance = new IBeaconManager();
		return instance;
	}

	/** Test hook: beacons seen in a region, told to the range notifier while the region is ranged. */
	public static void feedRangedBeacons(Collection<IBeacon> beacons, Region region) {
		IBeaconManager m = instance;
		if (m != null && m.rangeNotifier != null && m.rangedRegions.contains(region))
			m.rangeNotifier.didRangeBeaconsInRegion(beacons, region);
	}

	/** Test hook: the device is now inside (MonitorNotifier.INSIDE) or outside (any other state) a region. */
	public static void feedRegionState(int state, Region region) {
		IBeaconManager m = instance;
		if (m == null || m.monitorNotifier == null)
			return;
		if (state == MonitorNotifier.INSIDE)
			m.monitorNotifier.didEnterRegion(region);
		else
			m.monitorNotifier.didExitRegion(region);
		m.monitorNotifier.didDetermineStateForRegion(state, region);
	}

	public void setManager2SDKListener(Manager2SDKListener listener) {
		managerListener = listener;
	}

	public void bind(IBeaconConsumer consumer) {
		consumer.onIBeaconServiceConnect();
	}

	public void unBind(IBeaconConsumer consumer) {
		rangedRegions.clear();
	}

	public void setRangeNotifier(RangeNotifier notifier) {
		rangeNotifier = notifier;
	}

	public void setMonitorNotifier(MonitorNotifier notifier) {
		monitorNotifier = notifier;
	}

	public void startRangingBeaconsInRegion(Region region) throws RemoteException {
		if (!rangedRegions.contains(region))
			rangedRegions.add(region);
	}

	public void stopRangingBeaconsInRegion(Region region) throws RemoteException {
		rangedRegions.remove(region);
	}

	public void stopRangedRegion() {
		rangedRegions.clear();
	}

	public void startMonitoringOtherBeaconsInRegion(Integer major) {
		if (!monitoredOtherMajors.contains(major))
			monitoredOtherMajors.add(major);
	}

	public void stopMonitoringOtherBeaconsInRegion(Integer major) {
		monitoredOtherMajors.remove(major);
	}

	public void startGetBeaconDataByRegion(Integer major) throws RemoteException {
	}
}
