/*
 * Shows an HTML string in a WebView. init inflates a layout that holds the view and passes the
 * view to setWebView. setWebView sets a white background, a single-column layout and no zoom, then
 * loads the string.
 */
package com.garravio.brinotra.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garravio.brinotra.R;

public class RichWebViewUtil {
	public static View init(Context context,String richTxt){
		Common.println("富文本内容： " + richTxt);
		LayoutInflater inflater = LayoutInflater.from(context);
		View parent = inflater.inflate(R.layout.rich_text_webview, null);
		WebView webView = (WebView) parent.findViewById(R.id.webview);
		setWebView(context, webView, richTxt);
		return parent;
	}
	
	public static void setWebView(Context context,WebView webView,String richTxt){
		webView.setBackgroundColor(context.getResources().getColor(R.color.white_bg));
		WebSettings settings = webView.getSettings();
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		// With a null base URL the HTML is loaded as UTF-8 text, so relative links or images in
		// richTxt have nothing to resolve against.
		webView.loadDataWithBaseURL(null, richTxt,"text/html", "utf-8", null);
		
	}
	
}
