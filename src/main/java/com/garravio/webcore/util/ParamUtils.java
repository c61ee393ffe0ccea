/*
 * Assembles request parameters and signs them. getSystemParams fills a map with the user token and
 * id, mall id, device, location, screen and project values; trim removes entries whose value is
 * empty; parseMap joins entries into a k=v&k=v string; and getSignature hashes a given parameter
 * string together with the stored API token and the lower-cased URL.
 */
package com.garravio.webcore.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.garravio.webcore.BrinotraApplication;
import com.garravio.webcore.data.SharedPreferencesData;
import com.garravio.webcore.data.UserData;
import com.garravio.webcore.location.BaiduLocationAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class ParamUtils {

    /**
     *
     * 拼接并生成md5串
     */
    @SuppressLint("DefaultLocale")
    public static String getSignature(String parseMapString, String url){
        BrinotraApplication application = BrinotraApplication.getInstance();
        SharedPreferencesData userPrefs = SharedPreferencesData.getInstance(application);
        String apiToken = userPrefs.getSharedPreferences("API_Token");
        String d = String.format("%s%s%s",parseMapString,apiToken,url.toLowerCase());
        return Common.md5shot(d);
    }

    /**
     * 将map子项转换为字符串:a=b&c=d...
     */
    public static String parseMap(Map<String, String> requestParams) {

        //拼接url的参数列表
        StringBuilder sb = new StringBuilder();
        // Entries follow the map's own iteration order, so the same pairs in a map of another type
        // can give a different string and thus a different signature; keys and values are not
        // URL-encoded here.
        Iterator<Map.Entry<String, String>> entries = requestParams.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, String> entry = entries.next();
            // Pairs with a null key or value are dropped silently.
            if (entry.getKey() != null && entry.getValue() != null) {
                String k = entry.getKey().toString();
                String v = entry.getValue().toString();
                sb.append(k + "=" + v + "&");
            }
        }
        // Removes the trailing '&': {a=1, b=2} first builds "a=1&b=2&" and ends as "a=1&b=2"; an
        // empty map, or one with only null pairs, yields "".
        if (sb.length() > 0) {
            sb = sb.delete(sb.length() - 1, sb.length());
        }
        return sb.toString();
    }

    /**
     * 去除map中的空值
     */

    public static Map<String, String> trim(Map<String, String> requestParams) {
        // Edits the given map in place through the iterator, which avoids
        // ConcurrentModificationException, and returns that same map; entries whose value is ""
        // are removed, while null values are kept.
        Iterator<Map.Entry<String, String>> entries = requestParams.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, String> entry = entries.next();
            if (entry.getKey() != null && entry.getValue() != null) {
                String v = entry.getValue().toString();
                if (TextUtils.isEmpty(v)) {
                    entries.remove();
                }
            }
        }

        return requestParams;
    }


    /**
     *
     *<pre>
     *系统参数：
     *      token(t2)			用户token
     *      用户id(m/uid)		用户的标识
     *      商场id(mid)			商场标识
     *      uuid(_uuid)			设备唯一标识
     *      IP(_ip)				设备IP
     *      城市(_c)、地址(_addr)	当前所在城市与地址
     *      经纬度(_lo , _la)		定位获取，无定位时传0
     *      软件版本(_av)			版本号
     *      版本名称(_avn)			版本名称
     *      唯一标识(_i)			设备唯一标识
     *      型号(_pm)				手机型号
     *      系统版本(_pv)			手机系统版本
     *      宽(_sw)				屏幕宽度
     *      高(_sh)				屏幕高度
     *      _ma、_ml				固定传1
     *      壳标识(_x , _y)			固定传空
     *      MAC(_mc)				网卡的MAC地址
     *移动积分:
     *		移动积分用户渠道(_at)
     *		后台唯一标识(pjcId)
     *		应用标识(appId)
     *		接入类型(ds)			默认传1
     *</pre>
     */
    public static Map<String, String> getSystemParams(){
        return getSystemParams(-1, null);
    }

//system params业务参数
//一参：商场Id，-1时取默认商场Id
//二参：已有参数，为空时新建
    public static Map<String, String> getSystemParams(int mid,Map<String, String> params){

        Context context = BrinotraApplication.getInstance();
        // A map that is passed in is filled in place and returned, with existing values
        // overwritten for every key set below except m and uid.
        if (params == null) {
            params = new ArrayMap<String, String>();
        }

        String uuid = SystemInfoUtil.getUniqueID(context);

        BaiduLocationAPI mBaidu = BaiduLocationAPI.getInstance(context.getApplicationContext());

        String ip = SystemInfoUtil.getIpAddress(context);

        params.put("t2", UserData.getUserToken(context));
        params.put("_uuid", uuid);
        params.put("_ip", ip);

        // m and uid are written only when m is absent, empty or the text "null"; a caller-supplied
        // m leaves uid as the caller gave it, or missing.
        if (TextUtils.isEmpty(params.get("m")) || params.get("m").equals("null")) {

            params.put("m", UserData.getUserUID(context));
            params.put("uid", UserData.getUserUID(context));
        }

        //设置商场Id的类型
        if (mid != -1) {
            params.put("mid", "" + mid);
        } else {
            params.put("mid", Common.getMid(context));
        }


        // Location values are used only when a fix with a city exists; city and address are
        // URL-encoded as UTF-8, so a space becomes "+".
        if (mBaidu.mBDLocation != null && mBaidu.mBDLocation.getCity() != null) {

            try {

                params.put("_c", URLEncoder.encode(mBaidu.mBDLocation.getCity(), "UTF-8"));// 发送前需要进行编码
                params.put("_addr", URLEncoder.encode(mBaidu.mBDLocation.getAddrStr(), "UTF-8"));// 发送前需要进行编码

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            params.put("_lo", "" + mBaidu.mBDLocation.getLongitude());
            params.put("_la", "" + mBaidu.mBDLocation.getLatitude());

        } else {

            BaiduLocationAPI.getInstance(context);

            // Without a city the location keys are still sent, with empty text and 0 coordinates.
            params.put("_c", "");
            params.put("_lo", "0");
            params.put("_la", "0");
            params.put("_addr", "");
        }

        params.put("_av", SystemInfoUtil.getVersionCode(context));
        params.put("_avn", SystemInfoUtil.getVersionName(context));
        params.put("_i", SystemInfoUtil.getUniqueID(context));
        params.put("_pm", SystemInfoUtil.getMODEL());
        params.put("_pv", SystemInfoUtil.getRELEASE());
        // If reading the screen size throws, both _sw and _sh are set to "0".
        try {
            params.put("_sw", String.valueOf(Common.getWidth(context)));
            params.put("_sh", String.valueOf(Common.getHeight(context)));
        } catch (Exception e) {
            params.put("_sw", "0");
            params.put("_sh", "0");
            e.printStackTrace();
        }
        params.put("_ma", "1");
        params.put("_ml", "1");

        // ----shell params
        params.put("_x", "");
        params.put("_y", "");

        // 网卡MAC地址
        params.put("_mc", SystemInfoUtil.getMacAddress(context));

        // -- 移动积分查询参数
        params.put("pjcId", String.valueOf(Common.getProjectConfigId(context)));
        params.put("appId", String.valueOf(Common.getProjectAPPId(context)));
        params.put("ds", "1");
        // _at repeats the project configuration id already sent as pjcId.
        params.put("_at", String.valueOf(Common.getProjectConfigId(context)));

        return params;
    }

}
