/*
 * Looks up which entry of a {pn, pt} payment list matches the payment type saved in PaymentData.
 */
package com.garravio.brinotra.pay;

import android.content.Context;

import com.garravio.brinotra.data.PaymentData;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付方式工具
 */
public class PaymentUtil {

	/**
	 * 从支付方式列表 {pn, pt} 中取出用户选中（PaymentData 保存）的那一项；没有选过或列表中没有时返回 null
	 */
	public static JSONObject getSelectPayment(Context context, JSONArray payJsonArray) {
		String pt = PaymentData.getPaymentType(context);
		// A null list or an empty saved type means no match and returns null at once.
		if (payJsonArray == null || pt.length() == 0) {
			return null;
		}
		for (int i = 0; i < payJsonArray.length(); i++) {
			JSONObject jsonObject = payJsonArray.optJSONObject(i);
			// optString makes numeric 9 and string "9" both match a saved "9"; the first match
			// wins.
			if (jsonObject != null && jsonObject.optString("pt").equals(pt)) {
				return jsonObject;
			}
		}
		return null;
	}
}
