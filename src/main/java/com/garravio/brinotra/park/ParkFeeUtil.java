/*
 * Starts the parking-fee flow. It posts an empty-parameter request to the fee endpoint while a
 * cancelable loading dialog is shown. When the reply's "m" equals 1 it opens a payment screen;
 * otherwise it opens a fallback screen. parkFee falls back to the QR scanner with request code
 * 1234. onActivityResult takes the scanner's result Intent, pulls a card number and park id from
 * the scanned text, and opens the payment screen with them. parkFeeV3 picks its fallback from its
 * pt argument. ReleaseConfig.isOldPark chooses between the V2 and V3 payment activities in every
 * branch.
 */
package com.garravio.brinotra.park;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.qr.CaptureActivity;
import com.garravio.brinotra.qr.QRCodeUtil;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.StringUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.ShdycUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ParkFeeUtil {

	private Activity mActivity;

	/**
	 * Each method keeps its own dialog field, so each response handler dismisses the dialog that
	 * its own method showed.
	 */
	private LoadingDialog dialog;
	private LoadingDialog dialogV2;
	QRCodeUtil qu;

	public ParkFeeUtil(Activity activity) {
		mActivity = activity;

	}

	public void parkFee() {
		dialog = new LoadingDialog();

		dialog.progressDialogShowIsCancelable(mActivity,
				StringUtil.getInstance(mActivity).getString(R.string.park_fee_util_processing));

		Map<String, String> paramsMap = new HashMap<String, String>();

		WebAPI.getInstance(mActivity).requestPost(Constant.GET_CAR_PARK_FEE,
				paramsMap, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dialog.progressDialogDismiss();
						try {
							JSONObject result = new JSONObject(response);

							// optInt yields 0 when "m" is absent or not numeric, so such replies
							// take the scanner branch.
							if (result.optInt("m") == 1) {
								Intent intent;
								// The app-type check is tested before isOldPark, so it overrides
								// the V2/V3 choice.
								if (ShdycUtil.isShdycByAppType(mActivity)) {
									intent = new Intent(mActivity,ParkPaymentActivityForShdyc.class);
								} else {
									if(ReleaseConfig.isOldPark(mActivity)){
										intent = new Intent(mActivity,ParkPaymentActivityV2.class);
									} else {
										intent = new Intent(mActivity,ParkPaymentActivityV3.class);
									}
									
								}
								mActivity.startActivity(intent);

							} else {
								// Request code 1234 lets the host activity recognise the scan
								// result and pass its Intent to onActivityResult.
								Intent intent = new Intent(mActivity,CaptureActivity.class);
								mActivity.startActivityForResult(intent, 1234);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						// A network failure only dismisses the dialog; no screen is opened.
						dialog.progressDialogDismiss();
					}
				});

	}

	/**
	 * 停车缴费入口
	 * 
	 * @param pt
	 */
	public void parkFeeV3(final int pt) {
		// Same request as parkFee, but without the app-type branch and with a pt-dependent
		// fallback.
		dialogV2 = new LoadingDialog();
		dialogV2.progressDialogShowIsCancelable(mActivity, StringUtil
				.getInstance(mActivity).getString(R.string.park_fee_util_processing));

		Map<String, String> paramsMap = new HashMap<String, String>();

		WebAPI.getInstance(mActivity).requestPost(Constant.GET_CAR_PARK_FEE,
				paramsMap, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dialogV2.progressDialogDismiss();
						Common.println(response);
						try {
							JSONObject result = new JSONObject(response);

							if (result.optInt("m") == 1) {
								Intent intent;
								if (ReleaseConfig.isOldPark(mActivity)) {
									intent = new Intent(mActivity,ParkPaymentActivityV2.class);
								} else {
									intent = new Intent(mActivity,ParkPaymentActivityV3.class);
								}
								mActivity.startActivity(intent);

							} else {
								// pt 0 opens the car search screen for a result with request code
								// 200. pt 1 or 2 opens the instructions screen. Any other value
								// opens nothing once the dialog is gone.
								if (pt == 0) {
									Intent intent;
									if (ReleaseConfig.isOldPark(mActivity)) {
										intent = new Intent(mActivity,SearchCarByPaymentActivity.class);
									} else {
										intent = new Intent(mActivity,SearchCarByPaymentActivityV2.class);
									}
									mActivity.startActivityForResult(intent,  200);
								} else if (pt == 2 || pt == 1) {
									Intent intent = new Intent(mActivity,ParkPaymentInstructionsActivity.class);
									mActivity.startActivity(intent);
								}

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						dialogV2.progressDialogDismiss();
					}
				});
	}

	/**
	 * 去扫码获取信息回调
	 * 
	 * @param data
	 */
	public void onActivityResult(Intent data) {
		// A null result Intent leaves the method without doing anything.
		if (data != null) {
			// pid stays empty for plain scans, so the payment screen then receives an empty park
			// id.
			String pid = "";
			String str = data.getStringExtra("str");
			Common.println("str::::::::::::" + str);
			String cardNoStr = "";
			// Link-style codes are parsed into a map. "barcode" overrides "cardNumber" when both
			// are present. Any other text is used verbatim as the card number.
			if (str.contains("/qr") || str.contains("shop.example")) {
				qu = new QRCodeUtil(mActivity);
				HashMap<String, String> map = qu.resolveResult(str);
				Common.println("str::::::::::::===================" + str);
				String cardNo = map.get("cardNumber");
				if (map.containsKey("barcode")) {
					cardNo = map.get("barcode");
				}
				pid = map.get("pid");
				cardNoStr = cardNo;
			} else {
				cardNoStr = str;
			}
			qu = new QRCodeUtil(mActivity);

			// TextUtils.isEmpty also treats null as empty, so a parsed map lacking both card keys
			// ends in the toast.
			if (!TextUtils.isEmpty(cardNoStr)) {
				Intent intent;
				if(ReleaseConfig.isOldPark(mActivity)){
					intent = new Intent(mActivity, ParkPaymentActivityV2.class);
				} else {
					intent = new Intent(mActivity, ParkPaymentActivityV3.class);
				}
				intent.putExtra("barcode", cardNoStr);
				intent.putExtra("parkId", pid);
				mActivity.startActivity(intent);
			} else {
				Toast.makeText(mActivity, StringUtil.getInstance(mActivity)
						.getString(R.string.park_fee_util_scanning_correct_qrcode),
						Toast.LENGTH_LONG).show();
			}

		}
	}

}
