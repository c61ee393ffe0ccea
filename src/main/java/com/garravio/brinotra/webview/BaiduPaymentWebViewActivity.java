/*
 * Shows a payment confirmation page in a WebView, built from the "oid" and "no" extras, and
 * reports the outcome back to the caller. Page navigations are intercepted: a URL whose decoded
 * form contains "targetType" is parsed into a map. Type 6 ends the screen with result code
 * BAI_DU_PAYMENT, while other types are wrapped in JSON and opened through StartActivityUtil. Each
 * time a page reaches full progress, a script URL from Common.getJSUrl is loaded into it, and
 * onActivityResult can change the recivePreActivity value that script receives. The back key and
 * the header back button step back through WebView history before closing.
 */
package com.garravio.brinotra.webview;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivityForWebView;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.qr.MultiQRUtil;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.StartActivityUtil;
import com.garravio.brinotra.util.WebViewUtil;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;
import com.garravio.brinotra.widget.home.ReconstructionUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduPaymentWebViewActivity extends BaseActivityForWebView implements View.OnClickListener {
    /**
     * Result code set when the page reports targetType 6.
     */
    public static int BAI_DU_PAYMENT = 1000;
    private String url = "";
    private WebView webView;
    private LoadingDialog dialog;
    private Header header;
    private LinearLayout lin;
    private StartActivityUtil startActivityUtil;
    private String preActivity = "";
    /**
     * True until the first full page load in which preActivity does not contain "WebViewActivity",
     * and false from then on.
     */
    private boolean isAddPreActivity = true;
    /**
     * Filled from the "preActivity" extra of a result with code 1000 and passed to every later
     * Common.getJSUrl call.
     */
    private String recivePreActivity = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baidu_payment_web_view);
        startActivityUtil = new StartActivityUtil(this);
        // May be null; the progress callback checks it with TextUtils.isEmpty before calling
        // contains.
        preActivity = getIntent().getStringExtra("preActivity");
        preActivityName = preActivity;
        final String oid = getIntent().getStringExtra("oid");
        final String no = getIntent().getStringExtra("no");
        // The values are concatenated without encoding, so a missing extra appears as the text
        // "null".
        url = Constant.APP_LAPP_URL + "baidu/wallet/confirm?oid=" + oid + "&no=" + no;
        Common.setPreAction(url);
        mUrlList.add(url);
        setView();
    }

    private void setView() {
        header = (Header) findViewById(R.id.header);
        lin = (LinearLayout) findViewById(R.id.webview_lin);
        header.setHeaderText(R.string.baidu_payment_webview_activity_confirm_pay);
        header.setLeftClickListener(this);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        dialog = new LoadingDialog();
        // Cancelling the loading dialog closes the whole screen; onPageFinished closes the dialog
        // after each page load.
        dialog.progressDialogShow(this, getResources().getString(R.string.baidu_payment_webview_activity_loading), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        // Returning true consumes the long press, so the WebView's own long-press handling never
        // runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // WebView progress runs from 0 to 100, and Activity.setProgress expects 0 to
                // 10000, so 100 maps to 10000.
                setProgress(newProgress * 100);
                if (newProgress == 100) {
                    if (!TextUtils.isEmpty(preActivity)) {
                        // In this branch the flag is always passed as false and is never cleared.
                        if (preActivity.contains("WebViewActivity")) {
                            webView.loadUrl(Common.getJSUrl(BaiduPaymentWebViewActivity.this, false, recivePreActivity));
                        } else {
                            webView.loadUrl(Common.getJSUrl(BaiduPaymentWebViewActivity.this, isAddPreActivity, recivePreActivity));
                            isAddPreActivity = false;
                        }
                    } else {
                        webView.loadUrl(Common.getJSUrl(BaiduPaymentWebViewActivity.this, isAddPreActivity, recivePreActivity));
                        isAddPreActivity = false;
                    }
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // The whole URL is decoded only for this test; the individual values are
                    // decoded again after parsing.
                    if (URLDecoder.decode(url, "UTF-8").contains("targetType")) {
                        String parameters = Common.getQuery(url);
                        Map<String, String> map = Common.getParseParameters(parameters);
                        int targetType = Integer.parseInt(map.containsKey("targetType") ? URLDecoder.decode(map.get("targetType"), "UTF-8") : "");
                        if (targetType == 6) {
                            Intent intent = new Intent();
                            String result = map.containsKey("result") ? URLDecoder.decode(map.get("result"), "UTF-8") : "";
                            String Id = map.containsKey("Id") ? URLDecoder.decode(map.get("Id"), "UTF-8") : "";
                            // Only the exact string "1" counts as success; any other value,
                            // including a missing one, gives false.
                            intent.putExtra("result", result.equals("1"));
                            intent.putExtra("oid", Id);
                            setResult(BAI_DU_PAYMENT, intent);
                            finish();
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                // The raw query string is wrapped as {"parameters": ...} before
                                // ReconstructionUtil converts it for the web-view location.
                                jsonObject.put("parameters", parameters);
                                JSONObject jo = ReconstructionUtil.reconstruction(HomeWidgetUtil.APP_LOCATION_WEB_VIEW, jsonObject);
                                startActivityUtil.startActivity(jo, null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Every intercepted URL, including ones just handled above, is loaded into this
                // WebView, and returning true stops the WebView from handling it a second time.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // refuse pages with an invalid certificate
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                dialog.progressDialogClose();
                super.onPageFinished(view, url);
            }
        });
        Common.println("mUrl1 == " + WebViewUtil.getUrl(this, url, true));
        // The first load goes through WebViewUtil.getUrl with the same flag that the log line
        // above prints.
        webView.loadUrl(WebViewUtil.getUrl(this, url, true));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) { //表示按返回键
            webView.goBack(); //后退
            return true;    //已处理
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        Common.println("onActivityResult:::::::::");
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the same value as BAI_DU_PAYMENT. Code 1234 passes the returned "str" to
        // MultiQRUtil.checkQR.
        if (resultCode == 1000) {
            if (data != null) {
                recivePreActivity = data.getStringExtra("preActivity");
            }
        } else if (resultCode == 1234) {
            String str = data.getStringExtra("str");
            Common.println("str==" + str);
            MultiQRUtil multiQRUtil = new MultiQRUtil(this);
            multiQRUtil.checkQR(str, null, null);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the header back button is registered here, and it matches the back-key behaviour:
        // go back in WebView history, or close when there is no history.
        switch (v.getId()) {
            case R.id.new_back:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
        }
    }

}
