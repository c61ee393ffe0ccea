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
		String temp = Common.getProtocol(url) + "://" + Common.getHost(url) + Common.getPath(url);
		
		String parameters = Common.getQuery(url);
		
		Map<String, String> map = Common.getParseParametersWithDecode(parameters);
		Common.println("temp:" + temp);
		WebAPI.getInstance(mActivity).requestPostJsonByMap(temp, map, new StringCallback() {
			
			@Override
			public void onResponse(String response, int id) {
				dialog.progressDialogDismiss();
				Common.println(":::::::::::::::"+response);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);
					if (CheckCallback.checkPayHttpResult(mActivity, jsonObject) == 1) {
						String oid = jsonObject.optString("oid");
						JSONObject jo = jsonObject.optJSONObject("d");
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
			
			@Override
			public void onError(Call call, Exception e, int id) {
				dialog.progressDialogDismiss();
				Common.println(e.getMessage());	
				Toast.makeText(mActivity, "支付失败，请重新尝试。", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
