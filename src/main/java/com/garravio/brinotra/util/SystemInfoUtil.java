package com.garravio.brinotra.util;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.garravio.brinotra.data.SharedPreferencesData;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * 系统与设备信息：键盘、Wi-Fi、IP/MAC、设备号、版本号等
 */
public class SystemInfoUtil {

    /** 没有ANDROID_ID时生成并保存的设备唯一id */
    private static final String UNIQUE_ID_KEY = "SystemInfoUtil_unique_id";

    /**
     * 收起软键盘
     */
    public static void closeBoard(Context context) {
        // With no input method service there is nothing to hide, so the method returns quietly.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // Only an Activity has a current focus to take a window token from. For any other Context,
        // or when nothing has focus, the keyboard is left as it is.
        View focus = context instanceof Activity ? ((Activity) context).getCurrentFocus() : null;
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * 模拟按键(例如KEYCODE_DPAD_DOWN把焦点移到下一个输入框)。按键须在非主线程发送
     */
    public static void sendKeyCode(final int keyCode) {
        // Instrumentation.sendKeyDownUpSync must not be called from the main thread, so each call
        // starts a new thread. Exceptions are printed and dropped, so the caller never learns
        // whether the key was delivered.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new Instrumentation().sendKeyDownUpSync(keyCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private static WifiInfo getWifiInfo(Context context) {
        // The manager comes from the application context, so any Context may be passed in. A null
        // manager gives null info, which every caller turns into a fallback value.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    /**
     * 当前连接的Wi-Fi名称(去掉两边的引号)，没有时返回""
     */
    public static String getSSID(Context context) {
        WifiInfo info = getWifiInfo(context);
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null) {
            return "";
        }
        // Only a matching pair of surrounding quotes is removed: "\"MallWiFi\"" becomes MallWiFi.
        // An unquoted name, or a lone quote character, is returned unchanged.
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * 设备唯一id：ANDROID_ID，取不到时用一次生成并保存的UUID
     */
    public static String getUniqueID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // When ANDROID_ID is null or empty, a previously saved id is read first. A random UUID is
        // created and stored only if none is saved, so later calls return the same value.
        if (TextUtils.isEmpty(id)) {
            SharedPreferencesData data = SharedPreferencesData.getInstance(context);
            id = data.getSharedPreferences(UNIQUE_ID_KEY);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                data.setSharedPreferences(UNIQUE_ID_KEY, id);
            }
        }
        return id;
    }

    /**
     * Wi-Fi分配的IP地址，例如192.168.1.10
     */
    public static String getLocalIpAddressByWifi(Context context) {
        WifiInfo info = getWifiInfo(context);
        int ip = info == null ? 0 : info.getIpAddress();
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    /**
     * 本机第一个非回环的IPv4地址，没有时返回""
     */
    public static String getIpAddress(Context context) {
        try {
            // Interfaces and their addresses are walked in enumeration order, and the first
            // non-loopback 4-byte (IPv4) address wins. Any exception while enumerating is printed,
            // and the method then returns "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Wi-Fi的MAC地址，取不到时返回""
     */
    public static String getMacAddress(Context context) {
        WifiInfo info = getWifiInfo(context);
        String mac = info == null ? null : info.getMacAddress();
        return mac == null ? "" : mac;
    }

    /**
     * 设备IMEI，无权限或取不到时返回""
     */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing phone permission surfaces as a SecurityException, which is caught and
            // turned into "", just like a null service or a null id.
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * 本机号码，无权限或取不到时返回""
     */
    public static String getPhoneNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm == null ? null : tm.getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            return "";
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks for no extra package details. NameNotFoundException becomes null, which
            // both version getters turn into "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** 应用版本号(versionCode) */
    public static String getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    /** 应用版本名(versionName) */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** 系统版本，例如"4.4.2" */
    public static String getRELEASE() {
        return Build.VERSION.RELEASE;
    }

    /** 手机型号 */
    public static String getMODEL() {
        return Build.MODEL;
    }

    /** 系统API级别 */
    public static int getSDKCode() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 日期(按天)与今天比较：晚于今天返回1，今天0，早于今天-1；无法解析时返回0
     */
    public static int checkToDate(String toDate) {
        if (TextUtils.isEmpty(toDate)) {
            return 0;
        }
        try {
            // Both sides are parsed with the same yyyy-MM-dd format. Today is formatted and then
            // parsed back, which drops its time of day, so the comparison is by whole day. Text
            // after the date, such as a time, is ignored by parse.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            Date date = sdf.parse(toDate.trim());
            Date today = sdf.parse(sdf.format(new Date()));
            // Date.compareTo returns only -1, 0 or 1, which matches the results documented above.
            return date.compareTo(today);
        } catch (ParseException e) {
            return 0;
        }
    }
}
