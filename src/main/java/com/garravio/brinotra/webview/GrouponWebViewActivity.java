/*
 * Shows the group-buy terms page in a WebView under a HeaderFragment title. onCreate builds the
 * URL from the mid and the gid extra, records it in shared state through Common.setPreAction and
 * the base-class mUrlList, shows a cancelable loading dialog and loads the page. While pages load,
 * script URLs from Common.getJSUrl are injected at full progress and again when the page finishes.
 * isAddPreActivity limits the true flag at full progress to the first injection.
 */
package com.garravio.brinotra.webview;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivityForWebView;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.fragment.HeaderFragment;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;

/**
 * 团购条款的WebView
 */
public class GrouponWebViewActivity extends BaseFragmentActivityForWebView {

	private WebView webView;
	private LoadingDialog dialog;
	/**
	 * May be null when the extra is absent; the TextUtils.isEmpty check in onProgressChanged
	 * covers that case.
	 */
	private String preActivity = "";// 判断是否是从Fragment中跳转过来的，用于给js传值
	/**
	 * Stays true only until the first progress-100 injection on a path that does not name a
	 * WebViewActivity.
	 */
	private boolean isAddPreActivity = true;

	// Fragment
	HeaderFragment headerFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupon_webview);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		int groupID = getIntent().getIntExtra("gid", 0);
		// With mid "abc" and gid 42 this gives WEBVIEW_URL + "groupon/terms?mid=abc&id=42&t=1". A
		// missing gid yields id=0.
		String url =String.format(Constant.WEBVIEW_URL + "groupon/terms?mid=%s&id=%s&t=%s", 
				Common.getMid(GrouponWebViewActivity.this), groupID, 1);
		preActivity = getIntent().getStringExtra("preActivity");
		// preActivityName and mUrlList belong to the base class.
		preActivityName = preActivity;
		Common.setPreAction(url);
		mUrlList.add(url);
		dialog = new LoadingDialog();
		dialog.progressDialogShow(GrouponWebViewActivity.this, GrouponWebViewActivity.this.getResources().getString(R.string.groupon_webview_activity_loading),
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the loading dialog closes the whole activity.
						finish();
					}
				});
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				GrouponWebViewActivity.this.setProgress(newProgress * 100);
				// At full progress, a preActivity containing "WebViewActivity" always gets false.
				// Otherwise the first injection gets true and every later one gets false.
				if(newProgress == 100) {
					if(!TextUtils.isEmpty(preActivity)) {
						if(preActivity.contains("WebViewActivity")) {
							webView.loadUrl(Common.getJSUrl(GrouponWebViewActivity.this, false, ""));
						} else {
							webView.loadUrl(Common.getJSUrl(GrouponWebViewActivity.this, isAddPreActivity, ""));
							isAddPreActivity = false;
						}
					} else {
						webView.loadUrl(Common.getJSUrl(GrouponWebViewActivity.this, isAddPreActivity, ""));
						isAddPreActivity = false;
					}
				}
			}

		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
					// Runs on every finished load regardless of isAddPreActivity, so a single load
					// normally triggers both injections.
					dialog.progressDialogClose();
					webView.loadUrl(Common.getJSUrl(GrouponWebViewActivity.this, true, null));
				super.onPageFinished(view, url);
			}
		});

		Common.println("url:" + url);
		webView.loadUrl(url);
		getHeaderFragment();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes back in web history first and only then falls through to the default
		// behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
				webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void getHeaderFragment() {
		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
		// The fragment instance is kept and reused. replace then puts it into the title container
		// under the tag "header".
		if (headerFragment == null) {
			headerFragment = HeaderFragment.newInstanceForShare(0, GrouponWebViewActivity.this.getResources().getString(R.string.groupon_webview_activity_group_buy_process));
		}
		ft.replace(R.id.groupon_webview_title_v2, headerFragment, "header");
		ft.commit();
	}
}
