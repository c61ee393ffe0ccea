/*
 * Checks the server for a newer app version and offers it in a dialog. getServerVersionInfo()
 * posts to the update endpoint. On a reply that CheckCallback accepts, it saves the APK name and
 * URL into VersionData for UpdateAPP, then compares the server's version code with the installed
 * versionCode. Checks tagged HOME may force the update when the installed version is at or below
 * the server's minimum. Any other tag reports the outcome through IsUpdateAppListener and shows a
 * toast when the app is already current. Accepting the dialog starts UpdateAppService.
 */
package com.garravio.brinotra.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.data.AppData;
import com.garravio.brinotra.data.VersionData;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新管理
 */

public class UpdateHelper {

	/**
	 * Values for the from argument. Only HOME can force an update; every other value takes the
	 * listener branch.
	 */
	public static final String HOME = "home";
	public static final String SERVICE = "service";
	public static final String MORE = "more";

	private Context mContext;
    private String apkName;
    private String apkUrl;
    private String serverVersionCode;

	/**
	 * Set by checkIsNew() and kept for later checks on the same instance.
	 */
	private IsUpdateAppListener updateAppListener;

    private boolean isCheck = true;

	public UpdateHelper(Context context) {
		this.mContext = context;

	}

	public void checkNewVersionToUpdate(String from) {
		getServerVersionInfo(from);
	}

	public void checkIsNew(IsUpdateAppListener updateAppListener1) {
		updateAppListener = updateAppListener1;
		// MORE goes through the non-forced branch, so the listener always hears the outcome of a
		// successful check.
		getServerVersionInfo(MORE);

	}

	private void getServerVersionInfo(final String from) {
		if(isCheck){
			isCheck = false;
		}
		Map<String, String> map = new HashMap<String, String>();
		WebAPI api = WebAPI.getInstance(mContext);
		api.requestPost(Constant.UPDATE_APP, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String serverVersionInfo) {
						isCheck = true;

						Common.println("serverVersionInfo -------------------> "
								+ serverVersionInfo);

						try {
							JSONObject jb = new JSONObject(serverVersionInfo);

							// Only a result of 1 is processed; any other value ends the response
							// handling without UI.
							int m = CheckCallback.checkHttpResult(mContext,jb);

							if (m == 1) {

								String mv = jb.optString("mv");
								// v is the server version code compared below. mv is the minimum
								// version, and mc is the message used when the update is forced.
								serverVersionCode = jb.optString("v");
								String serverVersionName = jb.optString("vn");// 版本名称
								apkUrl = jb.optString("u");
								apkName = jb.optString("n");
								String apkMsg = jb.optString("c");
                                // Saved before any comparison, so they are stored even when no
                                // update is offered. UpdateAPP reads them from VersionData.
                                VersionData.setApkName(mContext, apkName);
                                VersionData.setApkUrl(mContext,apkUrl);

								final String curTime = DateFormat
                                        .format("yyyy-MM-dd",
                                                new Date()).toString();

								if (from.equals(HOME)) {
									boolean isForceToUpdate = checkMinVersion(mv);
									// A forced update replaces the normal message c with mc.
									if (isForceToUpdate) {
										apkMsg = jb.optString("mc");
									}
									// Forcing alone never shows the dialog; the server version
									// must also be newer.
									if (compareAppAndServerVersion()) {
										alterUpdateServerVersionDialog(isForceToUpdate, apkMsg,
												serverVersionName);
									}
								}else{

									if(compareAppAndServerVersion()){
										if (updateAppListener != null) {
											updateAppListener.isOnUpdate(true);
										}
										alterUpdateServerVersionDialog(false,
												apkMsg,serverVersionName);
									}else{
										if (updateAppListener != null) {
											updateAppListener.isOnUpdate(false);
										}
										Toast.makeText(mContext,mContext.getResources().getString(R.string.update_helper_current_version_new),Toast.LENGTH_SHORT).show();
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError err) {
						// Network errors are only logged, and the listener is not called.
						if (err != null) {
							Common.println("error: " + err.getMessage());
						}
					}
				});
	}

	

	/**
	 * Returns the installed versionCode as a string, for example "11".
	 */
	private String getAppVersion(){
		PackageInfo defaultPackageInfo = null;
        String defaultClientVersionCode="";
		try {
			defaultPackageInfo = mContext.getApplicationContext()
					.getPackageManager()
					.getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		defaultClientVersionCode = defaultPackageInfo.versionCode + "";

		Common.println("serverVersionCode " + serverVersionCode
				+ ", clientVersionCode: " + defaultClientVersionCode);
		return defaultClientVersionCode;
	}
	
	/**
	 * 
	 * @return false，当前应用为最新版本
	 */
	private boolean compareAppAndServerVersion() {
		// Both values are compared as floats. For example, server "12" against installed 11 gives
		// true, while equal codes give false.
		float serverVersion = Float.parseFloat(serverVersionCode);
		float appVersionCode = Float.parseFloat(getAppVersion());
		return serverVersion > appVersionCode ? true : false;
	}

	private boolean checkMinVersion(String minVersion) {
		// 旧版本，需要强制更新；不是旧版本，非强制更新
		boolean isForceToUpdate = false;
		String clientVersionName = "";

		// An empty minimum never forces. Example: mv "10" with installed versionCode 10 forces
		// because the test is >=, but installed 11 does not. clientVersionName holds the
		// versionCode despite its name.
		if (!TextUtils.isEmpty(minVersion)) {

			try {
				PackageInfo clientPackageInfo = mContext
						.getApplicationContext().getPackageManager()
						.getPackageInfo(mContext.getPackageName(), 0);
				clientVersionName = clientPackageInfo.versionCode + "";
				Common.println("minVersion:" + minVersion
						+ ", clientVersionName:" + clientVersionName);
				if (Float.parseFloat(minVersion) >= Float
						.parseFloat(clientVersionName)) {

					isForceToUpdate = true;
				}

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

		}
		return isForceToUpdate;
	}
	
	AlertDialog alertDialog;
	private void alterUpdateServerVersionDialog(final boolean isForceToUpdate,
			String apkMsg, String serverVersionName) {
		// Stores the day of the month from Date.getDate() as a string, such as "7".
		AppData.setUpdateDate(mContext, new Date().getDate()+"");
		String titleStr = "";
		
		// -1 means no available network and leaves the title blank. Types above 1 get the
		// not-update title, and 0 (mobile) and 1 (Wi-Fi) get the new-version title.
		int connectedType = getConnectedType();
		if (connectedType == -1) {
			titleStr = "";
		} else {
			if (connectedType > 1) {
				titleStr = mContext.getResources().getString(R.string.update_helper_not_update);
			} else {
				titleStr = mContext.getResources().getString(R.string.update_helper_find_new_version);
			}
		}
		
		
		View v = LayoutInflater.from(mContext).inflate(R.layout.update_app, null);
		TextView title = (TextView) v.findViewById(R.id.update_title);
		TextView msg = (TextView) v.findViewById(R.id.update_msg);
		TextView code = (TextView) v.findViewById(R.id.update_code);
		final TextView update = (TextView) v.findViewById(R.id.update_update);
		TextView exit = (TextView) v.findViewById(R.id.update_exit);
		title.setText(titleStr);
		msg.setText(apkMsg);
		code.setText(mContext.getResources().getString(R.string.update_helper_version_code) + serverVersionName);
		
		// In the non-forced case, the dialog closes after the service starts. In the forced case,
		// it stays open and the button is disabled and relabelled, so a second tap cannot start
		// another download.
		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startUpdateService();

				if (!isForceToUpdate) {
					alertDialog.dismiss();
				} else {
					update.setEnabled(false);
					update.setText(mContext.getResources().getString(R.string.update_helper_download_installation_package));
				}
			}
		});

		// A forced dialog offers no exit button.
		if (isForceToUpdate) {
			exit.setVisibility(View.GONE);
		}

		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// 关闭对话框
				alertDialog.dismiss();
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(v);
		// alertDialog is assigned here, before show(), so the click handlers always see the dialog
		// that is currently open.
		alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
		
		if (isForceToUpdate) {
			// Attached after show(). In a forced dialog, Back calls System.exit(0), and returning
			// true consumes every Back key event.
			alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {

					if (keyCode == KeyEvent.KEYCODE_BACK) {
						System.exit(0);
						return true;
					}
					return false;
				}
			});
		}
	}

	/**
	 * UpdateAppService performs the download using the values saved in VersionData.
	 */
	public void startUpdateService(){
		Common.println("UpdateHelper startUpdateService");
		Intent intent = new Intent(mContext , UpdateAppService.class);
		mContext.startService(intent);
	}
	
	public String getApkUrl() {
		return VersionData.getApkUrl(mContext);
	}
    public String getApkNames(){
        return VersionData.getApkName(mContext);
    }
    /**
     * Returns the same value as getApkNames().
     */
    public String getApkName(){
        return getApkNames();
    }
	/**
	 * 获取网络连接类型
	 */
	private int getConnectedType() {
		if (mContext != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
				return mNetworkInfo.getType();
			}
		}
		return -1;
	}

	public interface IsUpdateAppListener{
		void isOnUpdate(boolean isUpdate);
	}

}
