/*
 * A developer test screen with five buttons. Remove resets several stored datasets by writing
 * empty strings. Query opens ActivitiesListActivityV5. getAppInfo walks the installed packages and
 * logs each one's version name, version code and package name; get logs the same fields for this
 * app alone.
 */
package com.garravio.brinotra;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garravio.brinotra.activity.ActivitiesListActivityV5;
import com.garravio.brinotra.data.AppItemLocationData;
import com.garravio.brinotra.data.HomeTabData;
import com.garravio.brinotra.data.TemplateOneData;
import com.garravio.brinotra.data.TemplateTwoData;
import com.garravio.brinotra.game.MallGameActivity;
import com.garravio.brinotra.util.Common;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends Activity implements View.OnClickListener {

	/**
	 * Rebuilt as a new list on each getAppInfo call.
	 */
	private List<MallGameActivity.AppInfo> appInfos;
	private MallGameActivity.AppInfo appInfo;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_activity);
		Button version = (Button) findViewById(R.id.version);
		Button info = (Button) findViewById(R.id.info);
		Button remove = (Button) findViewById(R.id.remove);
		Button save = (Button) findViewById(R.id.save);
		Button query = (Button) findViewById(R.id.query);
		version.setOnClickListener(this);
		info.setOnClickListener(this);
		remove.setOnClickListener(this);
		save.setOnClickListener(this);
		query.setOnClickListener(this);
	}

	public List<MallGameActivity.AppInfo> getAppInfo() {
		PackageManager pm = this.getPackageManager();
		List<PackageInfo> pakageinfos = pm
				.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		appInfos = new ArrayList<MallGameActivity.AppInfo>();
		for (PackageInfo packageInfo : pakageinfos) {
			this.getString(R.string.app_name);
			this.getResources().getString(R.string.app_name);
			packageInfo.applicationInfo.loadLabel(pm)
					.toString();
			String appNameversionName = packageInfo.versionName;
			String appNameversionCode = packageInfo.versionCode+"";
			// Logs one line per package in the form
			// name:<versionName>:code:<versionCode>::<packageName>.
			Common.println("name:"+appNameversionName+":code:"+appNameversionCode+"::"+packageInfo.packageName);


			packageInfo.applicationInfo.loadIcon(pm);
			appInfos.add(appInfo);
			appInfo = null;
		}
		return appInfos;
	}
	
	private void get(){
		PackageManager manager = this.getPackageManager();
		try {
			// Flags 0 request only the basic package info for this app's own package.
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String appNameversionName = info.versionName;
			String appNameversionCode = info.versionCode+"";
			Common.println("name:"+appNameversionName+":code:"+appNameversionCode+"::"+info.packageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.version || v.getId() == R.id.info) {
			
		} else if(v.getId() == R.id.remove) {
			// The template one, template two and home tab stores each have their data and their
			// version reset together; the app item location store has only its data reset.
			TemplateOneData.setTemplateOneData(this, "");
			TemplateOneData.setTemplateOneVersion(this, "");
			TemplateTwoData.setTemplateTwoData(this, "");
			TemplateTwoData.setTemplateTwoVersion(this, "");
			HomeTabData.setTabData(this, "");
			HomeTabData.setTabVersion(this, "");
			AppItemLocationData.setAppItemLocationData(this, "");
		} else if(v.getId() == R.id.save) {
			
		} else if(v.getId() == R.id.query) {
			Intent  intent = new Intent(this,ActivitiesListActivityV5.class);
			startActivity(intent);
		}
	}

}
