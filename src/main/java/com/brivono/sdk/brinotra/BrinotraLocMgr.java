/*
 * Relays indoor positioning from a bound local location service to registered listeners. Public
 * calls only post messages to a handler on the main looper, which binds or unbinds the service and
 * keeps separate lists of single-shot and navigation listeners. It starts the service when a
 * listener is added and stops it once both lists are empty. Service callbacks store their newest
 * values in shared fields and post a message, and the handler then fans that data out to the
 * listener lists. initService supplies the location type passed to every start and stop call and
 * also triggers the bind.
 */
package com.brivono.sdk.brinotra;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.brivono.sdk.Config.LocationConfig;
import com.brivono.sdk.bean.LocationInfo;
import com.brivono.sdk.interfaces.OnLocationDataChangeListener;
import com.brivono.sdk.brinotra.bluetooth.bean.ServerBeaconInfo;
import com.brivono.sdk.brinotra.wifi.bean.ApInfo;
import com.brivono.sdk.util.Common;
import com.brivono.sdk.util.LocationEnum;

import java.util.ArrayList;
import java.util.List;

public class BrinotraLocMgr {
    private String TAG = BrinotraLocMgr.class.getSimpleName();
    /**
     * Lazily created by getInstance and kept for the process lifetime; nothing here resets it to
     * null.
     */
    private static BrinotraLocMgr mInstance;
    private OnLocationDataChangeListener singleListener;
    private OnLocationDataChangeListener navListener;
    /**
     * Stays null until onServiceConnected runs, so every use checks for null first; start requests
     * made before then are acted on by the connection callback instead.
     */
    private BrinotraLocationService server;
    private Context context;
    /**
     * Non-null exactly between a bind in onBind and the unbind on DESTORY, so it doubles as the
     * is-bound flag for both.
     */
    private ServiceConnection connection;
    //开启导航定位
    private static int NAV_START = 0;
    //开启单次定位
    private static int SINGLE_START = 1;
    //停止导航定位
    private static int NAV_STOP = 2;
    //停止单次定位
    private static int SINGLE_STOP = 3;
    //注销
    private static int DESTORY = 4;
    //定位位置
    private static int LOCATION = 5;
    //初始化
    private static int INIT = 6;
    //获取BEACON数据
    private static int BEACONS = 7;
    //获取AP信号
    private static int AP = 8;
    //获取点位信号
    private static int LOC = 9;
    //返回角度
    private static int ANGLE = 10;
    /**
     * Each start message appends one entry and each stop removes the newest one. Starting the same
     * listener twice therefore stores it twice, and it then receives every callback twice.
     */
    private List<OnLocationDataChangeListener> singleLocationList;
    private List<OnLocationDataChangeListener> navLocationList;
    /**
     * Latest-value slots written by the service callbacks and read later by the handler; a newer
     * callback overwrites a value the handler has not yet delivered.
     */
    private LocationInfo mLocationInfo;
    private List<ServerBeaconInfo> mServerBeaconInfoList;
    private List<ApInfo> mApInfoList;
    private LocationEnum.LocationType mLocationType;
    private String message = "";
    private float angle = 0;

    /**
     * These are only written when Common.isDebug is set; otherwise they stay at 0 and listeners
     * receive (0, 0) alongside every location.
     */
    private double inertialX = 0, inertialY = 0;//惯性坐标
    private double dontCorrectingInertialX = 0, dontCorrectingInertialY = 0;//未修正的惯性坐标
    private double locX = 0, locY = 0;//未经处理的点位

    /**
     * Locking on the class object makes concurrent first calls create a single instance.
     */
    public static BrinotraLocMgr getInstance() {
        synchronized (BrinotraLocMgr.class) {
            if (mInstance == null) {
                mInstance = new BrinotraLocMgr();
            }
        }
        return mInstance;
    }

    public BrinotraLocMgr() {
        // Kept for the bindService and unbindService calls, so LocationConfig must hold a usable
        // context before the first getInstance.
        context = LocationConfig.getContext();
        singleLocationList = new ArrayList<OnLocationDataChangeListener>();
        navLocationList = new ArrayList<OnLocationDataChangeListener>();
    }

    /**
     * Runs only on the handler thread via INIT, so the connection check and its assignment cannot
     * interleave.
     */
    private void onBind() {
        Common.println(TAG, "onBind");
        if (connection != null) {
            return; // already bound; a second initService must not leak another connection
        }
        connection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                Common.println(TAG, "onServiceDisconnected:");
            }

            @Override
            public void onServiceConnected(ComponentName arg0, IBinder arg1) {
                server = ((BrinotraLocationService.LocalBinder) arg1).getService();
                Common.println(TAG, "onServiceConnected:" + String.valueOf(server));
                // Covers starts posted before the bind finished: those listeners are already in
                // the lists, so the service is started here. With both lists empty it waits for a
                // start message.
                if (singleLocationList.size() > 0 || navLocationList.size() > 0) {
                    setOnLocationDataChangeListener();
                    server.onStart(mLocationType);
                }
            }
        };
        Intent setver = new Intent(context, BrinotraLocationService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the result arrives
        // asynchronously in onServiceConnected.
        context.bindService(setver, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Hands the service a new anonymous listener on each call; it is called right before every
     * onStart so the service always reports back into this manager.
     */
    private void setOnLocationDataChangeListener() {
        Common.println(TAG, "setOnLocationDataChangeListener:server:" + server);
        if (server != null) {
            server.setOnLocationDataChangeListener(new OnLocationDataChangeListener() {
                @Override
                public void onLocationInertialChanged(float x, float y) {
                    if (Common.isDebug) {
                        inertialX = x;
                        inertialY = y;
                    }
                }

                @Override
                public void onDontCorrectingInertialChanged(float x, float y) {
                    if (Common.isDebug) {
                        dontCorrectingInertialX = x;
                        dontCorrectingInertialY = y;
                    }
                }

                @Override
                public void onLocationChanged(LocationEnum.LocationStatus status, LocationInfo loc) {
                    // Unlike the other callbacks, final locations are stored and posted whether or
                    // not debug mode is on.
                    mLocationInfo = loc;
                    // Posting rather than calling listeners directly makes delivery happen on the
                    // main thread.
                    mHandler.sendEmptyMessage(LOCATION);
                }

                @Override
                public void onScanBeaconList(List<ServerBeaconInfo> serverBeaconInfoList, String message) {
                    if (Common.isDebug) {
                        mServerBeaconInfoList = serverBeaconInfoList;
                        BrinotraLocMgr.this.message = message;
                        mHandler.sendEmptyMessage(BEACONS);
                    }
                }

                @Override
                public void onLocation(float x, float y) {
                    if (Common.isDebug) {
                        locX = x;
                        locY = y;
                        mHandler.sendEmptyMessage(LOC);
                    }
                }

                @Override
                public void onScanAPList(List<ApInfo> mScanAP, String message) {
                    if (Common.isDebug) {
                        mApInfoList = mScanAP;
                        BrinotraLocMgr.this.message = message;
                        mHandler.sendEmptyMessage(AP);
                    }
                }

                @Override
                public void onAngleChanged(float angle) {
                    if (Common.isDebug) {
                        BrinotraLocMgr.this.angle = angle;
                        mHandler.sendEmptyMessage(ANGLE);
                    }
                }
            });
        }
    }

    /**
     * All commands and all deliveries run on this single main-looper handler, so list changes and
     * iteration never overlap.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == NAV_START) {
                Common.println(TAG, "NAV_START");
                // The listener is added even while the service is not yet bound. In that case the
                // service is started by onServiceConnected once the bind completes.
                navLocationList.add((OnLocationDataChangeListener) msg.obj);
                if (server != null) {
                    setOnLocationDataChangeListener();
                    server.onStart(mLocationType);
                }
            } else if (msg.what == SINGLE_START) {
                Common.println(TAG, "SINGLE_START");
                // Example: startSingleLocation(A) before the bind completes stores A here with
                // server still null; the service starts later in onServiceConnected.
                singleLocationList.add((OnLocationDataChangeListener) msg.obj);
                if (server != null) {
                    setOnLocationDataChangeListener();
                    server.onStart(mLocationType);
                }
            } else if (msg.what == NAV_STOP) {
                stop(NAV_STOP);
            } else if (msg.what == SINGLE_STOP) {
                stop(SINGLE_STOP);
            } else if (msg.what == DESTORY) {
                Common.println(TAG, "onDestroy");
                if (server != null) {
                    server.onStop(mLocationType);
                }
                // Unbinds the connection created in onBind, if any.
                if (connection != null) {
                    context.unbindService(connection);
                    connection = null;
                }
            } else if (msg.what == LOCATION) {
                // Every single listener gets three calls in order: the location with status
                // LOCATION_OK, then the corrected inertial point, then the uncorrected inertial
                // point.
                if (singleLocationList != null && singleLocationList.size() > 0) {
                    for (int i = 0; i < singleLocationList.size(); i++) {
                        singleLocationList.get(i).onLocationChanged(LocationEnum.LocationStatus.LOCATION_OK, mLocationInfo);
                        singleLocationList.get(i).onLocationInertialChanged((float) inertialX, (float) inertialY);
                        singleLocationList.get(i).onDontCorrectingInertialChanged((float) dontCorrectingInertialX, (float) dontCorrectingInertialY);
                    }
                }
                // Navigation listeners get the same three calls after all single listeners have
                // been served.
                if (navLocationList != null && navLocationList.size() > 0) {
                    for (int i = 0; i < navLocationList.size(); i++) {
                        navLocationList.get(i).onLocationChanged(LocationEnum.LocationStatus.LOCATION_OK, mLocationInfo);
                        navLocationList.get(i).onLocationInertialChanged((float) inertialX, (float) inertialY);
                        navLocationList.get(i).onDontCorrectingInertialChanged((float) dontCorrectingInertialX, (float) dontCorrectingInertialY);
                    }
                }
            } else if (msg.what == INIT) {
                Common.println(TAG, "initService:" + String.valueOf(server));
                onBind();
            } else if (msg.what == BEACONS) {
                // Beacon, AP, raw-point and angle data go only to navigation listeners, never to
                // single ones.
                if (navLocationList != null && navLocationList.size() > 0) {
                    for (int i = 0; i < navLocationList.size(); i++) {
                        navLocationList.get(i).onScanBeaconList(mServerBeaconInfoList, message);
                    }
                }
            } else if (msg.what == AP) {
                if (navLocationList != null && navLocationList.size() > 0) {
                    for (int i = 0; i < navLocationList.size(); i++) {
                        navLocationList.get(i).onScanAPList(mApInfoList, message);
                    }
                }
            } else if (msg.what == LOC) {
                if (navLocationList != null && navLocationList.size() > 0) {
                    for (int i = 0; i < navLocationList.size(); i++) {
                        navLocationList.get(i).onLocation((float) locX, (float) locY);
                    }
                }
            } else if (msg.what == ANGLE) {
                if (navLocationList != null && navLocationList.size() > 0) {
                    for (int i = 0; i < navLocationList.size(); i++) {
                        navLocationList.get(i).onAngleChanged(angle);
                    }
                }
            }
            // Drops any queued messages of the same type, except start and stop commands. The payload
            // lives in shared fields that always hold the newest value, so a burst of updates is
            // handled once with the latest data rather than replayed.
            if (msg.what > SINGLE_STOP) {
                mHandler.removeMessages(msg.what);
            }
        }
    };

    /**
     * Stops the service and unbinds, but leaves both listener lists and server as they were. After
     * a later initService rebind, onServiceConnected restarts the service if listeners remain.
     */
    public void onDestroy() {
        mHandler.sendEmptyMessage(DESTORY);
    }

    /**
     * The type is stored synchronously, so a start posted right after this call already sees it.
     */
    public void initService(LocationEnum.LocationType type) {
        mLocationType = type;
        mHandler.sendEmptyMessage(INIT);
    }

    public void startSingleLocation(OnLocationDataChangeListener listener) {
        this.singleListener = listener;
        // The listener travels as the message object; the handler adds it to the list, not this
        // field.
        mHandler.obtainMessage(SINGLE_START, listener).sendToTarget();
    }

    public void stopSingleLocation() {
        mHandler.sendEmptyMessage(SINGLE_STOP);
    }

    public void startNavLocation(OnLocationDataChangeListener listener) {
        this.navListener = listener;
        mHandler.obtainMessage(NAV_START, listener).sendToTarget();
    }

    public void stopNavLocation() {
        mHandler.sendEmptyMessage(NAV_STOP);
    }

    /**
     * Removes the most recently added listener of the given kind, not a particular one. Example:
     * nav starts A then B, and one stopNavLocation removes B. If a single listener is still
     * active, the service keeps running. It is stopped only when both lists end up empty.
     */
    private void stop(int type) {
        Common.println(TAG, "stop:type:" + type);
        if (type == SINGLE_STOP) {
            // On an empty list nothing is removed, but the both-empty check below still runs and
            // may call onStop again.
            if (singleLocationList != null && singleLocationList.size() > 0)
                singleLocationList.remove(singleLocationList.size() - 1);
        } else if (type == NAV_STOP) {
            if (navLocationList != null && navLocationList.size() > 0)
                navLocationList.remove(navLocationList.size() - 1);
        }

        if (singleLocationList.size() == 0 && navLocationList.size() == 0) {
            if (server != null) {
                server.onStop(mLocationType);
            }
        }
    }
}
