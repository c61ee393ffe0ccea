/*
 * Shows one tab's web page in a WebView and lets page scripts open map navigation or place a phone
 * call. onCreateView inflates the layout and registers ServerJavaScriptInterface under the name
 * "server". onActivityCreated then opens a loading dialog and picks the page URL from the
 * "Tab.json" asset. It hands that URL to WebViewAchieve, whose callbacks drive the progress bar,
 * the dialog and the header title. The host calls canGoBack and goBack to step back through the
 * WebView's history.
 */
package com.garravio.brinotra.webview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.map.MapNavigationActivity;
import com.garravio.brinotra.map.MapPoint;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.StartActivityUtil;
import com.garravio.brinotra.widget.areaPicker.FileUtil;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;
import com.garravio.brinotra.widget.home.TemplateFour;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceWebViewFragment extends Fragment implements
		View.OnClickListener {

	private View view;
	private Activity mActivity;

	private WebView webview;
	private WebViewAchieve mBaseOtherWebView;
	private ProgressBar progressbar;

	/**
	 * Starts empty and stays empty if Tab.json fails to parse or holds no entry with "t" equal to
	 * 8; WebViewAchieve is then built with the empty string.
	 */
	private String url = "";
	/**
	 * jsonArray and jsonObject serve as cursors in setData: jsonArray first holds the whole asset
	 * array, then the matching entry's "d" array.
	 */
	JSONArray jsonArray = null;
	JSONObject jsonObject = null;
	private Header header;
	private LoadingDialog dialog;

	private StartActivityUtil startActivityUtil;

	/**
	 * onCreateView has already run, so the views exist here. setView must come before setData,
	 * because the progress callback wired in setData closes the dialog that setView opens.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setView();
		setData();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		this.mActivity = getActivity();
		startActivityUtil = new StartActivityUtil(mActivity);
		view = inflater.inflate(R.layout.service_webview, container,
				false);
		this.header = (Header) view.findViewById(R.id.header);
		this.header.setLeftVisibility(View.GONE);
		webview = (WebView) view.findViewById(R.id.webView);
		// Page scripts can call these methods as server.startInformationDesk(...) and
		// server.startCalling(...).
		webview.addJavascriptInterface(new ServerJavaScriptInterface(), "server");
		progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
		// Progress values from onDataLoadCompleted use a 0 to 100 scale, so setting the max to 100
		// lets them be passed straight through.
		progressbar.setMax(100);
		return view;
	}

	public void setView() {
		dialog = new LoadingDialog();
		dialog.progressDialogShow(mActivity, getResources().getString(R.string.service_webview_fragment_loading),
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
	}

	// 加载数据
	private void setData() {
		// setData first searches the asset array for the entry whose "mid" equals Common.getMid,
		// then searches that entry's "d" array for the item with "t" == 8 to get the URL.
		String jsonStr = FileUtil.readAssets(mActivity, "Tab.json");
		try {
			jsonArray = new JSONArray(jsonStr);
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = jsonArray.optJSONObject(i);
					if (jsonObject.optString("mid").equals(
							Common.getMid(mActivity))) {
						Common.println(jsonObject.toString());
						// If no entry matches the mid, jsonArray keeps the whole asset array and
						// the second loop searches that array instead.
						jsonArray = jsonObject.optJSONArray("d");
						break;
					}
				}
			}
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = jsonArray.optJSONObject(i);
					if (jsonObject.optInt("t") == 8) {
						// An API value of "1" selects "testweburl"; any other value selects
						// "weburl".
						if (Constant.getApi().equals("1")) {
							url = jsonObject.optString("testweburl");
						} else {
							url = jsonObject.optString("weburl");
						}
						Common.println("服务url: " + url);
						break;
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		mBaseOtherWebView = new WebViewAchieve(mActivity, webview, url,
				new HomeWidgetUtil.IClickListener() {

					@Override
					public void clickListener(JSONObject data) {
						startActivityUtil.startActivity(data, null);
					}
				},
				new TemplateFour.IDataLoadCompletedLinstener() {

					@Override
					public void onDataLoadCompleted(int progress) {
						progressbar.setProgress(progress);
						// Only a value of 100 closes the dialog and hides the bar. A value of 40,
						// for example, just moves the bar to 40 of 100.
						if (progress == 100) {
							dialog.progressDialogClose();
							progressbar.setVisibility(View.GONE);
						}
					}

					@Override
					public void onHXServiceLinstener(String haveHXService,
													 String im) {

					}
				},
				new TemplateFour.ITitleChangedLinstener() {

					@Override
					public void onTitleChanged(String pageTitle) {
						Common.println("title:" + pageTitle);
						header.setHeaderText(pageTitle);
					}

				}, new WebViewAchieve.IShareListener() {

			@Override
			public void onShare(String sr, String wr, String wu, String au,
								String imgUrl, String title,
								String callbackFunctionNameJs) {
				String s = "javascript:" + callbackFunctionNameJs
						+ "()";
				Common.println("sr:" + sr + ":wr:" + wr + ":wu:" + wu
						+ ":au:" + au + ":imgUrl:" + imgUrl + ":title:"
						+ title);
			}
		}, new WebViewAchieve.OnHeaderInitListener() {
			
			@Override
			public void onHeaderInit(Map<String, String> map) {
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.new_back:
				MainActivity activity = (MainActivity) getActivity();
				break;
		}
	}

	/**
	 * Returns whether the WebView has history to go back to, so the host can call goBack instead
	 * of leaving the screen.
	 */
	public boolean canGoBack() {
		Common.println(webview.canGoBack() + "");
		if (webview.canGoBack()) {
			return true;
		} else {
			return false;
		}
	}

	public void goBack() {
		webview.goBack();
	}
	
	/**
	 * Its methods are called from page JavaScript, not from Java code, which is why it is marked
	 * as unused.
	 */
	@SuppressWarnings("unused")
	class ServerJavaScriptInterface {
		@JavascriptInterface
		public void startInformationDesk(final String fid, final String dx, final String dy) {
			System.out.println("debug-fid: " + fid+"; "+dx+"--"+dy);
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					startMapGotoActivity(fid, dx, dy);
				}
			});
		}
		@JavascriptInterface
		public void startCalling(final String phone) {
			System.out.println("debug-phoneNumber:" + phone);
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					Common.callPhone(phone, mActivity);
				}
			});
		}
		
		/**
		 * dx and dy must parse as floats, or Float.valueOf throws NumberFormatException. The point
		 * gets a fixed name and industry plus "unknown" address and floor text from resources.
		 */
		private void startMapGotoActivity(String fid, String dx, String dy) {
			MapPoint mp = new MapPoint();
			mp.setFid(fid);
			mp.setX(Float.valueOf(dx));
			mp.setY(Float.valueOf(dy));
			mp.setAddr(ServiceWebViewFragment.this.getResources()
					.getString(R.string.service_webview_fragment_unkown));
			mp.setName(ServiceWebViewFragment.this.getResources()
					.getString(R.string.service_webview_fragment_serve_desk));
			mp.setIndustry(ServiceWebViewFragment.this.getResources()
					.getString(R.string.service_webview_fragment_public_facilities));
			mp.setFloorName(ServiceWebViewFragment.this.getResources()
					.getString(R.string.service_webview_fragment_unkown));
			Intent it = new Intent(mActivity,
					MapNavigationActivity.class);

			it.putExtra("name", mp.getName());

			// MapNavigationActivity receives request type 3 together with the point serialised by
			// asSaveString.
			it.putExtra("request_type", 3);
			it.putExtra("map_choosed_point", mp.asSaveString());
			mActivity.startActivity(it);
		}
	}

}
