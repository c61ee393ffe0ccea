/*
 * Hosts a MoreFragment in fragment_container under the tag "more". When a child screen returns the
 * LANGUAGE_SETTING result, it swaps in a fresh fragment and records the change, so the back key
 * passes that same result on to its own caller.
 */
package com.garravio.brinotra.more;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.language.LanguageSettingActivity;

public class MoreActivity extends BaseFragmentActivity {
	private MoreFragment mVipCardFra;
	private FragmentTransaction ft;
	/**
	 * Set only after a language change; read when the back key is pressed.
	 */
	private boolean languageChanged=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_more_v2);
		FragmentManager fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		mVipCardFra = new MoreFragment(true);
		ft.replace(R.id.fragment_container, mVipCardFra, "more");
		ft.commitAllowingStateLoss();
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The rebuilt fragment receives "refresh" = true as an argument. The fragment created in
		// onCreate has no arguments.
		if(resultCode==LanguageSettingActivity.LANGUAGE_SETTING){
			ft.remove(mVipCardFra);
			FragmentManager fm = getSupportFragmentManager();
			ft = fm.beginTransaction();
			mVipCardFra = null;
			mVipCardFra = new MoreFragment(true);
			languageChanged = true;
			Bundle bundle = new Bundle();
			bundle.putBoolean("refresh", true);
			mVipCardFra.setArguments(bundle);
			ft.replace(R.id.fragment_container, mVipCardFra, "more");
			ft.commitAllowingStateLoss();
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets LANGUAGE_SETTING as the result only after a language change, then finishes.
		// The method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(languageChanged){
				setResult(LanguageSettingActivity.LANGUAGE_SETTING);
			}
			finish();
		}
		return false;
	}
}
