/*
 * Turns raw beacon scan readings into a position. mergeList groups readings by major and minor and
 * gives each group one reading whose RSSI is a median-centred weighted mean from getMeanRssi, and
 * getfinalBeaconDatas sorts readings strongest first and keeps at most four. getBeaconInfo and
 * checkUUID match a reading to the server beacon table and store the scanned RSSI on the matched
 * entry. getClientPos uses the matches to place the client: the beacon's own coordinates for one
 * match, a point on the line between them for two, and getXy's inverse-distance centroid for three
 * or four, with distances from the path-loss formula in getMuToBeaconDistance.
 */
package com.brivono.sdk.brinotra.bluetooth;

import com.brivono.sdk.brinotra.bluetooth.bean.IBeacon;
import com.brivono.sdk.brinotra.bluetooth.bean.ServerBeaconInfo;
import com.brivono.sdk.util.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 计算服务集合有关公用方法
 */
public class BluetoothLocUtil {

	/**
	 * Tag passed to Common.println by the two-beacon branches of getClientPos.
	 */
	private static String TAG = BluetoothLocUtil.class.getSimpleName();



	/**
	 * 按major和minor合并数据，并计算信号平均值
	 * 
	 * @param scanningBeaconDataList
	 */
	public static ArrayList<IBeacon> mergeList(List<IBeacon> scanningBeaconDataList) {

		// Entries are grouped by the major and minor text joined with "_", so major 1 with minor 23
		// gives "1_23" and major 12 with minor 3 gives "12_3".
		HashMap<String, ArrayList<IBeacon>> mHashMap = new HashMap<String, ArrayList<IBeacon>>();

		ArrayList<IBeacon> finalScanningBeaconData;
		for (IBeacon scanningBeaconData : scanningBeaconDataList) {
			// A single null entry makes the whole call return null, dropping any groups already
			// built.
			if (scanningBeaconData == null) {
				finalScanningBeaconData = null;
				return finalScanningBeaconData;
			}
			String majoyMinor = String.valueOf(scanningBeaconData.getMajor())
					+ "_" + String.valueOf(scanningBeaconData.getMinor());
			if (mHashMap.containsKey(majoyMinor)) {
				ArrayList<IBeacon> temp = mHashMap.get(majoyMinor);
				temp.add(scanningBeaconData);

			} else {
				ArrayList<IBeacon> temp = new ArrayList<IBeacon>();
				temp.add(scanningBeaconData);
				mHashMap.put(majoyMinor, temp);

			}

		}
		// Each group yields one entry, and the output order follows HashMap key iteration rather
		// than input order.
		finalScanningBeaconData = new ArrayList<IBeacon>();
		try {
			Set<String> set = mHashMap.keySet();
			for (Iterator<String> iter = set.iterator(); iter.hasNext();) {
				String key = iter.next();
				ArrayList<IBeacon> iBeaconDataList = mHashMap.get(key);
				int meanRssi = getMeanRssi(iBeaconDataList);

				IBeacon iBeacon = new IBeacon();
				// The kept object is the group's first reading itself, so setRssi below changes
				// that element of the caller's list instead of a copy.
				iBeacon = iBeaconDataList.get(0);

				iBeacon.setRssi(meanRssi);

				finalScanningBeaconData.add(iBeacon);

			}
		} catch (Exception e) {
			// Any exception during merging returns null rather than a partial list.
			e.printStackTrace();
			finalScanningBeaconData = null;
		}

		return finalScanningBeaconData;

	}

	/*
	 * 取得信号平均值
	 */
	private static int getMeanRssi(ArrayList<IBeacon> sIbeaconList) {

		// Sorts the group in place, strongest first; mergeList only creates groups with at least
		// one reading, so the size below is never zero from that caller.
		ArrayList<IBeacon> mArrayList = (ArrayList<IBeacon>) sortDataByRssi(sIbeaconList);

		int listSize = mArrayList.size();

		float sumRssi = 0;

		float maxValue[] = new float[listSize];

		int midRssi;

		float weight[] = new float[listSize];

		// Median of the sorted readings: size 3 uses index 1, while size 4 averages indexes 1 and
		// 2 and truncates toward zero, so -60 and -63 give -61.
		if (listSize % 2 != 0) {

			midRssi = mArrayList.get((listSize + 1) / 2 - 1).getRssi();

		} else {
			int rssi = mArrayList.get(listSize / 2 - 1).getRssi();

			midRssi = (int) (0.5 * (rssi + mArrayList.get(listSize / 2 + 1 - 1)
					.getRssi()));
		}

		for (int i = 0; i < listSize; i++) {

			sumRssi += Math.pow((mArrayList.get(i).getRssi() - midRssi), 2);
		}

		// The threshold is the mean squared deviation from the median.
		float threshold = sumRssi / listSize;

		for (int i = 0; i < listSize; i++) {

			float diffOfRssi = (float) Math.pow(
					(mArrayList.get(i).getRssi() - midRssi), 2);

			// Each reading gets the larger of its own squared deviation and that threshold, so
			// every reading closer than average shares the same value and the same weight.
			maxValue[i] = getMaxValue(threshold, diffOfRssi);

		}

		for (int i = 0; i < weight.length; i++) {

			// 计算每个权重

			float uptemp = 1.0F / (1.0F + maxValue[i]);
			float downtemp = 0;
			for (int j = 0; j < weight.length; j++) {
				downtemp += 1.0F / (1.0F + maxValue[j]);
			}

			// Weights are proportional to 1/(1+value) and normalised to sum to one, so outliers
			// count for less.
			weight[i] = uptemp / downtemp;
		}

		int meanRssi = 0;
		for (int i = 0; i < mArrayList.size(); i++) {
			float weightValue = weight[i];

			// Each term is truncated to int before it is added. Example: -60, -62, -70 give median
			// -62, squared deviations 4, 0, 64, threshold 22.67, weights 0.423, 0.423, 0.154, and
			// terms -25, -26, -10 sum to -61.
			meanRssi += (int) (weightValue * mArrayList.get(i).getRssi());

		}

		return meanRssi;
	}

	/*
	 * 将scanningBeaconDataList按rssi排序
	 */
	private static List<IBeacon> sortDataByRssi(List<IBeacon> listTemp) {
		// An empty list gives null; otherwise the same list is bubble-sorted in place by
		// descending RSSI and returned.
		if (listTemp.size() == 0 || listTemp.isEmpty()) {
			listTemp = null;
		} else {
			for (int i = 0; i <= listTemp.size() - 1; i++) {
				for (int j = listTemp.size() - 1; j > i; j--) {
					if (listTemp.get(j).getRssi() > listTemp.get(j - 1)
							.getRssi()) {
						IBeacon temp = listTemp.get(j);
						listTemp.set(j, listTemp.get(j - 1));
						listTemp.set(j - 1, temp);
					}
				}
			}
		}
		return listTemp;

	}

	/**
	 * Returns the larger of the two values; when they are equal, the average equals either one.
	 */
	private static float getMaxValue(float t, float diffOfRssi) {

		if (t > diffOfRssi) {
			return t;
		} else if (t < diffOfRssi) {
			return diffOfRssi;
		} else {
			return (t + diffOfRssi) / 2.0F;
		}

	}

	// 取信号最好的4个点
	public static List<IBeacon> getfinalBeaconDatas(List<IBeacon> listTemp) {

		// Sorts the caller's list in place, strongest RSSI first, using the same bubble sort as
		// sortDataByRssi.
		for (int i = 0; i <= listTemp.size() - 1; i++) {
			for (int j = listTemp.size() - 1; j > i; j--) {
				if (listTemp.get(j).getRssi() > listTemp.get(j - 1).getRssi()) {
					IBeacon temp = listTemp.get(j);
					listTemp.set(j, listTemp.get(j - 1));
					listTemp.set(j - 1, temp);
				}
			}
		}
		List<IBeacon> returnAp = new ArrayList<IBeacon>();
		int count = listTemp.size();
		// Copies the first four readings, or all of them when fewer than four are given.
		for (int i = 0; i < count && i != 4; i++) {
			returnAp.add(listTemp.get(i));
		}

		return returnAp;
	}

	// 查找检索出的point是否在server返回的list中
	public static ServerBeaconInfo getBeaconInfo(
			HashMap<String, ServerBeaconInfo> mHashMap, IBeacon scanningBeacon) {

		// The key is major, "_", then minor, matching the form used in mergeList and BeaconsData.
		String majorAndMinor = String.valueOf(scanningBeacon.getMajor())
				+ "_" + scanningBeacon.getMinor();

		ServerBeaconInfo beanconInfo;
		// The lookup goes through checkUUID, which also writes the scanned RSSI onto the matched
		// server entry.
		if (checkUUID(mHashMap, majorAndMinor, scanningBeacon.getRssi())) {
			beanconInfo = mHashMap.get(majorAndMinor);
		} else {
			beanconInfo = null;
		}
		return beanconInfo;
	}

	// 查看major minor 是否在server返回的list中
	private static boolean checkUUID(
			HashMap<String, ServerBeaconInfo> mHashMap, String majorAndMinor,
			int rssi) {
		boolean hasUUID = false;

		ServerBeaconInfo mBeanconInfo;
		Set<String> mSet = mHashMap.keySet();

		// Compares each key, lowercased, with the lowercased lookup key; the first match gets the
		// scanned RSSI stored on it and ends the search.
		for (Iterator<String> itr = mSet.iterator(); itr.hasNext();) {

			String s = itr.next();

			s = s.toLowerCase();

			mBeanconInfo = mHashMap.get(s);
			if (s.equals(majorAndMinor.toLowerCase())) {
				mBeanconInfo.setScanRssi(rssi);
				return true;

			}
		}

		// False when no key matches, including when the map is empty.
		return hasUUID;

	}

	/**
	 * 计算用户到信标的距离
	 * 
	 * @param attenuationFactorN
	 *            用户设置衰减因子N
	 * @param getOneMeterRssiA
	 *            距Beacon一米处接受的信号强度A
	 * @param scannedBeaconList
	 *            搜索到的Beacon信号集合
	 * @return
	 */
	public static float[] getMuToBeaconDistance(float attenuationFactorN,
			float getOneMeterRssiA, List<IBeacon> scannedBeaconList) {

		int size = scannedBeaconList.size();

		float attenuationFactor = attenuationFactorN;
		float oneMeterRssi = getOneMeterRssiA;
		// One distance per input reading, in the same order, from d = 10^((A - rssi) / (10n)).
		// Example: A = -59, n = 2 and rssi = -79 give 10^1 = 10 m, and an RSSI equal to A gives 1
		// m.
		float[] muToBeaconDistances = new float[scannedBeaconList.size()];

		for (int i = 0; i < scannedBeaconList.size(); i++) {
			// 根据信号衰减公式计算勾股定理c
			muToBeaconDistances[i] = (float) Math.pow(10, (scannedBeaconList
					.get(i).getRssi() - oneMeterRssi)
					/ (-10 * attenuationFactor));

		}

		return muToBeaconDistances;

	}

	/**
	 * * 通过搜索到的Beacon列表,以及服务器返回的Beacon列表比对，返回最终能使用的beacon列表
	 * 
	 * @param mHashMap
	 *            服务器返回的beacon列表
	 * @param enablePosIBeaconsList
	 *            参与运算的筛选后的beacon集合
	 * @return
	 */
	public static List<ServerBeaconInfo> getLocationBeaconList(
			HashMap<String, ServerBeaconInfo> mHashMap,
			List<IBeacon> enablePosIBeaconsList) {

		List<ServerBeaconInfo> mAllBeaconInfos = new ArrayList<ServerBeaconInfo>();

		// Unmatched readings are removed from the caller's list, and i-- keeps the element that
		// shifts into slot i from being skipped.
		for (int i = 0; i < enablePosIBeaconsList.size(); i++) {
			ServerBeaconInfo beaconInfo = getBeaconInfo(mHashMap,
					enablePosIBeaconsList.get(i));
			if (beaconInfo != null) {
				mAllBeaconInfos.add(beaconInfo);
			} else {
				// The unmatched beacon is removed so the list lines up with the returned infos.
				enablePosIBeaconsList.remove(i--);
			}
		}

		// The returned infos and the trimmed input list line up index for index.
		return mAllBeaconInfos;

	}

	/**
	 * 计算用户位置
	 */
	public static float[] getClientPos(
			HashMap<String, ServerBeaconInfo> mHashMap,
			List<IBeacon> enablePosIBeaconsList) {

		float[] xy = new float[2];

		// The RSSI limit, N and A are overwritten for each match, so all later steps use the
		// values of the last matched entry.
		int rssiLowerLimit = 0;

		float attenuationFactorN = 0, getOneMeterRssiA = 0;

		List<ServerBeaconInfo> mAllBeaconInfos = new ArrayList<ServerBeaconInfo>();

		for (int i = 0; i < enablePosIBeaconsList.size(); i++) {
			ServerBeaconInfo beaconInfo = getBeaconInfo(mHashMap,
					enablePosIBeaconsList.get(i));
			if (beaconInfo != null) {

				rssiLowerLimit = beaconInfo.getRssiLowerLimit();
				attenuationFactorN = beaconInfo.getAttenuationFactorN();
				getOneMeterRssiA = beaconInfo.getOneMeterRssiA();
				mAllBeaconInfos.add(beaconInfo);
			} else {
				enablePosIBeaconsList.remove(i--);
			}
		}

		int listSize = mAllBeaconInfos.size();

		// No scanned reading matched the server table.
		if (listSize == 0) {

			return null;

		} else if (listSize == 1) {

			// Index 0 of the scanned list is the matched beacon, since unmatched entries were
			// removed above.
			if (enablePosIBeaconsList.get(0).getRssi() > Integer
					.valueOf(rssiLowerLimit)) {

				// Coordinates pass through a string and are rounded to two decimals by float2p.
				xy[0] = float2p(Float.valueOf((mAllBeaconInfos.get(0).getBeanconX())
						+ ""));
				xy[1] = float2p(Float.valueOf((mAllBeaconInfos.get(0).getBeanconY())
						+ ""));
			}else{
				// A single match at or below the RSSI limit gives no position.
				xy = null;
			}

		} else if (listSize == 2) {

			// Distances are indexed by scanned position and paired with matched infos by position;
			// unmatched entries were removed above.
			float[] distanceBeaconToClient = getMuToBeaconDistance(
					attenuationFactorN, getOneMeterRssiA,
					enablePosIBeaconsList);

			float beacon_1_x = float2p(Float.valueOf((mAllBeaconInfos.get(0).getBeanconX())
					+ ""));
			float beacon_1_y = float2p(Float.valueOf((mAllBeaconInfos.get(0).getBeanconY())
					+ ""));
			float beacon_2_x = float2p(Float.valueOf((mAllBeaconInfos.get(1).getBeanconX())
					+ ""));
			float beacon_2_y = float2p(Float.valueOf((mAllBeaconInfos.get(1).getBeanconY())
					+ ""));

			// Straight-line distance between the two beacons, compared next with the two estimated
			// distances.
			float distanceBeaconToBeacon = (float) Math.sqrt(Math.pow(
					(beacon_2_x - beacon_1_x), 2)
					+ Math.pow((beacon_2_y - beacon_1_y), 2));

			// 如果距离和 小于beacon到beacon距离 则在两信标之间
			if ((distanceBeaconToClient[0] + distanceBeaconToClient[1]) <= distanceBeaconToBeacon) {

				// Inverse-distance weights pull the point toward the nearer beacon. Example:
				// beacons at x = 0 and x = 4 with distances 1 and 3 give weights 1 and 1/3 and x =
				// 1.
				float w1 = 1.0F / distanceBeaconToClient[0];
				float w2 = 1.0F / distanceBeaconToClient[1];

				xy[0] = (w1 * beacon_1_x + w2 * beacon_2_x) / (w1 + w2);
				xy[1] = (w1 * beacon_1_y + w2 * beacon_2_y) / (w1 + w2);

				Common.println(TAG, "用户在两个Beacon之间 b1.x = " + beacon_1_x
						+ " b1.y = " + beacon_1_y + " b2.x = " + beacon_2_x
						+ " b2.y = " + beacon_2_y + "w1 = " + w1 + " w2 = "
						+ w2 + " x = " + xy[0] + " y = " + xy[1]);

			} else {

				//在Beacon外

				// 计算信标到p点距离

				float fianlDistacneBeacon_1_ToClient = (float) ((distanceBeaconToClient[0]
						* distanceBeaconToClient[0]
						- distanceBeaconToClient[1]
						* distanceBeaconToClient[1] + distanceBeaconToBeacon
						* distanceBeaconToBeacon) / (2 * distanceBeaconToBeacon));

				// The first distance is the client's projection onto the beacon line, a = (d1² -
				// d2² + D²) / (2D), and the second is the remainder. Inverse weights then place
				// the point at a from beacon one: D = 4, d1 = 4, d2 = 3 gives a = 2.875, remainder
				// 1.125 and x = 2.875 when the beacons sit at x = 0 and 4.
				float fianlDistanceBeacon_2_ToClient = distanceBeaconToBeacon
						- fianlDistacneBeacon_1_ToClient;

				float w1 = 1.0F / fianlDistacneBeacon_1_ToClient;
				float w2 = 1.0F / fianlDistanceBeacon_2_ToClient;

				xy[0] = (w1 * beacon_1_x + w2 * beacon_2_x) / (w1 + w2);
				xy[1] = (w1 * beacon_1_y + w2 * beacon_2_y) / (w1 + w2);

				Common.println(TAG, "用户在两个Beacon之外 b1.x = " + beacon_1_x
						+ " b1.y = " + beacon_1_y + " b2.x = " + beacon_2_x
						+ " b2.y = " + beacon_2_y + "w1 = " + w1 + " w2 = "
						+ w2 + " x = " + xy[0] + " y = " + xy[1]);

			}

		} else if (listSize == 3) {

			// Distances are indexed by the trimmed scan list and paired by index with the matched
			// infos inside getXy.
			float[] distanceBeaconToClient = getMuToBeaconDistance(
					attenuationFactorN, getOneMeterRssiA,
					enablePosIBeaconsList);

			ServerBeaconInfo[] beaconInfosArr = mAllBeaconInfos
					.toArray(new ServerBeaconInfo[0]);

			xy = getXy(distanceBeaconToClient, beaconInfosArr);

		} else if (listSize == 4) {

			float[] distanceBeaconToClient = getMuToBeaconDistance(
					attenuationFactorN, getOneMeterRssiA,
					enablePosIBeaconsList);

			ServerBeaconInfo[] beaconInfosArr = mAllBeaconInfos
					.toArray(new ServerBeaconInfo[0]);

			xy = getXy(distanceBeaconToClient, beaconInfosArr);

		}
		// With more than four matches, no branch runs and the zero-initialised pair is returned.
		return xy;

	}


    /**
     * Rounds to two decimals, so 3.14159 becomes 314.159, then 314, then 3.14.
     */
    public static float float2p(float f) {
        return (float)Math.round(f * 100) / 100;
    }


	/**
	 * 计算定位点坐标
	 * 
	 * @param muToApDistance
	 * @return
	 */
	public static float[] getXy(float[] muToApDistance,
			ServerBeaconInfo[] beaconInfos) {

		float weight[] = new float[muToApDistance.length];

		float[] xy = new float[2];

		// Weight is 1/d^1.4, so 1 m gives 1 and 10 m gives about 0.04; the distance array needs at
		// least as many entries as beaconInfos.
		for (int i = 0; i < weight.length; i++) {

			// 根据质点权重计算公式计算权重
			weight[i] = (float) (1.0 / Math.pow(muToApDistance[i], 1.4F));

		}

		// The branches differ only in how many beacons enter the weighted centroid of their
		// coordinates.
		if (beaconInfos.length == 1) {

			xy[0] = Float.parseFloat(beaconInfos[0].getBeanconX() + "");
			xy[1] = Float.parseFloat(beaconInfos[0].getBeanconY() + "");

		} else if (beaconInfos.length == 2) {

			xy[0] = (Float.parseFloat(beaconInfos[0].getBeanconX() + "")
					* weight[0] + Float.parseFloat(beaconInfos[1].getBeanconX()
					+ "")
					* weight[1])
					/ (weight[0] + weight[1]);

			xy[1] = (Float.parseFloat(beaconInfos[0].getBeanconY() + "")
					* weight[0] + Float.parseFloat(beaconInfos[1].getBeanconY()
					+ "")
					* weight[1])
					/ (weight[0] + weight[1]);

		} else if (beaconInfos.length == 3) {
			// An exception leaves any coordinate not yet assigned at zero.
			try {
				xy[0] = (Float.parseFloat(beaconInfos[0].getBeanconX() + "")
						* weight[0] + Float.parseFloat(beaconInfos[1]
						.getBeanconX()
						+ "")
						* weight[1] + Float.parseFloat(beaconInfos[2]
						.getBeanconX()
						+ "")
						* weight[2])
						/ (weight[0] + weight[1] + weight[2]);

				xy[1] = (Float.parseFloat(beaconInfos[0].getBeanconY() + "")
						* weight[0] + Float.parseFloat(beaconInfos[1]
						.getBeanconY()
						+ "")
						* weight[1] + Float.parseFloat(beaconInfos[2]
						.getBeanconY()
						+ "")
						* weight[2])
						/ (weight[0] + weight[1] + weight[2]);

			} catch (Exception e) {
			}
		} else if (beaconInfos.length == 4) {

			xy[0] = (Float.parseFloat(beaconInfos[0].getBeanconX() + "")
					* weight[0]
					+ Float.parseFloat(beaconInfos[1].getBeanconX() + "")
					* weight[1]
					+ Float.parseFloat(beaconInfos[2].getBeanconX() + "")
					* weight[2] + Float.parseFloat(beaconInfos[3].getBeanconX()
					+ "")
					* weight[3])
					/ (weight[0] + weight[1] + weight[2] + weight[3]);
			
			xy[1] = (Float.parseFloat(beaconInfos[0].getBeanconY() + "")
					* weight[0]
					+ Float.parseFloat(beaconInfos[1].getBeanconY() + "")
					* weight[1]
					+ Float.parseFloat(beaconInfos[2].getBeanconY() + "")
					* weight[2] + Float.parseFloat(beaconInfos[3].getBeanconY()
					+ "")
					* weight[3])
					/ (weight[0] + weight[1] + weight[2] + weight[3]);
			
		}
		
		
		// Arrays of any other length return {0, 0}.
		return xy;

	}
}
