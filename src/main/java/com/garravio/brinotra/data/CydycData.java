/*
 * Stores six Cydyc values (shop id, device MAC, URL, IP, phone number and key), each as a string
 * under its own CydycData_ key in SharedPreferencesData. Each setter writes one key and each
 * getter reads that same key back; no value is checked or derived from another. Unlike most stores
 * in this package, the getters pass the lookup result through unchanged, with no null-to-empty
 * mapping.
 */
package com.garravio.brinotra.data;

import android.content.Context;

/**
 * Cydyc数据存储类
 */

public class CydycData {
    /**
     * Field names and key texts differ in places, e.g. CYDUC_PHONE stores under CydycData_phone;
     * the string is what persists.
     */
    private static String MARKET_ID = "CydycData_market_id";
    private static String END_USER_MAC = "CydycData_end_user_mac";
    private static String USER_URL="CydycData_user_url";
    private static String USER_IP="CydycData_user_ip";
    private static String CYDUC_PHONE="CydycData_phone";
    private static String CYDUC_KEY="CydycData_key";

    /**
     * 保存小店id
     * @param pContext
     * @param marketId
     */
    public static void setMarketId(Context pContext, String marketId) {
        SharedPreferencesData.getInstance(pContext).setSharedPreferences(MARKET_ID, marketId);
    }

    /**
     * 获取小店id
     * @param pContext
     */
    public static String getMarketId(Context pContext) {
        // Returns the raw lookup, so callers must handle a missing shop id themselves.
        return SharedPreferencesData.getInstance(pContext).getSharedPreferences(MARKET_ID);
    }

    /**
     * 保存设备Mac地址
     */

    public static void setendUserMac(Context pContext, String endUserMac) {
        // Overwrites any earlier MAC; only the latest value is kept.
        SharedPreferencesData.getInstance(pContext).setSharedPreferences(END_USER_MAC, endUserMac);

    }

    /**
     * 获取设备mac地址
     * @param pContext
     * @return
     */
    public static String getEndUserMac(Context pContext) {
        return SharedPreferencesData.getInstance(pContext).getSharedPreferences(END_USER_MAC);
    }
    /**
     * 保存url地址
     */

    public static void setUserUrl(Context pContext, String userurl) {
        SharedPreferencesData.getInstance(pContext).setSharedPreferences(USER_URL, userurl);

    }

    /**
     * 获取url地址
     * @param pContext
     * @return
     */
    public static String getUserUrl(Context pContext) {
        return SharedPreferencesData.getInstance(pContext).getSharedPreferences(USER_URL);
    }

    /**
     * 保存ip地址
     */

    public static void setUserip(Context pContext, String userip) {
        SharedPreferencesData.getInstance(pContext).setSharedPreferences(USER_IP, userip);

    }

    /**
     * 获取ip地址
     * @param pContext
     * @return
     */
    public static String getUserip(Context pContext) {
        return SharedPreferencesData.getInstance(pContext).getSharedPreferences(USER_IP);
    }
    /**
     * 保存手机号码
     */

    public static void setCydycPhone(Context pContext, String cydycphone) {
        // The number is stored as given, with no format check.
        SharedPreferencesData.getInstance(pContext).setSharedPreferences(CYDUC_PHONE, cydycphone);

    }

    /**
     * 获取手机号码
     * @param pContext
     * @return
     */
    public static String getCydycPhone(Context pContext) {
        return SharedPreferencesData.getInstance(pContext).getSharedPreferences(CYDUC_PHONE);
    }
    /**
     * 保存key
     */

    public static void setCydycKey(Context pContext, String cydyckey) {
        SharedPreferencesData.getInstance(pContext).setSharedPreferences(CYDUC_KEY, cydyckey);

    }

    /**
     * 获取key
     * @param pContext
     * @return
     */
    public static String getCydycKey(Context pContext) {
        // Raw lookup, the same as the other Cydyc getters.
        return SharedPreferencesData.getInstance(pContext).getSharedPreferences(CYDUC_KEY);
    }

}
