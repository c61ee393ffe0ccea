/*
 * Pays a parking fee in two steps: POST the order, amount and payment type to PAY_PARKORDER_V2,
 * then hand the "d" object of an accepted response to the matching PaymentV2 channel. Score
 * payment and the no-payment case are reported to the listener as successful at once, since the
 * server settles them. Baidu and UnionPay results must be forwarded from the hosting Activity's
 * onActivityResult. The loading dialog lives in a field so the callbacks and the cancel button can
 * close it.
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
 * 停车缴费：服务器先返回支付参数，再按支付类型交给 PaymentV2；积分支付（pt 99）和无需支付（pt -1，零元）由服务器直接结算。
 */
public class ParkPay {

	/**
	 * Replaced on every request, so callbacks always close the newest dialog.
	 */
	private LoadingDialog dialog;
	private Activity mActivity;
	private PaymentV2 pay;
	private PaymentV2.IPaymentResultListener listener;

	public ParkPay(Activity activity, PaymentV2.IPaymentResultListener listener) {
		mActivity = activity;
		pay = new PaymentV2(mActivity);
		this.listener = listener;
	}

	/**
	 * 缴费：price 是本次应付金额，payType 2 支付宝，9 微信，11/13 银联控件，12 百度钱包，99 积分，-1 无需支付
	 */
	public void newPayment(Double price, String oid, int payType) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("oid", oid);
		// The Double is turned into text by string concatenation, so 12.5 is sent as "12.5" and 3
		// as "3.0".
		map.put("p", "" + price);
		map.put("pt", payType + "");
		request(oid, payType, map);
	}

	private void request(final String oid, final int payType, Map<String, String> map) {
		dialog = new LoadingDialog();
		dialog.progressDialogShowIsCancelable(mActivity, mActivity.getResources().getString(R.string.park_pay_paying),
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.progressDialogDismiss();
						// Cancelling drops all pending requests with this endpoint's tag; the
						// listener gets no callback.
						WebAPI.getInstance(mActivity).cancelAllByTag(Constant.PAY_PARKORDER_V2);
					}
				});
		WebAPI.getInstance(mActivity).requestPost(Constant.PAY_PARKORDER_V2, map, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				dialog.progressDialogDismiss();
				Common.println("====================== PAY_PARKORDER_V2: " + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Only a result of 1 continues; anything else just leaves the dialog closed.
					int result = CheckCallback.checkHttpResult(mActivity, jsonObject);
					if (result == 1) {
						// 积分支付和无需支付在服务器结算完成，不走支付渠道
						if (payType == PaymentV2.SCORE_PAY_TYPE || payType == PaymentV2.NO_PAYMENT) {
							listener.paymentResult(payType, true, oid);
							return;
						}
						// A missing or non-object "d" becomes null and is passed to the channel
						// as-is.
						jsonObject = jsonObject.optJSONObject("d");
						// A type with no matching branch does nothing further.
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
				// On a network failure only the dialog is closed and the listener is not called.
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
			// Forwarded only when pay_result is non-empty.
			pay.unionPluginPayResult(listener, data);
		}
	}
}
