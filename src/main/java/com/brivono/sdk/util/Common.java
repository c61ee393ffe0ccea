/*
 * Debug output helpers: println writes "tag:content" to standard output and Toast shows it as a
 * long toast, but both do so only while the static isDebug flag, set through setDebug, is true.
 */
package com.brivono.sdk.util;

import android.content.Context;
import android.widget.Toast;

public class Common {
    public static boolean isDebug = false;

    public static void println(String tag, String content) {
        if (isDebug) {
            System.out.println(tag + ":" + content);
        }
    }

    public static void Toast(Context context, String tag, String content) {
        if (isDebug) {
            Toast.makeText(context, tag + ":" + content, Toast.LENGTH_LONG).show();
        }
    }

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }
}
