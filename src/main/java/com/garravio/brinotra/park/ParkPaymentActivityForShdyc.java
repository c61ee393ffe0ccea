/*
 * Runs a parking fee payment screen. It loads the vehicle's parking record, then asks the server
 * for a fee breakdown and asks again each time a discount choice changes, and every minute while
 * the activity lives. The switches for the hyqy and tcq cuts, the points rows kept in bsArray and
 * the exchange code are all sent as parameters to calculationOfPriceByScore. Its response sets
 * price and oid, which submit hands to ParkPay. A successful payment triggers a status refresh and
 * then the processing screen, whose result closes this screen.
 */
package com.garravio.brinotra.park;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.ParkData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.pay.ParkPay;
import com.garravio.brinotra.pay.PayWayListView;
import com.garravio.brinotra.pay.PaymentListActivityV2;
import com.garravio.brinotra.pay.PaymentUtil;
import com.garravio.brinotra.pay.PaymentV2;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.StringUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.webview.BaiduPaymentWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.switchbutton.SwitchButton;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click and switch listener for its own views, so onClick and onCheckedChanged pick
 * the action by view id.
 */
public class ParkPaymentActivityForShdyc extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	private SwitchButton parkTicketCutSwitch, vipCutSwitch;
	private TextView submit;
	private Drawable submitBackground;
	private LinearLayout park_preferential_lin,park_preferential_view;

	private TextView parkCarNumber, approachTime, parkingTime,
			parkCarDiscount, parkingCost, totalSale, finalCost, vipCutDown,
			parkTicketCutDown, exchangeCodeUse;
	private EditText exchangeCodeEdit;
	private RelativeLayout vipCutDownLayout, parkTicketCutDownLayout;
	private PayWayListView payWayListView;

	private Header mHeader;
	private ParkPay mParkPayment;

	/**
	 * Plate number from the launching intent. It is null if the extra is absent, and it is sent as
	 * cph only when non-empty.
	 */
	private String parkNumber = "";

	/**
	 * Amount sent to ParkPay on submit, taken from the rfee field of the latest fee response.
	 */
	private Double price = 0.0;// 最终支付价格
	/**
	 * Upper limit from dksx. The hyqy and tcq cuts plus the selected points rows must not exceed
	 * it, or a limit dialog is shown.
	 */
	private Double deductionMoneyMAX = 0.0;// 最大抵扣金额
	/**
	 * tcq and hyqy hold the latest server amounts for the two switch-controlled cuts. A value of
	 * zero hides the matching row.
	 */
	private Double tcq = 0.0;
	private Double hyqy = 0.0;
	private String pointDeduction = "";
	/**
	 * Stays -1 until the payment list view or the payment chooser reports a type.
	 */
	private int paymentTypeNumber = -1;// 支付类型
	private boolean vipCutState = false, parkTicketCutState = false;
	/**
	 * Order id from the latest fee response. It stays "-1" until the first successful response, so
	 * submit before then sends that value.
	 */
	private String oid = "-1";
	private String exchangeCode = "";
	/**
	 * Payment types from the server. It stays null until getPayList succeeds, and the payment_type
	 * click does nothing while it is null.
	 */
	private JSONArray paymentJsonArray;
	private LoadingDialog dialog;

	/**
	 * True until the first fee response arrives. While it is true, no loading dialog is shown, and
	 * the first response may switch on the hyqy cut by default.
	 */
	private boolean isFirst = true;

	private StringUtil mStringUtil;

	public LoadingView mLoadingView;

	/**
	 * Points deduction rows from the bs field. Their status flags record which rows are selected
	 * and are read by isCostExcess.
	 */
	private JSONArray bsArray = new JSONArray();

	private Handler handler = new Handler();

	/**
	 * Recalculates the fee, then reschedules itself on the main-thread handler, so the figures
	 * refresh every 60 seconds until onDestroy removes it.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			calculationOfPriceByScore();
			handler.postDelayed(this, 1000 * 60);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_parking_payment_shdyc);
		mStringUtil = StringUtil.getInstance(this);
		parkNumber = getIntent().getStringExtra("parkNumber");
		// When ParkPay reports a successful payment, the order status is refreshed with the oid it
		// returns. Failed payments are ignored here.
		mParkPayment = new ParkPay(this, new PaymentV2.IPaymentResultListener() {
			@Override
			public void paymentResult(int payType, boolean isPayOk, String oid) {
				if (isPayOk) {
					refreshStatus(oid);
				}
			}
		});
		init();
	}

	/**
	 * Binding views must happen before listeners are attached. Calling runnable.run() directly
	 * performs the first fee calculation at once and starts the one-minute cycle.
	 */
	private void init() {
		getViews();
		setOnCilckListener();
		getPayList();
		runnable.run();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the callback stops the self-rescheduling runnable, which would otherwise keep
		// posting fee requests after the screen is gone.
		handler.removeCallbacks(runnable);
	}

	/**
	 * Posts the paid oid to the refresh endpoint. On a success code it opens the processing screen
	 * with request code 200 and marks this screen's result as 200 in advance. Errors are only
	 * logged.
	 */
	private void refreshStatus(final String oid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("oid", oid);
		WebAPI.getInstance(ParkPaymentActivityForShdyc.this).requestPost(
				Constant.REFRESH_PARKORDER_STATUS, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						Common.println(arg0);
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							if (CheckCallback.checkHttpResult(
									ParkPaymentActivityForShdyc.this,
									jsonObject) == 1) {
								Intent intent = new Intent(
										ParkPaymentActivityForShdyc.this,
										ParkPaymentProcessingActivity.class);
								intent.putExtra("oid", oid);
								intent.putExtra("parkNumber", parkNumber);
								startActivityForResult(intent, 200);
								setResult(200);
							}

						} catch (JSONException e) {

							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null) {
							Common.println("error: " + error.getMessage());
						}
					}
				});
	}

	/**
	 * Binds every view, starts both switches unchecked and issues the first parking record
	 * request. The load-fail view retries that same request.
	 */
	private void getViews() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText(R.string.park_parking_payment_shdyc_parking_payment);
		mHeader.setLeftClickListener(this);

		parkTicketCutSwitch = (SwitchButton) findViewById(R.id.park_ticket_cut_switch);
		vipCutSwitch = (SwitchButton) findViewById(R.id.vip_cut_switch);
		parkTicketCutSwitch.setChecked(false);
		vipCutSwitch.setChecked(false);
		approachTime = (TextView) findViewById(R.id.approach_time);
		parkingTime = (TextView) findViewById(R.id.parking_time);
		parkCarDiscount = (TextView) findViewById(R.id.park_car_discount);
		parkingCost = (TextView) findViewById(R.id.parking_cost);
		totalSale = (TextView) findViewById(R.id.total_sale);
		finalCost = (TextView) findViewById(R.id.final_cost);
		vipCutDown = (TextView) findViewById(R.id.vip_cut_down);
		parkTicketCutDown = (TextView) findViewById(R.id.park_ticket_cut_down);

		exchangeCodeUse = (TextView) findViewById(R.id.exchange_code_use);
		exchangeCodeEdit = (EditText) findViewById(R.id.exchange_code);

		vipCutDownLayout = (RelativeLayout) findViewById(R.id.vip_cut_down_layout);
		parkTicketCutDownLayout = (RelativeLayout) findViewById(R.id.park_ticket_cut_down_layout);
		payWayListView = (PayWayListView) findViewById(R.id.my_sale_details_v2_pay_way_list_view);
		submit = (TextView) findViewById(R.id.submit);
		// The original submit background is kept so that it can be restored after a zero total has
		// swapped in the gray one.
		submitBackground = submit.getBackground();
		park_preferential_lin = (LinearLayout) findViewById(R.id.park_preferential_lin);
		park_preferential_view = (LinearLayout) findViewById(R.id.park_preferential_view);
		
		parkCarNumber = (TextView) findViewById(R.id.park_car_number);

		mLoadingView = (LoadingView) findViewById(R.id.loadingview);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
		getData();
	}

	/**
	 * The header's right click goes through onClick as well, where only the listed ids trigger an
	 * action.
	 */
	private void setOnCilckListener() {
		parkTicketCutSwitch.setOnCheckedChangeListener(this);
		vipCutSwitch.setOnCheckedChangeListener(this);
		submit.setOnClickListener(this);
		exchangeCodeUse.setOnClickListener(this);
		mHeader.setRightClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.payment_type) {
			if (paymentJsonArray != null) {
				Intent intent = new Intent(this, PaymentListActivityV2.class);
				intent.putExtra("data", paymentJsonArray.toString());
				// Request code 2222 for the payment chooser. Its result is recognised in
				// onActivityResult by the PAYMENT_SELECTED result code.
				startActivityForResult(intent, 2222);
			}
		} else if (v.getId() == R.id.submit) {
			if (UserUtil.isLogin(this)) {
				submit();
			}
		} else if (v.getId() == R.id.exchange_code_use) {
			if (TextUtils.isEmpty(exchangeCodeEdit.getText().toString())) {
				Toast.makeText(this,
						R.string.park_parking_payment_shdyc_input_exhcange_code,
						Toast.LENGTH_SHORT).show();
			} else {
				String code = exchangeCodeEdit.getText().toString();
				// The switches and points selections are cleared before the code is stored. If
				// unchecking a switch goes through onCheckedChanged, that handler empties
				// exchangeCode and the edit box, so both are assigned again afterwards and the
				// recalculation sends the code as dhm.
				cleanVipCut();
				exchangeCode = code;
				exchangeCodeEdit.setText(code);
				calculationOfPriceByScore();
			}
		}
	}

	// 如果是兑换券，停车券和会员卷要清除状态
	private void cleanVipCut() {
		// Resets both cut flags and the points deduction so the next fee request carries only the
		// exchange code. Every bsArray row gets status false, which isCostExcess then ignores.
		parkTicketCutSwitch.setChecked(false);
		vipCutSwitch.setChecked(false);
		vipCutState = false;
		parkTicketCutState = false;
		pointDeduction = "";
		if (bsArray != null && bsArray.length() > 0) {
			for (int i = 0; i < bsArray.length(); i++) {
				try {
					bsArray.optJSONObject(i).put("status", false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取支付类型
	 */
	private void getPayList() {
		// Asks for the available payment types with fixed sid and pt values. On success the list
		// view is built from the d array and reports the chosen type back.
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", "0");
		map.put("pt", "5");
		WebAPI.getInstance(ParkPaymentActivityForShdyc.this).requestPost(
				Constant.GET_PAYTYPE, map, new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						Common.println(arg0);
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							if (CheckCallback.checkHttpResult(
									ParkPaymentActivityForShdyc.this,
									jsonObject) == 1) {
								paymentJsonArray = jsonObject.optJSONArray("d");
								Common.println("paymentJsonArray = "
										+ paymentJsonArray);
								payWayListView
										.initView(
												paymentJsonArray,
												new PayWayListView.PaymentTypeListener() {
													@Override
													public void onPaymentTypeListener(
															int paymentType) {
														Common.println("paymentType = "
																+ paymentType);
														// The type picked in the list view replaces any
														// earlier choice, including one from the chooser
														// screen.
														paymentTypeNumber = paymentType;
													}
												});
							}

						} catch (JSONException e) {

							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null) {
							Common.println("error: " + error.getMessage());
						}
					}
				});

	}

	private void getData() {
		getDataByParkNumber();
	}

	/**
	 * Loads the parking record for the header rows. The loading view is hidden on any response,
	 * and a non-success code leaves the server's message on it for the retry click.
	 */
	private void getDataByParkNumber() {

		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		// Without a plate number the request goes out with no cph, and the server decides which
		// record to return.
		if (!TextUtils.isEmpty(parkNumber)) {
			map.put("cph", parkNumber);
		}
		WebAPI.getInstance(ParkPaymentActivityForShdyc.this).requestPost(
				Constant.OARKING_PAYMENT, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						Common.println(arg0);
						mLoadingView.setVisibility(View.GONE);
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							if (CheckCallback.checkHttpResult(
									ParkPaymentActivityForShdyc.this,
									jsonObject) == 1) {
								// The plate is stored through ParkData only after the server
								// accepts it.
								if (!TextUtils.isEmpty(parkNumber)) {
									ParkData.setCarNumber(
											ParkPaymentActivityForShdyc.this,
											parkNumber);
								}
								JSONObject jo = jsonObject.optJSONObject("d");
								// The label and value come from the ftn and ftv fields, joined by
								// a full-width colon.
								parkCarNumber.setText(jo.optString("ftn") + "："
										+ jo.optString("ftv"));
								// 入场时间
								approachTime.setText(mStringUtil
										.getString(R.string.park_parking_payment_shdyc_start_parking_time)
										+ Common.formatDateTime( jo.optString("it"),
														"yyyy-MM-dd  HH:mm"));
								// 停车时长
								parkingTime
										.setText(mStringUtil
												.getString(R.string.park_parking_payment_shdyc_parking_time)
												+ Common.minuteToHour(
														jo.optInt("pt"),
														ParkPaymentActivityForShdyc.this));

							} else {
								mLoadingView.setMessage(CheckCallback
										.getMessage(
												ParkPaymentActivityForShdyc.this,
												jsonObject));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// A network failure only stops the loading animation, so the view stays in
						// place for a retry.
						mLoadingView.setShowLoading(false);
					}
				});

	}

	/**
	 * 根据积分和优惠码计算停车费
	 */
	private void calculationOfPriceByScore() {
		// Builds parameters from the current state. Optional fields are added only when non-empty:
		// cph for the plate, up for points and dhm for the exchange code. The two cut flags are
		// always sent as "1" or "0".
		Map<String, String> map = new HashMap<String, String>();
		if (!TextUtils.isEmpty(parkNumber)) {
			map.put("cph", parkNumber);
		}
		if (!TextUtils.isEmpty(pointDeduction)) {
			map.put("up", pointDeduction);
		}
		if (!TextUtils.isEmpty(exchangeCode)) {
			map.put("dhm", exchangeCode);
		}
		map.put("pcid", parkTicketCutState ? "1" : "0");
		map.put("ds", vipCutState ? "1" : "0");

		// A blocking loading dialog appears for every request after the first, unless the activity
		// is finishing.
		if (!isFirst && !isFinishing()) {
			dialog = new LoadingDialog();
			dialog.progressDialogShowIsCancelable(this);
		}
		WebAPI.getInstance(ParkPaymentActivityForShdyc.this).requestPost(
				Constant.PARK_GET_PAY_INFO, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						Common.println("calculationOfPriceByScore" + arg0);
						if (dialog != null && !isFinishing()) {
							dialog.progressDialogClose();
						}
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							// Only m equal to 1 updates the screen. Any other value leaves the
							// previous figures, price and oid unchanged.
							int m = jsonObject.optInt("m");
							if (m == 1) {
								jsonObject = jsonObject.optJSONObject("d");
								Double totalPrice = Common
										.twoDecimal(jsonObject
												.optDouble("tfee"));
								// Example: a tfee of 20.00 and an rfee of 12.00 show a parking
								// cost of 20.0, a final cost of 12.0 and a total sale of 8.0.
								price = Common.twoDecimal(jsonObject
										.optDouble("rfee"));
								// A zero total leaves nothing to pay, so submit is disabled.
								// A non-zero total enables it again.
								if (totalPrice == 0.00) {
									submit.setEnabled(false);
									submit.setBackgroundResource(R.drawable.gray_radius_2);
								} else {
									submit.setEnabled(true);
									submit.setBackgroundDrawable(submitBackground);
								}
								// 抵扣上限
								deductionMoneyMAX = Common.twoDecimal(jsonObject.optDouble("dksx"));
								// 线上优惠
								parkCarDiscount
										.setText(mStringUtil
												.getString(R.string.park_parking_payment_shdyc_online_count)
												+ Common.twoDecimal(jsonObject.optDouble("zxzk"))
												+ mStringUtil
														.getString(R.string.park_parking_payment_shdyc_currency_unit));
								// 订单id
								oid = jsonObject.optString("oid");
								// 停车时长
								parkingTime
										.setText(mStringUtil
												.getString(R.string.park_parking_payment_shdyc_parking_time)
												+ Common.minuteToHour(
														jsonObject.optInt("pt"),
														ParkPaymentActivityForShdyc.this));
								// 最终消费
								finalCost
										.setText(price
												+ mStringUtil
														.getString(R.string.park_parking_payment_shdyc_currency_unit));
								// 停车费 订单总计
								parkingCost
										.setText(totalPrice
												+ mStringUtil
														.getString(R.string.park_parking_payment_shdyc_currency_unit));
								// 总优惠
								totalSale
										.setText(totalPrice
												- price
												+ mStringUtil
														.getString(R.string.park_parking_payment_shdyc_currency_unit));

								// tcq and hyqy are refreshed from every response and are the
								// amounts getVipAndParkTicketCut adds up.
								tcq = Common.twoDecimal(jsonObject
										.optDouble("tcq"));
								hyqy = Common.twoDecimal(jsonObject
										.optDouble("hyqy"));
								// 会员卷
								vipCutDown
										.setText(mStringUtil
												.getString(R.string.park_parking_payment_shdyc_bingfen_card)
												+ String.valueOf(hyqy)
												+ mStringUtil
														.getString(R.string.park_parking_payment_shdyc_currency_unit));
								// 停车券
								parkTicketCutDown
										.setText(mStringUtil
												.getString(R.string.park_parking_payment_shdyc_parking_counpon)
												+ String.valueOf(tcq)
												+ mStringUtil
														.getString(R.string.park_parking_payment_shdyc_currency_unit));

								if (tcq == 0.00) {
									parkTicketCutDownLayout
											.setVisibility(View.GONE);
								} else {
									parkTicketCutDownLayout
											.setVisibility(View.VISIBLE);
								}
								if (hyqy == 0.00) {
									vipCutDownLayout.setVisibility(View.GONE);
								} else {
									vipCutDownLayout.setVisibility(View.VISIBLE);
								}
								JSONArray array = jsonObject.optJSONArray("bs");
								if(array!=null){
									// A non-null bs list replaces the local one only when one of
									// the two is empty. Otherwise the local array, with its status
									// flags, is kept across recalculations. A missing bs field
									// empties it.
									if(bsArray.length() == 0 || array.length() == 0){
										bsArray = array;
									}
								}else{
									bsArray = new JSONArray();
								}
								Common.println("bsArray == " + bsArray);
								// Runs only once. With a hyqy of 5.0 and a limit of 10.0, the hyqy
								// switch is turned on and its flag set, and the total sale text is
								// rewritten with hyqy subtracted as well.
								if (isFirst) {
									isFirst = false;
									// 默认使用会员卷
									if (hyqy <= deductionMoneyMAX && hyqy > 0) {
										vipCutState = true;
										vipCutSwitch.setChecked(true);
										// 总优惠
										totalSale.setText(totalPrice
												- price
												- hyqy
												+ mStringUtil
														.getString(R.string.park_parking_payment_shdyc_currency_unit));
									}
								}
							
								// The whole discount section is hidden only when there are no tcq,
								// no hyqy and no points rows.
								if (tcq == 0 && hyqy == 0 && bsArray.length()==0) {
									park_preferential_lin.setVisibility(View.GONE);
								}else{
									park_preferential_lin.setVisibility(View.VISIBLE);
								}

								// The points rows view is rebuilt from bsArray on each successful
								// response and replaces whatever the container held.
								new ParkPointItemViewForShdyc(ParkPaymentActivityForShdyc.this).
								getView(bsArray, new ParkPointItemViewForShdyc.IViewInitListener() {

									@Override
									public void initView(View view) {
										
										park_preferential_view.removeAllViews();
										park_preferential_view.addView(view);
									}

									@Override
									public void selectItem(boolean isSelect,JSONObject ob,JSONArray jsonArray) {
										Common.println("isSelect:" +isSelect +"jsonArray:"+jsonArray);
										// The array passed back by the item view becomes the local
										// one. Choosing a points row clears any exchange code
										// before the recalculation, so points and code are not
										// sent together.
										bsArray = jsonArray;
										if(isSelect){
											pointDeduction = ob.optString("jifen");
										}else{
											pointDeduction = "";
										}
										exchangeCodeEdit.setText("");
										exchangeCode = "";
										Common.println("pointDeduction:" +pointDeduction);
										calculationOfPriceByScore();
									}

									@Override
									public boolean isCostExcess(Double jine) {
										// Checks a row's jine before it is selected. With hyqy 5.0
										// switched on, tcq 3.0 switched on and a jine of 3.0, the
										// sum of 11.0 exceeds a limit of 10.0, so the limit dialog
										// is shown and true is returned.
										if(getVipAndParkTicketCut() + jine > deductionMoneyMAX){
											LoadingDialog dialog = new LoadingDialog();
											dialog.alertDialog(ParkPaymentActivityForShdyc.this,
													mStringUtil.getString(R.string.park_parking_payment_shdyc_promotion_limit)
													+ deductionMoneyMAX
													+ mStringUtil.getString(R.string.park_parking_payment_shdyc_currency_unit),
													mStringUtil
															.getString(R.string.park_parking_payment_shdyc_confirm));
											return true;
										}else{
											return false;
										}
									}
									
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// On a failed request the loading dialog is closed, and the figures from
						// the previous response stay on screen.
						if (dialog != null && !isFinishing()) {
							dialog.progressDialogClose();
						}
					}
				});

	}

	/**
	 * Sums only the switched-on cuts. For example, hyqy on at 5.0 and tcq off give 5.0, and both
	 * on with tcq 3.0 give 8.0.
	 */
	private Double getVipAndParkTicketCut() {
		Double cut = 0.0;
		if (vipCutState) {
			cut += hyqy;
		}
		if (parkTicketCutState) {
			cut += tcq;
		}
		return cut;
	}

	/**
	 * 检查总优惠金额有没有超出抵扣上限
	 */
	private boolean isCostExcess() {
		// Adds the jine of every bsArray row whose status is true to the switch cuts. Rows without
		// a status key count as unselected.
		Double jine = 0.0;
		boolean status = false;
		Double allDiscount = getVipAndParkTicketCut();
		if (bsArray != null && bsArray.length() > 0) {
			for (int i = 0; i < bsArray.length(); i++) {
				if (bsArray.optJSONObject(i).has("status")) {
					boolean rowStatus = bsArray.optJSONObject(i).optBoolean(
							"status");
					if (rowStatus) {
						jine = Common.twoDecimal(bsArray.optJSONObject(i)
								.optDouble("jine"));
						allDiscount += jine;
					}
				}
			}
		}

		// Equality with the limit is allowed. Example: 5.0 + 3.0 + 4.0 = 12.0 against a limit of
		// 10.0 shows the dialog and returns true.
		if (allDiscount > deductionMoneyMAX) {
			status = true;
			LoadingDialog dialog = new LoadingDialog();
			dialog.alertDialog(this, mStringUtil
					.getString(R.string.park_parking_payment_shdyc_promotion_limit)
					+ deductionMoneyMAX
					+ mStringUtil
							.getString(R.string.park_parking_payment_shdyc_currency_unit),
					mStringUtil
							.getString(R.string.park_parking_payment_shdyc_confirm));
		}

		return status;
	}

	private void submit() {
		Common.uploadBehavior(getApplicationContext(),
				UserActions.UserActionEnum.ParkPay, getLocalClassName());
		// Uses the price and oid from the most recent successful fee response together with the
		// current payment type, which may still be -1.
		mParkPayment.newPayment(price,oid, paymentTypeNumber);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes, not request codes, choose the branch. This is why the processing screen's
		// 200 and the chooser's PAYMENT_SELECTED are both handled here.
		super.onActivityResult(requestCode, resultCode, data);
		Common.println("resultCode:" + resultCode);
		if (resultCode == 200) {
			// Passes 200 on to this screen's caller and closes it once the processing screen
			// reports completion.
			setResult(200);
			finish();
		} else if (resultCode == PaymentListActivityV2.PAYMENT_SELECTED) {
			Common.println("onActivityResult:" + resultCode + ":data:" + data);
			// Reads the selection back through PaymentUtil from the stored payment list and takes
			// its pt field.
			paymentTypeNumber = PaymentUtil.getSelectPayment(this,
					paymentJsonArray).optInt("pt");
		} else {
			if (resultCode == BaiduPaymentWebViewActivity.BAI_DU_PAYMENT) { // 百度支付
				if (data != null) {
					mParkPayment.baiduPayResult(data);
				}
			} else { // 银联支付
				// Any other result code with data is handed to ParkPay as a union payment result.
				// A null intent is ignored.
				if (data != null) {
					mParkPayment.unionPayResult(data);
				}
			}

		}
	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean checkState) {
		Common.println("checkState:" + checkState);
		if (arg0.getId() == R.id.vip_cut_switch) {
			vipCutState = checkState;
			if (vipCutState && isCostExcess()) {
				vipCutState = false;
				vipCutSwitch.setChecked(false);
			}else{
				calculationOfPriceByScore();
			}
		} else if (arg0.getId() == R.id.park_ticket_cut_switch) {
			parkTicketCutState = checkState;
			if (parkTicketCutState && isCostExcess()) {
				parkTicketCutState = false;
				parkTicketCutSwitch.setChecked(false);
			}else{
				calculationOfPriceByScore();
			}
		}
		// Any switch change drops the exchange code after the recalculation request has been
		// built, so that request may still carry the old dhm while the next one does not.
		exchangeCodeEdit.setText("");
		exchangeCode = "";
	}
}
