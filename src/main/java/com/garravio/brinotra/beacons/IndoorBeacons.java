/*
 * Polls indoor position on a fixed interval through a Handler. runBeacons stores the listener and
 * posts the runnable at once. The runnable asks SingleLocation for one location, then posts itself
 * again after time seconds until isStop is set. Each indoor result is turned into a PointF and a
 * floor number and handed to the listener with code 1. stopBeacons ends the loop and stops the
 * shared location request.
 */
package com.garravio.brinotra.beacons;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.widget.Toast;

import com.garravio.brinotra.location.SingleLocation;
import com.garravio.brinotra.util.Common;
import com.brivono.sdk.bean.LocationInfo;

/**
 * 室内定位 ，每15秒请求一次
 * 
 */
public class IndoorBeacons {

    /**
     * Static, so it is shared by every instance. When true, the constructor and each location step
     * show a long Toast.
     */
    public static boolean isToast = false;

    /**
     * Interval in seconds, multiplied by 1000 when rescheduling, so 15 gives 15000 ms between
     * requests.
     */
    private int time = 15;//15秒
    private OnBeaconsListener mListener = null;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so this object must
     * be created on a thread that has a Looper.
     */
    Handler mHandler = new Handler();
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Checked first so that a run already queued when stopBeacons was called neither
            // requests a location nor reschedules itself.
            if (isStop) {
                return;
            }
            innerLoc();
            // Reschedules without waiting for the asynchronous location result, so requests keep a
            // fixed pace.
            mHandler.postDelayed(this, time*1000);
        }
    };
    private String x;

    private String y;

    private String fid;

    private Context context;

    private boolean isStop = false;

    public IndoorBeacons(Context context) {

        this.context = context;
        if (isToast) {
            Toast.makeText(context, "启动围栏推送，" + time + "秒请求一次", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 开始执行IBeacon
     * 
     * @param listener
     */
    public void runBeacons(OnBeaconsListener listener) {

        this.mListener = listener;
        // Clears the stop flag so the loop can restart after stopBeacons. A delay of 0 runs the
        // first request on the handler's next pass.
        isStop = false;
        mHandler.postDelayed(runnable, 0);
    }

    /**
     * 停止执行IBeacon；之后可再次调用runBeacons重新开始
     */
    public void stopBeacons() {

        isStop = true;
        mHandler.removeCallbacks(runnable);
        // Also stops the SingleLocation singleton, which other users of getInstance share.
        SingleLocation.getInstance(context).stopLocation();
    }

    /**
     * 内部定位方法
     */
    private void innerLoc() {

        if (isToast) {
            Toast.makeText(context, "进入定位方法", Toast.LENGTH_LONG).show();
        }

        Common.println("进入定位方法");
        SingleLocation.getInstance(context).requestLocation(new SingleLocation.SingleLocationListener() {

            @Override
            public void onSingleLocationLocation(boolean isIndoor, LocationInfo loc) {

                if (isIndoor) {
                    if (loc != null) {
                        // Stops the request once an indoor fix arrives; the next cycle of the
                        // runnable starts a new one.
                        SingleLocation.getInstance(context).stopLocation();
                        // The values pass through strings and are parsed again below, so fid must
                        // be integer text or Integer.valueOf throws. mListener must already be set
                        // by runBeacons.
                        x = "" + loc.getX();
                        y = "" + loc.getY();
                        fid = "" + loc.getFid();
                        PointF pt = new PointF(Float.valueOf(x), Float.valueOf(y));
                        mListener.onDataDetected(1, pt, Integer.valueOf(fid), null);

                        if (isToast) {
                            Toast.makeText(context, "Beacons定位成功楼层" + fid + ":X坐标:" + x + ":" + "Y坐标:" + y, Toast.LENGTH_LONG).show();
                        }
                    }
                } else { 
                    // Non-indoor results only produce an optional Toast; the listener is not
                    // called.
                    if (isToast) {
                        Toast.makeText(context, "定位失败", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    // 计算两点间距离
    private int calDistance (double x1, double y1, int floorid, double x2, double y2, int floorid2) {
        // Plane distance, truncated to int. Between floors, each floor step adds 3.0 units on a
        // third axis. Example: (0,0) and (3,4) on the same floor give 5, and one floor apart give
        // sqrt(34) ≈ 5.83, which becomes 5.
        double dis = Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));

        if (floorid != floorid2) {
            dis = Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2) + Math.pow((floorid - floorid2) * 3.0, 2));
        }
        return (int) dis;
    }
}
