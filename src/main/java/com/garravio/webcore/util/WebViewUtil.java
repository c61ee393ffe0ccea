/*
 * Helpers for a WebView host. One decides whether a URL is loaded inside the current WebView, by
 * its scheme and by marker query parameters. The other rebuilds whitelisted URLs so their query
 * always includes the app parameters _type, _appId and _pjcId, while keeping any fragment.
 * getRedirectUrl chains two getUrl passes around an optional extra key/value pair.
 */
package com.garravio.webcore.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class WebViewUtil {

    /**
     * 判断url是否应在当前WebView中加载
     */
    public static boolean isLoadUrl(Activity mActivity, String url) throws UnsupportedEncodingException {
        // Loads by default. Only one marker is checked, in the order _targetType, _openpage,
        // _searchheader; a marker counts when its name appears anywhere in the URL text.
        boolean is_loadurl = true;
        Common.println("isLoadUrl:" + Common.getProtocol(url) + ":is_targetType:" + url.contains("_targetType"));
        // URLs with the app's own mallcooapp scheme are never loaded in the WebView.
        if (Common.getProtocol(url).equals("mallcooapp")) {
            is_loadurl = false;
        } else {
            String parameters = Common.getQuery(url);
            Map<String, String> map = Common.getParseParameters(parameters);
            if (url.contains("_targetType")) {
                String targetType = "";
                if (map.containsKey("_targetType")) {
                    targetType = URLDecoder.decode(map.get("_targetType"), "UTF-8");
                }
                Common.println("targetType:" + targetType);
                // A missing, empty or "null" value gives -1, and so no load; only type 4 loads. A
                // value that is not a number makes parseInt throw NumberFormatException.
                int type = -1;
                if (!TextUtils.isEmpty(targetType) && !targetType.equals("null")) {
                    type = Integer.parseInt(targetType);
                }
                is_loadurl = type == 4;
            } else if (url.contains("_openpage")) {
                String _openpage = "";
                if (map.containsKey("_openpage")) {
                    _openpage = URLDecoder.decode(map.get("_openpage"), "UTF-8");
                }
                // This reduces to "load unless the value is exactly true"; for example
                // _openpage=true blocks the load, and _openpage=1 allows it.
                is_loadurl = TextUtils.isEmpty(_openpage) || _openpage.equals("null") || !_openpage.equals("true");
            } else if (url.contains("_searchheader")) {
                String _searchheader = "";
                if (map.containsKey("_searchheader")) {
                    _searchheader = URLDecoder.decode(map.get("_searchheader"), "UTF-8");
                }
                is_loadurl = TextUtils.isEmpty(_searchheader) || _searchheader.equals("null") || !_searchheader.equals("true");
            }
        }
        return is_loadurl;
    }

    public static String getUrl(Context context, String url) {
        Common.println("getUrl:" + url);
        // Scheme, host and path only; the query is rebuilt below from the parsed parameters.
        String str = Common.getProtocol(url) + "://" + Common.getHost(url) + Common.getPath(url);
        String refStr = "";
        if (!TextUtils.isEmpty(Common.getUrlRef(url))) {
            refStr = Common.getUrlRef(url);
            // Cuts at the first '#', so the whitelist test and the query rebuild see no fragment;
            // the fragment is appended again at the end.
            url = url.substring(0, url.indexOf("#"));
        }
        Common.println("getUrl未处理的url:" + url);
        // Only whitelisted URLs are rebuilt. Others keep their query and only gain a trailing '?'
        // when they have none.
        if (Constant.getUrlWhiteList(url)) {
            String parameters = Common.getQuery(url);
            Map<String, String> map = Common.getParseParameters(parameters);
            Set<String> set = map.keySet();
            String p = "";
            String key = "";
            String value = "";
            for (Iterator<String> iterator = set.iterator(); iterator.hasNext(); ) {
                key = iterator.next();
                value = map.get(key);
                // Each pair is written as the map holds it, in the map's iteration order, followed
                // by '&'.
                p += key + "=" + value + "&";
            }
            p += getUrlParameter(context, map);
            url = str + "?" + p;
        }
        Common.println("getUrl重构过的url:" + url);
        if (!url.contains("?")) {
            url = url + "?";
        }
        if (!TextUtils.isEmpty(refStr)) {
            url = url + "#" + refStr;
        }
        return url;
    }

    public static String getRedirectUrl(Context context, String redirecturl) {
        return getRedirectUrl(context, redirecturl, "", "");
    }

    public static String getRedirectUrl(Context context, String redirecturl, String key, String values) {
        // Drops everything from the last '#', so this method returns no fragment unless getUrl's
        // own fragment parsing finds one.
        if (redirecturl.lastIndexOf("#") > -1) {
            redirecturl = redirecturl.substring(0, redirecturl.lastIndexOf("#"));
        }
        String s = "";
        s = getUrl(context, redirecturl);
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(values)) {
            s += "&" + key + "=" + values;
        }
        // The second pass parses the appended pair into the map, so for whitelisted URLs it is
        // rebuilt together with the other parameters.
        s = getUrl(context, s);
        Common.println("redirecturl:" + redirecturl);
        return s;
    }

    private static String getUrlParameter(Context context, Map<String, String> map) {
        Set<String> set = map.keySet();
        String appid = Common.getProjectAPPId(context);
        String pjcid = Common.getProjectConfigId(context);
        String key = "";
        String value = "";
        String str = "";
        boolean isType = false;
        boolean isPjcId = false;
        boolean isAppId = false;
        for (Iterator<String> iterator = set.iterator(); iterator.hasNext(); ) {
            key = iterator.next();
            value = map.get(key);
            // _type must match exactly, but _pjcId and _appId match as substrings, so a key such
            // as x_appId also suppresses the default.
            if (key.equals("_type")) {
                isType = true;
            } else if (key.contains("_pjcId")) {
                isPjcId = true;
            } else if (key.contains("_appId")) {
                isAppId = true;
            }
        }
        if (!isType) {
            str += "_type=1&";
        }
        if (!isAppId) {
            str += "_appId=" + appid + "&";
        }
        if (!isPjcId) {
            str += "_pjcId=" + pjcid + "&";
        }
        if (!TextUtils.isEmpty(str)) {
            // Removes the final '&'. When all three parameters are already present the result is
            // "", and getUrl's query then ends with '&'.
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }
}
