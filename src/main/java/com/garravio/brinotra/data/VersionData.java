/*
 * Persists the state of an app update as strings in SharedPreferencesData: the APK name and
 * download URL, a download task id and the time of the last check. Each setter writes one key and
 * each getter returns "" instead of null, so "" means the value was never stored.
 */
package com.garravio.brinotra.data;

import android.content.Context;

/**
 * APP更新数据
 */
public class VersionData {

    private static final String APK_NAME = "apk_name";//版本升级APK名称
    private static final String APK_URL = "apk_url";//APK地址
    private static final String DOWNLOAD_ID = "download_id";//下载任务ID
    private static final String CHECK_TIME = "check_time";//检查时间

    public static void setApkName(Context mContext, String s) {
        SharedPreferencesData.getInstance(mContext).setSharedPreferences(APK_NAME, s);
    }

    public static String getApkName(Context mContext) {
        String result = SharedPreferencesData.getInstance(mContext).getSharedPreferences(APK_NAME);
        if (result == null) {
            result = "";
        }
        return result;
    }

    public static void setApkUrl(Context mContext, String s) {
        SharedPreferencesData.getInstance(mContext).setSharedPreferences(APK_URL, s);
    }

    public static String getApkUrl(Context mContext) {
        String result = SharedPreferencesData.getInstance(mContext).getSharedPreferences(APK_URL);
        if (result == null) {
            result = "";
        }
        return result;
    }

    /**
     * The id and the check time are both stored as Strings; a caller that needs a number must
     * parse the result and handle "", which getDownloadId and getCheckTime return when nothing was
     * saved.
     */
    public static void setDownloadId(Context mContext, String id) {
        SharedPreferencesData.getInstance(mContext).setSharedPreferences(DOWNLOAD_ID, id);
    }

    public static String getDownloadId(Context mContext) {
        String result = SharedPreferencesData.getInstance(mContext).getSharedPreferences(DOWNLOAD_ID);
        if (result == null) {
            result = "";
        }
        return result;
    }

    public static void setCheckTime(Context mContext, String id) {
        SharedPreferencesData.getInstance(mContext).setSharedPreferences(CHECK_TIME, id);
    }

    public static String getCheckTime(Context mContext) {
        String result = SharedPreferencesData.getInstance(mContext).getSharedPreferences(CHECK_TIME);
        if (result == null) {
            result = "";
        }
        return result;
    }
}
