/*
 * Activity that shows one web page with a progress bar, loading and failure panels, and share
 * support. onCreate reads the "url" and "preActivity" extras and finds the views. setData then
 * builds a WebViewAchieve that drives the WebView and reports back through listeners: clicks start
 * activities through StartActivityUtil, progress moves the bar, and share requests go to share()
 * and then call a JavaScript function on the page. Lifecycle callbacks are forwarded to the
 * WebViewAchieve. onActivityResult either passes a returned preActivity name to it or hands a
 * returned string to MultiQRUtil. The back key walks web history first.
 */
package com.garravio.brinotra.webview;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivityForWebView;
import com.garravio.brinotra.qr.MultiQRUtil;
import com.garravio.brinotra.sns.SNSUtil;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.StartActivityUtil;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;
import com.garravio.brinotra.widget.home.TemplateFour;

import java.util.Map;

import org.json.JSONObject;

public class LetterWebViewActivity extends BaseActivityForWebView implements View.OnClickListener {
    /**
     * webview
     */
    private WebView mWebView;

    /**
     * Created in setData; it is null until then, which is why the lifecycle methods check it
     * first.
     */
    private WebViewAchieve mBaseOtherWebView;


    private StartActivityUtil startActivityUtil;
    private String url = "";
    private String preActivity = "";
    /**
     * Its maximum is set to 100 in getView so that the WebView's 0 to 100 progress values map onto
     * it directly.
     */
    ProgressBar progressbar = null;
    private FrameLayout loadingViewAll;
    /**
     * 加载页
     */
    public LinearLayout loadingView;
    /**
     * 加载失败
     */
    public LinearLayout loadfailedView;
    /**
     * 无数据
     */
    public LinearLayout noDataView;

    public TextView noDataText;
    public ImageView imageView;
    public AnimationDrawable draw;
    /**
     * Starts as "" and is overwritten only by a result with code 1000 that carries data.
     */
    private String recivePreActivity = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.letter_webview);

        // The keyboard stays hidden when the activity opens, and the window resizes instead of
        // being covered when the keyboard does appear.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        startActivityUtil = new StartActivityUtil(this);

        preActivity = getIntent().getStringExtra("preActivity");
        // Copied into the inherited preActivityName field, so the base class sees the same value
        // as WebViewAchieve.
        preActivityName = preActivity;
        // getView must come before setData, because setData uses url, mWebView and progressbar,
        // which getView assigns.
        getView();
        setData();

    }

    /**
     * 获取控件
     */
    private void getView() {
        url = getIntent().getStringExtra("url");
        Common.buryPrintln("url == " + url);
        Common.setPreAction(url);
        // The starting URL becomes the first entry of the inherited mUrlList, and setData hands
        // that list to WebViewAchieve.
        mUrlList.add(url);
        mWebView = (WebView) findViewById(R.id.webView);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        progressbar.setMax(100);

        getLoadingView();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mBaseOtherWebView != null) {
            mBaseOtherWebView.onRestart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBaseOtherWebView != null) {
            mBaseOtherWebView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBaseOtherWebView != null) {
            mBaseOtherWebView.onDestroy();
        }
    }

    /**
     * 加载，加载失败等样式监听
     */
    private void getLoadingView() {
        loadingViewAll = (FrameLayout) findViewById(R.id.loading_view);
        loadingView = (LinearLayout) findViewById(R.id.common_loading);
        loadfailedView = (LinearLayout) findViewById(R.id.common_loadfail);
        noDataView = (LinearLayout) findViewById(R.id.common_nodata);
        noDataText = (TextView) findViewById(R.id.common_nodata_text);

        imageView = (ImageView) findViewById(R.id.common_loading_anim);
        // The cast assumes the image in common_loading_anim is an AnimationDrawable; any other
        // drawable throws a ClassCastException. The animation starts at once.
        draw = (AnimationDrawable) imageView.getDrawable();
        draw.start();
    }

    /**
     * Always makes the outer loading container visible and hides the no-data panel. true shows the
     * spinner and false shows the failure panel. Click listeners are cleared on the loading and
     * no-data panels only.
     */
    public void setShowLoading(boolean mShow) {
        loadingView.setOnClickListener(null);
        noDataView.setOnClickListener(null);
        loadingViewAll.setVisibility(View.VISIBLE);
        if (mShow) {
            loadingView.setVisibility(View.VISIBLE);
            loadfailedView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.GONE);
            loadfailedView.setVisibility(View.VISIBLE);
        }
        noDataView.setVisibility(View.GONE);
    }

    /**
     * 加载数据
     */
    private void setData() {
        Common.println("传入的url == " + url);

        // The listeners are passed in this order: click, progress, title, share, then header.
        // Title and header events are ignored here.
        mBaseOtherWebView = new WebViewAchieve(mUrlList, this, preActivity, mWebView, url, new HomeWidgetUtil.IClickListener() {
            @Override
            public void clickListener(JSONObject jsonObject) {
                startActivityUtil.startActivity(jsonObject, null);//跳转到下个页面
            }
        }, new TemplateFour.IDataLoadCompletedLinstener() {
            @Override
            public void onDataLoadCompleted(int progress) {
                progressbar.setProgress(progress);
                // The bar is hidden when progress reaches 100, and nothing in this class shows it
                // again.
                if (progress == 100) {
                    progressbar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onHXServiceLinstener(String isEnable, String developerId) {

            }


        }, new TemplateFour.ITitleChangedLinstener() {
            @Override
            public void onTitleChanged(String title) {
            }
        }, new WebViewAchieve.IShareListener() {
            @Override
            public void onShare(String sr, String wr, String wu, String au, String imgUrl, String title, final String callbackFunctionNameJs) {
                // Builds a call with no arguments. For example, a callback name of "onShared"
                // becomes "javascript:onShared()", and that script runs in the page only after the
                // share completes.
                final String shakecallbackScript = "javascript:" + callbackFunctionNameJs + "()";
                Common.println("sr:" + sr + ":wr:" + wr + ":wu:" + wu + ":au:" + au + ":imgUrl:" + imgUrl + ":title:" + title);
                share(title, sr, wr, wu, au, imgUrl, 0, "", "", null, new SNSUtil.IShareCompleteListener() {
                    @Override
                    public void onShareComplete() {
                        mWebView.loadUrl(shakecallbackScript);
                    }
                });
            }
        }, new WebViewAchieve.OnHeaderInitListener() {
            @Override
            public void onHeaderInit(Map<String, String> aur) {
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    public void goBack() {
        // Does nothing when there is no history or no WebView, so a caller never has to check
        // first.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    public void goForward() {
        if (mWebView != null && mWebView.canGoForward()) {
            mWebView.goForward();
        }
    }

    public void refreshWebview() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }


    /**
     * mBaseOtherWebView must already be set, which is true after onCreate. recivePreActivity is ""
     * until a result with code 1000 arrives.
     */
    public void setClassName() {
        mBaseOtherWebView.setClassName(recivePreActivity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Common.println("onActivityResult:::::::::");
        super.onActivityResult(requestCode, resultCode, data);
        // For code 1000 with no data, the previous name is kept, but setClassName still runs.
        if (resultCode == 1000) {
            if (data != null) {
                recivePreActivity = data.getStringExtra("preActivity");
            }

            setClassName();

        } else if (resultCode == 1234) {
            String str = data.getStringExtra("str");
            Common.println("str==" + str);
            MultiQRUtil mqu = new MultiQRUtil(LetterWebViewActivity.this);
            // The string returned with code 1234 is checked as QR content, with the other two
            // arguments left null.
            mqu.checkQR(str, null, null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // the back key steps back through web history when possible
        if (KeyEvent.KEYCODE_BACK == keyCode && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        // Any other key, or a back press with no web history, goes to the base class.
        return super.onKeyDown(keyCode, event);
    }
}
