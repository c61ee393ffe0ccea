/*
 * Account settings screen. It shows name, nickname, gender and phone from UserData, and each row
 * opens an editor for a result. When an editor reports a change, the labels are refreshed and
 * MODIFY becomes the result this screen returns. Logging out clears the login state, records the
 * action, and returns LOGIN_OUT at once. Changing the password opens a separate screen without any
 * result handling.
 */
package com.garravio.brinotra.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.user.action.UserActions.UserActionEnum;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.header.Header;

/**
 * 账户设置：显示姓名、昵称、性别、绑定手机，进入各自的修改界面，修改密码，退出登录。
 * 退出登录返回 LOGIN_OUT，有资料被修改时返回 MODIFY，调用方（请求码 1000）据此重建用户中心。
 */
public class AccountActivity extends BaseActivity implements OnClickListener {

	/**
	 * 退出登录后返回的结果码
	 */
	public static int LOGIN_OUT = 1001;
	/**
	 * 修改了账户资料后返回的结果码
	 */
	public static int MODIFY = 1002;

	/**
	 * Right-hand value labels, refreshed from UserData by showUserInfo after every accepted edit.
	 */
	private TextView nameText, nickText, sexText, phoneText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_activity);
		Header header = (Header) findViewById(R.id.header);
		header.setHeaderText(R.string.account_activity_account_settings);
		header.setLeftClickListener(this);

		nameText = (TextView) findViewById(R.id.account_name_right);
		nickText = (TextView) findViewById(R.id.account_nick_right);
		sexText = (TextView) findViewById(R.id.account_sex_right);
		phoneText = (TextView) findViewById(R.id.account_phone_right);

		findViewById(R.id.account_name_rel).setOnClickListener(this);
		findViewById(R.id.account_nick_rel).setOnClickListener(this);
		findViewById(R.id.account_sex_rel).setOnClickListener(this);
		findViewById(R.id.account_phone_rel).setOnClickListener(this);
		findViewById(R.id.account_pass_rel).setOnClickListener(this);
		findViewById(R.id.exit_login).setOnClickListener(this);
		showUserInfo();
	}

	private void showUserInfo() {
		nameText.setText(UserData.getUserName(this));
		nickText.setText(UserData.getUserNick(this));
		String sex = UserData.getUserSex(this);
		// Empty shows nothing and "1" shows male; any other value, including unexpected ones,
		// shows female.
		if (sex.equals("")) {
			sexText.setText("");
		} else if (sex.equals("1")) {
			sexText.setText(R.string.account_activity_male);
		} else {
			sexText.setText(R.string.account_activity_female);
		}
		phoneText.setText(UserData.getUserPhone(this));
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.account_name_rel) {
			intent = new Intent(this, ModifyNameActivity.class);
			// Each editor is started for a result. onActivityResult refreshes only when an editor
			// returns one of the listed result codes.
			startActivityForResult(intent, ModifyNameActivity.MODIFY_NAME);
		} else if (v.getId() == R.id.account_nick_rel) {
			intent = new Intent(this, ModifyNickNameActivity.class);
			startActivityForResult(intent, ModifyNickNameActivity.MODIFY_NICK);
		} else if (v.getId() == R.id.account_sex_rel) {
			intent = new Intent(this, ModifyGenderActivity.class);
			// Passes the current value as an extra; the phone editor below gets the old phone the
			// same way.
			intent.putExtra("sex", UserData.getUserSex(this));
			startActivityForResult(intent, ModifyGenderActivity.MODIFY_SEX);
		} else if (v.getId() == R.id.account_phone_rel) {
			intent = new Intent(this, ModifyBindPhoneActivity.class);
			intent.putExtra("oldPhone", UserData.getUserPhone(this));
			// The request code constant is ModifyBindPhoneKeyActivity.MODIFY_PHONE, the same one
			// onActivityResult matches as a result code.
			startActivityForResult(intent, ModifyBindPhoneKeyActivity.MODIFY_PHONE);
		} else if (v.getId() == R.id.account_pass_rel) {
			intent = new Intent(this, ModifyPasswordActivity.class);
			// Not started for a result, so a password change never triggers a refresh or MODIFY.
			startActivity(intent);
		} else if (v.getId() == R.id.exit_login) {
			// The login is cleared and the logout recorded before LOGIN_OUT is returned, so the
			// caller rebuilds the user center as logged out.
			UserData.exitLogin(this);
			Common.uploadBehavior(getApplicationContext(), UserActionEnum.UserLoginOut,
					getLocalClassName());
			setResult(LOGIN_OUT);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not the request code; any of the four editor codes
		// counts as a change.
		if (resultCode == ModifyNameActivity.MODIFY_NAME
				|| resultCode == ModifyNickNameActivity.MODIFY_NICK
				|| resultCode == ModifyGenderActivity.MODIFY_SEX
				|| resultCode == ModifyBindPhoneKeyActivity.MODIFY_PHONE) {
			showUserInfo();
			// The screen stays open with MODIFY pending. Back delivers it because finish keeps the
			// set result, while a later logout replaces it with LOGIN_OUT.
			setResult(MODIFY);
		}
	}
}
