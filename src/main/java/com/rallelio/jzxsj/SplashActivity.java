/*
 * Shows the splash layout, then hands this activity to StartUtils to continue startup after the
 * base splash setup runs.
 */
package com.rallelio.jzxsj;

import android.os.Bundle;

import com.garravio.brinotra.base.BaseSplashActivity;
import com.garravio.brinotra.util.StartUtils;

public class SplashActivity extends BaseSplashActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		new StartUtils().start(this);
	}
}
