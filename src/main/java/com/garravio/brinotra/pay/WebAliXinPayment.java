/*
 * Starts an Alipay payment for a web page URL. It posts the URL's parameters to its endpoint, then
 * either reports an already-paid order at once or passes the returned data to PaymentV2.aliPay. A
 * cancelable loading dialog stays up until the request ends; it is closed on both success and
 * error.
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

public class WebAliXinPayment {
	private Activity mActivity;
	private PaymentV2 pay;
	private PaymentV2.IPaymentResultListener listener;
	private LoadingDialog dialog;
	
	public WebAliXinPayment(Activity activity, PaymentV2.IPaymentResultListener listener) {
		mActivity = activity;
		this.listener = listener;
		pay = new PaymentV2(mActivity);
	}
	
	public void getAliPayData(String url) {
		Common.println("url:" + url);
		dialog = new LoadingDialog();
		dialog.progressDialogShowIsCancelable(mActivity, mActivity.getResources().getString(R.string.web_alixin_payment_paying), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.progressDialogDismiss();
			}
		});
		// Rebuilds the endpoint from protocol, encoded authority (which keeps any port) and path,
		// leaving out the query, whose decoded parameters are sent as the POST map instead.
		String temp = Common.getProtocol(url) + "://" + Uri.parse(url).getEncodedAuthority() + Common.getPath(url);
		
		String parameters = Common.getQuery(url);
		
		Map<String, String> map = Common.getParseParametersWithDecode(parameters);
		WebAPI.getInstance(mActivity).requestPost(temp, map, new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				dialog.progressDialogDismiss();
				Common.println(":::::::::::::::"+response);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);
					// Only a checkHttpResult value of 1 goes on; other values leave the listener
					// uncalled.
					if (CheckCallback.checkHttpResult(mActivity, jsonObject) == 1) {
						JSONObject jo = jsonObject.optJSONObject("d");
						// When d.pf is 1 the order is reported as paid, e.g. (2, true, oid), and
						// no SDK call is made. Any other value, including a missing pf read as 0,
						// starts aliPay. A missing "d" makes jo null and throws here.
						if (jo.optInt("pf")==1) {
							String oid = jo.optString("oid");
							listener.paymentResult(PaymentV2.ALI_PAY_TYPE, true, oid);
						} else {
							pay.aliPay(listener, jo);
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
				Common.println("error == " + e.getMessage());	
				Toast.makeText(mActivity, "支付失败，请重新尝试。", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
}
