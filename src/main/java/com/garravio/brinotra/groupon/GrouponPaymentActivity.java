/*
 * Runs the checkout screen for a group-buy purchase. It handles either a new purchase priced from
 * intent extras (type 1) or an existing order reloaded from the server by its oid (type 2). Intent
 * extras seed the fields in initData. Server replies from the pay-type and confirm-pay requests
 * then overwrite price, quantity, ids and payment type, and the plus/minus buttons and the payment
 * chooser update them too. submit checks these fields and hands them to GrouponPay; on success its
 * listener asks the server for the order status and opens MyGrouponMainActivity. An existing order
 * can also be cancelled, which returns CENCELORDER to the caller.
 */
package com.garravio.brinotra.groupon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.GrouponData;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.pay.GrouponPay;
import com.garravio.brinotra.pay.PaymentListActivityV2;
import com.garravio.brinotra.pay.PaymentUtil;
import com.garravio.brinotra.pay.PaymentV2;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.groupon.MyGrouponMainActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.webview.BaiduPaymentWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.PlusMinusBox;
import com.garravio.brinotra.widget.RichTextView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrouponPaymentActivity extends BaseActivity implements
		View.OnClickListener {

	private Header mHeader;
	private TextView nameText, priceText, paymentTypeText, submitText;
	private RichTextView totlePriceText,totlePriceBottomText;
	private MyEditText phoneText;
	private LoadingView loadingpage;
	private PlusMinusBox numberText;
	/**
	 * Unit price, parsed from the "price" extra for type 1 or read from the server field "gc" for
	 * type 2, and multiplied by number in totalPrice.
	 */
	private double price ;
	/**
	 * -1 means no payment type is chosen yet; it is set from the "pt" field of the selected
	 * pay-type entry, and submit refuses to pay while it is still -1.
	 */
	private int paymnetType = -1;
	/**
	 * Pay-type entries from the server's "d" array; it stays null until getPayList succeeds, and
	 * while null the chooser does not open.
	 */
	private JSONArray payJsonArray;
	private GrouponPay grouponPay;
	/**
	 * oid stays -1 for a new purchase, which cancelOrder treats as nothing to cancel; number
	 * starts at 1 to match the box value set in initData.
	 */
	private int sid = 0, type = 1,number = 1,oid = -1,gid = -1,remainingQuantity;
	private String name;
	private ImageButton add,remove;
	
	
	// result code returned to the caller once the order has been cancelled
	public static int CENCELORDER = 400;
    /**
     * The payment helper is built first so its result callback exists before any payment starts.
     * getView must run before setOnClickListener and initData because both use the looked-up
     * views, and initData must run before getPayList because the pay-type request sends the sid
     * read there.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupon_pay);
		grouponPay = new GrouponPay(GrouponPaymentActivity.this,
				new PaymentV2.IPaymentResultListener() {
					@Override
					public void paymentResult(int orderType, boolean isPayOk,
											  String oid) {
						Common.println("isPayOk:"+isPayOk+":oid:"+oid);
						// Only a successful payment moves on; after a failure the screen stays
						// open for another try.
						if(isPayOk){
							grouponRefreshStatus(oid);
							
						}
					}
				});
		getView();
		setOnClickListener();
		initData();
		getPayList();
	}

	private void getView() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText(R.string.groupon_payment_activity_group_buy_confirm_pay);
		nameText = (TextView) findViewById(R.id.name);
		priceText = (TextView) findViewById(R.id.price);
		phoneText = (MyEditText) findViewById(R.id.phone);
		paymentTypeText = (TextView) findViewById(R.id.payment_type);
		submitText = (TextView) findViewById(R.id.submit);
		totlePriceText = (RichTextView) findViewById(R.id.totle_price);
		totlePriceBottomText = (RichTextView) findViewById(R.id.totle_price_bottom);
		numberText = (PlusMinusBox) findViewById(R.id.number);
		add = (ImageButton) findViewById(R.id.add);
		remove = (ImageButton) findViewById(R.id.remove);
		loadingpage = (LoadingView)findViewById(R.id.loadingpage);
		// Tapping the failed-load view retries the order-details request.
		loadingpage.setOnLoadFailClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v){
				getConfirmpay();
			}
			
		});
	    // Prefills the phone with the number saved by the last accepted submit.
	    phoneText.setText(GrouponData.getUserPhone(this));
	}

	private void setOnClickListener() {
		mHeader.setLeftClickListener(this);
		add.setOnClickListener(this);
		remove.setOnClickListener(this);
		paymentTypeText.setOnClickListener(this);
		submitText.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// The header's click handlers are also registered on this activity, so its views are
		// dispatched here by id along with the others.
		if (view.getId() == R.id.new_back) {
			finish();
		} else if (view.getId() == R.id.remove) {
			numberText.remove(new PlusMinusBox.IPlusMinusBoxInfoListener() {
				
				@Override
				public void PlusMinusBoxInfo(int number) {
					GrouponPaymentActivity.this.number = number;
					// The total is computed in decimal, so 0.1*3 shows as 0.3, the amount submit()
					// sends.
					String TotlePrice = totalPrice();
					totlePriceText.setText(R.dimen.size_14, new String[]{TotlePrice + "",getResources().getString(R.string.groupon_payment_activity_yuan)}, new int[]{R.color.text_df380f,R.color.text_666666});
					totlePriceBottomText.setText(R.dimen.size_14, new String[]{getResources().getString(R.string.groupon_payment_activity_need_pay), TotlePrice + "",getResources().getString(R.string.groupon_payment_activity_yuan)}, new int[]{R.color.text_666666,R.color.text_df380f,R.color.text_666666});
				}
			});
		}else if (view.getId() == R.id.add) {
			// Like the remove branch, this stores the new count and redraws both totals; with
			// price 19.9, going from 2 to 3 shows 59.7.
			numberText.add(new PlusMinusBox.IPlusMinusBoxInfoListener() {
				
				@Override
				public void PlusMinusBoxInfo(int number) {
					GrouponPaymentActivity.this.number = number;
					String TotlePrice = totalPrice();
					totlePriceText.setText(R.dimen.size_14, new String[]{TotlePrice + "",getResources().getString(R.string.groupon_payment_activity_yuan)}, new int[]{R.color.text_df380f,R.color.text_666666});
					totlePriceBottomText.setText(R.dimen.size_14, new String[]{getResources().getString(R.string.groupon_payment_activity_need_pay), TotlePrice + "",getResources().getString(R.string.groupon_payment_activity_yuan)}, new int[]{R.color.text_666666,R.color.text_df380f,R.color.text_666666});
				}
			});
		} else if (view.getId() == R.id.submit) {
			Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.GrouponOrderPayBtn, getLocalClassName());
			submit();
		} else if (view.getId() == R.id.payment_type) {
			Common.println("payJsonArray:"+payJsonArray);
			// the chooser is only offered when there is more than one payment type
			if(payJsonArray == null || payJsonArray.length() <= 1){
				return;
			}
			Intent intent = new Intent(GrouponPaymentActivity.this,
					PaymentListActivityV2.class);
			intent.putExtra("data", payJsonArray.toString());
			// The choice comes back in onActivityResult, which matches on the result code
			// PAYMENT_SELECTED, not on this request code.
			startActivityForResult(intent, 2222);
		} else if(view.getId() == R.id.new_share){
			Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.GrouponOrderCancel, getLocalClassName());
			// cancelOrder does nothing unless an order id taken from the intent or the server is
			// present.
			cancelOrder();
		}
	}

	/**
	 * Checks run in the order payment type, quantity, then phone, and the first failure stops the
	 * submit; the phone is saved only after it passes validation.
	 */
	private void submit() {
		if(paymnetType == -1){
			Toast.makeText(GrouponPaymentActivity.this,getResources().getString(R.string.groupon_payment_activity_choose_pay_way), Toast.LENGTH_LONG).show();
			return;
		}
		if(number == 0){
			Toast.makeText(GrouponPaymentActivity.this,getResources().getString(R.string.groupon_payment_activity_choose_number), Toast.LENGTH_LONG).show();
			return;
		}
		
		if (!new CheckParams(GrouponPaymentActivity.this).isPhone(phoneText.getText().toString(),
				phoneText))
			return;
		
		GrouponData.setUserPhone(GrouponPaymentActivity.this, phoneText.getText().toString());
		// For a new purchase oid is still -1; the amount is recomputed from price and number
		// rather than read back from the displayed text.
		grouponPay.payment(oid, totalPrice(), number+"", phoneText.getText().toString(), gid+"", paymnetType);
	}

	/** price * number in decimal, so 0.1 * 3 gives "0.3": the amount shown and the amount sent. */
	private String totalPrice() {
		// BigDecimal.valueOf uses the double's shortest decimal form, so 19.9 times 3 gives
		// "59.7"; toPlainString keeps large totals out of exponent notation.
		return BigDecimal.valueOf(price).multiply(BigDecimal.valueOf(number)).toPlainString();
	}
	
	/**
	 * Called from the GrouponPay listener with the id of the paid order.
	 */
	public void grouponRefreshStatus(String oid){
		Map<String, String> params = new HashMap<String, String>();
		params.put("oid", oid);
		WebAPI.getInstance(this).requestPost(Constant.GROUPON_REFRESH_STATUS, params,new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							int status = CheckCallback.checkHttpResult(
									GrouponPaymentActivity.this, json);
							// The "gs" value 1 becomes a true "status" extra; finish drops this
							// checkout so going back does not return to it.
							if (status == 1) {
								boolean start = json.optInt("gs") == 1 ? true: false;
								Intent intent = new Intent(GrouponPaymentActivity.this,MyGrouponMainActivity.class);
								intent.putExtra("status", start);
								startActivity(intent);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					// Network errors are ignored, so the screen stays as it is.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
	}
	
	private void getPayList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sid", sid+"");
		// "pt" is always sent as 3, alongside the sid read from the intent.
		params.put("pt", "3");
		WebAPI.getInstance(this).requestPost(Constant.GET_PAYTYPE, params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Common.println(response);
						try {
							JSONObject json = new JSONObject(response);
							int status = CheckCallback.checkHttpResult(
									GrouponPaymentActivity.this, json);
							if (status == 1) {
								paymentTypeText.setVisibility(View.VISIBLE);
								payJsonArray = json.optJSONArray("d");
								JSONObject jso = null;
								// A single entry is used directly and the field's drawables are
								// cleared, matching onClick, which opens no chooser for fewer than
								// two entries; otherwise PaymentUtil picks the entry from the
								// array.
								if(payJsonArray.length() == 1){
									paymentTypeText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
									jso = payJsonArray.optJSONObject(0);
								}else{
									jso = PaymentUtil.getSelectPayment(GrouponPaymentActivity.this,payJsonArray);
								}
								// If no entry comes back, paymnetType stays -1 and submit asks the
								// user to choose a way to pay.
								if (jso != null) {
									paymentTypeText.setText(jso.optString("pn"));
									paymnetType = jso.optInt("pt");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
	}
	
	public void initData(){
		Intent intent = getIntent();
		// Missing extras fall back to 0 for gid and sid and to 1 for type.
		gid = intent.getIntExtra("gid", 0);
		sid = intent.getIntExtra("sid", 0);
		name = intent.getStringExtra("name");
		type = intent.getIntExtra("type", 1);
		remainingQuantity =intent.getIntExtra("remainingQuantity", -1);
		// The box starts at 1, with remainingQuantity as its second argument; that is -1 when the
		// caller sends none.
		numberText.setEditTextValue(1, remainingQuantity);
		if(type == 1){
			// number is still 1 here, so price itself is shown as the total in both price views.
			price = Double.parseDouble(intent.getStringExtra("price"));
			Common.println("number:"+number+"price"+price+":phone:"+UserData.getUserPhone(this));
			nameText.setText(name);
			priceText.setText(price+"");
			
			totlePriceText.setText(R.dimen.size_14, new String[]{price + "",getResources().getString(R.string.groupon_payment_activity_yuan)}, new int[]{R.color.text_df380f,R.color.text_666666});
			totlePriceBottomText.setText(R.dimen.size_14, new String[]{getResources().getString(R.string.groupon_payment_activity_need_pay), price + "",getResources().getString(R.string.groupon_payment_activity_yuan)}, new int[]{R.color.text_666666,R.color.text_df380f,R.color.text_666666});
		}else if(type == 2){
			oid = intent.getIntExtra("oid", 0);
			mHeader.setRightText(getResources().getString(R.string.groupon_payment_activity_cancel_order));
			mHeader.setRightClickListener(this);
			getConfirmpay();
		}
	}
	
	/**
	 * Also used as the retry action of the loading view set up in getView.
	 */
	public void getConfirmpay(){
		loadingpage.setShowLoading(true);
		Map<String, String> params = new HashMap<String, String>();
		params.put("oid", ""+oid);
		WebAPI.getInstance(this).requestPost(Constant.PAY_CONFIRMPAY_V2, params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The loading view is hidden on any reply, before the status is checked.
						loadingpage.setVisibility(View.GONE);
						try {
							JSONObject json = new JSONObject(response);
							int status = CheckCallback.checkHttpResult(
									GrouponPaymentActivity.this, json);
							if (status == 1) {
								// Server values replace the intent ones: oid, gid, name, unit
								// price "gc", bought count "bc", and "rc" as the box's second
								// argument. Both totals are then redrawn from totalPrice.
								json = json.optJSONObject("d");
								Common.println(""+json);
								oid = json.optInt("oid");
								gid = json.optInt("gid");
								nameText.setText(json.optString("gn"));
								price = json.optDouble("gc");
								priceText.setText(price+"");
								number = json.optInt("bc");
								numberText.setEditTextValue(number, json.optInt("rc"));
								String TotlePrice = totalPrice();
								totlePriceText.setText(R.dimen.size_14, new String[]{TotlePrice + "",getResources().getString(R.string.groupon_payment_activity_yuan)}, new int[]{R.color.text_df380f,R.color.text_666666});
								totlePriceBottomText.setText(R.dimen.size_14, new String[]{getResources().getString(R.string.groupon_payment_activity_need_pay), TotlePrice + "",getResources().getString(R.string.groupon_payment_activity_yuan)}, new int[]{R.color.text_666666,R.color.text_df380f,R.color.text_666666});
							}else{
								loadingpage.setMessage(CheckCallback.getMessage(GrouponPaymentActivity.this, json));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error only the loading indicator is switched off.
						loadingpage.setShowLoading(false);
					}
				});
	}
	
	/**
	 * Kept in a field so the request callbacks can close the dialog opened by cancelOrder.
	 */
	LoadingDialog cancelDialog;
	public void cancelOrder(){
		// Only an order with a positive id can be cancelled; a new purchase, with oid -1, does
		// nothing here.
		if(oid > 0){
			cancelDialog = new LoadingDialog();
			cancelDialog.progressDialogShow(GrouponPaymentActivity.this,
					getResources().getString(R.string.groupon_payment_activity_handling));
			Map<String, String> params = new HashMap<String, String>();
			params.put("oid", ""+oid);
			WebAPI.getInstance(this).requestPost(Constant.PAY_CANCELORDER_V2, params,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							try{
								// The dialog is closed before parsing, so a malformed reply still
								// dismisses it.
								cancelDialog.progressDialogClose();
								JSONObject json = new JSONObject(response);
								int status = CheckCallback.checkHttpResult(
										GrouponPaymentActivity.this, json);
								if (status == 1) {
									// The caller receives CENCELORDER as the result code.
									GrouponPaymentActivity.this.setResult(CENCELORDER);
									finish();
								}
							}catch(JSONException e){
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							cancelDialog.progressDialogClose();
						}
					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The selection is accepted whatever the request code, and it is read back through
		// PaymentUtil from payJsonArray rather than from the returned Intent.
		if (resultCode == PaymentListActivityV2.PAYMENT_SELECTED) {
			JSONObject jso = PaymentUtil.getSelectPayment(this,payJsonArray);
			if (jso != null) {
				paymentTypeText.setText(jso.optString("pn"));
				paymnetType = jso.optInt("pt");
			}
		} else {
			// Baidu results go only to baiduPayResult, and the return keeps them from also
			// reaching unionPayResult; any other result that carries data is passed to
			// unionPayResult.
			if (resultCode == BaiduPaymentWebViewActivity.BAI_DU_PAYMENT) {
				if (data != null) {
					grouponPay.baiduPayResult(data);
				}
				return;
			}
			if (data != null) {
				grouponPay.unionPayResult(data);
			}
		}
	}
	
}
