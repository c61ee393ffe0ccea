/*
 * Runs the phone-number step of sign-up. It reads the stored mall setting to choose the title and
 * prompt, asks the server whether an SMS code is needed, and sends, checks and auto-fills that
 * code through a bound SMSService. Pressing next either verifies the code and then checks the
 * phone, or checks the phone directly; an unregistered phone then goes to a vip-card lookup or
 * straight to the next registration screen. A worker thread drives the resend countdown through a
 * main-thread Handler, because only the main thread may touch views. When DlhlgcUtil matches, an
 * agreement page sits in an inline WebView and next waits for the agreement box to be ticked.
 */
package com.garravio.brinotra.user;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.db.MallSettingDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.service.OnServiceResultListener;
import com.garravio.brinotra.service.SMSService;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.StringUtil;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.CydycUtil;
import com.garravio.brinotra.util.app.DlhlgcUtil;
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.RewriteTextView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPhoneActivityV2 extends BaseActivity implements View.OnClickListener{
	private Header mHeader;

	private RewriteTextView next;;
	private EditText editCode;
	private TextView getCode;
	private TextView userPrompt;
	private MyEditText textPhone;

	private RelativeLayout codeRel;
	/**
	 * Set from the server's "ic" value. Any value other than 1 hides codeRel, and onClick tests
	 * codeRel's visibility rather than this field when it chooses between checkCode and
	 * checkPhone.
	 */
	private int isCode=1;//是否需要验证码   1:是   0:否

	private LoadingView mLoadingView;

	private LoadingDialog getCodeDialog;
	private LoadingDialog checkCodeDialog;
	private LoadingDialog checkPhoneDialog;
	
	private StringUtil mStringUtil;
	
	SMSService msgService;

	private WebView webview;
	private ImageView dlhlPactBt;
	private ScrollView scrollview;
	private LinearLayout lin;
	
	/**
	 * Its title view is added into lin. Whether its info part is still visible after
	 * getSettingData decides which screen next() opens.
	 */
	private RegisterTitleV2 registerTitle;
	
	private LinearLayout pactLin;
	private LinearLayout dlhlPactLin;
	private TextView pactText;
	/**
	 * Toggled by dlhlPactBt, and read by onClick only when DlhlgcUtil matches this mall.
	 */
	private boolean dlhlPactChecked=false;
	/**
	 * Becomes true after a successful SMS request when CydycUtil matches. It stays true for the
	 * rest of this screen, so later taps on getCode ask for a voice code and the countdown ends on
	 * the voice label.
	 */
	private boolean sendVoiceKey=false;
	
	/**
	 * Message codes for handler: START shows a tick of the countdown and STOP ends it.
	 */
	private static final int COUNTDOWN_START=3;
	private static final int COUNTDOWN_STOP=4;
	public static final int CHECK_KEY=5;

	private WebViewScrollThread thread;  
	/**
	 * WebViewScrollThread loops while this is true. onPause clears it and onResume sets it again.
	 */
	private boolean scrollRun = true;  
	/**
	 * Written by checkBottom on the main thread and read by WebViewScrollThread to pause a second
	 * at the end of the page.
	 */
	private boolean isBottom = false;
	
    /**
     * Created with no Looper, so it runs on the thread that builds the activity, which is the main
     * thread. Each message scrolls the WebView down one pixel, and checkBottom then rewinds to the
     * top once the end is reached.
     */
    Handler webViewScrollHandler = new Handler(){  
        @Override  
        public void handleMessage(Message msg){  
        	webview.scrollBy(0, 1);
        	checkBottom();
        } 
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_phone_activity_v2);
		
		// The order below matters. registerTitle must exist before getViews adds its title into
		// lin, getSettingData writes to views that getViews looks up, and getIsCode needs
		// mLoadingView and codeRel.
		mStringUtil=StringUtil.getInstance(this);
		
        // Binding lets the service push a received code into editCode through conn.
        // BIND_AUTO_CREATE creates the service if it is not running yet.
        Intent intent = new Intent(this, SMSService.class);   
        bindService(intent, conn, Context.BIND_AUTO_CREATE);
		
		registerTitle=new RegisterTitleV2(this);

		getViews();
		setOnClickLinstener();
		getSettingData();
		getIsCode();
	}

	private void getViews(){
		mHeader=(Header) findViewById(R.id.header);
		mHeader.setHeaderText(R.string.register_phone_activity_v2_sign_up);
		next = (RewriteTextView) findViewById(R.id.next);
		editCode = (EditText) findViewById(R.id.code);
		getCode = (TextView) findViewById(R.id.get_code);
		userPrompt = (TextView) findViewById(R.id.user_prompt);
		textPhone = (MyEditText) findViewById(R.id.phone);
		codeRel = (RelativeLayout) findViewById(R.id.code_rel);
		webview=(WebView) findViewById(R.id.webview);
		dlhlPactBt=(ImageView) findViewById(R.id.dlhl_pact_bt);
		scrollview=(ScrollView) findViewById(R.id.scroll_view);
		lin=(LinearLayout)findViewById(R.id.lin);
		lin.addView(registerTitle.getTitle());
		
		registerTitle.setPhoneSelect();
        
		// A phone number passed in by the caller fills the field; a null or empty extra leaves the
		// field blank.
		String phone = getIntent().getStringExtra("phone");
		
		if(!TextUtils.isEmpty(phone)){
			textPhone.setText(phone);
		}
		
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		// Tapping the failure view sends the is-code request again.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getIsCode();
			}
		});
		
		pactLin=(LinearLayout) findViewById(R.id.pact_lin);
		dlhlPactLin=(LinearLayout) findViewById(R.id.dlhl_pact_lin);
		pactText=(TextView) findViewById(R.id.pact);
		pactText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		if(Common.checkMall(this)==65){
			pactText.setText(R.string.register_phone_activity_v2_passport_agreement);
		}
		
		// For these malls the plain agreement link is replaced by a checkbox row. Next starts gray
		// and unclickable, and the agreement page is loaded into the inline WebView.
		if(DlhlgcUtil.isDlhlgcByMid(this)){
			pactLin.setVisibility(View.GONE);
			dlhlPactLin.setVisibility(View.VISIBLE);
			next.setBackgroundResource(R.drawable.gray_radius_2);
			next.setClickable(false);
			String url=Constant.APP_LAPP_URL+"member/user/registerxy?_mid=99";
			loadUrl(url);
		}
	}
	
	/**
	 * Fixes the WebView at 180dp, converted to pixels, and keeps link navigation inside it. It
	 * enables JavaScript and DOM storage and turns zoom off before loading the url.
	 */
	private void loadUrl(String url){
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Common.dip2px(this, 180.0F));
        webview.setLayoutParams(params);
        webview.setWebViewClient(new WebViewClient() { 
            @Override 
            public boolean shouldOverrideUrlLoading(WebView view, String url) { 
                view.loadUrl(url); 
                return true; 
            } 

        });

		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSupportZoom(false);
		webview.getSettings().setBuiltInZoomControls(false);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webview.getSettings().setLoadWithOverviewMode(true);

		webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		
		webview.getSettings().setDomStorageEnabled(true);
		
		webview.loadUrl(url);
		// While a finger is down or moving, the outer ScrollView is told not to intercept, so the
		// WebView scrolls its own content. ACTION_UP hands scrolling back to the ScrollView, and
		// returning false lets the WebView still handle every event.
		webview.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP){
					scrollview.requestDisallowInterceptTouchEvent(false);
				}
				else {
					scrollview.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});
	}
	
	private void checkBottom(){
        // Content height is in page units, so multiplying by the scale gives pixels; the bottom of
        // the view is its height plus scrollY. For example, content 500 at scale 2 gives 1000, and
        // a 360-pixel view scrolled by 640 also gives 1000, so that counts as the bottom.
        float webContent=webview.getContentHeight()*webview.getScale();
        float webCurrent=webview.getHeight() + webview.getScrollY();

		// Both values must be above zero, so a page that is not laid out yet never counts as the
		// bottom.
		if(webCurrent>0&&webContent>0&&webCurrent>=webContent){
			
        	Common.println("webViewContentHeight="+webContent);
        	Common.println("webViewCurrentHeight="+webCurrent);
            
			webview.scrollTo(0, 0);
			isBottom=true;
		}
		else{
			isBottom=false;
		}
	}
    
    /**
     * Sleeps the calling thread. An interrupt is printed and swallowed, so the caller simply goes
     * on early.
     */
    private void threadSleep(int millis){
      	try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} 
    }
    
	ServiceConnection conn = new ServiceConnection() { 
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) { 
        	// Callbacks of a ServiceConnection arrive on the main thread, after onCreate has
        	// looked up editCode.
        	msgService = ((SMSService.MsgBinder)service).getService();  
        	msgService.setOnServiceResultListener(new OnServiceResultListener() {
				@Override
				public void onResult(String key) {
					// Each key the service reports replaces the code field, and the cursor moves
					// to its end.
					editCode.setText(key);
					editCode.setSelection(key.length());
				}
			});
        }
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
    };

    @Override
    protected void onDestroy() {
    	// Releases the binding made in onCreate and stops the scroll loop.
    	unbindService(conn);
    	super.onDestroy();
    	scrollRun = false;  
    }  

    @Override
    protected void onPause() {  
    	super.onPause();
        scrollRun = false;  
    }  
  
    @Override  
    protected void onResume() {  
    	super.onResume();
        scrollRun = true;  
    }  
	
	/**
	 * Every source is routed to onClick, which tells them apart by view id; the header's back view
	 * is matched there as R.id.new_back.
	 */
	private void setOnClickLinstener(){
		next.setOnClickListener(this);
		mHeader.setLeftClickListener(this);
		getCode.setOnClickListener(this);
		pactLin.setOnClickListener(this);
		dlhlPactBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		}
		else if (v.getId() == R.id.next) {
			// setOnClickListener makes a view clickable again, so for these malls next can still
			// reach this point before the box is ticked. The dlhlPactChecked test is what holds it
			// back; an unticked box makes the tap do nothing.
			if(DlhlgcUtil.isDlhlgcByMid(this)){
				if(dlhlPactChecked==false){

				}
				else{
					// Both branches need a stored mall setting in which at least one of rfl and
					// ofl has entries; otherwise a toast is shown and nothing is sent.
					JSONObject jsonObject = new MallSettingDB(RegisterPhoneActivityV2.this).getMallSetting();

					Common.println("jsonObject:" + jsonObject);

					if (jsonObject == null) {
						Toast.makeText(RegisterPhoneActivityV2.this, R.string.register_phone_activity_v2_vip_info_is_null, Toast.LENGTH_LONG).show();
						return;
					}

					// optJSONArray returns null when a key is absent, so a missing "rfl" or "ofl"
					// counts as an empty list below.
					JSONArray rfl = jsonObject.optJSONArray("rfl");
					JSONArray ofl = jsonObject.optJSONArray("ofl");

					Common.println("rfl:" + rfl + ":::" + (rfl == null ? 0 : rfl.length()));
					Common.println("ofl:" + ofl + ":::" + (ofl == null ? 0 : ofl.length()));

					if ((rfl == null || rfl.length() == 0) && (ofl == null || ofl.length() == 0)) {
						Toast.makeText(RegisterPhoneActivityV2.this, R.string.register_phone_activity_v2_vip_info_is_null, Toast.LENGTH_LONG).show();
						return;
					}
					// codeRel is hidden by getIsCode when no code is needed. A visible row means
					// the code is checked first, and checkCode calls checkPhone on success.
					if(codeRel.getVisibility()==View.VISIBLE){
						checkCode();
					}
					else{
						checkPhone();
					}
				}
			}
			else{
				
				JSONObject jsonObject = new MallSettingDB(RegisterPhoneActivityV2.this).getMallSetting();

				Common.println("jsonObject:" + jsonObject);

				if (jsonObject == null) {
					Toast.makeText(RegisterPhoneActivityV2.this, R.string.register_phone_activity_v2_vip_info_is_null, Toast.LENGTH_LONG).show();
					return;
				}

				JSONArray rfl = jsonObject.optJSONArray("rfl");
				JSONArray ofl = jsonObject.optJSONArray("ofl");

				Common.println("rfl:" + rfl + ":::" + (rfl == null ? 0 : rfl.length()));
				Common.println("ofl:" + ofl + ":::" + (ofl == null ? 0 : ofl.length()));

				if ((rfl == null || rfl.length() == 0) && (ofl == null || ofl.length() == 0)) {
					Toast.makeText(RegisterPhoneActivityV2.this, R.string.register_phone_activity_v2_vip_info_is_null, Toast.LENGTH_LONG).show();
					return;
				}
				if(codeRel.getVisibility()==View.VISIBLE){
					checkCode();
				}
				else{
					checkPhone();
				}
			}
		}
		else if (v.getId()==R.id.get_code){
			// The button switches to voice only after one SMS request has succeeded for a
			// CydycUtil mall.
			if(sendVoiceKey){
				getVoiceCode();
			}
			else{
				getCode();
			}
		}	
		else if (v.getId()==R.id.pact_lin){
			
			Intent intent = new Intent(RegisterPhoneActivityV2.this,
					NewWebViewActivity.class);
	     	// Opens the agreement page for this mall id in NewWebViewActivity, and passes this
	     	// screen's local class name as preActivity.
	     	String url = Constant.WEBVIEW_URL + "help/AppAgreement?id="+Common.getMid(this);
			intent.putExtra("url", url);
			intent.putExtra("preActivity", getLocalClassName());
			startActivity(intent);
		}
		else if (v.getId()==R.id.dlhl_pact_bt){
			// Flips the box. Ticked makes next red and clickable; unticked makes it gray and
			// unclickable again.
			if(dlhlPactChecked){
				dlhlPactChecked=false;
				dlhlPactBt.setImageResource(R.drawable.btn_unselected);
				next.setBackgroundResource(R.drawable.gray_radius_2);
				next.setClickable(false);
			}
			else{
				dlhlPactChecked=true;
				dlhlPactBt.setImageResource(R.drawable.ic_groupon_pay_success);
				next.setBackgroundResource(R.drawable.red_radius_2);
				next.setClickable(true);
			}
		}
	}

	/**
	 * A non-empty "mbt" becomes the prompt text; otherwise the prompt is hidden. The branches
	 * below decide whether the title's info part stays visible, and next() later reads that
	 * visibility.
	 */
	private void getSettingData() {
		if(new MallSettingDB(RegisterPhoneActivityV2.this).getMallSetting()==null){
			Toast.makeText(RegisterPhoneActivityV2.this,R.string.register_phone_activity_v2_vip_info_is_null, Toast.LENGTH_LONG).show();
		}
		else{
			JSONObject jsonObject = new MallSettingDB(this).getMallSetting();
			String mbt = jsonObject.optString("mbt");
			if(TextUtils.isEmpty(mbt)){
				userPrompt.setVisibility(View.GONE);
			}else{
				userPrompt.setVisibility(View.VISIBLE);
				userPrompt.setText(mbt);
			}
			
			JSONArray rfl = jsonObject.optJSONArray("rfl");
			JSONArray ofl = jsonObject.optJSONArray("ofl");

			int roc = jsonObject.optInt("roc");
			
			// optInt gives 0 for a missing key, so a setting without "roc" also hides the title
			// info.
			if(roc==0){
			    registerTitle.setTitleInfoGone();
			}
			else if(rfl!=null&&rfl.length()>0&&ofl!=null&&ofl.length()==0){
				if(new VipCardSetting(this).isShowMobileView()){
					registerTitle.setTitleInfoGone();
				}
			}
			else if((rfl!=null&&rfl.length()>0)||(ofl!=null&&ofl.length()>0)){
				
			}
			else{
				registerTitle.setTitleInfoGone();
			}
		}
	}

	/**
	 * Posts an empty parameter map. On success it reads d.ic; a non-1 value hides the code row. A
	 * server-side failure puts the server's message into mLoadingView, and a parse failure is only
	 * printed, leaving isCode unchanged.
	 */
	private void getIsCode() {
		mLoadingView.setShowLoading(true);
		Map<String, String> params = new HashMap<String, String>();
		WebAPI.getInstance(this).requestPost(Constant.IS_MOBILE_CODE_V3,
				params, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						mLoadingView.setVisibility(View.GONE);
						Common.println("getIsCode:" + response);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(response);
							int result = CheckCallback.checkHttpResult(RegisterPhoneActivityV2.this,
									jsonObject);
							if (result == 1) {
								jsonObject = jsonObject.optJSONObject("d");
								// getInt throws when "ic" is missing; the catch below then leaves
								// isCode at its previous value.
								isCode = jsonObject.getInt("ic");
								if (isCode != 1) {
									codeRel.setVisibility(View.GONE);
								}
							} else {
								String message = CheckCallback.getMessage(
										RegisterPhoneActivityV2.this, jsonObject);
								mLoadingView.setMessage(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mLoadingView.setShowLoading(false);
					}
				});
	}

	/**
	 * Sends the phone as "b" to REGISTER_KEY_V3 after CheckParams accepts the number; a rejected
	 * number returns without a request. Cancelling the dialog also cancels pending requests under
	 * that constant's tag. Success starts the countdown, and for CydycUtil malls it switches later
	 * taps to voice.
	 */
	public void getCode() {
		CheckParams cp = new CheckParams(this);
		if (!cp.isPhone(textPhone.getText().toString(), textPhone)) {
			return;
		}
		getCodeDialog=new LoadingDialog();
		getCodeDialog.progressDialogShowIsCancelable(this,mStringUtil.getString(R.string.register_phone_activity_v2_processing), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCodeDialog.progressDialogDismiss();
				WebAPI.getInstance(RegisterPhoneActivityV2.this).cancelAllByTag(Constant.REGISTER_KEY_V3);
			}
		});
		Map<String, String> params = new HashMap<String, String>();
		params.put("b", textPhone.getText().toString());
		WebAPI.getInstance(this).requestPost(Constant.REGISTER_KEY_V3, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						getCodeDialog.progressDialogDismiss();
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(response);
							int result = CheckCallback.checkHttpResult(RegisterPhoneActivityV2.this,
									jsonObject);
							if (result == 1) {
								countdown();
								if(CydycUtil.isCydycByMid(RegisterPhoneActivityV2.this)){
									sendVoiceKey=true;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						getCodeDialog.progressDialogDismiss();
					}
				});
	}

	/**
	 * Same flow as getCode against REGISTER_VOICE_KEY, except that success only starts the
	 * countdown and leaves sendVoiceKey unchanged.
	 */
	public void getVoiceCode() {
		CheckParams cp = new CheckParams(this);
		if (!cp.isPhone(textPhone.getText().toString(), textPhone)) {
			return;
		}
		getCodeDialog=new LoadingDialog();
		getCodeDialog.progressDialogShowIsCancelable(this,mStringUtil.getString(R.string.register_phone_activity_v2_processing), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCodeDialog.progressDialogDismiss();
				WebAPI.getInstance(RegisterPhoneActivityV2.this).cancelAllByTag(Constant.REGISTER_VOICE_KEY);
			}
		});
		Map<String, String> params = new HashMap<String, String>();
		params.put("b", textPhone.getText().toString());
		WebAPI.getInstance(this).requestPost(Constant.REGISTER_VOICE_KEY, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						getCodeDialog.progressDialogDismiss();
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(response);
							int result = CheckCallback.checkHttpResult(RegisterPhoneActivityV2.this,
									jsonObject);
							if (result == 1) {
								countdown();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						getCodeDialog.progressDialogDismiss();
					}
				});
	}

	// 校验验证码，通过后再判断手机号是否被注册
	private void checkCode() {
		CheckParams cp = new CheckParams(this);
		if (!cp.isPhone(textPhone.getText().toString(), textPhone)) {
			return;
		}
		// An empty code marks the field with an error and focuses it, and no request is sent.
		if (TextUtils.isEmpty(editCode.getText().toString())) {
			String error = mStringUtil.getString(R.string.register_phone_activity_v2_auth_code_is_null);
			editCode.setError(error);
			editCode.requestFocus();
			return;
		}

		checkCodeDialog = new LoadingDialog();
		checkCodeDialog
				.progressDialogShowIsCancelable(RegisterPhoneActivityV2.this,mStringUtil.getString(R.string.register_phone_activity_v2_processing),  new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkCodeDialog.progressDialogDismiss();
						WebAPI.getInstance(RegisterPhoneActivityV2.this).cancelAllByTag(Constant.CHECK_KEY_V3);
					}
				});

		Map<String, String> params = new HashMap<String, String>();
		// ct is always "1" here; co carries the typed code and b the phone.
		params.put("ct", "1");
		params.put("co", editCode.getText().toString());
		params.put("b", textPhone.getText().toString());
		WebAPI.getInstance(this).requestPost(Constant.CHECK_KEY_V3, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						checkCodeDialog.progressDialogClose();
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(response);
							int result = CheckCallback.checkHttpResult(RegisterPhoneActivityV2.this,
									jsonObject);
							if (result == 1) {
								checkPhone();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						checkCodeDialog.progressDialogClose();
					}
				});
	}

	// 判断手机号是否被注册
	private void checkPhone() {
		CheckParams cp = new CheckParams(this);
		if (!cp.isPhone(textPhone.getText().toString(), textPhone)) {
			return;
		}

		checkPhoneDialog = new LoadingDialog();
		checkPhoneDialog
				.progressDialogShowIsCancelable(RegisterPhoneActivityV2.this,mStringUtil.getString(R.string.register_phone_activity_v2_processing),  new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkPhoneDialog.progressDialogDismiss();
						WebAPI.getInstance(RegisterPhoneActivityV2.this).cancelAllByTag(Constant.CHECK_PHONE_V3);
					}
				});

		Map<String, String> params = new HashMap<String, String>();
		params.put("b", textPhone.getText().toString());
		WebAPI.getInstance(this).requestPost(Constant.CHECK_PHONE_V3, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						JSONObject jsonObject;
						try {
							checkPhoneDialog.progressDialogClose();
							jsonObject = new JSONObject(response);
							int result = CheckCallback.checkHttpResult(RegisterPhoneActivityV2.this,
									jsonObject);
							if (result == 1) {
								// The phone counts as registered only when d has both a non-empty
								// "u" and a non-empty "t2". A missing d, or "u" set with "t2"
								// empty, continues to getOnlyCode.
								JSONObject d = jsonObject.optJSONObject("d");
								if (d != null) {
									String lappUserId = d.optString("u");
									String wappUserId = d.optString("t2");
									if (!TextUtils.isEmpty(lappUserId)
											&& !TextUtils.isEmpty(wappUserId)) {
										Toast.makeText(RegisterPhoneActivityV2.this,
												R.string.register_phone_activity_v2_already_user, Toast.LENGTH_LONG).show();
									} else {
										getOnlyCode();
									}
								} else {
									getOnlyCode();
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						checkPhoneDialog.progressDialogClose();
					}
				});
	}

	/**
	 * Overwritten from "mt" in getOnlyCode. optInt gives 0 when the key is absent, and that skips
	 * the vip-card lookup.
	 */
	private int mallType = 1;

	/**
	 * Re-reads the mall setting. Only when roc and mt are both 1 does it look up vip cards for the
	 * phone; any other pair goes straight to next().
	 */
	private void getOnlyCode() {

		JSONObject jsonObject = new MallSettingDB(RegisterPhoneActivityV2.this)
				.getMallSetting();

		if (jsonObject == null) {
			Toast.makeText(RegisterPhoneActivityV2.this,R.string.register_phone_activity_v2_vip_info_is_null, Toast.LENGTH_LONG).show();
			return;
		}

		mallType = jsonObject.optInt("mt");

		Common.println("mt:" + mallType);

		int roc = jsonObject.optInt("roc");

		if (roc == 1 && mallType == 1) {
			new VipCardUtil(RegisterPhoneActivityV2.this).getUserVipCardInfoByPhone(
					textPhone.getText().toString(), new VipCardUtil.SelectVipCardListener() {
						@Override
						public void onSelectVipCardListener(JSONArray data) {
							// A non-empty card list opens UserVipCardBindActivity with the list as
							// JSON text plus phone and code. A null or empty list continues with
							// next().
							if (data != null && data.length() != 0) {
								Intent intent = new Intent(
										RegisterPhoneActivityV2.this,
										UserVipCardBindActivity.class);
								intent.putExtra("data", data.toString());
								intent.putExtra("phone",
										textPhone.getText().toString());
								intent.putExtra("code", editCode.getText()
										.toString());
								startActivityForResult(intent, 1000);
							} else {
								next();
							}
						}
					});
		} else {
			next();
		}
	}

	/**
	 * Opens RegisterSettingActivity while the title info is visible, otherwise RegisterActivityV2.
	 * Both get phone and code, and the code is an empty string when the code row was hidden and
	 * never filled. Request code 1000 pairs with onActivityResult.
	 */
	private void next() {
		if (registerTitle.getTitleInfoVisibility() == View.VISIBLE) {
			Intent intent = new Intent(RegisterPhoneActivityV2.this,
					RegisterSettingActivity.class);
			intent.putExtra("phone", textPhone.getText().toString());
			intent.putExtra("code", editCode.getText().toString());
			startActivityForResult(intent, 1000);
		} else {
			Intent intent = new Intent(RegisterPhoneActivityV2.this,
					RegisterActivityV2.class);
			intent.putExtra("phone", textPhone.getText().toString());
			intent.putExtra("code", editCode.getText().toString());
			startActivityForResult(intent, 1000);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity itself, with no view consuming it, closes the soft
		// keyboard.
		SystemInfoUtil.closeBoard(this);
		return super.onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the result code is tested, not the request code. A child returning 1000 makes this
		// screen pass 1000 on to its own caller and close; other results keep it open.
		if (resultCode == 1000) {
			setResult(1000);
			finish();
		}
	}

	/**
	 * Written by the countdown thread and read by handler to build the label. It is reset to 60
	 * when it reaches 0.
	 */
	int countdownSeconds=60;
	
	/**
	 * Each pass sleeps a second, decrements the count, and sends START so handler shows the
	 * remaining seconds. From 60 the label reads 59, 58 down to 1; on the pass that reaches 0 the
	 * count is reset to 60 and STOP is sent instead, which ends the loop.
	 */
	private void countdown() {
		new Thread(new Runnable() {
				@Override
				public void run() {
					boolean bool=true;
					while(bool){
						Message msg= handler.obtainMessage();
						msg.what=COUNTDOWN_START;
						try {
							Thread.sleep(1000);
							countdownSeconds--;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if(countdownSeconds==0){
							countdownSeconds=60;
							msg= handler.obtainMessage();
							msg.what=COUNTDOWN_STOP;
							bool=false;
						}
						handler.sendMessage(msg); 
					}
				}
			}).start();
	}
	
	/**
	 * Main-thread receiver for the countdown. START disables the button and shows the count with
	 * the seconds suffix; STOP restores the voice or SMS label according to sendVoiceKey and
	 * enables the button.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COUNTDOWN_START:
				getCode.setEnabled(false);
				getCode.setText(countdownSeconds+mStringUtil.getString(R.string.register_phone_activity_v2_second));
				break;
			case COUNTDOWN_STOP:
				if(sendVoiceKey){
					getCode.setText(mStringUtil.getString(R.string.register_phone_activity_v2_get_auth_code_voice));
				}
				else{
					getCode.setText(R.string.register_phone_activity_v2_get_auth_code);
				}
				getCode.setEnabled(true);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Waits a second, then roughly every 10 ms asks webViewScrollHandler for a one-pixel scroll.
	 * It waits an extra second whenever isBottom was set, and stops once scrollRun turns false.
	 */
	class WebViewScrollThread extends Thread{ 
	    @Override
	    public void run() {  
	        threadSleep(1000);
	        while(scrollRun){  
	            threadSleep(10);  
	            webViewScrollHandler.sendEmptyMessage(0);  
	            if(isBottom){
		            threadSleep(1000);  
	            }
	        } 
		}	
	}
	
}
