/*
 * Hosts one MessageFragmentV2 with its back button shown inside the message layout, and hands
 * MESSAGE_REFRESH back as the activity result when the user leaves with the back key.
 */
package com.garravio.brinotra.message;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.util.Common;

public class MessageActivity extends BaseFragmentActivity {
	private MessageFragmentV2 messageV2;
	public static final int MESSAGE_REFRESH = 100;
	private FragmentTransaction ft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);

		FragmentManager fm = this.getSupportFragmentManager();
		ft = fm.beginTransaction();
		messageV2 = new MessageFragmentV2(true);
		ft.replace(R.id.message, messageV2, "vip");
		Common.println("onCreate");
		// This commit still goes through if the activity state was already saved, at the cost of
		// the transaction not being restored.
		ft.commitAllowingStateLoss();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(MESSAGE_REFRESH);
			this.finish();
		}
		// Returns false for every key, back included, so no key is reported as consumed here.
		return false;
	}
	
}
