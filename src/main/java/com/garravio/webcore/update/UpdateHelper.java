/*
 * Asks the server for the latest app version and decides whether to offer an update. The
 * response's download URL and name are saved in VersionData, where UpdateAPP reads them later. The
 * server's Version and MinVersion are compared as floats against the installed versionCode. When
 * the server is newer, a dialog appears. If the installed code is at or below MinVersion, the
 * dialog is forced: it has no exit button, and Back ends the process. The update button starts
 * UpdateAppService.
 */
package com.garravio.webcore.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garravio.webcore.R;
import com.garravio.webcore.data.AppData;
import com.garravio.webcore.data.VersionData;
import com.garravio.webcore.util.CheckCallback;
import com.garravio.webcore.util.Common;
import com.garravio.webcore.util.Constant;
import com.garravio.webcore.util.http.WebAPI;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateHelper {
    public static final String HOME = "home";
    public static final String SERVICE = "service";
    public static final String MORE = "more";
    private Context mContext;
    private String apkUrl;//新版本下载地址
    private String apkName; //本地apk文件名
    AlertDialog alertDialog;

    /**
     * Cleared when a request starts and set again only when a response arrives, so an onError
     * leaves it false.
     */
    private boolean isCheck = true;
    private IsUpdateAppListener updateAppListener;
    private String serverVersionCode;

    public UpdateHelper(Context context) {
        this.mContext = context;
    }

    public void checkNewVersionToUpdate() {
        getServerVersionInfo();
    }

    public void checkIsNew(IsUpdateAppListener listener) {
        this.updateAppListener = listener;
        getServerVersionInfo();
    }

    private void getServerVersionInfo() {
        if (isCheck)
            isCheck = false;

        // The request body is an empty map. The server answers without any client version, and all
        // comparison happens locally.
        Map<String, String> map = new HashMap<>();
        WebAPI.getInstance(mContext).requestPostJsonByMap(Constant.UPDATE_APP, map,
                new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (e != null)
                            Common.println("UPDATE_APP error: " + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        isCheck = true;
                        Common.println("serverVersionInfo -------------------> " + response);
                        try {
                            JSONObject serverVersionInfo = new JSONObject(response);
                            int result = CheckCallback.checkHttpResult(mContext, serverVersionInfo);
                            // Only a result of 1 from CheckCallback.checkHttpResult continues. The
                            // version fields are read from the nested "d" object.
                            if (result == 1) {
                                serverVersionInfo = serverVersionInfo.optJSONObject("d");
                                String minVersion = serverVersionInfo.optString("MinVersion");
                                serverVersionCode = serverVersionInfo.optString("Version");
                                String serverVersionName = serverVersionInfo.optString("VersionName");
                                apkUrl = serverVersionInfo.optString("URL");
                                // The local file name is the server's VersionName. Both values are
                                // stored before any comparison, so they are saved even when no
                                // newer version exists.
                                apkName = serverVersionInfo.optString("VersionName");
                                VersionData.setApkName(mContext, apkName);
                                VersionData.setApkUrl(mContext, apkUrl);

                                String apkMsg = serverVersionInfo.optString("Content");

                                // Example: MinVersion "10" with installed versionCode 10 gives 10
                                // ≥ 10, so the update is forced and MinContent replaces Content as
                                // the message.
                                boolean b = checkMinVersion(minVersion);
                                //最低版本,强制更新
                                if (b) {
                                    apkMsg = serverVersionInfo.optString("MinContent");
                                }
                                // Example: Version "12" against installed versionCode 10 gives 12
                                // > 10, so the dialog shows. Version must be numeric text for
                                // parseFloat.
                                if (compareAppAndServerVersion()) {
                                    alterUpdateServerVersionDialog(b, apkMsg, serverVersionName);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取当前版本号
     */
    private String getAppVersion() {
        PackageInfo mPackageInfo = null;
        try {
            mPackageInfo = mContext.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns the integer versionCode as text. It also logs the last server Version for
        // comparison.
        String clientVersionCode = mPackageInfo.versionCode + "";
        Common.println("serverVersionCode " + serverVersionCode + ", clientVersionCode: " + clientVersionCode);
        return clientVersionCode;
    }

    /**
     * 比较当前版本号与 服务器返回的当前版本号的大小
     */
    private boolean compareAppAndServerVersion() {
        return Float.parseFloat(serverVersionCode) > Float.parseFloat(getAppVersion());
    }


    /**
     * 检查最低版本
     */
    private boolean checkMinVersion(String minVer) {
        boolean b = false;
        // An empty MinVersion always means not forced. Otherwise it is compared as a float against
        // the installed versionCode.
        if (!TextUtils.isEmpty(minVer)) {
            try {
                PackageInfo mPackageInfo = mContext.getApplicationContext()
                        .getPackageManager()
                        .getPackageInfo(mContext.getPackageName(), 0);
                String clientVersionName = mPackageInfo.versionCode + "";
                Common.println("minVersion:" + minVer + ", clientVersionName:" + clientVersionName);
                if (Float.parseFloat(minVer) >= Float.parseFloat(clientVersionName)) {
                    b = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return b;
    }

    private void alterUpdateServerVersionDialog(final boolean isForceToUpdate, String apkMsg, String serverName) {
        // Stores only the day of the month, from 1 to 31, because Date.getDate returns that field.
        AppData.setUpdateDate(mContext, (new Date().getDate()) + "");
        String titleStr = "";
        // No active network (-1) leaves the title empty. Types above 1 show the not-update text.
        // Types 0 and 1, mobile and Wi-Fi in ConnectivityManager, show the new-version text.
        if (getConnectedType() != -1) {
            if (getConnectedType() > 1) {
                titleStr = mContext.getResources().getString(R.string.update_helper_not_update);
            } else {
                titleStr = mContext.getResources().getString(R.string.update_helper_find_new_version);
            }
        }

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.update_app, null);
        TextView title = (TextView) view.findViewById(R.id.update_title);
        TextView msg = (TextView) view.findViewById(R.id.update_msg);
        TextView code = (TextView) view.findViewById(R.id.update_code);
        final TextView update = (TextView) view.findViewById(R.id.update_update);
        TextView exit = (TextView) view.findViewById(R.id.update_exit);

        title.setText(titleStr);
        msg.setText(apkMsg);
        code.setText(mContext.getResources().getString(R.string.update_helper_version_code) + serverName);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpdateService();
                // A normal update closes the dialog. A forced one keeps it open with the button
                // disabled, so the user cannot return to the app while downloading.
                if (!isForceToUpdate) {
                    alertDialog.dismiss();
                } else {
                    update.setEnabled(false);
                    update.setText(mContext.getResources().getString(R.string.update_helper_download_installation_package));
                }
            }
        });

        if (isForceToUpdate)
            exit.setVisibility(View.GONE);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);

        // 设置点击对话框外部不能关闭
        alertDialog = builder.create();
        // Touches outside do not close the dialog. The Back key can still cancel it unless the
        // forced-update key listener below is set.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        if (isForceToUpdate) {
            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // In forced mode, Back ends the whole process instead of closing the
                        // dialog, and the event is consumed.
                        System.exit(0);
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }

    }


    /**
     * 开启下载服务
     */
    public void startUpdateService() {
        Common.println("UpdateHelper startUpdateService");
        Intent intent = new Intent(mContext, UpdateAppService.class);
        mContext.startService(intent);
    }

    public String getApkUrl() {
        // Reads the stored value, which UpdateAPP.update clears once a download starts, so this
        // can return empty afterwards.
        return VersionData.getApkUrl(mContext);
    }

    public String getApkNames() {
        return VersionData.getApkName(mContext);
    }

    /**
     * 检测网络连接
     */
    private int getConnectedType() {
        // Returns the ConnectivityManager type of the active network only when it is reported
        // available, otherwise -1.
        if (mContext != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
                    .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
                return mNetworkInfo.getType();
            }
        }
        return -1;
    }

    public interface IsUpdateAppListener {
        public void isOnUpdate(boolean b);
    }

}
