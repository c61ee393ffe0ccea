/*
 * Holds the positioning-service request addresses and the beacon-list address, each passed through
 * server so that a system property can move all of them to another root. The static block maps mid
 * strings to request addresses for getLocUrl. getBeaconsUrl picks a map root from the mode copied
 * out of LocationConfig and appends the current mid.
 */
package com.brivono.sdk.util;

import com.brivono.sdk.Config.LocationConfig;

import java.util.HashMap;

/**
 * 常量
 */
public class Constant {
    public static final String REQUEST_URL_NNHYC = server("http://172.16.63.3:8998/App/GetMCAppInfo?");
    public static final String REQUEST_URL_JZXSJ = server("http://172.16.10.12:8998/App/GetMCAppInfo?");
    public static final String REQUEST_URL_SZCOCOCITY = server("http://192.168.8.100:8998/App/GetMCAppInfo?");
    public static final String REQUEST_URL_SHFBJP = server("http://192.168.40.11:8998/App/GetMCAppInfo?");
    public static final String REQUEST_URL_QDWXC = server("http://10.202.11.203:8998/App/GetMCAppInfo?");
    public static final String REQUEST_URL_BRINOTRA = server("http://192.168.2.51:8998/App/GetMCAppInfo?");
    /**
     * Reuses an address that has already been through server, so this constant is rewritten too
     * without a second call.
     */
    public static final String REQUEST_URL_SHHXMKL = REQUEST_URL_BRINOTRA;
    public static final String REQUEST_URL_WSYM = server("http://172.31.195.2:8999/App/GetMCAppInfo?");
    public static final String REQUEST_URL_KSJF = server("http://10.93.100.250:8999/App/GetMCAppInfo?");
    public static final String REQUEST_URL_SHLFGC = server("http://loc-app.example/App/GetMCAppInfo?");
    public static final String REQUEST_URL_ZXTF = server("http://192.168.51.26:8998/App/GetMCAppInfo?");
    public static final String REQUEST_URL_ZJGWY = server("http://10.10.10.61:8998/App/GetMCAppInfo?");
    public static final String REQUEST_URL_H3C = server("http://192.168.51.240:8998/App/GetMCAppInfo?");

    // mid -> 定位服务地址
    public static HashMap<String, String> midToLocUrl = null;

    static {
        // Runs after the address constants above because static initialisers run in textual order;
        // those constants are computed by a call, so moving this block above them would store
        // nulls.
        midToLocUrl = new HashMap<String, String>();
        // Keys are exact mid strings; "1", "86" and "132" all resolve to the same address.
        midToLocUrl.put("1", REQUEST_URL_BRINOTRA);
        midToLocUrl.put("66", REQUEST_URL_SHFBJP);
        midToLocUrl.put("78", REQUEST_URL_NNHYC);
        midToLocUrl.put("110", REQUEST_URL_QDWXC);
        midToLocUrl.put("120", REQUEST_URL_SHLFGC);
        midToLocUrl.put("119", REQUEST_URL_SZCOCOCITY);
        midToLocUrl.put("86", REQUEST_URL_SHHXMKL);
        midToLocUrl.put("132", REQUEST_URL_BRINOTRA);
        midToLocUrl.put("146",REQUEST_URL_H3C);

        midToLocUrl.put("109", REQUEST_URL_ZXTF);
        midToLocUrl.put("116", REQUEST_URL_WSYM);
        midToLocUrl.put("151", REQUEST_URL_KSJF);
        midToLocUrl.put("153", REQUEST_URL_ZJGWY);
        midToLocUrl.put("123", REQUEST_URL_JZXSJ);
    }

    /**
     * Returns null for a mid with no entry, because HashMap.get does so.
     */
    public static String getLocUrl(String mid) {
        return midToLocUrl.get(mid);
    }

    private static String BRINOTRA_MAP_URL = "http://api.vendor.example/";
    private static String TEST_BRINOTRA_MAP_URL = "http://api-t.vendor.example/";
    /**
     * Copied once when the class initialises, so later changes to LocationConfig.mode do not
     * affect getUrl.
     */
    private static String MODE = LocationConfig.mode;

    /**
     * Every mode other than "1" keeps the non-test root, including "0", "2" and unlisted values;
     * the chosen root then goes through server like the other addresses.
     */
    private static String getUrl() {
        String url = BRINOTRA_MAP_URL;
        if (MODE.equals("0")) {
            url = BRINOTRA_MAP_URL;
        } else if (MODE.equals("1")) {
            url = TEST_BRINOTRA_MAP_URL;
        } else if (MODE.equals("2")) {
            url = BRINOTRA_MAP_URL;
        }
        return server(url);
    }

    /**
     * 设置了系统属性 brinotra.server（服务器替身的根地址，例如 "http://127.0.0.1:18080/"）时，
     * 把地址开头的 "协议://主机[:端口]/" 换成它；未设置时原样返回。
     * 例如 "http://172.16.63.3:8998/App/GetMCAppInfo?" 变为 "http://127.0.0.1:18080/App/GetMCAppInfo?"。
     */
    public static String server(String url) {
        String server = System.getProperty("brinotra.server");
        // An empty property counts as unset.
        if (server == null || server.length() == 0) {
            return url;
        }
        // Finds the first slash after "://", which ends the scheme, host and port part; the text
        // after it is appended to the property value, and a missing trailing slash is added first.
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return (server.endsWith("/") ? server : server + "/") + url.substring(path + 1);
    }

    private String getAdsorptionUrl() {

        return "";
    }

    /**
     * Each call recomputes the root and reads the mid again from LocationConfig, so the result
     * follows mid changes but not mode changes.
     */
    public static String getBeaconsUrl() {
        return getUrl() + "map/GetBTList?mid=" + LocationConfig.getMid();
    }
}
