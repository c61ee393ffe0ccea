/*
 * Receives the WeChat SDK callback, turns a pay response into a success or failure broadcast
 * through PaymentV2, and finishes. The app id must already have been saved by the payment that
 * started the flow, because onCreate builds the API from it. onCreate and onNewIntent both pass
 * the incoming intent to the SDK, which calls back onResp.
 */
package com.garravio.brinotra.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garravio.brinotra.util.Common;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果页（wxapi.WXPayEntryActivity 继承它）：把微信返回的支付结果用广播
 * "com.brinotra.weixin.payment"（isPayOk）发给发起支付的 PaymentV2，然后关闭。
 */
public class WeiXinResultActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// appid 是发起支付时 PaymentV2 保存的
		api = WXAPIFactory.createWXAPI(this, WeiXinPayData.getAppIdData(this));
		// 不是微信带回的结果时直接关闭
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// When an existing instance gets a new intent, that result is handled too; setIntent keeps
		// getIntent pointing at the latest one.
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Common.println("weixin pay errCode:" + resp.errCode);
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// errCode 0 为支付成功，-1 错误，-2 用户取消
			new PaymentV2(this).sendBroadcastReceiver(this, resp.errCode == BaseResp.ErrCode.ERR_OK);
		}
		// Finishes after any response, including ones that are not pay responses and send no
		// broadcast.
		finish();
	}
}
