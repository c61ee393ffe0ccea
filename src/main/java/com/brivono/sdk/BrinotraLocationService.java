/*
 * Runs an Android service for indoor positioning: a Bluetooth or Wi-Fi module produces absolute
 * fixes, and an inertial module fills in positions between them. Clients bind through LocalBinder,
 * register a listener, call init with a positioning type, then onStart; onStop and onDestroy halt
 * the modules. Each absolute fix goes through locationResult, which snaps it to path data when
 * that data exists and then either seeds or resets the inertial tracker. Inertial updates are
 * snapped the same way, using the floor and mall id from the last fix, then reported to the
 * listener and fed back to the inertial and radio modules. isStart decides whether radio fixes are
 * processed at all.
 */
package com.brivono.sdk;

import static com.brivono.sdk.util.BrinotraLocationEnum.BrinotraLocationStatus.BLUETOOTH_ERROR;
import static com.brivono.sdk.util.BrinotraLocationEnum.BrinotraLocationStatus.LOCATION_OK;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.brivono.sdk.adsorption.Absorption;
import com.brivono.sdk.bean.MallcoAbsorptionInfo;
import com.brivono.sdk.bean.BrinotraLocInfo;
import com.brivono.sdk.bluetooth.BluetoothLocation;
import com.brivono.sdk.bluetooth.Scan;
import com.brivono.sdk.bluetooth.bean.BrinotraLocServerBeaconInfo;
import com.brivono.sdk.config.BrinotraLocationConfig;
import com.brivono.sdk.data.AdsorptionData;
import com.brivono.sdk.inertia.Inertial;
import com.brivono.sdk.interfaces.OnLocationDataChangeListener;
import com.brivono.sdk.util.Common;
import com.brivono.sdk.util.BrinotraLocationEnum.BrinotraLocationType;
import com.brivono.sdk.wifi.WifiLocation;
import com.brivono.sdk.wifi.bean.ServerApInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName com.brivono.sdk.BrinotraLocationService
 * <p/>
 * 定位启动Service
 * <p/>
 */

public class BrinotraLocationService extends Service {

    private String TAG = BrinotraLocationService.class.getSimpleName();

    /**
     * AndroidAPI18以上的蓝牙定位模块
     */
    private BluetoothLocation mBluetoothLocation;

    /**
     * 启动标识：true表示启动，false表示停止
     */
    private boolean isStart = false;

    /**
     * WIFI定位
     */
    private WifiLocation mWifiLocation;

    /**
     * Singleton taken in onCreate and then used by init, locationResult, onStop and onDestroy.
     */
    private Inertial mInertial;

    /**
     * The same binder instance is returned from every onBind call.
     */
    private IBinder binder = new LocalBinder();

    /**
     * 楼层
     */
    private int fid = 0;
    /**
     * fid and mid are copied from the last accepted absolute fix onto every inertial point, and
     * stay 0 until the first fix is accepted.
     */
    private int mid = 0;

    /**
     * 蓝牙的回调函数
     */
    Scan.BluetoothLocationListener mBluetoothLocationListener = new Scan.BluetoothLocationListener() {
        @Override
        public void onBluetoothLocation(BrinotraLocInfo mLocationInfo) {
            // Fixes that arrive while stopped are dropped whole, so fid and mid keep their old
            // values.
            if (isStart) {
                fid = mLocationInfo.getFid();
                mid = mLocationInfo.getMallID();
                locationResult(mLocationInfo);
            }
        }

        @Override
        public void onScanBeaconList(
                List<BrinotraLocServerBeaconInfo> mServerBeaconInfoList,
                String time) {
            // Scan lists are forwarded whether or not positioning is started.
            mOnLocationDataChangeListener.onScanBeaconList(mServerBeaconInfoList, time);
        }

        @Override
        public void onLocation(BrinotraLocInfo mLocInfo) {
            // This position goes straight to the listener without snapping or inertial handling;
            // the floor is sent as its decimal string, so fid 3 becomes "3".
            mOnLocationDataChangeListener.onLocation((float) mLocInfo.getX(),
                    (float) mLocInfo.getY(), mLocInfo.getFid() + "");
        }
    };

    /**
     * WIFI的回调函数
     */
    WifiLocation.WifiLocationListener mWifiLocationListener = new WifiLocation.WifiLocationListener() {

        @Override
        public void onWifiLocation(BrinotraLocInfo mLocationInfo) {
            // Same handling as the Bluetooth fix callback: cache floor and mall, then run
            // locationResult.
            if (isStart) {
                fid = mLocationInfo.getFid();
                mid = mLocationInfo.getMallID();
                locationResult(mLocationInfo);
            }

        }

        @Override
        public void onScanAPList(List<ServerApInfo> mScanAP, String time) {
            // Forwarded whether or not positioning is started.
            mOnLocationDataChangeListener.onScanAPList(mScanAP, time);

        }

        @Override
        public void onLocation(BrinotraLocInfo mLocInfo) {
            Common.println(TAG, "定位楼层" + mLocInfo.getFid());
            mOnLocationDataChangeListener.onLocation((float) mLocInfo.getX(),
                    (float) mLocInfo.getY(), mLocInfo.getFid() + "");
        }
    };

    private HashMap<Integer, MallcoAbsorptionInfo> mPathHashMap;

    private AdsorptionData mPathData;

    /**
     * 吸附路径回调函数
     */
    AdsorptionData.AdsorptionDataListener mAdsorptionDataListener = new AdsorptionData.AdsorptionDataListener() {

        @Override
        public void onAdsorptionData(HashMap<Integer, MallcoAbsorptionInfo> mHashMap) {
            // Replaces the whole map reference; until the first callback the map is null and
            // positions are passed on unsnapped.
            mPathHashMap = mHashMap;
        }

    };

    /**
     * 惯性数据回调
     */
    private long fristInertialTime = 0;
    /**
     * Window in milliseconds: if the first update sets fristInertialTime to 1000, an update at
     * 1300 gives 300 >= 300, which resets it to 0 so the next update opens a new window.
     */
    private int TIME = 300;
    Inertial.InertialListener mInertialListener = new Inertial.InertialListener() {

        @Override
        public void onInertialChanged(double[] d) {
            // Null arrays are ignored; otherwise d must hold x at index 0 and y at index 1.
            if (d != null) {
                if (fristInertialTime == 0)
                    fristInertialTime = new Date().getTime();
                long secondTime = new Date().getTime();

                LocPoint tempLocPoint = new LocPoint();
                tempLocPoint.setX(d[0]);
                tempLocPoint.setY(d[1]);
                double[] dd;
                double x = d[0], y = d[1];

                BrinotraLocInfo mLocInfo = new BrinotraLocInfo();
                mLocInfo.setX(x);
                mLocInfo.setY(y);
                // The radio modules get the raw, unsnapped inertial position before any snapping
                // is done.
                if (mBluetoothLocation != null)
                    mBluetoothLocation.setLocationInfo(mLocInfo);
                if (mWifiLocation != null)
                    mWifiLocation.setInertialInfo(mLocInfo);

                dd = new double[2];
                // Without path data the coordinates are cast through float, so dd holds
                // float-precision copies of x and y.
                if (mPathHashMap != null) {
                    // Uses the cached fid, because the inertial array carries no floor.
                    dd = Absorption.getInstance().absorb(mPathHashMap, fid, x, y);
                } else {
                    dd[0] = (float) x;
                    dd[1] = (float) y;
                }

                BrinotraLocInfo loc = new BrinotraLocInfo();
                loc.setFid(fid);
                loc.setX(dd[0]);
                loc.setY(dd[1]);
                loc.setMallID(mid);
                // The listener first gets the snapped point as LOCATION_OK, then the raw inertial
                // coordinates cast to float.
                mOnLocationDataChangeListener.onLocationChanged(LOCATION_OK, loc);
                mOnLocationDataChangeListener.onLocationInertialChanged((float) x, (float) y);
                // The snapped position goes back into the inertial module, so the next step starts
                // from the path point.
                mInertial.inertialCorrecting(loc.getX(), loc.getY());

                if (secondTime - fristInertialTime >= TIME) {
                    fristInertialTime = 0;
                }


            }
        }

        // Uncorrected inertial updates are ignored.
        @Override
        public void onDontCorrectingInertialChanged(double[] d) {

        }

        @Override
        public void onAngleChanged(float angle) {
            mOnLocationDataChangeListener.onAngleChanged(angle);
        }
    };

    private OnLocationDataChangeListener mOnLocationDataChangeListener;

    /**
     * 定位放回的函数，位置变动时回调，
     *
     * @param mOnLocationDataChangeListener
     */
    public void setOnLocationDataChangeListener(
            OnLocationDataChangeListener mOnLocationDataChangeListener) {
        // Every callback and the Bluetooth error path call this listener directly, so it must be
        // set before init or onStart.
        this.mOnLocationDataChangeListener = mOnLocationDataChangeListener;
    }

    @Override
    public void onCreate() {
        Common.println(TAG, "onCreate");
        super.onCreate();
        // Both singletons are fetched here so that init, onStop and onDestroy can use them
        // whatever type is chosen.
        mInertial = Inertial.getInstance();
        mPathData = AdsorptionData.getInstance();
    }


    /**
     * 初始化蓝牙定位模块
     */
    private void initBluetoothLocation() {
        // Below API 18 mBluetoothLocation stays null, and a later onStart with BRINOTRA_BT then
        // reports BLUETOOTH_ERROR.
        if (Build.VERSION.SDK_INT >= 18) {// AndroidAPI18才支持蓝牙
            mBluetoothLocation = BluetoothLocation.getInstance();
            mBluetoothLocation.init(mBluetoothLocationListener);
        } else {
            Common.println(TAG,
                    "Your Android version below");
        }
    }

    /**
     * 初始WIFI定位模块
     */
    private void initWifiLocation() {
        mWifiLocation = WifiLocation.getInstance();
        mWifiLocation.init(mWifiLocationListener);
    }

    public void init(BrinotraLocationType type) {
        Common.println(TAG, "init:" + type + ":Mid:"+ BrinotraLocationConfig.getInstance().getMid());
        // Inertial and path data are set up for either type; a type other than BRINOTRA_BT or
        // BRINOTRA_WIFI sets up no radio module.
        mInertial.init();
        mPathData.init(mAdsorptionDataListener);
        if (type == BrinotraLocationType.BRINOTRA_BT) {
            // 定位方式：bluetooth
            initBluetoothLocation();
        } else if (type == BrinotraLocationType.BRINOTRA_WIFI) {
            // 定位方式：wifi
            initWifiLocation();
        }
    }

    /**
     * Holds one coordinate pair for the averaging buffers in pointAverage.
     */
    class LocPoint implements Comparable<LocPoint> {

        private double x = 0;
        private double y = 0;
        private String name = "";

        public double getX() {
            return x;
        }

        public void setX(double x) {
            this.x = x;
        }

        public double getY() {
            return y;
        }

        public void setY(double y) {
            this.y = y;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public int compareTo(LocPoint locPoint) {

            // Points are ordered by x raised to the power y: (2,3) gives 8 and ranks above (3,1),
            // which gives 3; a NaN result, such as from (-2,0.5), makes both tests false and
            // returns 0.
            double l = Math.pow(x, y);
            double l2 = Math.pow(locPoint.x, locPoint.y);
            if (l > l2) {
                return 1;
            } else if (l < l2) {
                return -1;
            }
            return 0;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Common.println(TAG, "onBind");
        return binder;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Common.println(TAG, "onStart");
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    public class LocalBinder extends Binder {
        /**
         * Package-private, so only code in this package can reach the service object through the
         * binder.
         */
        BrinotraLocationService getService() {
            return BrinotraLocationService.this;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Common.println(TAG, "onDestroy");
        // isStart is cleared before teardown so that radio fixes arriving during shutdown are
        // dropped.
        isStart = false;
        if (mBluetoothLocation != null) {
            mBluetoothLocation.onDestroy();
            mBluetoothLocation.onStop(); // 停止掉蓝牙扫描
        }
        if (mWifiLocation != null) {
            mWifiLocation.onStop();
        }
        // The inertial module is stopped, destroyed and has its listener unregistered, in that
        // order.
        mInertial.stopInertial();
        mInertial.onDestroy();
        mInertial.unregisterListener();
    }

    public void onStart(BrinotraLocationType type) {
        Common.println(TAG, "onStart:" + type);
        // Repeated calls while running do nothing; isStart is set before the module starts so that
        // early callbacks are not dropped.
        if (!isStart) {
            isStart = true;
            if (type == BrinotraLocationType.BRINOTRA_BT) {
                // 定位方式：bluetooth
                if (mBluetoothLocation != null) {
                    mBluetoothLocation.onStart();
                } else {
                    // Bluetooth was asked for but never set up, for example below API 18 or after
                    // init with another type, so the error goes out with a null location.
                    mOnLocationDataChangeListener
                            .onLocationChanged(BLUETOOTH_ERROR, null);
                }

            } else if (type == BrinotraLocationType.BRINOTRA_WIFI) {
                // 定位方式：wifi
                mWifiLocation.onStart();
            }
        }
    }

    /**
     * Unlike onStart, this sets isStart without checking its old value and restarts the module on
     * a new thread, so results can arrive before this method returns. A null mBluetoothLocation is
     * skipped without reporting an error.
     */
    public void onRestart(final BrinotraLocationType type) {
        Common.println(TAG, "onRestart");
        isStart = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (type == BrinotraLocationType.BRINOTRA_BT) {
                    // 定位方式：bluetooth
                    if (mBluetoothLocation != null)
                        mBluetoothLocation.onRestart();
                } else if (type == BrinotraLocationType.BRINOTRA_WIFI) {
                    // 定位方式：wifi
                    mWifiLocation.onStart();
                }
            }
        }).start();
    }

    /**
     * 返回是否开启定位
     *
     * @return true表示开始，false表示未开启定位
     */
    public boolean isStart() {
        return isStart;
    }

    public void onStop(BrinotraLocationType type) {
        Common.println(TAG, "onStop");
        // Clearing isStart makes any fix still pending be ignored; the inertial tracker stops for
        // either type.
        isStart = false;
        mInertial.stopInertial();
        if (type == BrinotraLocationType.BRINOTRA_BT) {
            // 定位方式：bluetooth
            if (mBluetoothLocation != null)
                mBluetoothLocation.onStop();
        } else if (type == BrinotraLocationType.BRINOTRA_WIFI) {
            // 定位方式：wifi
            mWifiLocation.onStop();
        }
    }

    /**
     * 定位反回数据
     *
     * @param mLocationInfo
     */
    private void locationResult(BrinotraLocInfo mLocationInfo) {
        Common.println(TAG,
                "定位点:" + (float) mLocationInfo.getX() + ":y:"
                        + (float) mLocationInfo.getY());

        double[] dd;

        // Snaps against the path of the fix's own floor and writes the result back into the same
        // object the radio module passed in.
        if (mPathHashMap != null) {
            dd = Absorption.getInstance().absorb(mPathHashMap,
                    mLocationInfo.getFid(), mLocationInfo.getX(),
                    mLocationInfo.getY());
            mLocationInfo.setX(dd[0]);
            mLocationInfo.setY(dd[1]);
        } else {
            mLocationInfo.setX(mLocationInfo.getX());
            mLocationInfo.setY(mLocationInfo.getY());
        }
        LocPoint tempLocPoint = new LocPoint();
        tempLocPoint.setX(mLocationInfo.getX());
        tempLocPoint.setY(mLocationInfo.getY());

        // Only the first fix after the tracker stops seeds and starts it and goes to the listener
        // directly; later fixes just restart the tracker from the new point, and the listener sees
        // them through the inertial updates.
        if (!mInertial.isStart()) {
            mInertial.setPoint(mLocationInfo.getX(), mLocationInfo.getY());
            mInertial.startInertial(mInertialListener,
                    mLocationInfo.getX(), mLocationInfo.getY());

            mOnLocationDataChangeListener.onLocationChanged(LOCATION_OK, mLocationInfo);
        } else {
            mInertial.restart(mLocationInfo.getX(), mLocationInfo.getY());
        }

    }


    /**
     * 求平均值所用的定位点缓存
     */
    private int size = 7;
    /**
     * listfirst holds the newest points first, at most size of them; listsecond is a sorted copy
     * rebuilt on each call.
     */
    private List<LocPoint> listfirst = new ArrayList<>();
    private List<LocPoint> listsecond = new ArrayList<>();

    /**
     * 定位点，求平均值
     *
     * @param tempLocPoint
     */
    private double[] pointAverage(LocPoint tempLocPoint) {
        double x = tempLocPoint.getX(), y = tempLocPoint.getY();
        // The new point goes to the front, and the trim loop removes entries from the end, which
        // drops the oldest first.
        listfirst.add(0, tempLocPoint);

        if (listfirst.size() > size) {
            for (int i = 0; i < listfirst.size(); i++) {
                if (listfirst.size() == size)
                    break;
                listfirst.remove(listfirst.size() - 1);
            }
        }

        // Until seven points are buffered, the input point is returned unchanged; with seven
        // points whose x values are 1 to 7, x becomes 28 / 7 = 4.
        if (listfirst.size() == size) {
            listsecond.removeAll(listsecond);
            for (int i = 0; i < listfirst.size(); i++) {
                listsecond.add(listfirst.get(i));
            }

            // Sorting does not change the mean, because all points in the window are summed.
            Collections.sort(listsecond);

            x = y = 0;
            for (int i = 0; i < listsecond.size(); i++) {
                x = x + listsecond.get(i).getX();
                y = y + listsecond.get(i).getY();
            }
            x = x / listsecond.size();
            y = y / listsecond.size();

        }

        return new double[]{x, y};
    }

}
