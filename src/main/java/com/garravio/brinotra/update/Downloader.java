/*
 * Queues the update APK with the system DownloadManager and persists the resulting id so
 * completion broadcasts can be matched later. download() registers a CompeleteReceiver on the
 * stored context before enqueuing, pulls the URL and file name from UpdateHelper, and writes the
 * id into VersionData. getDownloadId reads that stored value back rather than the in-memory field,
 * which lets a separate instance, such as the one the receiver creates, find it.
 */
package com.garravio.brinotra.update;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.garravio.brinotra.data.VersionData;
import com.garravio.brinotra.util.Common;

public class Downloader {

    private Context mContext;

    private UpdateHelper mHelper;

    private DownloadManager downloadManager;

    private String apkUrl;

    private String apkName;

    private long mDownloadId;

    private CompeleteReceiver receiver;

    public Downloader(Context context) {
        mContext = context;
        mHelper = new UpdateHelper(mContext);
        downloadManager = (DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public void download() {
        registerReceiver();
        apkUrl = mHelper.getApkUrl();
        apkName = mHelper.getApkName();
        Common.println("download ---------------------> apkName: " + apkName + ", apkUrl: " + apkUrl);
        Uri uri = Uri.parse(apkUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // 设置允许使用的网络类型，这里只允许wifi
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);

        request.setVisibleInDownloadsUi(true);
        request.setDescription("下载更新中...");
        request.setTitle(apkName);
        // Media scanning and a notification that stays visible after completion are set only on
        // Honeycomb and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, apkName);// 设置文件在本地路径
        mDownloadId = downloadManager.enqueue(request);
        // Stored as a string; getDownloadId turns it back into a long with Long.parseLong.
        VersionData.setDownloadId(mContext, "" + mDownloadId);
    }

    /**
     * 注册广播
     */
    private void registerReceiver(){
        //intent filter
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        receiver = new CompeleteReceiver();

        mContext.registerReceiver(receiver, mFilter);
    }
    
    /**
     *释放广播
     */
    public void unregisterReceiver() {    
        // Unregisters the receiver created by the last download() call, so this must follow
        // download() on the same instance.
        mContext.unregisterReceiver(receiver);
    }    
    
    public long getDownloadId() {
        return Long.parseLong(VersionData.getDownloadId(mContext));
    }
}
