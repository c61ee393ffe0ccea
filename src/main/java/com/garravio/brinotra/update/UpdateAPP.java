/*
 * Downloads a new APK in the background, shows its progress in a status-bar notification, and then
 * opens the system installer. update() reads the APK name and URL saved in VersionData, creates
 * the notification, starts download() and then clears the saved values. The download thread writes
 * the file under getUpdateAppPath() and signals mHandler. The handler either redraws the
 * notification or installs the APK, cancels the notification and stops UpdateAppService. A failed
 * download restores the saved name and URL so a later run can retry. progress is written by the
 * download thread and read by the handler.
 */
package com.garravio.brinotra.update;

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

import com.garravio.brinotra.R;
import com.garravio.brinotra.data.VersionData;
import com.garravio.brinotra.db.MallInfoDB;
import com.garravio.brinotra.util.Common;
import com.brivono.sdk.Config.LocationConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateAPP {

	private String apkName;
	private String apkUrl;

	private Context context;

	private NotificationManager notificationManager;
	private Notification notification;
	/**
	 * Message codes sent from the download thread to mHandler.
	 */
	public static final int UPDATE_PROGRESS = 202;
	public static final int INSTALL_APK = 203;
	/**
	 * Uses the looper of the constructing thread, so notification redraws and the install step run
	 * there and not on the download thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Common.println("msg.what:"+msg.what);
			switch (msg.what) {
			case UPDATE_PROGRESS:
				updateProgress();
				break;
			case INSTALL_APK:
				Common.println("安装");
				installAPK();
				// 123456789 is the same notification ID used by creatNotification, updateProgress
				// and the failure path.
				notificationManager.cancel(123456789);
				Intent intent = new Intent(context , UpdateAppService.class);
				context.stopService(intent);
				break;

			default:
				break;
			}
			// Drops queued messages with the same code. The loop sends one UPDATE_PROGRESS per
			// read, so a backlog of redraws collapses into this one.
			mHandler.removeMessages(msg.what);
		};
	};

	private String path = null;
	private int progress = 0;// 下载进度

	public UpdateAPP(Context context) {
		this.context = context;
	}

	public void update(){
		apkName = VersionData.getApkName(context);
		apkUrl = VersionData.getApkUrl(context);
		
		// Nothing happens unless both stored values are non-empty.
		if(!TextUtils.isEmpty(apkName)&&!TextUtils.isEmpty(apkUrl)){
			creatNotification();
			download();
			
			// Cleared only after download() has copied them into the fields, which the thread
			// reads. Clearing them stops a repeated update() from starting a second download.
			VersionData.setApkName(context, "");
			VersionData.setApkUrl(context, "");
		}
	}
	
	// 创建通知
	private void creatNotification() {
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		//创建一个notifiation
		notification = new Notification(R.drawable.icon, new MallInfoDB(context).getMallInfo().getName()+"升级", System.currentTimeMillis());
		notification.contentView = new RemoteViews(context.getPackageName(),R.layout.notification_item);
		notification.contentView.setTextViewText(R.id.notificationPercent,progress+"%");
		notification.contentView.setProgressBar(R.id.notificationProgress, 100, progress,false);
		//PendingIntent 位置
		Intent intent = new Intent();
		PendingIntent pIntent=PendingIntent.getActivity(context, 0, intent, 0);
		notification.contentIntent=pIntent;
		notificationManager.notify(123456789, notification);
	}

	//更新通知
	private void updateProgress(){
		// The title shows the finished text only when progress is exactly 100.
		if(progress==100){
			notification.contentView.setTextViewText(R.id.notificationTitle, "下载完成 ");
		}else{
			notification.contentView.setTextViewText(R.id.notificationTitle, "正在下载");
		}
		notification.contentView.setTextColor(R.id.notificationTitle, Color.BLACK);
		notification.contentView.setTextViewText(R.id.notificationPercent, progress+"%");
		notification.contentView.setProgressBar(R.id.notificationProgress, 100, progress, false);
		
		notificationManager.notify(123456789, notification);
		
	}
	
	// 安装apk
	public void installAPK() {
		
		// Refuses to install when apkName would resolve outside the update directory.
		if (!isInsideDir(getUpdateAppPath(), apkName)) {
			return;
		}
		// The path is built by string concatenation, which works because getUpdateAppPath() always
		// ends with a slash.
		Uri uri = Uri.fromFile(new File(getUpdateAppPath() + apkName));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * Set to false by the download thread at end of stream, which ends the copy loop.
	 */
	private boolean isDowanLoad = true;

	// 下载
	private void download() {
		apkName = VersionData.getApkName(context);
		apkUrl = VersionData.getApkUrl(context);
		
		// The stored values are read again here, so this method must run before update() clears
		// them.
		if(TextUtils.isEmpty(apkName)||TextUtils.isEmpty(apkUrl)){
			return;
		}
		
		new Thread(new Runnable() {
			public void run() {
				path = getUpdateAppPath();
				if (path != null) {
					File file = new File(path);
					if (!file.exists()) {
						file.mkdirs();
					}
				}
				String apkFile = path + apkName;
				// The same containment check is applied before anything is written.
				if (!isInsideDir(path, apkName)) {
					return;
				}

				try {
					URL url = new URL(apkUrl);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					int length = conn.getContentLength();
					InputStream ins = conn.getInputStream();
					File file = new File(path);
					if (!file.exists()) {
						file.mkdir();
					}
					File app_file = new File(apkFile);
					FileOutputStream outStream = new FileOutputStream(app_file);
					byte[] buf = new byte[1024];
					int count = 0;
					Common.println("11111111111111");
					do {
						int numread = ins.read(buf);
						count += numread;
						// Float division avoids integer truncation. For example, 512000 of 1024000
						// bytes gives 0.5 * 100 = 50.
						progress = (int) (((float) count / length) * 100);
						Common.println("progress:"+progress+":numread:"+numread);
						// 更新进度
						mHandler.sendEmptyMessage(UPDATE_PROGRESS);
						// read() returns -1 at end of stream. That -1 was already added to count
						// above, but progress is then overwritten with 100 before the install
						// message is sent.
						if (numread <= 0) {
							// 下载完成通知安装
							isDowanLoad = false;
							progress = 100;
							mHandler.sendEmptyMessage(INSTALL_APK);
							Common.println("22222222222");
							break;
						}
						// 写入文件
						outStream.write(buf, 0, numread);
					} while (isDowanLoad);
					outStream.close();
					ins.close();
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, such as a bad URL, a connection error or a write error, is
					// handled on the handler's thread. It restores the saved name and URL so
					// update() can retry, removes the notification and stops the service.
					mHandler.post(new Runnable() {
						public void run() {
							VersionData.setApkName(context, apkName);
							VersionData.setApkUrl(context, apkUrl);
							notificationManager.cancel(123456789);
							context.stopService(new Intent(context, UpdateAppService.class));
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Resolves both paths canonically, so "." and ".." segments are accounted for. It then
	 * requires the target to lie strictly below the base; a name that resolves to the directory
	 * itself fails because of the appended separator. A null argument or an IOException returns
	 * false. Example: dir "/s/update/p/update/" with name "a.apk" gives
	 * "/s/update/p/update/a.apk", which passes.
	 */
	private static boolean isInsideDir(String dir, String name) {
		if (dir == null || name == null) {
			return false;
		}
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(dir, name).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public static String getExternalStorageRootPath() {
		// The root is the external storage directory plus "/update/".
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/update/";
	}

	/**
	 * Builds root + package name + "/update/", creates the directory if it is missing, and always
	 * returns a path ending in a slash.
	 */
	public static String getUpdateAppPath() {
		String path = getExternalStorageRootPath() + getPackageName()
				+ "/update/";
		File dirFile = new File(path);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		return path;
	}

	/**
	 * These methods are static, so the context comes from LocationConfig. If the lookup fails, an
	 * empty string is returned and the package segment disappears from the path.
	 */
	private static String getPackageName() {
		String packageName = "";
		try {
			PackageInfo info = LocationConfig.getContext()
					.getApplicationContext()
					.getPackageManager()
					.getPackageInfo(LocationConfig.getContext().getPackageName(), 0);
			packageName = String.valueOf(info.packageName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageName;
	}

}
