/*
 * Wraps android.util.Log behind two static switches: mDevelopMode, off by default, gates the v, d
 * and e calls, and basicLogMode, on by default, gates i and w. With the defaults only info and
 * warning messages are written. Error calls also pass a tab-separated line to printErrorlog.
 */
package com.garvotro.loc.util;

public final class LogMgr {

    /**
     * Public and writable, so any code can switch development logging on; no setter exists.
     */
    public static boolean mDevelopMode = false;
    private static boolean basicLogMode = true;
    private static final String SEPERATE = "=========";

    private LogMgr() {
    }

    public static boolean getBasicLogMode() {
        return basicLogMode;
    }

    /**
     * Same as assigning flag directly.
     */
    public static void setBasicLogMode(boolean flag) {
        if (flag) {
            basicLogMode = true;
        } else {
            basicLogMode = false;
        }
    }

    public static boolean isDevelopMode() {
        return mDevelopMode;
    }

    public static void v(String tag, String msg) {
        if (mDevelopMode) {
            android.util.Log.v(tag, msg);
        }
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (mDevelopMode) {
            android.util.Log.v(tag, msg, tr);
        }
    }

    public static void d(String tag, String msg) {
        if (mDevelopMode) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (mDevelopMode) {
            android.util.Log.d(tag, msg, tr);
        }
    }

    public static void i(String tag, String msg) {
        if (basicLogMode) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (basicLogMode) {
            android.util.Log.w(tag, msg);
        }
    }

    /**
     * With development mode on, tr must not be null, since tr.toString() is called.
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (mDevelopMode) {
            android.util.Log.e(tag, msg, tr);
            printErrorlog(tag + "\t" + msg + "\t" + tr.toString() + "\n");
        }
    }

    public static void d(String tag, Throwable e) {
        if (mDevelopMode) {
            android.util.Log.d(tag, SEPERATE + e.getClass().getSimpleName() + SEPERATE, e);
        }
    }

    /**
     * The message is the class name between separators, e.g. =========IOException=========, with
     * the stack trace taken from e.
     */
    public static void e(String tag, Throwable e) {
        if (mDevelopMode) {
            android.util.Log.e(tag, SEPERATE + e.getClass().getSimpleName() + SEPERATE, e);
            printErrorlog(tag + "\t" + e.toString() + "\n");
        }
    }

    public static void e(String tag, String log) {
        if (mDevelopMode) {
            android.util.Log.e(tag, log);
            printErrorlog(tag + "\t" + log + "\n");
        }
    }

    private static void printErrorlog(String log) {
    }

}
