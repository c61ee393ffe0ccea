/*
 * Connects an Android WebView to native phone features and routes the page's navigations. initView
 * sets up the WebView, rewrites the first URL through WebViewUtil.getUrl and loads it. After that,
 * every link the page follows is caught in shouldOverrideUrlLoading. It is either reloaded in
 * place or parsed into a parameter map, and isDevice switches on its host and path to start a
 * payment, shake, beacon scan, location fix, phone call, camera, share, header, login or service
 * request. Results go back to the page by loading "javascript:name(...)" URLs. The host Activity
 * must forward onRestart, onPause, onDestroy and onActivityResult, because shake gating, listener
 * cleanup and photo delivery depend on those calls.
 */
package com.garravio.brinotra.webview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.garravio.bledetector.BluetoothPushManager;
import com.garravio.bledetector.IBeacon;
import com.garravio.bledetector.IBeaconDetectedListener;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.location.SingleLocation;
import com.garravio.brinotra.media.Media;
import com.garravio.brinotra.pay.PaymentV2;
import com.garravio.brinotra.pay.WebAliXinPayment;
import com.garravio.brinotra.pay.WebWeiXinPayment;
import com.garravio.brinotra.qr.MultiQRUtil;
import com.garravio.brinotra.receiver.Receiver;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.ImageUtil;
import com.garravio.brinotra.util.PhotographUtil;
import com.garravio.brinotra.util.ShakeListener;
import com.garravio.brinotra.util.WebViewUtil;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;
import com.garravio.brinotra.widget.home.ReconstructionUtil;
import com.garravio.brinotra.widget.home.TemplateFour;
import com.brivono.sdk.bean.LocationInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewAchieve {

    private Activity mActivity;
    private WebView webview;

    private IShareListener shareListener;

    private HomeWidgetUtil.IClickListener itemClickListener;
    private TemplateFour.IDataLoadCompletedLinstener compleatedListener;
    private TemplateFour.ITitleChangedLinstener titleChangedListener;

    private OnHeaderInitListener headerInitListener;

    /**
     * url starts as the constructor argument and is replaced by the WebViewUtil.getUrl result
     * before the first load; redirecturl is filled by reconstructionUrl from the "_url" or
     * "redirecturl" parameter and emptied once redirectUrl has loaded it.
     */
    private String url = "";
    private String redirecturl = "";
    private String preActivity = "";

    /**
     * With the first constructor this is the caller's own list, so the caller sees every URL that
     * reconstructionUrl reloads; with the second constructor it stays a private, initially empty
     * list.
     */
    private ArrayList<String> mUrlList = new ArrayList<String>();
    /**
     * Passed to Common.getJSUrl when a page reaches 100% progress; it is true only for the first
     * such page, unless preActivity contains "WebViewActivity", in which case false is passed
     * every time and this flag is never cleared.
     */
    private boolean isAddPreActivity = true;
    /**
     * A shake is acted on only when both flags are true: isShake follows the host lifecycle
     * (cleared in onPause, set in onRestart) and jsIsShake follows the page (device/stopshake and
     * device/restartshake).
     */
    private boolean isShake = true;
    private boolean jsIsShake = true;

    /**
     * Re-run on every onRestart; the eval guard calls startapp.init only when the page defines it,
     * so pages without that object are untouched.
     */
    private String javaScript = "javascript:eval('if(window.startapp && window.startapp.init){ startapp.init(); }')";

    /**
     * Created lazily by getMedia and released and set to null two seconds after each handled
     * shake, so each shake gets a fresh player.
     */
    private MediaPlayer media;
    private ShakeListener shake;
    /**
     * Set through setClassName and handed to Common.getJSUrl on every fully loaded page.
     */
    private String recivePreActivity = "";

    private PhotographUtil photoUtil;

    /**
     * Callback name taken from the "APPUpLoad" parameter of the latest camera or album request;
     * onActivityResult passes the photo to it only if it passes isCallbackName.
     */
    private String photoFunction;

    /**
     * True when no beacon scan is running; the shake handler clears it when a scan starts and the
     * scan result callback sets it again, so repeated shakes cannot stack scans.
     */
    private boolean isScan = true;


    /**
     * Receives the share fields already URL-decoded from a webview/share request;
     * callbackFunctionName has been blanked if it failed isCallbackName.
     */
    public interface IShareListener {
        public void onShare(String sr, String wr, String wu, String au, String imgUrl, String title, String callbackFunctionName);
    }

    /**
     * Receives the parameter map exactly as Common.getParseParameters returned it, without the
     * URLDecoder pass that the other requests apply to each value.
     */
    public interface  OnHeaderInitListener {
        public void onHeaderInit(Map<String, String> map);
    }

    /**
     * Obtained on the first shake that starts a beacon scan; it is null until then.
     */
    private BluetoothPushManager mBluetoothPushManager;

    /**
     * All fields are assigned before initView, so the clients it installs and the first loadUrl
     * already see the listeners, preActivity and the URL list.
     */
    public WebViewAchieve(ArrayList<String> mUrlList, Activity mActivity,
            String preActivity, WebView webview, String url,
            HomeWidgetUtil.IClickListener itemClickListener,
            TemplateFour.IDataLoadCompletedLinstener compleatedListener,
            TemplateFour.ITitleChangedLinstener titleChangedListener, IShareListener shareListener, OnHeaderInitListener headerInitListener) {
        this.shareListener = shareListener;
        this.mUrlList = mUrlList;
        this.mActivity = mActivity;
        this.preActivity = preActivity;
        this.webview = webview;
        this.itemClickListener = itemClickListener;
        this.compleatedListener = compleatedListener;
        this.titleChangedListener = titleChangedListener;
        this.headerInitListener = headerInitListener;
        this.url = url;
        initView();
    }

    /**
     * preActivity stays "" here, so onProgressChanged always takes its last branch, and mUrlList
     * remains the field's own new list.
     */
    public WebViewAchieve(Activity mActivity, WebView webview, String url,
            HomeWidgetUtil.IClickListener itemClickListener,
            TemplateFour.IDataLoadCompletedLinstener compleatedListener,
            TemplateFour.ITitleChangedLinstener titleChangedListener, IShareListener shareListener, OnHeaderInitListener headerInitListener) {
        this.shareListener = shareListener;
        this.mActivity = mActivity;
        this.webview = webview;
        this.itemClickListener = itemClickListener;
        this.compleatedListener = compleatedListener;
        this.titleChangedListener = titleChangedListener;
        this.headerInitListener = headerInitListener;
        this.url = url;
        initView();
    }

    /**
     * Re-initialises the page script and allows shakes again after onPause blocked them.
     */
    public void onRestart() {
        webview.loadUrl(javaScript);
        isShake = true;
    }

    /**
     * shake is null unless the page has requested a shake mode, so nothing is stopped in that
     * case.
     */
    public void onDestroy() {
        if(shake != null) {
            shake.stop();
            shake.cancelVibrato();
        }
    }

    public void onPause() {
        isShake = false;
    }

    private void initView() {
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setSupportZoom(false);
        webview.getSettings().setBuiltInZoomControls(false);
        webview.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webview.getSettings().setDomStorageEnabled(true);
        // The title and progress callbacks dereference titleChangedListener and compleatedListener
        // directly, so both must be non-null.
        webview.setWebChromeClient(new WebChromeClient() {
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Common.println("title:::::::::::::::::::::::::" + title);
                titleChangedListener.onTitleChanged(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Every progress step is forwarded, not just completion, so the listener sees
                // values such as 10, 70 and 100.
                compleatedListener.onDataLoadCompleted(newProgress);
                Common.println("newProgress:" + newProgress);
                // At 100% the page gets the script from Common.getJSUrl. For example, with
                // preActivity "" the first finished page is given (true, recivePreActivity), then
                // the flag drops and every later page is given false.
                if (newProgress == 100) {
                    if (!TextUtils.isEmpty(preActivity)) {
                        if (preActivity.contains("WebViewActivity")) {
                            webview.loadUrl(Common.getJSUrl(mActivity,
                                    false, recivePreActivity));
                        } else {
                            webview.loadUrl(Common.getJSUrl(mActivity,
                                    isAddPreActivity, recivePreActivity));
                            isAddPreActivity = false;
                        }
                    } else {
                        webview.loadUrl(Common.getJSUrl(mActivity,
                                isAddPreActivity, recivePreActivity));
                        isAddPreActivity = false;
                    }
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                    JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

        });

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for both branches means the WebView never follows a link itself:
                // ".apk" links go to the system through ACTION_VIEW, and every other change of
                // page happens only through reconstructionUrl's own loadUrl.
                if (url.endsWith(".apk")) {
                    Uri uri = Uri.parse(url);
                    Intent viewIntent = new Intent("android.intent.action.VIEW",
                            uri);
                    mActivity.startActivity(viewIntent);
                } else {
                    Common.println("shouldOverrideUrlLoading++url == " + url);
                    reconstructionUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Common.println("onPageStarted");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Common.println("onPageFinished");
            }
        });
        Common.println("preActivity == " + preActivity);
        // The initial URL goes through the same WebViewUtil.getUrl rewrite (with false) that
        // reconstructionUrl applies to reloaded links.
        url = WebViewUtil.getUrl(mActivity, url, false);
        Common.println("loadUrl:" + url);

        String userToken = UserData.getUserToken(mActivity);
        if (TextUtils.isEmpty(userToken)) {
            Common.println("清空COOKIE");
        }
        webview.loadUrl(url);
    }

    private void reconstructionUrl(String url) {
        try {
            // WebViewUtil.isLoadUrl splits links into ones that stay in this WebView and ones
            // treated as app commands carried in the query string.
            boolean isLoad = WebViewUtil.isLoadUrl(mActivity, url);
            Common.println("是否需要重新加载url:" + isLoad);
            if (isLoad) {
                url = WebViewUtil.getUrl(mActivity, url, false);
                webview.loadUrl(url);
                // Each reloaded URL is recorded both through Common.setPreAction and in mUrlList,
                // in that order.
                Common.setPreAction(url);
                mUrlList.add(url);
            } else {
                Common.println("reconstructionUrl url == " + url);
                String parameters = Common.getQuery(url);
                Map<String, String> map = Common.getParseParameters(parameters);
                // "_url" wins when present and non-empty; "redirecturl" is used only otherwise.
                // For example, "?_url=a%2Fb&redirecturl=c" gives "a/b", while
                // "?_url=&redirecturl=c" gives "c".
                redirecturl = map.containsKey("_url") ? URLDecoder.decode(map.get("_url"), "UTF-8") : "";
                if(TextUtils.isEmpty(map.get("_url"))){
                    redirecturl = map.containsKey("redirecturl") ? URLDecoder.decode(map.get("redirecturl"), "UTF-8") : "";
                }
                // isDevice both runs the matching native action and reports whether the link was
                // fully handled here.
                boolean isDevice = isDevice(map);
                Common.println("isDevice:" + isDevice);
                Common.println("+++++url == " + url);
                Common.println("+++++redirecturl == " + redirecturl + ":isDevice:"
                        + isDevice);
                // Anything not fully handled, including user/login, user/register and
                // easemob/service, is wrapped as {"parameters": rawQuery}, reshaped by
                // ReconstructionUtil for APP_LOCATION_WEB_VIEW and passed to itemClickListener.
                if (!isDevice) {
                    JSONObject jsonObject = new JSONObject();
                    Common.println("parameters == " + parameters);
                    jsonObject.put("parameters", parameters);
                    JSONObject jo = ReconstructionUtil.reconstruction(
                            HomeWidgetUtil.APP_LOCATION_WEB_VIEW, jsonObject);
                    itemClickListener.clickListener(jo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            // URLDecoder.decode throws IllegalArgumentException on a malformed escape such as
            // "%zz"; the link is then only logged, because shouldOverrideUrlLoading has already
            // consumed it.
            e.printStackTrace();
        }

    }

    /**
     * Loads the saved redirect once and then clears it, so later calls do nothing until
     * reconstructionUrl stores a new one. It runs after a successful payment and when the login
     * broadcast arrives.
     */
    public void redirectUrl() {
        Common.println("redirecturl == " + redirecturl);
        if (!TextUtils.isEmpty(redirecturl)) {
            webview.loadUrl(WebViewUtil.getRedirectUrl(mActivity,redirecturl));
            redirecturl = "";
        }
    }

    public void setClassName(String recivePreActivity) {
        this.recivePreActivity = recivePreActivity;
    }

    /**
     * Reacts to one broadcast: it unregisters itself first and then loads the saved redirect.
     */
    class BrinotraBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Common.println("webViewLogin:" + intent.getAction());
            unLoginReceiver();
            redirectUrl();
        }

    }

    /**
     * url 是否是设备操作
     * @return true表示是 false表示否
     */
    private boolean isDevice(Map<String, String> map) throws UnsupportedEncodingException {
        // Only exact host and path matches count, and a missing parameter decodes to "", so for
        // example host "device" with an unknown path returns false and is forwarded like a normal
        // link.
        boolean isDevice = false;
        String host = map.containsKey("host") ? URLDecoder.decode(map.get("host"), "UTF-8") : "";
        String path = map.containsKey("path") ? URLDecoder.decode(map.get("path"), "UTF-8") : "";
        Common.println("host == " + host);
        Common.println("path == " + path);

        if (!TextUtils.isEmpty(host) && host.equals("pay")) {
            if (!TextUtils.isEmpty(path) && path.equals("/weixinpay")) {
                isDevice = true;
                // Only a successful payment loads the redirect; on failure redirecturl is kept, so
                // a later redirectUrl call would still load it.
                WebWeiXinPayment pay = new WebWeiXinPayment(mActivity, new PaymentV2.IPaymentResultListener() {
                    @Override
                    public void paymentResult(int payType, boolean isPayOk, String oid) {
                        if(isPayOk){
                            redirectUrl();
                        }
                    }
                });
                String payurl = map.containsKey("payurl") ? URLDecoder.decode(map.get("payurl"), "UTF-8") : "";
                pay.getWeixinPayData(payurl);
            } else if (!TextUtils.isEmpty(path) && path.equals("/alipay")) {
                isDevice = true;
                WebAliXinPayment pay = new WebAliXinPayment(mActivity, new PaymentV2.IPaymentResultListener() {
                    @Override
                    public void paymentResult(int payType, boolean isPayOk, String oid) {
                        if(isPayOk){
                            redirectUrl();
                        }
                    }
                });
                String payurl = map.containsKey("payurl") ? URLDecoder.decode(map.get("payurl"), "UTF-8") : "";
                pay.getAliPayData(payurl);
            }
        } else if(!TextUtils.isEmpty(host) && host.equals("device")){
            if (!TextUtils.isEmpty(path) && path.equals("/shake")) {
                isDevice = true;
                final String readycallback = map.containsKey("readycallback") ? URLDecoder.decode(map.get("readycallback"), "UTF-8") : "";
                final String shakecallback = map.containsKey("shakecallback") ? URLDecoder.decode(map.get("shakecallback"), "UTF-8") : "";
                // Both callback names are checked inside initShake; if either fails, no listener
                // is created.
                initShake(readycallback, shakecallback);
            } else if (!TextUtils.isEmpty(path) && path.equals("/ibeaconshake")) {
                isDevice = true;
                final String readycallback = map.containsKey("readycallback") ? URLDecoder.decode(map.get("readycallback"), "UTF-8") : "";
                final String shakecallback = map.containsKey("shakecallback") ? URLDecoder.decode(map.get("shakecallback"), "UTF-8") : "";
                final String startcallback = map.containsKey("startcallback") ? URLDecoder.decode(map.get("startcallback"), "UTF-8") : "";
                final String shakeUuid = map.containsKey("uuid") ? URLDecoder.decode(map.get("uuid"), "UTF-8") : "";
                Common.println("whetherOrNotOpenBt:" + Common.whetherOrNotOpenBt());
                Common.println("Common.isBtOpen():" + Common.isBtOpen());
                // The two Common Bluetooth checks are only logged here; initIbeaconShake repeats
                // them to choose its response.
                initIbeaconShake(readycallback, shakecallback, startcallback, shakeUuid);
            } else if (!TextUtils.isEmpty(path) && path.equals("/stopshake")) {
                isDevice = true;
                // The shake listener keeps running; onShake simply ignores events while jsIsShake
                // is false.
                jsIsShake = false;
            } else if (!TextUtils.isEmpty(path) && path.equals("/restartshake")) {
                isDevice = true;
                jsIsShake = true;
            } else if(!TextUtils.isEmpty(path) && path.equals("/wifilocation")){
                isDevice = true;
                String locationCallback = map.containsKey("callback") ? URLDecoder.decode(map.get("callback"), "UTF-8") : "";
                // The callback name is validated inside wifiLocation, which returns without
                // requesting a location if it fails.
                wifiLocation(locationCallback);
            } else if(!TextUtils.isEmpty(path) && path.equals("/call")){
                isDevice = true;
                String number = map.containsKey("number") ? URLDecoder.decode(map.get("number"), "UTF-8") : "";
                Common.callPhone(number, mActivity);
            } else if(!TextUtils.isEmpty(path) && path.equals("/opendcamera")){
                // One PhotographUtil is created lazily and reused for both camera and album, and
                // onActivityResult only uses it once it exists.
                if(photoUtil == null) {
                    photoUtil = new PhotographUtil(mActivity);
                }
                // Each camera or album request replaces photoFunction, so only the most recent
                // request's callback receives the picture.
                photoFunction = map.containsKey("APPUpLoad") ? URLDecoder.decode(map.get("APPUpLoad"), "UTF-8") : "";
                isDevice = true;
                photoUtil.opendCamera();
            } else if(!TextUtils.isEmpty(path) && path.equals("/openalbum")){
                if(photoUtil == null) {
                    photoUtil = new PhotographUtil(mActivity);
                }
                photoFunction = map.containsKey("APPUpLoad") ? URLDecoder.decode(map.get("APPUpLoad"), "UTF-8") : "";
                isDevice = true;
                photoUtil.openAlbum();
            }
        } else if(!TextUtils.isEmpty(host) && host.equals("webview")){
            if (!TextUtils.isEmpty(path) && path.equals("/share")) {
                isDevice = true;
                String sr = map.containsKey("sr") ? URLDecoder.decode(map.get("sr"), "UTF-8") : "";
                String wr = map.containsKey("wr") ? URLDecoder.decode(map.get("wr"), "UTF-8") : "";
                String wu = map.containsKey("wu") ? URLDecoder.decode(map.get("wu"), "UTF-8") : "";
                String au = map.containsKey("au") ? URLDecoder.decode(map.get("au"), "UTF-8") : "";
                String imgUrl = map.containsKey("imgUrl") ? URLDecoder.decode(map.get("imgUrl"), "UTF-8") : "";
                String title = map.containsKey("title") ? URLDecoder.decode(map.get("title"), "UTF-8") : "";
                String callbackFunctionName = map.containsKey("callbackFunctionName") ? URLDecoder.decode(map.get("callbackFunctionName"), "UTF-8") : "";
                if (!isCallbackName(callbackFunctionName)) {
                    callbackFunctionName = "";
                }
                shareListener.onShare(sr, wr, wu, au, imgUrl, title, callbackFunctionName);
            }
            // This is a separate if rather than an else-if, but the path can equal only one of the
            // two values, so at most one listener runs.
            if(!TextUtils.isEmpty(path) && path.equals("/initHeader")){
                isDevice = true;
                headerInitListener.onHeaderInit(map);
            }
        } else if(!TextUtils.isEmpty(host) && host.equals("user")){
            if (!TextUtils.isEmpty(path) && path.equals("/login")) {
                // A new receiver replaces the previous reference on every login or register link,
                // and isDevice stays false so the link is still forwarded to itemClickListener;
                // the broadcast later triggers redirectUrl.
                mBroadcastReceiver = new BrinotraBroadcastReceiver();
                isDevice = false;
                registerReceiver();
            } else if(!TextUtils.isEmpty(path) && path.equals("/register")){
                mBroadcastReceiver = new BrinotraBroadcastReceiver();
                isDevice = false;
                registerReceiver();
            }
        } else if(!TextUtils.isEmpty(host) && host.equals("easemob")){
            if (!TextUtils.isEmpty(path) && path.equals("/service")) {
                String haveHXService = map.containsKey("haveHXService") ? URLDecoder.decode(map.get("haveHXService"), "UTF-8") : "";
                String im =  map.containsKey("im") ? URLDecoder.decode(map.get("im"), "UTF-8") : "";
                isDevice = false;
                // The decoded values go to compleatedListener while the link is also forwarded
                // through reconstruction, because isDevice stays false.
                compleatedListener.onHXServiceLinstener(haveHXService, im);
            }
        }



        return isDevice;
    }

    /**
     * 摇一摇 用来处理 JS
     * @param readycallbay
     * @param shakecallback
     */
    @JavascriptInterface
    private void initShake(final String readycallbay,final String shakecallback) {
        // Both names are placed straight into "javascript:" URLs, so they must be plain dotted
        // identifiers; an empty name also passes, because the pattern is wholly optional.
        if (!isCallbackName(readycallbay) || !isCallbackName(shakecallback)) {
            return;
        }
        String readycallbayScript = "javascript:" + readycallbay + "()";
        Common.println("启动:" + readycallbay + ":js:" + readycallbayScript);
        // The ready callback runs at once, before the listener exists, to show the page that shake
        // mode was accepted.
        webview.loadUrl(readycallbayScript);

        shake = new ShakeListener(mActivity, new ShakeListener.OnShakeListener() {

            @Override
            public void onShake() {
                // Each handled shake plays the sound, calls the page, stops listening and
                // vibrates; after 2000 ms the vibration stops, listening resumes and the player is
                // released, so shakes inside that window are not reported.
                if (isShake && jsIsShake) {
                    media = getMedia();
                    try {
                        media.prepare();
                        media.start();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    String shakecallbackScript = "javascript:" + shakecallback+ "()";
                    Common.println("摇:" + shakecallback + ":js:" + shakecallbackScript);
                    webview.loadUrl(shakecallbackScript);

                    shake.stop();
                    shake.startVibrato();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            shake.cancelVibrato();
                            shake.start();
                            if(media != null){
                                media.release();
                                media = null;
                            }
                        }
                    }, 2000);
                }
            }
        });
    }

    /**
     * 摇一摇 用来处理 JS
     * @param readycallbay
     * @param shakecallback
     */
    @JavascriptInterface
    private void initIbeaconShake(final String readycallbay,final String shakecallback, final String startcallback, final String uuid) {
        // uuid is not checked against the name pattern because it only goes to setUUIDFilter and
        // never into a script.
        if (!isCallbackName(readycallbay) || !isCallbackName(shakecallback) || !isCallbackName(startcallback)) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        // When either Bluetooth check fails, the ready callback is skipped and shakecallback gets
        // a JSON string in single quotes: status -1 for the first check and -2 for the second,
        // each with its message.
        if (!Common.whetherOrNotOpenBt()) {
            try {
                jsonObject.put("status", -1);
                jsonObject.put("msg", "蓝牙版本过低");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String s = "javascript:" + shakecallback + "('" + jsonObject.toString() + "')";
            String shakecallbackScript = "javascript:" + shakecallback + "('" + jsonObject.toString() + "')";
            Common.println("摇:" + shakecallback + ":js:" + shakecallbackScript);
            webview.loadUrl(shakecallbackScript);
        } else if (!Common.isBtOpen()) {
            try {
                jsonObject.put("status", -2);
                jsonObject.put("msg", "蓝牙未开启");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String shakecallbackScript = "javascript:" + shakecallback + "('" + jsonObject.toString() + "')";
            Common.println("摇:" + shakecallback + ":js:" + shakecallbackScript);
            webview.loadUrl(shakecallbackScript);
        } else {
            String readycallbayScript = "javascript:" + readycallbay + "()";
            Common.println("启动:" + readycallbay + ":js:" + readycallbayScript);
            Common.println("启动:" + shakecallback);
            // Only when both Bluetooth checks pass is the ready callback run and a shake listener
            // installed.
            webview.loadUrl(readycallbayScript);

            shake = new ShakeListener(mActivity, new ShakeListener.OnShakeListener() {

                @Override
                public void onShake() {
                    if (isShake && jsIsShake) {
                        media = getMedia();
                        try {
                            media.prepare();
                            media.start();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        shake.stop();
                        shake.startVibrato();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                shake.cancelVibrato();
                                shake.start();
                                if(media != null){
                                    media.release();
                                    media = null;
                                }
                            }
                        }, 2000);

                        // A shake during a running scan still plays the sound and vibrates, but it
                        // starts no second scan, because isScan is false until the result arrives.
                        if(isScan) {
                            isScan = false;
                            mBluetoothPushManager = BluetoothPushManager.getInstance(mActivity);
                            mBluetoothPushManager.setUUIDFilter(new String[]{uuid});
                            // startcallback is run before the scan thread starts, so the page
                            // learns that scanning began before any result can arrive.
                            String shakecallbackScript = "javascript:" + startcallback + "()";
                            webview.loadUrl(shakecallbackScript);
                            mBluetoothPushManager.startBltLocThread(new IBeaconDetectedListener() {
                                @Override
                                public void onDataReceived(boolean isOK, IBeacon mIBeacon) {
                                    // A found beacon is reported as
                                    // {"status":1,"msg":"","uuid":...,"major":...,"minor":...}
                                    // with every value turned into a string; a failure calls
                                    // shakecallback with no argument. Either way isScan is reset
                                    // so the next shake can scan again.
                                    if (isOK) {
                                        Common.println(mIBeacon.toString());
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("status", 1);
                                            jsonObject.put("msg", "");
                                            jsonObject.put("uuid", "" + mIBeacon.getProximityUuid());
                                            jsonObject.put("major", "" + mIBeacon.getMajor());
                                            jsonObject.put("minor", "" + mIBeacon.getMinor());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        String shakecallbackScript = "javascript:" + shakecallback + "('" + jsonObject.toString() + "')";
                                        Common.println("摇:" + shakecallback + ":js:" + shakecallbackScript);
                                        webview.loadUrl(shakecallbackScript);
                                    } else {
                                        String shakecallbackScript = "javascript:" + shakecallback + "()";
                                        Common.println("摇:" + shakecallback + ":js:" + shakecallbackScript);
                                        webview.loadUrl(shakecallbackScript);
                                    }
                                    isScan = true;
                                }

                                @Override
                                public void onDataListReceived(boolean isSuccess, ArrayList<IBeacon> beacons) {

                                }
                            });

                        }
                    }
                }
            });
        }
    }

    /**
     * Accepts null-free names made of dot-separated identifiers of letters, digits, "_" and "$",
     * each not starting with a digit. For example "app.onShare" and "" match, while "1abc", "a..b"
     * and "alert(1)" do not.
     */
    static boolean isCallbackName(String name) {
        return name != null && name.matches("([A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*)?");
    }

    /**
     * Reuses the current player while it is non-null; otherwise it builds one from
     * Media.createLocalMp3 and attaches a completion listener.
     */
    private MediaPlayer getMedia() {
        if (media == null) {
            media = new Media().createLocalMp3(mActivity);
            media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    media.release();
                }
            });
        }
        return media;
    }

    /**
     * 单部定位
     */
    private void wifiLocation(final String functionName) {
        // An invalid name returns before any location request, so the page gets no reply at all.
        if (!isCallbackName(functionName)) {
            return;
        }
        Common.println("单步定位:" + functionName);
        SingleLocation.getInstance(mActivity).requestLocation(new SingleLocation.SingleLocationListener() {

            @Override
            public void onSingleLocationLocation(boolean isIndoor, LocationInfo loc) {
                // Location is stopped as soon as the first result arrives, so each request yields
                // a single fix.
                SingleLocation.getInstance(mActivity).stopLocation();
                float x = 0;
                float y = 0;
                String fid = "";
                if (isIndoor) {
                    if (loc != null) {
                        x = (float) loc.getX();
                        y = (float) loc.getY();
                        fid = String.valueOf(loc.getFid());
                        System.out.println("x:" + x + ":y:" + y + ":fid:" + fid);
                        Common.println("定位成功");
                    } else {
                        Common.println("定位失败");
                    }
                } else {
                    Common.println("定位失败");
                }
                SingleLocation.getInstance(mActivity).stopLocation();
                String locationCallbayScript = "";
                // Failure is detected by the untouched defaults: outdoor results or a null loc
                // leave x and y at 0 and fid "", which produces {"success":0,...}. An indoor fix
                // at exactly (0,0) still counts as success, because fid is set from
                // String.valueOf.
                if(x == 0 && y ==0 && TextUtils.isEmpty(fid)){
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("success",0);
                        jsonObject.put("error","定位失败");
                        locationCallbayScript = "javascript:" + functionName+ "('" + jsonObject + "')";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    try {
                        // On success the page receives {"success":1,"data":{...}} with buildingId
                        // from Common.getMid, floorId as a string and x and y as numbers; for
                        // example, x 12.5 appears as "x":12.5.
                        JSONObject itemJsonObject = new JSONObject();
                        itemJsonObject.put("buildingId",Common.getMid(mActivity));
                        itemJsonObject.put("floorId", fid);
                        itemJsonObject.put("x", x);
                        itemJsonObject.put("y", y);
                        JSONObject jsonObjects = new JSONObject();
                        jsonObjects.put("success", 1);
                        jsonObjects.put("data", itemJsonObject);
                        locationCallbayScript = "javascript:" + functionName + "('" + jsonObjects + "')";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Common.println("js:" + locationCallbayScript);
                webview.loadUrl(locationCallbayScript);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // This branch checks resultCode, not requestCode, and reads the "str" extra from data,
        // which must be non-null here; the string goes to MultiQRUtil.checkQR.
        if (resultCode == 1234) {
            String str = data.getStringExtra("str");
            Common.println("str==" + str);
            MultiQRUtil mqu = new MultiQRUtil(mActivity);
            mqu.checkQR(str, null, null);
        }else if(photoUtil != null){
            // Results reach photoUtil only after a camera or album request has created it; a null
            // bitmap shows a toast asking the user to pick again.
            Bitmap bitmap = photoUtil.onActivityResult(requestCode, resultCode, data);
            if(bitmap == null) {
                Toast.makeText(mActivity,"请重新选择",Toast.LENGTH_LONG).show();
            }else if (isCallbackName(photoFunction)) {
                Common.println("seze:" + bitmap.getByteCount());
                // The bitmap is shrunk by ImageUtil.comp before encoding, because the whole Base64
                // text is placed inside one "javascript:" URL as a "data:image/png;base64,"
                // argument.
                bitmap = ImageUtil.comp(bitmap);
                Common.println("seze:"+ bitmap.getByteCount());
                String base64Str = ImageUtil.bitmaptoString(bitmap);
                String readycallbayScript = "javascript:" + photoFunction + "('data:image/png;base64,"+base64Str+"')";
                Common.println("启动:" + photoFunction + ":js:" + readycallbayScript);
                Common.println("length:" + base64Str.length());
                webview.loadUrl(readycallbayScript);
            }
        }

    }

    /**同步一下cookie*/
    private void synCookies(Context context, String url){
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, "_user_info=999999");
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Replaced on every login or register link; registerReceiver and unLoginReceiver always act on
     * the current instance.
     */
    private BrinotraBroadcastReceiver mBroadcastReceiver = null;

    /**
     * 注册登录监听
     */
    public void registerReceiver() {
        new Receiver().registerBoradcastReceiver(mActivity, mBroadcastReceiver);
    }

    /**
     * 取消登录监听
     */
    public void unLoginReceiver() {
        new Receiver().unRegisterBoradcastReceiver(mActivity, mBroadcastReceiver);
    }

}
