/*
 * Debug-only output helpers: println and Toast do nothing until setDebug(true) turns on the shared
 * static isDebug flag, and then they print or show "TAG:msg".
 */
package com.brinotra.map.util;

import android.content.Context;
import android.widget.Toast;

public class Common {
    public static boolean isDebug = false;

    public static void println(String TAG, String msg) {
        if (isDebug) {
            System.out.println(TAG + ":" + msg);
        }
    }

    public static void Toast(Context context, String TAG, String msg) {
        if (isDebug) {
            android.widget.Toast.makeText(context, TAG + ":" + msg, Toast.LENGTH_LONG).show();
        }
    }

    public static void setDebug(boolean en) {
        isDebug = en;
    }

}
