/*
 * Shows the splash layout and then passes this activity to StartUtils.start.
 */
package com.garravio.brinotra;

import android.os.Bundle;

import com.garravio.brinotra.base.BaseSplashActivity;
import com.garravio.brinotra.util.StartUtils;

public class SplashActivity extends BaseSplashActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		new StartUtils().start(this);
	}

}
