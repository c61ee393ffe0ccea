/*
 * Shows the outcome of a parking-fee payment for one order, which is identified by the plate
 * number and/or order id passed in the launching intent. onCreate binds the views and posts to the
 * pay-result endpoint. The response fills the detail labels and picks one of three states:
 * pending, failed or succeeded. That state is recorded as a string tag on the action button, and
 * onClick reads the tag back. In the pending state a tap re-queries the server. In the succeeded
 * state a tap opens the invoice screen, or first requests an invoice through getInvoice. plid is
 * state shared by getData, getInvoice and onClick.
 */
package com.garravio.brinotra.park;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.ParkData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.action.UserActions.UserActionEnum;
import com.garravio.brinotra.user.park.MyParkInvoiceActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.StringUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ParkPaymentDetailsActivity extends BaseActivity implements OnClickListener {

	private Header mHeader;
	private TextView parkNameText;
	private TextView parkNumberText;
	private TextView enteredTimeText;
	private TextView paymentTimeText;
	private TextView parkTimeText;
	private TextView totalPriceText;
	private TextView titlePaymentStatusText;
	private TextView paymentStatusText;
	private TextView ticketsText;
	private TextView scoreText;
	private TextView actualPriceText;
	private TextView btnStatusText;
	private ImageView paymentStatusImg;
	private TextView messageText;
	public LoadingView mLoadingView;
	private StringUtil mStringUtil;
	/**
	 * Query keys used by both getData and getInvoice; each request sends only the keys that are
	 * non-empty.
	 */
	private String parkNumber = "";
	private String oid = "";
	private LoadingDialog dialog;
	/**
	 * Invoice id from the server; 0 until a succeeded result or getInvoice stores a value. A
	 * positive value makes the button open MyParkInvoiceActivity directly.
	 */
	private int plid = 0;
	/**
	 * Dialog for user-started refreshes; a new one is created on each getData(true).
	 */
	private LoadingDialog refreshDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_payment_details_activity);
		mStringUtil = StringUtil.getInstance(this);
		// getStringExtra returns null when the extra is absent, which replaces the "" default; the
		// later TextUtils.isEmpty checks accept null.
		parkNumber = getIntent().getStringExtra("parkNumber");
		oid = getIntent().getStringExtra("oid");
		getView();
	}

	private void getView() {
		mHeader = (Header)findViewById(R.id.header);
		mHeader.setHeaderText(R.string.park_payment_details_activity_payment_detail);
		messageText = (TextView)findViewById(R.id.message);
		parkNameText = (TextView)findViewById(R.id.park_name);
		parkNumberText = (TextView)findViewById(R.id.park_number);
		titlePaymentStatusText = (TextView)findViewById(R.id.title_payment_status);
		enteredTimeText = (TextView)findViewById(R.id.entered_time);
		paymentTimeText = (TextView)findViewById(R.id.payment_time);
		parkTimeText = (TextView)findViewById(R.id.park_time);
		totalPriceText = (TextView)findViewById(R.id.total_price);
		paymentStatusText = (TextView)findViewById(R.id.payment_status);
		ticketsText = (TextView)findViewById(R.id.tickets);
		scoreText = (TextView)findViewById(R.id.score);
		actualPriceText = (TextView)findViewById(R.id.actual_price);
		btnStatusText = (TextView)findViewById(R.id.btn_status);
		paymentStatusImg = (ImageView)findViewById(R.id.title_payment_status_img);
		mLoadingView = (LoadingView)findViewById(R.id.loadingview);
		// Retrying after a failed first load uses the full-screen loader again, not the refresh
		// dialog.
		mLoadingView.setOnLoadFailClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getData(false);
			}
		});
		// The request only queues here; the views are filled later, when the response callback
		// runs.
		getData(false);
		setOnClickListener();
	}
	
	private void setOnClickListener(){
		mHeader.setLeftClickListener(this);
		btnStatusText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		}else if (v.getId() == R.id.btn_status) {
			// tag "1": payment succeeded, invoice action; tag "0": payment pending, refresh
			if (v.getTag().toString().equals("1")) {
				// A positive plid, from an earlier result or invoice request, means the invoice
				// screen can open at once. Otherwise getInvoice asks the server for one.
				if (plid>0) {
					Intent intent = new Intent(this, MyParkInvoiceActivity.class);
					intent.putExtra("plid", plid);
					startActivity(intent);
				}else
					getInvoice();
			}else if (v.getTag().toString().equals("0")) {
				// A pending payment is re-queried with the cancellable dialog. A "-1" tag (failed)
				// matches no branch, and that button is hidden anyway.
				getData(true);
			}
		}
	}

	/**
	 * isRefresh chooses the progress UI: true shows a cancellable LoadingDialog, false uses the
	 * full-screen LoadingView. Both the success and the error callbacks close whichever one was
	 * chosen.
	 */
	private void getData(final boolean isRefresh){
		if (isRefresh) {
			refreshDialog= new LoadingDialog();
			refreshDialog.progressDialogShowIsCancelable(this, mStringUtil.getString(R.string.park_payment_details_activity_refreshing), new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Cancelling only closes the dialog; the request keeps running, and its
					// response still updates the views.
					refreshDialog.progressDialogClose();
				}
			});
		}else 
			mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		// With both keys empty, the request goes out with an empty map.
		if (!TextUtils.isEmpty(parkNumber))
			map.put("cph", parkNumber);
		if (!TextUtils.isEmpty(oid))
			map.put("oid", oid);
		WebAPI.getInstance(this).requestPost(Constant.GET_PARK_FEE_PAY_RESULT, map, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (isRefresh)
					refreshDialog.progressDialogClose();
				else
					mLoadingView.setVisibility(View.GONE);
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Only a result of 1 renders details. Any other result shows the server
					// message on the loading view, and only on the first load.
					int m = CheckCallback.checkHttpResult(ParkPaymentDetailsActivity.this, jsonObject);
					if (m == 1) {
						// The payload is read with opt* calls, so a missing field gives "" or 0
						// instead of throwing.
						jsonObject = jsonObject.optJSONObject("d");
						parkNameText.setText(jsonObject.optString("pn"));
						// Every detail row is made visible first, because an earlier load may have
						// hidden it; each row is hidden again below when its field is empty.
						enteredTimeText.setVisibility(View.VISIBLE);
						paymentTimeText.setVisibility(View.VISIBLE);
						parkTimeText.setVisibility(View.VISIBLE);
						totalPriceText.setVisibility(View.VISIBLE);
						ticketsText.setVisibility(View.VISIBLE);
						scoreText.setVisibility(View.VISIBLE);
						actualPriceText.setVisibility(View.VISIBLE);
						// The plate number wins over the receipt number: with cph "A1" and tn "9",
						// the plate label and "A1" are shown.
						if (!TextUtils.isEmpty(jsonObject.optString("cph"))) 
							parkNumberText.setText(mStringUtil.getString(R.string.park_payment_details_activity_plate_num) + jsonObject.optString("cph"));
						else if (!TextUtils.isEmpty(jsonObject.optString("tn"))) 
							parkNumberText.setText(mStringUtil.getString(R.string.park_payment_details_activity_receipt_num) + jsonObject.optString("tn")); 
						// When Common.getMid returns "112" and tn is present, the parking-number
						// label replaces whatever was set above, even if cph was set.
						if (Common.getMid(ParkPaymentDetailsActivity.this).equals("112")&&!TextUtils.isEmpty(jsonObject.optString("tn"))) {
							parkNumberText.setText(mStringUtil.getString(R.string.park_payment_details_activity_parking_num) + jsonObject.optString("tn"));
						}
						if(!TextUtils.isEmpty(jsonObject.optString("it")))
							enteredTimeText.setText(mStringUtil.getString(R.string.park_payment_details_activity_start_time) + Common.formatDateTime(jsonObject.optString("it"),"yyyy-MM-dd HH:mm"));
						else
							enteredTimeText.setVisibility(View.GONE);
						if(!TextUtils.isEmpty(jsonObject.optString("payt")))
							paymentTimeText.setText(mStringUtil.getString(R.string.park_payment_details_activity_pay_time) + Common.formatDateTime(jsonObject.optString("payt"),"yyyy-MM-dd HH:mm"));
						else
							paymentTimeText.setVisibility(View.GONE);
						// Emptiness is tested on the string form, but the value is read with
						// optInt, so a non-numeric pt is passed on as 0.
						if (!TextUtils.isEmpty(jsonObject.optString("pt"))) 
							parkTimeText.setText(mStringUtil.getString(R.string.park_payment_details_activity_parking_time) + Common.minuteToHour(jsonObject.optInt("pt"), ParkPaymentDetailsActivity.this));
						else 
							parkTimeText.setVisibility(View.GONE);
						if (!TextUtils.isEmpty(jsonObject.optString("tfee"))) 
							totalPriceText.setText(mStringUtil.getString(R.string.park_payment_details_activity_total_price) + jsonObject.optString("tfee") + mStringUtil.getString(R.string.park_payment_details_activity_currency_unit));
						else 
							totalPriceText.setVisibility(View.GONE);
						// The order of checks decides the state: ispay==1 wins over fail==1, and
						// anything else counts as succeeded. For example, {"ispay":0,"fail":0} or
						// both fields absent gives the succeeded state.
						if(jsonObject.optInt("ispay")==1){
							btnStatusText.setTag("0");
							btnStatusText.setText(R.string.park_payment_details_activity_refresh_payment_result);
							paymentStatusText.setText(R.string.park_payment_details_activity_payment_status_paying);
							messageText.setText(mStringUtil.getString(R.string.park_payment_details_activity_tip)+jsonObject.optString("msg"));
						} 
						else if(jsonObject.optInt("fail")==1){
							btnStatusText.setVisibility(View.GONE);
							// The tag is changed as well as the visibility, so onClick takes
							// neither of its branches for a failed payment.
							btnStatusText.setTag("-1");
							messageText.setText(mStringUtil.getString(R.string.park_payment_details_activity_fail_reason)+jsonObject.optString("rn")+mStringUtil.getString(R.string.park_payment_details_activity_consult_desk));
							paymentStatusText.setText(R.string.park_payment_details_activity_payment_status_failed);
							titlePaymentStatusText.setText(R.string.park_payment_details_activity_payment_failed);
							paymentStatusImg.setImageResource(R.drawable.ic_park_payment_fail);
						}
						else {
							paymentStatusImg.setImageResource(R.drawable.ic_park_payment_ok);
							btnStatusText.setTag("1");
							messageText.setText(mStringUtil.getString(R.string.park_payment_details_activity_tip)+jsonObject.optString("msg"));
							paymentStatusText.setText(mStringUtil.getString(R.string.park_payment_details_activity_payment_status_succeed));
							titlePaymentStatusText.setText(R.string.park_payment_details_activity_payment_succeed);
							// plid is updated only in the succeeded branch; the other states keep
							// the previous value.
							plid = jsonObject.optInt("plid");
							// The invoice button appears only when ParkData.getParkingIv is "1";
							// its tag is "1" either way.
							if(ParkData.getParkingIv(ParkPaymentDetailsActivity.this).equals("1"))
								btnStatusText.setVisibility(View.VISIBLE);
							else
								btnStatusText.setVisibility(View.GONE);
							// The gray background marks an invoice that has already been applied
							// for. The button stays clickable, and onClick then opens that
							// invoice.
							if (plid>0) {
								btnStatusText.setText(R.string.park_payment_details_activity_applied_invoice);
								btnStatusText.setBackgroundResource(R.drawable.gray_radius_2);
							}else {
								btnStatusText.setText(R.string.park_payment_details_activity_apply_invoice);
							}
						}
						// Amounts are shown as the server strings followed by the currency unit;
						// for example, cfee "5" shows the deduction label, then "5", then the
						// unit.
						if (!TextUtils.isEmpty(jsonObject.optString("cfee"))) 
							ticketsText.setText(mStringUtil.getString(R.string.park_payment_details_activity_park_counpon_deductions) + jsonObject.optString("cfee") + mStringUtil.getString(R.string.park_payment_details_activity_currency_unit));
						else 
							ticketsText.setVisibility(View.GONE);
						if (!TextUtils.isEmpty(jsonObject.optString("bfee"))) 
							scoreText.setText(mStringUtil.getString(R.string.park_payment_details_activity_score_deductions) + jsonObject.optString("bfee") + mStringUtil.getString(R.string.park_payment_details_activity_currency_unit));
						else 
							scoreText.setVisibility(View.GONE);
						if (!TextUtils.isEmpty(jsonObject.optString("fee"))) 
							actualPriceText.setText(mStringUtil.getString(R.string.park_payment_details_activity_actual_pay) + jsonObject.optString("fee") + mStringUtil.getString(R.string.park_payment_details_activity_currency_unit));
						else 
							actualPriceText.setVisibility(View.GONE);
					}else {
						// On a refresh, a result other than success leaves the current display as
						// it is.
						if (!isRefresh) 
							mLoadingView.setMessage(CheckCallback.getMessage(ParkPaymentDetailsActivity.this, jsonObject));
					}
				} catch (JSONException e) {
					// A parse error is only logged; on a first load the loading view has already
					// been hidden.
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				// On a network error, a refresh just closes its dialog, and a first load turns off
				// the loading view's loading state.
				if (isRefresh) {
					refreshDialog.progressDialogClose();
				}else 
					mLoadingView.setShowLoading(false);
			}
		});
	}

	/**
	 * Asks the server for an invoice for the same order. A positive plid is stored, the invoice
	 * screen opens, and the button takes the applied look, so later taps open the invoice
	 * directly.
	 */
	private void getInvoice() {
		dialog = new LoadingDialog();
		dialog.progressDialogShowIsCancelable(this, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Cancelling stops the queued WebAPI requests tagged PARK_PAYMENT_DETAILS, then
				 // dismisses the dialog.
				 WebAPI.getInstance(ParkPaymentDetailsActivity.this).cancelAllByTag(Constant.PARK_PAYMENT_DETAILS);
				 dialog.progressDialogDismiss();
			}
		});
		Map<String, String> map = new HashMap<String, String>();
		// The order is named as getData names it: the plate number and the order id, each when present.
		if (!TextUtils.isEmpty(parkNumber))
			map.put("cph", parkNumber);
		if (!TextUtils.isEmpty(oid))
			map.put("oid", oid);
		// The behaviour record is sent before the request, so it counts every attempt, including
		// cancelled or failed ones.
		Common.uploadBehavior(getApplicationContext(), UserActionEnum.ParkOrderBill, getLocalClassName());
		WebAPI.getInstance(this).requestPost(Constant.PARK_GET_INVOCICE, map, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				dialog.progressDialogDismiss();
				Common.println(response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					int m = CheckCallback.checkHttpResult(ParkPaymentDetailsActivity.this, jsonObject);
					if (m == 1) {
						// plid is overwritten even when it is 0. The button then stays unchanged,
						// and the next tap calls getInvoice again.
						plid = jsonObject.optInt("plid");
						if (plid>0) {
							Intent intent = new Intent(ParkPaymentDetailsActivity.this, MyParkInvoiceActivity.class);
							intent.putExtra("plid", plid);
							startActivity(intent);
							btnStatusText.setText(R.string.park_payment_details_activity_applied_invoice);
							btnStatusText.setBackgroundResource(R.drawable.gray_radius_2);
						}
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// On a network error the dialog closes, and no message is shown.
				dialog.progressDialogDismiss();
			}
		});
	}
}
