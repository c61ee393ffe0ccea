/*
 * Connects an indoor location engine to OnDataChangeListener subscribers through one shared
 * instance. Callers register with startNavLocation or startSingleLocation. Each adds to one of two
 * listener lists, registers an engine callback if none is held, and starts the engine on a
 * background thread. Each engine callback stores the latest RMLocation and posts a what code to a
 * main-looper Handler. The Handler either shows an error text or converts the fix to floor,
 * coordinates and mall id and sends it to both lists. Stop requests pass through the same Handler
 * and a polling timer, and the engine is stopped once both lists are empty.
 */
package com.garravio.webcore.location.rtmap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.garravio.webcore.location.bean.LocInfo;
import com.garravio.webcore.location.interfaces.OnDataChangeListener;
import com.garravio.webcore.location.util.LocationConfig;
import com.garravio.webcore.location.util.LocationEnum;
import com.garravio.webcore.util.Common;
import com.jalbemex.common.model.RMLocation;
import com.jalbemex.location.LocationApp;
import com.jalbemex.location.utils.RMLocationListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RtmapLocMgr {

    private String TAG = RtmapLocMgr.class.getSimpleName();

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static RtmapLocMgr mInstance = null;

    private Context mContext = null;

    /**
     * Filled by startNavLocation. stopLocation removes from the end, so the most recently added
     * listener goes first, whichever caller asked to stop.
     */
    private List<OnDataChangeListener> mNavListenerList = null;

    private List<OnDataChangeListener> mSingleListenerList = null;

    private RMLocationListener mLocationListener = null;

    /**
     * Set on the first engine callback, even one carrying a null location, and not cleared here.
     * stop waits on it before removing listeners.
     */
    private boolean isLocationResult = false;


    private boolean isNavStart = false;

    private boolean isSingleStart = false;

    /**
     * These are message what codes for mHandler. stop reuses the two stop codes as its type
     * argument.
     */
    private static int NAV_STOP = 2;

    private static int SINGLE_STOP = 3;

    private static int LOCATION = 4;

    private static int MESSAGE = 5;

    /**
     * Latest fix from the engine callback thread. The LOCATION branch reads whatever is stored
     * when it runs, not the value at posting time.
     */
    private RMLocation mRMLocation;

    /**
     * Error text written by the callback before it posts MESSAGE. A later callback can overwrite
     * it before the Handler shows it.
     */
    private String msg;

    private RtmapLocMgr() {
        mContext = LocationConfig.getContext();
        this.mNavListenerList = new ArrayList<>();
        this.mSingleListenerList = new ArrayList<>();
        // Field initializers, including mHandler, run before this body, so the callback registered
        // here already has a Handler to post to.
        initLocation();
    }


    /**
     * Bound to the main looper, so list iteration, toasts and stop scheduling start on the main
     * thread whichever thread posted.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == NAV_STOP) {
                stop(NAV_STOP);
            } else if (msg.what == SINGLE_STOP) {
                stop(SINGLE_STOP);
            } else if (msg.what == LOCATION) {
                LocInfo loc = new LocInfo();
                int fid = getFid(mRMLocation.getFloorID());
                float x = getX(mRMLocation.getCoordX());
                float y = getY(mRMLocation.getCoordY());

                Common.println("原始楼层:" + mRMLocation.getFloorID() + "转换前:X:" + mRMLocation.getCoordX() + ":y:" + mRMLocation.getCoordY());

                // The axes swap here: the converted y feeds the new x, and the converted x feeds
                // the new y. For raw coordinates 45000 and -30000, getX gives 45 and getY gives
                // 30, so x1 = 88 - 30 = 58 and y1 = 45 - 7 = 38.
                float x1 = transformationX(y);
                float y1 = transformationY(x);

                Common.Toast(mContext, TAG, "原始楼层:" + mRMLocation.getFloorID() + " -- " + "转换后楼层ID:" + fid + " -建筑物id: " + mRMLocation.buildID + " --:转换为米X:" + x + ":转换为米Y:" + y + ":转换为艾逛X:" + x1 + ":转换艾逛Y:" + y1);
                loc.setFid(fid);
                loc.setX(x1);
                loc.setY(y1);
                // LocationConfig.getMid() must hold a decimal integer string, or parseInt throws
                // NumberFormatException on the main thread.
                loc.setMallID(Integer.parseInt(buildToMid(mRMLocation.buildID)));
                // Both lists receive the same LocInfo instance with status LOCATION_OK.
                for (int i = 0; i < mNavListenerList.size(); i++) {
                    OnDataChangeListener listener = mNavListenerList.get(i);
                    listener.onLocationChanged(LocationEnum.LocationStatus.LOCATION_OK, loc);
                }
                for (int i = 0; i < mSingleListenerList.size(); i++) {
                    OnDataChangeListener listener = mSingleListenerList.get(i);
                    listener.onLocationChanged(LocationEnum.LocationStatus.LOCATION_OK, loc);
                }
            } else if (msg.what == MESSAGE) {
                Common.Toast(mContext, TAG, RtmapLocMgr.this.msg);
            }
            // Drops queued duplicates of fixes and messages, so a burst of them is handled once
            // per pass; every stop request is kept.
            if (msg.what != NAV_STOP && msg.what != SINGLE_STOP) {
                mHandler.removeMessages(msg.what);
            }
        }
    };

    private Timer mTimer = null;

    private TimerTask mTask = null;

    /**
     * Locking on the class keeps two first calls from building two instances, each of which would
     * register its own engine callback.
     */
    public static RtmapLocMgr getInstance() {
        synchronized (RtmapLocMgr.class) {
            if (null == mInstance)
                mInstance = new RtmapLocMgr();
            return mInstance;
        }
    }

    private float getX(float x) {
        return (float) x / 1000;
    }

    private float getY(float y) {
        // The negative divisor flips the sign, so -30000 becomes 30.0.
        return (float) y / -1000;
    }

    private float transformationY(float x) {
        return x - 7;
    }

    private float transformationX(float y) {
        return 88 - Math.abs(y);
    }

    // Floor ids of the form 1xxxx map to negative (basement) floors, others to floors above ground
    private int getFid(int n) {
        // Worked values: 10020 gives -(20)/10 = -2, 20030 gives 30/10 - 1 = 2, and 0 or below
        // gives 0.
        if (n <= 0) {
            return 0;
        } else if (n / 10000 == 1) {
            return -(n % 10000) / 10;
        } else {
            return (n % 20000) / 10 - 1;
        }

    }

    private void initLocation() {
        // The guard prevents a second registration while a callback is already held.
        if (mLocationListener == null) {
            mLocationListener = new RMLocationListener() {
                @Override
                public void onReceiveLocation(RMLocation m) {
                    isLocationResult = true;
                    Common.println("定位回调:" + m);
                    if (m != null) {
                        mRMLocation = m;
                        int errCode = mRMLocation.getError();
                        Common.println("定位回调:errCode:" + errCode);
                        // Each nonzero code, listed or not, becomes a MESSAGE with its text. Only
                        // 0 posts LOCATION.
                        if (errCode == 1) {
                            msg = "定位数据异常 : " + errCode;
                            mHandler.sendEmptyMessage(MESSAGE);
                        } else if (errCode == 2) {
                            msg = "服务器问题: " + errCode;
                            mHandler.sendEmptyMessage(MESSAGE);
                        } else if (errCode == 3) {
                            msg = "传感器数据问题: " + errCode;
                            mHandler.sendEmptyMessage(MESSAGE);
                        } else if (errCode == 4) {
                            msg = "服务器忙:" + errCode;
                            mHandler.sendEmptyMessage(MESSAGE);
                        } else if (errCode == 5) {
                            msg = "无当前建筑物定位数据:" + errCode;
                            mHandler.sendEmptyMessage(MESSAGE);
                        } else if (errCode == 11) {
                            msg = "建筑物判断错误:" + errCode;
                            mHandler.sendEmptyMessage(MESSAGE);
                        } else if (errCode == 601) {
                            msg = "license验证失败:" + errCode;
                            mHandler.sendEmptyMessage(MESSAGE);
                        } else if (errCode == -1) {
                            msg = "-1 错误" + errCode;
                            mHandler.sendEmptyMessage(MESSAGE);
                        } else if (errCode == 0) {
                            mHandler.sendEmptyMessage(LOCATION);
                        } else {
                            msg = "-1 错误" + errCode;
                            mHandler.sendEmptyMessage(MESSAGE);
                        }


                    }
                }

            };
            // Registered when no listener is held; stopLocation unregisters and clears it, and the
            // next start registers a new one.
            LocationApp.getInstance().registerLocationListener(mLocationListener);
        }
    }

    public void startNavLocation(OnDataChangeListener onDataChangeListener) {
        if (mNavListenerList == null) {
            this.mNavListenerList = new ArrayList<>();
        }
        // Duplicates are not checked, so adding the same listener twice delivers each fix to it
        // twice and needs two stops to remove.
        this.mNavListenerList.add(onDataChangeListener);
        initLocation();
        if (!isNavStart) {
            // Engine init and start run off the caller's thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Common.println(TAG, "startNavLocation");
                    LocationApp.getInstance().init(mContext);
                    LocationApp.getInstance().start();
                }
            }).start();
        }
    }

    public void startSingleLocation(OnDataChangeListener onDataChangeListener) {
        if (mSingleListenerList == null) {
            this.mSingleListenerList = new ArrayList<>();
        }
        this.mSingleListenerList.add(onDataChangeListener);
        initLocation();
        Common.println(TAG, "startSingleLocation:" + this.mSingleListenerList.size());
        if (!isSingleStart) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LocationApp.getInstance().init(mContext);
                    LocationApp.getInstance().start();
                }
            }).start();
        }
    }

    /**
     * Only posts a message. The removal happens later on the timer thread, once a fix has been
     * seen.
     */
    public void stopSingleLocation() {
        mHandler.sendEmptyMessage(SINGLE_STOP);

    }

    public void stopNavLocation() {
        mHandler.sendEmptyMessage(NAV_STOP);

    }

    public void stop(final int type) {
        // Polls every 1000 ms, starting immediately, and keeps ticking until an engine callback
        // has arrived. Once isLocationResult is true, the first tick removes a listener and
        // cancels both task and timer. Each call makes its own Timer, so mTimer and mTask refer
        // only to the latest one.
        final Timer timer = new Timer();
        mTimer = timer;
        mTask = new TimerTask() {
            @Override
            public void run() {
                Common.println(TAG, "定时器:" + isLocationResult);
                if (isLocationResult) {
                    stopLocation(type);
                    timer.cancel();
                    cancel();
                }
            }
        };
        mTimer.schedule(mTask, 0, 1000);
    }

    private void stopLocation(int type) {
        if (type == SINGLE_STOP) {
            if (mSingleListenerList != null && mSingleListenerList.size() > 0) {
                mSingleListenerList.remove(mSingleListenerList.size() - 1);
            }
            Common.println("单步停止:" + mSingleListenerList.size());
        } else if (type == NAV_STOP) {
            if (mNavListenerList != null && mNavListenerList.size() > 0) {
                mNavListenerList.remove(mNavListenerList.size() - 1);
            }
            Common.println("连续停止:" + mNavListenerList.size());
        }

        // Reached for either type. The engine is shut down only when no listener of either kind
        // remains.
        if (mSingleListenerList.size() == 0 && mNavListenerList.size() == 0) {
            Common.println("全部停止");
            isNavStart = false;
            isSingleStart = false;
            // Captures the listener before nulling the field, so the background thread unregisters
            // the old one while a later start can register a fresh one.
            final RMLocationListener listener = mLocationListener;
            mLocationListener = null;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LocationApp.getInstance().stop();
                    LocationApp.getInstance().unRegisterLocationListener(listener);
                }
            }).start();
        }


    }

    private String buildToMid(String build) {
        String mid = LocationConfig.getMid();
        // One build id maps to a fixed mid. Any other build, including an empty or null one, falls
        // back to the configured mid.
        if (!TextUtils.isEmpty(build) && build.trim().equals("861300010010300002")) {
            mid = "10187";
            return mid;
        }
        return mid;
    }


}
