/*
 * Runs a network-authentication check for the Wi-Fi this app expects. getConfig fetches app
 * config, takes the SSID for this app's mid and compares it with the connected SSID. It then asks
 * portal endpoints whether the user is online, and may post to an auth URL through upladMac. Every
 * step is an asynchronous WebAPI request that continues in the previous step's callback, and each
 * path ends by telling IShowAuthViewListener whether to show the auth view and whether to offer
 * its OK button. The static SSID is shared by all instances and is replaced by the server value.
 * Result fields persisted through CydycData are what exit later sends back.
 */
package com.garravio.webcore.WifiAuth;

import android.content.Context;
import android.text.TextUtils;

import com.garravio.webcore.data.CydycData;
import com.garravio.webcore.util.Common;
import com.garravio.webcore.util.Constant;
import com.garravio.webcore.util.SystemInfoUtil;
import com.garravio.webcore.util.http.WebAPI;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiAuthUtil {
    /**
     * Used for every WebAPI request, SystemInfoUtil lookup, CydycData write and toast in this
     * class.
     */
    private Context context;

    /**
     * Set only in getConfig, so getConfig must run before checkUserOfLine or upladMac, whose
     * callbacks all report through it.
     */
    private IShowAuthViewListener listener;

    /**
     * 朝大上网认证  wifi SSID
     */
    public static String SSID = "CYjoycityWifi-free";

    /**
     * Prefix for the log lines written by checkSSID and getCheckIsInternetUrl.
     */
    public static String TAG = "朝大上网认证";

    /**
     * When true, getConfig skips the config request, checkUserOfLine uses testIsUserOfLine, and
     * interceptionUrl always returns an empty string.
     */
    public static boolean isTest = false;

    public static final int WIFI_AUTH_SUCDESS = 1048;

    public WifiAuthUtil(Context context) {
        this.context = context;
    }

    /**
     * 获取不同渠道SSID
     *
     * @param listener
     * @param appConfigCompleteListener
     */
    public void getConfig(final IShowAuthViewListener listener, final IAppConfigCompleteListener appConfigCompleteListener) {
        Common.println("获取配置数据");
        // Stored before any branch so that the test path and every later callback can report
        // through it.
        this.listener = listener;

        // Test mode sends no request, so SSID keeps whatever value it already holds.
        if (isTest) {
            checkSSID();
            return;
        }

        // With no connection no request is made and neither listener is called.
        if (Common.isConnect(context)) {
            Map<String, String> map = new HashMap<>();
            WebAPI.getInstance(context).requestGet(Constant.GET_APP_CONFIG, map, new com.zhy.http.okhttp.callback.StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Common.println("获取配置数据异常" + e.getMessage());
                }

                @Override
                public void onResponse(String response, int id) {
                    Common.println("========");
                    Common.println("获取配置数据 == " + response);
                    try {
                        // optJSONObject returns null when "Mall" is absent or not an object; then
                        // neither listener hears anything. The config listener receives the whole
                        // response string, not only "Mall".
                        JSONObject jsonObject = new JSONObject(response).optJSONObject("Mall");
                        if (jsonObject != null) {
                            appConfigCompleteListener.onAppConfigComplete(response);
                        }
                        // Entries under "Mall" are keyed by mid; for mid "10180" the object at
                        // Mall["10180"] supplies the ssid. If this app's mid has no entry, the
                        // flow stops here without a callback.
                        if (jsonObject != null && jsonObject.has(Common.getMid(context))) {
                            jsonObject = jsonObject.optJSONObject(Common.getMid(context));
                            String ssid = jsonObject.optString("ssid");
                            Common.println("解析数据" + jsonObject);
                            // Overwrites the shared static SSID, so every later comparison in this
                            // and other instances uses the server value.
                            SSID = ssid;
                            // Only the two listed mids go through jrjWifiAuth, which also reads
                            // AuthUrl from the same entry; every other mid goes through checkSSID.
                            if (Common.getMid(context).equals("10180") || Common.getMid(context).equals("10179")) {
                                jrjWifiAuth(jsonObject);
                            } else {
                                checkSSID();
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed response is only printed; no listener is called.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Posts the device IMEI as userName and the Wi-Fi IP as userIp to the configured AuthUrl. An
     * errorNumber of 1 reports (false, true); any other errorNumber, a request failure or bad JSON
     * reports (true, true). A response with no errorNumber reports nothing, and being off the SSID
     * reports (true, false).
     */
    private void jrjWifiAuth(JSONObject jsonObject) {
        // contains rather than equals, so a connected SSID that merely includes the configured one
        // as a substring also counts as a match.
        if (SystemInfoUtil.getSSID(context).contains(SSID)) {
            String potalUrl = jsonObject.optString("AuthUrl");
            Map<String, String> map = new HashMap<>();
            map.put("userName", SystemInfoUtil.getIMEI(context));
            map.put("userIp", SystemInfoUtil.getLocalIpAddressByWifi(context));
            WebAPI.getInstance(context).requestPost(potalUrl, map, new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    listener.onShowAuth(true, true, SSID);
                }

                @Override
                public void onResponse(String response, int id) {
                    Common.println("金融街认证结果：" + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("errorNumber")) {
                            int errorNumber = jsonObject.optInt("errorNumber");
                            if (errorNumber == 1) {
                                listener.onShowAuth(false, true, SSID);
                            } else {
                                listener.onShowAuth(true, true, SSID);
                                if (jsonObject.has("e_d")) {
                                    String error = jsonObject.optString("e_d");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onShowAuth(true, true, SSID);
                    }
                }
            });
        } else {
            listener.onShowAuth(true, false, SSID);
        }
    }

    /**
     * Any exception thrown while reading or comparing the local SSID falls through to the same
     * (true, false) result as a non-matching network.
     */
    private void checkSSID() {
        Common.println(TAG + "服务端获取到的SSID:" + SSID + ":本地获取到的SSID:" + SystemInfoUtil.getSSID(context));
        try {
            // Substring match, as in jrjWifiAuth: the device SSID only has to contain the
            // configured SSID.
            if (SystemInfoUtil.getSSID(context).contains(WifiAuthUtil.SSID)) {
                Common.println(TAG + "链接了商场的wifi");
                checkUserOfLine();
            } else {
                listener.onShowAuth(true, false, SSID);
            }
        } catch (Exception e) {
            listener.onShowAuth(true, false, SSID);
        }
    }

    /**
     * 朝大上网认证回调
     */
    public interface IShowAuthViewListener {
        void onShowAuth(boolean isShowAuth, boolean isShowOkButton, String SSID);
    }

    /**
     * appconfig接口回调
     */
    public interface IAppConfigCompleteListener {
        void onAppConfigComplete(String response);
    }

    /**
     * 判断登录用户是否离线
     * 朝大上网认证
     */
    public void checkUserOfLine() {
        // Both branches post the same online query; they differ only in how msg 0 and 2 continue.
        if (isTest) {
            testIsUserOfLine();
        } else {
            isUserOfLine();
        }
    }

    /**
     * Unlike isUserOfLine, msg 0 and 2 go straight to upladMac with a fixed URL instead of first
     * extracting one from a response.
     */
    private void testIsUserOfLine() {
        Map<String, String> map = new HashMap<>();
        map.put("marketId", "539020d8b97dee0e6c48b6ff");
        String byWifi = SystemInfoUtil.getLocalIpAddressByWifi(context);
        // userip is the device's current Wi-Fi address; the marketId above is a fixed value.
        map.put("userip", byWifi);
        WebAPI.getInstance(context).requestPost("http://10.5.4.11:8888/ifOnline.html", map, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                listener.onShowAuth(true, true, SSID);
                Common.println("isUserOfLine返回异常:" + e.getMessage());

            }

            @Override
            public void onResponse(String response, int id) {
                Common.println("isUserOfLine返回数据:" + response);
                Common.Toast(context, "isUserOfLine返回数据:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optInt yields 0 when msg is missing or not numeric, so such a response takes
                    // the msg 0 branch.
                    int msg = jsonObject.optInt("msg");
                    // result is read only for msg 1 or 3, so other msg values never touch a
                    // possibly null object.
                    jsonObject = jsonObject.optJSONObject("result");
                    //如果msg =1 或者 msg=3 解析数据
                    if (msg == 1 || msg == 3) {
                        String marketId = jsonObject.optString("marketId");
                        String endUserMac = jsonObject.optString("endUserMac");
                        String userurl = jsonObject.optString("userurl");
                        String userip = jsonObject.optString("userip");
                        CydycData.setMarketId(context, marketId);
                        CydycData.setendUserMac(context, endUserMac);
                        CydycData.setUserUrl(context, userurl);
                        CydycData.setUserip(context, userip);
                    }
                    // msg 0 and 2 continue to upladMac, 1 reports (true, true), 3 reports (false,
                    // true); any other value ends with no callback.
                    if (msg == 0) {
                        String url = "http://www.baidu.com?isAppClient=1";
                        upladMac(url);
                    } else if (msg == 1) {
                        listener.onShowAuth(true, true, SSID);
                    } else if (msg == 2) {
                        String url = "http://www.baidu.com?isAppClient=1";
                        upladMac(url);
                    } else if (msg == 3)
                        listener.onShowAuth(false, true, SSID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * msg 0 and 2 continue to getCheckIsInternetUrl; 1 reports (true, true) and 3 reports (false,
     * true), each after saving the result fields. Other values and JSON errors end with no
     * callback, while a request failure reports (true, true).
     */
    private void isUserOfLine() {
        Map<String, String> map = new HashMap<>();
        map.put("marketId", "539020d8b97dee0e6c48b6ff");
        String byWifi = SystemInfoUtil.getLocalIpAddressByWifi(context);
        map.put("userip", byWifi);
        WebAPI.getInstance(context).requestPost("http://10.5.4.11:8888/ifOnline.html", map, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                listener.onShowAuth(true, true, SSID);
                Common.println("isUserOfLine返回异常:" + e.getMessage());

            }

            @Override
            public void onResponse(String response, int id) {
                Common.println("isUserOfLine返回数据:" + response);
                Common.Toast(context, "isUserOfLine返回数据:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing or non-numeric msg reads as 0 and so leads to
                    // getCheckIsInternetUrl.
                    int msg = jsonObject.optInt("msg");
                    jsonObject = jsonObject.optJSONObject("result");
                    //如果msg =1 或者 msg=3 解析数据
                    if (msg == 1 || msg == 3) {
                        String marketId = jsonObject.optString("marketId");
                        String endUserMac = jsonObject.optString("endUserMac");
                        String userurl = jsonObject.optString("userurl");
                        String userip = jsonObject.optString("userip");
                        CydycData.setMarketId(context, marketId);
                        CydycData.setendUserMac(context, endUserMac);
                        CydycData.setUserUrl(context, userurl);
                        CydycData.setUserip(context, userip);
                    }
                    if (msg == 0) {
                        // Same continuation as msg 2 below; both fetch a page whose body should
                        // contain the auth URL.
                        getCheckIsInternetUrl();
                    } else if (msg == 1) {
                        listener.onShowAuth(true, true, SSID);
                    } else if (msg == 2) {
                        getCheckIsInternetUrl();
                    } else if (msg == 3)
                        listener.onShowAuth(false, true, SSID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts with no parameters and treats the body as plain text. The first http address found in
     * it becomes the URL for upladMac, and any failure reports (true, true).
     */
    private void getCheckIsInternetUrl() {
        String url = "http://www.baidu.com?isAppClient=1";
        Map<String, String> map = new HashMap<>();
        WebAPI.getInstance(context).requestPost(url, map, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Common.Toast(context, "getCheckIsInternetUrl异常：" + e.getMessage());
                Common.println(TAG + "getCheckIsInternetUrl异常：" + e.getMessage());
                listener.onShowAuth(true, true, SSID);
            }

            @Override
            public void onResponse(String response, int id) {
                Common.println(TAG + "访问朝大网络华三返回数据：" + response);
                Common.Toast(context, "访问朝大网络华三返回数据：" + response);
                String reslutUrl = interceptionUrl(response);
                Common.println(TAG + "截取地址：" + reslutUrl);
                Common.Toast(context, "截取地址：" + reslutUrl);
                // Empty means no http address was found, or test mode is on; both report (true,
                // true) without calling upladMac.
                if (!TextUtils.isEmpty(reslutUrl)) {
                    upladMac(reslutUrl);
                } else {
                    listener.onShowAuth(true, true, SSID);
                }
            }
        });
    }

    /**
     * In test mode this returns "" without scanning, which sends getCheckIsInternetUrl down its
     * empty branch.
     */
    private String interceptionUrl(String response){
        String str = "";
        if(!isTest){
            /**
             * 解析返回数据，取出其中的 http 地址
             */
            str = getUrl(response);
            Common.println(str);
        }

        return str;
    }

    /**
     * 解析返回数据，取出其中第一个 http 地址
     *
     * @param text 字符串
     */
    public String getUrl(String text) {
        String regex = "http://[\\w\\.\\-/:?=&]+";
        String url = "";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(text);
        // find stops at the first match, so later addresses in the text are ignored; with no match
        // the result stays "".
        if (m.find()) {
            url = m.group();
        }
        return url;
    }

    /**
     * 认证上传设备mac地址
     *
     * @param url 上网认证地址
     */
    public void upladMac(String url) {
        Common.println("upladMac；" + url);
        // The request carries no parameters; all information is in the URL itself.
        Map<String, String> map = new HashMap<>();
        WebAPI.getInstance(context).requestPost(url, map, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                listener.onShowAuth(true, true, SSID);
                Common.Toast(context, "upladMac返回数据:" + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                Common.println("upladMac返回数据:" + response);
                Common.Toast(context, "upladMac返回数据:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Missing msg reads as 0. For 0, 1 and 2 the result fields are saved before
                    // reporting, and other values report nothing.
                    int msg = jsonObject.optInt("msg");
                    jsonObject = jsonObject.optJSONObject("result");
                    //如果msg=0或1或2 解析数据
                    if (msg == 0 || msg == 1 || msg == 2) {
                        String marketId = jsonObject.optString("marketId");
                        String endUserMac = jsonObject.optString("endUserMac");
                        String userurl = jsonObject.optString("userurl");
                        String userip = jsonObject.optString("userip");
                        CydycData.setMarketId(context, marketId);
                        CydycData.setendUserMac(context, endUserMac);
                        CydycData.setUserUrl(context, userurl);
                        CydycData.setUserip(context, userip);
                    }
                    // Only msg 1 hides the auth view; 0 and 2 both report (true, true).
                    if (msg == 0) {
                        listener.onShowAuth(true, true, SSID);
                    } else if (msg == 1) {
                        listener.onShowAuth(false, true, SSID);
                    } else if (msg == 2)
                        listener.onShowAuth(true, true, SSID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the marketId and endUserMac saved by an earlier online query or upladMac response.
     * Both callbacks are empty, so the outcome never reaches the listener.
     */
    public void exit() {
        Map<String, String> map = new HashMap<>();
        map.put("marketId", CydycData.getMarketId(context));
        map.put("endUserMac", CydycData.getEndUserMac(context));
        WebAPI.getInstance(context).requestPost("http://10.5.4.11:8888/appOffLine.html", map, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
            }
        });
    }
}
