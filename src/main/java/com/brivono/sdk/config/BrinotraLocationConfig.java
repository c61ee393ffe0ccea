/*
 * Process-wide holder for location settings: mall ID (default empty), correction angle (default
 * -1.0), debug flag and the Android Context, all reached through a lazily created singleton.
 */
package com.brivono.sdk.config;

import android.content.Context;

public final class BrinotraLocationConfig {
    /**商场ID*/
    private String mid = "";
    /**偏差角度*/
    private double angle = -1.0d;
    /**测试联调的标识*/
    private boolean isDebug = false;
    private static BrinotraLocationConfig instance;
    private Context context;
    /**
     * Static and public, so setMode and direct writes change one shared value for every caller,
     * whichever instance they hold.
     */
    public static String mode = "0";

    public static BrinotraLocationConfig getInstance() {
        // The second null check inside the lock stops two threads that both saw null from creating
        // two instances.
        if (instance == null) {
            synchronized (BrinotraLocationConfig.class) {
                if (instance == null) {
                    instance = new BrinotraLocationConfig();
                }
            }
        }
        return instance;
    }


    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }
    public Context getContext() {
        return context;
    }

    /**
     * Kept exactly as given; getContext returns null until this has run.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public String getMid() {
        return mid;
    }
    public void setMid(String mid) {
        this.mid = mid;
    }

    public double getAngle() {
        return angle;
    }
    public void setMode(String mode) {
        BrinotraLocationConfig.mode = mode;
    }
    // 设置传感器方位与定位算法的修正偏差
    public void setAngle(double angle) {
        this.angle = angle;
    }
}
