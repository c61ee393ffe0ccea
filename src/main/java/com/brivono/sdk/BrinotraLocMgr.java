/*
 * Keeps one shared manager that binds BrinotraLocationService and relays its updates to two
 * listener lists, single-location and navigation. Every public call only posts a message code to
 * mHandler on the main looper. The service callback only stores the newest values in fields before
 * posting a code. As a result, all list changes and listener calls happen in handleMessage on the
 * main thread. Single listeners get location and inertial values; navigation listeners also get
 * beacon, AP, raw position and angle updates, which the callback forwards only in debug mode.
 * Until initService has bound the service, start calls only record listeners.
 */
package com.brivono.sdk;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.brivono.sdk.bean.BrinotraLocInfo;
import com.brivono.sdk.bluetooth.bean.BrinotraLocServerBeaconInfo;
import com.brivono.sdk.config.BrinotraLocationConfig;
import com.brivono.sdk.interfaces.OnLocationDataChangeListener;
import com.brivono.sdk.util.Common;
import com.brivono.sdk.util.BrinotraLocationEnum;
import com.brivono.sdk.wifi.bean.ServerApInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位入口类
 * @ClassName: BrinotraLocMgr
 *
 */
public class BrinotraLocMgr {

    private String TAG = BrinotraLocMgr.class.getSimpleName();
    private static BrinotraLocMgr mInstance = null;
    private Context context;
    private BrinotraLocInfo mLocationInfo;
    /**
     * Message codes for mHandler, whose numeric order matters: handleMessage removes queued
     * duplicates only for codes above SINGLE_STOP (3), so start and stop requests are never
     * dropped while DESTORY through ANGLE are coalesced.
     */
    private static int NAV_START = 0x00;
    private static int SINGLE_START = 0x01;
    private static int NAV_STOP = 0x02;
    private static int SINGLE_STOP = 0x03;
    private static int DESTORY = 0x04;
    private static int LOCATION = 0x05;
    private static int INIT = 0x06;
    private static int BEACONS = 0x07;
    private static int AP = 0x08;
    private static int LOC = 0x09;
    private static int ANGLE = 10;

    /**
     * The service callback writes the values below and handleMessage reads them later, so each
     * callback overwrites the last and only the newest reaches listeners; message is shared by the
     * beacon and AP callbacks, so a queued BEACONS message can carry text set by a later AP
     * callback.
     */
    private String message = "";
    private float angle = 0;
    /**
     * Set only in debug mode and posting no message of their own, the inertial values travel with
     * the next LOCATION dispatch and stay 0 otherwise.
     */
    private double inertialX = 0;
    private double inertialY = 0;
    private double dontCorrectingInertialX = 0;
    private double dontCorrectingInertialY = 0;
    private double locX = 0;
    private double locY = 0;
    private String locFid = "";
    private List<BrinotraLocServerBeaconInfo> mServerBeaconInfoList;
    private List<ServerApInfo> mApInfoList;

    private BrinotraLocationEnum.BrinotraLocationType mLocationType;
    /**
     * Current binding; onBind unbinds and replaces it, and DESTORY unbinds and sets it to null.
     */
    private ServiceConnection connection;
    /**
     * Set in onServiceConnected from the local binder and null until then, hence the null checks
     * at each use; destroy does not clear it.
     */
    private BrinotraLocationService server;
    // 普通定位回调
    private List<OnLocationDataChangeListener> singleLocationList;
    // 导航定位回调
    private List<OnLocationDataChangeListener> navLocationList;

    private OnLocationDataChangeListener singleListener;
    private OnLocationDataChangeListener navListener;

    /**
     * Creates the instance lazily under the class lock, so concurrent first calls produce one
     * instance.
     */
    public static BrinotraLocMgr getInstance() {
        synchronized (BrinotraLocMgr.class) {
            if (null == mInstance) {
                mInstance = new BrinotraLocMgr();
            }
        }
        return mInstance;
    }

    public BrinotraLocMgr() {
        // Needs BrinotraLocationConfig to hold a context before the first getInstance call.
        context = BrinotraLocationConfig.getInstance().getContext();
        // Both lists start empty and act as stacks: stop removes the last entry, not a particular
        // listener, so starting A then B and stopping once leaves A registered.
        singleLocationList = new ArrayList<>();
        navLocationList = new ArrayList<>();
    }


    /**
     * Runs once server is set: registers this manager's callback on the service, initialises the
     * service with the type stored by initService, then registers the callback again.
     */
    private void init() {
        setOnLocationDataChangeListener();
        server.init(mLocationType);
        if(server != null){
            setOnLocationDataChangeListener();
        }
    }

    /**
     * Drops any earlier binding, then binds with BIND_AUTO_CREATE so the system creates the
     * service if needed; init runs from onServiceConnected, and also at once when server is
     * already set from an earlier connection.
     */
    private void onBind() {
        Common.println(TAG, "onBind");
        if (connection != null) {
            context.unbindService(connection);
        }
        connection = new ServiceConnection(){

            @Override
            public void onServiceDisconnected(ComponentName arg0)
            {
                Common.println(TAG, "onServiceDisconnected:");
            }


            @Override
            public void onServiceConnected(ComponentName componentName, IBinder binder)
            {
                // The cast requires the binder to be the service's LocalBinder, which holds only
                // when the service runs in this process.
                server = ((BrinotraLocationService.LocalBinder) binder)
                        .getService();
                init();
                Common.println(TAG, "onServiceConnected:" + String.valueOf(server));
            }
        };
        //绑定服务
        Intent setver = new Intent(context, BrinotraLocationService.class);
        context.bindService(setver, connection, Context.BIND_AUTO_CREATE);
        if(server != null){
            Common.println(TAG, "二次启动:");
            init();
        }
    }

    /**
     * Looks among at most 40 entries from getRunningServices for one whose class name equals
     * serviceName, returning false for an empty list or no match; with more than 40 running
     * services the target can be missed, and INIT would then bind again.
     */
    public boolean isServiceWork(Context mContext, String serviceName) {
        boolean isWork = false;
        ActivityManager myAM = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE) ;
        List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(40) ;
        if (myList.size() <= 0) {
            return false ;
        }
        for (int i = 0; i < myList.size(); i++) {
            String mName = myList.get(i).service.getClassName().toString() ;
            if (mName.equals(serviceName)) {
                isWork = true ;
                break ;
            }
        }
        return isWork;
    }

    /**
     * Installs the callback through which the service reports data; each method only stores values
     * and posts a code, so the listener lists are touched only by handleMessage on the main
     * thread, whatever thread the service calls from.
     */
    private void setOnLocationDataChangeListener() {
        Common.println(TAG, "setOnLocationDataChangeListener:server:" + server);
        if(server != null){
            server.setOnLocationDataChangeListener(new OnLocationDataChangeListener() {

                @Override
                public void onLocationInertialChanged(final float x, final float y) {
                    if(BrinotraLocationConfig.getInstance().isDebug()) {
                        inertialX = x;
                        inertialY = y;
                    }
                }

                @Override
                public void onLocationChanged(BrinotraLocationEnum.BrinotraLocationStatus status, BrinotraLocInfo loc) {
                    // Stored in every mode, unlike the debug-only callbacks; the service's status
                    // argument is dropped, and listeners always receive LOCATION_OK.
                    mLocationInfo = loc;
                    mHandler.sendEmptyMessage(LOCATION);
                }

                @Override
                public void onScanBeaconList(List<BrinotraLocServerBeaconInfo> serverBeaconInfoList, String str) {
                    if(BrinotraLocationConfig.getInstance().isDebug()) {
                        mServerBeaconInfoList = serverBeaconInfoList;
                        message = str;
                        mHandler.sendEmptyMessage(BEACONS);
                    }
                }

                @Override
                public void onLocation(float x, float y, String fid) {
                    if(BrinotraLocationConfig.getInstance().isDebug()) {
                        locX = x;
                        locY = y;
                        locFid = fid;
                        mHandler.sendEmptyMessage(LOC);
                    }
                }

                @Override
                public void onScanAPList(List<ServerApInfo> mScanAP, String str) {
                    if(BrinotraLocationConfig.getInstance().isDebug()) {
                        mApInfoList = mScanAP;
                        message = str;
                        mHandler.sendEmptyMessage(AP);
                    }
                }

                @Override
                public void onAngleChanged(float d) {
                    if(BrinotraLocationConfig.getInstance().isDebug()) {
                        angle = d;
                        mHandler.sendEmptyMessage(ANGLE);
                    }
                }
            });
        }

    }

    /**
     * Stops the service and unbinds through the handler; the listener lists and the server
     * reference are kept.
     */
    public void onDestroy() {
        mHandler.sendEmptyMessage(DESTORY);
    }

    /**
     * Stores the type first so INIT and the later init call use it; binding happens only when
     * isServiceWork does not find the service running.
     */
    public void initService(BrinotraLocationEnum.BrinotraLocationType type) {
        this.mLocationType = type;
        mHandler.sendEmptyMessage(INIT);
    }


    /**
     * The listener travels with its SINGLE_START message, so quick calls each add their own.
     */
    public void startSingleLocation(OnLocationDataChangeListener mListener) {
        this.singleListener = mListener;
        mHandler.obtainMessage(SINGLE_START, mListener).sendToTarget();
    }

    /**
     * Removes the most recently added single listener, whichever one it was.
     */
    public void stopSingleLocation() {
        mHandler.sendEmptyMessage(SINGLE_STOP);
    }

    public void startNavLocation(OnLocationDataChangeListener mListener) {
        Common.println(TAG, "startNavLocation");
        this.navListener = mListener;
        mHandler.obtainMessage(NAV_START, mListener).sendToTarget();
    }

    public void stopNavLocation() {
        mHandler.sendEmptyMessage(NAV_STOP);
    }

    /**
     * Pops the last listener of the given kind if there is one, then stops the service when both
     * lists are empty. Example: single [A], nav [B, C]; NAV_STOP leaves nav [B] and the service
     * keeps running. A stop with both lists already empty still calls onStop if server is set.
     */
    private void stop(int STOP_TYPE) {
        if (STOP_TYPE == SINGLE_STOP) {
            if (null != singleLocationList && singleLocationList.size() > 0) {
                singleLocationList.remove(singleLocationList.size() - 1);
            }
        } else if (STOP_TYPE == NAV_STOP) {
            if (null != navLocationList && navLocationList.size() > 0) {
                navLocationList.remove(navLocationList.size() - 1);
            }
        }
        if (singleLocationList.size() == 0 && navLocationList.size() == 0) {
            if(server != null) {
                server.onStop(mLocationType);
            }
        }
    }

    /**
     * Bound to the main looper, so every case below runs on the UI thread in the order messages
     * were posted.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == NAV_START) {
                Common.println(TAG, "NAV_START:server:" + String.valueOf(server));
                navLocationList.add((OnLocationDataChangeListener) msg.obj);
                // Restarts the service only if it reports not started, so a second start leaves a
                // running service alone.
                if(server != null && !server.isStart()) {
                    server.onRestart(mLocationType);
                }
            } else if (msg.what == SINGLE_START) {
                Common.println(TAG, "SINGLE_START:server:" + String.valueOf(server));
                singleLocationList.add((OnLocationDataChangeListener) msg.obj);
                if(server != null && !server.isStart()) {
                    server.onRestart(mLocationType);
                }
                // Posts LOCATION so the new listener gets the last stored location at once; every
                // listener in both lists receives it again, and nothing is sent while
                // mLocationInfo is still null.
                mHandler.sendEmptyMessage(LOCATION);
            } else if (msg.what == NAV_STOP) {
                stop(NAV_STOP);
            } else if (msg.what == SINGLE_STOP) {
                stop(SINGLE_STOP);
            } else if (msg.what == DESTORY) {
                Common.println(TAG, "onDestroy");
                if(server != null) {
                    server.onStop(mLocationType);
                }
                // Clearing connection makes a later onBind skip its unbind step.
                if (connection != null) {
                    context.unbindService(connection);
                    connection = null;
                }
            } else if (msg.what == LOCATION) {
                Common.println(TAG, "singleLocationList:size" + singleLocationList.size()
                        + ":navLocationList:size:" + navLocationList.size());
                if (null != singleLocationList && singleLocationList.size() > 0) {
                    if (null != mLocationInfo) {
                        for (int i = 0; i < singleLocationList.size(); i++) {
                            singleLocationList.get(i).onLocationChanged(BrinotraLocationEnum.BrinotraLocationStatus.LOCATION_OK,
                                    mLocationInfo);
                            singleLocationList.get(i).onLocationInertialChanged((float)inertialX, (float)inertialY);
                        }
                    }
                }
                if (null != navLocationList && navLocationList.size() > 0) {
                    if (null != mLocationInfo) {
                        for (int i = 0; i < navLocationList.size(); i++) {
                            navLocationList.get(i).onLocationChanged(BrinotraLocationEnum.BrinotraLocationStatus.LOCATION_OK,
                                    mLocationInfo);
                            navLocationList.get(i).onLocationInertialChanged((float)inertialX, (float)inertialY);
                        }
                    }
                }
            } else if (msg.what == INIT) {
                Common.println(TAG, "initService:" + String.valueOf(server));
                // Binds only when the service is not already listed as running.
                if(!isServiceWork(context, BrinotraLocationService.class.getName())) {
                    onBind();
                }
            } else if (msg.what == BEACONS) {
                // Beacon, AP, raw position and angle updates go to navigation listeners only.
                if (null != navLocationList && navLocationList.size() > 0) {
                    for (int i = 0; i < navLocationList.size(); i++) {
                        navLocationList.get(i).onScanBeaconList(mServerBeaconInfoList, message);
                    }
                }
            } else if (msg.what == AP) {
                if (null != navLocationList && navLocationList.size() > 0) {
                    for (int i = 0; i < navLocationList.size(); i++) {
                        navLocationList.get(i).onScanAPList(mApInfoList, message);
                    }
                }
            } else if (msg.what == LOC) {
                if (null != navLocationList && navLocationList.size() > 0) {
                    for (int i = 0; i < navLocationList.size(); i++) {
                        navLocationList.get(i).onLocation((float)locX, (float)locY, locFid);
                    }
                }
            } else if (msg.what == ANGLE) {
                if (null != navLocationList && navLocationList.size() > 0) {
                    for (int i = 0; i < navLocationList.size(); i++) {
                        navLocationList.get(i).onAngleChanged(angle);
                    }
                }
            }
            // Drops queued duplicates of this message code, except start and stop commands, so a
            // burst of updates becomes one delivery of the newest stored values.
            if (msg.what > SINGLE_STOP) {
                // With the codes above, this covers DESTORY (4) through ANGLE (10), INIT included.
                mHandler.removeMessages(msg.what);
            }
        }
    };



}
