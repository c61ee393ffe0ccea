/*
 * Runs a shared, reference-counted location session over a bound LocationService and delivers
 * fixes to caller listeners on the main thread. Callers add OnDataChangeListener objects through
 * the single or nav start methods; the first start runs location() on a new thread, which gets the
 * service through GarvotroLocationServer and registers a coordinate callback and a state listener.
 * Each coordinate is stored in mCoordinate and posted to mHandler, which builds a LocInfo and
 * passes it to every listener in both lists. The stop methods remove listeners, and once both
 * lists are empty the session unregisters, unbinds and resets isStart so the next start binds
 * again. setHeading polls on a Timer until the service is available.
 */
package com.garravio.webcore.location.garvotro;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.garravio.webcore.location.bean.LocInfo;
import com.garravio.webcore.location.interfaces.OnDataChangeListener;
import com.garravio.webcore.location.util.LocationConfig;
import com.garravio.webcore.location.util.LocationEnum;
import com.garravio.webcore.util.Common;
import com.garvotro.loc.interfaces.OnLocationChangedListener;
import com.garvotro.loc.interfaces.OnServiceStateListener;
import com.garvotro.loc.location.Coordinate;
import com.garvotro.loc.location.LocationService;
import com.garvotro.loc.location.StateCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GarvotroLocMgr {
    /**
     * Int forms of the service's StateCode values, stored in mLocationStatus by statusListeners;
     * LOCATION_IDLE is the value before any state is published.
     */
    public static final int LOCATION_OK = 0;
    public static final int LOCATION_FAILURE = 1;
    public static final int LOCATION_SERVER_ERROR = 2;
    public static final int NETWORK_ERROR = 3;
    public static final int NETWORK_TIMEOUT = 4;
    public static final int UNKNOWN_ERROR = 5;
    public static final int ADSORB_ERROR = 6;
    public static final int LOCATION_IDLE = 7;

    private static final String TAG = GarvotroLocMgr.class.getSimpleName();
    private static GarvotroLocMgr mManager = null;
    private static ServiceConnection locConn;
    /**
     * What codes for mHandler: location() posts LOCATION and setHeading posts MESSAGE, while
     * SINGLE_STOP and NAV_STOP also choose the list in stop(int).
     */
    private static int NAV_START = 0, SINGLE_START = 1, NAV_STOP = 2, SINGLE_STOP = 3, LOCATION = 4,
            MESSAGE = 5;
    /**
     * Static copies of the service and connection, taken from GarvotroLocationServer's static
     * fields in initService and set to null by stop and destroyServer.
     */
    private static LocationService mService;
    private Context context;

    /**
     * Hold the listener from the latest start call of each kind; the lists below hold every active
     * one.
     */
    OnDataChangeListener singlelistener;
    OnDataChangeListener navlistener;
    private List<OnDataChangeListener> singleLocList = null;
    private List<OnDataChangeListener> navLocList = null;
    private OnLocationChangedListener changeListener;
    /**
     * Written on the service callback thread and read later on the main thread in handleMessage,
     * so the handler sees the latest fix, not necessarily the one that posted the message.
     */
    private Coordinate mCoordinate;

    /**
     * When true, location() puts the service in simulator and non-adsorb mode and setHeading turns
     * on its debug log.
     */
    private boolean isPeterSimulationLoc = false;

    /**
     * Makes only the first start launch the location thread; it is reset by stop once both lists
     * are empty, by destroyServer, and by location() when no service is found.
     */
    private boolean isStart = false;

    /**
     * Bound to the main looper, so listener callbacks and toasts run on the UI thread whatever
     * thread posted the message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override

        public void handleMessage(Message msg) {
            if (msg.what == NAV_START) {
            } else if (msg.what == SINGLE_START) {
            } else if (msg.what == NAV_STOP) {
            } else if (msg.what == SINGLE_STOP) {
            } else if (msg.what == LOCATION) {
                if (mCoordinate.getStateCode() == StateCode.LOCATION_OK) {
                    // String.valueOf gives "null" for a null reference, so this catches a missing
                    // X or Y; such a fix is dropped and no listener is told.
                    if (String.valueOf(mCoordinate.getX()).equals("null")
                            || String.valueOf(mCoordinate.getY()).equals("null")) {
                        Common.println(TAG, "坐标为空定失败");
                        return;
                    }
                    Common.Toast(context, TAG, "定位成功" + ":楼层id：" + mCoordinate.getFloorId() + ":X"
                            + mCoordinate.getX() + ":Y:" + mCoordinate.getY());
                    Common.println(TAG, "定位成功");
                    LocInfo location = new LocInfo();
                    location.setX(mCoordinate.getX());
                    location.setY(mCoordinate.getY());
                    // Falls back to the configured mall id when the coordinate has none;
                    // Integer.parseInt throws NumberFormatException on a non-numeric id or floor
                    // id, and that exception leaves handleMessage.
                    if (String.valueOf(mCoordinate.getMallId()).equals("null")) {
                        location.setMallID(Integer.parseInt(LocationConfig.getMid()));
                    } else {
                        location.setMallID(Integer.parseInt(mCoordinate.getMallId()));
                    }
                    location.setFid(Integer.parseInt(mCoordinate.getFloorId()));
                    // Single and nav listeners receive the same LocInfo instance.
                    for (int i = 0; i < singleLocList.size(); i++) {
                        singleLocList.get(i).onLocationChanged(LocationEnum.LocationStatus.LOCATION_OK,
                                location);
                    }
                    for (int i = 0; i < navLocList.size(); i++) {
                        navLocList.get(i).onLocationChanged(LocationEnum.LocationStatus.LOCATION_OK, location);
                    }

                } else {
                    Common.println(TAG, "定位失败");
                    Common.Toast(context, TAG, "定位失败");
                }

            } else if (msg.what == MESSAGE) {
                Common.Toast(context, TAG, "角度设置成功");
            }
            // Drops any queued messages with the same code, so a burst of coordinates arriving
            // before this runs is handled once.
            mHandler.removeMessages(msg.what);
        }

    };
    int mLocationStatus = LOCATION_IDLE;
    private OnServiceStateListener statusListeners = new OnServiceStateListener() {

        @Override
        public void publish(StateCode status) {
            // Error states also show a toast; a StateCode not matched here keeps the previous
            // mLocationStatus.
            if (status == StateCode.LOCATION_OK) {
                mLocationStatus = LOCATION_OK;
            } else if (status == StateCode.LOCATION_FAILURE) {
                mLocationStatus = LOCATION_FAILURE;
            } else if (status == StateCode.LOCATION_SERVER_ERROR) {
                Common.Toast(context, TAG, "定位服务出错。");
                mLocationStatus = LOCATION_SERVER_ERROR;
            } else if (status == StateCode.NETWORK_ERROR) {
                Common.Toast(context, TAG, "网络异常。");
                mLocationStatus = NETWORK_ERROR;
            } else if (status == StateCode.NETWORK_TIMEOUT) {
                Common.Toast(context, TAG, "网络超时。");
                mLocationStatus = NETWORK_TIMEOUT;
            } else if (status == StateCode.UNKNOWN_ERROR) {
                Common.Toast(context, TAG, "未知错误。");
                mLocationStatus = UNKNOWN_ERROR;
            } else if (status == StateCode.ADSORB_ERROR) {
                Common.Toast(context, TAG, "吸附失败。");
                mLocationStatus = ADSORB_ERROR;
            }
            Common.println(TAG, "statusListener:" + mLocationStatus);
        }
    };
    private Timer mTimer = null;
    private TimerTask mTask = null;

    /**
     * Takes the Context from LocationConfig, so LocationConfig must already hold one when
     * getInstance is first called.
     */
    private GarvotroLocMgr() {
        context = LocationConfig.getContext();
        singleLocList = new ArrayList<OnDataChangeListener>();
        navLocList = new ArrayList<OnDataChangeListener>();

    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static GarvotroLocMgr getInstance() {
        if (mManager == null) {
            synchronized (GarvotroLocMgr.class) {
                if (mManager == null) {
                    mManager = new GarvotroLocMgr();
                }
            }
        }

        return mManager;
    }

    /**
     * mService and locConn are read before the new bind starts, so they hold what an earlier
     * onServiceConnected stored; the binding started here is only seen by a later initService
     * call, such as the setHeading retries.
     */
    public void initService() {
        mService = GarvotroLocationServer.getLocationService();
        locConn = GarvotroLocationServer.getServiceConnection();
        GarvotroLocationServer.getInstance(context).initService();
    }

    /**
     * Runs on the thread from a start method. If no service is known yet it calls initService, and
     * when that still gives none it clears isStart while the listeners stay in their lists.
     */
    public void location() {
        // 初始化service
        if (mService == null)
            initService();
        Common.println(TAG, "AppId:" + LocationConfig.AppId + ":appName:" + LocationConfig.AppName);
        if (mService != null) {
            if (isPeterSimulationLoc) {
                mService.useSimulator();
                mService.nonAdsorb();
            }
            try {
                // A new callback each call, kept in changeListener so stop and destroyServer
                // unregister the same instance.
                changeListener = new OnLocationChangedListener() {

                    @Override
                    public void onLocationChanged(Coordinate coordinate) {
                        mCoordinate = coordinate;
                        mHandler.sendEmptyMessage(LOCATION);
                    }
                };
                if (mService != null) {
                    mService.registerLocationChangedListener(changeListener);
                    mService.registerServiceStateListener(statusListeners);
                }

            } catch (Exception e) {
                Common.println(TAG, "定位失败：出现异常");
                e.printStackTrace();
            }
        } else {
            isStart = false;
        }
    }

    /**
     * Removes the most recently added listener of the given kind, not a particular caller's: after
     * single starts with A then B, stopSingleLocation removes B. The service is only released when
     * both lists become empty.
     */
    private void stop(int type) {

        if (type == SINGLE_STOP) {
            if (singleLocList != null && singleLocList.size() > 0)
                singleLocList.remove(singleLocList.size() - 1);
        } else if (type == NAV_STOP) {
            if (navLocList != null && navLocList.size() > 0)
                navLocList.remove(navLocList.size() - 1);
        }
        if (singleLocList.size() == 0 && navLocList.size() == 0) {
            if (mService != null && changeListener != null) {
                // 停止定位
                mService.unregisterLocationChangedListener(changeListener);
                mService.unregisterServiceStateListener(statusListeners);
            }
            if (locConn != null) {
                try {
                    // Android throws IllegalArgumentException when the connection is not bound; it
                    // is caught so the fields below are still reset.
                    context.unbindService(locConn);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mService = null;
            locConn = null;
            isStart = false;
        }
    }

    /**
     * Only the call that finds isStart false starts a thread; startSingleLocation(A) then
     * startNavLocation(B) starts one thread, and both A and B receive each fix.
     */
    public void startSingleLocation(final OnDataChangeListener listener) {
        Common.println(TAG, "SINGLE_START");
        singlelistener = listener;
        singleLocList.add(singlelistener);
        if (!isStart) {
            isStart = true;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    location();
                }
            }).start();
        }

    }

    /**
     * Shares the thread and the fixes with single listeners; the separate list only affects which
     * entry stopNavLocation removes.
     */
    public void startNavLocation(final OnDataChangeListener listener) {
        navlistener = listener;
        Common.println(TAG, "NAV_START");
        navLocList.add(navlistener);
        if (!isStart) {
            isStart = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    location();
                }
            }).start();

        }
    }

    public void stopSingleLocation() {
        Common.println(TAG, "SINGLE_STOP");
        stop(SINGLE_STOP);
    }

    public void stopNavLocation() {
        Common.println(TAG, "NAV_STOP");
        stop(NAV_STOP);
    }

    /**
     * Unregisters and unbinds regardless of how many listeners remain, then clears the listener
     * lists and resets isStart so a later start binds again.
     */
    public void destroyServer() {
        Common.println(TAG, "destroyServer:" + locConn);
        // With no connection nothing is unregistered or unbound, but the lists and isStart are
        // still reset below.
        if (locConn != null) {
            if (locConn != null) {
                // 停止定位
                if (mService != null) {
                    mService.unregisterLocationChangedListener(changeListener);
                    mService.unregisterServiceStateListener(statusListeners);
                }

                try {
                    context.unbindService(locConn);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mService = null;
                locConn = null;
            }
        }
        singleLocList.clear();
        navLocList.clear();
        isStart = false;
    }

    /**
     * Retries every second, starting at once, until a service exists, the angle is not -1 and a
     * mall id is set; each failed try calls initService, which binds again. Each call cancels the
     * previous timer before creating a new one and overwriting the fields.
     */
    public void setHeading(final double angle) {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTask = new TimerTask() {

            @Override
            public void run() {
                Common.println(TAG,"设置角度:angle:"+angle+":mid:"+LocationConfig.getMid()+":mService:"+mService);
                if (mService != null && angle != -1 && !TextUtils.isEmpty(LocationConfig.getMid())) {
                    // The success toast is queued before the values are pushed to the service.
                    mHandler.sendEmptyMessage(MESSAGE);
                    Common.println(TAG, "角度设置成功");
                    mService.setHeading(angle);
                    mService.setMallId(LocationConfig.getMid());
                    if (isPeterSimulationLoc) {
                        mService.openDebugLog();
                    }
                    // Cancelling inside run lets this run finish and stops every later one.
                    mTimer.cancel();
                    mTask.cancel();
                } else {
                    // Each failed tick rebinds and refreshes mService from GarvotroLocationServer,
                    // picking up a connection made by an earlier tick's bind.
                    initService();
                    Common.println(TAG, "角度设置失败");
                }

            }
        };
        // No delay and a 1000 ms period, run on the Timer's own thread rather than the main
        // thread.
        mTimer.schedule(mTask, 0, 1000L);
    }
}
