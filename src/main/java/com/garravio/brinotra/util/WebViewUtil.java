/*
 * Decides which URLs a WebView may load itself, and rebuilds whitelisted URLs with common user,
 * module, location and language query parameters. getUrl() splits a URL with Common helpers and,
 * for whitelisted URLs, joins its existing pairs with the pairs from getUrlParameter().
 * getRedirectUrl() removes the fragment, runs getUrl(), and puts the fragment back after the new
 * query. getUrlParameter() adds each pair only when its name text does not already appear in the
 * given query.
 */
package com.garravio.brinotra.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.config.UserVipCardConfig;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.language.LanguageControl;
import com.garravio.brinotra.location.BaiduLocationAPI;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * WebView帮助类
 */
public class WebViewUtil {

    //判断url是否可以被load
    public static boolean isLoadUrl(Activity mActivity, String url) throws UnsupportedEncodingException {

        // Loading is allowed by default; a URL with one particular custom scheme is refused, and a
        // URL mentioning _targetType loads only when that parameter equals
        // HomeWidgetUtil.OPEN_NEW_WEBVIEW.
        boolean isLoad = true;

        if (Common.getProtocol(url).equals("mallcooapp")) {
            isLoad = false;
        } else {

            String parameters = Common.getQuery(url);
            Map<String, String> map = Common.getParseParameters(parameters);
            // A substring test on the whole URL, so any mention of _targetType enters this branch;
            // if the parsed map lacks the key, targetType stays -1 and loading is refused.
            if (url.contains("_targetType")) {

                String _targetType = "";
                if (map.containsKey("_targetType")) {
                    _targetType = URLDecoder.decode(map.get("_targetType"), "UTF-8");
                }

                int targetType = -1;
                if (!TextUtils.isEmpty(_targetType) && !_targetType.equals("null")) {
                    // parseInt throws NumberFormatException for a non-numeric value, and it
                    // reaches the caller uncaught.
                    targetType = Integer.parseInt(_targetType);
                }
                if (targetType == HomeWidgetUtil.OPEN_NEW_WEBVIEW) {
                    isLoad = true;
                } else {
                    isLoad = false;
                }
            }
        }
        return isLoad;
    }


    /**
     * 白名单内的url重建并追加公共参数，其他不做处理
     */
    public static String getUrl(Context context, String url, boolean isAddPmrk) {

        Common.println("getUrl:url:" + url);
        String protocol = Common.getProtocol(url);
        // 主机连同端口（有端口的地址重拼后不丢端口）
        String host = Uri.parse(url).getEncodedAuthority();
        String path = Common.getPath(url);

        // str drops the original query and fragment; a URL off the whitelist is returned as given
        // apart from the ? added below.
        String str = protocol + "://" + host + path;
        if (Constant.getUrlWhiteList(url)) {
            Common.println("getUrll:" + str);
            String parameters = Common.getQuery(url);
            Map<String, String> map = Common.getParseParameters(parameters);

            Set<String> set = map.keySet();
            Iterator<String> iterator = set.iterator();
            String p = "";
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = map.get(key);
                p += key + "=" + value + "&";
            }

            if (!TextUtils.isEmpty(p)) {
            }
            // The existing pairs in p are passed in so that getUrlParameter() skips names already
            // present.
            p += getUrlParameter(context, p);
            url = str + "?" + p;
        }

        Common.println("重构过的url:url:" + url);
        // A URL without ? gets one before its first # or at its end; for example "h/p#x" becomes
        // "h/p?#x".
        if(!url.contains("?")) {
            url = url.contains("#") ? url.replaceFirst("#", "?#") : url+"?";
        }
        return url;
    }

    /**
     * 处理重定向机制
     */
    public static String getRedirectUrl(Context context, String redirecturl) {

        // Example: "h/p?a=1#top" is cut at the last # to "h/p?a=1", rebuilt by getUrl(), and then
        // "#top" is appended, so the added query stays before the fragment.
        String refStr = "";
        Common.println("redirecturl:" + redirecturl);
        if (!TextUtils.isEmpty(Common.getUrlRef(redirecturl))) {
            refStr = Common.getUrlRef(redirecturl);
        }

        redirecturl = redirecturl.lastIndexOf("#") > -1 ? redirecturl.substring(0, redirecturl.lastIndexOf("#"))
                : redirecturl;

        redirecturl = getUrl(context, redirecturl, false);

        if (!TextUtils.isEmpty(refStr)) {
            redirecturl = redirecturl + "#" + refStr;
        }

        Common.println("SSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSS:" + redirecturl);
        return redirecturl;
    }

    /**
     * 增加参数
     */
    private static String getUrlParameter(Context context, String url) {

        // Returns the added pairs joined by & with no trailing &, or "" when nothing is added;
        // user-dependent pairs are added only when their stored value is non-empty.
        String t2 = UserData.getUserToken(context);
        String m = UserData.getUserUID(context);
        String mid = Common.getMid(context);
        String password = UserData.getUserPwd(context);
        String mb = UserData.getUserAccount(context);
        int at = Common.checkMall(context);

        String parameter = "";
        if (!url.contains("_type=")) {
            parameter += "_type=1&";
        }
        if (!url.contains("_token=") && !TextUtils.isEmpty(t2)) {
            parameter += "_token=" + t2 + "&";
        }
        if (!url.contains("_m=") && !TextUtils.isEmpty(m)) {
            parameter += "_m=" + m + "&";
        }
        if (!url.contains("_uid=") && !TextUtils.isEmpty(m)) {
            parameter += "_uid=" + m + "&";
        }
        if (!url.contains("_mid=") && !TextUtils.isEmpty(mid)) {
            parameter += "_mid=" + mid + "&";
        }
        if (!url.contains("mid=") && !TextUtils.isEmpty(mid)) {
            parameter += "mid=" + mid + "&";
        }
        if (!url.contains("_at=")) {
            parameter += "_at=" + at + "&";
        }
        if (!url.contains("_MGV=")) {
            parameter += "_MGV=1&";
        }

        String number = UserVipCardConfig.getUserVipCardNumber(context);

        if (!url.contains("login_id=") && !TextUtils.isEmpty(number)) {
            parameter += "login_id=" + number + "&";
        }

        if (!url.contains("_login_id=") && !TextUtils.isEmpty(number)) {
            parameter += "_login_id=" + number + "&";
        }

        //把定位带入到url中
        BaiduLocationAPI mBaidu = BaiduLocationAPI.getInstance(context.getApplicationContext());
        // Without a location fix, 0 is sent for both coordinates.
        if (mBaidu.mBDLocation != null) {
            if (!url.contains("_lat=")) {
                parameter += "_lat=" + mBaidu.mBDLocation.getLatitude() + "&";
            }
            if (!url.contains("_lon=")) {
                parameter += "_lon=" + mBaidu.mBDLocation.getLongitude() + "&";
            }
        } else {
            if (!url.contains("_lat=")) {
                parameter += "_lat=" + 0 + "&";
            }
            if (!url.contains("_lon=")) {
                parameter += "_lon=" + 0 + "&";
            }
        }
        if (ReleaseConfig.isOpenLanguageSetting(context)) {
            LanguageControl lControl = LanguageControl.getInstance(context);
            if (!url.contains("language=")) {
                // The text from the language control is appended as given when the query has no
                // language= yet.
                parameter += lControl.getLappString() + "&";
            }
        }


        // A further block of unprefixed fields, including the stored account and password, is
        // added only when the module id equals "48".
        if (Common.getMid(context).equals("48")) {
            if (!url.contains("type=")) {
                parameter += "type=1&";
            }
            if (!url.contains("token=") && !TextUtils.isEmpty(t2)) {
                parameter += "token=" + t2 + "&";
            }
            if (!url.contains("m=") && !TextUtils.isEmpty(m)) {
                parameter += "m=" + m + "&";
            }
            if (!url.contains("mobile=") && !TextUtils.isEmpty(mb)) {
                parameter += "mobile=" + mb + "&";
            }
            if (!url.contains("password=") && !TextUtils.isEmpty(password)) {
                parameter += "password=" + password + "&";
            }

        }
        if (!TextUtils.isEmpty(parameter)) {
            // Drops the trailing & that every added pair leaves.
            parameter = parameter.substring(0, parameter.length() - 1);
        }
        return parameter;
    }


}
