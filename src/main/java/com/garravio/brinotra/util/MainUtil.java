/*
 * Ties the home activity to one push helper over its lifecycle. Before the activity is used,
 * create may switch the stored mall id and starts the helper, the update check and the mall
 * reload. resume then uses launch extras only once. It holds a push item back until both the mall
 * config and the mall info exist in the local databases. umengPushUtil is the only shared state:
 * create builds it at most once, and onDestroy clears it.
 */
package com.garravio.brinotra.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.garravio.brinotra.data.MallData;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.db.MallInfoDB;
import com.garravio.brinotra.umengpush.UmengPushUtil;
import com.garravio.brinotra.update.UpdateHelper;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;
import com.garravio.brinotra.widget.home.ReconstructionUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页(MainActivity)启动时的公共处理：
 * create 处理启动Intent、开启友盟推送、检查新版本、重新加载商场信息；
 * resume 把推送/蓝牙推送带来的参数转换成跳转数据交给监听；
 * onDestroy 注销推送广播。
 */
public class MainUtil {

	/**
	 * Used as the context for every helper and database call below.
	 */
	private Activity activity;
	/**
	 * Null until the first create; the null check makes repeated create calls reuse one registered
	 * receiver.
	 */
	private UmengPushUtil umengPushUtil;

	public MainUtil(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 商场信息重新加载完成时回调
	 */
	public interface IMallInfoListener {
		void getMallInfo();
	}

	public void create(Intent intent, final IMallInfoListener listener) {
		// 推送消息属于其他商场时切换到该商场
		Bundle bundle = intent.getExtras();
		if (bundle != null && bundle.getBoolean("isPush")) {
			String mid = bundle.getString("mid");
			// The stored mall changes only when the pushed id is non-empty and differs from the
			// current one.
			if (!TextUtils.isEmpty(mid) && !mid.equals(Common.getMid(activity))) {
				Common.println("推送商场:" + mid);
				MallData.setMid(activity, mid);
			}
		}

		// 友盟推送：注册回调广播后开启推送，注册成功后上传deviceToken
		if (umengPushUtil == null) {
			umengPushUtil = new UmengPushUtil(activity);
			umengPushUtil.registerUmentPushReceiver();
			umengPushUtil.init();
		}

		// 检查新版本
		new UpdateHelper(activity).checkNewVersionToUpdate(UpdateHelper.HOME);

		// 重新加载商场信息，加载完成后通知调用方
		new MallUtil().initMallInfo(activity, new MallUtil.IDataLoadCompletedLinstener() {
			@Override
			public void onDataLoadCompleted(JSONObject jsonObject) {
				// The caller is notified whenever loading completes, whatever the JSON holds;
				// config completion is ignored.
				listener.getMallInfo();
			}
		}, new MallUtil.MallConfigCompletedLinstener() {
			@Override
			public void onMallConfigCompleted() {
			}
		});
	}

	/**
	 * 推送(isPush)或蓝牙推送(isBeacons)打开首页时，把参数转换成跳转数据交给clickListener；
	 * 处理后移除标记，之后的onResume不再重复跳转。
	 */
	public void resume(Intent intent, HomeWidgetUtil.IClickListener clickListener) {
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		JSONObject item = null;
		// 推送等到所在商场的信息和配置都加载后再跳转
		if (bundle.getBoolean("isPush") && new MallConfigDB(activity).getMallConfig() != null
				&& new MallInfoDB(activity).getMallInfo() != null) {
			// The flag is removed only once both records exist; otherwise isPush stays set so a
			// later resume can retry, and the isBeacons branch is still checked in the meantime.
			intent.removeExtra("isPush");
			item = getPushItem(bundle);
		} else if (bundle.getBoolean("isBeacons")) {
			intent.removeExtra("isBeacons");
			String data = bundle.getString("data");
			Common.println("蓝牙推送:" + data);
			if (!TextUtils.isEmpty(data)) {
				try {
					// Bad JSON is printed and item stays null; the flag is already gone, so that
					// data is not retried.
					item = ReconstructionUtil.reconstruction(HomeWidgetUtil.BEACONS, new JSONObject(data));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		if (item != null) {
			clickListener.clickListener(item);
		}
	}

	/**
	 * 推送参数：ActivityID 跳转类型(type)，DetailID 详情ID(id)，DetailParamID 商家ID(sid)，url 链接；
	 * 没有跳转类型只有链接时用网页打开。数字以字符串放入，StartActivityUtil用optInt读取。
	 */
	private JSONObject getPushItem(Bundle bundle) {
		String activityId = bundle.getString("ActivityID");
		String url = bundle.getString("url");
		Common.println("推送:" + bundle);
		JSONObject item = new JSONObject();
		try {
			if (!TextUtils.isEmpty(activityId)) {
				item.put("type", activityId);
				item.put("id", bundle.getString("DetailID"));
				item.put("sid", bundle.getString("DetailParamID"));
				item.put("url", url);
			} else if (!TextUtils.isEmpty(url)) {
				item.put("type", HomeWidgetUtil.OPEN_NEW_WEBVIEW);
				item.put("url", url);
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return item;
	}

	public void onDestroy() {
		if (umengPushUtil != null) {
			// Unregistering and clearing the field lets a later create register a fresh helper.
			umengPushUtil.UnregisterUmengPushReceiver();
			umengPushUtil = null;
		}
	}
}
