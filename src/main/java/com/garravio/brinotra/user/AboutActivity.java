/*
 * About screen: shows the app name and the installed version, and closes from the header's back
 * button.
 */
package com.garravio.brinotra.user;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.widget.header.Header;

/**
 * 关于：显示应用图标、名称与版本号
 */
public class AboutActivity extends BaseActivity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity_v2);
		Header header = (Header) findViewById(R.id.header);
		header.setHeaderText(R.string.about_visit_v2_about);
		header.setLeftClickListener(this);
		TextView appName = (TextView) findViewById(R.id.about_appname_v2);
		appName.setText(R.string.app_name);
		TextView version = (TextView) findViewById(R.id.about_version_v2);
		// The version name is prefixed with V; for example, 2.1 shows as V2.1.
		version.setText("V" + SystemInfoUtil.getVersionName(this));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}
}
