/*
 * Hosts PreferentialFragment and finishes when the fragment's own back button calls startFragment.
 * The system back key first asks the fragment to close its filter layer.
 */
package com.garravio.brinotra.preferential;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;

/**
 * 优惠列表（旧版，ReleaseConfig.isOldPreferential）：承载显示返回按钮的 PreferentialFragment，返回即关闭页面。
 */
public class PreferentialActivity extends BaseFragmentActivity implements PreferentialFragment.Callback {

	private PreferentialFragment preferentialFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotion_list);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		preferentialFragment = new PreferentialFragment(true, this);
		// Replacing under the tag "preferential" keeps only one fragment in the container.
		ft.replace(R.id.fra, preferentialFragment, "preferential");
		// Committing with state loss allowed avoids the exception that is thrown when the state is
		// already saved, but the transaction may not survive a restore.
		ft.commitAllowingStateLoss();
	}

	// 片段的返回按钮
	@Override
	public void startFragment() {
		finish();
	}

	@Override
	public void onBackPressed() {
		// 筛选层打开时先关闭筛选层
		if (preferentialFragment != null && preferentialFragment.isAdded() && preferentialFragment.ViewGone()) {
			return;
		}
		super.onBackPressed();
	}
}
