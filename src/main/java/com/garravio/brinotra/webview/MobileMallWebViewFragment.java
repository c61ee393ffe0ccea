/*
 * Fragment for the mobile mall tab that picks one of two display modes from the value of
 * Common.checkMall. With 89 it shows a header and a TemplateFour widget built from the tab URL,
 * with a loading page and a retry action. With 15 it uses a plain WebView, and if the user is
 * logged in it first fetches a URL through a POST to Constant.WFJ_AUTH. onCreateView must run
 * first to find the views, and onActivityCreated then picks the mode. canGoBack and goBack expose
 * the plain WebView's history to the host.
 */
package com.garravio.brinotra.webview;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;
import com.garravio.brinotra.widget.home.ReconstructionUtil;
import com.garravio.brinotra.widget.home.TemplateFour;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileMallWebViewFragment extends Fragment implements View.OnClickListener {
    private WebView webview;
    private Activity mActivity;
    /**
     * Used by the 15 path when the user is not logged in. The 89 path replaces it with the tab
     * URL, and a successful auth replaces it with the returned URL.
     */
    private String url = "http://www.shop.example";
    private LinearLayout webViewLin;
    /**
     * Assigned only in setData, so only the 89 path gives onClick a widget to use.
     */
    private TemplateFour templateFour;
    private View templateView;
    private LoadingDialog dialog;
    private View view;
    private LoadingView loadingpage;
    private Header header;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created before either mode, because setView and the auth error handler both use it.
        dialog = new LoadingDialog();

        // Any value other than 89 or 15 leaves the views as the layout defines them, and nothing
        // is loaded.
        if (Common.checkMall(getActivity()) == 89) {
            // The loading page stays visible until the template reports progress 100.
            loadingpage.setShowLoading(true);
            url = Common.getTabUrl(mActivity, HomeWidgetUtil.TAB_MOBILE_MALL);
            header.setVisibility(View.VISIBLE);
            webViewLin.setVisibility(View.VISIBLE);
            webview.setVisibility(View.GONE);
            // Tapping the failure state rebuilds the whole template through setData.
            loadingpage.setOnLoadFailClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setData();
                }
            });
            setData();
            header.setLeftClickListener(this);


        }

        if (Common.checkMall(getActivity()) == 15) {
            webViewLin.setVisibility(View.GONE);
            webview.setVisibility(View.VISIBLE);
            // When logged in, the WebView is set up only after auth succeeds. Otherwise the
            // default url loads at once.
            if (UserUtil.isLogin(mActivity)) {
                wfjAuth();
            } else {
                setView();
            }

        }
    }


    private void setData() {
        Common.println("MobileMallWebViewFragment传入的url == " + url);

        // Removes the previous template view so that a retry replaces it instead of adding another
        // one.
        if (templateView != null) {
            webViewLin.removeView(templateView);
        }
        templateFour = new TemplateFour(mActivity);
        // The assignment inside addView keeps a reference to the new view, so the next setData can
        // remove it.
        webViewLin.addView(templateView = templateFour.initTemplateFour(url, false, new HomeWidgetUtil.IClickListener() {
            @Override
            public void clickListener(JSONObject jsonObject) {
                JSONObject jo = ReconstructionUtil.reconstruction(HomeWidgetUtil.APP_LOCATION_WEB_VIEW, jsonObject);
            }
        }, new TemplateFour.IDataLoadCompletedLinstener() {
            @Override
            public void onDataLoadCompleted(int progress) {
                Common.println("progress:" + progress);
                if (progress == 100) {
                    // Progress below 100 is only logged.
                    loadingpage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onHXServiceLinstener(String isEnable, String developerId) {

            }


        }, new TemplateFour.ITitleChangedLinstener() {
            @Override
            public void onTitleChanged(String title) {

                // Each page title becomes the header text.
                header.setHeaderText(title);
            }
        }));

    }


    public void wfjAuth() {
        Map<String, String> map = new HashMap<String, String>();
        // The stored user password is sent under the key "p".
        map.put("p", UserData.getUserPwd(mActivity));

        WebAPI.getInstance(mActivity).requestPost(Constant.WFJ_AUTH, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Common.println(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only m == 1 loads anything. Any other value leaves the WebView empty.
                    if (jsonObject.optInt("m") == 1) {
                        // getString throws if "url" is missing. That exception is caught and
                        // logged, so setView is not called.
                        url = jsonObject.getString("url");
                        Common.println("url == " + url);
                        setView();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only closes the progress dialog.
                dialog.progressDialogClose();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mActivity and the views are set here, and onActivityCreated depends on them, so this
        // method has to run first.
        mActivity = getActivity();
        view = inflater.inflate(R.layout.mobile_mall, container, false);
        webview = (WebView) view.findViewById(R.id.webView);
        webViewLin = (LinearLayout) view.findViewById(R.id.webview_lin);
        loadingpage = (LoadingView) view.findViewById(R.id.loadingpage);
        header = (Header) view.findViewById(R.id.header);
        return view;

    }

    public void setView() {
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setBuiltInZoomControls(true);

        // The dialog stays open until onPageFinished closes it.
        dialog.progressDialogShow(mActivity, getResources().getString(R.string.mobile_mall_webview_fragment_loading), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                MainActivity activity = (MainActivity) getActivity();
            }
        });

        webview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes long presses, so the WebView's own long-press handling
                // never runs.
                return true;
            }
        });

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Scales 0 to 100 onto the window progress range of 0 to 10000. For example, 50
                // becomes 5000.
                mActivity.setProgress(newProgress * 100);
            }
        });

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Every link opens in this same WebView.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The dialog is closed on every finished page, including later navigations within
                // the WebView.
                dialog.progressDialogClose();

                super.onPageFinished(view, url);
            }
        });

        webview.loadUrl(url);
    }

    /**
     * Reports the plain WebView's history, so the host can decide whether back should go to the
     * page or leave.
     */
    public boolean canGoBack() {
        Common.println(webview.canGoBack() + "");
        return webview.canGoBack();
    }

    public void goBack() {
        webview.goBack();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {
            // The header back button reloads the template's home URL. This depends on
            // templateFour, which only the 89 path sets.
            templateFour.loadHomeUrl();
        }
    }


}
