/*
 * Static helpers that store three text settings in the shared preference file through
 * SharedPreferencesData, each under its own fixed key: a request URL, a phone MAC address and a
 * deviation angle. Each getter turns a never-saved value (null) into an empty string.
 */
package com.brivono.sdk.data;

import android.content.Context;

public class SettingData {

    /**
     * These are the preference keys; changing one leaves values saved under the old key unreadable
     * by these methods.
     */
    private static String url = "Setting_url";

    private static String mac = "Setting_mac";

    private static String angle = "Setting_angle";

    /**
     * 获取请求链接地址
     *
     * @param context
     * @return 未保存时返回空串
     */
    public static String getUrl(Context context) {
        // The context passed here is used only if the SharedPreferencesData singleton does not
        // exist yet; otherwise the first caller's context is used.
        String value = SharedPreferencesData.getInstance(context)
                .getSharedPreferences(url);
        if (value == null) {
            value = "";
        }
        return value;
    }

    /**
     * 保存请求链接地址
     *
     * @param context
     */
    public static void setUrl(Context context, String values) {
        // The write goes through commit, so a getUrl call that follows sees the new value.
        SharedPreferencesData.getInstance(context).setSharedPreferences(url,
                values);
    }

    /**
     * 获取手机mac地址
     *
     * @param context
     * @return 未保存时返回空串
     */
    public static String getMac(Context context) {
        String value = SharedPreferencesData.getInstance(context)
                .getSharedPreferences(mac);
        if (value == null) {
            value = "";
        }
        return value;
    }

    /**
     * 保存手机mac地址
     *
     * @param context
     */
    public static void setMac(Context context, String values) {
        SharedPreferencesData.getInstance(context).setSharedPreferences(mac,
                values);
    }

    /**
     * 获取偏差角度
     *
     * @param context
     * @return 未保存时返回空串
     */
    public static String getAngle(Context context) {
        // The angle is stored as text; callers must handle the empty string before reading it as a
        // number.
        String value = SharedPreferencesData.getInstance(context)
                .getSharedPreferences(angle);
        if (value == null) {
            value = "";
        }
        return value;
    }

    /**
     * 保存偏差角度
     *
     * @param context
     */
    public static void setAngle(Context context, String values) {
        SharedPreferencesData.getInstance(context).setSharedPreferences(angle,
                values);
    }

}
