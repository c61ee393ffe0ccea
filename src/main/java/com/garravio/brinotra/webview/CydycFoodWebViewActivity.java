/*
 * Hosts the food-service pages in a WebView and picks the first page from boolean Intent extras
 * read in onCreate. Most entries log in by POSTing a form built by getParameters to the login
 * endpoint, with the destination page appended as the form's last value. Queue, group-buy and
 * nested queue pages are instead loaded directly by GET. Links to the queue host are reopened in a
 * new instance of this activity flagged isFromFoodQueue, and that instance loads every link in
 * place. Page script calls back through the interface registered as "food" to store login data,
 * sign out with a full cookie and cache wipe, or close the page.
 */
package com.garravio.brinotra.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.location.BaiduLocationAPI;
import com.garravio.brinotra.receiver.Receiver;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;

import org.apache.http.util.EncodingUtils;

/**
 * 美食球会员卡的列表
 */
public class CydycFoodWebViewActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;
	private Header header;
	/**
	 * Hidden by the first progress callback or by the second finished page load, whichever comes
	 * first.
	 */
	public LoadingView mLoadingView;
	/** 美食球详情页 */
	private String urlDetailOpen = "http://food.mall.example/Supplier/Detail?";
	/** 点外卖-全部订单页 */
	private String urlTakeoutOpen = "http://food.mall.example/Order/OrderListIndex?orderType=WaiMai";
	/** 堂吃-全部订单页 */
	private String urlMenuOpen = "http://food.mall.example/Order/OrderListIndex?orderType=TangShi";
	/** 订台-全部订单页 */
	private String urlBookOpen = "http://food.mall.example/Order/OrderListIndex?orderType=DingTai";
	/** 排队订位-现场排队页 */
	private String urlQueueOpen = "http://api.9now.cn/api/web/client/joycity/mine/?mobile=";
	/** 美食球团购-团购订单页 */
	private String urlGroupOpen = "http://newtuan.mall.example/groupon#/myorder";
	/** 我的评价页 */
	private String urlEvaluationOpen = "http://food.mall.example/Comment/CommentOrderListIndex?orderType=0";
	/** 我的买单页 */
	private String urlPaymentOpen = "http://food.mall.example/Order/OrderListIndex?orderType=DirectPay";
	
	/**美食的首页*/
	private String urlOpen = "http://food.mall.example/";
	/** 登陆的url */
	private String url = "http://m.mall.example/open/user/AppDoLogin?";
	
	/**
	 * Each flag mirrors the Intent extra of the same name. onCreate tests them in declaration
	 * order and the first true one picks the start page, so if two are set only the earlier one
	 * takes effect.
	 */
	private boolean isDetail = false;            //是否是美食球详情页
	private boolean isTakeout = false;           //是否是全部外卖
	private boolean isMenu = false;              //是否是全部堂吃
	private boolean isBook = false;              //是否是全部订座
	private boolean isQueue = false;             //是否是现场排队
	private boolean isGroup = false;             //是否是美食球团购
	private boolean isEvaluation = false;        //是否是我的评价
	private boolean isPayment = false;           //是否是我的买单
	private boolean isFromHome = false;          //判断url 是否来自首页
	private boolean isFromFoodQueue = false;     //判断url 是否来自首页现场排队
	
	/**
	 * Only filled for the detail entry, where it is appended as the suppliercode value.
	 */
	private String ytsid = "";
	/**
	 * Counts every onPageFinished across all loads; the loading view is hidden only when the count
	 * is exactly 2, and later finishes just keep incrementing it.
	 */
	private int n = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cydyc_food_webview);

		isDetail = getIntent().getBooleanExtra("isDetail", false);
		isTakeout = getIntent().getBooleanExtra("isTakeout", false);
		isMenu = getIntent().getBooleanExtra("isMenu", false);
		isBook = getIntent().getBooleanExtra("isBook", false);
		isQueue = getIntent().getBooleanExtra("isQueue", false);
		isGroup = getIntent().getBooleanExtra("isGroup", false);
		isEvaluation = getIntent().getBooleanExtra("isEvaluation", false);
		isPayment = getIntent().getBooleanExtra("isPayment", false);
		isFromHome = getIntent().getBooleanExtra("isFromHome", false);
		isFromFoodQueue = getIntent().getBooleanExtra("isFromFoodQueue", false);

		webView = (WebView) findViewById(R.id.webView);
		header = (Header) findViewById(R.id.header);
		header.setLeftClickListener(this);
		header.setRightVisibility(View.GONE);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mLoadingView.setShowLoading(true);
		webView.getSettings().setJavaScriptEnabled(true);
		// Exposes CydycFoodJavaScriptInterface to page script as the global "food", so scripts
		// call food.signOn(m, token), food.signOut() and food.finishWebView(); JavaScript is
		// enabled on the line above for this to work.
		webView.addJavascriptInterface(new CydycFoodJavaScriptInterface(), "food");
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// Consumes every long press by returning true, so the WebView's default long-press
		// handling never runs.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// Any progress callback hides the loading view, so it usually disappears before n
				// reaches 2.
				mLoadingView.setVisibility(View.GONE);
				// Progress arrives as 0 to 100 and the window progress range is 0 to 10000, so 50
				// becomes 5000.
				CydycFoodWebViewActivity.this.setProgress(newProgress * 100);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				header.setHeaderText(title);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Common.println("url == " + url);
				// Only a top-level instance diverts queue-host links into a new activity. An
				// instance started with isFromFoodQueue loads every link itself, so a queue page
				// never spawns another nested copy.
				if(!isFromFoodQueue){
					if(url.contains("http://api.9now.cn/api/web/client/joycity/")){
						view.stopLoading();
						Intent intent = new Intent(CydycFoodWebViewActivity.this, CydycFoodWebViewActivity.class);
						intent.putExtra("isFromFoodQueue", true);
						intent.putExtra("urlOpen", url);
						startActivity(intent);
					}else{
						view.loadUrl(url);
					}
				}else{
					view.loadUrl(url);
				}
				// Always true, because every branch has already either loaded the URL itself or
				// handed it off.
				return true;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				n++;
				Common.println("n == " + n);
				if(n == 2){
					mLoadingView.setVisibility(View.GONE);
				}
			}

		});

		// The phone number lands after the trailing "mobile=". This is done before the branch so
		// the isQueue load sees the full URL.
		urlQueueOpen += UserData.getUserPhone(CydycFoodWebViewActivity.this);
		Common.println("========= urlQueueOpen: " + urlQueueOpen);
		
		if (isDetail) {
			ytsid = getIntent().getStringExtra("ytsid");
			// The body becomes
			// "m=<uid>&token=<token>&mid=<mid>&type=1&type=1&mobile=<account>&password=<pwd>&url="
			// followed by the detail URL, which ends in '?', then "suppliercode=" and ytsid.
			String postData = getParameters() + urlDetailOpen + "suppliercode=" + ytsid;
			// Every login branch posts to the same endpoint; only the destination appended after
			// "url=" differs.
			webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
		} else if (isTakeout) {
			Common.println("isTakeout");
			String postData = getParameters() + urlTakeoutOpen;
			webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
		} else if (isMenu) {
			Common.println("isMenu");
			String postData = getParameters() + urlMenuOpen;
			webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
		} else if (isBook) {
			Common.println("isBook");
			String postData = getParameters() + urlBookOpen;
			webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
		} else if (isQueue) {
			Common.println("isQueue");
			header.setVisibility(View.VISIBLE);
			webView.loadUrl(urlQueueOpen);
		} else if (isGroup) {
			Common.println("isGroup");
			String postData = getParameters() + urlGroupOpen;
			webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
		} else if (isEvaluation) {
			Common.println("isEvaluation");
			String postData = getParameters() + urlEvaluationOpen;
			webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
		} else if (isPayment) {
			Common.println("isPayment");
			String postData = getParameters() + urlPaymentOpen;
			webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
		} else if (isFromHome){
			Common.println("isFromHome");
			// The home default is replaced by the page passed in the extra.
			urlOpen = getIntent().getStringExtra("urlOpen");
			String postData = getParameters() + urlOpen;
			Common.println("urlOpen: " + urlOpen);
			// Queue-host pages skip the login POST and get location parameters instead. The return
			// skips the final log line.
			if(urlOpen.contains("http://api.9now.cn/api/web/client/joycity/")){
				header.setVisibility(View.VISIBLE);
				// The parameters are appended with no separator, so the incoming URL must already
				// end where a parameter can start, such as after '?' or '&'.
				urlOpen += add9NowParameters();
				webView.loadUrl(urlOpen);
				return;
			}else if(urlOpen.contains("http://newtuan.mall.example/")){
				header.setVisibility(View.VISIBLE);
				webView.loadUrl(urlOpen);
				return;
			}else{
				Common.println("urlOpen = " + urlOpen);
				webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
			}
		} else if (isFromFoodQueue){
			Common.println("isFromFoodQueue");
			header.setVisibility(View.VISIBLE);
			// This is the URL handed over by shouldOverrideUrlLoading in the parent instance.
			urlOpen = getIntent().getStringExtra("urlOpen");
			webView.loadUrl(urlOpen);
		} else {//美食球
			Common.println("美食");
			String postData = getParameters() + urlOpen;
			Common.println("mobile = " + UserData.getUserAccount(CydycFoodWebViewActivity.this));
			Common.println("url = " + url + EncodingUtils.getBytes(postData, "BASE64"));
			webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
		}
		Common.println("url:" + url);
		
	}
	
	/**
	 * Ends with "&url=" so the caller can append the destination page as the last value. The field
	 * values are concatenated exactly as UserData and Common return them.
	 */
	private String getParameters(){
		return "m=" + UserData.getUserUID(CydycFoodWebViewActivity.this) + "&token=" + UserData.getUserToken(CydycFoodWebViewActivity.this) + "&mid=" + Common.getMid(CydycFoodWebViewActivity.this) 
			+ "&type=1&type=1&mobile=" + UserData.getUserAccount(CydycFoodWebViewActivity.this) + "&password=" + UserData.getUserPwd(CydycFoodWebViewActivity.this) + "&url=";
	}
	
	/**
	 * Reads the last fix from the location singleton and uses "0" for both coordinates when there
	 * is none. If urlOpen already contains "mobile", it is not added again. With a fix of 31.2,
	 * 121.4 and a URL ending "?mobile=123", it returns "latitude=31.2&longitude=121.4&mall=10673";
	 * without "mobile" the same string is prefixed with "mobile=<account>&".
	 */
	private String add9NowParameters(){
		String latitude;
		String longitude;
		String result;
		BaiduLocationAPI mBaidu = BaiduLocationAPI.getInstance(CydycFoodWebViewActivity.this);
		if(mBaidu.mBDLocation != null){
			latitude = mBaidu.mBDLocation.getLatitude() + "";
			longitude = mBaidu.mBDLocation.getLongitude() + "";
		}else{
			latitude = "0";
			longitude = "0";
		}
		if(urlOpen.contains("mobile")){
			result = "latitude=" + latitude + "&longitude=" + longitude + "&mall=10673";
		}else{
			result = "mobile=" + UserData.getUserAccount(CydycFoodWebViewActivity.this) + "&latitude=" + latitude 
					+ "&longitude=" + longitude + "&mall=10673";
		}
		return result;
	}

	/**
	 * The back key walks the web history first and only falls through to the default behaviour
	 * when there is nothing left to go back to.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Called only from signOut. It clears session and persistent cookies, deletes the WebView
	 * databases, and clears history, form data and the cache, including disk files because of the
	 * true argument.
	 */
	private void removeCookie() {
		CookieSyncManager.createInstance(CydycFoodWebViewActivity.this);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeSessionCookie();
		CookieManager.getInstance().removeAllCookie();
		deleteDatabase("webview.db");
		deleteDatabase("webviewCache.db");
		webView.clearHistory();
		webView.clearFormData();
		webView.clearCache(true);
	}

	class CydycFoodJavaScriptInterface {

		@JavascriptInterface
		public void signOn(final String m, final String token) {
			// The work is posted through a new Handler instead of running inside the script call.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					Common.println("登陆成功");
					Common.println("m == " + m);
					if (m != null && token != null) {
						UserData.setUserUID(CydycFoodWebViewActivity.this, m.trim());
						UserData.setUserToken(CydycFoodWebViewActivity.this, token.trim());
						WebAPI.getInstance(CydycFoodWebViewActivity.this).getUserInfo();
						new Receiver().sendBroadcastReceiver(CydycFoodWebViewActivity.this);
					}
				}
			});
		}

		@JavascriptInterface
		public void signOut() {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					Common.println("退出成功");
					UserData.exitLogin(CydycFoodWebViewActivity.this);
					removeCookie();
					new Receiver().sendSignOutBroadcastReceiver(CydycFoodWebViewActivity.this);
				}
			});
		}
		
		/** 关闭该WebView页面 */
		@JavascriptInterface
		public void finishWebView() {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					try{
						String url = webView.getUrl();
						Common.println("url:::::" + url);
						// Matching any of the three spellings calls finish(), but execution
						// continues, so the goBack-or-finish check below still runs.
						if(url.contains("finishWebView") || url.contains("finishwebView") || url.contains("finishwebview")){
							finish();
						}
						if (webView.canGoBack()) {
							webView.goBack();
						} else {
							finish();
						}
					}catch(Exception e){
						finish();
						e.printStackTrace();
					}
				}
			});
		}
	}

	public void onClick(View v) {
		// The header's left button behaves like the back key: it goes back in web history first,
		// and closes the activity only when no history remains.
		if (v.getId() == R.id.new_back) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
		}
	}
}
