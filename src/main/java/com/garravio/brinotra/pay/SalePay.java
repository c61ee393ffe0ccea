/*
 * Pays a sale order in two steps: POST the order, consignee name, phone and type to
 * PAY_SALEORDER_V2, then give the "d" object of an accepted response to the matching PaymentV2
 * channel. Unlike the movie and parking payers, it has no server-settled type, so every accepted
 * response goes through a channel. Baidu and UnionPay results must be forwarded from the hosting
 * Activity's onActivityResult to baiduPayResult or unionPayResult.
 */
package com.garravio.brinotra.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特卖订单支付：服务器先返回支付参数，再按支付类型交给 PaymentV2。
 */
public class SalePay {

	/**
	 * A new dialog is created for each request, and the callbacks always close the latest one.
	 */
	private LoadingDialog dialog;
	private Activity mActivity;
	private PaymentV2 pay;
	private PaymentV2.IPaymentResultListener listener;

	public SalePay(Activity activity, PaymentV2.IPaymentResultListener listener) {
		mActivity = activity;
		pay = new PaymentV2(mActivity);
		this.listener = listener;
	}

	/**
	 * 支付：name、phone 是收货人姓名和手机号，payType 2 支付宝，9 微信，11/13 银联控件，12 百度钱包
	 */
	public void payment(String oid, String name, String phone, int payType) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("oid", oid);
		map.put("un", name);
		map.put("mb", phone);
		// Sends oid, un (name), mb (phone) and pt, with the type as a decimal string.
		map.put("pt", payType + "");
		request(oid, payType, map);
	}

	private void request(final String oid, final int payType, Map<String, String> map) {
		dialog = new LoadingDialog();
		dialog.progressDialogShowIsCancelable(mActivity, mActivity.getResources().getString(R.string.sale_pay_paying),
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.progressDialogDismiss();
						// Cancelling drops every pending request with this endpoint's tag, so no
						// callback reaches the listener.
						WebAPI.getInstance(mActivity).cancelAllByTag(Constant.PAY_SALEORDER_V2);
					}
				});
		WebAPI.getInstance(mActivity).requestPost(Constant.PAY_SALEORDER_V2, map, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				dialog.progressDialogDismiss();
				Common.println("====================== PAY_SALEORDER_V2: " + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Any result other than 1 stops here with the dialog closed.
					int result = CheckCallback.checkHttpResult(mActivity, jsonObject);
					if (result == 1) {
						// A missing "d" becomes null and is passed to the channel unchanged.
						jsonObject = jsonObject.optJSONObject("d");
						// A type with no matching branch gets no further action.
						if (payType == 2) {
							pay.aliPay(listener, jsonObject);
						} else if (payType == 5) {

						} else if (payType == 9) {
							pay.weixinPay(oid, listener, jsonObject);
						} else if (payType == 11 || payType == 13) {
							pay.unionPluginPay(jsonObject);
						} else if (payType == 12) {
							pay.baiduPayment(jsonObject);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure only closes the dialog.
				dialog.progressDialogDismiss();
			}
		});
	}

	/**
	 * 百度钱包的结果，由页面的 onActivityResult 转来
	 */
	public void baiduPayResult(Intent data) {
		pay.baiduPayResult(listener, data);
	}

	/**
	 * 银联的结果只在带有 pay_result 时处理
	 */
	public void unionPayResult(Intent data) {
		String resultStr = data.getStringExtra("pay_result");
		if (!TextUtils.isEmpty(resultStr)) {
			// Ignored unless pay_result is non-empty.
			pay.unionPluginPayResult(listener, data);
		}
	}
}
