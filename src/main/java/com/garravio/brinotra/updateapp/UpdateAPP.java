/*
 * Checks a server for a newer build of the app, asks the user to update, then downloads and
 * installs the APK while showing progress in a notification. checkIsNew fills the shared fields
 * url, apkName, msgStr and newVersionName from the server reply, so it must run before updateApp,
 * download or installAPK. The download runs on a worker thread and reports progress, completion
 * and failure as messages to mHandler, which updates the notification or starts the install. Every
 * notify call uses the same id, so each update replaces the one progress notification.
 */
package com.garravio.brinotra.updateapp;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.data.AppData;
import com.garravio.brinotra.db.MallInfoDB;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAPP {

	public static final int CHECK_UPDATE_APP = 10;
	public static final int UPDATE_APP = 11;
	private Context context;
	private UpdateAppUtil util;
	private DownFile task;
	private Notification notification;
	private NotificationManager notificationManager;
	private String newVersionName="";
	Message msg = null;
	AlertDialog alertDialog;
	/**
	 * Handles messages from the download thread. Cases 1 and -1 use notification and
	 * notificationManager, so creatNotification must have run first, as both update paths in this
	 * class ensure.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			int size;
			int length;
			switch (msg.what) {
			case 1:
				size = data.getInt("size");
				length = data.getInt("length");
				// A zero size or length skips the update, which also avoids dividing by zero
				// before the total length is known.
				if (size == 0 || length == 0) {
				} else {

					// The cast to long comes before multiplying by 100 so large files do not
					// overflow int; for example, 30,000,000 bytes times 100 is 3,000,000,000,
					// above the int maximum. With 512 of 2048 bytes the result is 25.
					long progress = (long) size * 100 / length;
					if (progress == 100) {
						notification.contentView.setTextViewText(
								R.id.notificationTitle, "下载完成 ");
					} else {
						notification.contentView.setTextViewText(
								R.id.notificationTitle, "正在下载");
					}
					notification.contentView.setTextColor(
							R.id.notificationTitle, Color.WHITE);

					notification.contentView.setTextViewText(
							R.id.notificationPercent, progress + "%");
					notification.contentView.setProgressBar(
							R.id.notificationProgress, 100, (int) progress,
							false);
					notificationManager.notify(123456789, notification);
				}
				break;
			case -1:
				notification.contentView.setTextViewText(
						R.id.notificationTitle, data.getString("error"));
				notificationManager.notify(123456789, notification);
				break;
			case 201:
				installAPK();
				break;
			case 202:
				updateProgress();
				break;
			case 204:
				isConn();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Only ever set to false, so after one isConn call has found a network, later calls return at
	 * once.
	 */
	boolean waitingNetwork = true;
	private String url;
	private String apkName;
	private String msgStr;
	private String fileName = null;

	public UpdateAPP(Context context) {
		this.context = context;
		util = new UpdateAppUtil(context);
	}

	public interface IsUpdateAppListener {
		void isOnUpdate(boolean isUpdate);
	}

	public void updateApp(boolean isCheckCompulsoryUpdate) {
		updateDialog(isCheckCompulsoryUpdate);
	}

	/**
	 * Posts an empty parameter map. The reply is used only when its "m" field is 1; any other
	 * value, a JSON error or a network error leaves every field unchanged and never calls the
	 * listener.
	 */
	public void checkIsNew(final boolean isUpdate,
			final IsUpdateAppListener listener) {
		Map<String, String> map = new HashMap<String, String>();
		WebAPI.getInstance(context).requestPost(Constant.UPDATE_APP, map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						System.out.println("isUpdate:" + isUpdate
								+ "checkIsNew:" + response);
						try {
							JSONObject jo = new JSONObject(response);
							int m = jo.optInt("m");
							
							if (m == 1) {
								String mv = jo.getString("mv");
								String serverVersionCode = jo.getString("v");
								String name = jo.getString("n");
								// Rejecting a bad name here, before any field is set, keeps a name
								// with path parts from being appended to the download directory in
								// download and installAPK.
								if (!isPlainFileName(name)) {
									return;
								}
								url = jo.getString("u");
								apkName = name;
								msgStr = jo.getString("c");
								newVersionName = jo.getString("vn");
								// When isUpdate is true and the installed build is at or below the
								// minimum "mv", the forced dialog is shown with the "mc" text and
								// the listener is not called at all.
								if (isUpdate) {
									if (checkMinVersion(mv)) {
										msgStr = jo.getString("mc");
										updateDialog(true);
									} else {
										listener.isOnUpdate(checkVersion(serverVersionCode));
									}

								} else {
									listener.isOnUpdate(checkVersion(serverVersionCode));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Common.println("error:" + error.getMessage());
					}
				});
	}

	/**
	 * Accepts only a bare file name. Examples: "app.apk" passes, while "", "..", "a/b.apk" and
	 * "..\\x.apk" are rejected. The final getName check rejects any name that File would reduce to
	 * something else.
	 */
	private boolean isPlainFileName(String name) {
		if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
			return false;
		}
		return name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& new File(name).getName().equals(name);
	}

	/**
	 * Compares only the day of the month, which updateDialog stores. An empty stored value becomes
	 * 0, which never equals a real day (1 to 31), so it returns true.
	 */
	private boolean checkDate() {
		int date1 = 0;
		if (!TextUtils.isEmpty(AppData.getUpdateDate(context))) {
			date1 = Integer.parseInt(AppData.getUpdateDate(context));
		}
		int date2 = new Date().getDate();
		if (date1 != date2) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Polls once a second and blocks the calling thread until a network is reported. A connected
	 * type of -1 ends the wait without starting a download.
	 */
	public void isConn() {
		while (waitingNetwork) {
			try {
				Thread.sleep(1 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Common.println("util.isNetworkConnected():"
					+ util.isNetworkConnected());
			if (util.isNetworkConnected()) {
				if (util.getConnectedType() != -1) {
					creatNotification();
					download();
				}
				waitingNetwork = false;
			}
		}
	}

	/**
	 * Returns true only if the file at the download path parses as an APK whose versionName equals
	 * the given string. A missing or unreadable file makes the archive info null and gives false.
	 */
	public boolean checkIsDown(String serverVersion) {
		String path = util.getPath() + apkName;
		PackageInfo info;
		PackageManager pm = context.getPackageManager();
		info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
		if (info != null && info.versionName.toString().equals(serverVersion)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Both values are compared as floats. A server code of 13 against an installed 12 returns
	 * true. An equal code returns false and deletes the stored APK, since the installed build
	 * already matches it.
	 */
	public boolean checkVersion(String serverVersionCode) {
		boolean isNew = false;
		try {
			PackageInfo packageInfo = context
					.getApplicationContext()
					.getPackageManager()
					.getPackageInfo(context.getPackageName(),
							0);
			String clientVersionCode = packageInfo.versionCode + "";
			Common.println("serverVersionName:" + serverVersionCode
					+ ":clientVersionName:" + clientVersionCode);
			if (Float.parseFloat(serverVersionCode) > Float
					.parseFloat(clientVersionCode)) {
				isNew = true;
			} else if (Float.parseFloat(serverVersionCode) == Float
					.parseFloat(clientVersionCode)) {
				util.delAPK(apkName);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return isNew;
	}
	
	/**
	 * Returns true when the minimum is at or above the installed version code; a minimum of "12"
	 * with code 12 counts. An empty minimum always gives false.
	 */
	public boolean checkMinVersion(String min){
		boolean isNew = false;
		if(!TextUtils.isEmpty(min)){
			try {
				PackageInfo packageInfo = context
						.getApplicationContext()
						.getPackageManager()
						.getPackageInfo(context.getPackageName(),
								0);
				String clientVersionCode = packageInfo.versionCode + "";
				Common.println("min:" + min
						+ ":clientVersionName:" + clientVersionCode);
				if (Float.parseFloat(min) >= Float
						.parseFloat(clientVersionCode)) {
					isNew = true;
				} 
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return isNew;
	}

	public void creatNotification() {
		long progress = 0;
		// Starts from the progress values saved through util, so a resumed download does not show
		// 0%; 512 of 2048 saved bytes starts at 25%.
		if (util.readSize("size") == 0 || util.readSize("length") == 0) {
		} else {
			progress = util.readSize("size") * 100 / util.readSize("length");
		}
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.icon, new MallInfoDB(
				context).getMallInfo().getName()+"升级", System.currentTimeMillis());
		notification.contentView = new RemoteViews(
				context.getPackageName(),
				com.garravio.brinotra.R.layout.notification_item);

		notification.contentView.setTextViewText(R.id.notificationPercent,
				progress + "%");
		notification.contentView.setProgressBar(R.id.notificationProgress,
				100, (int) progress, false);

		Intent intent = new Intent();
		// The content intent wraps an empty Intent, so the notification has a click target but
		// names no component.
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
		notification.contentIntent = pIntent;
		notificationManager.notify(123456789, notification);
	}

	/**
	 * Same progress arithmetic as message case 1, but it reads the values from task instead of
	 * from the message.
	 */
	public void updateProgress() {
		if (task.getDownSize() == 0 || task.getLength() == 0) {
		} else {
			long progress = task.getDownSize() * 100 / task.getLength();
			if (progress == 100) {
				notification.contentView.setTextViewText(
						R.id.notificationTitle, "下载完成 ");
			} else {
				notification.contentView.setTextViewText(
						R.id.notificationTitle, "正在下载");
			}
			notification.contentView.setTextColor(R.id.notificationTitle,
					Color.WHITE);
			notification.contentView.setTextViewText(R.id.notificationPercent,
					progress + "%");
			notification.contentView.setProgressBar(R.id.notificationProgress,
					100, (int) progress, false);
			notificationManager.notify(123456789, notification);
		}
	}

	public void installAPK() {
		// Must build the same path as download, util.getPath() plus apkName, or it would open a
		// file that was never written.
		File apkfile = new File(util.getPath() + apkName);
		Uri uri = Uri.fromFile(apkfile);
		// 通过Intent安装APK文件
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Needed because context may not be an Activity, and starting an activity from a
		// non-Activity context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	public void download() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Creates the download directory if it is missing before the downloader writes
				// into it.
				fileName = util.getPath();
				if (fileName != null) {
					File file = new File(fileName);
					if (!file.exists())
						file.mkdirs();
				}
				fileName += apkName;
				FileDownloader downer = new FileDownloader(context, url,
						fileName, 1);
				try {
					// The callbacks run on the download thread and only post messages, leaving all
					// notification and install work to mHandler.
					downer.download(new DownloadProgressListener() {
						@Override
						public void onDownloadSize(int size, int length) {
							Message msg = new Message();
							msg.what = 1;
							msg.getData().putInt("size", size);
							msg.getData().putInt("length", length);
							mHandler.sendMessage(msg);
						}

						@Override
						public void onFinish() {
							Common.println("准备安装");
							Message msg = new Message();
							msg.what = 201;
							mHandler.sendMessage(msg);
						}
					});
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = -1;
					msg.getData().putString("error", "下载失败");
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Records today's day for checkDate. A connected type above 1 shows a warning about data
	 * charges, 1 or below shows the plain new-version title, and -1 leaves the title empty.
	 */
	public void updateDialog(final boolean isMin) {
		AppData.setUpdateDate(context, new Date().getDate() + "");
		int stype = util.getConnectedType();
		String titleStr = "";
		if (stype != -1) {
			if (stype > 1) {
				titleStr = "未使用wifi,升级可能产生费用是否继续更新？";
			} else {
				titleStr = "发现新版本啦!";
			}
		} 
		LayoutInflater layoutInflater = LayoutInflater.from(context);

		View view = layoutInflater.inflate(R.layout.update_app, null);
		 TextView title = (TextView) view.findViewById(R.id.update_title);
		 TextView msg = (TextView) view.findViewById(R.id.update_msg);
		 TextView code = (TextView) view.findViewById(R.id.update_code);
		 final TextView update = (TextView)
		 view.findViewById(R.id.update_update);
		 TextView exit= (TextView)
		 view.findViewById(R.id.update_exit);
		
		 title.setText(titleStr);
		 msg.setText(msgStr);
		 code.setText("版本号:"+newVersionName);
		 update.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				creatNotification();
				download();
				// In forced mode the dialog stays open and the button is disabled, so the user
				// cannot start a second download.
				if (!isMin) {
					alertDialog.dismiss();
				} else {
					update.setEnabled(false);
					update.setText("正在为您下载安装包");
				}
			}
		 });
		// Forced mode hides the dismiss button, and with outside touches ignored the dialog has no
		// normal way to close.
		if (isMin) {
			exit.setVisibility(View.GONE);
		}
		 exit.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view);
		alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
		// Set only in forced mode: pressing back ends the whole process instead of letting the
		// user skip the update.
		if (isMin) {
			alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						System.exit(0);
					}
					return false;
				}
			});
		}
	}
}
