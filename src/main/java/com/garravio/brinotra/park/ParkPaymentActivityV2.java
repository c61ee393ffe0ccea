/*
 * Shows the parking fee for a car identified by the plate number and/or barcode in the launching
 * intent, lets the user pick a payment type, a coupon and a points offset, and starts the payment.
 * Setup requests the payment types and parking coupons, then posts a runnable that queries the
 * price at once and again every 60 seconds. Each coupon pick, payment-type pick, switch toggle or
 * allowed score-row tap sends the same price request, built from the shared pcid and checkState
 * fields. Each successful price response overwrites oid and price, which submit hands to ParkPay.
 * When ParkPay reports success, the order status is checked and the screen moves to the parking
 * payment list.
 */
package com.garravio.brinotra.park;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.config.MallConfig;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.pay.ParkPay;
import com.garravio.brinotra.pay.PayWayListView;
import com.garravio.brinotra.pay.PaymentListActivityV2;
import com.garravio.brinotra.pay.PaymentUtil;
import com.garravio.brinotra.pay.PaymentV2;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.park.MyParkPaymentListActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.StringUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.vipcard.MallVipRegisterOrBindActivity;
import com.garravio.brinotra.vipcard.MallVipRegisterOrBindActivityV2;
import com.garravio.brinotra.webview.BaiduPaymentWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.RichTextView;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.switchbutton.SwitchButton;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkPaymentActivityV2 extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener{

	private Header mHeader;
	private LinearLayout parkScoreLin;
	private TextView parkMyParkName;
	private TextView approachTime;
	private TextView parkingTime;
	private LinearLayout park_preferential_lin;
	public LoadingView mLoadingView;
	private RichTextView richPrice;
	private TextView msgText;
	private TextView parkScore;
	private TextView thcSupport;
	private TextView paymentTypeText;
	private RichTextView richReequiredToPay;
	private TextView submit;
	/**
	 * Original drawable of the submit button, kept so it can be restored after the gray disabled
	 * background has been applied.
	 */
	private Drawable submitBackground;
	private LinearLayout park_preferential_view;
	private LinearLayout noVipCardClose;
	private TextView noVipCardMessage;
	private TextView parkCarNumber;
	private TextView parkVipCardNumber;
	private RelativeLayout noVipCardRel;

	private PayWayListView payWayListView;
	/**
	 * Overwritten in onCreate by the intent extra, which may be null; TextUtils.isEmpty in the
	 * request builder treats null and empty alike, and the value is sent as "cph" only when
	 * non-empty.
	 */
	private String parkNumber = "";
	/**
	 * Amount to charge, taken from "rfee" of the latest successful price response and passed to
	 * ParkPay on submit.
	 */
	private Double price = 0.0;
	/**
	 * Payment type code from the inline pay-way list or the payment list screen; it stays -1 until
	 * one of them sets it.
	 */
	private int paymentTypeNumber = -1;
	private JSONArray paymentJsonArray;
	private SwitchButton mSwitchButton;
	private String barcode = "";
	
	private ParkPay mParkPayment ; 
	private int vipState;

	/**
	 * Sent as "up" = "1" or "0" in every price request. The switch sets it, or, when points pay is
	 * a separate method, picking the score payment type sets it.
	 */
	private boolean checkState = false;
	/**
	 * Filled from "tb" and "fb" only when a price response reports vipState 1 and points pay is
	 * configured; until then both are null.
	 */
	private Double totalBonus ;
	private Double bonusBalance ;
	/**
	 * Order id from the latest successful price response; submit pays against it.
	 */
	private String oid = "-1";
	/**
	 * Selected coupon's "cid", or -1 when no coupon is selected.
	 */
	private int pcid = -1;
	private MallConfig config;
	private String parkName = "";
	
	private Handler handler =new Handler();
	private StringUtil mStringUtil;
	/**
	 * Gates the minute-by-minute price refresh. It is cleared in onPause and set again in
	 * onResume, so a paused screen keeps rescheduling without sending requests.
	 */
	private boolean isRefreshParkPayinfo = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_payment_activity_v2);

		mStringUtil = StringUtil.getInstance(this);
		config =new MallConfigDB(this).getMallConfig();
		
		parkNumber = getIntent().getStringExtra("parkNumber");
		barcode = getIntent().getStringExtra("barcode");
		
		// Only a successful payment result is acted on, by checking the order's status with the
		// server.
		mParkPayment = new ParkPay(this, new PaymentV2.IPaymentResultListener() {
			
			@Override
			public void paymentResult(int payType,boolean isPayOk,String oid) {
				if(isPayOk){
					refreshStatus(oid);
				}
			}
		});
		
		init();
	}
	
	private void init(){
		getViews();
		setOnCilckListener();
		getPayList();
		getParkFeeCouponList();
		// A delay of 0 runs the first price request right after setup, while refreshCount is still
		// 0, so the loading view is shown.
		handler.postDelayed(runnable, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isRefreshParkPayinfo = true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		isRefreshParkPayinfo = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the callback stops the runnable from posting itself again after the activity is
		// destroyed.
		handler.removeCallbacks(runnable);
	}
	
	Runnable runnable =new Runnable() {
		@Override
		public void run() {
			// While paused, the runnable still posts itself every 60 s but sends no request and
			// does not advance refreshCount, so refreshing picks up again within a minute of
			// onResume.
			if(isRefreshParkPayinfo){
				if (refreshCount==0) {
					calculationOfPriceByScore(true);
				}else {
					calculationOfPriceByScore(false);
				}
				//每分钟更新一次，主要针对时长和价格的更新
				//每次延迟执行60000ms,即60s
				handler.postDelayed(this, 60000);
				refreshCount++;
			}else{
				handler.postDelayed(this, 60000);
			}
			
		}
	};
	// 刷新次数，仅首次刷新时显示加载视图
	int refreshCount = 0;

	private void refreshStatus(String oid2) {
		Map<String, String> map = new HashMap<String, String> ();
		map.put("oid", oid2);
		// If checkHttpResult returns 1, the user goes to the parking payment list, the caller gets
		// result 200 and this screen closes; any other result or a network error leaves the screen
		// open.
		WebAPI.getInstance(this).requestPost(Constant.REFRESH_PARKORDER_STATUS, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Common.println(response);
				try {
					JSONObject jsonObject =new JSONObject(response);
					if (CheckCallback.checkHttpResult(ParkPaymentActivityV2.this,jsonObject)==1) {
						Intent intent =new Intent(ParkPaymentActivityV2.this,MyParkPaymentListActivity.class);
						startActivity(intent);
						setResult(200);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				if (error != null) {
					Common.println("error: " + error.getMessage());
				}
			}
		});
	}

	private void getViews(){
		mHeader = (Header)findViewById(R.id.header);
		mHeader.setHeaderText(R.string.park_payment_activity_v2_parking_payment);
		mHeader.setLeftClickListener(this);
		parkScoreLin = (LinearLayout) findViewById(R.id.park_score_lin);
		mSwitchButton = (SwitchButton) findViewById(R.id.switch_button);
		mSwitchButton.setChecked(false);
		parkMyParkName = (TextView) findViewById(R.id.park_my_park_name);
		approachTime = (TextView) findViewById(R.id.approach_time);
		parkingTime = (TextView) findViewById(R.id.parking_time);
		richPrice = (RichTextView) findViewById(R.id.rich_price);
		msgText = (TextView) findViewById(R.id.msg);
		parkScore = (TextView) findViewById(R.id.park_score);
		thcSupport = (TextView)findViewById(R.id.thc_support);
		paymentTypeText = (TextView)findViewById(R.id.payment_type);
		payWayListView = (PayWayListView)findViewById(R.id.my_sale_details_v2_pay_way_list_view);
		richReequiredToPay = (RichTextView)findViewById(R.id.rich_reequired_to_pay);
		submit = (TextView)findViewById(R.id.submit);
		submitBackground = submit.getBackground();
		park_preferential_lin = (LinearLayout) findViewById(R.id.park_preferential_lin);
		park_preferential_view = (LinearLayout) findViewById(R.id.park_preferential_view);
		noVipCardRel = (RelativeLayout) findViewById(R.id.no_vip_card_rel);
		noVipCardClose = (LinearLayout) findViewById(R.id.park_close_lin);
		noVipCardMessage = (TextView) findViewById(R.id.no_vip_card_message);
		parkCarNumber = (TextView) findViewById(R.id.park_car_number);
		parkVipCardNumber = (TextView) findViewById(R.id.park_car_vip_card_number);
		// Gray text followed by underlined white text; tapping it opens VIP card registration
		// through onClick.
		noVipCardMessage.setText(Html.fromHtml("<font color=\"#333333\">"+mStringUtil.getString(R.string.park_payment_activity_v2_click_here)
		+"</font><font color=\"#ffffff\"><u>"+
				mStringUtil.getString(R.string.park_payment_activity_v2_get_vip_card)+"</u></font>"));
		
		mLoadingView =(LoadingView)findViewById(R.id.loadingview);
		// Tapping a failed load retries the price request with the loading view shown again.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				calculationOfPriceByScore(true);
			}
		});
		// The support text appears only for mall id "112"; the price response also uses this id to
		// block submit when rfee is zero.
		if (Common.getMid(this).equals("112")) {
			thcSupport.setVisibility(View.VISIBLE);
		}else {
			thcSupport.setVisibility(View.GONE);
		}
	}

	private void setOnCilckListener(){
		mSwitchButton.setOnCheckedChangeListener(this);
		parkScoreLin.setOnClickListener(this);
		paymentTypeText.setOnClickListener(this);
		submit.setOnClickListener(this);
		mHeader.setRightClickListener(this);
		noVipCardClose.setOnClickListener(this);
		noVipCardMessage.setOnClickListener(this);
		parkScoreLin.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.new_back){
			finish();
		}
		else if(v.getId() == R.id.payment_type){
			if(paymentJsonArray != null){
				Intent intent =new Intent(this, PaymentListActivityV2.class);
				intent.putExtra("data", paymentJsonArray.toString());
				startActivityForResult(intent, 2222);
			}
		}else if(v.getId() == R.id.submit){
			// Taps from a user who is not logged in do nothing here; a logged-in user pays with
			// the price and oid of the latest refresh.
			if (UserUtil.isLogin(this)) {
					submit();
			  }
		}
		else if(v.getId()==R.id.park_score_lin){
			// Same test the price response uses to disable the switch. With tb 0, or fb above tb
			// (for example tb 200, fb 300), a toast is shown; otherwise the price is recomputed
			// with the current checkState, which this tap does not change.
			if (totalBonus==0||bonusBalance>totalBonus) {
				Toast.makeText(this, R.string.park_payment_activity_v2_score_not_full, Toast.LENGTH_SHORT).show();
			}else {
				calculationOfPriceByScore(false);
			}
		}else if(v.getId()==R.id.park_close_lin){
			noVipCardRel.setVisibility(View.GONE);
		}else if(v.getId()==R.id.no_vip_card_message){
			// Both registration screens are started with code 500. onActivityResult reloads when
			// the result code is 500 and never compares the request code.
			if (ReleaseConfig.isOldLogin(this))
			{
				Intent intent=new Intent(this,MallVipRegisterOrBindActivity.class);
				intent.putExtra("isRegister", true);
				startActivityForResult(intent, 500);
			}else {
				Intent intent=new Intent(this,MallVipRegisterOrBindActivityV2.class);
				intent.putExtra("isRegister", true);
				startActivityForResult(intent, 500);
			}
		}
		
	}
	
	private void getParkFeeCouponList(){
		// The coupon request carries no parameters.
		Map<String, String> map = new HashMap<String, String> ();
		WebAPI.getInstance(this).requestPost(Constant.GET_PARK_FEE_COUPON_LIST, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Common.println(response);
				try {
					JSONObject jsonObject =new JSONObject(response);
					int m = jsonObject.optInt("m");
					if (m==1) {
						//初始化信息
						JSONArray jArray = jsonObject.optJSONArray("d");
						// The coupon section stays hidden when "m" is not 1 or "d" is missing or
						// empty.
						if (jArray!=null&&jArray.length()>0) {
							park_preferential_lin.setVisibility(View.VISIBLE);
							ParkPreferentialTicketsView ticketView = new ParkPreferentialTicketsView(ParkPaymentActivityV2.this);
							ticketView.getView(jArray, new ParkPreferentialTicketsView.IViewInitListener() {
								/**
								 * 填充视图
								 * @param mView
								 */
								@Override
								public void initView(View mView) {
									// Clearing first keeps a single ticket view in the container.
									park_preferential_view.removeAllViews();
									park_preferential_view.addView(mView);
								}
								/**
								 * 获取选择的条目信息
								 * @param jsonObject
								 */
								@Override
								public void selectItem(boolean isSelect,JSONObject jsonObject) {
									Common.println("isSelect:"+isSelect+"jsonObject:"+jsonObject);
									// Deselecting resets pcid to -1, which the price request then
									// leaves out.
									if (isSelect) {
										pcid = jsonObject.optInt("cid");
									}else{
										pcid = -1;
									}
									Common.println("pcid:"+pcid);
									calculationOfPriceByScore(false);
								}
							});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				if (error != null) {
					Common.println("error: " + error.getMessage());
				}
			}
		});
		
	}
	
	private void getPayList(){
		Map<String, String> map = new HashMap<String, String> ();
		// The returned "d" array feeds both the inline pay-way list and the full payment list
		// screen.
		map.put("sid", "0");
		map.put("pt", "5");
		WebAPI.getInstance(this).requestPost(Constant.GET_PAYTYPE, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Common.println(response);
				try {
					JSONObject jsonObject =new JSONObject(response);
					if (CheckCallback.checkHttpResult(ParkPaymentActivityV2.this,jsonObject)==1) {
						paymentJsonArray = jsonObject.optJSONArray("d");
						Common.println("paymentJsonArray = "+paymentJsonArray);
						payWayListView.initView(paymentJsonArray, new PayWayListView.PaymentTypeListener() {
							@Override
							public void onPaymentTypeListener(int paymentType) {
								Common.println("paymentType = "+paymentType);
								paymentTypeNumber = paymentType;
								
								// The chosen type drives checkState only when points pay is its
								// own method (points pay on, join off): SCORE_PAY_TYPE sends up=1
								// and any other type sends up=0. In join mode only the switch sets
								// it.
								if(config.isBonusPayParkFee()&&!config.isBonusJoinPayParkFee()){
									if (paymentType==PaymentV2.SCORE_PAY_TYPE) {
										checkState = true;
									}else {
										checkState = false;
									}
								}
								// Recomputing right away keeps the shown amounts in line with the
								// new type and checkState.
								calculationOfPriceByScore(false);
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				if (error != null) {
					Common.println("error: " + error.getMessage());
				}
			}
		});
	}

	private void getDataByParkNumber(){
		mLoadingView.setShowLoading(true);
		
		Map<String, String> map = new HashMap<String, String> ();
		if(!TextUtils.isEmpty(parkNumber)){
			map.put("cph", parkNumber);
		}
		if(!TextUtils.isEmpty(barcode)){
			map.put("barcode", barcode);
		}
		WebAPI.getInstance(this).requestPost(Constant.OARKING_PAYMENT, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Common.println(response);
				mLoadingView.setVisibility(View.GONE);
				try {
					JSONObject jsonObject =new JSONObject(response);
					if (CheckCallback.checkHttpResult(ParkPaymentActivityV2.this,jsonObject)==1) {
						//初始化信息
						JSONObject jo = jsonObject.optJSONObject("d");
						parkCarNumber .setText(jo.optString("ftn")+"："+jo.optString("ftv"));
						parkVipCardNumber.setText(getResources().getString(R.string.park_payment_activity_v2_vip_card_nums)+jo.optString("cn"));
						parkName = jo.optString("n");
						parkMyParkName.setText(jo.optString("n")+getResources().getString(R.string.park_payment_activity_v2_parking_lot)+jo.optString("f")+" "+jo.optString("cwh"));
						approachTime.setText(getResources().getString(R.string.park_payment_activity_v2_approach_time)+Common.formatDateTime(jo.optString("it"), "yyyy-MM-dd  HH:mm"));
						parkingTime.setText(getResources().getString(R.string.park_payment_activity_v2_parking_times)+Common.minuteToHour(jo.optInt("pt"),ParkPaymentActivityV2.this));
						String msg = jo.optString("msg");
						if (TextUtils.isEmpty(msg)) {
							msgText.setVisibility(View.GONE);
						}else {
							msgText.setVisibility(View.VISIBLE);
							msgText.setText(msg);
						}
					}else{
						mLoadingView.setMessage(CheckCallback.getMessage(ParkPaymentActivityV2.this,jsonObject));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				mLoadingView.setShowLoading(false);
			}
		});
	}
	
	/**
	 * Requests the fee with the current coupon and points choice, then updates totals, order id,
	 * submit state and the points widgets. isShow affects only the loading view: it is true on the
	 * first timed run and on a retry, and false for recalculations the user triggers.
	 */
	private void calculationOfPriceByScore(final boolean isShow){
		if(isShow)
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String> ();
		if(!TextUtils.isEmpty(parkNumber)){
			map.put("cph", parkNumber);
		}
		
		if(!TextUtils.isEmpty(barcode)){
			map.put("barcode", barcode);
		}
		
		// Coupon ids of 0 or less, including -1 for none, are not sent.
		if(pcid>0){
			map.put("pcid", ""+pcid);
		}
		map.put("up", checkState?"1":"0");
		WebAPI.getInstance(this).requestPost(Constant.PARK_GET_PAY_INFO, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Common.println("calculationOfPriceByScore"+response);
				if (isShow) {
					mLoadingView.setVisibility(View.GONE);
				}
				try {
					JSONObject jsonObject =new JSONObject(response);
					int m = jsonObject.optInt("m");
					if (m==1) {
						//初始化信息
						jsonObject = jsonObject.optJSONObject("d");
						// A total fee of 0 disables submit. A later refresh with a non-zero fee
						// enables it again.
						if (jsonObject.optDouble("tfee")==0) {
							submit.setEnabled(false);
							submit.setBackgroundResource(R.drawable.gray_radius_2);
						}else {
							submit.setEnabled(true);
							submit.setBackgroundDrawable(submitBackground);
						}
						// oid and price are replaced on every successful response, so submit
						// always uses the latest refresh.
						oid =jsonObject.optString("oid");
						price = jsonObject.optDouble("rfee");
						parkingTime.setText(mStringUtil.getString(R.string.park_payment_activity_v2_parking_time)+Common.minuteToHour(jsonObject.optInt("pt"),ParkPaymentActivityV2.this));
						// Each amount is shown as label, red number, unit. tfee is printed through
						// double-to-string while rfee is printed as the raw string.
						richPrice.setText(R.dimen.size_14,new String[]{
								mStringUtil.getString(R.string.park_payment_activity_v2_total_price),
								jsonObject.optDouble("tfee")+"",
								mStringUtil.getString(R.string.park_payment_activity_v2_currency_unit)},new int[]{
								R.color.text_333333,
								R.color.red_text,
								R.color.text_333333});
						richReequiredToPay.setText(R.dimen.size_14,new String[]{
						mStringUtil.getString(R.string.park_payment_activity_v2_need_to_pay),
								jsonObject.optString("rfee"),
								mStringUtil.getString(R.string.park_payment_activity_v2_currency_unit)},new int[]{
								R.color.text_333333,
								R.color.red_text,
								R.color.text_333333});
						vipState = jsonObject.optInt("iv");
						// For mall "112", a zero rfee disables submit even when tfee is non-zero;
						// it runs after the tfee check, so it takes effect last. For other mall
						// ids only tfee decides here.
						if(Common.getMid(ParkPaymentActivityV2.this).equals("112")){
							if(price==0){
								submit.setEnabled(false);
								submit.setBackgroundResource(R.drawable.gray_radius_2);
							}
						}
						if(vipState == 1&&config.isBonusPayParkFee()){
							totalBonus = jsonObject.optDouble("tb");
							bonusBalance = jsonObject.optDouble("fb");
							// In separate mode, an empty array is created if the type list has not
							// arrived, which also lets the payment type button open the list. The
							// score entry is added only when tb exceeds fb, for example tb 500 and
							// fb 300.
							if(config.isBonusPayParkFee()&&!config.isBonusJoinPayParkFee()){
								if(paymentJsonArray == null){
									paymentJsonArray  = new JSONArray();
								}
								if(totalBonus>bonusBalance){
									payWayListView.addScorePayment(""+String.valueOf(totalBonus),""+String.valueOf(bonusBalance));
								}
							}else if(config.isBonusPayParkFee()&&config.isBonusJoinPayParkFee()){
								parkScoreLin.setVisibility(View.VISIBLE);
								
								// In join mode the points row is shown. The switch is disabled
								// when tb is 0 or fb exceeds tb; otherwise the row shows fb and
								// fba with the currency unit, and the switch is enabled.
								if (totalBonus==0||bonusBalance>totalBonus) {
									mSwitchButton.setEnabled(false);
								}else {
									parkScore.setText(mStringUtil.getString(R.string.park_payment_activity_v2_vip_card)+jsonObject.optString("fb")+
												mStringUtil.getString(R.string.park_payment_activity_v2_score_voucher)+jsonObject.optString("fba")+mStringUtil.getString(R.string.park_payment_activity_v2_currency_unit));
										mSwitchButton.setEnabled(true);
								}
										
							}
						}else if(vipState ==0&&config.isBonusPayParkFee()){
							// A user without a card, when points pay is configured, sees the
							// banner that leads to card registration.
							noVipCardRel.setVisibility(View.VISIBLE);
						}
						
					}
					else{
						// When "m" is not 1, earlier totals stay in place and the server's message
						// goes to the loading view.
						mLoadingView.setMessage(CheckCallback.getMessage(ParkPaymentActivityV2.this,jsonObject));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				// On a network error the loading indicator is hidden and the previous values stay.
				mLoadingView.setShowLoading(false);
			}
		});
	}

	private void submit() {
		// Records the park pay action, then hands price, oid and payment type to ParkPay; a type
		// of -1 is passed unchanged if none was chosen.
		Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ParkPay, this.getLocalClassName());
		mParkPayment.newPayment(price, oid,paymentTypeNumber);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//选择支付方式后回调事件
		if(resultCode == PaymentListActivityV2.PAYMENT_SELECTED){
			Common.println("onActivityResult:" + resultCode+":data:"+data);
			// The selection is read through PaymentUtil from the stored payment array, not from
			// the returned intent.
			JSONObject payJsonObject = PaymentUtil.getSelectPayment(this, paymentJsonArray);
			paymentTypeText.setText(payJsonObject.optString("pn"));
			paymentTypeNumber = payJsonObject.optInt("pt");
		}
		else if(resultCode == BaiduPaymentWebViewActivity.BAI_DU_PAYMENT){
			if (data != null) {
				mParkPayment.baiduPayResult(data);
			}
		}else if(resultCode == 500){
			// After VIP registration the whole setup runs again, reloading the payment types,
			// coupons and the price.
			init();
		}
		
		else if (data!= null) {
			mParkPayment.unionPayResult(data);
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean checkState) {
		Common.println("checkState:"+checkState);
		// The parameter shadows the field; this line copies the switch state into the field sent
		// as "up".
		this.checkState = checkState;
		calculationOfPriceByScore(false);
	}
}
