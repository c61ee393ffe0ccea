/*
 * Binds one Android WebView to a host activity or home-screen fragment and turns page requests
 * into native actions. initView configures the view, registers a bridge object and two broadcast
 * receivers, and then loads the page. From there a page reaches native code in one of two ways. It
 * can navigate to command URLs, which shouldOverrideUrlLoading routes through clickURLParsing and
 * isDevice by their host and path query parameters, or it can call the JavaScriptInterface
 * methods, which move onto the view's looper through mHandler. Native features such as payment,
 * shake, beacon scanning, indoor location, camera, album and QR scanning answer by loading
 * "javascript:callback(...)" URLs back into the same view. Fields such as redirecturl,
 * photoFunction, qrCallback, isScan and the two shake flags carry state from a request to its
 * later callback or to onActivityResult, and the owner must forward onRestart, onPause,
 * onActivityResult and onDestroy.
 */
package com.garravio.webcore.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.garravio.bledetector.BluetoothPushManager;
import com.garravio.bledetector.IBeacon;
import com.garravio.bledetector.IBeaconDetectedListener;
import com.garravio.webcore.R;
import com.garravio.webcore.WifiAuth.WifiAuthActivityV2;
import com.garravio.webcore.WifiAuth.WifiAuthUtil;
import com.garravio.webcore.data.MallData;
import com.garravio.webcore.data.UserData;
import com.garravio.webcore.location.NavLocation;
import com.garravio.webcore.location.SingleLocation;
import com.garravio.webcore.location.bean.LocInfo;
import com.garravio.webcore.media.Media;
import com.garravio.webcore.pay.PaymentV2;
import com.garravio.webcore.pay.WebAliXinPayment;
import com.garravio.webcore.pay.WebUnionPluginPayment;
import com.garravio.webcore.pay.WebWeiXinPayment;
import com.garravio.webcore.qr.CaptureMergeActivity;
import com.garravio.webcore.receiver.ConnectionChangeReceiver;
import com.garravio.webcore.receiver.DeleteLoadedUrlReceiver;
import com.garravio.webcore.receiver.MessageReadReceiver;
import com.garravio.webcore.receiver.Receiver;
import com.garravio.webcore.util.CheckCallback;
import com.garravio.webcore.util.Common;
import com.garravio.webcore.util.Constant;
import com.garravio.webcore.util.PhotographUtil;
import com.garravio.webcore.util.ShakeListener;
import com.garravio.webcore.util.SystemInfoUtil;
import com.garravio.webcore.util.WebViewUtil;
import com.garravio.webcore.util.http.WebAPI;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own connectivity listener and its own delete-URL listener, so both receivers created
 * in initView call straight back into GetState and deleteUrl on this instance.
 */
public class WebViewAchieve implements ConnectionChangeReceiver.GetConnectState, DeleteLoadedUrlReceiver.DeleteUrlListener {

    /**
     * Host activity, used for receivers, intents, preferences, toasts and finish(). Each instance
     * therefore serves exactly one activity.
     */
    private Activity mActivity;
    private WebView webview;
    /**
     * True only when built through the home-fragment constructor. It switches openUrl to
     * homeTabListener and skips recording in Common's loaded-URL list. It also makes deleteUrl and
     * deleteUrlInList do nothing and starts the QR scanner through the fragment.
     */
    private boolean isFromMainWeb = false;
    /**
     * Starts as the caller's address. initView replaces it with the WebViewUtil.getUrl form before
     * loading, and deleteUrl and deleteUrlInList later compare against that processed form.
     */
    private String url = "";
    /**
     * One-shot target loaded after a successful payment. It is filled from a command URL's _url or
     * redirecturl parameter or from the pay bridge methods, and redirectUrl clears it after use.
     */
    private String redirecturl = "";
    private WebUnionPluginPayment webUnionPay;
    private ITitleChangedLinstener titleChangedListener;
    private IDataLoadCompletedLinstener compleatedListener;
    private OnHeaderInitListener headerInitListener;
    private OnHomeTabListener homeTabListener;
    /**
     * With the list constructor this is the caller's own list object, so every address
     * clickURLParsing loads is appended where the caller can see it. The home constructor keeps a
     * private empty list.
     */
    private ArrayList<String> mUrlList = new ArrayList<String>();
    /**
     * Name of the launching activity. onPageFinished checks whether it contains "WebViewActivity"
     * to decide which flag to pass to Common.getJSUrl.
     */
    private String preActivity = "";
    /**
     * Passed as true to Common.getJSUrl only until the first page finishes on the normal branch,
     * then cleared. When preActivity contains "WebViewActivity", false is always passed and this
     * flag is left untouched.
     */
    private boolean isAddPreActivity = true;
    private ShakeListener shake;
    private MediaPlayer media;
    /**
     * Lifecycle half of the shake gate: onPause clears it and onRestart sets it. Shake handlers
     * react only while both this flag and jsIsShake are true.
     */
    private boolean isShake = true;
    /**
     * Page-controlled half of the shake gate, toggled by the /stopshake and /restartshake commands
     * or by the stopShake and restartShake bridge calls. Clearing it leaves the sensor listener
     * running, so shakes are still detected but ignored.
     */
    private boolean jsIsShake = true;
    /**
     * Set in initView when the initial address carries inrf=1. onRestart then reloads the page
     * each time the activity comes back.
     */
    private boolean isNeedRefresh = false;
    /**
     * Name of the page function that receives the chosen picture. It is written whenever the
     * camera or album is opened and read later in onActivityResult, so a second request made
     * before the first result replaces the target.
     */
    private String photoFunction;
    /**
     * Created lazily on the first camera or album request and then reused, because the same object
     * must receive the matching onActivityResult.
     */
    private PhotographUtil photoUtil;
    private ConnectionChangeReceiver connectionChangeReceiver;
    private DeleteLoadedUrlReceiver deleteLoadedUrlReceiver;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Page function name registered through createConnectionState. GetState calls it with '1' or
     * '0' on every connectivity broadcast.
     */
    private String connectionStateJavaScript;
    private boolean isChooseMallFirst = false;
    /**
     * Script re-run by onRestart. It calls startapp.init only when the page defines
     * window.startapp with an init function, so pages without the hook are unaffected.
     */
    private String javaScript = "javascript:eval('if(window.startapp && window.startapp.init){ startapp.init(); }')";
    /**
     * Set by either beacon feature when a scan starts. stopScanBluetooth uses it and does nothing
     * while it is still null.
     */
    private BluetoothPushManager mBluetoothPushManager;
    private int reloadFrequency = 0;
    /**
     * Bound to the looper of the thread that builds this object, which must be the view's thread
     * because the constructor already configures the WebView. Bridge methods post their work here
     * to leave the WebView's bridge thread.
     */
    Handler mHandler = new Handler();
    private IShareListener shareListener;
    /**
     * Set by auth for two specific mall ids and never reset afterwards. It is sent to
     * WifiAuthActivityV2 as the isJrj extra.
     */
    private boolean isJrj = false;
    private WebFragmentForHome fragmentForHome;
    /**
     * Value from setClassName, handed to Common.getJSUrl on every onPageFinished. It must be set
     * before a page finishes to affect that page.
     */
    private String recivePreActivity = "";

    /**
     * Home-fragment variant. The listeners and the fragment are stored before initView runs,
     * because initView loads the page at once and the clients read these fields as soon as events
     * arrive.
     */
    public WebViewAchieve(Activity mActivity,WebFragmentForHome fragmentForHome,
                          SwipeRefreshLayout swipeLayout,
                          WebView webview,
                          String url,
                          IDataLoadCompletedLinstener compleatedListener,
                          ITitleChangedLinstener titleChangedListener,
                          IShareListener shareListener,
                          OnHeaderInitListener headerInitListener,
                          OnHomeTabListener homeTabListener) {
        this.shareListener = shareListener;
        this.mActivity = mActivity;
        this.fragmentForHome = fragmentForHome;
        this.webview = webview;
        this.compleatedListener = compleatedListener;
        this.titleChangedListener = titleChangedListener;
        this.headerInitListener = headerInitListener;
        this.homeTabListener = homeTabListener;
        this.url = url;
        isFromMainWeb = true;
        this.swipeLayout = swipeLayout;
        // Must stay last. It registers receivers and starts the load, so every field that it or
        // its callbacks read has to be set first.
        initView();
    }

    /**
     * Stand-alone page variant. homeTabListener and fragmentForHome stay null, which is why the
     * code reaches them only behind isFromMainWeb checks. isChooseMallFirst controls whether
     * goBackHome also finishes this activity.
     */
    public WebViewAchieve(ArrayList<String> mUrlList,
                          Activity mActivity,
                          String preActivity,
                          SwipeRefreshLayout swipeLayout,
                          WebView webview,
                          String url,
                          IDataLoadCompletedLinstener compleatedListener,
                          ITitleChangedLinstener titleChangedListener,
                          IShareListener shareListener,
                          OnHeaderInitListener headerInitListener,
                          boolean isChooseMallFirst) {
        this.shareListener = shareListener;
        this.mUrlList = mUrlList;
        this.mActivity = mActivity;
        this.preActivity = preActivity;
        this.webview = webview;
        this.compleatedListener = compleatedListener;
        this.titleChangedListener = titleChangedListener;
        this.headerInitListener = headerInitListener;
        this.url = url;
        isFromMainWeb = false;
        this.swipeLayout = swipeLayout;
        this.isChooseMallFirst = isChooseMallFirst;
        initView();
    }

    /**
     * Re-runs the startapp.init hook and re-enables shake handling. It reloads the page only when
     * the initial address asked for it with inrf=1.
     */
    public void onRestart() {
        Common.println("onRestart执行");
        webview.loadUrl(javaScript);
        isShake = true;
        if (isNeedRefresh) {
            webview.reload();
        }
    }

    /**
     * Undoes what initView set up: both receivers are unregistered and the page's entry is dropped
     * from Common's loaded list. Any shake listener and continuous location are also stopped.
     */
    public void onDestroy() {
        mActivity.unregisterReceiver(connectionChangeReceiver);
        mActivity.unregisterReceiver(deleteLoadedUrlReceiver);
        // The list removal runs on a new thread so onDestroy returns without waiting. It reads
        // url, which is not reassigned after initView.
        new Thread(new Runnable() {
            @Override
            public void run() {
                deleteUrlInList();
            }
        }).start();

        // shake is null until the page has asked for a shake feature, hence the check.
        if (shake != null) {
            shake.stop();
            shake.cancelVibrato();
        }
        // Only the continuous locator is stopped here; a single-shot request stops itself in its
        // own callback.
        stopLocation();
    }

    /**
     * Removes this page from Common's loaded-URL record using its address without the query, for
     * example "shop/item?id=3" becomes "shop/item". Home pages are skipped because initView never
     * records them.
     */
    private void deleteUrlInList() {
        if (!isFromMainWeb && !TextUtils.isEmpty(url)) {
            String tagUrl;
            if (url.contains("?")) {
                tagUrl = url.substring(0, url.indexOf("?"));
            } else {
                tagUrl = url;
            }
            Common.deleteUrl(tagUrl);
        }

    }

    /**
     * Only pauses shake reactions. Location updates and beacon scans started by the page are not
     * stopped here.
     */
    public void onPause() {
        isShake = false;
    }

    /**
     * Order matters here. Settings and the bridge are installed before anything loads, and both
     * clients are attached before loadUrl so that the very first page is already intercepted.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initView() {

        // JavaScript and DOM storage are switched on because both the page side of the bridge and
        // the callback scripts this class loads run as page script.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setSupportZoom(false);
        webview.getSettings().setBuiltInZoomControls(false);
        // Wide viewport plus overview mode fits the page to the screen width, and zoom is disabled
        // so the user cannot pinch away from that layout.
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webview.getSettings().setDomStorageEnabled(true);

        // Pages call the native side as window.BrinotraJavaScriptInterface.method(...). Only the
        // methods of JavaScriptInterface marked @JavascriptInterface are reachable from script.
        webview.addJavascriptInterface(new JavaScriptInterface(), "BrinotraJavaScriptInterface");
        // Pull-to-refresh reloads the current address, but the gesture is disabled right below and
        // nothing in this class enables it again. The layout is still used as a loading spinner by
        // onProgressChanged.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webview.loadUrl(webview.getUrl());
            }
        });
        swipeLayout.setEnabled(false);

        // Forwards page titles and load progress to the host and drives the refresh spinner.
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Common.println("onReceivedTitle:" + title);
                Common.println("title:" + title);

                if (titleChangedListener != null) {
                    if (!TextUtils.isEmpty(title)) {

                        // titles that look like addresses are not shown
                        if (title.indexOf(".com") > 0
                                || title.indexOf(".cn") > 0
                                || title.indexOf("http") > 0
                                || title.indexOf("https") > 0
                                || title.indexOf(".com.cn") > 0) {
                            // For example, the title "shop.com" is blanked because ".com" appears
                            // after position 0, while "Sale" is passed on. Each test requires an
                            // index above 0, so a marker at the very start of the title does not
                            // count for that test.
                            titleChangedListener.onTitleChanged("");
                        } else {
                            titleChangedListener.onTitleChanged(title);
                        }

                    } else {
                        // Empty or null titles go to the listener unchanged, leaving the host to
                        // decide what an empty title means.
                        titleChangedListener.onTitleChanged(title);
                    }
                }
            }

            // Every progress step from 0 to 100 is forwarded, not only completion. The spinner is
            // switched on for any value below 100 and off at exactly 100.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (compleatedListener != null) {
                    compleatedListener.onDataLoadCompleted(newProgress);
                }

                if (newProgress == 100) {
                    swipeLayout.setRefreshing(false);
                } else {
                    if (!swipeLayout.isRefreshing()) {
                        swipeLayout.setRefreshing(true);
                    }
                }
            }

            // Alerts get the default WebChromeClient handling.
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        webview.setWebViewClient(new WebViewClient() {

            // Always returns true, so the WebView never follows a link by itself. Package
            // downloads go to an ACTION_VIEW intent, the alipays scheme is turned into an intent,
            // and everything else is routed through clickURLParsing.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.endsWith(".apk")) {
                    Uri uri = Uri.parse(url);
                    Intent viewIntent = new Intent("android.intent.action.VIEW",
                            uri);
                    mActivity.startActivity(viewIntent);
                } else {
                    Common.println("shouldOverrideUrlLoading:" + url);

                    if (isAliPay(url)) {
                        try {
                            Uri.parse(url);
                            // Intent.parseUri reads the intent described by the link. Any parse
                            // failure or missing handler ends in the empty catch, and the
                            // navigation is still consumed.
                            Intent intent = Intent.parseUri(url,
                                    Intent.URI_INTENT_SCHEME);
                            // Requiring the browsable category and clearing any explicit component
                            // makes the system resolve the target from the intent's data, and only
                            // to activities that accept browsable links.
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            mActivity.startActivity(intent);
                        } catch (Exception e) {
                        }
                    } else {
                        clickURLParsing(url);
                    }

                }
                return true;
            }

            // Runs loadURLParsing on every page start so that a search header requested in the
            // address is built before the page finishes.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Common.println("onPageStarted:" + url);
                try {
                    // UTF-8 is a charset every Java platform must support, so the caught exception
                    // is not expected in practice.
                    loadURLParsing(url);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            // After each page finishes, the script address from Common.getJSUrl is loaded into the
            // page. Its flag argument is true only for the first finished page of an instance that
            // was not opened from a WebViewActivity, as tracked by isAddPreActivity.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Common.println("onPageFinished:" + url);
                if (!TextUtils.isEmpty(preActivity)) {
                    if (preActivity.contains("WebViewActivity")) {
                        webview.loadUrl(Common.getJSUrl(mActivity, false,recivePreActivity));
                    } else {
                        webview.loadUrl(Common.getJSUrl(mActivity, isAddPreActivity,recivePreActivity));
                        isAddPreActivity = false;
                    }
                } else {
                    webview.loadUrl(Common.getJSUrl(mActivity, isAddPreActivity,recivePreActivity));
                    isAddPreActivity = false;
                }
            }

            // Every error reported through this callback reaches the host as onWebViewTimeOut,
            // whatever the error code.
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Common.println("errorCode == " + errorCode);
                headerInitListener.onWebViewTimeOut();
            }

            // Cancelling stops the load on any certificate error, so such pages never show and the
            // host gets no timeout callback for them.
            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                Common.println("onReceivedSslError");
                handler.cancel();
            }
        });

        // Both registrations are paired with the unregisterReceiver calls in onDestroy.
        registerConnectionChangeReceiver();
        registerDeleteLoadedUrlReceiver();

        // Reads the inrf flag from the address as given, before WebViewUtil.getUrl rewrites it.
        // For example "?inrf=1" sets isNeedRefresh, while "?inrf=0" or a missing parameter leaves
        // it false.
        String parameters = Common.getQuery(url);
        Map<String, String> map = Common.getParseParameters(parameters);
        if (!TextUtils.isEmpty(map.get("inrf"))) {
            try {
                isNeedRefresh = URLDecoder.decode(map.get("inrf"), "UTF-8").equals("1");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // From here on url holds the processed form, which is what gets loaded, recorded and later
        // compared in deleteUrl.
        url = WebViewUtil.getUrl(mActivity,url);
        Common.println("加载url:" + url);
        webview.loadUrl(url);
        // Only stand-alone pages are recorded, matching deleteUrlInList, which also skips home
        // pages.
        if (!isFromMainWeb) {
            Common.addLoadUrl(url);
        }
    }

    /**
     * True when Common.getProtocol reports the scheme "alipays". The result decides whether
     * shouldOverrideUrlLoading builds an intent instead of routing the link itself.
     */
    private boolean isAliPay(String url) {
        if (Common.getProtocol(url).equals("alipays")) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Receives the system connectivity-change broadcast so GetState can tell the page when the
     * connection goes up or down.
     */
    private void registerConnectionChangeReceiver() {
        connectionChangeReceiver = new ConnectionChangeReceiver();
        connectionChangeReceiver.setOnGetConnectState(this);
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        mActivity.registerReceiver(connectionChangeReceiver, mFilter);
    }

    /**
     * Listens for DELETE_URL_ACTION, which openUrl in any instance broadcasts. Every live
     * instance, this one included, receives it and decides in deleteUrl whether to close.
     */
    private void registerDeleteLoadedUrlReceiver() {
        deleteLoadedUrlReceiver = new DeleteLoadedUrlReceiver();
        deleteLoadedUrlReceiver.setOnDeleteUrlListener(this);
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(DeleteLoadedUrlReceiver.DELETE_URL_ACTION);
        mActivity.registerReceiver(deleteLoadedUrlReceiver, mFilter);
    }

    /**
     * Builds "javascript:<name>('1')" when connected and "javascript:<name>('0')" otherwise, using
     * the function name the page registered. For example, the name "netState" and a lost
     * connection give "javascript:netState('0')".
     */
    @Override
    public void GetState(boolean isConnected) {
        String js;
        if (isConnected) {
            js = "javascript:" + connectionStateJavaScript + "('"
                    + 1 + "')";

        } else {
            js = "javascript:" + connectionStateJavaScript + "('"
                    + 0 + "')";
        }
        webview.loadUrl(js);
    }

    /**
     * Only stand-alone pages react. When Common.isBehind reports that this page's processed
     * address is behind the broadcast tag address, the hosting activity finishes.
     */
    @Override
    public void deleteUrl(String tagUrl) {
        if (!isFromMainWeb) {
            boolean bool = Common.isBehind(tagUrl, url);
            if (bool) {
                Common.println("要销毁的URL == " + url);
                mActivity.finish();
            }
        }
    }

    /**
     * Wi-Fi authentication runs only for the mall ids checked here. WifiAuthUtil.getConfig answers
     * asynchronously, and its callback either opens WifiAuthActivityV2 or shows a completion
     * toast.
     */
    private void auth() {
        if (Common.getMid(mActivity).equals("10180")) {
            isJrj = true;
        }
        if (Common.getMid(mActivity).equals("10179")) {
            isJrj = true;
        }
        // isJrj stays true once set. The other two ids also pass this gate without setting it.
        if (Common.getMid(mActivity).equals("10025") || Common.getMid(mActivity).equals("10051") || isJrj) {
            new WifiAuthUtil(mActivity).getConfig(new WifiAuthUtil.IShowAuthViewListener() {
                @Override
                public void onShowAuth(boolean isAuthRequired, boolean isConnectionAuthWifi, String ssid) {
                    Common.println(":isAuthRequired:" + isAuthRequired + ":isConnectionAuthWifi:" + isConnectionAuthWifi + ":ssid:" + ssid);
                    if (!isConnectionAuthWifi) {// 未连接认证WIFI
                        // Not connected to the authentication network, so the screen opens with
                        // isAuth false.
                        Intent intent = new Intent(mActivity, WifiAuthActivityV2.class);
                        intent.putExtra("ssid", ssid);
                        intent.putExtra("isAuth", false);
                        intent.putExtra("isJrj", isJrj);
                        // Uses request code 1048, but onActivityResult shows its success toast
                        // when the result code, not the request code, equals 1048.
                        mActivity.startActivityForResult(intent, 1048);
                    } else {
                        if (!isAuthRequired) {// 无需认证
                            // Connected and no authentication required, so only the completion
                            // toast is shown.
                            Toast.makeText(
                                    mActivity,
                                    mActivity
                                            .getResources()
                                            .getString(
                                                    R.string.wifi_auth_setting_mixc_complete),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // Connected and authentication required, so the screen opens with
                            // isAuth true.
                            Intent intent = new Intent(mActivity,
                                    WifiAuthActivityV2.class);
                            intent.putExtra("ssid", ssid);
                            intent.putExtra("isAuth", true);
                            intent.putExtra("isJrj", isJrj);
                            mActivity.startActivityForResult(intent, 1048);
                        }
                    }
                }
            }, new WifiAuthUtil.IAppConfigCompleteListener() {

                @Override
                public void onAppConfigComplete(String mallInfo) {
                }
            });
        }
    }

    /**
     * Kept in a field, unlike the other payment objects, because the union result arrives later
     * through onActivityResult. That method hands any unmatched data carrying a result to
     * webUnionPay.unionPayResult.
     */
    private void unionPay(String payUrl) {
        webUnionPay = new WebUnionPluginPayment(mActivity, new PaymentV2.IPaymentResultListener() {

            // On success the pending redirect is loaded with the order id. On failure redirecturl
            // stays set until the next command URL or pay call replaces it.
            @Override
            public void paymentResult(int payType, boolean isPayOk, String oid) {

                Common.println("支付执行");
                if (isPayOk) {
                    redirectUrl(oid);
                }
            }
        });
        try {
            // payUrl is URL-decoded once here. On the command-URL route isDevice has already
            // decoded the payurl parameter, so that route decodes twice while the bridge route
            // decodes once.
            webUnionPay.getUnionPluginData(URLDecoder.decode(payUrl, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as unionPay with a short-lived payment object: decode payUrl, start the payment,
     * and redirect with the order id on success.
     */
    private void aliPay(String payUrl) {
        WebAliXinPayment pay = new WebAliXinPayment(mActivity, new PaymentV2.IPaymentResultListener() {

            @Override
            public void paymentResult(int payType, boolean isPayOk, String oid) {
                Common.println("支付执行");
                if (isPayOk) {
                    redirectUrl(oid);
                }
            }
        });
        try {
            pay.getAliPayData(URLDecoder.decode(payUrl, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Same flow again for weixinPay. A failed payment triggers nothing on the page side.
     */
    private void weixinPay(String payUrl) {
        WebWeiXinPayment pay = new WebWeiXinPayment(mActivity, new PaymentV2.IPaymentResultListener() {

            @Override
            public void paymentResult(int payType, boolean isPayOk, String oid) {
                if (isPayOk) {
                    redirectUrl(oid);
                }
            }
        });
        try {
            pay.getWeixinPayData(URLDecoder.decode(payUrl, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Page function that receives non-URL scan results. It survives the trip to the scanner
     * activity and is read in onActivityResult.
     */
    private String qrCallback = "";

    /**
     * Needs both a title and a callback name, otherwise nothing happens. The home variant starts
     * the scanner through the fragment, so the result is delivered to that fragment rather than to
     * the activity.
     */
    public void openQrScan(String titleString, String qrCallbackString) {
        Common.println("openQrScan titleString == " + titleString + ",qrCallbackString = " + qrCallbackString);
        if (!TextUtils.isEmpty(titleString) && !TextUtils.isEmpty(qrCallbackString)) {
            qrCallback = qrCallbackString;
            Intent intent = new Intent(mActivity, CaptureMergeActivity.class);
            intent.putExtra("title", titleString);
            if(isFromMainWeb){
                // Uses request code 1234, while onActivityResult matches the scan result by result
                // code 1234.
                fragmentForHome.startActivityForResult(intent,1234);
            }else{
                mActivity.startActivityForResult(intent, 1234);
            }
        }

    }

    /**
     * Host-side hooks for building the native header. Each String argument is the value the page
     * supplied, passed through here without interpretation.
     */
    public interface OnHeaderInitListener {

        public void onHeaderTitle(String title, String titleImg,
                                  String titleJavaScript);

        public void onHeaderTransparent(int scroll);

        public void onHeaderLeftText(String leftStr, String leftJavaScript);

        public void onHeaderLeftTextWithImg(String leftStr, String leftImg, String leftJavaScript,
                                            String location);

        public void onHeaderLeftImage(String leftImg, String leftJavaScript);

        public void onHeaderLeftTextTwo(String leftStrTwo,
                                        String leftJavaScriptTwo);

        public void onHeaderLeftImageTwo(String leftImgTwo,
                                         String leftJavaScriptTwo);

        public void onHeaderLineInit(String isHaveLine, String lineColor, String lineImg);

        public void onHeaderRightText(String rightStr, String rightJavaScript);

        public void onHeaderRightTextWithImg(String rightStr, String rightImg, String rightJavaScript,
                                             String location);

        public void onHeaderRightImage(String rightImg, String rightJavaScript);

        public void onHeaderRightTextTwo(String rightStrTwo,
                                         String rightJavaScriptTwo);

        public void onHeaderRightImageTwo(String rightImgTwo,
                                          String rightJavaScriptTwo);

        /**
         * Called for every load error the web client reports, not only for timeouts.
         */
        public void onWebViewTimeOut();

        /**
         * Fired both from a page address carrying _searchheader and from createSearchHeader.
         * Fields the page left out arrive as empty strings.
         */
        public void onSearchHeader(String hintString,
                                   String rightString,
                                   String rightImgString,
                                   String suggestJavaScriptString,
                                   String searchJavaScriptString,
                                   String rightStringJavaScriptString,
                                   String focusJavaScriptString, String leftBackJavaScript);

        public void onHomeSearchJSCallbackInit(String searchJavaScript, String suggestJavaScript, String focusJavaScript);

        public void onHeaderTabInit(String tabJson);

        /**
         * Fired by the /initHeader command. Its last argument comes from the query key
         * "isLSJhome", with a lowercase h.
         */
        public void onHeaderInit(String title,
                                 String rightBtnTxt,
                                 String rightBtnTxtImg,
                                 String rightBtnTxtImgLocation,
                                 String rightBtnImg,
                                 String rightBtn2Txt,
                                 String rightBtn2Img,
                                 String haveLine,
                                 String lineColor,
                                 String lineImg,
                                 String rightBtnCallback,
                                 String rightBtn2Callback,
                                 String titleBtnCallback,
                                 String backToHome,
                                 String isLSJHome);

    }

    /**
     * Used instead of opening a new activity when the page runs inside the home fragment.
     */
    public interface OnHomeTabListener {
        public void onHomeTabSelect(String url);
    }

    /**
     * Receives share requests from the /share command and from webviewShare. The last argument is
     * the page function to call back.
     */
    public interface IShareListener {
        public void onShare(String sr, String wr, String wu, String au, String imgUrl, String title, String callbackFunctionName);
    }

    /**
     * Receives either the page title or an empty string when the title looks like an address.
     */
    public interface ITitleChangedLinstener {
        public void onTitleChanged(String title);
    }

    /**
     * Called for every progress value from 0 to 100, not only on completion.
     */
    public interface IDataLoadCompletedLinstener {
        public void onDataLoadCompleted(int progress);
    }

    /**
     * Runs on every page start, but only the _searchheader parameter has an effect. host, path and
     * _openpage are decoded here solely for logging.
     */
    private void loadURLParsing(String url) throws UnsupportedEncodingException {
        String parameters = Common.getQuery(url);
        Map<String, String> map = Common.getParseParameters(parameters);
        String host = "";
        String path = "";
        String _openpage = "";
        String _searchheader = "";
        if (map.containsKey("host")) {
            host = URLDecoder.decode(map.get("host"), "UTF-8");
        }
        if (map.containsKey("path")) {
            path = URLDecoder.decode(map.get("path"), "UTF-8");
        }
        if (map.containsKey("_openpage")) {
            _openpage = URLDecoder.decode(map.get("_openpage"), "UTF-8");
        }
        if (map.containsKey("_searchheader")) {
            _searchheader = URLDecoder.decode(map.get("_searchheader"), "UTF-8");
        }

        Common.println("host == " + host);
        Common.println("path == " + path);
        Common.println("_openpage == " + _openpage);
        Common.println("_searchheader == " + _searchheader);

        // The value must equal the literal "_searchheader". For example,
        // "?_searchheader=_searchheader&hintstring=Find" gives onSearchHeader("Find", "", "",
        // ...), while "?_searchheader=1" does nothing.
        if (!TextUtils.isEmpty(_searchheader) && _searchheader.equals("_searchheader")) {

            String hintString = "";
            String rightString = "";
            String suggestJavaScriptString = "";
            String rightImgString = "";
            String searchjavascriptstring = "";
            String rightstringjavascriptString = "";
            String focusjavascriptString = "";
            String leftbackjavascriptString = "";

            // Each missing key leaves its field as an empty string rather than null.
            if (map.containsKey("hintstring"))
                hintString = URLDecoder.decode(map.get("hintstring"), "UTF-8");
            if (map.containsKey("rightstring"))
                rightString = URLDecoder.decode(map.get("rightstring"), "UTF-8");
            if (map.containsKey("rightimgstring"))
                rightImgString = URLDecoder.decode(map.get("rightimgstring"), "UTF-8");
            if (map.containsKey("suggestjavascript"))
                suggestJavaScriptString = URLDecoder.decode(map.get("suggestjavascript"), "UTF-8");
            if (map.containsKey("searchjavascript"))
                searchjavascriptstring = URLDecoder.decode(map.get("searchjavascript"), "UTF-8");
            if (map.containsKey("rightstringjavascript"))
                rightstringjavascriptString = URLDecoder.decode(map.get("rightstringjavascript"), "UTF-8");
            if (map.containsKey("focusjavascript")) {
                focusjavascriptString = URLDecoder.decode(map.get("focusjavascript"), "UTF-8");
            }
            if (map.containsKey("leftbackjavascript")) {
                leftbackjavascriptString = URLDecoder.decode(map.get("leftbackjavascript"), "UTF-8");
            }
            Common.println("hintString:" + hintString + ":rightStr:" + rightString + ":rightImgString:" + rightImgString + ":suggestJavaScriptString:" + suggestJavaScriptString + ":searchJavaScriptString:" + searchjavascriptstring);
            if (headerInitListener != null) {
                headerInitListener.onSearchHeader(hintString, rightString, rightImgString, suggestJavaScriptString, searchjavascriptstring, rightstringjavascriptString, focusjavascriptString, leftbackjavascriptString);
            }
        }

    }

    /**
     * Central router for intercepted links. WebViewUtil.isLoadUrl decides whether the address is a
     * page to show or a command. Pages go through judgeBackHome and are then loaded in place;
     * commands are parsed from their query and handed to isDevice.
     */
    private void clickURLParsing(String url) {
        try {
            boolean isLoad = WebViewUtil.isLoadUrl(mActivity,url);
            Common.println("是否需要重新加载url:" + isLoad);
            if (isLoad) {
                // Common.replaceUrl gives the tag form used to match against the home tabs. If it
                // matches one, the main activity takes over and nothing is loaded here.
                String tagUrl = Common.replaceUrl(url);
                if (!judgeBackHome(tagUrl,url)) {
                    String url1 = WebViewUtil.getUrl(mActivity,url);
                    Common.println("是否需要重新加载url:" + url1);
                    // Loads the WebViewUtil.getUrl form, records it with Common.setPreAction and
                    // appends it to mUrlList, so the list grows by one entry per in-place
                    // navigation.
                    webview.loadUrl(url1);
                    Common.setPreAction(url1);
                    mUrlList.add(url1);
                }
            } else {
                String parameters = Common.getQuery(url);
                Map<String, String> map = Common.getParseParameters(parameters);
                // _url wins over redirecturl: "_url=A&redirecturl=B" gives A,
                // "_url=&redirecturl=B" gives B, and neither gives "". Every command link
                // therefore overwrites any redirect left by an earlier request.
                if (map.containsKey("_url")) {
                    redirecturl = URLDecoder.decode(map.get("_url"), "UTF-8");
                } else {
                    redirecturl = "";
                }
                if (TextUtils.isEmpty(map.get("_url"))) {
                    if (map.containsKey("redirecturl")) {
                        redirecturl = URLDecoder.decode(map.get("redirecturl"), "UTF-8");
                    } else {
                        redirecturl = "";
                    }
                }
                String _openpage = "";
                String host = "";
                String path = "";
                if (map.containsKey("_openpage")) {
                    _openpage = URLDecoder.decode(map.get("_openpage"), "UTF-8");
                }
                if (map.containsKey("host")) {
                    host = URLDecoder.decode(map.get("host"), "UTF-8");
                }
                if (map.containsKey("path")) {
                    path = URLDecoder.decode(map.get("path"), "UTF-8");
                }
                // Handles the webview commands. /exit finishes the activity and returns before
                // isDevice runs. /openpage opens the decoded url parameter in a new page, or an
                // empty address when the parameter is absent.
                if (!TextUtils.isEmpty(host) && host.equals("webview")) {
                    if (!TextUtils.isEmpty(path) && path.equals("/exit")) {
                        mActivity.finish();
                        return;
                    }
                    // 打开页面
                    if (!TextUtils.isEmpty(path) && path.equals("/openpage")) {
                        openUrl(map.containsKey("url") ? URLDecoder.decode(map.get("url"), "UTF-8") : "", null, null, false);
                    }
                }
                // _openpage=true opens the whole command address, undecoded, in a new page.
                // isDevice still runs afterwards on the same parameters.
                if (_openpage.equals("true")) {
                    openUrl(url, null, null, false);
                }
                // The boolean from isDevice is not read, so unrecognised commands are simply
                // ignored.
                isDevice(map, url);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true, after starting the main activity, when the tag address equals one of the home
     * tab addresses ignoring case. Callers then skip their own load or new page.
     */
    private boolean judgeBackHome(String url,String untreatedUrl) {
        JSONObject tabJson = Common.getTabJsonObject(mActivity);
        boolean isHaveTabUrl = false;
        boolean isBackHome = false;
        if (tabJson != null) {
            JSONArray tabJsonArray = tabJson.optJSONArray("d");
            for (int i = 0; i < tabJsonArray.length(); i++) {
                // Turns each tab's url_pre into a full address: "-##" becomes
                // Constant.getApiString(), and every occurrence of the letters "mid" becomes the
                // current mall id. For example, "-##/home?m=mid" with API string "X" and mid "7"
                // becomes "X/home?m=7".
                String tabUrl = tabJsonArray.optJSONObject(i).optString("url_pre");
                tabUrl = tabUrl.replace("-##", Constant.getApiString());
                tabUrl = tabUrl.replace("mid", Common.getMid(mActivity));
                Common.println("返回首页tabUrl = " + tabUrl + ":传入url:"+url+":bool:"+(tabUrl.toLowerCase().equals(url.toLowerCase())));
                // The loop keeps going after a match, so later tabs only add log lines; one match
                // is enough to return true.
                if(tabUrl.toLowerCase().equals(url.toLowerCase())) {
                	isHaveTabUrl = true;
                }
            }
        }
        if(isHaveTabUrl) {
        	isBackHome = true;
            // The main activity receives both the tag address and the original one. isNeedRefresh
            // is passed as the string "true" rather than a boolean.
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("untreatedUrl",untreatedUrl);
            bundle.putString("isNeedRefresh", "true");
            Common.startMainActivity(mActivity, bundle);
        }
        return isBackHome;
    }

    /**
     * Inside the home fragment the address goes to homeTabListener, and searchJson, transType and
     * isNoHeaderPage are ignored. Otherwise a new NewWebViewActivity is started, unless
     * judgeBackHome has already handed the address to a home tab.
     */
    private void openUrl(String url,
                         String searchJson,
                         String transType,
                         boolean isNoHeaderPage) {
        Common.println("openPage:url: == " + url+":isFromMainWeb:"+isFromMainWeb);
        if(isFromMainWeb){
            homeTabListener.onHomeTabSelect(url);
        }else{
            String tagUrl = Common.replaceUrl(url);
            if (!judgeBackHome(tagUrl,url)) {
                //清空原有历史，创建一个新的activity加载url
                boolean isHaveUrl = Common.isHaveUrl(tagUrl);
                Common.println("isHaveUrl = " + isHaveUrl+",tagUrl = "+tagUrl);

                // When Common already records this tag address, DELETE_URL_ACTION is broadcast
                // with it. Each open stand-alone page, this one included, then runs deleteUrl and
                // may finish before the new page appears.
                if (isHaveUrl) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("tagUrl", tagUrl);
                    intent.putExtras(bundle);
                    intent.setAction(DeleteLoadedUrlReceiver.DELETE_URL_ACTION);
                    Common.println("jdoe tagUrl = " + tagUrl);
                    mActivity.sendBroadcast(intent);
                }
                // preActivity is set to this activity's local class name, which the new page
                // compares against "WebViewActivity" in onPageFinished.
                Intent intent = new Intent(mActivity, NewWebViewActivity.class);
                intent.putExtra("preActivity", mActivity.getLocalClassName());
                intent.putExtra("url", url);
                if (!TextUtils.isEmpty(searchJson)) {
                    intent.putExtra("searchJson", searchJson);
                }
                // A non-empty transType also sets isHeaderTransparentPage, so
                // openHeaderTransparentPage given a type always yields a transparent-header page.
                if (!TextUtils.isEmpty(transType)) {
                    intent.putExtra("transType", transType);
                    intent.putExtra("isHeaderTransparentPage", true);
                }
                if(isNoHeaderPage){
                    intent.putExtra("isNoHeaderPage",true);
                }
                mActivity.startActivity(intent);
            }
        }
    }

    /**
     * Public entry point that loads the pending redirect without an order id.
     */
    public void redirectUrl() {
        redirectUrl("");
    }

    /**
     * Loads the pending redirect once and then clears it, so repeated payment results or host
     * calls cannot reload it. When an order id is given, WebViewUtil.getRedirectUrl adds it under
     * the key "orderid".
     */
    public void redirectUrl(String oid) {
        Common.println("redirecturl == " + redirecturl);
        if (!TextUtils.isEmpty(redirecturl)) {
            if (TextUtils.isEmpty(oid)) {
                webview.loadUrl(WebViewUtil.getRedirectUrl(mActivity,redirecturl));
            } else {
                webview.loadUrl(WebViewUtil.getRedirectUrl(mActivity,redirecturl, "orderid", oid));
            }
            redirecturl = "";
        }
    }

    /**
     * Must be called before a page finishes to affect what onPageFinished passes to
     * Common.getJSUrl.
     */
    public void setClassName(String recivePreActivity){
        this.recivePreActivity = recivePreActivity;
    }

    private boolean isDevice(Map<String, String> map) throws
            UnsupportedEncodingException {
        return isDevice(map, "");

    }

    /**
     * Dispatches a parsed command by host ("pay", "device", "webview" or "auth") and then by path,
     * returning true when the pair is recognised. A recognised command with missing parameters
     * still counts: /weixinpay without payurl returns true and starts nothing.
     */
    private boolean isDevice(Map<String, String> map, String url)
            throws UnsupportedEncodingException {
        boolean isDevice = false;

        String host = "";
        String path = "";
        String _openpage = "";
        String readycallbay = "";
        String shakecallback = "";
        String _searchheader = "";
        String locationType = "";
        if (map.containsKey("host")) {
            host = URLDecoder.decode(map.get("host"), "UTF-8");
        }
        if (map.containsKey("path")) {
            path = URLDecoder.decode(map.get("path"), "UTF-8");
        }
        if (map.containsKey("_openpage")) {
            _openpage = URLDecoder.decode(map.get("_openpage"), "UTF-8");
        }
        if (map.containsKey("_searchheader")) {
            _searchheader = URLDecoder.decode(map.get("_searchheader"), "UTF-8");
        }

        Common.println("host == " + host);
        Common.println("path == " + path);
        Common.println("_openpage == " + _openpage);
        Common.println("_searchheader == " + _searchheader);

        // 手机功能
        if (!TextUtils.isEmpty(host) && host.equals("pay")) {
            // 微信支付
            if (!TextUtils.isEmpty(path) && path.equals("/weixinpay")) {
                // payurl is URL-decoded here and again inside weixinPay. An empty or missing
                // payurl skips the payment.
                isDevice = true;
                String payurl = "";
                if (map.containsKey("payurl")) {
                    payurl = URLDecoder.decode(map.get("payurl"), "UTF-8");
                }
                if (!TextUtils.isEmpty(payurl)) {
                    weixinPay(payurl);
                }
            }
            // 支付宝支付
            else if (!TextUtils.isEmpty(path) && path.equals("/alipay")) {
                // Same handling as the /weixinpay branch, but for aliPay.
                isDevice = true;
                String payurl = "";
                if (map.containsKey("payurl")) {
                    payurl = URLDecoder.decode(map.get("payurl"), "UTF-8");
                }
                if (!TextUtils.isEmpty(payurl)) {
                    aliPay(payurl);
                }
            }
        } else if (!TextUtils.isEmpty(host) && host.equals("device")) {
            // 摇一摇
            if (!TextUtils.isEmpty(path) && path.equals("/shake")) {
                // Reads readycallback and shakecallback. createShake calls the ready function
                // immediately.
                isDevice = true;
                if (map.containsKey("readycallback")) {
                    readycallbay = URLDecoder.decode(map.get("readycallback"), "UTF-8");
                }
                if (map.containsKey("shakecallback")) {
                    shakecallback = URLDecoder.decode(map.get("shakecallback"), "UTF-8");
                }
                createShake(readycallbay, shakecallback);
            } else if (!TextUtils.isEmpty(path) && path.equals("/ibeaconshake")) {
                // Bluetooth state is only logged here. createIbeaconShake runs the real checks and
                // reports failures to the shake function.
                isDevice = true;
                if (map.containsKey("readycallback")) {
                    readycallbay = URLDecoder.decode(map.get("readycallback"), "UTF-8");
                }
                if (map.containsKey("shakecallback")) {
                    shakecallback = URLDecoder.decode(map.get("shakecallback"), "UTF-8");
                }
                String startShakecallback = "";
                if (map.containsKey("startcallback")) {
                    startShakecallback = URLDecoder.decode(map.get("startcallback"), "UTF-8");
                }
                String uuid = "";
                if (map.containsKey("uuid")) {
                    uuid = URLDecoder.decode(map.get("uuid"), "UTF-8");
                }
                Common.println("whetherOrNotOpenBt:" + Common.whetherOrNotOpenBt());
                Common.println("Common.isBtOpen():" + Common.isBtOpen());
                createIbeaconShake(readycallbay, shakecallback, startShakecallback, uuid);
            } else if (!TextUtils.isEmpty(path) && path.equals("/stopshake")) {
                // Only the page-side flag changes. The sensor listener keeps running, and shakes
                // are ignored until /restartshake.
                isDevice = true;
                jsIsShake = false;
            } else if (!TextUtils.isEmpty(path) && path.equals("/restartshake")) {
                isDevice = true;
                jsIsShake = true;
            } else if (!TextUtils.isEmpty(path) && path.equals("/wifilocation")) {
                // locationType defaults to "1" (a single fix) when absent. "2" starts continuous
                // updates, and any other value does nothing in wifiLocation.
                isDevice = true;
                locationType = "";
                String locationCallBack = "";
                if (map.containsKey("callback")) {
                    locationCallBack = URLDecoder.decode(map.get("callback"), "UTF-8");
                }
                if (map.containsKey("locationType")) {
                    locationType = URLDecoder.decode(map.get("locationType"), "UTF-8");
                } else {
                    locationType = "1";
                }
                wifiLocation(locationCallBack, locationType);
            } else if (!TextUtils.isEmpty(path) && path.equals("/stopLocation")) {
                // Stops continuous location only.
                isDevice = true;
                stopLocation();
            } else if (!TextUtils.isEmpty(path) && path.equals("/scanBluetooth")) {
                // On this path the ready callback is read from the key "readycallbay", not the
                // "readycallback" key used by the shake commands. scanType defaults to "1".
                isDevice = true;
                String readyCallbay = "";
                String ScanCallbay = "";
                String scanType = "";
                String uuid = "";
                if (map.containsKey("readycallbay")) {
                    readyCallbay = URLDecoder.decode(map.get("readycallbay"), "UTF-8");
                }
                if (map.containsKey("scancallback")) {
                    ScanCallbay = URLDecoder.decode(map.get("scancallback"), "UTF-8");
                }
                if (map.containsKey("scanType")) {
                    scanType = URLDecoder.decode(map.get("scanType"), "UTF-8");
                } else {
                    scanType = "1";
                }
                if (map.containsKey("uuid")) {
                    uuid = URLDecoder.decode(map.get("uuid"), "UTF-8");
                }
                scanBluetooth(readyCallbay, ScanCallbay, uuid, scanType);
            } else if (!TextUtils.isEmpty(path) && path.equals("/stopScanBluetooth")) {
                isDevice = true;
                stopScanBluetooth();
            } else if (!TextUtils.isEmpty(path) && path.equals("/call")) {
                // An absent number is passed on to Common.callPhone as an empty string.
                isDevice = true;
                String number = "";
                if (map.containsKey("number")) {
                    number = URLDecoder.decode(map.get("number"), "UTF-8");
                }
                Common.callPhone(number, mActivity);
            } else if (!TextUtils.isEmpty(path) && path.equals("/opendcamera")) {
                if (photoUtil == null) {
                    photoUtil = new PhotographUtil(mActivity);
                }
                if (map.containsKey("APPUpLoad")) {
                    photoFunction = URLDecoder.decode(map.get("APPUpLoad"), "UTF-8");
                } else {
                    photoFunction = "";
                }
                String type = "";
                if (map.containsKey("type")) {
                    type = URLDecoder.decode(map.get("type"), "UTF-8");
                }
                isDevice = true;
                photoUtil.opendCamera(type);

            } else if (!TextUtils.isEmpty(path) && path.equals("/openalbum")) {
                if (photoUtil == null) {
                    photoUtil = new PhotographUtil(mActivity);
                }
                if (map.containsKey("APPUpLoad")) {
                    photoFunction = URLDecoder.decode(map.get("APPUpLoad"), "UTF-8");
                } else {
                    photoFunction = "";
                }
                String type = "";
                if (map.containsKey("type")) {
                    type = URLDecoder.decode(map.get("type"), "UTF-8");
                }
                isDevice = true;
                photoUtil.openAlbum(type);
            }

        } else if (!TextUtils.isEmpty(host) && host.equals("webview")) {

            if (!TextUtils.isEmpty(path) && path.equals("/share")) {

                // Missing share fields become empty strings. Unlike webviewShare, this route
                // URL-decodes every field.
                isDevice = true;
                String sr = "";
                String wr = "";
                String wu = "";
                String au = "";
                String imgUrl = "";
                String titleStr = "";
                String callbackFunctionName = "";

                if (map.containsKey("sr"))
                    sr = URLDecoder.decode(map.get("sr"), "UTF-8");
                if (map.containsKey("wr"))
                    wr = URLDecoder.decode(map.get("wr"), "UTF-8");
                if (map.containsKey("wu"))
                    wu = URLDecoder.decode(map.get("wu"), "UTF-8");
                if (map.containsKey("au"))
                    au = URLDecoder.decode(map.get("au"), "UTF-8");
                if (map.containsKey("imgUrl"))
                    imgUrl = URLDecoder.decode(map.get("imgUrl"), "UTF-8");
                if (map.containsKey("title"))
                    titleStr = URLDecoder.decode(map.get("title"), "UTF-8");
                if (map.containsKey("callbackFunctionName"))
                    callbackFunctionName = URLDecoder.decode(map.get("callbackFunctionName"), "UTF-8");

                if(shareListener!=null){
                    shareListener.onShare(sr,wr,wu,au,imgUrl,titleStr,callbackFunctionName);
                }
            }

            if (!TextUtils.isEmpty(path) && path.equals("/initHeader")) {
                // isDevice is set even when headerInitListener is null; in that case nothing is
                // parsed or shown.
                isDevice = true;
                String title = "";
                String rightBtnTxt = "";
                String rightBtnTxtImg = "";
                String rightBtnTxtImgLocation = "";
                String rightBtnImg = "";
                String rightBtn2Txt = "";
                String rightBtn2Img = "";
                String haveLine = "";
                String lineColor = "";
                String lineImg = "";
                String rightBtnCallback = "";
                String rightBtn2Callback = "";
                String titleBtnCallback = "";
                String backToHome = "";
                String isLSJHome = "";
                if (headerInitListener != null) {
                    if (map.containsKey("title"))
                        title = URLDecoder.decode(map.get("title"), "UTF-8");
                    if (map.containsKey("rightBtnTxt"))
                        rightBtnTxt = URLDecoder.decode(map.get("rightBtnTxt"), "UTF-8");
                    if (map.containsKey("rightBtnTxtImg"))
                        rightBtnTxtImg = URLDecoder.decode(map.get("rightBtnTxtImg"), "UTF-8");
                    if (map.containsKey("rightBtnTxtImgLocation"))
                        rightBtnTxtImgLocation = URLDecoder.decode(map.get("rightBtnTxtImgLocation"), "UTF-8");
                    if (map.containsKey("rightBtnImg"))
                        rightBtnImg = URLDecoder.decode(map.get("rightBtnImg"), "UTF-8");
                    if (map.containsKey("rightBtn2Txt"))
                        rightBtn2Txt = URLDecoder.decode(map.get("rightBtn2Txt"), "UTF-8");
                    if (map.containsKey("rightBtn2Img"))
                        rightBtn2Img = URLDecoder.decode(map.get("rightBtn2Img"), "UTF-8");
                    if (map.containsKey("haveLine"))
                        haveLine = URLDecoder.decode(map.get("haveLine"), "UTF-8");
                    if (map.containsKey("lineColor"))
                        lineColor = URLDecoder.decode(map.get("lineColor"), "UTF-8");
                    if (map.containsKey("lineImg"))
                        lineImg = URLDecoder.decode(map.get("lineImg"), "UTF-8");
                    if (map.containsKey("rightBtnCallback"))
                        rightBtnCallback = URLDecoder.decode(map.get("rightBtnCallback"), "UTF-8");
                    if (map.containsKey("rightBtn2Callback"))
                        rightBtn2Callback = URLDecoder.decode(map.get("rightBtn2Callback"), "UTF-8");
                    if (map.containsKey("titleBtnCallback"))
                        titleBtnCallback = URLDecoder.decode(map.get("titleBtnCallback"), "UTF-8");
                    if(map.containsKey("backToHome")) {
                        backToHome = URLDecoder.decode(map.get("backToHome"),"UTF-8");
                    }
                    // The query key is "isLSJhome", while the listener parameter is named
                    // isLSJHome.
                    if (map.containsKey("isLSJhome"))
                        isLSJHome = URLDecoder.decode(map.get("isLSJhome"), "UTF-8");
                    headerInitListener.onHeaderInit(title,
                            rightBtnTxt,
                            rightBtnTxtImg,
                            rightBtnTxtImgLocation,
                            rightBtnImg,
                            rightBtn2Txt,
                            rightBtn2Img,
                            haveLine,
                            lineColor,
                            lineImg,
                            rightBtnCallback,
                            rightBtn2Callback,
                            titleBtnCallback,
                            backToHome,isLSJHome);
                }
            }
        } else if (!TextUtils.isEmpty(host) && host.equals("auth")) {
            // Only this path is compared case-insensitively, so "/WifiAuth" and "/wifiauth" both
            // start auth.
            if (!TextUtils.isEmpty(path) && path.toLowerCase().equals("/wifiauth")) {
                isDevice = true;
                auth();
            }
        }
        return isDevice;
    }
    /**
     * Routes results by code. Result code 1234 is a QR scan, the listed request codes go to
     * PhotographUtil, and result code 1048 shows a toast. Any other result that carries data goes
     * to the union payment object, if one exists.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Common.println("requestCode:" + requestCode + ":resultCode:" + resultCode + ":mid:" + Common.getMid(mActivity));
        if (resultCode == 1234) {
            // data must be non-null for a scan result. isUrl is not a pure test: text with a
            // scheme java.net.URL understands is opened in a new page and returns true. Only
            // unparseable text, such as "abc123", reaches qrCallback.
            String str = data.getStringExtra("str");
            if (!isUrl(str)) {
                if (!TextUtils.isEmpty(qrCallback)) {
                    // the scanned text is passed as a quoted JS string literal
                    String js = "javascript:" + qrCallback + "(" + JSONObject.quote(str) + ")";
                    webview.loadUrl(js);
                }
            }
        } else {
            if (requestCode == 234 ||
                    requestCode == 123 ||
                    requestCode == 456 ||
                    requestCode == 345 ||
                    requestCode == 567) {

                if (photoUtil != null) {
                    photoUtil.onActivityResult(requestCode, resultCode, data, new PhotographUtil.BitmapCompleteListener() {

                        @Override
                        public void onBitmapComplete(String base64Str) {
                            // The picture arrives as a PNG data URI argument; for example,
                            // photoFunction "up" gives
                            // "javascript:up('data:image/png;base64,...')". An empty string calls
                            // the function with no argument.
                            String readycallbayScript = "javascript:" + photoFunction + "('data:image/png;base64," + base64Str.trim() + "')";
                            if (TextUtils.isEmpty(base64Str)) {
                                readycallbayScript = "javascript:" + photoFunction + "()";
                            }
                            Common.println("启动:" + photoFunction + ":js:" + readycallbayScript);
                            Common.println("length:" + base64Str.length());
                            webview.loadUrl(readycallbayScript);
                        }
                    });
                }
            } else if (resultCode == 1048) {
                // Shown when the Wi-Fi authentication screen returns result code 1048.
                Toast.makeText(mActivity, "您可以在示例商场上网了", Toast.LENGTH_LONG).show();
            } else if (data != null) {
                // Reached for any other result carrying data, and has an effect only after
                // unionPay has created webUnionPay.
                if (webUnionPay != null) {
                    webUnionPay.unionPayResult(data);
                }
            }
        }
    }

    /**
     * Calls the page's ready function first, then installs a new ShakeListener. A shake with both
     * gates open plays the sound, calls the shake function, pauses detection and vibrates. After
     * 2000 ms it stops the vibration, resumes detection and releases the player.
     */
    @JavascriptInterface
    private void createShake(String readycallbay, final String shakecallback) {
        String readycallbayScript = "javascript:" + readycallbay + "()";
        Common.println("启动:" + readycallbay + ":js:" + readycallbayScript);
        webview.loadUrl(readycallbayScript);
        // Each call replaces the shake field. onDestroy stops whichever listener the field holds
        // at that moment.
        shake = new ShakeListener(mActivity, new ShakeListener.OnShakeListener() {

            @Override
            public void onShake() {
                // isShake follows the activity lifecycle and jsIsShake follows page commands; both
                // must be true.
                if (isShake && jsIsShake) {
                    // getMedia reuses an existing player or builds one. prepare or start failures
                    // are only logged, and the shake function is still called.
                    media = getMedia();
                    try {
                        media.prepare();
                        media.start();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                    String shakecallbackScript = "javascript:" + shakecallback + "()";
                    Common.println("摇:" + shakecallback + ":js:" + shakecallbackScript);
                    webview.loadUrl(shakecallbackScript);
                    // Stopping detection during the 2000 ms window keeps one physical shake from
                    // firing the callback several times.
                    shake.stop();
                    shake.startVibrato();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            shake.cancelVibrato();  //终止震动
                            shake.start();
                            // Nulling the field makes the next shake build a fresh player through
                            // getMedia.
                            if (media != null) {
                                media.release();
                                media = null;
                            }
                            //停止震动和音乐
                        }
                    }, 2000);
                }
            }
        });
    }

    /**
     * Allows only one shake-started beacon scan at a time. It is cleared when a scan starts and
     * set again after that scan's first onDataReceived result.
     */
    private boolean isScan = true;

    /**
     * Checks run in order, and each failure calls the shake function with a JSON string: no
     * Bluetooth support gives status -4, an empty uuid -3, and Bluetooth switched off -2. For
     * example, an empty uuid yields "javascript:cb('{"status":-3,"msg":...}')". When all checks
     * pass, the ready function is called and shaking starts a uuid-filtered beacon scan.
     */
    @JavascriptInterface
    private void createIbeaconShake(String readycallbay,
                                    final String shakecallback,
                                    final String startShakecallback,
                                    final String uuid) {
        JSONObject jsonObject = new JSONObject();
        if (!Common.whetherOrNotOpenBt()) {
            try {
                jsonObject.put("status", -4);
                jsonObject.put("msg", "蓝牙版本过低");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String js = "javascript:" + shakecallback + "('" + jsonObject.toString() + "')";
            String shakecallbackScript = "javascript:" + shakecallback + "('" + jsonObject.toString() + "')";
            Common.println("摇:" + shakecallback + ":js:" + shakecallbackScript);
            webview.loadUrl(shakecallbackScript);
        } else {
            if (TextUtils.isEmpty(uuid)) {
                try {
                    jsonObject.put("status", -3);
                    jsonObject.put("msg", "因UUID为空导致蓝牙扫描失败");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String shakecallbackScript = "javascript:" + shakecallback + "('" + jsonObject.toString() + "')";
                Common.println("摇:" + shakecallback + ":js:" + shakecallbackScript);
                webview.loadUrl(shakecallbackScript);
            } else {
                if (!Common.isBtOpen()) {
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
                    webview.loadUrl(readycallbayScript);
                    // Shakes here play the sound and vibrate as in createShake, but the shake
                    // function is not called directly; it receives the beacon result instead.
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
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        shake.cancelVibrato(); // 终止震动
                                        shake.start();
                                        if (media != null) {
                                            media.release();
                                            media = null;
                                        }
                                        // 停止震动和音乐
                                    }
                                }, 2000);
                                // The first shake starts the scan and calls the start function.
                                // Shakes made while isScan is false still play the sound and
                                // vibrate but start nothing new.
                                if (isScan) {
                                    isScan = false;
                                    mBluetoothPushManager = BluetoothPushManager.getInstance(mActivity);
                                    // The manager reports only beacons with this uuid.
                                    mBluetoothPushManager.setUUIDFilter(new String[]{uuid});
                                    String shakecallbackScript = "javascript:" + startShakecallback + "()";
                                    webview.loadUrl(shakecallbackScript);
                                    mBluetoothPushManager.startBltLocThread(new IBeaconDetectedListener() {

                                        @Override
                                        public void onDataListReceived(
                                                boolean isOk,
                                                ArrayList<IBeacon> beaconList) {

                                        }

                                        @Override
                                        public void onDataReceived(boolean isOK,
                                                                   IBeacon mIBeacon) {
                                            // A hit reports status 1 with uuid, major and minor as
                                            // strings; a miss reports status -5.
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
                                                JSONObject jsonObject = new JSONObject();
                                                try {
                                                    jsonObject.put("status", -5);
                                                    jsonObject.put("msg", "没有扫到蓝牙数据");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                String shakecallbackScript = "javascript:" + shakecallback + "('" + jsonObject.toString() + "')";
                                                Common.println("摇:" + shakecallback + ":js:" + shakecallbackScript);
                                                webview.loadUrl(shakecallbackScript);
                                            }
                                            // Reset after every result, so the next shake may
                                            // start a scan again.
                                            isScan = true;
                                        }
                                    });
                                }
                            }

                        }
                    });
                }

            }
        }
    }

    /**
     * Builds the shake sound once and returns the cached player until a shake handler nulls the
     * field after release.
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
     * Does nothing when this instance has not started a beacon scan.
     */
    private void stopScanBluetooth() {
        if (mBluetoothPushManager != null) {
            mBluetoothPushManager.stopBltLocThread();
        }
    }

    /**
     * Runs the same support, uuid and Bluetooth-on checks as createIbeaconShake, with the same
     * status codes, reported to the scan function. Otherwise it calls the ready function and scans
     * without waiting for a shake.
     */
    private void scanBluetooth(String readycallbay,
                               final String scancallback,
                               String uuid,
                               final String scanType) {
        JSONObject jsonObject = new JSONObject();
        if (!Common.whetherOrNotOpenBt()) {
            try {
                jsonObject.put("status", -4);
                jsonObject.put("msg", "蓝牙版本过低");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String shakecallbackScript = "javascript:" + scancallback + "('" + jsonObject.toString() + "')";
            Common.println("摇:" + scancallback + ":js:" + shakecallbackScript);
            webview.loadUrl(shakecallbackScript);
        } else {
            if (TextUtils.isEmpty(uuid)) {
                try {
                    jsonObject.put("status", -3);
                    jsonObject.put("msg", "因UUID为空导致蓝牙扫描失败");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String shakecallbackScript = "javascript:" + scancallback + "('" + jsonObject.toString() + "')";
                Common.println("摇:" + scancallback + ":js:" + shakecallbackScript);
                webview.loadUrl(shakecallbackScript);
            } else {
                if (!Common.isBtOpen()) {
                    try {
                        jsonObject.put("status", -2);
                        jsonObject.put("msg", "蓝牙未开启");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String shakecallbackScript = "javascript:" + scancallback + "('" + jsonObject.toString() + "')";
                    Common.println("摇:" + scancallback + ":js:" + shakecallbackScript);
                    webview.loadUrl(shakecallbackScript);
                } else {
                    mBluetoothPushManager = BluetoothPushManager.getInstance(mActivity);
                    mBluetoothPushManager.setUUIDFilter(new String[]{uuid});
                    String readycallbayScript = "javascript:" + readycallbay + "()";
                    webview.loadUrl(readycallbayScript);
                    mBluetoothPushManager.startBltLocThread(new IBeaconDetectedListener() {

                        @Override
                        public void onDataListReceived(boolean isOk,
                                                       ArrayList<IBeacon> beaconList) {

                        }

                        @Override
                        public void onDataReceived(boolean isOK, IBeacon mIBeacon) {
                            if (isOK) {
                                Common.println(mIBeacon.toString());
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("status", 1);
                                    jsonObject.put("msg", "");
                                    jsonObject.put("uuid", "" + mIBeacon.getProximityUuid());
                                    jsonObject.put("major", "" + mIBeacon.getMajor());
                                    jsonObject.put("minor", "" + mIBeacon.getMinor());
                                    // The rssi value is included here, unlike in the shake-started
                                    // scan.
                                    jsonObject.put("rssi", "" + mIBeacon.getRssi());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                String shakecallbackScript = "javascript:" + scancallback + "('" + jsonObject.toString() + "')";

                                Common.println("扫描回调:" + scancallback + ":js:" + shakecallbackScript);
                                // scanType "1" is a one-shot scan: the first hit stops the scan
                                // thread before the page is told. Any other type keeps reporting
                                // until stopScanBluetooth.
                                if (scanType.equals("1")) {
                                    mBluetoothPushManager.stopBltLocThread();
                                }

                                webview.loadUrl(shakecallbackScript);
                            } else {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    // A miss reports status -1 for a one-shot scan and -5 for a
                                    // continuous one.
                                    if (scanType.equals("1")) {
                                        jsonObject.put("status", -1);
                                        jsonObject.put("msg", "蓝牙扫描失败");
                                    } else {
                                        jsonObject.put("status", -5);
                                        jsonObject.put("msg", "没有扫到蓝牙数据");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                String shakecallbackScript = "javascript:" + scancallback + "('" + jsonObject.toString() + "')";
                                Common.println("摇:" + scancallback + ":js:" + shakecallbackScript);
                                webview.loadUrl(shakecallbackScript);
                            }
                        }
                    });
                }

            }
        }
    }

    /**
     * Every call first shows a toast with the function name and type. Then "1" asks for one fix
     * and "2" for continuous updates; anything else, including an empty type from onWifiLocation,
     * does nothing more.
     */
    private void wifiLocation(String functionName, String locationType) {
        Common.Toast(mActivity, ":functionName:" + functionName + ":locationType:" + locationType);
        if (locationType.equals("1")) {
            singleLocation(functionName);
        } else if (locationType.equals("2")) {
            navLocation(functionName);
        }
    }

    /**
     * Requests one fix and stops the locator inside the first callback, then reports success or
     * failure to the page function.
     */
    private void singleLocation(final String functionName) {
        Common.println("单步定位:" + functionName);
        SingleLocation.getInstance(mActivity).requestSingleLocation(new SingleLocation.SingleLocationListener() {

            @Override
            public void onSingleLocationLocation(boolean isIndoor, LocInfo result) {
                SingleLocation.getInstance(mActivity).stopLocation();
                float x = 0.0f;
                float y = 0.0f;
                String fid = "";
                // Outside a building, or with no result, x and y stay 0 and fid stays empty, which
                // the check below treats as failure.
                if (isIndoor) {
                    if (result != null) {
                        x = (float) result.getX();
                        y = (float) result.getY();
                        fid = String.valueOf(result.getFid());
                        Common.println("x:" + x + ":y:" + y + ":fid:" + fid);
                        Common.println("定位成功");
                    } else {

                        Common.println("定位失败");
                    }
                } else {

                    Common.println("定位失败");
                }
                SingleLocation.getInstance(mActivity).stopLocation();

                String locationCallbayScript = "";
                // Failure is detected from these default values, so an indoor result at exactly
                // (0,0) still counts as success as long as its floor id text is not empty.
                if (x == 0.0f && y == 0.0f && TextUtils.isEmpty(fid)) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("success", 0);
                        jsonObject.put("error", "定位失败");
                        locationCallbayScript = "javascript:" + functionName + "('" + jsonObject + "')";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Success sends {"success":1,"data":{...}} with the current mall id as
                        // buildingId. For example, mid "7", floor "3", x 1.5 and y 2.5 give
                        // buildingId "7", floorId "3", x 1.5 and y 2.5.
                        JSONObject itemJsonObject = new JSONObject();
                        itemJsonObject.put("buildingId", Common.getMid(mActivity));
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

    /**
     * Stops only the continuous locator; singleLocation stops its own.
     */
    private void stopLocation() {
        NavLocation.getInstance(mActivity).stopLocation();
    }

    /**
     * Starts continuous updates. Every update calls the page function and shows a toast with the
     * script, until stopLocation runs through /stopLocation, onStopLocation or onDestroy.
     */
    private void navLocation(final String functionName) {
        Common.println("连续:" + functionName);
        NavLocation.getInstance(mActivity).requestNavLocation(new NavLocation.NavLocationListener() {

            @Override
            public void onNavLocation(boolean isIndoor, LocInfo result) {
                float x = 0.0f;
                float y = 0.0f;
                String fid = "";
                if (isIndoor) {
                    if (result != null) {
                        x = (float) result.getX();
                        y = (float) result.getY();
                        fid = String.valueOf(result.getFid());
                        System.out.println("x:" + x + ":y:" + y + ":fid:" + fid);
                        Common.println("定位成功");
                    } else {

                        Common.println("定位失败");
                    }
                } else {

                    Common.println("定位失败");
                }

                String locationCallbayScript = "";
                if (x == 0.0f && y == 0.0f && TextUtils.isEmpty(fid)) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("success", 0);
                        jsonObject.put("error", "定位失败");
                        locationCallbayScript = "javascript:" + functionName + "('" + jsonObject + "')";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject itemJsonObject = new JSONObject();
                        itemJsonObject.put("buildingId", Common.getMid(mActivity));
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
                Common.Toast(mActivity, locationCallbayScript);
                webview.loadUrl(locationCallbayScript);
            }

        });
    }

    /**
     * Returns true for any text java.net.URL can parse and, as a side effect, opens it. For two
     * mall ids, text containing one of two fixed payment-page prefixes is first posted to a server
     * with MallID and Qrc. The address in the reply's "d" field is then opened when CheckCallback
     * reports success. All other URLs open directly in NewWebViewActivity.
     */
    private boolean isUrl(String str) {
        URL url = null;
        try {
            url = new URL(str);
            if (Common.getMid(mActivity).equals("10025") || Common.getMid(mActivity).equals("10051")) {
                if (str.contains("http://h5pay.jd.com")
                        || str.contains("https://h5pay.jd.com")) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("MallID", Common.getMid(mActivity));
                    map.put("Qrc", str);
                    // The request is asynchronous, so true is returned before the server answers;
                    // an error is only logged.
                    new WebAPI(mActivity).requestPost(Constant.JD_QR_CODE, map, new StringCallback() {

                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    Common.println("ADD_GET_UNREADER_COUNT error:" + e.getMessage());
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    Common.println("response:" + response);
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        if (CheckCallback.checkHttpResult(mActivity,jsonObject) == 1) {
                                            String d = jsonObject.optString("d");
                                            Intent intent = new Intent(mActivity, NewWebViewActivity.class);
                                            intent.putExtra("preActivity", mActivity.getLocalClassName());
                                            intent.putExtra("url", d);
                                            mActivity.startActivity(intent);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                } else {
                    Intent intent = new Intent(mActivity, NewWebViewActivity.class);
                    intent.putExtra("preActivity", mActivity.getLocalClassName());
                    intent.putExtra("url", str);
                    mActivity.startActivity(intent);
                }
            } else {
                Intent intent = new Intent(mActivity, NewWebViewActivity.class);
                intent.putExtra("preActivity", mActivity.getLocalClassName());
                intent.putExtra("url", str);
                mActivity.startActivity(intent);
            }
            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            System.out.println("网址有误");
            return false;
        }
    }

    /**
     * Bridge object exposed to pages. WebView calls these methods on its own background thread, so
     * almost every method posts its work through mHandler to run on the view's thread in arrival
     * order.
     */
    final class JavaScriptInterface {


        /**
         * The header-setter bridge methods forward their arguments to headerInitListener
         * unchanged, and skip the call when no listener was supplied.
         */
        @JavascriptInterface
        public void onHeaderRightText(final String rightStr, final String rightJavaScript) {
            mHandler.post(new Runnable() {
                @Override

                public void run() {
                    if (headerInitListener != null) {
                        headerInitListener.onHeaderRightText(rightStr, rightJavaScript);
                    }
                    Common.println("onHeaderRightText");
                }
            });
        }

        @JavascriptInterface
        public void onHeaderTitle(final String titleStr,
                                  final String titleImg,
                                  final String titleJavaScript) {

            mHandler.post(new Runnable() {
                @Override

                public void run() {
                    Common.println("titleImg == " + titleImg);
                    if (headerInitListener != null) {
                        headerInitListener.onHeaderTitle(titleStr, titleImg, titleJavaScript);
                    }
                    Common.println("onHeaderRightText");
                }
            });
        }

        @JavascriptInterface
        public void onHeaderRightTextWithImg(final String rightStr,
                                             final String rightImg,
                                             final String rightJavaScript,
                                             final String location) {
            mHandler.post(new Runnable() {
                @Override

                public void run() {
                    if (headerInitListener != null) {
                        headerInitListener.onHeaderRightTextWithImg(rightStr, rightImg, rightJavaScript, location);
                    }
                    Common.println("onHeaderRightTextWithImg");
                }
            });
        }

        @JavascriptInterface
        public void onHeaderRightImage(final String rightImg, final String rightJavaScript) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (headerInitListener != null) {
                        headerInitListener.onHeaderRightImage(rightImg, rightJavaScript);
                    }
                    Common.println("onHeaderRightImage");
                }
            });
        }

        @JavascriptInterface
        public void onHeaderRightTextTwo(final String rightStrTwo, final String rightJavaScriptTwo) {

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (headerInitListener != null) {
                        headerInitListener.onHeaderRightTextTwo(rightStrTwo, rightJavaScriptTwo);
                    }
                    Common.println("onHeaderRightTextTwo");
                }
            });
        }

        @JavascriptInterface
        public void onHeaderRightImageTwo(final String rightImgTwo, final String rightJavaScriptTwo) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (headerInitListener != null) {
                        headerInitListener.onHeaderRightImageTwo(rightImgTwo, rightJavaScriptTwo);
                    }
                    Common.println("onHeaderRightImageTwo");
                }
            });
        }

        @JavascriptInterface
        public void onHeaderLeftText(final String leftStr, final String leftJavaScript) {
            mHandler.post(new Runnable() {
                @Override

                public void run() {
                    if (headerInitListener != null) {
                        headerInitListener.onHeaderLeftText(leftStr, leftJavaScript);
                    }
                    Common.println("onHeaderLeftText");
                }
            });
        }

        @JavascriptInterface
        public void onHeaderLeftTextWithImg(final String leftStr,
                                            final String leftImg,
                                            final String leftJavaScript,
                                            final String location) {
            mHandler.post(new Runnable() {
                @Override

                public void run() {
                    Common.println("leftJS == " + leftJavaScript);
                    Common.println("onHeaderLeftTextWithImg");
                    if (headerInitListener != null) {
                        headerInitListener.onHeaderLeftTextWithImg(leftStr, leftImg, leftJavaScript, location);
                    }
                }
            });
        }

        @JavascriptInterface
        public void onHeaderLeftImage(final String leftImg, final String leftJavaScript) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (headerInitListener != null) {
                        headerInitListener.onHeaderLeftImage(leftImg, leftJavaScript);
                    }
                    Common.println("onHeaderLeftImage");
                }
            });
        }

        @JavascriptInterface
        public void onHeaderLeftTextTwo(final String leftStrTwo, final String leftjavaScriptTwo) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (headerInitListener != null) {
                        headerInitListener.onHeaderLeftTextTwo(leftStrTwo, leftjavaScriptTwo);
                    }
                    Common.println("onHeaderLeftTextTwo");
                }
            });
        }

        @JavascriptInterface
        public void onHeaderLeftImageTwo(final String leftImgTwo, final String leftjavaScriptTwo) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (headerInitListener != null) {
                        headerInitListener.onHeaderLeftImageTwo(leftImgTwo, leftjavaScriptTwo);
                    }
                    Common.println("onHeaderLeftImageTwo");
                }
            });
        }

        @JavascriptInterface
        public void createHeaderLine(final String isHaveLine, final String lineColor,
                                     final String lineImg) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (headerInitListener != null) {
                        headerInitListener.onHeaderLineInit(isHaveLine, lineColor, lineImg);
                    }
                    Common.println("initHeaderLine");
                }
            });
        }

        /**
         * Empty addresses are ignored. Non-empty ones go through openUrl, so inside the home
         * fragment they select a home tab instead of opening a page.
         */
        @JavascriptInterface
        public void openPage(final String url) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    Common.println("openPage:" + url);
                    if (!TextUtils.isEmpty(url)) {
                        openUrl(url, null, null, false);
                    }
                }
            });
        }

        /**
         * A non-empty transType makes openUrl mark the new page as having a transparent header.
         */
        @JavascriptInterface
        public void openHeaderTransparentPage(final String url,final String transType) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    Common.println("openPage:" + url);
                    if (!TextUtils.isEmpty(url)) {
                		openUrl(url, null, transType, false);
                    }
                }
            });
        }
        
        /**
         * Opens the address in a new page flagged isNoHeaderPage.
         */
        @JavascriptInterface
        public void openPageWithoutHeader(final String url) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    Common.println("openPage:" + url);
                    if (!TextUtils.isEmpty(url)) {
                        openUrl(url, null, null, true);
                    }
                }
            });
        }

        /**
         * A non-empty mid is saved through MallData.setMid and passed in the bundle before the
         * main activity starts. An empty mid leaves the stored mall unchanged.
         */
        @JavascriptInterface
        public void goBackHome(final String mid) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    Common.println("goBackHome mid = " + mid+":isChooseMallFirst:"+isChooseMallFirst);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("startMainActivity", true);
                    if (!TextUtils.isEmpty(mid)) {
                        bundle.putString("mid", mid);
                        MallData.setMid(mActivity, mid);
                    }
                    Common.startMainActivity(mActivity, bundle);
                    // When this page was opened for first mall selection, isFirstIn is committed
                    // as false and this activity finishes, so returning home also closes the
                    // selection page.
                    if (isChooseMallFirst) {

                        SharedPreferences pref = mActivity
                                .getSharedPreferences("myActivityName", 0);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean("isFirstIn", false);
                        editor.commit();


                        mActivity.finish();
                    }
                }
            });
        }

        /**
         * The redirect is stored before the payment starts so that the success callback finds it.
         * An empty redirecturlString keeps whatever redirect was already pending.
         */
        @JavascriptInterface
        public void onWeixinPay(final String payUrl, final String redirecturlString) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (!TextUtils.isEmpty(redirecturlString)) {
                        try {
                            redirecturl = URLDecoder.decode(redirecturlString, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    // payUrl is passed undecoded; weixinPay decodes it once.
                    if (!TextUtils.isEmpty(payUrl)) {
                        weixinPay(payUrl);
                    }

                }
            });
        }

        /**
         * Same as onWeixinPay, but for aliPay.
         */
        @JavascriptInterface
        public void onAliPay(final String payUrl, final String redirecturlString) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    Common.println("onAliPay, payUrl == " + payUrl + "redirecturlString == " + redirecturlString);

                    Common.println("jdoeAlipay1");

                    if (!TextUtils.isEmpty(redirecturlString)) {
                        try {
                            redirecturl = URLDecoder.decode(redirecturlString, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    Common.println("jdoeAlipay2");
                    if (!TextUtils.isEmpty(payUrl)) {
                        aliPay(payUrl);
                    }

                }
            });
        }

        /**
         * Same as onWeixinPay, but for unionPay, whose result arrives through onActivityResult.
         */
        @JavascriptInterface
        public void onUnionPay(final String payUrl, final String redirecturlString) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (!TextUtils.isEmpty(redirecturlString)) {
                        try {
                            redirecturl = URLDecoder.decode(redirecturlString, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    if (!TextUtils.isEmpty(payUrl)) {
                        unionPay(payUrl);
                    }

                }
            });
        }

        /**
         * Posts to openQrScan, which needs both arguments to be non-empty.
         */
        @JavascriptInterface
        public void onQrScan(final String titleString,
                             final String qrCallbackString) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    openQrScan(titleString, qrCallbackString);
                }
            });
        }

        /**
         * The SSID is passed as a quoted JavaScript string literal built by JSONObject.quote.
         */
        @JavascriptInterface
        public void getDeviceSSID(final String qrCallbackString) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    String ssidJs = "javascript:" + qrCallbackString + "(" + JSONObject.quote(String.valueOf(SystemInfoUtil.getSSID(mActivity))) + ")";
                    if (!TextUtils.isEmpty(ssidJs)) {
                        webview.loadUrl(ssidJs);
                    }
                }
            });
        }

        /**
         * The version name is inserted between single quotes as is; for example "1.2" gives
         * "javascript:cb('1.2')".
         */
        @JavascriptInterface
        public void getAppVersion(final String appVersionCallbackString) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    Common.println("appVersionCallbackString == " + appVersionCallbackString);
                    String appVersionJs = "javascript:" + appVersionCallbackString + "('" + SystemInfoUtil.getVersionName(mActivity) + "')";
                    Common.println("appVersionJs == " + appVersionJs);
                    if (!TextUtils.isEmpty(appVersionJs)) {
                        webview.loadUrl(appVersionJs);
                    }
                }
            });
        }

        /**
         * Both callback names are URL-decoded once before createShake, and empty arguments stay
         * empty.
         */
        @JavascriptInterface
        public void deviceShake(final String readycallback,
                                final String shakecallback) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        String ready = "";
                        if (!TextUtils.isEmpty(readycallback))
                            ready = URLDecoder.decode(readycallback, "UTF-8");
                        String s = "";
                        if (!TextUtils.isEmpty(shakecallback))
                            s = URLDecoder.decode(shakecallback, "UTF-8");
                        createShake(ready, s);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Stores the function name GetState will call on the next connectivity change. The page is
         * not told the current state at registration.
         */
        @JavascriptInterface
        public void createConnectionState(final String connectionStateCallback) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    connectionStateJavaScript = connectionStateCallback;
                }
            });
        }


        /**
         * Decodes all four arguments once and calls createIbeaconShake, which reports its own
         * precondition failures to the shake function.
         */
        @JavascriptInterface
        public void deviceIbeaconShake(final String readycallback,
                                       final String shakecallback,
                                       final String startcallback,
                                       final String uuid) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        String ready = "";
                        if (!TextUtils.isEmpty(readycallback))
                            ready = URLDecoder.decode(readycallback, "UTF-8");
                        String shake = "";
                        if (!TextUtils.isEmpty(shakecallback))
                            shake = URLDecoder.decode(shakecallback, "UTF-8");
                        String start = "";
                        if (!TextUtils.isEmpty(startcallback))
                            start = URLDecoder.decode(startcallback, "UTF-8");
                        String s = "";
                        if (!TextUtils.isEmpty(uuid))
                            s = URLDecoder.decode(uuid, "UTF-8");
                        createIbeaconShake(ready, shake, start, s);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }


                }
            });
        }

        /**
         * Same effect as the /stopshake command.
         */
        @JavascriptInterface
        public void stopShake() {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    jsIsShake = false;
                }
            });
        }

        /**
         * Same effect as the /restartshake command.
         */
        @JavascriptInterface
        public void restartShake() {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    jsIsShake = true;
                }
            });
        }

        /**
         * Unlike the /wifilocation command, an empty locationType is not defaulted to "1", so
         * wifiLocation then only shows its toast.
         */
        @JavascriptInterface
        public void onWifiLocation(final String callback, final String locationType) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        String callbackStr = "";
                        if (!TextUtils.isEmpty(callback))
                            callbackStr = URLDecoder.decode(callback, "UTF-8");
                        String s = "";
                        if (!TextUtils.isEmpty(locationType)) {
                            s = URLDecoder.decode(locationType, "UTF-8");
                        }
                        wifiLocation(callbackStr, s);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Stops continuous location only.
         */
        @JavascriptInterface
        public void onStopLocation() {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    stopLocation();
                }
            });
        }

        /**
         * An empty scanType defaults to "1", a one-shot scan, matching the command route.
         */
        @JavascriptInterface
        public void onScanBluetooth(final String readycallback, final String scancallback,
                                    final String scanType, final String uuid) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        String readycallbackStr = "";
                        if (!TextUtils.isEmpty(readycallback))
                            readycallbackStr = URLDecoder.decode(readycallback, "UTF-8");
                        String scancallbackStr = "";
                        if (!TextUtils.isEmpty(scancallback))
                            scancallbackStr = URLDecoder.decode(scancallback, "UTF-8");
                        String scanTypeStr = "";
                        if (!TextUtils.isEmpty(scanType)) {
                            scanTypeStr = URLDecoder.decode(scanType, "UTF-8");
                        } else {
                            scanTypeStr = "1";
                        }
                        String s = "";
                        if (!TextUtils.isEmpty(uuid)) {
                            s = URLDecoder.decode(uuid, "UTF-8");
                        }
                        scanBluetooth(readycallbackStr, scancallbackStr, s, scanTypeStr);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Stops the beacon scan thread if one was started.
         */
        @JavascriptInterface
        public void onStopScanBluetooth() {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    stopScanBluetooth();
                }
            });
        }

        /**
         * Finishes the host activity from the view's thread.
         */
        @JavascriptInterface
        public void pageExit() {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mActivity.finish();
                }
            });
        }

        /**
         * Decodes the number once; an empty number is passed on as "".
         */
        @JavascriptInterface
        public void callPhone(final String number) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        String s = "";
                        if (!TextUtils.isEmpty(number)) {
                            s = URLDecoder.decode(number, "UTF-8");
                        }
                        Common.callPhone(s, mActivity);
                        Common.println("callPhone: " + s);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        /**
         * APPUpLoad names the page function for the picture and is URL-decoded, while type is
         * passed as received. photoFunction is overwritten before the camera opens.
         */
        @JavascriptInterface
        public void opendCamera(final String APPUpLoad, final String type) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    Common.println("opendCamera + type");
                    if (photoUtil == null) {
                        photoUtil = new PhotographUtil(mActivity);
                    }
                    try {
                        if (!TextUtils.isEmpty(APPUpLoad))
                            photoFunction = URLDecoder.decode(APPUpLoad, "UTF-8");
                        else
                            photoFunction = "";
                        photoUtil.opendCamera(type);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        /**
         * Same as opendCamera, but opens the album.
         */
        @JavascriptInterface
        public void openAlbum(final String APPUpLoad, final String type) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    Common.println("openAlbum + type");
                    if (photoUtil == null) {
                        photoUtil = new PhotographUtil(mActivity);
                    }
                    try {
                        if (!TextUtils.isEmpty(APPUpLoad))
                            photoFunction = URLDecoder.decode(APPUpLoad, "UTF-8");
                        else
                            photoFunction = "";
                        photoUtil.openAlbum(type);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Decodes the tab JSON once and passes "" when it is empty. The call is skipped entirely
         * when there is no header listener.
         */
        @JavascriptInterface
        public void createTabHeader(final String tabJsonString) {
            mHandler.post(new Runnable() {
                @Override

                public void run() {
                    Common.println("initTabHeader json = " + tabJsonString);
                    if (headerInitListener != null) {
                        try {
                            headerInitListener.onHeaderTabInit(!TextUtils.isEmpty(tabJsonString) ? URLDecoder.decode(tabJsonString, "UTF-8") : "");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        }

        /**
         * Posts an empty task, so calling it has no effect.
         */
        @JavascriptInterface
        public void onAcornConsumption() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        /**
         * Stores the token first and then sends the login broadcast, so anything reacting to the
         * broadcast can already read the token through UserData.
         */
        @JavascriptInterface
        public void onUserLogin(final String userToken) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Common.println("onUserLogin");
                    UserData.setUserToken(mActivity, userToken);
                    new Receiver().sendLoginBroadcastReceiver(mActivity);
                }
            });
        }

        /**
         * Expects JSON with UserToken and UID; for example {"UserToken":"t1","UID":"u9"} stores t1
         * and u9. Missing keys or unparseable text store empty strings, and the login broadcast is
         * still sent. An empty argument does nothing.
         */
        @JavascriptInterface
        public void onUserLoginV2(final String userJson) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Common.println("onUserLoginV2");
                    if(!TextUtils.isEmpty(userJson)) {
                        String userToken = "";
                        String uid = "";
                        try {
                            JSONObject json = new JSONObject(userJson);
                            userToken = json.optString("UserToken");
                            uid = json.optString("UID");
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Common.println("onUserLoginV2, uid = "+uid);
                        UserData.setUserToken(mActivity, userToken);
                        UserData.setUserUID(mActivity, uid);
                        new Receiver().sendLoginBroadcastReceiver(mActivity);
                    }
                }
            });
        }

        /**
         * Deletes the stored token, then broadcasts sign-out.
         */
        @JavascriptInterface
        public void onUserLogout() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Common.println("onUserLogout");
                    UserData.delUserToken(mActivity);
                    new Receiver().sendSignOutBroadcastReceiver(mActivity);
                }
            });
        }

        /**
         * Loads the WebViewUtil.getUrl form of the given address in place. It is not added to
         * mUrlList, and as an app-initiated load it does not pass through
         * shouldOverrideUrlLoading.
         */
        @JavascriptInterface
        public void pageRefresh(final String refreshUrl) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    Common.println("pageRefresh == " + refreshUrl);
                    webview.loadUrl(WebViewUtil.getUrl(mActivity,refreshUrl));
                }
            });
        }

        /**
         * Only the callback name is URL-decoded; the other fields reach the share listener exactly
         * as the page passed them.
         */
        @JavascriptInterface
        public void webviewShare(final String sr,
                                 final String wr,
                                 final String wu,
                                 final String au,
                                 final String imgUrl,
                                 final String title,
                                 final String callbackFunctionName) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        String s = "";
                        if (!TextUtils.isEmpty(callbackFunctionName)) {
                            s = URLDecoder.decode(callbackFunctionName, "UTF-8");
                        }
                        Common.println("sr = " + sr);
                        Common.println("wr = " + wr);
                        Common.println("wu = " + wu);
                        Common.println("au = " + au);
                        Common.println("imgUrl = " + imgUrl);
                        Common.println("titleStr = " + title);
                        if(shareListener!=null){
                            shareListener.onShare(sr,wr,wu,au,imgUrl,title,s);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            });
        }


        /**
         * The argument must be a JSON object with a non-empty "url". The whole JSON text is
         * forwarded as the new page's searchJson extra.
         */
        @JavascriptInterface
        public void openSearchPage(final String searchJson) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    Common.println("openPage:" + searchJson);
                    if (!TextUtils.isEmpty(searchJson)) {
                        try {
                            JSONObject json = new JSONObject(searchJson);
                            String url = json.optString("url");
                            if (!TextUtils.isEmpty(url)) {
                                openUrl(url, searchJson, null, false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        /**
         * Uses the same keys as the search-header query parameters in loadURLParsing. optString
         * turns absent keys into empty strings.
         */
        @JavascriptInterface
        public void createSearchHeader(final String infoJson) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Common.println("initSearchHeader json = " + infoJson);
                    if (!TextUtils.isEmpty(infoJson)) {
                        try {
                            JSONObject json = new JSONObject(infoJson);
                            String rightString = json.optString("rightstring");
                            String hintString = json.optString("hintstring");
                            String searchjavascriptstring = json.optString("searchjavascript");
                            String suggestJavaScriptString = json.optString("suggestjavascript");
                            String rightstringjavascriptString = json.optString("rightstringjavascript");
                            String rightImgString = json.optString("rightimgstring");
                            String focusjavascriptString = json.optString("focusjavascript");
                            String leftbackjavascriptString = json.optString("leftbackjavascript");
                            headerInitListener.onSearchHeader(hintString,rightString,rightImgString,
                                    suggestJavaScriptString,searchjavascriptstring,rightstringjavascriptString,
                                    focusjavascriptString,leftbackjavascriptString);
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        /**
         * scroll must be decimal integer text; anything else makes Integer.valueOf throw
         * NumberFormatException inside the posted task.
         */
        @JavascriptInterface
        public void onHeaderTransparent(final String scroll) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    headerInitListener.onHeaderTransparent(Integer.valueOf(scroll));
                }
            });
        }
        
        /**
         * Broadcasts MESSAGE_READ with the count string unchanged, leaving its interpretation to
         * the receiver.
         */
        @JavascriptInterface
        public void messageCountReduceOrClear(final String count) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                	Intent intent = new Intent();
    				Bundle bundle = new Bundle();
    				bundle.putString("count", count);
    				intent.putExtras(bundle);
    				intent.setAction(MessageReadReceiver.MESSAGE_READ);
    				Common.println("message count = " +count);
    				mActivity.sendBroadcast(intent);
				
                }
            });
        }
        
        /**
         * Unlike the other bridge methods, this one does not post through mHandler, so auth()
         * starts on the bridge thread.
         */
        @JavascriptInterface
        public void wifiAuth(){
        	auth();
        }
        /**
         * Also runs directly on the bridge thread. It only disables the pull gesture, which
         * initView already leaves disabled.
         */
        @JavascriptInterface
        public void pullRefreshDisable(){
            swipeLayout.setEnabled(false);
        }
    }


}
