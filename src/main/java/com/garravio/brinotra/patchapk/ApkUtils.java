/*
 * Static helpers that read the running app's package name, short name, version code and installed
 * APK path from Context and PackageManager; each lookup failure is logged and mapped to a fallback
 * value instead of thrown.
 */
package com.garravio.brinotra.patchapk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 当前app的包名、名称、版本号和已安装apk的路径（补丁合成新版本时用）。
 */
public class ApkUtils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** app名称：包名的最后一段 */
    public static String getApkName(String packageName) {
        // For example "com.example.app" gives "app"; a name with no dot gives lastIndexOf -1, so
        // substring starts at 0 and the whole name is returned.
        return packageName.substring(packageName.lastIndexOf('.') + 1);
    }

    public static int getVersionNo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A failed lookup returns version code 0.
            return 0;
        }
    }

    /** 已安装的旧版本apk文件路径 */
    public static String getSourceApkPath(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return info.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A failed lookup returns an empty string rather than null, so callers must check it
            // before using it as a file path.
            return "";
        }
    }
}
