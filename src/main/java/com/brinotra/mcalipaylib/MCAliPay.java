/*
 * Runs an AliPay payment off the UI thread and reports a pass or fail result to a listener on the
 * UI thread. pay stores the order and listener in instance fields, starts a worker thread that
 * makes the blocking SDK call, then parses the returned string on the UI thread. The listener is
 * read from the field when the result arrives, so it is whichever one the latest pay call stored.
 * The constructor that takes an Activity must be used, since that Activity supplies the SDK
 * context and the UI thread.
 */
package com.brinotra.mcalipaylib;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.android.app.sdk.AliPay;
import com.brinotra.mcalipaylib.helper.Result;

import org.json.JSONObject;

public class MCAliPay {
	private String mOrderInfo;
	public static Handler mHandler;
	private Activity mContext;
	private PayCallBackListener mCallBack;

	private MCAliPay() {

	}

	static {
		// Created when the class is first initialised, bound to that thread's Looper, and handed
		// to every AliPay instance; it adds no handling of its own.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

			}
		};
	}

	public MCAliPay(Activity mContext) {
		this.mContext = mContext;
	}

	public void pay(String mOrderInfo, final PayCallBackListener mCallBack, final boolean debug) {
		this.mCallBack = mCallBack;
		this.mOrderInfo = mOrderInfo;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 构造AliPay对象
				AliPay mAliPay = new AliPay(mContext, mHandler);
				if(debug) {
					mAliPay.setSandBox(true);
				}
				// 调用pay方法获得支付结果
				final String result = mAliPay.pay(MCAliPay.this.mOrderInfo);
				mContext.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Result rUtil = new Result(result);
						// The result string is split on ";" into fields; only status 9000 goes on
						// to parse the "&"-separated result part, and success is reported only
						// when its success flag is true, otherwise false with the memo.
						JSONObject jObj = rUtil.string2JSON(result, ";");
						int stutas = jObj.optInt("resultStatus");
						String memo = jObj.optString("memo");
						if (9000 == stutas) {
							JSONObject resultObj = rUtil.string2JSON(jObj.optString("result"), "&");
							boolean success = resultObj.optBoolean("success");
							if (success) {
								MCAliPay.this.mCallBack.payCallBack(true, memo);
							} else {
								MCAliPay.this.mCallBack.payCallBack(false, memo);
							}

						} else {
							MCAliPay.this.mCallBack.payCallBack(false, memo);
						}

					}
				});
			}
		}).start();
	}

	public interface PayCallBackListener {
		public void payCallBack(boolean isSuccess, String msg);
	}
}
