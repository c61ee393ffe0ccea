/*
 * Holds endpoint strings and environment switches. Most service URLs are assembled once, during
 * class initialization, from a fixed scheme, a host prefix and the environment suffix from
 * getApiType. That suffix comes from the stored ChangeApiData setting, so a later change of the
 * setting only shows in code that calls the getters again. The class also decides whether a URL's
 * host is on a whitelist that WhiteUrlData keeps as a JSON array of objects with a "url" field.
 */
package com.garravio.webcore.util;

import android.text.TextUtils;

import com.garravio.webcore.BrinotraApplication;
import com.garravio.webcore.R;
import com.garravio.webcore.data.ChangeApiData;
import com.garravio.webcore.data.WhiteUrlData;

import org.json.JSONArray;
import org.json.JSONException;

public class Constant {
    public static final boolean DEBUG = false;
    public static final String SRC_ANDROID = "1";
    public static final String SRC_HTML = "3";
    public static final boolean LOG = false;
    public static final boolean LOC_LOG = false;
    public static final String PSRC_HTML = "3";
    public static final String PSRC_ADNROID = "1";
    public static final String CSRC_ANDROID = "1";
    /**
     * Environment codes returned by getApi; they match the stored setting values "0", "1" and "2".
     */
    public static final String API_FORMAL = "0";
    public static final String API_TEST = "1";
    public static final String API_PRE_RELEASE = "2";
    private static final String BRINOTRA_TRACK_URL = "https://track.vendor.example/api/";

    /**
     * Returns true when the host of aUrl, taken through Common.getHost, matches the "url" domain
     * of any entry. An empty stored list or unparsable JSON yields false, so nothing is
     * whitelisted in those cases.
     */
    public static boolean getUrlWhiteList(String aUrl) {
        String response = WhiteUrlData.getWhiteConfigs(BrinotraApplication.getInstance().getApplicationContext());
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String url = jsonArray.optJSONObject(i).optString("url");
                    String host = Common.getHost(aUrl);
                    if (hostMatches(host, url)) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Matches a case-insensitive suffix on label boundaries. Example: the domain "example.com"
     * accepts the hosts "example.com" and "a.example.com" but not "badexample.com", because the
     * suffix must start with a dot.
     */
    private static boolean hostMatches(String host, String domain) {
        if (host == null || TextUtils.isEmpty(domain)) {
            return false;
        }
        String h = host.toLowerCase(java.util.Locale.US);
        String d = domain.trim().toLowerCase(java.util.Locale.US);
        // A leading dot, as in ".example.com", gives the same result: subdomains match through
        // endsWith, and the bare domain matches through substring(1).
        if (d.startsWith(".")) {
            return h.endsWith(d) || h.equals(d.substring(1));
        }
        return h.equals(d) || h.endsWith("." + d);
    }


    /**
     * UPLOAD_ACTIVITY and UPLOAD_ACTION append paths to TRACK_URL, so it has to be initialized
     * first, which the source order of the static fields ensures here.
     */
    public static final String TRACK_URL = getTrack();

    /**
     * The environment suffix is read once here: with setting "1" the host prefix becomes "m-t",
     * with "2" it becomes "m-p", and otherwise it stays "m".
     */
    public static final String JD_QR_CODE = getHttp() + "m" + getApiType() + ".vendor.example/api/custom/Custom/GetScanUrl";
    public static final String UPLOAD_ACTIVITY = TRACK_URL + "TrackPageview";
    public static final String UPLOAD_ACTION = TRACK_URL + "trackevent";

    //SDK自动升级
    public static String UPDATE_APP = getHttp() + "m" + getApiType() + ".vendor.example/api/home/APP/GetAppVersion";

    //添加友盟推送配置
    public static final String ADD_UMENG_PUSH_CONFIG = getHttp() + "m" + getApiType() + ".vendor.example/api/home/APP/SetPushMsgConsumer";
    //获取未读消息数
    public static final String ADD_GET_UNREADER_COUNT = getHttp() + "m" + getApiType() + ".vendor.example/api/home/APP/GetUnReaderCount";

    //消息列表单条消息读取
    public static final String ADD_READ_MESSAGE = getHttp() + "m" + getApiType() + ".vendor.example/api/home/APP/ReadMessage";
    //广告列表
    public static final String GET_ADLIST = getHttp() + "m" + getApiType() + ".vendor.example/api/home/APP/GetAPPAdvertisement";

    //商场列表
    public static final String MALL_LIST_URL = getHttp() + "m" + getApiType() + ".vendor.example/a/home/mid/mall/list";

    //授权地址
    public static final String AUTH = "http://10.5.4.11:8888/code.html";
    //绑定地址
    public static final String BING = "http://10.5.4.11:8888/bindOnline.html";
    //判断绑定还是授权
    public static final String USER_IF_LINE = "http://10.5.4.11:8888/ifOnline.html";
    //注销地址
    public static final String CANCEL = "http://10.5.4.11:8888/appOffLine.html";

    //获取mac
    public static final String UPLOAD_MAC = "http://www.baidu.com?isAppClient=1";

    /**
     * Non-final, and needs BrinotraApplication.getInstance() to be ready before Constant is first
     * touched. Otherwise class initialization fails.
     */
    public static String GET_APP_CONFIG = getHttp() + "res" + getApiType() + ".vendorres.example/nativeapp/custom" + Constant.getApiType() + "/pa_" + BrinotraApplication.getInstance().getApplicationContext().getResources().getString(R.string.project_app_id) + "/appconfig.json";
    /**
     * Calls getApiType twice, once for the host and once for the path segment, so both carry the
     * same suffix unless the setting changes between the calls.
     */
    public static String GET_WHITE_LIST = getHttp() + "res" + getApiType() + ".vendorres.example/nativeapp/custom" + Constant.getApiType() + "/whitelist.json";
    public static String GET_TAB_CONFIG = getHttp() + "res" + getApiType() + ".vendorres.example/nativeapp/custom" + Constant.getApiType() + "/pa_" + BrinotraApplication.getInstance().getApplicationContext().getResources().getString(R.string.project_app_id) + "/TabHeaderConfig.json";
    //android异常
    public static final String OPEN_API_ERROR = "http://openapi.vendor.example/app/LogSystemError";

    public static final String CHANGE_API = "https://api.vendor.example/Mall/ChangeApi";


    /**
     * Maps the stored setting to API_FORMAL, API_TEST or API_PRE_RELEASE; empty, missing or
     * unknown values all fall back to API_FORMAL.
     */
    public static String getApi() {
        String aChangeApi = ChangeApiData.getChangeApi(BrinotraApplication.getInstance().getApplicationContext());
        if (TextUtils.isEmpty(aChangeApi)) {
            return API_FORMAL;
        } else {
            if (aChangeApi.equals("0")) {
                return API_FORMAL;
            } else if (aChangeApi.equals("1")) {
                return API_TEST;
            } else if (aChangeApi.equals("2")) {
                return API_PRE_RELEASE;
            } else {
                return API_FORMAL;
            }
        }
    }

    /**
     * Returns the same suffix as getApiType for every setting: "-t" for "1", "-p" for "2", and
     * empty otherwise.
     */
    public static String getApiString() {
        String aChangeApi = ChangeApiData.getChangeApi(BrinotraApplication.getInstance().getApplicationContext());
        if (TextUtils.isEmpty(aChangeApi)) {
            return "";
        } else {
            if (aChangeApi.equals("0")) {
                return "";
            } else if (aChangeApi.equals("1")) {
                return "-t";
            } else if (aChangeApi.equals("2")) {
                return "-p";
            } else {
                return "";
            }
        }
    }

    private static String getHttp() {
        return "https://";
    }

    /**
     * Reads ChangeApiData on each call, so callers that invoke it later see the current setting
     * rather than the one frozen in the static URLs.
     */
    public static String getApiType() {
        String aChangeApi = ChangeApiData.getChangeApi(BrinotraApplication.getInstance().getApplicationContext());
        if (TextUtils.isEmpty(aChangeApi)) {
            return "";
        } else {
            if (aChangeApi.equals("0")) {
                return "";
            } else if (aChangeApi.equals("1")) {
                return "-t";
            } else if (aChangeApi.equals("2")) {
                return "-p";
            } else {
                return "";
            }
        }
    }

    /**
     * Both branches return BRINOTRA_TRACK_URL, so DEBUG has no effect on the tracking endpoint.
     */
    private static String getTrack() {
        String brinoTraTrackUrl;
        if (Constant.DEBUG) {
            brinoTraTrackUrl = BRINOTRA_TRACK_URL;
        } else {
            brinoTraTrackUrl = BRINOTRA_TRACK_URL;
        }
        return brinoTraTrackUrl;

    }
}
