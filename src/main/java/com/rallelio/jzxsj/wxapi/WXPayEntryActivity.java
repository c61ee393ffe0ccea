/*
 * Activity whose creation defers entirely to WeiXinResultActivity, adding no behaviour of its own.
 */
package com.rallelio.jzxsj.wxapi;

import android.os.Bundle;

import com.garravio.brinotra.pay.WeiXinResultActivity;

public class WXPayEntryActivity  extends WeiXinResultActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
}
