package com.garravio.webcore.pay;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.garravio.webcore.R;
import com.garravio.webcore.dialog.LoadingDialog;
import com.garravio.webcore.util.CheckCallback;
import com.garravio.webcore.util.Common;
import com.garravio.webcore.util.http.WebAPI;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;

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
		String temp = Common.getProtocol(url) + "://" + Common.getHost(url) + Common.getPath(url);
		
		String parameters = Common.getQuery(url);
		
		Map<String, String> map = Common.getParseParametersWithDecode(parameters);
		WebAPI.getInstance(mActivity).requestPostJsonByMap(temp, map, new StringCallback() {
			
			@Override
			public void onResponse(String response, int id) {
				dialog.progressDialogDismiss();
				Common.println(":::::::::::::::"+response);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);
					if (CheckCallback.checkPayHttpResult(mActivity, jsonObject) == 1) {
						JSONObject jo = jsonObject.optJSONObject("d");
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
			
			@Override
			public void onError(Call call, Exception e, int id) {
				dialog.progressDialogDismiss();
				Common.println("error == " + e.getMessage());	
				Toast.makeText(mActivity, "支付失败，请重新尝试。", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
}
