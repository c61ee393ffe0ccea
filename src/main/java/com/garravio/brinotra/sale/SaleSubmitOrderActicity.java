/*
 * Shows an order summary read from the JSON "data" extra, takes a contact name and phone, and on
 * confirm checks the server for an unpaid order before locking a new one. onCreate fills the
 * fields first, then init finds the views, setData writes the fields into them, and setListener
 * wires the clicks, so that order must hold. A confirm tap calls getOldOrder. If the server
 * returns an oid above 0, a dialog lets the user open that order or cancel it, and cancelOldOrder
 * then calls lockOrder. Otherwise lockOrder runs directly: it validates input, posts the lock, and
 * opens the details screen for the new oid.
 */
package com.garravio.brinotra.sale;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.SaleData;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.sale.MySaleDetailsActivityV2;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交订单界面
 */
public class SaleSubmitOrderActicity extends BaseActivity implements View.OnClickListener {

	/**
	 * Prefix for every Common.println log line in this class.
	 */
	private static final String TAG = "SaleSubmitOrderActicity（提交订单界面）";
	private TextView confirm, name, amount, color, specification, price, totalPrice, instruction;
	private EditText userName, phoneNumber;
	private Header header;
	/**
	 * Filled from the "data" JSON; optInt gives 0 for a missing key, and lockOrder sends nothing
	 * while spid is -1.
	 */
	private int pid, sid, spid, count;
	private String productName, colorText, specificationText, desc;
	/**
	 * Read with optDouble, which gives NaN when "cp" is absent, and that NaN then shows in both
	 * price labels.
	 */
	private double unitPrice;
	private LoadingDialog mDialog;

	/** 是否已经支付过 */
	private static final boolean WHETHER_PAID = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_submit_order_layout);
		String datas = getIntent().getStringExtra("data");
		Common.println(TAG + ": " + datas);

		// If parsing fails, the stack trace is printed and the fields keep their defaults, so the
		// screen still builds with empty or zero values.
		try {
			JSONObject data = new JSONObject(datas);

			pid = data.optInt("pid");
			sid = data.optInt("sid");
			productName = data.optString("n");
			count = data.optInt("count");
			spid = data.optInt("spid");
			unitPrice = data.optDouble("cp");
			specificationText = data.optString("s");
			colorText = data.optString("c");
			desc = data.optString("desc");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		init();
		setData();
		setListener();
	}

	private void init() {
		header = (Header) findViewById(R.id.header);
		name = (TextView) findViewById(R.id.name);
		amount = (TextView) findViewById(R.id.count_text);
		color = (TextView) findViewById(R.id.color);
		specification = (TextView) findViewById(R.id.specification);
		price = (TextView) findViewById(R.id.price);
		instruction = (TextView) findViewById(R.id.instruction);
		totalPrice = (TextView) findViewById(R.id.total_price);
		userName = (EditText) findViewById(R.id.user_name);
		phoneNumber = (EditText) findViewById(R.id.phone_number);
		confirm = (TextView) findViewById(R.id.confirm);
		int screenW = Common.getWidth(this);
		// Sizes the confirm button from the screen width: width 600/640 of the screen, height
		// 75/400 of that width. For example, a 720px screen gives w=675, h=126.5625, cast to 126,
		// with margins of 720*15/640=16.875, cast to 16.
		float w = (float) screenW * 600f / 640f;
		float h = w * 75f / 400f;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) w, (int) h);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.topMargin = (int) (screenW * 15f / 640f);
		params.bottomMargin = (int) (screenW * 15f / 640f);
		confirm.setLayoutParams(params);
		header.setHeaderText(R.string.sale_submit_order_acticity_submit_order);
	}

	private void setData() {
		name.setText(productName);
		amount.setText("" + count);
		color.setText(colorText);
		specification.setText(specificationText);
		price.setText("" + unitPrice);
		// The total is the unformatted double product, e.g. cp 12.5 × count 3 shows "37.5".
		totalPrice.setText("" + unitPrice * count);
		// Prefilled from the contact values lockOrder stored on an earlier submit.
		userName.setText(SaleData.getUserName(this));
		phoneNumber.setText(SaleData.getUserPhone(this));
		instruction.setText(desc);
		Common.println(TAG + " userName: " + UserData.getUserName(this) + ", phoneNumber: "
				+ UserData.getUserPhone(this));
	}

	private void setListener() {
		header.setLeftClickListener(this);
		confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int ID = v.getId();
		if (ID == R.id.new_back) {
			finish();
		} else if (ID == R.id.confirm) {
			// Blocks repeat taps while the unpaid-order query is in flight; both getOldOrder
			// callbacks enable it again.
			confirm.setEnabled(false);
			getOldOrder();
		}
	}

	/** 锁订单 */
	private void lockOrder() {
		// pid and count are always sent; name, phone and spid are added only after validation
		// passes.
		Map<String, String> map = new HashMap<String, String>();
		map.put("pid", "" + pid);
		map.put("c", "" + count);

		// Checks run in order: empty name, empty phone, then phone format through CheckParams. The
		// first failure focuses that field, sets its error and returns without any request.
		if (TextUtils.isEmpty(userName.getText().toString())) {
			userName.requestFocus();
			userName.setError(getResources().getString(R.string.sale_submit_order_acticity_name_not_null));
			return;
		} else if (TextUtils.isEmpty(phoneNumber.getText().toString())) {
			phoneNumber.requestFocus();
			phoneNumber.setError(getResources().getString(R.string.sale_submit_order_acticity_phone_number_not_null));
			return;
		} else {

			CheckParams cp = new CheckParams(this);
			if (!cp.isPhoneNumber(phoneNumber.getText().toString())) {
				phoneNumber.requestFocus();
				phoneNumber.setError(getResources().getString(R.string.sale_submit_order_acticity_input_right_phonenumber));
				return;
			}
		}
		// The lock is posted only when spid is not -1; otherwise the method ends with nothing
		// sent.
		if (spid != -1) {
			Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ProductSubmitOrderBtn,
					getLocalClassName());
			// The contact is stored before the request, so the next visit is prefilled even if the
			// lock then fails.
			SaleData.setUserName(this, userName.getText().toString());
			SaleData.setUserPhone(this, phoneNumber.getText().toString());
			map.put("n", userName.getText().toString());
			map.put("b", phoneNumber.getText().toString());
			map.put("spid", "" + spid);

			mDialog = new LoadingDialog();
			// Cancelling the loading dialog dismisses it and cancels Volley requests tagged with
			// the lock constant, so a pending lock response is not delivered.
			mDialog.progressDialogShowIsCancelable(this,
					getResources().getString(R.string.sale_submit_order_acticity_handling), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mDialog.progressDialogDismiss();
							WebAPI.getInstance(SaleSubmitOrderActicity.this).cancelAllByTag(
									Constant.GET_SALE_DETAILS_LOCK);
						}
					});

			WebAPI.getInstance(this).requestPost(Constant.GET_SALE_DETAILS_LOCK, map, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					Common.println("submit response: {" + response + "}");
					mDialog.progressDialogDismiss();
					try {
						JSONObject jsonObject = new JSONObject(response);
						// Only a result of 1 opens the details screen; any other value leaves this
						// screen as it is.
						int r = CheckCallback.checkHttpResult(SaleSubmitOrderActicity.this, jsonObject);

						if (r == 1) {
							Intent intent = new Intent(SaleSubmitOrderActicity.this, MySaleDetailsActivityV2.class);
							Common.println("lockOrder()  oid:" + jsonObject.optInt("oid"));
							intent.putExtra("oid", jsonObject.optInt("oid"));
							intent.putExtra("sid", sid);
							// Always false here, since the new order has not been paid.
							intent.putExtra("whetherPaid", WHETHER_PAID);
							startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					if (mDialog != null) {
						mDialog.progressDialogDismiss();
					}
					if (error != null) {
						Common.println(error.getMessage());
					}
				}
			});
		}
	}

	/** 获取未支付的旧订单 */
	private void getOldOrder() {
		// Sent with no parameters.
		Map<String, String> map = new HashMap<String, String>();
		WebAPI.getInstance(this).requestPost(Constant.GET_UNPAID_ORDER, map, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Runs before parsing, so the button comes back for any server reply, including a
				// failed check.
				confirm.setEnabled(true);
				Common.println(TAG + ", getOldOrder: " + response);
				try {
					JSONObject json = new JSONObject(response);
					final int r = CheckCallback.checkHttpResult(SaleSubmitOrderActicity.this, json);
					// optInt gives 0 when there is no "oid", and that case goes to lockOrder.
					final int oldOrderId = json.optInt("oid");
					if (r == 1) {

						if (oldOrderId > 0) {
							new LoadingDialog().alertDialogCallback(SaleSubmitOrderActicity.this, getResources()
									.getString(R.string.sale_submit_order_acticity_message), getResources().getString(
									R.string.sale_submit_order_acticity_not_pay_order), getResources().getString(
									R.string.sale_submit_order_acticity_look_old_order), getResources().getString(
									R.string.sale_submit_order_acticity_continue_new_order),
									new LoadingDialog.CallbackListener() {

								@Override
								public void callback(int type) {
									// Type 1 opens the existing order with sid 0 and closes this
									// screen; type 2 cancels it and then proceeds to a new lock.
									if (type == 1) {
										Intent intent = new Intent(SaleSubmitOrderActicity.this,
												MySaleDetailsActivityV2.class);
										intent.putExtra("oid", oldOrderId);
										intent.putExtra("sid", 0);
										startActivity(intent);
										finish();
									} else if (type == 2) {
										cancelOldOrder(oldOrderId);
									}
								}
							});
						} else {
							lockOrder();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				confirm.setEnabled(true);
				if (error != null) {
					Common.println(error.getMessage());
				}
			}
		});
	}

	/** 取消旧订单 */
	private void cancelOldOrder(int oldOrderId) {
		Map<String, String> map = new HashMap<String, String>();
		// The oid of the unpaid order returned by getOldOrder.
		map.put("oid", "" + oldOrderId);

		Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ProductOrderCancel,
				getLocalClassName());
		WebAPI.getInstance(this).requestPost(Constant.SALE_CANCEL_ORDER, map, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					final int r = CheckCallback.checkHttpResult(SaleSubmitOrderActicity.this, jsonObject);
					// The new order is locked only after the cancel succeeds; a failed cancel or a
					// parse error stops the flow here.
					if (r == 1) {
						Toast.makeText(
								SaleSubmitOrderActicity.this,
								getResources().getString(R.string.sale_submit_order_acticity_cancel_order_success),
								Toast.LENGTH_LONG).show();
						lockOrder();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Common.println(TAG + ", cancelOldOrder: " + response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null) {
					Common.println(error.getMessage());
				}
			}
		});
	}
}
