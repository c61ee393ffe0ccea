/*
 * Hosts a WebView from an inflated layout and hands it to one of two helper classes chosen in init
 * by Common.getMid. The value "48" selects CydycHomeWebViewUtil; any other value selects
 * HomeWebViewUtil, which receives the context cast to Activity. The navigation methods act
 * directly on the WebView and do nothing when it is null. redirectHomeUrl works only through
 * HomeWebViewUtil.
 */
package com.garravio.brinotra.widget.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

public class TemplateFourWidget extends LinearLayout{
	/**
	 * Set by init and loaded again by loadHomeUrl.
	 */
	private String mUrl = "";
	private Context context;
	private WebView webView;
	private HomeWebViewUtil homeWebUtil;
	private CydycHomeWebViewUtil cyHomeWebUtil;
	private View view;

	@SuppressLint("NewApi")
	public TemplateFourWidget(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.item_template_four_widget, null);
		webView = (WebView) view.findViewById(R.id.webView);
        addView(view);
	}

	/**
	 * In the non-"48" branch the context must be an Activity, or the cast throws
	 * ClassCastException. Only one of the two helper fields is ever set by a given call.
	 */
	public void init(String url, boolean isFromHome, HomeWidgetUtil.IClickListener itemClickListener, TemplateFour.IDataLoadCompletedLinstener compleatedListener, TemplateFour.ITitleChangedLinstener titleChangedListener){
		mUrl = url;
		if(Common.getMid(context).equals("48")){
			cyHomeWebUtil = new CydycHomeWebViewUtil(context, webView, isFromHome, url, itemClickListener, compleatedListener, titleChangedListener);
		}else{
			homeWebUtil = new HomeWebViewUtil((Activity)context, webView, isFromHome, url, itemClickListener, compleatedListener, titleChangedListener);
		}
	}

	public void redirectHomeUrl(){
		// Under mid "48", homeWebUtil stays null, so this does nothing.
		if(homeWebUtil != null){
			homeWebUtil.redirectUrl();
		}
	}


	public void goBack() {
		// The canGoBack check makes this a no-op at the start of the history; goForward does the
		// same at its end.
		if(webView != null && webView.canGoBack()){
			webView.goBack();
		}
	}

	public void goForward() {
		if(webView != null && webView.canGoForward()){
			webView.goForward();
		}
	}

	public void refreshWebview() {
		if(webView != null){
			webView.reload();
		}
	}

	/**
	 * Behaves the same as refreshWebview: both reload the current page.
	 */
	public void reload() {
		if(webView != null){
			webView.reload();
		}
	}

	public void loadHomeUrl() {
		if(webView != null){
			webView.loadUrl(mUrl);
		}
	}
}
