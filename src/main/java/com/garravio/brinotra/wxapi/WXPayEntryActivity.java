/*
 * Exposes WeiXinResultActivity under this class; onCreate only defers to the parent's setup.
 */
package com.garravio.brinotra.wxapi;

import android.os.Bundle;

import com.garravio.brinotra.pay.WeiXinResultActivity;

public class WXPayEntryActivity extends WeiXinResultActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
