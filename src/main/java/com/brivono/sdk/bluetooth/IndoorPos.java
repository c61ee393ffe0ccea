/*
 * Turns one merged batch of scanned iBeacons into a position fix. BluetoothLocUtil returns the
 * known beacons as a map keyed by floor; the first key is taken, and that floor's beacons, sorted
 * by RSSI, give the client x/y. The fix carries that floor as fid and the mall ID of the first
 * scanned beacon found in the server map. A null or empty result at any step makes the method
 * return null.
 */
package com.brivono.sdk.bluetooth;

import com.brivono.sdk.bean.BrinotraLocInfo;
import com.brivono.sdk.bluetooth.bean.BrinotraLocIBeacon;
import com.brivono.sdk.bluetooth.bean.BrinotraLocServerBeaconInfo;
import com.brivono.sdk.util.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IndoorPos {

	private static String TAG = IndoorPos.class.getSimpleName();

	public static BrinotraLocInfo TrilaterationIps(
			HashMap<String, BrinotraLocServerBeaconInfo> mHashMap, List<BrinotraLocIBeacon> beaconsData) {
		if(beaconsData == null){
			return null;
		}
		for (int i = 0; i < beaconsData.size(); i++) {
			Common.println(
					TAG,
					"第 " + i + "个最原始传入的扫描到的蓝牙 == "
							+ beaconsData.get(i).getMajor()
							+ "   " + beaconsData.get(i).getMinor() + "   "
							+ beaconsData.get(i).getRssi() + "   ");
		}
		float[] mAlgorithmPosXy = new float[beaconsData.size()];
		List<BrinotraLocServerBeaconInfo> brinotraLocBeaconRadioInfosList = new ArrayList<BrinotraLocServerBeaconInfo>();
		HashMap<String, List<BrinotraLocServerBeaconInfo>> sameFidBeacons = BluetoothLocUtil
				.getSameFloorBeaconInfo(mHashMap, beaconsData);
		if (sameFidBeacons == null) {
			return null;
		}
		Common.println(TAG, "sameFidBeacons长度 = " + sameFidBeacons.size());
		// Only the first key in HashMap iteration order is used, so when several floors are
		// present the chosen one does not depend on insertion order.
		String fid = sameFidBeacons.keySet().iterator().next();
		brinotraLocBeaconRadioInfosList = BluetoothLocUtil.sortBeaconByRssi(sameFidBeacons
				.get(fid));
		Common.println(TAG, "fid = " + fid);
		for (int i = 0; i < brinotraLocBeaconRadioInfosList.size(); i++) {
			Common.println(
					TAG,
					"第 " + i + "个扫描到的蓝牙 == "
							+ brinotraLocBeaconRadioInfosList.get(i).getMajor()
							+ "   "
							+ brinotraLocBeaconRadioInfosList.get(i).getMinor()
							+ "   "
							+ brinotraLocBeaconRadioInfosList.get(i)
									.getScanRssi() + "   ");
		}
		List<BrinotraLocIBeacon> mBeaconsList = BluetoothLocUtil.getfinalBeaconDatas(beaconsData);
		float oneMeterRssiA = 0;
		float attenuationFactorN = 0;
		List<BrinotraLocServerBeaconInfo> mList = new ArrayList<BrinotraLocServerBeaconInfo>();
		// Unknown beacons are skipped, and A and N end up holding the last matched beacon's
		// values; for example, with three matches the third beacon's constants are used.
		for (int i = 0; i < mBeaconsList.size(); i++) {
			BrinotraLocServerBeaconInfo mLocationBeaconInfo = BluetoothLocUtil.getBeaconInfo(
					mHashMap, mBeaconsList.get(i));
			if (mLocationBeaconInfo != null) {
				oneMeterRssiA = mLocationBeaconInfo.getOneMeterRssiA();
				attenuationFactorN = mLocationBeaconInfo.getAttenuationFactorN();
				mList.add(mLocationBeaconInfo);
			}
		}
		// If no scanned beacon appears in the server map, nothing is left to locate against.
		if(mList == null || mList.size() == 0){
			return null;
		}
		// Called with the last matched beacon's A and N over the deduplicated scan list; its
		// return value is not used here.
		BluetoothLocUtil.getMuToBeaconDistance(attenuationFactorN,
				oneMeterRssiA, mBeaconsList);
		BrinotraLocServerBeaconInfo[] mLocationBeaconInfos = mList.toArray(new BrinotraLocServerBeaconInfo[0]);
		// The coordinates come from the floor's RSSI-sorted list, not from mList, with index 0 as
		// x and index 1 as y.
		float[] clientPosXy = BluetoothLocUtil.getClientPosXy(brinotraLocBeaconRadioInfosList);
		BrinotraLocInfo mAbsorptionLocationInfo = null;
		if(clientPosXy == null){
			return null;
		}
		mAbsorptionLocationInfo = new BrinotraLocInfo();
		mAbsorptionLocationInfo.setX(clientPosXy[0]);
		mAbsorptionLocationInfo.setY(clientPosXy[1]);
		// The floor key must parse as an int, otherwise Integer.valueOf throws
		// NumberFormatException.
		mAbsorptionLocationInfo.setFid(Integer.valueOf(fid));
		Common.println(TAG, "当前楼层 === " + fid);
		// The mall ID is taken from the first matched beacon in scan order, which is not tied to
		// the floor chosen above.
		mAbsorptionLocationInfo.setMallID(mLocationBeaconInfos[0].getMid());
		return mAbsorptionLocationInfo;
	}
	
}
