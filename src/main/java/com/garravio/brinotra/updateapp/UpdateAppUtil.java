/*
 * Helpers for the update download: network checks through ConnectivityManager, the
 * package-specific download directory on external storage, and per-key sizes kept in a private
 * preferences file, used to record downloaded bytes and total length.
 */
package com.garravio.brinotra.updateapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;

/**
 * 升级下载用到的网络状态、下载目录和断点记录（已下载大小、总长度）。
 */
public class UpdateAppUtil {

    private static final String PREFS_NAME = "update_app_size";

    private Context context;

    public UpdateAppUtil(Context context) {
        this.context = context;
    }

    /** 是否有可用的网络连接 */
    public boolean isNetworkConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        // A network that is present but not available counts as disconnected.
        return info != null && info.isAvailable();
    }

    /** 当前网络类型（ConnectivityManager.TYPE_*），没有网络时为-1 */
    public int getConnectedType() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            return info.getType();
        }
        // -1 stands for no usable network, so callers can compare it with the TYPE_* constants.
        return -1;
    }

    private NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** 安装包下载目录，以"/"结尾 */
    public String getPath() {
        // One directory per package name; callers append the apk file name to this path.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/update/"
                + context.getPackageName() + "/";
    }

    /** 删除下载目录中的安装包 */
    public void delAPK(String apkName) {
        File file = new File(getPath() + apkName);
        if (file.exists()) {
            file.delete();
        }
    }

    public int readSize(String key) {
        // An unknown key reads as 0, meaning nothing recorded. The stored long is narrowed to int.
        return (int) getPreferences().getLong(key, 0);
    }

    public void writeSize(String key, long size) {
        // commit writes synchronously, so the value is saved before this call returns.
        getPreferences().edit().putLong(key, size).commit();
    }

    public void delSize(String key) {
        getPreferences().edit().remove(key).commit();
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
