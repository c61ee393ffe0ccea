/*
 * Turns a scanned open-link into the launch of a matching app screen. checkResult parses the query
 * into a map, stores type, id, sid and mid on the instance, and saves mid through MallData. It
 * then either calls start at once or, for the member-card and gift types when the user is not
 * logged in, registers a receiver whose broadcast calls start later. start builds the intent for
 * the stored type, launches it, and unregisters the receiver if one was registered.
 */
package com.garravio.brinotra.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garravio.brinotra.MainActivity;
import com.garravio.brinotra.activity.ActivitiesDetailsActivityV3;
import com.garravio.brinotra.activity.ActivitiesDetailsActivityV4;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.data.MallData;
import com.garravio.brinotra.groupon.DetailsActivity_v2;
import com.garravio.brinotra.groupon.GrouponDetailsActivity;
import com.garravio.brinotra.movie.MovieDetailsActivityV3;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV2;
import com.garravio.brinotra.preferential.PreferentialDetailsActivityV3;
import com.garravio.brinotra.receiver.Receiver;
import com.garravio.brinotra.sale.SaleDetailsActivityV2;
import com.garravio.brinotra.shop.ShopDetailsActivityV5;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.vipcard.MallVipCardMainActivity;
import com.garravio.brinotra.vipcard.MallVipGiftExchangeDetailsActivityV2;

import java.util.HashMap;

public class OpenUtil {
	private Context context;
	/**
	 * Parsed values live on the instance between checkResult and a deferred start. An id or sid
	 * missing from a later link keeps its earlier value, or 0 if it was never set.
	 */
	private int type = 0;
	private int id = 0;
	private int sid = 0;
	private int mid = 0;
	private LoginBroadcastReceiver mBroadcastReceiver;
	public OpenUtil(Context context) {
		super();
		this.context = context;
	}
	
	private void registerLoginBroadcastReceiver(){
		mBroadcastReceiver = new LoginBroadcastReceiver();
		Receiver receiver = new Receiver();
		receiver.registerBoradcastReceiver(context, mBroadcastReceiver);
	}
	
	public void checkResult(String result){
		HashMap<String, String> map = resolveResult(result);
		// Nothing happens unless the link carries a non-empty "t". Integer.parseInt throws
		// NumberFormatException on a non-numeric value, and that exception is not caught here.
		if (!TextUtils.isEmpty(map.get("t"))) {
			type = Integer.parseInt(map.get("t"));
			if (!TextUtils.isEmpty(map.get("id"))) {
				id = Integer.parseInt(map.get("id"));
			}
			if (!TextUtils.isEmpty(map.get("sid"))) {
				sid = Integer.parseInt(map.get("sid"));
			}
			// Only a link with a non-empty "mid" reaches start. So "t=4&id=12" alone sets the
			// fields but opens nothing, while "t=4&id=12&mid=3" opens the shop screen with sid 12.
			if (!TextUtils.isEmpty(map.get("mid"))) {
				MallData.setMid(context, map.get("mid"));
				mid = Integer.parseInt(map.get("mid"));
				// 会员卡、礼品相关页面需要先登录
				if (type == 2 || 
						type == 3 ||
						type == 11) {
					// When the user is not logged in, types 2, 3 and 11 open after the login broadcast.
					if (UserUtil.isLogin(context)) {
						start();
					} else {
						registerLoginBroadcastReceiver();
					}
				} else {
					start();
				}
			}
		}
	}
	
	private void start(){
		Intent intent = null;
		Common.println("type::::::::::::::::::::::::::::::::" + type);
		// Types outside 1 to 11 leave the intent null, so nothing is launched. For example,
		// "t=7&id=5&sid=2&mid=1" opens the movie screen with fid 5 and sid 2.
		switch (type) {
			case 1:
				intent = new Intent(context, MainActivity.class);
				break;
			case 2:
				intent = new Intent(context, MallVipCardMainActivity.class);
				intent.putExtra("mid", mid);
				break;
				
			case 3:
				intent = new Intent(context, MallVipCardMainActivity.class);
				intent.putExtra("mid", mid);
				break;
			case 4:
				intent = new Intent(context, ShopDetailsActivityV5.class);
				intent.putExtra("sid", id);
				break;
			case 5:
				// ReleaseConfig picks between two versions of the details screen, and both receive
				// the id under "pid".
				if (ReleaseConfig.isOldActivity(context)) {
					intent = new Intent(context, ActivitiesDetailsActivityV3.class);
				} else {
					intent = new Intent(context, ActivitiesDetailsActivityV4.class);
				}
				intent.putExtra("pid", id);
				break;
			case 6:
				if (ReleaseConfig.isOldPreferential(context)) {
					intent = new Intent(context, PreferentialDetailsActivityV2.class);
				} else {
					intent = new Intent(context, PreferentialDetailsActivityV3.class);
				}
				intent.putExtra("pid", id);
				break;
			case 7:
				intent = new Intent(context, MovieDetailsActivityV3.class);
				intent.putExtra("fid", id);
				intent.putExtra("sid", sid);
				break;
			case 8:
				if (ReleaseConfig.isOldGroupon(context)) {
					intent = new Intent(context, DetailsActivity_v2.class);
				} else {
					intent = new Intent(context, GrouponDetailsActivity.class);
				}
				intent.putExtra("gid", id);
				break;
			case 9:
				intent = new Intent(context, MainActivity.class);
				break;
			case 10:
				intent = new Intent(context, SaleDetailsActivityV2.class);
				intent.putExtra("pid", id);
				break;
			case 11:
				intent = new Intent(context, MallVipGiftExchangeDetailsActivityV2.class);
				intent.putExtra("pid", id);
				break;
		}
		
		if (intent != null) {
			// FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
			// CLEAR_TOP brings a running copy of the screen forward and closes the screens above
			// it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			context.startActivity(intent);
		}
		// A receiver exists only when start was deferred for login. It is removed after the launch
		// so that a later broadcast does not reopen the screen.
		if (mBroadcastReceiver != null) {
			Receiver receiver = new Receiver();
			receiver.unRegisterBoradcastReceiver(context, mBroadcastReceiver);
		}
	}
	/**
	 * 解析链接参数
	 * @param result
	 * @return
	 */
	private HashMap<String, String> resolveResult(String result){
		HashMap<String, String> map = new HashMap<String, String>();
		// The query is read only when the text contains the fixed open-link host and path. Any
		// other text yields an empty map, which checkResult treats as having no "t".
		if (result.indexOf("api.shopping-center.example/open?") != -1) {
			// Everything after the first "open?" is taken as the query string.
			String scan = result.split("open\\?")[1];
			String[] items = scan.split("&");
			for (int i = 0; i < items.length; i++) {
				// Only pairs that split into exactly two parts on "=" are kept. "t=4" is stored,
				// while "t=" (split drops the trailing empty part) and "a=b=c" are skipped. A
				// repeated key keeps its last value.
				if (items[i].split("=").length == 2) {
					String key = items[i].split("=")[0];
					String value = items[i].split("=")[1];
					map.put(key, value);
				}
			}
		}
		
		return map;
	}
	
	class LoginBroadcastReceiver extends BroadcastReceiver{

		/**
		 * Once registered through Receiver, any broadcast this receiver gets triggers the deferred
		 * launch with the values stored by checkResult.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			start();
		}
		
	}
}
