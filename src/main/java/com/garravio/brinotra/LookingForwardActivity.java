/*
 * Hosts a LookingForwardFragment with its back button enabled, placed into fra_forward when the
 * activity is created.
 */
package com.garravio.brinotra;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.garravio.brinotra.base.BaseFragmentActivity;

public class LookingForwardActivity extends BaseFragmentActivity {

	private LookingForwardFragment mForwardFragment;
	private FragmentTransaction ft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.looking_forward_activity);
		setFragment();
	}

	/**
	 * The fragment is added only while the field is null; commitAllowingStateLoss lets the commit
	 * proceed even after state has been saved.
	 */
	public void setFragment() {
		FragmentManager fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		if (mForwardFragment == null) {
			mForwardFragment = new LookingForwardFragment(true);
			ft.replace(R.id.fra_forward, mForwardFragment, "forward");
		}
		ft.commitAllowingStateLoss();
	}

}
