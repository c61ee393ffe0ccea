/*
 * Holds the API key, app ID and merchant ID as shared static string constants for the payment
 * code.
 */
package com.garravio.brinotra.test.weixinpay;

public class Constants {
	
	// APP_ID ：请到微信开放平台申请APP_ID
	public static final String API_KEY =  "YOUR_API_KEY";
	public static final String APP_ID = "YOUR_APP_ID";
	public static final String MCH_ID = "YOUR_MCH_ID"; 
	

}
