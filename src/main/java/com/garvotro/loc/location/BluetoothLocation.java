/*
 * Locates the user by the strongest nearby iBeacon. A worker thread fetches a profile mapping each
 * beacon minor to a coordinate, then scans in one-second windows; the scan callback keeps only
 * beacons with the configured UUID, a minor in the profile and RSSI between -75 and -55. Every
 * fifth window it averages RSSI per minor, picks the strongest, publishes that beacon's coordinate
 * through LocationPublisher and clears the buffers. start and stop drive the worker and the
 * optional InertialNav together.
 */
package com.garvotro.loc.location;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.garvotro.loc.bluetooth.IBeacon;
import com.garvotro.loc.util.HttpUtil;
import com.garvotro.loc.util.LogMgr;
import com.garvotro.loc.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 根据iBeacon信号强度辅助惯性导航定位
 * 
 */
@SuppressLint("NewApi")
public class BluetoothLocation {

    public static final String TAG = BluetoothLocation.class.getSimpleName();

    /** 请求蓝牙的Activity的返回码 */
    private static final int REQUEST_ENABLE_BT = 1;

    /** 每次扫描iBeacon的时间间隔 */
    private static final int SCAN_BLE_INTERVAL_TIME = 1000;

    /** 每多少次扫描计算结果扫描 */
    private static final int SCAN_BLE_COUNT = 5;

    private InertialNav inertialNav;

    /**
     * Volatile so Worker.run sees a replacement; a worker whose own reference is no longer stored
     * here leaves after its current window.
     */
    private volatile Worker worker;

    /**
     * Last attached beacon coordinate; written only by setCoordinate and read only by
     * getCoordinate, both under coordinateLock.
     */
    private Coordinate coordinate;

    private String mallId;
    private String buildingId;

    private Context context;

    /**
     * Minor to beacon coordinate map from the profile; null until a fetch succeeds, and while null
     * every scanned beacon is rejected.
     */
    private HashMap<Integer, Coordinate> minorCoordinate = null;

    /**
     * Set true in calculate when it attaches to or falls back to a beacon, and false after a cycle
     * with no beacons.
     */
    protected volatile boolean located = false;

    /**
     * Counts scan windows since the last calculation; reset to 0 after every fifth.
     */
    private int scanCount = 0;

    /**
     * Minor of the beacon last attached to; -1 means none yet, and calculate publishes nothing
     * until it is set.
     */
    private int lastMinor = -1;

    private Boolean coordinateLock = false;

    // 根据Beacon的minor号，记录该minor号的总rssi
    private HashMap<Integer, Integer> averageRssiByMinor = new HashMap<Integer, Integer>();

    // 根据Beacon的Minor号，记录该Minor号出现的次数
    private HashMap<Integer, Integer> minorCount = new HashMap<Integer, Integer>();

    // (非局域网参数)计算的过程中不希望我们定位的beacon因信号干扰而浮动，此值来过滤多少rssi信号
    private int filterValue = -60;

    /**
     * Distinct minors of the current cycle, replaced by parseAverageRssi in each cycle that has
     * beacons.
     */
    ArrayList<Integer> minorList = new ArrayList<Integer>();

    // 未过滤的所有信标
    private ArrayList<IBeacon> unfilteredIBeaconList = new ArrayList<IBeacon>();

    private BluetoothAdapter bluetoothAdapter;

    /** 蓝牙扫面回调 */
    private BluetoothAdapter.LeScanCallback callback = new BluetoothAdapter.LeScanCallback() {

        // Runs for each advertisement seen while a scan window is open; matches are appended to
        // unfilteredIBeaconList, which the worker reads and clears every fifth window.
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanData) {
            IBeacon ibeacon = IBeacon.fromScanData(scanData, rssi, device);
            // 判断扫面的蓝牙是否有效
            if (ibeacon != null && LocationConfig.BLE_UUID.equals(ibeacon.getProximityUuid()) && isIBeaconValid(ibeacon)) {
                unfilteredIBeaconList.add(ibeacon);
                LogMgr.d(TAG, "this.unfilteredIBeaconList : " + unfilteredIBeaconList.toString());
            }
        }
    };

    private volatile boolean started = false;

    /**
     * 如果你用BluetoothManager（API 18开始）来得到BluetoothAdapter要少写一些代码。如下：
     * BluetoothManager btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
     * BluetoothAdapter btAdapter = btManager.getAdapter();
     */
    public BluetoothLocation(Context context) {
        this.context = context;

        // 使用 BluetoothAdapter
        BluetoothManager mBluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        // BluetoothManager is obtained through getSystemService, which needs API level 18 or
        // later; the adapter is reused for every scan window.
        bluetoothAdapter = mBluetoothManager.getAdapter();

        LogMgr.d(TAG, "create BluetoothLocation instance ...");
    }

    public void setFilterValue(int filterValue) {
        LogMgr.d(TAG, "this.filterValue : " + this.filterValue);
        this.filterValue = filterValue;
    }

    /**
     * Each call repeats the network lookup by mallId and overwrites buildingId; on failure it logs
     * and returns the previous value, which may be null.
     */
    public synchronized String getBuildingId() {
        try {
            setBuildingId(HttpUtil.getBuildingIdByMallId(mallId));
        } catch (Exception e) {
            LogMgr.e(TAG, "this.buildingId error");
            LogMgr.e(TAG, e);
        }

        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public synchronized String getMallId() {
        return mallId;
    }

    public void setMallId(String mallId) {
        this.mallId = mallId;
    }

    public void setInertialNav(InertialNav inertialNav) {
        this.inertialNav = inertialNav;
    }

    /**
     * Fills minorCoordinate over the network; on failure the map stays as it was, and the catch
     * logs the id through a second lookup.
     */
    private void getBleProfile() {

        LogMgr.d(TAG, "loading bluetooth profile ...");

        try {
            minorCoordinate = HttpUtil.getBleProfile(getBuildingId());
        } catch (Exception e) {
            LogMgr.e(TAG, e);
            LogMgr.e(TAG, "this.getBuildingId() = " + getBuildingId());
        }
    }

    /**
     * 符合要求的ibeacon
     * 
     * 1. profile {@link #getBleProfile()} 提供 2. 信号过滤
     */
    private boolean isIBeaconValid(IBeacon ibeacon) {
        // 设置过滤的rssi中和挑选小于此rssi的ibeacon，防止信号震荡
        if (minorCoordinate != null && minorCoordinate.containsKey(ibeacon.getMinor())
                && (ibeacon.getRssi() <= -55 && ibeacon.getRssi() >= -75)) {
            // Reached only for a beacon whose minor is in the profile and whose RSSI lies in [-75,
            // -55], both ends included; -54 or -76 is rejected.
            return true;
        }
        return false;
    }

    /**
     * 
     * 
     * <pre>
     * 动态Mac地址 与 静态Mac地址不同
     * 汇总所有iBeacon的minor，并计算所有minor的平均Rssi
     * </pre>
     */
    private void calculateAverageRssi() {
        if (!unfilteredIBeaconList.isEmpty()) {
            // 启用定位成功
            located = true;
            for (IBeacon iBeacon : unfilteredIBeaconList) {
                int minor = iBeacon.getMinor();
                boolean minorExists = averageRssiByMinor.containsKey(minor);

                if (minorExists) {
                    // 既然存在minor，就可以进行总数的相加叠加
                    minorCount.put(minor, minorCount.get(minor) + 1);
                    // 此时要累计每一个minor出现的Rssi的总和
                    int rssiSum = (averageRssiByMinor.get(minor) + (iBeacon.getRssi()));
                    averageRssiByMinor.put(minor, rssiSum);
                } else {
                    // 此时没有出现过此minor,则需要把当前的rssi 设置进hashmap
                    averageRssiByMinor.put(minor, iBeacon.getRssi());
                    minorCount.put(minor, 1);
                }
            }
            // 开始计算平均rssi
            if (!minorCount.isEmpty()) {
                for (int mid : minorCount.keySet()) {
                    int count = minorCount.get(mid);
                    LogMgr.d(TAG, "this.averageRssiByMinor.get(mid) = " + averageRssiByMinor.get(mid) + " " + "count = " + count);
                    // The division is integer, so it truncates toward zero before Math.ceil sees
                    // it; a sum of -131 over 2 samples becomes -65.
                    averageRssiByMinor.put(mid, (int) Math.ceil((averageRssiByMinor.get(mid)) / count));
                }
            }
            LogMgr.d(TAG, "this.averageRssiByMinor = " + averageRssiByMinor.toString());
        }
    }

    /**
     * 按照 minor计算平均rssi，滤掉奇异点信号
     */
    private void parseAverageRssi() {
        // Overwrites each current minor's entry with its trimmed average; with an empty buffer the
        // map is left untouched, which calculate reads as no beacons.
        if (!unfilteredIBeaconList.isEmpty()) {

            // 根据UUID,Major过滤后所有minor集合
            minorList = getMinorList();

            for (int i : minorList) {
                averageRssiByMinor.put(i, filterIBeacons(i));
            }

            LogMgr.d(TAG, "this.averageRssiByMinor : " + averageRssiByMinor);
        }
    }

    /**
     * 1. 计算出平均rssi最强的minor 2. 按照信号最强的标签不停切换 3. 切换至新的信标时，满足rssi阀值，只处理最强的信标，否则信号抖差
     */
    private void calculate() {

        LogMgr.d(TAG, "-->  begin calculate");

        int maxRssi = Integer.MIN_VALUE;
        // 平均rssi最强的minor
        int minor = -1;
        // 最终的位置结果
        Coordinate coordinate = getCoordinate();

        // Non-empty when parseAverageRssi found buffered beacons this cycle; the branch ends by
        // clearing the map and both buffers.
        if (!averageRssiByMinor.isEmpty()) {

            coordinate.setLevel(Coordinate.Level.BLE);

            for (int key : averageRssiByMinor.keySet()) {
                // <= lets a later key with an equal average win, so ties follow HashMap iteration
                // order. Example: averages {3: -62, 7: -60} pick minor 7.
                if (maxRssi <= averageRssiByMinor.get(key)) {
                    maxRssi = averageRssiByMinor.get(key);
                    minor = key;
                }
            }
            LogMgr.d(TAG, "平均rssi最强的minor： " + minor);

            // When the strongest beacon is the one last attached, the code below falls back to it
            // only if the beacon nearest the last published position is a different one.
            LogMgr.d(TAG, "minor： " + minor + ", lastMinor: " + lastMinor);

            // 此出判断一个逻辑即 单调问题，无论面对恶劣的信号质量，总得把应该滑向的位置输出出来，即使上一次也为此位置
            // 技术的角度也需要这个初始化， 比如静置的惯性导航，最终结果的reset状态是不动的，reset交给 输出终函数
            if (minor == lastMinor) {
                // 当平均rssi最强的minor等于了上一次定位的minor,那么出现了震荡信号
                // 举个例子：最强的的minor在第一次循环的时候的平均rssi是-70左右居多（也有可能出现-62的最差情况），
                // 那么本次最强的平均rssi也是-62到-70之间变化，unfilteredIBeaconList中没有满足要定位的信标则
                // averageRssiByMinor中为空
                // 获得当前离beacon最短的距离
                int nearestMinor = findNearestBeacon();

                // 若nearestMinor不是最近的beacon，则停留在当前位置; 当然实际上一直都是不动的！振荡信号在过滤后就向下个大点移动了，这就是恶劣极点信号应该的结果
                if (nearestMinor != -1) {
                    // 此处是判断信号最强与已知最近，但第一次处理时是相等的(因函数未跳出)

                    // 由于滤掉了minor信标的信号，只能获得上一次的位置（不可能是今后所有的，只有一组数据不做此任一操作，才能认为是上一次的）
                    if (minor != nearestMinor && averageRssiByMinor.get(minor) != null) {
                        // 重置成功启用的标志位
                        located = true;
                        // 停留在当前位置
                        lastMinor = minor;
                        // 获取信号最强的位置
                        coordinate = getCoordinateByMinor(minor);
                        // getCoordinateByMinor returns the profile's own entry, so this debug text
                        // stays on that entry and on the stored coordinate.
                        coordinate.setDebugInfo("inertial too far, back to the last beacon:" + minor);
                        setCoordinate(coordinate);

                        LocationPublisher.getInstance().publish(coordinate);
                    }

                    LogMgr.d(TAG, "this. minor： " + minor + " lastMinor: " + lastMinor + " nearestMinor: " + nearestMinor);
                } else {
                    if (coordinate != null)
                        coordinate.setDebugInfo("the same beacon: " + minor);
                }
            } else {
                // 有可能在恶劣的情况下，没有符合的minor.但是必须最后总要有一个切换
                // 否则假设trs没那么友好呢？不能假设在上一个地方设置阀值，当然good精度其实需要在这里 if 即可
                if (averageRssiByMinor.get(minor) != null && averageRssiByMinor.get(minor) >= -73) {
                    // 重置成功启用的标志位
                    located = true;
                    // 第一次是相等的
                    lastMinor = minor;
                    // 获取信号最强的位置
                    coordinate = getCoordinateByMinor(minor);
                    // Reached only for a new strongest beacon averaging at least -73; at -74 the
                    // switch is skipped and the previous coordinate copy is kept.
                    coordinate.setDebugInfo("attach to a new beacon: " + minor);
                    setCoordinate(coordinate);
                }
            }

            // Once any beacon has been attached, each cycle with beacons publishes, re-sending the
            // previous coordinate when no switch happened.
            if (coordinate != null && lastMinor != -1) {
                LocationPublisher.getInstance().publish(coordinate);
            }

            // Buffers are cleared only here, so samples from all five windows of a cycle feed one
            // calculation.
            minorCount.clear();
            averageRssiByMinor.clear();
            unfilteredIBeaconList.clear();
        } else {
            // 用来定位时进行联合比较, 多心跳停止定位块是否有激链机制
            located = false;
            // Nothing is published in this case; the debug text goes on the local value, which is
            // not stored.
            coordinate.setDebugInfo("no beacons around");
        }
    }

    /**
     * Compares only x and y of each profile beacon with the last published coordinate and returns
     * the closest minor, or -1 when nothing was published or the profile is empty; minorCoordinate
     * is non-null here because beacons pass isIBeaconValid only once it is loaded.
     */
    private int findNearestBeacon() {

        Coordinate lastCoor = LocationPublisher.getInstance().getLastCoordinate();

        if (lastCoor != null) {
            float x = lastCoor.getX();
            float y = lastCoor.getY();
            Coordinate beaconCoordinate = null;

            int nearestMinor = -1;
            double distance = Float.MAX_VALUE;
            double distanceTmp;

            for (int minor : minorCoordinate.keySet()) {
                beaconCoordinate = minorCoordinate.get(minor);
                // 比较各个beacon与上次坐标位置的距离，找到距离最近的
                distanceTmp = Math.pow(beaconCoordinate.getX() - x, 2) + Math.pow(beaconCoordinate.getY() - y, 2);
                distanceTmp = Math.sqrt(distanceTmp);

                if (distanceTmp < distance) {
                    distance = distanceTmp;
                    nearestMinor = minor;
                }
            }
            LogMgr.d(TAG, "find the shortest distance is " + distance);

            return nearestMinor;
        }
        return -1;
    }

    /**
     * Gives the straight-line x/y distance from the last published coordinate to the given beacon,
     * or -1 when nothing has been published yet.
     */
    @SuppressWarnings("unused")
    private float distanceToBeacon(int minor) {

        float dist = -1;
        Coordinate lastCoor = LocationPublisher.getInstance().getLastCoordinate();

        if (lastCoor == null) {
            return dist;
        }

        float x = lastCoor.getX();
        float y = lastCoor.getY();
        Coordinate beaconCoordinate = null;

        double distanceTmp;

        beaconCoordinate = minorCoordinate.get(minor);
        // 计算该beacon与上次坐标位置的距离
        distanceTmp = Math.pow(beaconCoordinate.getX() - x, 2) + Math.pow(beaconCoordinate.getY() - y, 2);
        distanceTmp = Math.sqrt(distanceTmp);

        LogMgr.d(TAG, "find the shortest distance is " + distanceTmp);

        dist = (float) distanceTmp;

        return dist;
    }

    /**
     * <pre>
     * 过滤同一minor的元组
     * 取平均rssi时，去掉rssi最大，最小的极值，然后取剩下的平均值
     * </pre>
     */
    private int filterIBeacons(int minor) {
        List<IBeacon> beaconListByMinor = new ArrayList<IBeacon>();
        int rssiSum = 0;
        // 按照minor挑选ibeacon
        for (IBeacon iBeacon : unfilteredIBeaconList) {
            if (minor == iBeacon.getMinor()) {
                beaconListByMinor.add(iBeacon);
            }
        }

        LogMgr.d(TAG, "beaconListByMinor before filter: " + beaconListByMinor);

        // With three or more samples the first and last after sorting are dropped, so five samples
        // leave three; removing the last index before index 0 keeps that index valid.
        int length = beaconListByMinor.size();
        if (length >= 3) {
            Collections.sort(beaconListByMinor);
            beaconListByMinor.remove(length - 1);
            beaconListByMinor.remove(0);
        }

        LogMgr.d(TAG, "beaconListByMinor after filter: " + beaconListByMinor);

        for (IBeacon beacon : beaconListByMinor) {
            rssiSum += beacon.getRssi();
        }

        // The list is non-empty because the minor was taken from this same buffer; integer
        // division truncates toward zero, so -193 over 3 gives -64 and Math.ceil changes nothing.
        int averageRssi = (int) Math.ceil(rssiSum / beaconListByMinor.size());

        LogMgr.d(TAG, "minor, averageRssi : " + minor + " ~ " + averageRssi);

        return averageRssi;
    }

    /**
     * 获得iBeacon中包含的所有minor号
     */
    private ArrayList<Integer> getMinorList() {
        // Distinct minors in the order first seen in the buffer.
        ArrayList<Integer> minorList = new ArrayList<Integer>();
        for (IBeacon iBeacon : unfilteredIBeaconList) {
            int minor = iBeacon.getMinor();
            if (minorList.isEmpty() || !minorList.contains(minor)) {
                minorList.add(minor);
            }
        }

        LogMgr.d(TAG, "minorList: " + minorList);

        return minorList;
    }

    private Coordinate getCoordinateByMinor(int minor) {
        return minorCoordinate.get(minor);
    }

    private void setCoordinate(Coordinate coordinate) {
        synchronized (coordinateLock) {
            this.coordinate = coordinate;
        }
    }

    public Coordinate getCoordinate() {
        synchronized (coordinateLock) {
            // Returns a new Coordinate before the first attach, otherwise a clone of the stored
            // one.
            return this.coordinate == null ? new Coordinate() : this.coordinate.clone();
        }
    }

    /**
     * 启动定位主动逻辑的线程和惯导线程
     */
    public void start() {
        // Each call creates a new Worker; an earlier one, seeing worker != this, leaves after its
        // current window.
        started = true;

        worker = new Worker();
        worker.start();

        if (inertialNav != null) {
            inertialNav.start();
        }
        LogMgr.d(TAG, "enable BluetoothLocation ...");
    }

    /**
     * 停止定位逻辑和惯导线程
     */
    public void stop() {
        // Only clears the flag; the worker finishes its current window, including stopLeScan,
        // before leaving the loop.
        started = false;

        if (inertialNav != null) {
            inertialNav.stop();
        }
        LogMgr.d(TAG, "disable BluetoothLocation ...");
    }

    private class Worker extends Thread {

        @Override
        public void run() {
            LogMgr.d(TAG, "begin run BluetoothLocation thread ...");
            // The profile is fetched on this thread at start, and again while it is missing,
            // because it makes network calls.
            getBleProfile();
            while (started && worker == this) {
                scanCount++;
                // Each window starts a scan, sleeps SCAN_BLE_INTERVAL_TIME (1000 ms) and stops it,
                // so beacons arrive in one-second bursts.
                LogMgr.d(TAG, "-->  startLeScan returns " + bluetoothAdapter.startLeScan(callback));
                LogMgr.d(TAG, "-->  startLeScan. scanCount = " + scanCount);
                Utils.sleep(SCAN_BLE_INTERVAL_TIME);
                bluetoothAdapter.stopLeScan(callback);
                LogMgr.d(TAG, "-->  stopLeScan. scanCount = " + scanCount);

                // Every fifth window, about five seconds, the profile is retried if still missing
                // and one calculation runs; the worker check skips this for a retired thread.
                if (scanCount % SCAN_BLE_COUNT == 0 && worker == this) {
                    if (minorCoordinate == null) {
                        getBleProfile();
                    }
                    parseAverageRssi();
                    calculate();
                    scanCount = 0;
                }

            }
            LogMgr.d(TAG, "quit run BluetoothLocation thread ...");
        }
    }

}
