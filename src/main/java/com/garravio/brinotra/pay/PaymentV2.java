/*
 * Starts payments through several channels and reports each outcome to an IPaymentResultListener
 * as (type, success, oid). For Alipay, the SDK's blocking pay call runs on a worker thread and its
 * raw result is posted to mHandler, which parses it on the thread that built this object. WeChat
 * registers a broadcast receiver, sends a PayReq and waits for a broadcast carrying isPayOk. The
 * UnionPay plugin and the Baidu page are only launched here; the caller feeds their results back
 * through unionPluginPayResult and baiduPayResult. All flows share the single oid field, so
 * starting another payment on the same instance replaces it before an earlier result is reported.
 */
package com.garravio.brinotra.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.garravio.brinotra.receiver.Receiver;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.webview.BaiduPaymentWebViewActivity;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentV2 {
	/**
	 * sdk进行支付的记录id
	 * */
	private static final int SDK_PAY_FLAG = 2046;
	
	public static int PAYMENT_OK = 200;
	
	/**
	 *微信支付类型 
	 * */
	public static final int WEIXIN_PAY_TYPE = 9;
	/**
	 * 支付宝支付类型
	 * */
	public static final int ALI_PAY_TYPE = 2;
	/**
	 * 保证金支付类型
	 * */
	public static final int DEPOSIT_PAY_TYPE = 101;
	/**
	 * 积分支付类型
	 * */
	public static final int INTEGRAL_PAY_TYPE = 100;
	
	/**
	 * 积分支付类型
	 * */
	public static final int SCORE_PAY_TYPE = 99;
	/**
	 * 无支付类型
	 * */
	public static final int NO_PAYMENT = -1;
	
	/**
	 * 银联支付类型
	 * */
	public static final int UNION_PAY_TYPE = 5;
	
	/**
	 * 平台订单VIP
	 * */
	public static final int VIP_PAY_TYPE = 6;
	
	/**
	 * 银联控件支付类型
	 */
	public static final int UNION_WIDGET_PAY_TYPE = 11;
	
	/**
	 * 百度钱包支付类型
	 */
	public static final int BAIDU_PAY_TYPE = 12;
	
	/**
	 * 聚合支付
	 */
	public static final int FULL_CHANNEL_UNION_PAY_TYPE = 13;

	private Activity mActivity;
	private WeixinPayBroadcastReceiver mBroadcastReceiver;
	/**
	 * Receives the Alipay outcome; set on each aliPay call and read later by mHandler.
	 */
	private IPaymentResultListener listener;
	private IWXAPI api;
	/**
	 * Order id of the payment in progress, filled by aliPay, unionPluginPay, baiduPayment or
	 * weixinPay. A success is reported as failed when it is empty.
	 */
	private String oid;
	/**
	 * Kept apart from listener because the WeChat result comes back through
	 * WeixinPayBroadcastReceiver instead of mHandler.
	 */
	private IPaymentResultListener weixinResultListener;

	public PaymentV2(Activity activity) {
		mActivity = activity;
	}

	// 支付结果回调
	public interface IPaymentResultListener {
		public void paymentResult(int paymentType, boolean paymentFlag, String oid);
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs PaymentV2, so the
	 * object must be built on a thread with a Looper, normally the UI thread, for the Toasts and
	 * listener calls below.
	 */
	Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// msg.obj is the string returned by PayTask.pay, sent from aliPay's worker thread.
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
					// A "9000" status without an oid still reports failure: 9000 with oid "" gives
					// (2, false, ""), while 9000 with a non-empty oid gives (2, true, oid).
					if (TextUtils.isEmpty(oid)) {
						listener.paymentResult(ALI_PAY_TYPE, false, "");
					} else {
						listener.paymentResult(ALI_PAY_TYPE, true, oid);
					}
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						listener.paymentResult(ALI_PAY_TYPE, false, "");
						Toast.makeText(mActivity, "支付结果确认中", Toast.LENGTH_SHORT).show();
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						listener.paymentResult(ALI_PAY_TYPE, false, "");
						Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * 支付宝支付的方法
	 * */
	public void aliPay(IPaymentResultListener listener, JSONObject data) {
		// Stored before any checks, so mHandler reports to the listener of the most recent call.
		this.listener = listener;
		final JSONObject json;

		try {
			json = data;
			Common.println("json == " + json);
			// A null data starts no thread, so the listener is never called.
			if (json != null) {
				// optString yields "" for a missing oid, which later turns a success into a
				// reported failure.
				oid = json.optString("oid");
				// getString throws when "sn" is absent; the catch below then skips the payment,
				// and the listener is never called.
				final String strSign = json.getString("sn");
				Common.println("strSign:" + strSign);
				Runnable payRunnable = new Runnable() {
					@Override
					public void run() {
						// 构造PayTask 对象
						PayTask alipay = new PayTask(mActivity);
						// 调用支付接口，获取支付结果
						String result = alipay.pay(strSign, true);
						Message msg = new Message();
						msg.what = SDK_PAY_FLAG;
						msg.obj = result;
						// Hands the result back to the Handler's thread, because Toasts and the
						// listener must not run on this worker thread.
						mHandler.sendMessage(msg);
					}
				};
				// 必须异步调用
				Thread payThread = new Thread(payRunnable);
				payThread.start();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 银联插件支付的方法
	 * */
	public void unionPluginPay(JSONObject data) {
		final JSONObject json;

		json = data;
		// data must be non-null here, since it is dereferenced without a check; listener is not
		// set by this method, and the result later arrives with its own listener.
		oid = json.optString("oid");
		String respCode = json.optString("code");
		String respMessage = json.optString("tn");
		Common.println("respMessage == " + respMessage);
		// The tn value (respMessage) and the code value (respCode) are passed as the last two
		// arguments of the plugin launch.
		UPPayAssistEx.startPayByJAR(mActivity, PayActivity.class, null, null, respMessage, respCode);
	}

	/**
	 * 银联插件支付回调的方法
	 * */
	public void unionPluginPayResult(IPaymentResultListener listener, Intent data) {
		// Expects the result Intent to have extras; outcomes other than success and fail, such as
		// cancel, trigger no listener call.
		String str = data.getExtras().getString("pay_result");
		if (!TextUtils.isEmpty(str)) {
			if (str.equalsIgnoreCase("success")) {
				// TODO 监听支付成功
				if (TextUtils.isEmpty(oid)) {
					listener.paymentResult(UNION_WIDGET_PAY_TYPE, false, "");
				} else {
					listener.paymentResult(UNION_WIDGET_PAY_TYPE, true, oid);
				}
			} else if (str.equalsIgnoreCase("fail")) {
				// TODO 监听支付失败
				// 交易失败
				listener.paymentResult(UNION_WIDGET_PAY_TYPE, false, "");
			} else if (str.equalsIgnoreCase("cancel")) {
				// TODO 监听支付取消
				// 交易取消
			}
		}
	}
	
	/**
	 * 百度钱包支付的方法：打开百度钱包确认页，结果由调用页面的onActivityResult交给baiduPayResult
	 * */
	public void baiduPayment(JSONObject data) {
		oid = data.optString("oid");
		Intent intent = new Intent(mActivity, BaiduPaymentWebViewActivity.class);
		intent.putExtra("oid", oid);
		intent.putExtra("no", data.optString("no"));
		intent.putExtra("preActivity", mActivity.getLocalClassName());
		// The caller's onActivityResult must match BaiduPaymentWebViewActivity.BAI_DU_PAYMENT and
		// then pass the Intent to baiduPayResult.
		mActivity.startActivityForResult(intent, BaiduPaymentWebViewActivity.BAI_DU_PAYMENT);
	}

	public void baiduPayResult(IPaymentResultListener listener, Intent intent) {
		if (intent != null) {
			// Uses the oid carried back in the Intent rather than the field; a missing "result"
			// extra counts as false, and a null Intent reports nothing.
			listener.paymentResult(BAIDU_PAY_TYPE, intent.getBooleanExtra("result", false), intent.getStringExtra("oid"));
		}
	}

	public void weixinPay(String oid, IPaymentResultListener listener, JSONObject data) {
		mBroadcastReceiver = new WeixinPayBroadcastReceiver();
		weixinResultListener = listener;
		Common.println("weixinPay::::::" + weixinResultListener);
		// Registered before the request is sent so the result broadcast cannot be missed.
		registerBoradcastReceiver(mActivity, mBroadcastReceiver);
		// 第一步初始化一个openid，第二部注册到微信支付
		final JSONObject json;
		String appid, noncestr, prepayid, sign, partnerid, timestamp, packageValue;
		json = data;

		Common.println("jsonObject:" + json);
		appid = json.optString("appId");

		// 将appid保存到本地
		WeiXinPayData.setAppIdData(mActivity, appid);

		this.oid = oid;
		partnerid = json.optString("partnerId");
		prepayid = json.optString("prepayId");
		noncestr = json.optString("nonceStr");
		timestamp = json.optString("timeStamp");
		// A fixed literal, unlike the other PayReq fields, which come from the server JSON.
		packageValue = "Sign=WXPay";
		sign = json.optString("sign");

		// 将该app注册到微信
		api = WXAPIFactory.createWXAPI(mActivity, appid);
		api.registerApp(appid);
		// 微信支付所需的最低SDK版本
		boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
		// 判断当前版本是否支持微信支付
		if (!isPaySupported) {
			Toast.makeText(mActivity, "微信版本过低请升级微信", Toast.LENGTH_SHORT).show();
			return;
		}

		PayReq req = new PayReq();

		req.appId = appid;
		req.partnerId = partnerid;
		req.prepayId = prepayid;
		req.nonceStr = noncestr;
		req.timeStamp = timestamp;
		req.packageValue = packageValue;
		req.sign = sign;
		// 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
		boolean sendResult = api.sendReq(req);
		// sendResult only tells whether the request was handed to WeChat; the payment outcome
		// arrives later as a broadcast.
		Common.println("bool:" + sendResult + ":" + "正常调起支付:");
	}

	/**
	 * 注册广播的方法
	 * */
	public void registerBoradcastReceiver(Context context, BroadcastReceiver broadcastReceiver) {
		IntentFilter filter = new IntentFilter();
		// 自定义一个action，来接受自己的广播
		filter.addAction("com.brinotra.weixin.payment");
		context.registerReceiver(broadcastReceiver, filter);
	}

	/**
	 * 注销广播的方法
	 * */
	public void unRegisterBoradcastReceiver(Context context, BroadcastReceiver broadcastReceiver) {
		// Skips null; Android throws IllegalArgumentException when unregistering a receiver that
		// is not registered.
		if (broadcastReceiver != null) {
			context.unregisterReceiver(broadcastReceiver);
		}
	}

	/**
	 * 发送广播的方法
	 * */
	public void sendBroadcastReceiver(Context mContext, boolean isPayOk) {
		Intent intent = new Intent("com.brinotra.weixin.payment");
		// Read by onReceive with a default of false, so a broadcast without the extra counts as a
		// failed payment.
		intent.putExtra("isPayOk", isPayOk);
		mContext.sendBroadcast(intent);
	}

	// 广播接收器
	class WeixinPayBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the outer weixinResultListener and oid, so it reports for the most recent
			// weixinPay call; the receiver is unregistered before the listener runs.
			if (intent.getAction().equals("com.brinotra.weixin.payment")) {
				// TODO 微信支付结束后，获取结果理新刷新界面
				boolean isPayOk = intent.getBooleanExtra("isPayOk", false);
				Receiver receiver = new Receiver();
				receiver.unRegisterBoradcastReceiver(context, mBroadcastReceiver);
				if (TextUtils.isEmpty(oid)) {
					weixinResultListener.paymentResult(WEIXIN_PAY_TYPE, isPayOk, "");
				} else {
					weixinResultListener.paymentResult(WEIXIN_PAY_TYPE, isPayOk, oid);
				}
				Common.println("isPayOk:" + isPayOk + ":weixinResultListener:" + weixinResultListener);
			}
		}

	}
}
