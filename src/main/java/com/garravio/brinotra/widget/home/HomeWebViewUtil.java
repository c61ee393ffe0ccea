/*
 * Sets up a WebView for a home page and routes its navigation. The constructor configures the view
 * and loads the URL immediately, after WebViewUtil.getUrl has added its parameters. Each link the
 * page follows goes through reconstructionUrl. There it is either loaded in place or turned into a
 * JSON object for the item click listener, and a "_url" or "redirecturl" query value is kept. A
 * later redirectUrl call loads that kept value once.
 */
package com.garravio.brinotra.widget.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebViewUtil;
import com.garravio.brinotra.util.app.DlhlgcUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "JavascriptInterface", "SetJavaScriptEnabled" })
public class HomeWebViewUtil {
	private Activity mActivity;
	private WebView webview;
	private String url = "";
	private HomeWidgetUtil.IClickListener itemClickListener;
	private TemplateFour.IDataLoadCompletedLinstener compleatedListener;
	private TemplateFour.ITitleChangedLinstener titleChangedListener;
	// Redirect target taken from the last link handled in the app, waiting for redirectUrl; empty
	// when none is pending.
	private String redirecturl;
	
	public HomeWebViewUtil(Activity mActivity, WebView webview,boolean isFromHome,String url, HomeWidgetUtil.IClickListener itemClickListener,
			TemplateFour.IDataLoadCompletedLinstener compleatedListener,TemplateFour.ITitleChangedLinstener titleChangedListener) {
		super();
		this.mActivity = mActivity;
		this.webview = webview;
		this.itemClickListener = itemClickListener;
		this.compleatedListener = compleatedListener;
		this.titleChangedListener = titleChangedListener;
		this.url = url;
		getView();
	}
	
	private void getView(){
		if(DlhlgcUtil.isDlhlgcByMid(mActivity)){
			// For these mids the view is sized to the full screen height minus 10 dp instead of
			// its layout height.
			int h = Common.getHeight(mActivity);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					h - Common.dip2px(mActivity, 10.0F));
			webview.setLayoutParams(lp);
		}
		//启用JS,不支持缩放 
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSupportZoom(false);  
		//不显示缩放工具 
		webview.getSettings().setBuiltInZoomControls(false); 
		//自适应屏幕 
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webview.getSettings().setLoadWithOverviewMode(true); 
		
		webview.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Load progress (0-100) goes straight to the listener. This listener and the title
				// listener are used without null checks, so both must be supplied.
				compleatedListener.onDataLoadCompleted(newProgress);
			}
			
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				Common.println("title:::::::::::::::::::::::::"+title);
				titleChangedListener.onTitleChanged(title);
			}
		});
		
		webview.setWebViewClient(new WebViewClient() {
			@Override
			@SuppressLint("SetJavaScriptEnabled")
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				reconstructionUrl(url);
				// Returning true stops the WebView from navigating itself; reconstructionUrl alone
				// decides whether the link is loaded.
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
		
		url = WebViewUtil.getUrl(mActivity,url,false);// 拼接参数
		Common.println("url == " + url);
		webview.loadUrl(url);
	}
	
	/**
	 * 重新构造URL,如果需要请求URL则重新加载新的URL,否则就执行超市内逻辑 逻辑处理
	 * @param url
	 */
	private void reconstructionUrl(String url){
		try {
			Common.println("url == "+url);
			boolean isLoad = WebViewUtil.isLoadUrl(mActivity,url);
			Common.println("redirecturl:"+redirecturl+"isLoad:"+isLoad);
			if(isLoad){
				webview.loadUrl(url);
			}else{
				String parameters = Common.getQuery(url);
				Map<String, String> map = Common.getParseParameters(parameters);
				// "_url" takes priority; "redirecturl" is used only when "_url" is missing or
				// empty. For example, _url=%2Fp decodes to "/p". Both empty leaves redirecturl as
				// "".
				redirecturl = map.containsKey("_url") ? URLDecoder.decode(map.get("_url"), "UTF-8") : "";
				if(TextUtils.isEmpty(map.get("_url"))){
					redirecturl = map.containsKey("redirecturl") ? URLDecoder.decode(map.get("redirecturl"), "UTF-8") : "";
				}
				JSONObject jsonObject = new JSONObject();
				// Only the raw query string is wrapped, as {"parameters": query}, before
				// ReconstructionUtil turns it into the object for the click listener.
				jsonObject.put("parameters", parameters);
				JSONObject jo = ReconstructionUtil.reconstruction(HomeWidgetUtil.APP_LOCATION_WEB_VIEW,jsonObject);
				itemClickListener.clickListener(jo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 重定向链接
	 */
	public void redirectUrl(){
		// The pending target is cleared after loading, so a second call does nothing until another
		// link stores a new one.
		if(!TextUtils.isEmpty(redirecturl)){
			webview.loadUrl(WebViewUtil.getRedirectUrl(mActivity,redirecturl));
			redirecturl = "";
		}
	}
}
