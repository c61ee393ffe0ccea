/*
 * Hosts the home tab's web page in a fragment and lets that page drive a native TabHeader above
 * it. Arguments give the URL, search hint, right label and a transparency flag that picks one of
 * two layouts. onViewCreated binds the views and styles the header from tab JSON;
 * onActivityCreated then builds a WebViewAchieve whose callbacks reshape the header, switch it to
 * search mode, report progress and timeouts, and fade it on scroll. Header taps run
 * "javascript:name(...)" URLs in the WebView, using function names kept in fields that the click
 * listeners read at click time.
 */
package com.garravio.webcore.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garravio.webcore.MainActivity;
import com.garravio.webcore.R;
import com.garravio.webcore.config.ReleaseConfig;
import com.garravio.webcore.util.ChangeApiUtil;
import com.garravio.webcore.util.Common;
import com.garravio.webcore.util.DownImage;
import com.garravio.webcore.widget.ScrollSwipeRefreshLayout;
import com.garravio.webcore.widget.TabWidget;
import com.garravio.webcore.widget.header.TabHeader;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The system recreates fragments through the public no-argument constructor, so the completion
 * callback is only present when the app built the fragment with the one-argument constructor.
 */
public class WebFragmentForHome extends Fragment {

    private View view;
    public TextView noDataText;
    private WebViewAchieve mBaseOtherWebView;
    private String url;
    /**
     * Full "javascript:name()" URLs filled in by onHeaderInit; they stay empty until the page
     * names a callback, and the matching listeners then do nothing.
     */
    private String rightBtnCallbackjs = "";
    private String rightBtn2Callbackjs = "";
    private String titleBtnCallbackjs = "";
    /**
     * Bare function names, without the "javascript:" prefix, stored by onHomeSearchJSCallbackInit
     * and later wrapped with the typed text as a quoted argument.
     */
    private String suggestCallbackjs = "";//首页suggestjavascriptString
    private String searchCallbackjs = "";//首页搜索链接
    /**
     * Both come from the fragment arguments and are reused when the page sets up the home search
     * header, since that callback carries no label or hint of its own.
     */
    private String searchHint = "";//首页提示
    private String rightStr = "";//首页右边文案
    /**
     * Read from the "istrans" argument, where a missing key gives 0; 1 selects the transparent
     * layout and starts the bottom header image fully transparent.
     */
    private int istrans = 0;

    /**
     * Runs first in the lifecycle and only reads arguments and inflates; getArguments() must be
     * non-null, because every read here goes through it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        url = getArguments().getString("url", "");
        searchHint = getArguments().getString("searchHint", "");
        rightStr = getArguments().getString("rightStr", "");
        istrans = getArguments().getInt("istrans");
        if(istrans == 0){
            view = inflater.inflate(R.layout.fragment_web_fragment_for_home, container, false);
        }else{
            view = inflater.inflate(R.layout.fragment_web_fragment_for_home_trans, container, false);
        }
        // Inflate the layout for this fragment
        return view;
    }

    /**
     * By this point onViewCreated has set mActivity, swipeLayout and mWebView, which setData
     * passes straight into WebViewAchieve, so it must not be called earlier.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setData();
    }


    /**
     * Lets whoever built the fragment learn when the views are bound and the header can be used;
     * it fires near the end of onViewCreated, before the WebView helper exists.
     */
    public interface OnFragmentCreateCompleted {
        void onFragmentCreateCompleted();
    }

    /**
     * Called by the host activity once views are bound, because it uses mActivity and tabHeader.
     * It shows the city beside a location icon, and a tap asks MainActivity to open its mall
     * change screen, so the host must be a MainActivity.
     */
    public void setHomeRightCityInfo(String city){
        //城市
        Drawable drawable = mActivity.getResources().getDrawable(R.drawable.ic_home_location);
        tabHeader.setRightTextWithImg(city,drawable,"0");
        tabHeader.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity webHome = (MainActivity)mActivity;
                webHome.gotoMallChange();
            }
        });
    }

    public WebFragmentForHome() {}

    /**
     * Only this constructor sets the completion callback; after a system recreation the field
     * stays null, and onViewCreated checks for that.
     */
    @SuppressLint("ValidFragment")
    public WebFragmentForHome(OnFragmentCreateCompleted onFragmentCreateCompleted) {
        this.onFragmentCreateCompleted = onFragmentCreateCompleted;
    }

    /**
     * mBaseOtherWebView is created in setData, so this assumes onActivityCreated has already run
     * for this instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mBaseOtherWebView.onDestroy();
    }



    /**
     * View and helper references are filled in onViewCreated; mActivity is cached so the listeners
     * and image callbacks can build resources and cast to MainActivity later.
     */
    private Activity mActivity;
    private ProgressBar progressbar;
    private WebView mWebView;
    private OnFragmentCreateCompleted onFragmentCreateCompleted;
    private ScrollSwipeRefreshLayout swipeLayout;
    private LinearLayout webviewTimeout;
    private View searchView;
    private TabHeader tabHeader;
    private View tabView;
    private NetworkImageView tabHeaderBottom;
    private ImageLoader mImageLoader;
    private View tabLine;

    /**
     * Marked for API 16 because setImageAlpha on the bottom header image needs it. Views are
     * looked up before initHeader, since initHeader writes to tabHeaderBottom and tabLine.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActivity = getActivity();
        mImageLoader = new DownImage(mActivity).getImageLoader();
        tabHeader = (TabHeader) view.findViewById(R.id.tab_header);
        progressbar = (ProgressBar)view.findViewById(R.id.progressbar);
        searchView = view.findViewById(R.id.search_inc);
        tabView = view.findViewById(R.id.tab_inc);
        tabHeaderBottom = (NetworkImageView) view.findViewById(R.id.tab_home_header_bottom);
        tabLine = view.findViewById(R.id.tab_line);
        initHeader();

        // Page progress arrives as 0 to 100, so the bar's maximum matches it directly.
        progressbar.setMax(100);
        tabHeader.setLeftImageVisibility(View.GONE);


        swipeLayout = (ScrollSwipeRefreshLayout)view.findViewById(R.id.swipe_container);
        webviewTimeout = (LinearLayout) view.findViewById(R.id.webview_timeout);
        mWebView = (WebView)view.findViewById(R.id.webview);
        //避免第一次就渐变
        if(istrans == 1) {
            tabHeaderBottom.setImageAlpha(0);
        }
        tabHeader.setLineVisible(View.GONE);
        // Shown by onWebViewTimeOut; a tap hides the notice, reloads the current page and
        // reapplies the header style, so a failed load can be retried in place.
        webviewTimeout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webviewTimeout.setVisibility(View.GONE);
                mWebView.reload();
                initHeader();
            }
        });

        // Hidden gesture: each press of a second finger on the header adds to i. The first press
        // starts a 12 second timer that sets i back to 0. Pressing nine times brings i to 9, and
        // the tenth press inside the window shows ChangeApiUtil and resets the count. Returning
        // true claims ACTION_DOWN, so the later pointer events of the same gesture keep coming to
        // this listener.
        tabHeader.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_POINTER_2_DOWN://第二个手指按下
                        if(i>=9){
                            new ChangeApiUtil(mActivity).show();
                            i=0;
                        }else{
                            i++;
                            if(i == 1){
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        i=0;
                                    }
                                }, 12000);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP://所有手指都离开屏幕
                        break;
                    case MotionEvent.ACTION_DOWN://有一个手指按在屏幕上
                        break;
                }
                return true;
            }
        });

        // Runs after every view reference is bound, so the receiver can already call methods that
        // touch the header.
        if(onFragmentCreateCompleted != null)
            onFragmentCreateCompleted.onFragmentCreateCompleted();

        // When QR scan is enabled the right image becomes a scan button; onHeaderRightImage
        // returns early in that case so the page cannot replace this icon or its listener.
        if(ReleaseConfig.isAppQrScan(mActivity)){
            tabHeader.setRightImage(R.drawable.ic_qr_scan);
            tabHeader.setRightImageClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Common.println("setRightImageClickListener");
                    mBaseOtherWebView.openQrScan("扫一扫","qrResult");
                }
            });
        }
    }

    /**
     * Styles the header from the tab JSON: a header line image URL, a background colour and a text
     * colour. Empty values leave the matching part as the layout set it. Called from onViewCreated
     * and again after a timeout retry.
     */
    private void initHeader() {
        JSONObject json = Common.getTabJsonObject(mActivity);
        String headerLine = json.optString("headerLine");
        String headerBg = json.optString("headerbg");
        String headerTextColor = json.optString("headerTextColor");
        Common.println("initHeader");
        // With a line image, the bottom NetworkImageView is filled using the screen width for both
        // size arguments; without one, that view is hidden and the plain tabLine is shown in its
        // place.
        if(!TextUtils.isEmpty(headerLine)){
            Common.println("initHeaderLine");
            DownImage.getInstance(mActivity).batchDownloadImg(mImageLoader,tabHeaderBottom,headerLine, Common.getWidth(mActivity),Common.getWidth(mActivity),3);
        }else{
            tabHeaderBottom.setVisibility(View.GONE);
            tabLine.setVisibility(View.VISIBLE);
        }
        // Colours may come with or without a leading '#': "ff3300" fails the first parse and is
        // retried as "#ff3300".
        if(!TextUtils.isEmpty(headerBg))
            try {
                tabHeader.setHeaderBgColor(Color.parseColor(headerBg));
            }catch (Exception e){
                String colorStr = "#"+headerBg;
                tabHeader.setHeaderBgColor(Color.parseColor(colorStr));
            }
        if(!TextUtils.isEmpty(headerTextColor))
            try {
                tabHeader.setHeaderTextColor(Color.parseColor(headerTextColor));
            }catch (Exception e){
                String colorStr = "#"+headerTextColor;
                tabHeader.setHeaderTextColor(Color.parseColor(colorStr));
            }
    }

    /**
     * Every result is forwarded to the WebView helper, because it is the one that starts
     * activities for the page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Common.println("onActivityResult:::::::::");
        super.onActivityResult(requestCode, resultCode, data);
        mBaseOtherWebView.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the WebViewAchieve that loads url into mWebView, wiring one listener for progress,
     * title, sharing, header events and home tab selection. Each header callback either changes
     * tabHeader directly or stores a JavaScript URL that an already attached click listener reads
     * when tapped.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setData() {
        mBaseOtherWebView = new WebViewAchieve(mActivity, this,swipeLayout, mWebView, url,
                new WebViewAchieve.IDataLoadCompletedLinstener() {
                    // The bar is hidden once progress reaches 100, and nothing in this class shows
                    // it again, so later reloads show no progress.
                    @Override
                    public void onDataLoadCompleted(int progress) {
                        progressbar.setProgress(progress);
                        if(progress == 100)
                            progressbar.setVisibility(View.GONE);
                    }
                },
                new WebViewAchieve.ITitleChangedLinstener() {
                    @Override
                    public void onTitleChanged(String title) {
                        Common.println("NewWebViewActivity回调title:"+title);
                        tabHeader.initText(title);
                    }
                }, new WebViewAchieve.IShareListener() {
            // Share requests from the page are received but do nothing on this screen.
            @Override
            public void onShare(String sr,String wr,String wu,String au,String imgUrl, String title, String callbackFunctionNameJs) {

            }
        }, new WebViewAchieve.OnHeaderInitListener() {
            // After WebUtils.headerInit lays out the buttons, each callback name is turned into
            // "javascript:name()" only when non-empty. An empty name leaves the earlier stored URL
            // in place, so a button keeps its old action.
            @Override
            public void onHeaderInit(final String title, String rightBtnTxt, String rightBtnTxtImg, String rightBtnImgLocation, String rightBtnImg, String rightBtn2Txt, String rightBtn2Img, String haveLine, String lineColor, String lineImg, String rightBtnCallback, String rightBtn2Callback, String titleBtnCallback, String backToHome, String isLSJhome) {
                Common.println("rightBtnImg == "+rightBtnImg);
                Common.println("rightBtn2Img == "+rightBtn2Img);
                Common.println("titleBtnCallback == "+titleBtnCallback);
                Common.println("isLSJhome == "+isLSJhome);
                WebUtils.headerInit(mActivity,tabHeader,title,rightBtnTxt,rightBtnTxtImg,rightBtnImgLocation,rightBtnImg,rightBtn2Txt,rightBtn2Img,haveLine,lineColor,lineImg,rightBtnCallback,rightBtn2Callback,titleBtnCallback,rightBtnCallbackListener,rightBtnCallbackListenerTwo,titleBtnCallbackListener);
                if(!TextUtils.isEmpty(rightBtnCallback)){
                    Common.println("rightBtnCallback == "+rightBtnCallback);
                    rightBtnCallbackjs = "javascript:"+rightBtnCallback+"()";
                }
                if(!TextUtils.isEmpty(rightBtn2Callback)){
                    Common.println("rightBtn2Callback == "+rightBtn2Callback);
                    rightBtn2Callbackjs = "javascript:"+rightBtn2Callback+"()";
                }
                if(!TextUtils.isEmpty(titleBtnCallback)){
                    Common.println("titleBtnUrl == "+titleBtnCallback);
                    titleBtnCallbackjs = "javascript:"+titleBtnCallback+"()";
                }
            }

            // Here the parameter rightStr shadows the field of the same name. rightJavaScript is
            // rebuilt on every call, even for an empty label, and rightClickListener reads it at
            // tap time, so the newest function name wins.
            @Override
            public void onHeaderRightText(String rightStr, String rightJavaScriptStr) {
                if(!TextUtils.isEmpty(rightStr)) {
                    tabHeader.setRightText(rightStr);
                    tabHeader.setRightTextClickListener(rightClickListener);
                }
                rightJavaScript = "javascript:"+rightJavaScriptStr+"()";
            }

            // The label with its icon is shown only after the image download returns a bitmap; the
            // click listener is attached at once, so before the icon arrives taps act on whatever
            // label is already there.
            @Override
            public void onHeaderRightTextWithImg(final String rightStr, String rightImg, String rightJavaScriptStr, final String location) {
                if(!TextUtils.isEmpty(rightStr)) {
                    DownImage.getInstance(mActivity).singleDownloadImg(rightImg, new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            Common.println("lineImg:" + response.getBitmap());
                            if (response.getBitmap() != null) {
                                Bitmap bitmap = response.getBitmap();
                                Drawable drawable = new BitmapDrawable(mActivity.getResources(), bitmap);
                                tabHeader.setRightTextWithImg(rightStr, drawable, location);
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
                    tabHeader.setRightTextClickListener(rightClickListener);
                }
                rightJavaScript = "javascript:"+rightJavaScriptStr+"()";
            }

            // Skipped when QR scan is enabled, leaving the scan button from onViewCreated in
            // place. In that case rightJavaScript is not updated either.
            @Override
            public void onHeaderRightImage(String rightImg, String rightJavaScriptStr) {
                if (ReleaseConfig.isAppQrScan(mActivity))
                    return;
                // The station image is hidden so the page's right image takes its place;
                // downImageView makes the target visible only when a bitmap arrives.
                if(!TextUtils.isEmpty(rightImg)) {
                    tabHeader.setStationImageVisibility(View.GONE);
                    downImageView(tabHeader.getRightImg(),rightImg);
                    tabHeader.setRightImageClickListener(rightClickListener);
                }
                rightJavaScript = "javascript:"+rightJavaScriptStr+"()";
            }

            @Override
            public void onHeaderRightTextTwo(String rightStrTwo, String rightJavaScriptTwoStr) {

                if(!TextUtils.isEmpty(rightStrTwo)) {
                    tabHeader.setRightTextTwo(rightStrTwo);
                    tabHeader.setRightTextTwoClickListener(rightTwoClickListener);
                }
                rightJavaScriptTwo = "javascript:"+rightJavaScriptTwoStr+"()";
            }

            @Override
            public void onHeaderRightImageTwo(String rightImgTwo, String rightJavaScriptTwoStr) {

                if(!TextUtils.isEmpty(rightImgTwo)) {
                    tabHeader.setStationImageVisibility(View.GONE);
                    downImageView(tabHeader.getRightImgTwo(),rightImgTwo);
                    tabHeader.setRightImageTwoClickListener(rightTwoClickListener);
                }
                rightJavaScriptTwo = "javascript:"+rightJavaScriptTwoStr+"()";
            }

            // titleBtnCallbackjs is shared with onHeaderInit and is overwritten here
            // unconditionally, so whichever of the two runs last decides what a title tap runs.
            @Override
            public void onHeaderTitle(String titleStr, String titleImg,String titleJavaScript) {
                if(!TextUtils.isEmpty(titleStr)) {
                    tabHeader.setHeaderText(titleStr);
                    tabHeader.setTextClickListener(titleBtnCallbackListener);
                }
                // Before the title image is loaded, the centre text is given wrap-content size and
                // centred gravity so that it sits in the middle next to the image.
                if(!TextUtils.isEmpty(titleImg)){
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    tabHeader.getCenterText().setLayoutParams(params);
                    downImageView(tabHeader.getHeaderImg(),titleImg);
                }
                titleBtnCallbackjs = "javascript:"+titleJavaScript+"()";
            }


            @Override
            public void onHeaderLeftText(String leftStr, String leftJavaScriptStr) {
                if (!TextUtils.isEmpty(leftStr)) {
                    tabHeader.setLeftText(leftStr);
                    tabHeader.setLeftTextClickListener(leftClickListener);
                }
                leftJavaScript = "javascript:"+leftJavaScriptStr+"()";
            }

            // The stored left action is built from the third parameter, the one named
            // rightJavaScriptStr, and shares leftJavaScript with the other left-side callbacks.
            @Override
            public void onHeaderLeftTextWithImg(final String leftStr, String leftImg, String rightJavaScriptStr, final String location) {
                Common.println("leftJS == "+leftJavaScript);
                if(!TextUtils.isEmpty(leftStr)) {
                    DownImage.getInstance(mActivity).singleDownloadImg(leftImg, new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            Common.println("lineImg:" + response.getBitmap());
                            if (response.getBitmap() != null) {
                                Bitmap bitmap = response.getBitmap();
                                Drawable drawable = new BitmapDrawable(mActivity.getResources(), bitmap);
                                tabHeader.setLeftTextWithImg(leftStr, drawable, location);
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
                    tabHeader.setLeftTextClickListener(leftClickListener);
                }
                leftJavaScript = "javascript:"+rightJavaScriptStr+"()";
            }

            @Override
            public void onHeaderLeftImage(String leftImg,String leftJavaScriptStr) {
                if (!TextUtils.isEmpty(leftImg)) {
                    downImageView(tabHeader.getLeftImg(),leftImg);
                    tabHeader.setLeftImageClickListener(leftClickListener);
                }
                leftJavaScript = "javascript:"+leftJavaScriptStr+"()";
            }

            @Override
            public void onHeaderLeftTextTwo(String leftStrTwo, String leftjavaScriptTwoStr) {
                if (!TextUtils.isEmpty(leftStrTwo)) {
                    tabHeader.setLeftTextTwo(leftStrTwo);
                    tabHeader.setLeftTextTwoClickListener(leftTwoClickListener);
                }
                leftJavaScriptTwo = "javascript:"+leftjavaScriptTwoStr+"()";
            }

            @Override
            public void onHeaderLeftImageTwo(String leftImgTwo,String leftjavaScriptTwoStr) {
                if (!TextUtils.isEmpty(leftImgTwo)) {
                    downImageView(tabHeader.getLeftImgTwo(),leftImgTwo);
                    tabHeader.setLeftImageTwoClickListener(leftTwoClickListener);
                }
                leftJavaScriptTwo = "javascript:"+leftjavaScriptTwoStr+"()";
            }

            /**
             *
             * @param hintStr
             * @param rightStr
             * @param rightImg
             * @param suggestJavaScriptString 词语提示接口
             * @param searchJavaScriptString
             * @param rightstringjavascriptString
             * @param focusJavaScriptString
             * @param leftbackJavaScriptString
             */
            @Override
            public void onSearchHeader(String hintStr, String rightStr, String rightImg, final String suggestJavaScriptString, final String searchJavaScriptString, final String rightstringjavascriptString, String focusJavaScriptString,String leftbackJavaScriptString) {
                Common.println("hintStr:"+hintStr+",rightStr:"+rightStr+",rightImg:"+rightImg+",suggestJavaScript:"+suggestJavaScriptString+",searchJavaScriptString:"+searchJavaScriptString);
                setSearchHeader(rightStr,hintStr, searchJavaScriptString,suggestJavaScriptString,rightstringjavascriptString,focusJavaScriptString,leftbackJavaScriptString);
            }

            // The tab JSON holds "tabArray" and "tabSelectJavaScript". A tap on position p reads
            // that entry's "index" and runs, for example, "javascript:selectTab('2')" when the
            // function is selectTab and the index is "2". Malformed JSON is logged and the tabs
            // stay as they were.
            @Override
            public void onHeaderTabInit(String tabJsonString) {
                if (TextUtils.isEmpty(tabJsonString))
                    return;
                try {
                    JSONObject tabJson = new JSONObject(tabJsonString);
                    Common.println("tabJson = "+tabJson);
                    final JSONArray tabArray =tabJson.optJSONArray("tabArray");
                    final String tabSelectJavaScript = tabJson.optString("tabSelectJavaScript");
                    tabHeader.initTab(tabJson, new TabWidget.IOnItemClickListener() {

                        @Override
                        public void itemCilck( int position) {
                            String index = tabArray.optJSONObject(position).optString("index");
                            String js = "javascript:"+tabSelectJavaScript+"('"+index+"')";
                            Common.println("js = " + js);
                            mWebView.loadUrl(js);
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onWebViewTimeOut() {
                webviewTimeout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHeaderLineInit(String isHaveLine,String lineColor,String lineImg) {
                setHeaderLine(isHaveLine,lineColor,lineImg);

            }

            // Scroll offsets act as alpha values capped at 255: 120 gives alpha 120 and 300 gives
            // 255, so header and bottom image fade in together and then stay opaque.
            @Override
            public void onHeaderTransparent(int scrollValue) {
                Common.println("home scrollValue = "+scrollValue);
                if(scrollValue <=255) {
                    tabHeader.setHeaderAlpha(scrollValue);
                    tabHeaderBottom.setImageAlpha(scrollValue);
                }
                if(scrollValue >255) {
                    tabHeader.setHeaderAlpha(255);
                    tabHeaderBottom.setImageAlpha(255);
                }
            }

            // Home variant of the search header: the page sends only function names, and the label
            // and hint come from the fragment arguments, with no focus or back callbacks.
            @Override
            public void onHomeSearchJSCallbackInit(String homeSuggestjavascript,String homeSearchjavascript,String homeRightJavaScript) {
                suggestCallbackjs = homeSuggestjavascript;
                searchCallbackjs = homeSearchjavascript;
                Common.println("suggestCallbackjs:"+suggestCallbackjs+":searchCallbackjs:"+searchCallbackjs+":homeRightJavaScript:"+homeRightJavaScript);
                setSearchHeader(rightStr,searchHint, searchCallbackjs,suggestCallbackjs,homeRightJavaScript,"","");
            }
        }, new WebViewAchieve.OnHomeTabListener() {
            // Forwards the selected URL to MainActivity with fixed extra values "" and "false", so
            // the host must be a MainActivity.
            @Override
            public void onHomeTabSelect(String url) {
                Common.println(" onHomeTabSelect url == "+url);
                MainActivity mainActivity = (MainActivity) mActivity;
                mainActivity.setTabSelectFromFragment(url,"","false");
            }
        });
    }

    /**
     * Each click listener below reads its URL field at click time, so a callback can change a
     * button's action by setting the field without attaching the listener again.
     */
    private String leftJavaScript = "";
    View.OnClickListener leftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Common.println("js == " + leftJavaScript);
            if (!TextUtils.isEmpty(leftJavaScript)) {
                mWebView.loadUrl(leftJavaScript);
            }
        }
    };
    private String leftJavaScriptTwo = "";
    View.OnClickListener leftTwoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Common.println("js == " + leftJavaScriptTwo);
            if (!TextUtils.isEmpty(leftJavaScriptTwo)) {
                mWebView.loadUrl(leftJavaScriptTwo);
            }
        }
    };
    /**
     * Passed to WebUtils.headerInit during onHeaderInit, together with the second right button and
     * title listeners.
     */
    View.OnClickListener rightBtnCallbackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Common.println("js == " + rightBtnCallbackjs);
            if (!TextUtils.isEmpty(rightBtnCallbackjs)) {
                mWebView.loadUrl(rightBtnCallbackjs);
            }
        }
    };
    View.OnClickListener rightBtnCallbackListenerTwo = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Common.println("rightBtn2Callbackjs == " + rightBtn2Callbackjs);
            if (!TextUtils.isEmpty(rightBtn2Callbackjs)) {
                mWebView.loadUrl(rightBtn2Callbackjs);
            }
        }
    };
    View.OnClickListener titleBtnCallbackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Common.println("titleBtnCallbackjs == " + titleBtnCallbackjs);
            if (!TextUtils.isEmpty(titleBtnCallbackjs)) {
                mWebView.loadUrl(titleBtnCallbackjs);
            }
        }
    };

    /**
     * 设置头部的line
     * @param isHaveLine
     * @param lineColor
     * @param lineImg
     */
    private void setHeaderLine(String isHaveLine,String lineColor,String lineImg) {
        if(!TextUtils.isEmpty(isHaveLine)){
            if(isHaveLine.equals("0")){
                tabHeader.setLineVisibility(View.VISIBLE);
            }else if(isHaveLine.equals("1")){
                tabHeader.setLineVisibility(View.GONE);
            }
        }
        if(!TextUtils.isEmpty(lineColor)){
            tabHeader.setLineColor(lineColor);
        }
        if(!TextUtils.isEmpty(lineImg)){
            DownImage.getInstance(mActivity).singleDownloadImg(lineImg, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Common.println("lineImg:"+response.getBitmap());
                    if(response.getBitmap()!=null){
                        Bitmap bitmap = response.getBitmap();
                        Drawable drawable = new BitmapDrawable(mActivity.getResources(), bitmap);
                        tabHeader.setLineImgBg(drawable);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        }
    }

    /**
     *
     * @param rightStr 右边文案
     * @param hintStr 提示文案
     * @param searchJavaScriptString 搜索链接
     * @param suggestJavaScriptString 联想词
     * @param rightJavaScriptString 右边按钮js 所以有rightstring优先级大于前两个
     * @param focusJavaScriptString 头部焦点
     * @param leftbackJavaScriptString 返回button
     */
    private void setSearchHeader(String rightStr,String hintStr,  final String searchJavaScriptString,final String suggestJavaScriptString, final String rightJavaScriptString,final String focusJavaScriptString,String leftbackJavaScriptString) {
        tabView.setVisibility(View.GONE);
        searchView.setVisibility(View.VISIBLE);
        tabHeader.setHeaderLayVisibility(View.GONE);

        if(!TextUtils.isEmpty(rightStr)) {
            tabHeader.setRightText(rightStr);
        }else{
            tabHeader.setRightText("搜索");
        }
        if(!TextUtils.isEmpty(hintStr)) {
            tabHeader.setSearchHint(hintStr);
        }
        if(!TextUtils.isEmpty(rightJavaScriptString)){
            rightJavaScript = "javascript:"+rightJavaScriptString+"()";
            tabHeader.setRightTextClickListener(rightClickListener);
            searchJavaScript = searchJavaScriptString;
        }else if(!TextUtils.isEmpty(searchJavaScriptString)){
            searchJavaScript = searchJavaScriptString;
            tabHeader.setRightTextClickListener(searchClickListener);
        }

        // On each edit the typed text is escaped and passed to the suggestion function, for
        // example "javascript:suggest('ab')" after typing "ab".
        tabHeader.setEditTextChangedListener(new TabHeader.EditTextChangedListener() {
            @Override
            public void onTextChanged(String str) {
                //联想词js非空时才回调
                if (!TextUtils.isEmpty(suggestJavaScriptString)) {
                    String suggestJavaScriptStr = "javascript:" + suggestJavaScriptString + "('" + escapeJsArgument(str) + "')";
                    Common.println("str:"+str+"::"+suggestJavaScriptStr);
                    mWebView.loadUrl(suggestJavaScriptStr);
                }
            }
        });
        // Returning false lets the edit box still handle the touch normally (focus, cursor,
        // keyboard) after the focus callback is sent to the page.
        tabHeader.setSearchEditOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!TextUtils.isEmpty(focusJavaScriptString)) {
                    String focusJavaScriptStr = "javascript:" + focusJavaScriptString + "()";
                    mWebView.loadUrl(focusJavaScriptStr);
                }
                return false;
            }
        });
        // Only the keyboard's search action is handled: the keyboard is hidden and the escaped
        // text is sent to the stored search function. Returning true stops the default action for
        // search; other actions return false.
        tabHeader.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result=false;
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) tabHeader.getEditText().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    String js = "javascript:"+searchJavaScript+"('"+ escapeJsArgument(tabHeader.getSearchEditText())+"')";
                    Common.println("suggestCallbackjs:"+suggestCallbackjs+":searchCallbackjs:"+searchCallbackjs+":rightJavaScriptString:"+rightJavaScriptString);
                    Common.println("js == " + js);
                    if (!TextUtils.isEmpty(js)) {
                        mWebView.loadUrl(js);
                    }
                    result = true;
                }
                return result;
            }
        });
    }

    /**
     * Holds a bare function name, not a full URL, because the search text has to be added as its
     * argument each time.
     */
    private String searchJavaScript = "";
    View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String js = "javascript:"+searchJavaScript+"('"+ escapeJsArgument(tabHeader.getSearchEditText())+"')";
            Common.println("js == " + js);
            if (!TextUtils.isEmpty(js)) {
                mWebView.loadUrl(js);
            }
        }
    };
    /**
     * Full "javascript:name()" URLs written by the right-side header callbacks and by
     * setSearchHeader, then run when the matching right control is tapped.
     */
    private String rightJavaScript = "";
    View.OnClickListener rightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Common.println("js == " + rightJavaScript);
            if (!TextUtils.isEmpty(rightJavaScript)) {
                mWebView.loadUrl(rightJavaScript);
            }
        }
    };
    private String rightJavaScriptTwo = "";
    View.OnClickListener rightTwoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Common.println("js == " + rightJavaScriptTwo);
            if (!TextUtils.isEmpty(rightJavaScriptTwo)) {
                mWebView.loadUrl(rightJavaScriptTwo);
            }
        }
    };
    /**
     * Volley may call onResponse right away with a null bitmap while the download is still
     * pending, so the view is filled and made visible only once a real bitmap arrives. Failures
     * leave the view as it was.
     */
    private void downImageView(final ImageView image, String url){
        DownImage.getInstance(mActivity).singleDownloadImg(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Common.println("getBitmap:" + response.getBitmap());
                if (response.getBitmap() != null) {
                    image.setImageBitmap(response.getBitmap());
                    image.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * 转义用户输入，使其可安全放入单引号的js字符串参数中
     */
    private static String escapeJsArgument(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
    /**
     * Second-finger press count for the hidden header gesture, set back to 0 by its 12 second
     * timer or after ChangeApiUtil is shown.
     */
    int i = 0;
}
