/*
 * Hosts a WebView page with a native header bar whose title, right-hand buttons, red line and back
 * behaviour can be reconfigured by the page. onCreate reads the intent extras, getView binds the
 * views and records the start url, and setData hands the WebView and four listeners to
 * WebViewAchieve, which drives loading. The page then reaches back through those listeners:
 * headerInitListener rebuilds the header, iTitleChangedLinstener sets the title,
 * iDataLoadCompletedLinstener moves the progress bar, and iShareListener runs a share. Header
 * buttons call page functions by loading javascript: URLs into the same WebView. Back handling
 * depends on isHome and the page-set isNeedBackToHome flag.
 */
package com.garravio.brinotra.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivityForWebView;
import com.garravio.brinotra.sns.SNSUtil;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.StartActivityUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.MoveableButtonLayout;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;
import com.garravio.brinotra.widget.home.TemplateFour;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewWebViewActivity extends BaseActivityForWebView implements View.OnClickListener, MoveableButtonLayout.OnButtonClickListener{

	/**
	 * Page-loading helper built in setData; every lifecycle and result callback below forwards to
	 * it, so it must exist before they run.
	 */
	private WebViewAchieve mBaseOtherWebView;
	/**
	 * Start address taken from the "url" extra in getView and passed to WebViewAchieve.
	 */
	private String url = "";
	private LinearLayout newBack, newShare, newShareTwo;
	private TextView headerText;
	public TextView rightText, rightTextTwo;
	private TextView line;
	private MoveableButtonLayout buttonLayout;
	private ProgressBar progressbar;
	
	public LoadingView mLoadingView;
	public LinearLayout loadingView;
	
	public LinearLayout loadfailedView;

	public TextView noDataText;
	public LinearLayout noDataView;
	public AnimationDrawable draw;

	public ImageView rightImg, rightImgTwo;
	public ImageView imageView;
	private ImageView bt;

	private WebView mWebView;
	
	/**
	 * Name of the calling screen from the "preActivity" extra; it is also copied to
	 * preActivityName and passed to WebViewAchieve.
	 */
	private String preActivity = "";
	private StartActivityUtil startActivityUtil;
	private View redLine;
	/**
	 * True when the "isHome" extra is set; then the back button and back key open the main screen
	 * instead of only finishing.
	 */
	private boolean isHome = false;
	/**
	 * Set only by the page through the backToHome header key and never cleared; it affects the
	 * header back button but not the hardware back key.
	 */
	private boolean isNeedBackToHome = false;
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view_activity);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | 
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		startActivityUtil = new StartActivityUtil(this);
		preActivity = getIntent().getStringExtra("preActivity");
		
		isHome = getIntent().getBooleanExtra("isHome", false);
		preActivityName = preActivity;
		
		// getView must run before setData because setData passes mWebView and url, which getView
		// assigns.
		getView();
		setData();
		setOnClickListener();
		
	}
	
	/**
	 * Last caller name returned with result code 1000; it stays "" until such a result arrives
	 * with data.
	 */
	private String recivePreActivity = "";
	
	private void getView(){
		
		url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");
		Common.buryPrintln("url == "+url);
		Common.setPreAction(url);
		// The start url is added to mUrlList before WebViewAchieve receives that list in setData.
		mUrlList.add(url);
		newBack = (LinearLayout) findViewById(R.id.new_back);
		newShare = (LinearLayout) findViewById(R.id.new_share);	
		newShareTwo = (LinearLayout) findViewById(R.id.new_share_two);
		headerText = (TextView) findViewById(R.id.text);
		rightText = (TextView) findViewById(R.id.right_text);
		rightTextTwo = (TextView) findViewById(R.id.right_text_two);
		line = (TextView) findViewById(R.id.line);
		buttonLayout = (MoveableButtonLayout) findViewById(R.id.base);
		headerText.setText(title);
		bt = (ImageView) findViewById(R.id.bt);
		buttonLayout.setMoveButton(bt);
		buttonLayout.setOnButtonClickListener(this);
		rightImg = (ImageView) findViewById(R.id.right_img);
		rightImgTwo =  (ImageView) findViewById(R.id.right_img_two);
		mWebView = (WebView) findViewById(R.id.webView);
		
		redLine = findViewById(R.id.red_line);
		// The red line starts hidden and is shown only if the page sends haveLine "0".
		redLine.setVisibility(View.GONE);
		
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		// Progress runs from 0 to 100 to match the values passed to onDataLoadCompleted.
		progressbar.setMax(100);

	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if(mBaseOtherWebView != null){
			mBaseOtherWebView.onRestart();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mBaseOtherWebView != null){
			mBaseOtherWebView.onPause();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mWebView != null) {
			// The WebView is destroyed before its helper's onDestroy.
			mWebView.destroy();
		}
		if(mBaseOtherWebView != null){
			mBaseOtherWebView.onDestroy();
		}
	}
	
	
	
	private void setOnClickListener(){
		newBack.setOnClickListener(this);
		// Only the back and first right buttons get this listener; newShareTwo gets a listener
		// only from a page callback.
		newShare.setOnClickListener(this);
	}
	
	
	/**
	 * Applies header settings sent by the page as a key/value map. A missing key leaves that
	 * setting at "", and an empty setting leaves the header as it is.
	 */
	private WebViewAchieve.OnHeaderInitListener headerInitListener = new WebViewAchieve.OnHeaderInitListener() {
		
		@Override
		public void onHeaderInit(Map<String, String> recivedMap) {
			String title = "", rightBtnTxt = "", rightBtnImg = "", rightBtn2Txt = "", rightBtn2Img = "", haveLine = "", rightBtnCallback = "", 
					rightBtn2Callback = "",titleBtnCallback="",backToHome = "";
			// Every value is URL-decoded as UTF-8 before any view changes. A malformed escape
			// throws IllegalArgumentException, which skips all remaining updates, so the header is
			// left unchanged.
			try {
				if (recivedMap.containsKey("title")) {
					title = recivedMap.get("title");
					title = URLDecoder.decode(title, "UTF-8");
				}
				
				if (recivedMap.containsKey("rightBtnTxt")) {
					rightBtnTxt = recivedMap.get("rightBtnTxt");
					rightBtnTxt = URLDecoder.decode(rightBtnTxt, "UTF-8");
				}
				
				if (recivedMap.containsKey("rightBtnImg")) {
					rightBtnImg = recivedMap.get("rightBtnImg");
					rightBtnImg = URLDecoder.decode(rightBtnImg, "UTF-8");
				}
				
				if (recivedMap.containsKey("rightBtn2Txt")) {
					rightBtn2Txt = recivedMap.get("rightBtn2Txt");
					rightBtn2Txt = URLDecoder.decode(rightBtn2Txt, "UTF-8");
				}
				
				if (recivedMap.containsKey("rightBtn2Img")) {
					rightBtn2Img = recivedMap.get("rightBtn2Img");
					rightBtn2Img = URLDecoder.decode(rightBtn2Img, "UTF-8");
				}
				
				if (recivedMap.containsKey("haveLine")) {
					haveLine = recivedMap.get("haveLine");
					haveLine = URLDecoder.decode(haveLine, "UTF-8");
				}
				
				if (recivedMap.containsKey("rightBtnCallback")) {
					rightBtnCallback = recivedMap.get("rightBtnCallback");
					rightBtnCallback = URLDecoder.decode(rightBtnCallback, "UTF-8");
				}
				
				if (recivedMap.containsKey("rightBtn2Callback")) {
					rightBtn2Callback = recivedMap.get("rightBtn2Callback");
					rightBtn2Callback = URLDecoder.decode(rightBtn2Callback, "UTF-8");
				}
				
				if (recivedMap.containsKey("titleBtnCallback")) {
					titleBtnCallback = recivedMap.get("titleBtnCallback");
					titleBtnCallback = URLDecoder.decode(titleBtnCallback, "UTF-8");
				}
				
				if (recivedMap.containsKey("backToHome")) {
					backToHome = recivedMap.get("backToHome");
					backToHome = URLDecoder.decode(backToHome, "UTF-8");
				}
				
				Common.println("rightBtnImg == " + rightBtnImg);
				Common.println("rightBtn2Img == " + rightBtn2Img);
				Common.println("titleBtnCallback == " + titleBtnCallback);
				
				if (!TextUtils.isEmpty(title)) {
					headerText.setText(title);
				}
				
				// A text label replaces the icon in the first right slot and makes that slot
				// visible.
				if (!TextUtils.isEmpty(rightBtnTxt)) {
					newShare.setVisibility(View.VISIBLE);
					rightImg.setVisibility(View.GONE);
					rightText.setVisibility(View.VISIBLE);
					rightText.setText(rightBtnTxt);
				}
				
				if (!TextUtils.isEmpty(rightBtn2Txt)) {
					newShareTwo.setVisibility(View.VISIBLE);
					rightImgTwo.setVisibility(View.GONE);
					rightTextTwo.setVisibility(View.VISIBLE);
					rightTextTwo.setText(rightBtn2Txt);
				}
				
				// The image block runs after the text block. If both rightBtnTxt and rightBtnImg
				// are sent and Constant.getUrlWhiteList accepts the image URL, the icon is shown
				// and the text is hidden.
				if (!TextUtils.isEmpty(rightBtnImg) && Constant.getUrlWhiteList(rightBtnImg)) {
					// The icon is a square one fourteenth of the width Common.getWidth returns,
					// using integer division: 1080 / 14 = 77 px per side.
					int headerH = Common.getWidth(NewWebViewActivity.this) / 14;
					newShare.setVisibility(View.VISIBLE);
					rightImg.setVisibility(View.VISIBLE);
					rightText.setVisibility(View.GONE);
					LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(headerH, headerH);
					rightImg.setLayoutParams(mLayoutParams);
					DownImage.getInstance(NewWebViewActivity.this).singleDownloadImg(rightImg, rightBtnImg);
					
				}
				
				if (!TextUtils.isEmpty(rightBtn2Img) && Constant.getUrlWhiteList(rightBtn2Img)) {
					int headerH = Common.getWidth(NewWebViewActivity.this) / 14;
					newShareTwo.setVisibility(View.VISIBLE);
					rightImgTwo.setVisibility(View.VISIBLE);
					rightTextTwo.setVisibility(View.GONE);
					LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(headerH, headerH);
					rightImgTwo.setLayoutParams(mLayoutParams);
					DownImage.getInstance(NewWebViewActivity.this).singleDownloadImg(rightImgTwo, rightBtn2Img);
				}
				
				if (!TextUtils.isEmpty(haveLine)) {
					// Only "0" and "1" change the line; any other value leaves its visibility as
					// it was.
					if (haveLine.equals("0")) {
						redLine.setVisibility(View.VISIBLE);
					} else if (haveLine.equals("1")) {
						// 隐藏红线
						redLine.setVisibility(View.GONE);
					}
				}
				
				// The callback is used only if WebViewAchieve.isCallbackName accepts it. It then
				// becomes a no-argument call, "name" giving "javascript:name()".
				if (!TextUtils.isEmpty(rightBtnCallback) && WebViewAchieve.isCallbackName(rightBtnCallback)) {
					
					Common.println("rightBtnCallback == "+rightBtnCallback);
					final String js = "javascript:" + rightBtnCallback + "()";
					// This replaces the listener set in setOnClickListener, so after it the first
					// right button no longer opens the question list page.
					newShare.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Common.println("js == "+js);
							mWebView.loadUrl(js);
						}	
					});
				}
				
				if (!TextUtils.isEmpty(rightBtn2Callback) && WebViewAchieve.isCallbackName(rightBtn2Callback)) {
					
					Common.println("rightBtn2Callback == "+rightBtn2Callback);
					final String js = "javascript:" + rightBtn2Callback + "()";
					newShareTwo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Common.println("js == "+js);
							mWebView.loadUrl(js);
						}	
					});
				}
				
				// A title callback adds a marker icon right of the title with 5 dp padding, and
				// makes the title itself run the page function.
				if (!TextUtils.isEmpty(titleBtnCallback) && WebViewAchieve.isCallbackName(titleBtnCallback)) {
					
					Common.println("titleBtnUrl == "+titleBtnCallback);
					final String js = "javascript:" + titleBtnCallback + "()";
					Drawable rightIcon = getResources().getDrawable(R.drawable.ic_bottom_pressed);
					headerText.setCompoundDrawablesWithIntrinsicBounds(null, null, rightIcon, null);
					headerText.setCompoundDrawablePadding(Common.dip2px(NewWebViewActivity.this, 5));
					headerText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Common.println("js == "+js);
							mWebView.loadUrl(js);
						}	
					});
				}
				
				// Only the exact value "1" sets the flag; the flag is never reset here.
				if (!TextUtils.isEmpty(backToHome) && backToHome.equals("1")) {
					isNeedBackToHome = true;
				}
				
			} catch (final UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (final IllegalArgumentException e2) {
				e2.printStackTrace();
			}
		}
	};
	
	private void setData() {
		Common.println("传入的url == " + url);
		// The three TemplateFour/HomeWidgetUtil listeners and the two WebViewAchieve listeners are
		// the page's only ways to reach this activity's views.
		mBaseOtherWebView = new WebViewAchieve(mUrlList, this, preActivity, mWebView, url, iClickListener,
				iDataLoadCompletedLinstener, iTitleChangedLinstener, iShareListener, headerInitListener);
	}
	
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			// When isHome or isNeedBackToHome is set, the main screen is opened with
			// startMainActivity and gotoHome set to true, and this activity is not finished here.
			if (isHome || isNeedBackToHome) {
				Bundle mBundle = new Bundle();
				mBundle.putBoolean("startMainActivity", true);
				mBundle.putBoolean("gotoHome", true);
				Common.startMainActivity(this, mBundle);
			} else {
				finish();
			}
		} else if (v.getId() == R.id.new_share) {
			// Opens another instance of this activity on a fixed mall path under
			// Constant.APP_LAPP_URL, passing this class name as the caller.
			Intent i = new Intent(this, NewWebViewActivity.class);
    		String urlOther = Constant.APP_LAPP_URL + "mall/mallqalist";
    		i.putExtra("preActivity", getLocalClassName());
    		i.putExtra("url", urlOther);
    		startActivity(i);
		}
	}

	public void goBack() {
        if (mWebView != null && mWebView.canGoBack()) {
        	mWebView.goBack();
        }
    }

    public void goForward() {
        if (mWebView != null && mWebView.canGoForward()) {
        	mWebView.goForward();
        }
    }
    
    public void refreshWebview(){
    	if(mWebView!=null){
    		mWebView.reload();
    	}
    }
    
    public void setClassName(){
    	// Uses mBaseOtherWebView, so it is valid only after setData has run.
    	mBaseOtherWebView.setClassName(recivePreActivity);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Common.println("onActivityResult:::::::::");
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1000 is handled here and not forwarded. The returned caller name is saved,
		// the helper redirects, and then the name is passed on. If data is null, the previous
		// recivePreActivity value is reused.
		if (resultCode == 1000) {
			if(data != null){
				recivePreActivity = data.getStringExtra("preActivity");
				Common.buryPrintln("recivePreActivity === "+recivePreActivity);
			}
			mBaseOtherWebView.redirectUrl();

			setClassName();
		} else {
			// Every other result, for example from pickers started by the page, goes to
			// WebViewAchieve.
			mBaseOtherWebView.onActivityResult(requestCode, resultCode, data);
		}
	}
	

	private TemplateFour.ITitleChangedLinstener iTitleChangedLinstener = new TemplateFour.ITitleChangedLinstener() {
		
		@Override
		public void onTitleChanged(final String title) {
			// Only a title matching the new_webview_activity_food string adds the message icon and
			// asks the server for a count; any title is then shown.
			if (!TextUtils.isEmpty(title) && title.equals(getResources().getString(R.string.new_webview_activity_food))) {
				// 有留言按钮
				newShare.setVisibility(View.VISIBLE);
				rightImg.setImageResource(R.drawable.ic_liangshiju_msg);
				getCount();
			}
			headerText.setText(title);
		}
	};
	
    /**
     * Posts an empty parameter map. The line view is shown only when the reply has "m" equal to 1
     * and "d" above 0, so a reply of {"m":1,"d":3} shows it and {"m":1,"d":0} leaves it hidden.
     * Errors and bad JSON are only logged.
     */
    private void getCount() {
    	Map<String, String> map = new HashMap<String, String>();

    	WebAPI.getInstance(this).requestPost(Constant.LIANG_SHI_JU_GET_COUNT, map,
    			new Response.Listener<String>() {
    				@Override
    				public void onResponse(String response) {

    					Common.println("getCount:"+response);
    					try {
    						JSONObject mJSONObject = new JSONObject(response);
    						if (mJSONObject.optInt("m") == 1) {
    							// 成功 
    							if (mJSONObject.optInt("d") > 0) {
    								line.setVisibility(View.VISIBLE);
    							}
    						} 
    					} catch (JSONException e) {
    						e.printStackTrace();
    					}
    				}
    			},new Response.ErrorListener() {
    				@Override
    				public void onErrorResponse(VolleyError arg0) {
    					Common.println("getCount:"+arg0.getMessage());
    				}
    			});
    }

	
	private HomeWidgetUtil.IClickListener iClickListener = new HomeWidgetUtil.IClickListener() {
		
		@Override
		public void clickListener(JSONObject item) {
			// Item clicks from page content are handed to StartActivityUtil with no extra data.
			startActivityUtil.startActivity(item, null);
		}
	};
	
	private TemplateFour.IDataLoadCompletedLinstener iDataLoadCompletedLinstener = new TemplateFour.IDataLoadCompletedLinstener() {
		
		@Override
		public void onDataLoadCompleted(int progress) {
			// Progress 100 hides the bar; any other value, for example 60, shows it at that
			// position.
			progressbar.setProgress(progress);
			if(progress == 100){
				progressbar.setVisibility(View.GONE);
			}else{
				progressbar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onHXServiceLinstener(String type,String site) {
			// Only type "0" with a non-empty site shows the floating button; the site is kept as
			// its tag.
			if(!TextUtils.isEmpty(type) && type.equals("0") && !TextUtils.isEmpty(site)){
				bt.setVisibility(View.VISIBLE);
				bt.setTag(site);
			}
		}
	};
	
	private WebViewAchieve.IShareListener iShareListener = new WebViewAchieve.IShareListener() {
		
		@Override
		public void onShare(final String sr,final String wr,final String wu,final String au,final String imgUrl,
				final String title,final String callbackFunctionNameJs) {
			// The page's callback name is turned into a no-argument script, which runs in the
			// WebView only once SNSUtil reports that the share has completed.
			final String shakecallbackScript = "javascript:"+callbackFunctionNameJs+"()";
			
			Common.println("sr:"+sr+":wr:"+wr+":wu:"+wu+":au:"+au+":imgUrl:"+imgUrl+":title:"+title);
			// The zero, empty strings and null fill share parameters that this page does not use.
			share(title, sr, wr, wu, au, imgUrl,0,"","",null,new SNSUtil.IShareCompleteListener() {
				
				@Override
				public void onShareComplete() {
					mWebView.loadUrl(shakecallbackScript);
				}
			});

		}
	};
	
	@Override
	public void onButtonClick() {
		if (!UserUtil.isLogin(this)) {
			return;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unlike the header back button, only isHome is checked here. The main screen is started,
		// and the key is still passed to super in every case.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isHome) {
				Bundle mBundle = new Bundle();
				mBundle.putBoolean("startMainActivity", true);
				mBundle.putBoolean("gotoHome", true);
				Common.startMainActivity(this, mBundle);
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
