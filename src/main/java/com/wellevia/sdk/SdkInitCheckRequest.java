/*
 * Builds a signed POST request that reports the customer ID together with an app identifier, which
 * is sent only as its MD5 hex digest. Params layout and signing match the upload request: the
 * constructor fills params, addSignCheck signs them, and run reads the result code before
 * notifying the callback.
 */
package com.wellevia.sdk;

import com.wellevia.cybertool.tool.BeaconFARequest;
import com.wellevia.cybertool.tool.BeaconRequestCallback;
import com.wellevia.cybertool.tool.MD5;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkInitCheckRequest extends BeaconFARequest{

	private final String opCode = "s10101";
	private int appId = 10013;
	public int result = 1;
	private String appKey;
	
	public SdkInitCheckRequest(BeaconRequestCallback callback, String app_key, int customerID, String appIdentify) {
		super(callback);
		
		this.appKey = app_key;
		this.httpMethod = HttpMethod.POST ;
		this.url = "http://api.example/sdk/index.php" ;

		params = new JSONObject() ;
		
		try {
			params.put("ct", (int)(System.currentTimeMillis()/1000)) ;
			params.put("op", opCode) ;
			params.put("appid", appId) ;
			params.put("token", "") ;
			params.put("customer_id", customerID);
			params.put("os", 2);
			// Only the MD5 hex of the identifier goes into params, never the raw string.
			String appIdentifyMD5 = MD5.toHex(new MD5(appIdentify.getBytes()).doFinal()) ;
			params.put("app_identify", appIdentifyMD5);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs after params is complete, but the signature covers only ct, op, appid and token
		// plus appKey, not customer_id, os or app_identify.
		addSignCheck();
		decodeJson = true ;
		
	}
	
	@Override
	public void run() {
		super.run();
		
		if( succeed ){
			try{
				result = json.getInt("result") ;
				
				if(result == 0 ){
					if (json.isNull("data") ) {
						// This early return still passes through finally, so requestFinished is
						// called.
						return;
					}
				}
				
			}catch(JSONException e){
				e.printStackTrace() ;
			}finally{
				callback.requestFinished(this) ;
			}
		}
	}
	
	protected void addSignCheck() {
		try {
			String encodeStr = "";
			encodeStr += params.getString("ct");
			encodeStr += params.getString("op");
			encodeStr += params.getString("appid");
			encodeStr += params.getString("token");
			encodeStr += appKey ;
			
			
			MD5 md5 = new MD5(encodeStr.getBytes());
			final byte[] digest = md5.doFinal();
			String signStr = MD5.toHex( digest );
			signStr = signStr.toUpperCase( Locale.US ) ;
			
			params.put("sign",  signStr ) ;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
