/*
 * Reacts to download-complete broadcasts: when the finished download matches the id saved by
 * Downloader, it stops UpdateAppService if it is still running and shows a short toast telling the
 * user to install from the notification.
 */
package com.garravio.brinotra.update;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.garravio.brinotra.util.Common;

import java.util.List;

public class CompeleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A fresh Downloader is used only to read the id persisted in VersionData, since this
        // receiver is a different object from the Downloader that enqueued the download; -1 below
        // stands in when the broadcast carries no id.
        long mDownloadId = new Downloader(context).getDownloadId();
        long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        Common.println("CompeleteReceiver -------------> mDownloadId: " + mDownloadId + ", reference: " + reference);
        if (mDownloadId == reference) {
            stopUpdateService(context);
            Toast.makeText(context, "下载完成，请点击通知栏安装", Toast.LENGTH_SHORT).show();
        }
    }

    private void stopUpdateService(Context context) {
        if (isServiceRunning(context)) {
            Intent intent = new Intent(context, UpdateAppService.class);
            context.stopService(intent);
        }
    }

    private boolean isServiceRunning(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so the class-name scan below cannot
        // miss UpdateAppService.
        List<RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (RunningServiceInfo serviceInfo : serviceList) {
            if (UpdateAppService.class.getName().equals(serviceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
