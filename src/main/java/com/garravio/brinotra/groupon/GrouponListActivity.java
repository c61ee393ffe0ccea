/*
 * Hosts a GrouponFragment in R.id.groupon_list_fra with its back button shown, and forwards the
 * "iba" intent extra (default false) to it. The adapter's entrance image opens this activity with
 * "iba" set to true.
 */
package com.garravio.brinotra.groupon;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;

public class GrouponListActivity extends BaseFragmentActivity {

	private FragmentTransaction ft;

	private GrouponFragment grouponFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.groupon_list_activity);
		
		boolean iba = getIntent().getBooleanExtra("iba", false);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		ft = fragmentManager.beginTransaction();

		grouponFragment = new GrouponFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isShowBack", true);
		bundle.putBoolean("iba", iba);
		grouponFragment.setArguments(bundle);
		
		ft.replace(R.id.groupon_list_fra, grouponFragment, "groupon");
		// The commit allows state loss, so it does not throw if state has already been saved.
		ft.commitAllowingStateLoss();
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the fragment's adapter refresh so the handler stops redrawing once the activity is
		// gone.
		grouponFragment.stop();
	}

}
