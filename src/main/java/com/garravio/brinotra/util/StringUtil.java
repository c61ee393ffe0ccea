/*
 * Lazily creates one shared instance that keeps the application context and reads string resources
 * through it. The first caller's Context decides which application context is kept, and the
 * Context passed on later calls is ignored.
 */
package com.garravio.brinotra.util;

import android.content.Context;

/**
 * 读取字符串资源(按当前语言设置)
 */
public class StringUtil {

    private static StringUtil mInstance = null;

    private Context context;

    private StringUtil(Context context) {
        this.context = context;
    }

    public static synchronized StringUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new StringUtil(context.getApplicationContext());
        }
        return mInstance;
    }

    public String getString(int resId) {
        return context.getResources().getString(resId);
    }
}
