/*
 * Stores and reads a single flag string in SharedPreferencesData under the key "FLAG"; getFlag
 * returns "" when nothing is stored, so an unset flag and an empty one look the same.
 */
package com.garravio.brinotra.data;

import android.content.Context;

/**
 *         微商联盟类
 */
public class WslfData {
    private static String FLAG = "FLAG";// 本地缓存标识符

    public static String getFlag(Context mContext) {
        String result = SharedPreferencesData.getInstance(mContext).getSharedPreferences(FLAG);
        if (result == null) {
            result = "";
        }
        return result;
    }

    public static void setFlag(Context mContext, String s) {
        SharedPreferencesData.getInstance(mContext).setSharedPreferences(FLAG, s);
    }
}
