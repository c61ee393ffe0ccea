/*
 * A started-only service that downloads the new installer package. It reads the package name and
 * URL saved in VersionData and stops at once if either is empty. A release-config switch then
 * decides whether UpdateAPP downloads inside the service or a Downloader hands the job to the
 * system, and that Downloader's receiver is unregistered when the service is destroyed.
 */
package com.garravio.brinotra.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.data.VersionData;
import com.garravio.brinotra.util.Common;

/**
 * 下载新版本安装包的服务。
 * 安装包的名称和地址由 UpdateHelper 存在 VersionData 中；
 * is_update_in_service 为1时由 UpdateAPP 在本服务中下载（下载完安装并停止服务），
 * 否则交给系统下载管理器（Downloader，下载完成由 CompeleteReceiver 停止服务）。
 */
public class UpdateAppService extends Service {

	private Downloader downloader;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String apkName = VersionData.getApkName(this);
		String apkUrl = VersionData.getApkUrl(this);
		Common.println("UpdateAppService apkName: " + apkName + ", apkUrl: " + apkUrl);
		if (TextUtils.isEmpty(apkName) || TextUtils.isEmpty(apkUrl)) {
			// 没有要下载的安装包（例如开机启动时）
			stopSelf();
			return START_NOT_STICKY;
		}
		if (ReleaseConfig.isUpdateInService(this)) {
			new UpdateAPP(this).update();
		} else if (downloader == null) {
			downloader = new Downloader(this);
			downloader.download();
		}
		// START_NOT_STICKY: a service killed with its process is not restarted.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (downloader != null) {
			downloader.unregisterReceiver();
			downloader = null;
		}
		super.onDestroy();
	}
}
