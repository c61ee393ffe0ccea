// Stand-in for the WeChat open SDK (not served by any registry), billing: the WeChat here supports
// payment but pays nothing. sendReq(PayReq) answers at once, as WeChat does, by opening
// <app package>.wxapi.WXPayEntryActivity; its handleIntent hands a PayResp with errCode -2 (user
// cancelled) to the handler. Only a test may make one payment succeed.
// Test hook: WXAPIFactory.setNextPayResultForTest(int errCode) (0 = paid).
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
	private static final String EXTRA_TYPE = "_wxapi_command_type";
	private static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";
	private static final String EXTRA_PREPAYID = "_wxapi_payresp_prepayid";
	private static Integer nextPayResult;

	/** Test hook: the errCode of the next payment only. */
	public static synchronized void setNextPayResultForTest(int errCode) {
		nextPayResult = errCode;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				// Always true here; the SDK gives false when WeChat is not installed.
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				// A fixed value here; the SDK reads it from the installed WeChat app and gives 0
				// when WeChat is missing.
				return 570425345;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof PayReq))
					return false;
				int errCode;
				synchronized (WXAPIFactory.class) {
					errCode = nextPayResult != null ? nextPayResult : BaseResp.ErrCode.ERR_USER_CANCEL;
					nextPayResult = null;
				}
				Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
						.putExtra(EXTRA_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX).putExtra(EXTRA_ERRCODE, errCode)
						.putExtra(EXTRA_PREPAYID, ((PayReq) req).prepayId);
				if (!(context instanceof Activity))
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != ConstantsAPI.COMMAND_PAY_BY_WX)
					return false;
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_COMM);
				resp.prepayId = intent.getStringExtra(EXTRA_PREPAYID);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
