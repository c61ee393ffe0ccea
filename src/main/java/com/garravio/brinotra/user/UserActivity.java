/*
 * Shows a user center screen under a header and fills a fragment container with one of two user
 * fragments, chosen by a release flag or the mid. The fragment is added only when mall settings
 * are stored locally. Header clicks either return to the caller with result code USER_ACTIVITY or,
 * for a logged-in user, open one of two card-info editing screens. When a result for request 1000
 * reports a login, logout or modification, the fragment is rebuilt the same way so the screen
 * shows the new account state.
 */
package com.garravio.brinotra.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.db.MallSettingDB;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.app.DlhlgcUtil;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.vipcard.ModifyVipCardInfoActivityV2;
import com.garravio.brinotra.vipcard.ModifyVipCardInfoActivityV3;
import com.garravio.brinotra.widget.header.Header;

import org.json.JSONObject;

public class UserActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Result code handed back to the caller on both the header back action and the hardware back
	 * key, so the caller can tell this screen closed.
	 */
	public static final int USER_ACTIVITY = 6217;
	private UserFragmentV2 uFragmentV6;
	private UserFragment uFragment;
	/**
	 * A FragmentTransaction can be committed only once, so a fresh one is begun before every
	 * commit and stored here.
	 */
	private FragmentTransaction ft;
	private Header header;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_activity);

		header = (Header) findViewById(R.id.header);
		header.setHeaderText(R.string.user_activity_header_text);
		header.setLeftClickListener(this);

		MallSettingDB mallSettingDB = new MallSettingDB(this);
		JSONObject jo = mallSettingDB.getMallSetting();
		// Without stored mall settings only a toast is shown: no fragment is added and the header
		// gets no right-hand action.
		if (jo == null) {
			Toast.makeText(UserActivity.this, getResources().getString(R.string.mall_vip_bind_fragment_v4_member_card_configure_info), Toast.LENGTH_LONG).show();
		} else {
			int iuc = jo.optInt("iuc");
			// An "iuc" value of 1 turns on the right-hand edit action; a missing key reads as 0
			// and leaves it off.
			if (iuc == 1) {
				header.setRightText(getResources().getString(R.string.user_activity_edit));
				header.setRightClickListener(this);
			}

			FragmentManager fm = getSupportFragmentManager();
			ft = fm.beginTransaction();
			// Same condition as in onActivityResult; both places must agree so a refresh rebuilds
			// the same fragment type.
			if (ReleaseConfig.isNewMy(this) || Common.getMid(UserActivity.this).equals("136")) {
				uFragmentV6 = new UserFragmentV2();
				Bundle bundle = new Bundle();
				// Asks the fragment to leave out its own header, since this activity already shows
				// one.
				bundle.putBoolean("noHeader", true);
				uFragmentV6.setArguments(bundle);
				// replace keeps at most one fragment in the container under tag "user".
				// commitAllowingStateLoss does not throw if the activity state was already saved,
				// but the change is lost if that saved state is restored.
				ft.replace(R.id.fragment_container, uFragmentV6, "user");
				ft.commitAllowingStateLoss();
			} else {
				uFragment = new UserFragment();
				ft.replace(R.id.fragment_container, uFragment, "user");
				ft.commitAllowingStateLoss();
			}

			// Can add the edit action even when "iuc" is not 1; when both conditions hold, the
			// same text and listener are simply set again.
			if (DlhlgcUtil.isDlhlgcByMid(UserActivity.this)) {
				header.setRightText(R.string.user_activity_edit);
				header.setRightClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			Intent intent = new Intent();
			setResult(USER_ACTIVITY, intent);
			finish();
		} else if (v.getId() == R.id.new_share) {
			if (UserUtil.isLogin(UserActivity.this)) {
				// Both branches open a card-editing screen, but only the newer one is told it came
				// from the mall VIP flow. Nothing happens when the user is not logged in.
				if (ReleaseConfig.isOldLogin(UserActivity.this)) {
					Intent intent = new Intent(UserActivity.this, ModifyVipCardInfoActivityV2.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(UserActivity.this, ModifyVipCardInfoActivityV3.class);
					intent.putExtra("isFromMallVip", true);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * 点击返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key finishes with USER_ACTIVITY; returning false for every key means this
		// override reports no key as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			setResult(USER_ACTIVITY, intent);
			finish();
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 账户状态变化后重新绘制用户中心
		if (requestCode == 1000 && (resultCode == 1000 || resultCode == AccountActivity.LOGIN_OUT || resultCode == AccountActivity.MODIFY)) {
			// Builds a new fragment instead of refreshing the old one, so the user center reloads
			// everything from scratch after an account change.
			if (ReleaseConfig.isNewMy(this) || Common.getMid(UserActivity.this).equals("136")) {
				uFragmentV6 = null;
				FragmentManager fm = getSupportFragmentManager();
				ft = fm.beginTransaction();
				uFragmentV6 = new UserFragmentV2();
				Bundle bundle = new Bundle();
				bundle.putBoolean("noHeader", true);
				uFragmentV6.setArguments(bundle);
				ft.replace(R.id.fragment_container, uFragmentV6, "user");
				ft.commitAllowingStateLoss();
			} else {
				uFragment = null;
				FragmentManager fm = getSupportFragmentManager();
				ft = fm.beginTransaction();
				uFragment = new UserFragment();
				ft.replace(R.id.fragment_container, uFragment, "user");
				ft.commitAllowingStateLoss();
			}
		}
	}

}
