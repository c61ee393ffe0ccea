/*
 * Drives a WebView embedded in a home screen. It rewrites the start address through WebViewUtil,
 * enables JavaScript, disables zoom, and loads the page from the constructor. Progress updates go
 * to the load-completed listener. Each navigation the page attempts is intercepted: one path on
 * the first host opens NewWebViewActivity, other links on either of the two listed hosts open
 * CydycFoodWebViewActivity, addresses WebViewUtil allows load in place, and anything else becomes
 * an app page request built through ReconstructionUtil. After each page finishes, the page's
 * fn_app function is called.
 */
package com.garravio.brinotra.widget.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.StartActivityUtil;
import com.garravio.brinotra.util.WebViewUtil;
import com.garravio.brinotra.webview.CydycFoodWebViewActivity;
import com.garravio.brinotra.webview.NewWebViewActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CydycHomeWebViewUtil {
    private WebView webview;

    private Context context;

    private TemplateFour.ITitleChangedLinstener titleChangedListener;
    private HomeWidgetUtil.IClickListener itemClickListener;

    private TemplateFour.IDataLoadCompletedLinstener compleatedListener;

    /**
     * Holds the address after WebViewUtil rewrites it; reload replaces it.
     */
    private String url = "";

    private boolean isFromHome;
    private StartActivityUtil startActivityUtil;


    public CydycHomeWebViewUtil(Context context, WebView webview, boolean isFromHome, String url,
                                HomeWidgetUtil.IClickListener itemClickListener,
                                TemplateFour.IDataLoadCompletedLinstener linstener,
                                TemplateFour.ITitleChangedLinstener titleChangedListener
    ) {
        this.context = context;
        this.webview = webview;

        this.itemClickListener = itemClickListener;
        this.titleChangedListener = titleChangedListener;
        this.compleatedListener = linstener;

        this.url = url;

        this.isFromHome = isFromHome;

        startActivityUtil = new StartActivityUtil(context);

        // All fields must be assigned before this call, because the clients created in getView
        // read them when callbacks arrive.
        getView();
    }

    private void getView() {
        Common.println("url == " + url);
        // The rewritten address replaces the field and is the one loaded at the end of this
        // method.
        url = WebViewUtil.getUrl(context,url, false);
        
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setSupportZoom(false);
        webview.getSettings().setBuiltInZoomControls(false);
        webview.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webview.getSettings().setLoadWithOverviewMode(true);

        // Made non-focusable so the WebView does not take focus inside the host screen.
        webview.setFocusable(false);
        webview.setFocusableInTouchMode(false);
        webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Common.println("newProgress == " + newProgress);


                // Every progress step, from 0 up to 100, is forwarded, so the listener itself must
                // decide when loading counts as done.
                compleatedListener.onDataLoadCompleted(newProgress);

            }


        });
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // The decoded form is only logged; all matching below uses the raw url.
                    String mUrl = URLDecoder.decode(url, "UTF-8");
                    Common.println("mUrl1 == " + mUrl);

                    // Query parameters are parsed into a map so "_url" can be read by the two
                    // activity routes.
                    String parameters = Common.getQuery(url);

                    Map<String, String> map = Common.getParseParameters(parameters);
                    Uri uri = Uri.parse(url);
                    String path = uri.getPath();
                    // This route needs the http scheme, a host on the first domain and a path
                    // starting with the given prefix. An https link of the same shape falls
                    // through to the next branch instead.
                    if("http".equalsIgnoreCase(uri.getScheme())
                            && hostMatches(uri, "food.mallsite.example")
                            && path != null && path.startsWith("/Transfer/GoToNuoMiGroupon")){
                        Intent intent = new Intent(context, NewWebViewActivity.class);
                        intent.putExtra("isFromHome", true);
                        String _url = "";
                        // A missing "_url" key leaves an empty string as the extra. The value is
                        // decoded once more because it arrives encoded inside the query.
                        if (map.containsKey("_url"))
                            _url = URLDecoder.decode(map.get("_url"), "UTF-8");

                        Common.println("jsonObject.optString(url) == " + _url);
                        intent.putExtra("url", _url);
                        context.startActivity(intent);
                    }else  if(hostMatches(uri, "food.mallsite.example") || hostMatches(uri, "tuan.mallsite.example") ){
                        Intent intent = new Intent(context, CydycFoodWebViewActivity.class);
                        intent.putExtra("isFromHome", true);

                        String s = "";
                        if (map.containsKey("_url"))
                            s = URLDecoder.decode(map.get("_url"), "UTF-8");

                        Common.println("jsonObject.optString(url) == " + s);
                        // This activity reads its address under "urlOpen", while the first route
                        // uses "url".
                        intent.putExtra("urlOpen", s);
                        context.startActivity(intent);
                    } else {

                        // Addresses WebViewUtil accepts stay in this WebView; any other address is
                        // turned into an app page request carrying the raw query string.
                        if (WebViewUtil.isLoadUrl((Activity) context, url)) {

                            webview.loadUrl(url);
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("parameters", parameters);
                                JSONObject jo = ReconstructionUtil.reconstruction(
                                        HomeWidgetUtil.APP_LOCATION_WEB_VIEW, jsonObject);
                                startActivityUtil.startActivity(jo, null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                    
                        }

                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Returning true tells the WebView the navigation was handled here, so it does not
                // load the url on its own; in-place loads happen only through the explicit loadUrl
                // above.
                return true;


            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Calls the page's fn_app function after every finished load, including loads
                // started by reload.
                webview.loadUrl("javascript:fn_app()");
            }
        });

        Common.println("mUrl1 == " + url);
        webview.loadUrl(url);
    }

    /**
     * Applies the same rewrite as the first load; the clients set in getView keep handling the new
     * page.
     */
    public void reload(String mUrl) {
        url = WebViewUtil.getUrl(context,mUrl, false);
        webview.loadUrl(url);
    }

    public void goBack() {
        webview.goBack();
    }

    /**
     * Matches the host without regard to case. With domain "a.example", "a.example" and
     * "shop.a.example" pass, while "xa.example" fails because a dot must come right before the
     * domain. A missing host returns false.
     */
    private static boolean hostMatches(Uri uri, String domain) {
        String host = uri.getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        return host.equals(domain) || host.endsWith("." + domain);
    }
}
