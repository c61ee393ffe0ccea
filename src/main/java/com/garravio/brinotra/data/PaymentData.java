/*
 * Keeps one payment-type string under the key PaymentData_pt in the shared preferences file, and
 * returns the empty string when nothing has been stored.
 */
package com.garravio.brinotra.data;

import android.content.Context;

public class PaymentData {
	private static String paymentType = "PaymentData_pt";

	public static String getPaymentType(Context cxt) {
		String types = SharedPreferencesData.getInstance(cxt)
				.getSharedPreferences(paymentType);
		if (types == null)
			types = "";
		return types;
	}

	public static void setPaymentType(Context cxt, String values) {
		SharedPreferencesData.getInstance(cxt).setSharedPreferences(
				paymentType, values);
	}
}
