/*
 * Starts a WeChat payment for a web page URL. It posts the URL's parameters to its endpoint, then
 * either reports an already-paid order or passes the returned data and order id to
 * PaymentV2.weixinPay. A cancelable loading dialog covers the request and is closed on both
 * success and error.
 */
package com.garravio.brinotra.pay;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebWeiXinPayment {
	private Activity mActivity;
	private PaymentV2 pay;
	private PaymentV2.IPaymentResultListener listener;
	private LoadingDialog dialog;
	
	public WebWeiXinPayment(Activity mActivity, PaymentV2.IPaymentResultListener listener) {
		this.mActivity = mActivity;
		this.listener = listener;
		pay = new PaymentV2(mActivity);
	}
	
	public void getWeixinPayData(String url) {
		Common.println("url:" + url);
		dialog = new LoadingDialog();
		dialog.progressDialogShowIsCancelable(mActivity, mActivity.getResources().getString(R.string.web_weixin_payment_paying), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.progressDialogDismiss();
			}
		});
		// The query is dropped from the endpoint; its decoded parameters become the POST map.
		String temp = Common.getProtocol(url) + "://" + Uri.parse(url).getEncodedAuthority() + Common.getPath(url);
		
		String parameters = Common.getQuery(url);
		
		Map<String, String> map = Common.getParseParametersWithDecode(parameters);
		Common.println("temp:" + temp);
		WebAPI.getInstance(mActivity).requestPost(temp, map, new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				dialog.progressDialogDismiss();
				Common.println(":::::::::::::::"+response);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);
					if (CheckCallback.checkHttpResult(mActivity, jsonObject) == 1) {
						// The order id for the SDK path comes from the top level of the response,
						// not from "d".
						String oid = jsonObject.optString("oid");
						JSONObject jo = jsonObject.optJSONObject("d");
						// With pf 1, oid is replaced by d.oid and success is reported at once as
						// (9, true, oid). Otherwise the top-level oid and d go to weixinPay, which
						// reports later through its broadcast receiver.
						if (jo.optInt("pf") == 1) {
							oid = jo.optString("oid");
							listener.paymentResult(PaymentV2.WEIXIN_PAY_TYPE, true, oid);
						} else {
							pay.weixinPay(oid, listener, jo);
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError e) {
				dialog.progressDialogDismiss();
				Common.println(e.getMessage());	
				Toast.makeText(mActivity, "支付失败，请重新尝试。", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
