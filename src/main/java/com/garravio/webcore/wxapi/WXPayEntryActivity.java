/*
 * All behaviour comes from WeiXinResultActivity; the onCreate override only delegates to the
 * superclass.
 */
package com.garravio.webcore.wxapi;

import android.os.Bundle;

import com.garravio.webcore.pay.WeiXinResultActivity;

public class WXPayEntryActivity extends WeiXinResultActivity {

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
