/*
 * Shows a sale order awaiting payment, lets the user pick a payment type and pay, and counts down
 * to the moment the order lapses. onCreate wires SalePay to a result listener, then fires two
 * independent requests: getData fills the order fields and, when the response has a wait time,
 * starts the countdown runnable; getPayList loads the payment types and stores the current one in
 * paymnetType. pay() checks the expiry tag, the name and phone fields and the chosen type before
 * handing the order to SalePay. A successful payment triggers refreshOrderStatus, which opens the
 * order list through start() and finishes. The countdown, onDestroy and start() share mHandler and
 * each removes the same runnable to stop the ticks.
 */
package com.garravio.brinotra.sale;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.pay.PaymentListActivityV2;
import com.garravio.brinotra.pay.PaymentUtil;
import com.garravio.brinotra.pay.PaymentV2;
import com.garravio.brinotra.pay.SalePay;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.sale.MySaleMainActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.webview.BaiduPaymentWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalePayActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	/**
	 * Result code set when the order is cancelled, so the launching screen can tell a cancel apart
	 * from PaymentV2.PAYMENT_OK, which start() sets after a payment.
	 */
	public static final int CALCEN_ORDER = 5000;

	private Header mHeader;

	private TextView timeText, explanationText, nameText, submitText;

	private RelativeLayout nameLin;

	private TextView specificationText, priceText, numberText, totalPriceText,
			cartPriceText, paymentTypeText;

	private MyEditText nameEdit, phoneEdit;

	private LoadingView mLoadingView;

	/**
	 * oid and sid come from the launching intent, where sid defaults to -1 and overrides the 0
	 * here. paymnetType stays -1 until a payment type is picked, and pay() refuses to go on while
	 * it is -1. pid is filled from the pay info and passed to the details screen. elapsedSeconds
	 * is the offset in seconds that each countdown tick adds to the server time.
	 */
	private int oid = -1, paymnetType = -1, pid = -1, sid = 0, elapsedSeconds = 1;

	/**
	 * startDate is the order creation time "ct", currentDate the server time "dt", and endDate the
	 * deadline derived from startDate and the wait time, so the countdown measures against server
	 * time rather than the device clock.
	 */
	private Date startDate, endDate, currentDate;

	/**
	 * Payment types from the server's "d" array; null until getPayList succeeds.
	 */
	private JSONArray payJsonArray;

	private SalePay salePay;

	Handler mHandler = new Handler();
	/**
	 * Countdown tick: each run moves the server time one more second on and reschedules itself
	 * until the deadline is reached. Example: if "dt" is 10:00:00, the first tick shows the time
	 * left from 10:00:01, the second from 10:00:02, and so on.
	 */
	Runnable runnable = new Runnable() {
		public void run() {

			Calendar cal = Calendar.getInstance();
			cal.setTime(currentDate);
			// currentDate and endDate are set only when the response has "wt"; the tick is posted
			// only then.
			cal.add(Calendar.SECOND, elapsedSeconds);
			Date temp = cal.getTime();

			// An empty result from Common.countdown is handled the same way as a deadline that has
			// passed.
			String timeCountdown = Common.countdown(temp, endDate);
			String result = null;
			if (!TextUtils.isEmpty(timeCountdown)) {
				// Past the deadline, the submit button is greyed and tagged "false", which pay()
				// checks before refusing payment. The tick then stops without rescheduling itself.
				if (endDate.getTime() <= temp.getTime()) {
					submitText.setBackgroundResource(R.drawable.dark_gray_radius);
					submitText.setTag("false");
					result = "<font color=\"#FF0000\">00:00:00</font>"
							+ getResources()
									.getString(
											R.string.sale_pay_activity_completion_payment_canceled);
					mHandler.removeCallbacks(runnable);
				} else {
					result = "<font color=\"#FF0000\">" + timeCountdown
							+ "</font>"
							+ getResources().getString(
									R.string.sale_pay_activity_completion_payment_canceled);
					// Only this branch reposts, so the chain of ticks ends as soon as either
					// expiry branch runs.
					mHandler.postDelayed(this, 1000);
				}
			} else {
				submitText.setBackgroundResource(R.drawable.dark_gray_radius);
				submitText.setTag("false");
				result = "<font color=\"#FF0000\">00:00:00</font>"
						+ getResources()
								.getString(
										R.string.sale_pay_activity_completion_payment_canceled);
				mHandler.removeCallbacks(runnable);
			}

			timeText.setText(Html.fromHtml(result));

			// Incremented after every tick so the next run shows one more second elapsed.
			elapsedSeconds++;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sale_pay);

		oid = getIntent().getIntExtra("oid", -1);
		sid = getIntent().getIntExtra("sid", -1);

		// SalePay reports the outcome of the payment flow here. Only a successful payment leads
		// on, by asking the server for the order's new status; a failed one leaves the screen as
		// it is so the user can try again.
		salePay = new SalePay(this, new PaymentV2.IPaymentResultListener() {
			@Override
			public void paymentResult(int pt, boolean isPayOk, String oid) {
				Common.println("SalePayActivity:isPayOk:" + isPayOk);
				if (isPayOk) {
					refreshOrderStatus(oid);
				}
			}
		});

		// Views are looked up before listeners are set and before the request callbacks write into
		// them.
		getView();
		setOnClickListener();
		// The two requests run independently, so the order details and the payment list may arrive
		// in either order.
		getData();
		getPayList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops the countdown so that a pending tick cannot update the views of a destroyed
		// activity.
		mHandler.removeCallbacks(runnable);
	}

	private void getView() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText(R.string.sale_pay_activity_confirm_pay);
		mHeader.setRightText(R.string.sale_pay_activity_cancel_order);

		timeText = (TextView) findViewById(R.id.time);
		explanationText = (TextView) findViewById(R.id.explanation);
		nameText = (TextView) findViewById(R.id.name);
		nameLin = (RelativeLayout) findViewById(R.id.name_lin);

		specificationText = (TextView) findViewById(R.id.specification);
		priceText = (TextView) findViewById(R.id.price);
		numberText = (TextView) findViewById(R.id.number);
		totalPriceText = (TextView) findViewById(R.id.total_price);
		paymentTypeText = (TextView) findViewById(R.id.payment_type);
		cartPriceText = (TextView) findViewById(R.id.cart_price);

		nameEdit = (MyEditText) findViewById(R.id.name_edit);
		phoneEdit = (MyEditText) findViewById(R.id.phone_edit);
		submitText = (TextView) findViewById(R.id.cart_submit);

		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		// A retry after a failed load requests only the order details again; the payment list is
		// not fetched again.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getData();
			}
		});
	}

	private void setOnClickListener() {
		mHeader.setRightClickListener(this);
		mHeader.setLeftClickListener(this);
		submitText.setOnClickListener(this);
		nameLin.setOnClickListener(this);

		paymentTypeText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// new_back and new_share are the header's left and right buttons; the right one carries
		// the cancel-order label set in getView.
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.new_share) {
			cancelOrder();
		} else if (v.getId() == R.id.cart_submit) {
			pay();
		} else if (v.getId() == R.id.name_lin) {
			// Opens the product details for pid, which is still -1 if the pay info has not loaded
			// yet.
			Intent intent = new Intent(SalePayActivity.this,
					SaleDetailsActivityV3.class);
			intent.putExtra("pid", pid);
			startActivity(intent);
		} else if (v.getId() == R.id.payment_type) {
			// the payment list is only available once it has been loaded
			if (payJsonArray != null && payJsonArray.length() > 1) {
				Intent intent = new Intent(SalePayActivity.this,
						PaymentListActivityV2.class);
				intent.putExtra("data", payJsonArray.toString());
				// Request code 2222 is never checked on return; onActivityResult branches on the
				// result code alone.
				startActivityForResult(intent, 2222);
			}
		}
	}

	private void getPayList() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", "" + sid);
		// sid identifies the sale, and "pt" is always sent as 4.
		map.put("pt", "4");

		WebAPI.getInstance(this).requestPost(Constant.GET_PAYTYPE, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							int status = CheckCallback.checkHttpResult(
									SalePayActivity.this, json);
							// Only a status of 1 makes the payment-type row visible. On any other
							// status or a network error, paymnetType stays -1.
							if (status == 1) {
								paymentTypeText.setVisibility(View.VISIBLE);

								payJsonArray = json.optJSONArray("d");

								JSONObject obj = null;
								// With a single payment type there is nothing to choose, so the
								// row's drawables are removed and that type is used directly. The
								// click handler also ignores taps in this case.
								if (payJsonArray.length() == 1) {
									paymentTypeText
											.setCompoundDrawablesWithIntrinsicBounds(
													null, null, null, null);

									obj = payJsonArray.optJSONObject(0);
								} else {
									// With several types, PaymentUtil returns the selected one. If
									// it returns null, no type is set and pay() asks the user to
									// choose.
									obj = PaymentUtil.getSelectPayment(
											SalePayActivity.this, payJsonArray);
								}

								if (obj != null) {
									paymentTypeText.setText(obj.optString("pn"));
									paymnetType = obj.optInt("pt");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				});
	}

	private void getData() {
		mLoadingView.setShowLoading(true);

		Map<String, String> map = new HashMap<String, String>();
		map.put("oid", "" + oid);

		WebAPI.getInstance(this).requestPost(Constant.GET_PAY_INFO, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Common.println("getData:" + response);
						// The loading view is hidden on every response, before its status is
						// checked.
						mLoadingView.setVisibility(View.GONE);

						try {
							JSONObject json = new JSONObject(response);
							int status = CheckCallback.checkHttpResult(
									SalePayActivity.this, json);
							if (status == 1) {
								json = json.optJSONObject("d");
								pid = json.optInt("pid");

								String specification = "";

								// Builds the specification from "cl" and "sz": either value alone
								// when the other is empty, or both joined with "、". Example: cl
								// "A" and sz "B" give "A、B"; an empty cl with sz "B" gives "B".
								if (TextUtils.isEmpty(json.optString("cl"))) {
									specification = json.optString("sz");
								} else if (TextUtils.isEmpty(json
										.optString("sz"))) {
									specification = json.optString("cl");
								} else if (!TextUtils.isEmpty(json
										.optString("cl"))
										&& !TextUtils.isEmpty(json
												.optString("sz"))) {
									specification = json.optString("cl") + "、"
											+ json.optString("sz");
								}

								specificationText.setText(specification);

								explanationText.setText(json.optString("d"));
								nameText.setText(json.optString("n"));
								priceText.setText(json.optString("up"));
								numberText.setText(json.optString("c"));
								totalPriceText.setText(json.optString("tp")
										+ getResources()
												.getString(
														R.string.sale_pay_activity_yuan));
								cartPriceText.setText("￥"
										+ json.optString("tp"));

								nameEdit.setText(json.optString("un"));
								phoneEdit.setText(json.optString("mb"));

								// "wt" is the wait time passed to Common.getendDate together with
								// the creation time "ct". When it is absent, no deadline is set,
								// the countdown never starts and the submit button keeps its
								// state.
								String times = json.optString("wt");
								String ct = json.optString("ct");

								if (!TextUtils.isEmpty(times)) {

									startDate = Common.getDate(ct);
									String dt = json.optString("dt");
									currentDate = Common.getDate(dt);
									endDate = Common.getendDate(startDate,
											Integer.parseInt(times));
									// postAtTime takes an uptime in milliseconds. 1000 is normally
									// already past, so the first tick runs as soon as the main
									// thread is free.
									mHandler.postAtTime(runnable, 1000);
								}
							} else if (status == -2) {
								mLoadingView.setMessage(CheckCallback
										.getMessage(SalePayActivity.this, json));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// On a network failure, loading is switched off so that the loading view
						// can offer the retry set up in getView.
						mLoadingView.setShowLoading(false);
					}
				});
	}

	private void cancelOrder() {
		// The cancel action is logged before the request is sent, whether or not the server later
		// accepts it.
		Common.uploadBehavior(getApplicationContext(),
				UserActions.UserActionEnum.ProductOrderCancel, getLocalClassName());

		Map<String, String> map = new HashMap<String, String>();
		map.put("oid", "" + oid);
		WebAPI.getInstance(this).requestPost(Constant.SALE_CANCEL_ORDER, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Common.println(response);
						try {
							JSONObject json = new JSONObject(response);
							int status = CheckCallback.checkHttpResult(
									SalePayActivity.this, json);
							if (status == 1) {
								Toast.makeText(
										SalePayActivity.this,
										getResources()
												.getString(
														R.string.sale_pay_activity_cancel_order_success),
										Toast.LENGTH_LONG).show();
								// Only a confirmed cancel sets CALCEN_ORDER and closes the screen;
								// in every other case the user stays here.
								setResult(CALCEN_ORDER);

								finish();

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				});
	}

	/**
	 * The oid here is the string handed back by the payment listener, not the int field.
	 */
	private void refreshOrderStatus(String oid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("oid", oid);
		WebAPI.getInstance(this).requestPost(
				Constant.SALE_REFRESH_ORDER_STATUS, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Common.println(response);
						try {
							JSONObject json = new JSONObject(response);
							int status = CheckCallback.checkHttpResult(
									SalePayActivity.this, json);
							if (status == 1) {
								// "gs" is the order's payment status; start() treats 1 as paid.
								int gs = json.optInt("gs");
								start(gs);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				});
	}

	private void pay() {
		// The countdown writes the tag "false" once the order has lapsed.
		if (submitText.getTag().toString().equals("false")) {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.sale_pay_activity_order_overdue),
					Toast.LENGTH_LONG).show();
		} else {
			CheckParams checkNull = new CheckParams(SalePayActivity.this);
			// The && short-circuits, so the phone number is checked only after the name passes.
			boolean isOk = checkNull.isName(nameEdit.getText().toString(),
					nameEdit);
			if (isOk
					&& checkNull.isPhone(phoneEdit.getText().toString(),
							phoneEdit)) {
				if (paymnetType == -1) {
					Toast.makeText(
							this,
							getResources()
									.getString(
											R.string.sale_pay_activity_choose_one_pay_way),
							Toast.LENGTH_LONG).show();
				} else {
					Common.uploadBehavior(getApplicationContext(),
							UserActions.UserActionEnum.ProductPayBtn,
							getLocalClassName());

					// SalePay starts the payment for the chosen type. Its outcome returns through
					// the listener set in onCreate, and onActivityResult also forwards Baidu and
					// UnionPay results to it.
					salePay.payment("" + oid, nameEdit.getText().toString(),
							phoneEdit.getText().toString(), paymnetType);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result codes, not request codes, choose the branch. PAYMENT_SELECTED re-reads the choice
		// from the loaded list, BAI_DU_PAYMENT goes to the Baidu handling, and any other result
		// code with non-null data is passed to unionPayResult.
		if (resultCode == PaymentListActivityV2.PAYMENT_SELECTED) {
			JSONObject obj = PaymentUtil.getSelectPayment(this, payJsonArray);
			if (obj != null) {
				paymentTypeText.setText(obj.optString("pn"));
				paymnetType = obj.optInt("pt");
			}
		} else if (resultCode == BaiduPaymentWebViewActivity.BAI_DU_PAYMENT) {
			if (data != null) {
				salePay.baiduPayResult(data);
			}
		} else {
			if (data != null) {
				salePay.unionPayResult(data);
			}
		}
	}

	private void start(int gs) {
		Intent intent = new Intent(SalePayActivity.this,
				MySaleMainActivity.class);
		// If a MySaleMainActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP closes the
		// activities above it instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		if (gs == 1) {
			intent.putExtra("status", true);
		} else {
			intent.putExtra("status", false);
		}
		// PAYMENT_OK is set as this screen's result whatever gs is, because only a successful
		// payment reaches this point.
		setResult(PaymentV2.PAYMENT_OK);

		startActivity(intent);

		// The countdown is stopped before finishing so that no further tick runs.
		mHandler.removeCallbacks(runnable);
		finish();
	}
}
