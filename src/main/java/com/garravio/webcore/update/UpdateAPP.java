/*
 * Downloads a new APK in the background, shows its progress in a notification and then opens the
 * system installer for it. update() reads the stored file name and URL, posts the notification and
 * calls download(), which starts a worker thread. That thread writes the file under
 * getUpdateAppPath() and reports through mHandler with UPDATE_PROGRESS and INSTALL_APK messages.
 * The worker and mHandler share the progress, path and isDowanLoad fields along with apkName and
 * apkUrl. mHandler is created without a Looper argument, so it binds to the thread that constructs
 * this object, and all notification and installer work runs there.
 */
package com.garravio.webcore.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.garravio.webcore.R;
import com.garravio.webcore.data.VersionData;
import com.garravio.webcore.location.util.LocationConfig;
import com.garravio.webcore.util.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateAPP {

    public static final int UPDATE_PROGRESS = 202;
    public static final int INSTALL_APK = 203;
    private NotificationManager notificationManager;
    private Notification notification;
    private Context context;
    private String apkName;//客户端保存的apk名字
    private String apkUrl;//服务端更新的apk下载url

    /**
     * Runs the UI side of the download on the constructing thread. After each message it removes
     * any queued messages of the same type, so a burst of UPDATE_PROGRESS posts collapses into one
     * redraw of the latest progress value.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Common.println("msg.what:" + msg.what);
            switch (msg.what) {
                case UPDATE_PROGRESS:
                    updateProgress();
                    break;
                case INSTALL_APK:
                    Common.println("安装");
                    installAPK();
                    // Removes the progress notification using the same id that creatNotification
                    // and updateProgress post under.
                    notificationManager.cancel(123456789);

                    Intent intent = new Intent(context, UpdateAppService.class);
                    // The download is over at this point, so the hosting service is stopped.
                    context.stopService(intent);
                    break;
            }

            mHandler.removeMessages(msg.what);
        }

    };

    public UpdateAPP(Context context) {
        this.context = context;
    }

    /*
        * 更新APK
        */
    public void update() {

        // Both values must be non-empty, or nothing happens. Once they are cleared below, later
        // calls do nothing until new values are stored again.
        apkName = VersionData.getApkName(context);
        apkUrl = VersionData.getApkUrl(context);

        Common.println("update:apkName:" + apkName + ":apkUrl:" + apkUrl);
        if (!TextUtils.isEmpty(apkName) && !TextUtils.isEmpty(apkUrl)) {
            creatNotification();
            // download() re-reads the values and starts a thread that reads this object's fields.
            // The reset below runs as soon as that thread starts and does not affect it.
            download();

            //更新完后重置
            VersionData.setApkName(context, "");
            VersionData.setApkUrl(context, "");
        }
    }

    private void creatNotification() {
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Builds the notification with a custom RemoteViews layout. progress is still 0 here, so
        // the bar starts empty.
        notification = new Notification(R.drawable.icon, Common.getAppName(context) + "升级", System.currentTimeMillis());
        notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notification_item);
        notification.contentView.setTextViewText(R.id.notificationPercent, progress + "%");
        notification.contentView.setProgressBar(R.id.notificationProgress, 100, progress, false);
        Intent intent = new Intent(); // 此处可以写你的跳转代码
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent,
                0);
        notification.contentIntent = pIntent;
        notificationManager.notify(123456789, notification);
    }

    /**
     * Redraws the existing notification in place by reposting under the same id. At exactly 100
     * the title switches to the finished text.
     */
    private void updateProgress() {
        if (progress == 100) {
            notification.contentView.setTextViewText(R.id.notificationTitle, "下载完成 ");
        } else {
            notification.contentView.setTextViewText(R.id.notificationTitle, "正在下载");
        }
        notification.contentView.setTextColor(R.id.notificationTitle, Color.BLACK);
        notification.contentView.setTextViewText(R.id.notificationPercent, progress + "%");
        notification.contentView.setProgressBar(R.id.notificationProgress, 100, progress, false);
        notificationManager.notify(123456789, notification);
    }

    public void installAPK() {
        // 如果使用SDCard则使用下面这句
        Uri uri = Uri.fromFile(new File(getUpdateAppPath() + apkName));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The context may not be an Activity, and starting an activity from such a context
        // requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Written by the worker thread and read by mHandler. progress stays in the 0 to 100 range
     * while the content length is known.
     */
    private String path = null;
    private int progress = 0;
    private boolean isDowanLoad = true;

    private void download() {
        Common.println("download");
        apkName = VersionData.getApkName(context);
        apkUrl = VersionData.getApkUrl(context);
        if (!TextUtils.isEmpty(apkName) && !TextUtils.isEmpty(apkUrl)) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    path = getUpdateAppPath();
                    if (path != null) {
                        File file = new File(path);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                    }
                    String fileName = path + apkName;
                    try {
                        // Rejects a name that resolves outside the update folder and returns
                        // without any message. For example, a name of "../a.apk" becomes
                        // ".../pkg/a.apk" after canonicalisation, which does not start with
                        // ".../pkg/update/".
                        if (!isInsideFolder(new File(path), new File(fileName))) {
                            return;
                        }
                        URL url = new URL(apkUrl);
                        HttpURLConnection conn = (HttpURLConnection) url
                                .openConnection();
                        conn.connect();
                        // The content length is the divisor for progress. For a 2048-byte body,
                        // the first 1024-byte read gives 1024/2048 × 100 = 50.
                        int length = conn.getContentLength();
                        InputStream ins = conn.getInputStream();

                        File file = new File(path);
                        if (!file.exists()) {
                            file.mkdir();
                        }
                        String apkFile = fileName;
                        File ApkFile = new File(apkFile);
                        FileOutputStream outStream = new FileOutputStream(
                                ApkFile);
                        int count = 0;
                        byte buf[] = new byte[1024];

                        Common.println("11111111111111");
                        do {

                            int numread = ins.read(buf);
                            count += numread;
                            progress = (int) (((float) count / length) * 100);

                            Common.println("progress:" + progress+":numread:"+numread);
                            mHandler.sendEmptyMessage(UPDATE_PROGRESS);
                            // read returns -1 at end of stream. The loop then forces progress to
                            // 100, queues the install and breaks before the write, so the -1 is
                            // never used as a length.
                            if (numread <= 0) {
                                isDowanLoad = false;
                                progress = 100;
                                mHandler.sendEmptyMessage(INSTALL_APK);

                                Common.println("22222222222");
                                break;
                            }

                            outStream.write(buf, 0, numread);
                        } while (isDowanLoad);

                        outStream.close();
                        ins.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The failure cleanup is posted to mHandler so the notification, Toast and
                        // service calls run on the handler's thread, not the worker.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                notificationManager.cancel(123456789);
                                Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                                context.stopService(new Intent(context, UpdateAppService.class));
                            }
                        });
                    }
                }
            }).start();
        }
    }

    private static boolean isInsideFolder(File folder, File file) throws IOException {
        // The separator is appended so a sibling such as "/x/update2/f" does not pass as inside
        // "/x/update".
        String base = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * 获取sdcard上的更新根目录
     */
    public static String getExternalStorageRootPath() {
        // Root folder named "update" at the top of the external storage directory, ending in a
        // slash so names can be appended directly.
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/update/";
    }

    /**
     * 获取sdcard上的应用更新路径
     */
    public static String getUpdateAppPath() {
        // The result ends in a slash, and the folders are created on every call. An empty package
        // name gives ".../update//update/".
        String path = getExternalStorageRootPath() + getPackageName() + "/update/";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    private static String getPackageName() {
        // Uses the static context from LocationConfig rather than an instance context, because
        // this method is static.
        PackageManager mPackageManager = LocationConfig.getContext()
                .getApplicationContext().getPackageManager();// 获得PackageManager对象
        PackageInfo mPackageInfo = null;
        String packageNames = "";
        try {
            mPackageInfo = mPackageManager.getPackageInfo(LocationConfig.getContext().getPackageName(), 0);
            packageNames = String.valueOf(mPackageInfo.packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Stays empty when the package lookup throws NameNotFoundException.
        return packageNames;
    }
}
