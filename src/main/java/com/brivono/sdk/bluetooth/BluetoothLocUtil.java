/*
 * Turns raw iBeacon scans into an indoor position estimate. mergeList collapses repeated readings
 * of one beacon (same major and minor) into a single reading carrying a denoised mean RSSI from
 * getMeanRssi. getBeaconInfo matches each scan to a server-side record keyed the same way and
 * writes the scanned RSSI into that record, so later steps read it back through getScanRssi.
 * getSameFloorBeaconInfo and getLocationBeaconList keep the floor (fid) with the most matched
 * beacons and at most its four strongest. getClientPosXy or getClientPos then turns RSSI into
 * distance with a log-distance model and combines beacon coordinates by trilateration or
 * distance-based weighting, using the matrix helpers at the end for the linear solve. Several
 * methods reorder, trim or modify the lists and objects passed in rather than copies.
 */
package com.brivono.sdk.bluetooth;

import com.brivono.sdk.bluetooth.bean.BrinotraLocIBeacon;
import com.brivono.sdk.bluetooth.bean.BrinotraLocServerBeaconInfo;
import com.brivono.sdk.util.Common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BluetoothLocUtil {

    /**
     * Log tag passed to every Common.println call in this class.
     */
    private static String TAG = BluetoothLocUtil.class.getSimpleName();

    // 对数据进行分组
    public static ArrayList<BrinotraLocIBeacon> mergeList(
            List<BrinotraLocIBeacon> sLtemp) {
        // Readings are grouped by major and minor. For each group, getMeanRssi sorts that group's
        // list in place with the strongest first. The strongest input object itself then gets its
        // rssi overwritten with the group mean and is returned, so the caller's scan objects
        // change. Result order follows HashMap iteration, not scan order, and any exception in the
        // second phase turns the whole result into null.
        HashMap<String, ArrayList<BrinotraLocIBeacon>> mHashMap = new HashMap<String, ArrayList<BrinotraLocIBeacon>>();
        for (BrinotraLocIBeacon iBeacon : sLtemp) {
            // One null element aborts the call and returns null, even if earlier beacons were
            // already grouped.
            if (iBeacon == null) return null;
            // The key is the decimal digits of major, "_", then those of minor. getBeaconInfo
            // builds its lookup key the same way.
            String majorMinor = String.valueOf(iBeacon.getMajor())
                    + "_" + String.valueOf(iBeacon.getMinor());

            if (mHashMap.containsKey(majorMinor)) {
                ArrayList<BrinotraLocIBeacon> listTemp = mHashMap.get(majorMinor);
                listTemp.add(iBeacon);
                mHashMap.put(majorMinor, listTemp);
            } else {
                // Only the first reading of a pair creates a group, so every group holds at least
                // one element, which getMeanRssi requires.
                ArrayList<BrinotraLocIBeacon> listTemp = new ArrayList<>();
                listTemp.add(iBeacon);
                mHashMap.put(majorMinor, listTemp);
            }
        }

        ArrayList<BrinotraLocIBeacon> finalScanningBeaconData = new ArrayList<>();
        try {
            Set<String> set = mHashMap.keySet();
            Iterator<String> iter = set.iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                ArrayList<BrinotraLocIBeacon> iBeaconDataList = mHashMap.get(key);
                int meanRssi = getMeanRssi(iBeaconDataList);

                BrinotraLocIBeacon iBeacon = new BrinotraLocIBeacon();
                // getMeanRssi has just sorted this list descending by rssi, so index 0 is the
                // strongest raw reading of the pair.
                iBeacon = iBeaconDataList.get(0);
                iBeacon.setRssi(meanRssi);
                finalScanningBeaconData.add(iBeacon);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finalScanningBeaconData = null;
        }

        return finalScanningBeaconData;
    }

    // 去噪均值
    public static int getMeanRssi(ArrayList<BrinotraLocIBeacon> sIbeaconList) {
        // Computes a median-centred weighted mean in which readings far from the median count
        // less. The caller's list is sorted in place. An empty list makes sortDataByRssi return
        // null, and size() then throws, so the list must be non-empty.
        ArrayList<BrinotraLocIBeacon> mArrayList = (ArrayList<BrinotraLocIBeacon>) sortDataByRssi(sIbeaconList);
        int listSize = mArrayList.size();
        float T = 0;
        float[] maxValue = new float[listSize];
        float[] weight = new float[listSize];
        int midRssi = 0;
        // Median of the descending list. With five readings this is index 2. With four readings,
        // indices 1 and 2 are averaged and the int cast truncates toward zero, so -61 and -64 give
        // -62.5, which becomes -62.
        if (listSize % 2 != 0) {
            midRssi = mArrayList.get((listSize + 1) / 2 - 1).getRssi();
        } else {
            midRssi = mArrayList.get((listSize) / 2 - 1).getRssi();
            midRssi = (int) (((0.5) * (midRssi + mArrayList.get((listSize + 2) / 2 - 1)
                    .getRssi())));
        }

        // 求平均值
        for (int i = 0; i < listSize; i++) {
            // T accumulates squared deviations from the median and becomes their mean after the
            // division below.
            T += Math.pow(mArrayList.get(i).getRssi() - midRssi, 2);
        }
        T = T / listSize;

        for (int i = 0; i < listSize; i++) {
            float diffOfRssi = (float) Math.pow(mArrayList.get(i).getRssi()
                    - midRssi, 2);
            // Each reading's penalty is the larger of T and its own squared deviation. Readings
            // closer to the median than typical all share the floor penalty T, while outliers get
            // their larger deviation.
            maxValue[i] = getMaxValue(T, diffOfRssi);
        }
        // Weights are 1/(1+penalty) normalised to sum to 1. The inner sum is identical for every
        // i.
        for (int i = 0; i < weight.length; i++) {
            float uptemp = 1 / (1 + maxValue[i]);
            float downtemp = 0f;
            for (int j = 0; j < weight.length; j++) {
                downtemp += 1 / (1 + maxValue[j]);
            }
            weight[i] = uptemp / downtemp;

        }

        int meanRssi = 0;
        for (int i = 0; i < mArrayList.size(); i++) {
            // Each product is truncated toward zero before summing. Example: sorted -60, -62, -70
            // has median -62 and deviations 4, 0, 64, so T ≈ 22.67 and the penalties are 22.67,
            // 22.67, 64. The weights come out ≈0.423, 0.423, 0.154, the terms are -25, -26, -10,
            // and the result is -61.
            meanRssi += (int) (mArrayList.get(i).getRssi() * weight[i]);
        }

        return meanRssi;
    }

    // 对数据根据信号强度进行排序
    public static List<BrinotraLocIBeacon> sortDataByRssi(List<BrinotraLocIBeacon> listTemp) {

        // Empty input returns null. Otherwise the list is bubble-sorted in place, descending by
        // rssi, and the same list is returned. Swaps happen only on a strictly greater value, so
        // equal RSSIs keep their order.
        if (listTemp.size() == 0 || listTemp.isEmpty()) {
            listTemp = null;
        } else {
            for (int i = 0; i <= listTemp.size() - 1; i++) {
                for (int j = listTemp.size() - 1; j > i; j--) {
                    if (listTemp.get(j).getRssi() > listTemp.get(j - 1).getRssi()) {
                        BrinotraLocIBeacon temp = listTemp.get(j);
                        listTemp.set(j, listTemp.get(j - 1));
                        listTemp.set(j - 1, temp);
                    }
                }
            }
        }
        return listTemp;
    }

    // 服务器上得到的beacon数据
    public static List<BrinotraLocServerBeaconInfo> sortBeaconByRssi(
            List<BrinotraLocServerBeaconInfo> listTemp) {
        // Same in-place descending bubble sort, keyed on scanRssi. It then copies at most the
        // first four elements into a new list. Empty input returns null.
        List<BrinotraLocServerBeaconInfo> returnAp = null;

        if (listTemp.size() == 0 || listTemp.isEmpty()) {
            returnAp = null;
        } else {
            for (int i = 0; i <= listTemp.size() - 1; i++) {
                for (int j = listTemp.size() - 1; j > i; j--) {
                    if (listTemp.get(j).getScanRssi() > listTemp.get(j - 1).getScanRssi()) {
                        BrinotraLocServerBeaconInfo temp = listTemp.get(j);
                        listTemp.set(j, listTemp.get(j - 1));
                        listTemp.set(j - 1, temp);
                    }
                }
            }
            returnAp = new ArrayList<BrinotraLocServerBeaconInfo>();
            for (int i = 0, count = listTemp.size(); i < count; i++) {
                // Reaching index 4 stops the copy, so the result holds the four strongest records,
                // or all of them when there are fewer.
                if (i != 4) {
                    returnAp.add(listTemp.get(i));
                } else {
                    break;
                }
            }
        }
        return returnAp;

    }

    /**
     * Returns the larger argument. In the equal case, averaging yields that same value.
     */
    public static float getMaxValue(float t, float diffOfRssi) {
        if (t > diffOfRssi) {
            return t;
        } else if (t < diffOfRssi) {
            return diffOfRssi;
        } else {
            return (t + diffOfRssi) / 2;
        }
    }

    public static List<BrinotraLocIBeacon> getfinalBeaconDatas(
            List<BrinotraLocIBeacon> listTemp) {
        // Sorts the caller's list in place, descending by rssi, and returns a new list of at most
        // its first four elements. Unlike sortDataByRssi, empty input yields an empty list, not
        // null.
        for (int i = 0; i <= listTemp.size() - 1; i++) {
            for (int j = listTemp.size() - 1; j > i; j--) {
                if (listTemp.get(j).getRssi() > listTemp.get(j - 1).getRssi()) {
                    BrinotraLocIBeacon temp = listTemp.get(j);
                    listTemp.set(j, listTemp.get(j - 1));
                    listTemp.set(j - 1, temp);
                }
            }
        }
        List<BrinotraLocIBeacon> returnAp = new ArrayList<BrinotraLocIBeacon>();
        for (int i = 0, count = listTemp.size(); i < count; i++) {
            if (i != 4) {
                returnAp.add(listTemp.get(i));
            } else {
                break;
            }
        }

        return returnAp;
    }

    // 得到服务器上存的Beacon数据
    public static BrinotraLocServerBeaconInfo getBeaconInfo(
            HashMap<String, BrinotraLocServerBeaconInfo> mHashMap,
            BrinotraLocIBeacon iBeacon) {
        // Built the same way as the grouping key in mergeList, so major 1 / minor 23 gives "1_23".
        String majorAndMinor = "" + iBeacon.getMajor() + "_" + iBeacon.getMinor();
        // On a match, checkBeacon has already stored this scan's rssi as the record's scanRssi, so
        // the returned record carries the live reading. With no match, null is returned and
        // nothing is written.
        if (checkBeacon(mHashMap, majorAndMinor, iBeacon.getRssi())) {
            return mHashMap.get(majorAndMinor);
        } else {
            return null;
        }
    }

    private static boolean checkBeacon(
            HashMap<String, BrinotraLocServerBeaconInfo> mHashMap,
            String majorAndMinor, int rssi) {
        // Linear scan over the keys, lowercasing both sides before comparing. It stops at the
        // first match after recording the RSSI. An empty map or no match returns false.
        Set<String> mSet = mHashMap.keySet();
        Iterator<String> itr = mSet.iterator();
        boolean z = false;
        while (itr.hasNext()) {
            String key = itr.next();
            key = key.toLowerCase();
            BrinotraLocServerBeaconInfo value = mHashMap.get(key);
            majorAndMinor = majorAndMinor.toLowerCase();
            if (key.equals(majorAndMinor)) {
                value.setScanRssi(rssi);
                z = true;
                break;
            } else {
                z = false;
            }
        }

        return z;
    }

    public static float[] getMuToBeaconDistance(float attenuationFactorN,
                                                float getOneMeterRssiA, List<BrinotraLocIBeacon> scannedBeaconList) {
        // Log-distance model: distance = 10^((A − rssi)/(10n)), one entry per scan in list order,
        // so index i aligns with the i-th beacon. With A = -59 and n = 2, an rssi of -79 gives 10,
        // and an rssi equal to A gives 1.
        int listSize = scannedBeaconList.size();
        float n = attenuationFactorN;
        float A = getOneMeterRssiA;
        float[] muToBeaconDistances = new float[scannedBeaconList.size()];
        for (int i = 0; i < scannedBeaconList.size(); i++) {
            muToBeaconDistances[i] = (float) Math.pow(10,(scannedBeaconList.get(i).getRssi() - A) / (-10 * n));
        }

        return muToBeaconDistances;
    }

    // beaoon列表
    public static List<BrinotraLocServerBeaconInfo> getLocationBeaconList(
            HashMap<String, BrinotraLocServerBeaconInfo> mHashMap,
            List<BrinotraLocIBeacon> enablePosIBeaconsList) {
        // The floor map holds at most one entry. That entry's records are sorted by scanRssi and
        // cut to four. When no scan matches a server record, the map and the result are null.
        HashMap<String, List<BrinotraLocServerBeaconInfo>> sameFidBeacons = getSameFloorBeaconInfo(
                mHashMap, enablePosIBeaconsList);

        List<BrinotraLocServerBeaconInfo> list = null;

        if (sameFidBeacons == null) {
            list = null;
        } else {
            // The only key is the fid that matched the most scanned beacons.
            String fidKey = sameFidBeacons.keySet().iterator().next();
            list = sortBeaconByRssi(sameFidBeacons.get(fidKey));
        }
        return list;
    }

    // 得到精确的用户位置
    public static float[] getClientPos(
            HashMap<String, BrinotraLocServerBeaconInfo> mHashMap,
            List<BrinotraLocIBeacon> enablePosIBeaconsList) {
        // The scan list is modified in place: unmatched beacons are removed so it stays
        // index-aligned with mAllBeaconInfos. getMuToBeaconDistance relies on this alignment when
        // it pairs distances with records. The matched count picks the method: 0 gives null, 1
        // gives the beacon's spot, 2 projects onto the baseline, and 3 or 4 use weighted getXy.
        float[] xy = new float[2];
        List<BrinotraLocServerBeaconInfo> mAllBeaconInfos = new ArrayList<BrinotraLocServerBeaconInfo>();

        int rssiLowerLimit = 0;
        float attenuationFactorN = 0f;
        float getOneMeterRssiA = 0;

        for (int i = 0; i < enablePosIBeaconsList.size(); i++) {
            BrinotraLocServerBeaconInfo beaconInfo = getBeaconInfo(mHashMap,enablePosIBeaconsList.get(i));

            if (beaconInfo != null) {
                // Each match overwrites these calibration values, so all distances use the last
                // matched beacon's lower limit, n and A.
                rssiLowerLimit = beaconInfo.getRssiLowerLimit();
                attenuationFactorN = beaconInfo.getAttenuationFactorN();
                getOneMeterRssiA = beaconInfo.getOneMeterRssiA();
                mAllBeaconInfos.add(beaconInfo);
            } else {
                // After removal the next element shifts into slot i, and i-- makes the loop
                // examine it.
                enablePosIBeaconsList.remove(i--);
            }
        }

        int listSize = mAllBeaconInfos.size();

        if(listSize == 0){
            xy = null;
        }else if (listSize == 1) {
            // A lone beacon yields its own coordinates only when its RSSI is strictly above the
            // lower limit; otherwise the result is null.
            if (enablePosIBeaconsList.get(0).getRssi() > Integer.valueOf(rssiLowerLimit)) {
                xy[0] = float2p(Float.valueOf(mAllBeaconInfos.get(0).getBeanconX() + ""));
                xy[1] = float2p(Float.valueOf(mAllBeaconInfos.get(0).getBeanconY() + ""));
            } else {
                xy = null;
            }
            // 两个Beacon
        } else if (listSize == 2) {

            float[] distanceBeaconToClient = getMuToBeaconDistance(attenuationFactorN, getOneMeterRssiA, enablePosIBeaconsList);

            float beacon_1_x = float2p(Float.valueOf("" + mAllBeaconInfos.get(0).getBeanconX()));
            float beacon_1_y = float2p(Float.valueOf("" + mAllBeaconInfos.get(0).getBeanconY()));

            float beacon_2_x = float2p(Float.valueOf("" + mAllBeaconInfos.get(1).getBeanconX()));
            float beacon_2_y = float2p(Float.valueOf("" + mAllBeaconInfos.get(1).getBeanconY()));

            float distanceBeaconToBeacon = (float) (Math.sqrt(Math.pow(beacon_2_x - beacon_1_x, 2.0d) + Math.pow(beacon_2_y - beacon_1_y, 2.0d)));

            float sumDistanceBeaconToClient = distanceBeaconToClient[0] + distanceBeaconToClient[1];

            // The distance circles do not overlap, so the point lies on the baseline at d1/(d1+d2)
            // of the way from beacon 1. With beacons at (0,0) and (10,0) and d1 = d2 = 4, the sum
            // 8 is at most 10 and x = 5.
            if (sumDistanceBeaconToClient <= distanceBeaconToBeacon) {
                float w1 = 1 / distanceBeaconToClient[0];
                float w2 = 1 / distanceBeaconToClient[1];
                xy[0] = (beacon_1_x * w1 + beacon_2_x * w2) / (w1 + w2);
                xy[1] = (beacon_1_y * w1 + beacon_2_y * w2) / (w1 + w2);
                Common.println(TAG, "用户在两个Beacon之间 b1.x = " + beacon_1_x + " b1.y = " + beacon_1_y + " b2.x = " + beacon_2_x + " b2.y = " + beacon_2_y +
                        "w1 = " + w1 + " w2 = " + w2 + " x = " + xy[0] + " y = " + xy[1]);
            } else {
                // The circles overlap. d1' is the distance from beacon 1 to where their common
                // chord crosses the baseline, and weights 1/d1' and 1/d2' place the point exactly
                // there. With d1 = 6, d2 = 8 and a separation of 10, d1' = (36 − 64 + 100)/20 =
                // 3.6, so x = 3.6.
                float fianlDistacneBeacon_1_ToClient = (distanceBeaconToClient[0] * distanceBeaconToClient[0] - distanceBeaconToClient[1] * distanceBeaconToClient[1] + distanceBeaconToBeacon * distanceBeaconToBeacon) / (2 * distanceBeaconToBeacon);
                float fianlDistanceBeacon_2_ToClient = distanceBeaconToBeacon - fianlDistacneBeacon_1_ToClient;
                float w1 = 1 / fianlDistacneBeacon_1_ToClient;
                float w2 = 1 / fianlDistanceBeacon_2_ToClient;
                xy[0] = (beacon_1_x * w1 + beacon_2_x * w2) / (w1 + w2);
                xy[1] = (beacon_1_y * w1 + beacon_2_y * w2) / (w1 + w2);
                Common.println(TAG, "用户在两个Beacon之外 b1.x = " + beacon_1_x + " b1.y = " + beacon_1_y + " b2.x = " + beacon_2_x + " b2.y = " + beacon_2_y +
                        "w1 = " + w1 + " w2 = " + w2 + " x = " + xy[0] + " y = " + xy[1]);
            }
            // 三个Beacon情况
        } else if (listSize == 3) {
            float[] distanceBeaconToClient = getMuToBeaconDistance(
                    attenuationFactorN, getOneMeterRssiA, enablePosIBeaconsList);

            // Because of the in-place removal above, distance i and record i refer to the same
            // beacon.
            BrinotraLocServerBeaconInfo[] beaconInfosArr = mAllBeaconInfos.toArray(new BrinotraLocServerBeaconInfo[0]);
            xy = getXy(distanceBeaconToClient, beaconInfosArr);

            // 四个Beacon情况
        } else if (listSize == 4) {
            float[] distanceBeaconToClient = getMuToBeaconDistance(
                    attenuationFactorN, getOneMeterRssiA, enablePosIBeaconsList);

            BrinotraLocServerBeaconInfo[] beaconInfosArr = mAllBeaconInfos.toArray(new BrinotraLocServerBeaconInfo[0]);
            xy = getXy(distanceBeaconToClient, beaconInfosArr);
        }
        // With more than four matches, no branch runs and the initial {0, 0} is returned.
        return xy;
    }

    public static float float2p(float f) {
        // Rounds to two decimals: 3.14159 becomes 314.159, rounds to 314, and divides back to
        // 3.14.
        return Math.round(f * 100) / 100f;
    }

    // 用户位置
    public static float[] getXy(float[] muToApDistance,
                                BrinotraLocServerBeaconInfo[] beaconInfos) {
        // Weights are 1/d^1.4, so nearer beacons dominate and a distance of 0 gives an infinite
        // weight. The distance array must be at least as long as beaconInfos. Any length other
        // than 1 to 4 leaves {0, 0}.
        float[] weight = new float[muToApDistance.length];
        float[] xy = new float[2];

        for (int i = 0; i < weight.length; i++) {
            weight[i] = (float) (1 / Math.pow(muToApDistance[i], 1.400f));
        }

        // With one beacon, its coordinates are returned whatever the distance.
        if (beaconInfos.length == 1) {
            xy[0] = Float.parseFloat(beaconInfos[0].getBeanconX() + "");
            xy[1] = Float.parseFloat(beaconInfos[0].getBeanconY() + "");
        } else if (beaconInfos.length == 2) {
            // Example: distances 1 and 2 give weights 1 and ≈0.379. For beacons at x = 0 and x =
            // 10, x = 3.79/1.379 ≈ 2.75.
            xy[0] = (Float.parseFloat(beaconInfos[0].getBeanconX() + "") * weight[0] + Float
                    .parseFloat(beaconInfos[1].getBeanconX() + "") * weight[1])
                    / (weight[0] + weight[1]);

            xy[1] = (Float.parseFloat(beaconInfos[0].getBeanconY() + "") * weight[0] + Float
                    .parseFloat(beaconInfos[1].getBeanconY() + "") * weight[1])
                    / (weight[0] + weight[1]);
        } else if (beaconInfos.length == 3) {
            // An exception while parsing is swallowed, so any coordinate not yet assigned stays 0.
            try {
                xy[0] = (Float.parseFloat(beaconInfos[0].getBeanconX() + "") * weight[0]
                        + Float.parseFloat(beaconInfos[1].getBeanconX() + "")
                        * weight[1] + Float.parseFloat(beaconInfos[2]
                        .getBeanconX()
                        + "")
                        * weight[2])
                        / (weight[0] + weight[1] + weight[2]);

                xy[1] = (Float.parseFloat(beaconInfos[0].getBeanconY() + "") * weight[0]
                        + Float.parseFloat(beaconInfos[1].getBeanconY() + "")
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

        return xy;
    }

    // 得到相同楼层的Beacon队列
    public static HashMap<String, List<BrinotraLocServerBeaconInfo>> getSameFloorBeaconInfo(
            HashMap<String, BrinotraLocServerBeaconInfo> mHashMap,
            List<BrinotraLocIBeacon> beaconsList) {
        // 根据fid存储扫描到的同一楼层的beacon信息
        HashMap<String, List<BrinotraLocServerBeaconInfo>> fidBeaconInfoMap = new HashMap<String, List<BrinotraLocServerBeaconInfo>>();
        // Each lookup also writes the scan's RSSI into the matched record. Matches are grouped by
        // fid as a string. A beacon scanned twice adds the same record twice and counts twice.
        for (int i = 0; i < beaconsList.size(); i++) {
            BrinotraLocServerBeaconInfo beaInfo = getBeaconInfo(mHashMap,beaconsList.get(i));

            Common.println(TAG,"扫描到的蓝牙：" + beaconsList.get(i).getProximityUuid() + "   "+ beaconsList.get(i).getMajor() + "   "
                    + beaconsList.get(i).getMinor() + "   "+beaconsList.get(i).getRssi());

            if (beaInfo != null) {
                Common.println(TAG, "通过扫描到的数据找到的蓝牙："+ beaInfo.getUuid() + "   "+ beaInfo.getMajor() + "   " + beaInfo.getMinor()
                        + "   " + beaInfo.getFid() + "   " + beaInfo.getRssi());

                String fid = beaInfo.getFid() + "";
                if (fidBeaconInfoMap.containsKey(fid)) {
                    fidBeaconInfoMap.get(fid).add(beaInfo);
                } else {
                    List<BrinotraLocServerBeaconInfo> notContainFidBeaconValueList = new ArrayList<BrinotraLocServerBeaconInfo>();
                    notContainFidBeaconValueList.add(beaInfo);
                    fidBeaconInfoMap.put(fid, notContainFidBeaconValueList);
                }
            } else Common.println(TAG, "服务器蓝牙数据为空");
        }

        Common.println(TAG, "beaconsList.size：" + beaconsList.size());
        Common.println(TAG, "mHashMap.size：" + mHashMap.size());
        Common.println(TAG, "fidBeaconInfoMap.size：" + fidBeaconInfoMap.size());

        Set<String> keySet = fidBeaconInfoMap.keySet();
        Iterator<String> iterator = keySet.iterator();

        // 存fid和fid对应的beacon的个数
        HashMap<String, Integer> fidBeaconNum = new HashMap<String, Integer>();

        // Builds the fid-to-count map that decides which floor wins.
        while (iterator.hasNext()) {
            String key = iterator.next();
            List<BrinotraLocServerBeaconInfo> ibeaconValueList = fidBeaconInfoMap
                    .get(key);
            int beaconNum = ibeaconValueList.size();

            for (int i = 0; i < ibeaconValueList.size(); i++) {
                BrinotraLocServerBeaconInfo beaInfo = ibeaconValueList.get(i);
                if(beaInfo != null)
                Common.println(TAG, "同层数据：" + beaInfo.getUuid() + "   " + beaInfo.getMajor() + "   " + beaInfo.getMinor()
                                + "   " + beaInfo.getFid() + "   " + beaInfo.getScanRssi()
                );

            }
            Common.println(TAG, "/n");
            // 存fid和fid对应的beacon的个数
            fidBeaconNum.put(key, beaconNum);
        }

        Common.println(TAG, "排序前的数量1111111111：" +fidBeaconNum.size());

        // 排序后的HashMap
        HashMap<String, Integer> fidBeaconNum1 = (HashMap<String, Integer>) sortByComparator(fidBeaconNum);

        Common.println(TAG, "排序后的数量2222222222：" +fidBeaconNum1.size());

        HashMap<String, List<BrinotraLocServerBeaconInfo>> map;
        // An empty count map means no scan matched, and null is returned.
        if (fidBeaconNum1 == null ||fidBeaconNum1.size() <= 0) {
            map = null;
        } else {
            // sortByComparator returns a LinkedHashMap ordered by descending count, which
            // satisfies the HashMap cast, so the first key is the most populated fid. Ties keep
            // the HashMap's iteration order.
            String key = fidBeaconNum1.keySet().iterator().next();
            List<BrinotraLocServerBeaconInfo> finalSameFidBeaconsValueList = fidBeaconInfoMap.get(key);
            map = new HashMap<String, List<BrinotraLocServerBeaconInfo>>();
            map.put(key, finalSameFidBeaconsValueList);
        }

        return map;
    }


    // 四面角交会法基本原理创建坐标系
    public static float[] getClientPosXy(
            List<BrinotraLocServerBeaconInfo> enablePosIBeaconsList) {

        // Expects server records whose scanRssi was set by getBeaconInfo, such as the list from
        // getLocationBeaconList. Calibration A and n come from the first record and apply to every
        // beacon. An empty list falls to default and throws; lists longer than four use only the
        // first four.
        float[] xy = new float[2];

        int enablePosIbeaconListSize = enablePosIBeaconsList.size();
        switch (enablePosIbeaconListSize) {
            case 1:
                // The RSSI must be strictly above the floor limit for the beacon's own position to
                // be used.
                if (enablePosIBeaconsList.get(0).getScanRssi() > enablePosIBeaconsList
                        .get(0).getRssiFloorLimit()){
                    xy[0] = (float) enablePosIBeaconsList.get(0).getBeanconX();
                    xy[1] = (float) enablePosIBeaconsList.get(0).getBeanconY();

                    Common.println(TAG, "一个蓝牙时坐标 X = " + xy[0] + "   Y = " + xy[1]);
                }
                 else {
                    // Otherwise the point is placed at the estimated distance from the beacon, in
                    // a direction derived from a random integer in 1..360, so repeated calls can
                    // differ.
                    int randomNum = (int) (1 + (Math.random() * 360));

                    float A = enablePosIBeaconsList.get(0).getOneMeterRssiA(), n = enablePosIBeaconsList
                            .get(0).getAttenuationFactorN(), rssi1 = enablePosIBeaconsList
                            .get(0).getScanRssi();

                    float disMuToB1 = (float) Math.pow(10,
                            ((rssi1 - A) / (-10 * n)));

                    float detaX = (float) (disMuToB1 * Math.cos(Math
                            .toRadians(360 / randomNum)));
                    float detaY = (float) (disMuToB1 * Math.sin(Math
                            .toRadians(360 / randomNum)));

                    xy[0] = (float) (enablePosIBeaconsList.get(0).getBeanconX() + detaX);
                    xy[1] = (float) (enablePosIBeaconsList.get(0).getBeanconY() + detaY);
                }

                break;

            case 2:
                float A = enablePosIBeaconsList.get(0).getOneMeterRssiA(), n = enablePosIBeaconsList
                        .get(0).getAttenuationFactorN(), rssi1 = enablePosIBeaconsList
                        .get(0).getScanRssi(), rssi2 = enablePosIBeaconsList.get(1)
                        .getScanRssi();

                float disMuToB1 = (float) Math.pow(10,
                        ((rssi1 - A) / (-10 * n))), disMuToB2 = (float) Math.pow(
                        10, ((rssi2 - A) / (-10 * n)));

                // Inverse-square weights. For beacons at x = 0 and x = 10 with distances 1 and 2,
                // the weights are 1 and 0.25, giving x = 2.5/1.25 = 2.
                float w1 = ((float) (1 / Math.pow(disMuToB1, 2))), w2 = ((float) (1 / Math
                        .pow(disMuToB2, 2)));
                Common.println(TAG, "disMuToB1 = " + disMuToB1 + "   disMuToB2 = "
                        + disMuToB2);

                float x1 = (float) enablePosIBeaconsList.get(0).getBeanconX(), y1 = (float) enablePosIBeaconsList
                        .get(0).getBeanconY(), x2 = (float) enablePosIBeaconsList
                        .get(1).getBeanconX(), y2 = (float) enablePosIBeaconsList
                        .get(1).getBeanconY();

                xy[0] = (x1 * w1 + x2 * w2) / (w1 + w2);
                xy[1] = (y1 * w1 + y2 * w2) / (w1 + w2);

                break;


            case 3:
                xy = getXy(enablePosIBeaconsList);
                Common.println(TAG, "三个蓝牙时坐标 X = " + xy[0] + "   Y = " + xy[1]);
                break;
            default:
                // Four or more records: four distances paired by index with the array passed to
                // getXy, which reads only its first four entries.
                float A1 = enablePosIBeaconsList.get(0).getOneMeterRssiA(), n1 = enablePosIBeaconsList
                        .get(0).getAttenuationFactorN(), rssi11 = enablePosIBeaconsList
                        .get(0).getScanRssi(), rssi21 = enablePosIBeaconsList.get(1)
                        .getScanRssi(), rssi31 = enablePosIBeaconsList.get(2)
                        .getScanRssi(), rssi41 = enablePosIBeaconsList.get(3)
                        .getScanRssi();

                float disMuToB11 = (float) Math.pow(10,
                        ((rssi11 - A1) / (-10 * n1))), disMuToB21 = (float) Math.pow(
                        10, ((rssi21 - A1) / (-10 * n1))), disMuToB31 = (float) Math
                        .pow(10, ((rssi31 - A1) / (-10 * n1))), disMuToB41 = (float) Math
                        .pow(10, ((rssi41 - A1) / (-10 * n1)));


                int Beacon1_minor = enablePosIBeaconsList.get(0).getMinor();
                int Beacon2_minor = enablePosIBeaconsList.get(1).getMinor();
                int Beacon3_minor = enablePosIBeaconsList.get(2).getMinor();
                int Beacon4_minor = enablePosIBeaconsList.get(3).getMinor();

                BrinotraLocServerBeaconInfo[] beaconInfosArr = enablePosIBeaconsList.toArray(new BrinotraLocServerBeaconInfo[0]);
                float[] muToApDistance = new float[]{disMuToB11, disMuToB21, disMuToB31, disMuToB41};
                xy = getXy(muToApDistance, beaconInfosArr);

                Common.println(TAG, "四个蓝牙时 " + "  X= " + xy[0] + "   Y = "
                        + xy[1]);
                Common.println(TAG, "4 = disMuToB11" + "= " + Beacon1_minor + "   " + disMuToB11);
                Common.println(TAG, "4 = disMuToB21" + "= " + Beacon2_minor + "   " + disMuToB21);
                Common.println(TAG, "4 = disMuToB31" + "= " + Beacon3_minor + "   " + disMuToB31);
                Common.println(TAG, "4 = disMuToB41" + "= " + Beacon4_minor + "   " + disMuToB41);

                break;
        }
        return xy;
    }

    /**
     * Three-beacon trilateration when the beacons form a usable triangle, otherwise a fallback to
     * 1/d^1.4 weighting. Distances use the first record's A and n for all three.
     */
    private static float[] getXy(List<BrinotraLocServerBeaconInfo> enablePosIBeaconsList) {
        float[] xy = new float[2];

        float beacon1_x = (float) enablePosIBeaconsList.get(0).getBeanconX();
        float beacon1_y = (float) enablePosIBeaconsList.get(0).getBeanconY();
        float beacon2_x = (float) enablePosIBeaconsList.get(1).getBeanconX();
        float beacon2_y = (float) enablePosIBeaconsList.get(1).getBeanconY();
        float beacon3_x = (float) enablePosIBeaconsList.get(2).getBeanconX();
        float beacon3_y = (float) enablePosIBeaconsList.get(2).getBeanconY();

        float A = enablePosIBeaconsList.get(0).getOneMeterRssiA(), n = enablePosIBeaconsList
                .get(0).getAttenuationFactorN(), beacon1_rssi = enablePosIBeaconsList
                .get(0).getScanRssi(), beacon2_rssi = enablePosIBeaconsList.get(1)
                .getScanRssi(), beacon3_rssi = enablePosIBeaconsList.get(2)
                .getScanRssi();

        float muToBeacon1_dis = (float) Math.pow(10,
                ((beacon1_rssi - A) / (-10 * n))), muToBeacon2_dis = (float) Math.pow(
                10, ((beacon2_rssi - A) / (-10 * n))), muToBeacon3_dis = (float) Math
                .pow(10, ((beacon3_rssi - A) / (-10 * n)));

        // 两个Beacon之间的距离
        float Beacon1ToBeacon2_dis = (float) Math.sqrt(Math.pow(
                (beacon2_x - beacon1_x), 2)
                + Math.pow(beacon2_y - beacon1_y, 2));
        float Beacon1ToBeacon3_dis = (float) Math.sqrt(Math.pow(
                (beacon3_x - beacon1_x), 2)
                + Math.pow(beacon3_y - beacon1_y, 2));
        float Beacon2ToBeacon3_dis = (float) Math.sqrt(Math.pow(
                (beacon2_x - beacon3_x), 2)
                + Math.pow(beacon2_y - beacon3_y, 2));

        float deta1_2_x = Math.abs(beacon1_x - beacon2_x);
        float deta1_3_x = Math.abs(beacon1_x - beacon2_x);
        float deta1_2_y = Math.abs(beacon1_y - beacon2_y);
        float deta1_3_y = Math.abs(beacon1_y - beacon2_y);

        // 两条边之间的夹角
        float cos123 = (Beacon1ToBeacon2_dis * Beacon1ToBeacon2_dis
                + Beacon2ToBeacon3_dis * Beacon2ToBeacon3_dis - Beacon1ToBeacon3_dis
                * Beacon1ToBeacon3_dis)
                / (2 * Beacon1ToBeacon2_dis * Beacon2ToBeacon3_dis);
        float cos213 = (Beacon1ToBeacon2_dis * Beacon1ToBeacon2_dis + Beacon1ToBeacon3_dis
                * Beacon1ToBeacon3_dis - Beacon2ToBeacon3_dis
                * Beacon2ToBeacon3_dis)
                / (2 * Beacon1ToBeacon2_dis * Beacon1ToBeacon3_dis);
        float cos132 = (Beacon1ToBeacon3_dis * Beacon1ToBeacon3_dis
                + Beacon2ToBeacon3_dis * Beacon2ToBeacon3_dis - Beacon1ToBeacon2_dis
                * Beacon1ToBeacon2_dis)
                / (2 * Beacon1ToBeacon3_dis * Beacon2ToBeacon3_dis);

        // Angles at each beacon come from the law of cosines on the three pairwise separations.
        float angle123 = (float) Math.toDegrees(Math.acos(cos123));
        float angle213 = (float) Math.toDegrees(Math.acos(cos213));
        float angle132 = (float) Math.toDegrees(Math.acos(cos132));

        // A proper triangle's angles sum to 180°. Coincident beacons make acos return NaN and the
        // comparison fails. Collinear beacons are rejected by the cross-product test. Either way
        // the weighted-average fallback is used instead.
        float angleDiff = Math.abs(angle123 + angle132 + angle213 - 180);

        Common.println(TAG, "angle123 = " + angle123 + "   angle213 = " + angle213 + "   angle132 = " + angle132);

        // A non-zero cross product means the beacons are not collinear. This also makes A2's
        // determinant non-zero, so getN takes its direct 2×2 inverse.
        if (angleDiff <= 0.5 && (beacon2_x - beacon1_x) * (beacon3_y - beacon1_y)
                != (beacon2_y - beacon1_y) * (beacon3_x - beacon1_x)) {
            float finalDisMuToBeacon2ddd = muToBeacon2_dis;

            float finalDisMuToBeacon3 = muToBeacon3_dis;

            // 最小二乘解 X = (A^T A)^-1 A^T B
            float[][] A2 = new float[2][2], b2 = new float[2][1], B2 = new float[2][1];

            // Each row comes from subtracting beacon 3's circle equation from beacon 1's or 2's,
            // leaving a linear equation in x and y.
            A2[0][0] = 2 * (beacon1_x - beacon3_x);
            A2[0][1] = 2 * (beacon1_y - beacon3_y);

            A2[1][0] = 2 * (beacon2_x - beacon3_x);
            A2[1][1] = 2 * (beacon2_y - beacon3_y);

            B2[0][0] = beacon1_x * beacon1_x - beacon3_x * beacon3_x
                    + beacon1_y * beacon1_y - beacon3_y * beacon3_y
                    + finalDisMuToBeacon3 * finalDisMuToBeacon3 - muToBeacon1_dis
                    * muToBeacon1_dis;
            B2[1][0] = beacon2_x * beacon2_x - beacon3_x * beacon3_x
                    + beacon2_y * beacon2_y - beacon3_y * beacon3_y
                    + finalDisMuToBeacon3 * finalDisMuToBeacon3 - finalDisMuToBeacon2ddd
                    * finalDisMuToBeacon2ddd;

            // Normal equations (AᵀA)⁻¹AᵀB, equal to A⁻¹B for this invertible square A. Example:
            // beacons (0,0), (10,0), (0,10) with distances 5, √65, √45 give rows −20y = −80 and
            // 20x − 20y = −20, so the solution is (3, 4).
            float[][] leftRight = getA_T(A2);

            float[][] NewL2 = mMatrix(leftRight, A2);

            float[][] newL2 = getN(NewL2);
            float[][] newLeftRight = mMatrix(newL2, leftRight);
            float[][] ss = mMatrix(newLeftRight, B2);

            xy[0] = ss[0][0];
            xy[1] = ss[1][0];

            int Beacon1_minor = enablePosIBeaconsList.get(0).getMinor();
            int Beacon2_minor = enablePosIBeaconsList.get(1).getMinor();
            int Beacon3_minor = enablePosIBeaconsList.get(2).getMinor();

            Common.println(TAG, "3 = disMuToB11" + "= " + Beacon1_minor + "   " + muToBeacon1_dis);
            Common.println(TAG, "3 = disMuToB21" + "= " + Beacon2_minor + "   " + muToBeacon2_dis + "   " + finalDisMuToBeacon2ddd);
            Common.println(TAG, "3 = disMuToB31" + "= " + Beacon3_minor + "   " + muToBeacon3_dis + "   " + finalDisMuToBeacon3);
            Common.println(TAG, "X = " + xy[0] + "  Y = " + xy[1]);

        } else {
            // Fallback when the angle check fails or the beacons are collinear.
            float[] distanceBeaconToUser = new float[]{muToBeacon1_dis, muToBeacon2_dis, muToBeacon3_dis};
            BrinotraLocServerBeaconInfo[] beaconInfosArr = enablePosIBeaconsList.toArray(new BrinotraLocServerBeaconInfo[0]);
            xy = getXy(distanceBeaconToUser, beaconInfosArr);
        }

        return xy;
    }

    // fid排序
    private static Map sortByComparator(Map unsortMap) {

        // Entries are sorted descending by value (o2 compared with o1). Collections.sort is
        // stable, so ties keep their input order. The LinkedHashMap preserves that order, and
        // values must be mutually Comparable.
        List list = new LinkedList(unsortMap.entrySet());

        Collections.sort(list, new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((Comparable) ((Map.Entry) (o2)).getValue()).compareTo(((Map.Entry) (o1)).getValue());
            }
        });

        Map sortedMap = new LinkedHashMap();
        Iterator it = list.iterator();
        Map.Entry entry = null;
        while (it.hasNext()) {
            entry = (Map.Entry) it.next();
            sortedMap.put(entry.getKey(), entry.getValue());
        }

        return sortedMap;
    }

    public static float[][] getDY(float[][] data, int h, int v) {
        // Returns the minor of data with 1-based row h and column v removed. For a 3×3 matrix with
        // h = 1 and v = 2, rows 2 and 3 remain, with columns 1 and 3.
        int H = data.length, V = data[0].length;
        float[][] newData = new float[H - 1][V - 1];

        for (int i = 0; i < newData.length; i++) {
            if (i < (h - 1)) {
                for (int j = 0; j < newData[i].length; j++) {
                    if (j < (v - 1)) {
                        newData[i][j] = data[i][j];
                    } else {
                        newData[i][j] = data[i][j + 1];
                    }
                }
            } else {
                for (int j = 0; j < newData[i].length; j++) {
                    if (j < (v - 1)) {
                        newData[i][j] = data[i + 1][j];
                    } else {
                        newData[i][j] = data[i + 1][j + 1];
                    }
                }
            }
        }
        return newData;
    }

    /**
     * 行列式
     */
    public static float getHL(float[][] data) {
        // Determinant by cofactor expansion along the first row, with alternating signs and
        // recursion down to 2×2. Input must be square and at least 2×2. [[1,2],[3,4]] gives 1·4 −
        // 2·3 = −2.
        float total = 0;
        if (data.length == 2) {
            total = data[0][0] * data[1][1] - data[0][1] * data[1][0];
        } else {
            float[] nums = new float[data.length];
            for (int i = 0; i < nums.length; i++) {
                if (i % 2 == 0) {
                    nums[i] = data[0][i] * getHL(getDY(data, 1, i + 1));
                } else {
                    nums[i] = -data[0][i] * getHL(getDY(data, 1, i + 1));
                }
            }

            for (int i = 0; i < nums.length; i++) {
                total += nums[i];
            }
        }
        return total;
    }

    /**
     * 逆矩阵
     */
    public static float[][] getN(float[][] data) {
        // A non-singular 2×2 uses the direct formula. Larger matrices get cofactors divided by the
        // determinant and then transposed, which is the adjugate over the determinant.
        // [[4,7],[2,6]] has determinant 10 and inverse [[0.6,−0.7],[−0.2,0.4]]. A zero determinant
        // yields non-finite floats rather than an exception.
        float A = getHL(data);
        float[][] newData = new float[data.length][data.length];
        if (newData.length == 2 & A != 0) {
            newData[0][0] = data[1][1] / A;
            newData[0][1] = -data[0][1] / A;
            newData[1][0] = -data[1][0] / A;
            newData[1][1] = data[0][0] / A;
        } else {
            for (int i = 0; i < data.length; i++) {
                for (int j = 0; j < data.length; j++) {
                    float num;
                    if ((i + j) % 2 == 0) {
                        num = getHL(getDY(data, i + 1, j + 1));
                    } else {
                        num = -getHL(getDY(data, i + 1, j + 1));
                    }
                    newData[i][j] = num / A;
                }
            }
            newData = getA_T(newData);
        }
        return newData;
    }

    public static float[][] getA_T(float[][] A) {
        // Transposes an h×v matrix into v×h; at least one row is needed to read the width.
        int h = A.length, v = A[0].length;
        float[][] A_T = new float[v][h];

        for (int i = 0; i < h; i++) {
            for (int j = 0; j < v; j++) {
                A_T[j][i] = A[i][j];
            }
        }

        return A_T;
    }

    /**
     * Prints each row to standard output with values rounded to two decimals, followed by a blank
     * line.
     */
    public static void display(float[][] matrix) {
        for (int i = 0; i < matrix.length; i++) {
            for (int j = 0; j < matrix[0].length; j++) {
                System.out.print(Math.round(matrix[i][j] * 100) / 100f + " ");
            }
            System.out.println();
        }
        System.out.println();
    }

    /**
     * 矩阵相乘
     */
    public static float[][] mMatrix(float[][] a, float[][] b) {
        // Standard product. a's column count must equal b's row count. Each cell starts at 0 from
        // array initialisation and accumulates its dot product.
        float[][] multiplyMatrix = new float[a.length][b[0].length];
        for (int i = 0; i < a.length; i++) {
            for (int j = 0; j < b[0].length; j++) {
                for (int k = 0; k < a[0].length; k++) {
                    multiplyMatrix[i][j] += a[i][k] * b[k][j];
                }
            }
        }
        return multiplyMatrix;
    }

}
