/*
 * Sets up a WebView that the caller passes in, for a home-page web widget, and reports its load
 * progress to a listener. All setup happens during construction. The constructor stores the
 * activity, the listeners and the raw URL, then getView applies the settings, installs the
 * clients, resolves the URL through WebViewUtil.getUrl and loads it. Link clicks are either loaded
 * in the same view or, when WebViewUtil.isLoadUrl rejects them, turned into a click payload for
 * itemClickListener. reload lets a caller load another address after it is resolved through
 * WebViewUtil.getRedirectUrl.
 */
package com.garravio.brinotra.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.StartActivityUtil;
import com.garravio.brinotra.util.WebViewUtil;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;
import com.garravio.brinotra.widget.home.ReconstructionUtil;
import com.garravio.brinotra.widget.home.TemplateFour;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeWebViewUtil {
    /**
     * 控件
     */
    private WebView webview;
    /**
     * activity
     */
    private Activity mActivity;
    /**
     * 访问路径
     */
    private String url = "";
    /**
     * 是否是从首页进入
     */
    private boolean isFromHome;

    /**
     * 数据加载完成监听
     */
    private TemplateFour.IDataLoadCompletedLinstener compleatedListener;

    private TemplateFour.ITitleChangedLinstener titleChangedListener;

    private JSONObject reloadJson = new JSONObject();

    private HomeWidgetUtil.IClickListener itemClickListener;

    private StartActivityUtil startActivityUtil;

    /**
     * 构造器
     *
     * @param activity
     * @param url
     */
    public HomeWebViewUtil(Activity activity, WebView webview, boolean isFromHome, String url, HomeWidgetUtil.IClickListener clickListener, TemplateFour.IDataLoadCompletedLinstener compleatedListener, TemplateFour.ITitleChangedLinstener titleChangedListener) {
        this.mActivity = activity;
        this.webview = webview;
        this.itemClickListener = clickListener;
        this.compleatedListener = compleatedListener;
        this.titleChangedListener = titleChangedListener;
        this.url = url;
        this.isFromHome = isFromHome;
        startActivityUtil = new StartActivityUtil(activity);

        // getView must stay the last step, because it reads url, mActivity and the listeners
        // assigned above. The clients it installs also call compleatedListener and
        // itemClickListener later.
        getView();
    }

    private void getView() {
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setSupportZoom(false);
        webview.getSettings().setBuiltInZoomControls(false);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webview.getSettings().setLoadWithOverviewMode(true);

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Every progress step from 0 to 100 is forwarded, not just completion. The
                // listener must therefore be non-null, or the first progress callback throws a
                // NullPointerException.
                compleatedListener.onDataLoadCompleted(newProgress);
            }
        });
        webview.setWebViewClient(new WebViewClient() {
            @SuppressLint("SetJavaScriptEnabled")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //加载的url是否是外部的浏览器
                try {
                    Common.println("isLoad:" + WebViewUtil.isLoadUrl(mActivity, url));
                    if (WebViewUtil.isLoadUrl(mActivity, url)) {
                        //内部加载
                        webview.loadUrl(url);
                    } else {
                        //外部打开
                        String parameters = Common.getQuery(url);
                        // The link's query string is wrapped as {"parameters": query} and
                        // reconstructed with APP_LOCATION_WEB_VIEW. The result goes to the click
                        // listener, which decides where to open it.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("parameters", parameters);
                        JSONObject jo = ReconstructionUtil.reconstruction(HomeWidgetUtil.APP_LOCATION_WEB_VIEW, jsonObject);
                        itemClickListener.clickListener(jo);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Returning true on every path, including after a caught exception, means the
                // WebView never follows a link by itself. Only the loadUrl above or the click
                // listener moves on.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        //首页的url
        url = WebViewUtil.getUrl(mActivity, url, false);
        Common.println("url == " + url);

        // At this point url holds the value that WebViewUtil.getUrl returned with false as its
        // last argument, and that value has replaced the constructor's raw URL in the field.
        webview.loadUrl(url);

    }


    public void reload(String mUrl) {
        // The mUrl argument is resolved independently, and the url field is neither read nor
        // updated, so a later reload is not based on the previous address.
        String url = WebViewUtil.getRedirectUrl(mActivity, mUrl);
        webview.loadUrl(url);
    }


}
