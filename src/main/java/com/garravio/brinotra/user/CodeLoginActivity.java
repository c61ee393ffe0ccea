/*
 * Signs a user in with a phone number and a one-time code sent by SMS. onCreate binds SMSService,
 * whose listener copies any received code into the code field, then finds the views and wires the
 * clicks. Tapping get_code checks the phone and posts it; a successful reply starts a background
 * countdown thread. That thread sends messages to the main-thread handler, which disables the
 * button and shows the seconds left. Tapping login checks the phone and code and passes both to
 * LoginUtil.loginByCode. The binding made in onCreate is released in onDestroy, so the two calls
 * must stay paired.
 */
package com.garravio.brinotra.user;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.db.MallSettingDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.service.OnServiceResultListener;
import com.garravio.brinotra.service.SMSService;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.util.LoginUtil;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.StringUtil;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.RewriteTextView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CodeLoginActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * 左上角返回
	 */
	private Header header;
	/**
	 * 登录
	 */
	private RewriteTextView login;
	/**
	 * 登录方式帐号
	 */
	private TextView passLogin;

	private EditText editCode;
	private TextView getCode;
	private LoadingDialog getCodeDialog;
	private MyEditText textPhone;
	private StringUtil mStringUtil;
	/**
	 * Message codes sent from the countdown thread to handler: COUNTDOWN_START refreshes the
	 * seconds label, and COUNTDOWN_STOP restores the button text and re-enables it.
	 */
	private static final int COUNTDOWN_START = 3;
	private static final int COUNTDOWN_STOP = 4;
	/**
	 * Used as the request code when opening LoginActivityV2, and as the result code that
	 * onActivityResult passes on to this screen's own caller.
	 */
	public static final int LOGIN_OK = 1000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.code_login_activity);
		mStringUtil = StringUtil.getInstance(this);
		//绑定SMSService 用于获得短信的验证码
		Intent intent = new Intent(this,SMSService.class);
		bindService(intent, conn,Context.BIND_AUTO_CREATE);

		getViews();
		setOnClickLinstener();
	}

	private void getViews() {
		login = (RewriteTextView) findViewById(R.id.login);
		header = (Header) findViewById(R.id.header);
		header.setHeaderText(R.string.code_login_activity_short_message_authentication_code);
		login=(RewriteTextView) findViewById(R.id.login);
		passLogin=(TextView) findViewById(R.id.pass_login);
		textPhone = (MyEditText) findViewById(R.id.phone);
		editCode = (EditText) findViewById(R.id.code);
		getCode = (TextView) findViewById(R.id.get_code);
		textPhone = (MyEditText) findViewById(R.id.phone);

		//登录方式不是两种时 隐藏帐号登录
		MallSettingDB db = new MallSettingDB(this);
		// The stored mall setting's "lt" array decides whether the account-login link shows: it is
		// hidden only when the array exists with a length other than 2 (for example one entry),
		// and kept when the array is absent.
		JSONObject jsonSet = db.getMallSetting();
		if (jsonSet == null) {
			// With no stored setting, only a toast is shown and passLogin keeps the visibility set
			// in the layout.
			Toast.makeText(this, R.string.code_login_activity_vip_info_is_null, Toast.LENGTH_LONG).show();
		}else {
			JSONArray jsonArrays = jsonSet.optJSONArray("lt");
			if (jsonArrays != null) {
				if(jsonArrays.length()!=2){
					passLogin.setVisibility(View.GONE);
				}
			}
		}
	}

	private void setOnClickLinstener() {
		// 设置点击事件
		header.setLeftClickListener(this);
		login.setOnClickListener(this);
		login.setOnClickListener(this);
		passLogin.setOnClickListener(this);
		getCode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// 隐藏键盘
		SystemInfoUtil.closeBoard(this);
		// The keyboard is closed before dispatching, so every tap on these views hides it,
		// whichever action follows.
		int viewId = v.getId();
		if (viewId == R.id.new_back) {
			// 点击左上角返回
			finish();

		} else if (viewId == R.id.login) {
			// 点击登录
			login();
		} else if (viewId == R.id.pass_login) {
			// 点击帐号登录
			Intent intent = new Intent(CodeLoginActivity.this,LoginActivityV2.class);
			// Opens the password-login screen with flags that clear any activities above it, then
			// this screen finishes itself.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivityForResult(intent,LOGIN_OK);
			finish();
		} else if (viewId == R.id.get_code) {
			// 发送验证码
			getCode();
		}
	}

	/** 获取验证码*/
	private void getCode() {
		CheckParams cp  = new CheckParams(this);
		if (cp.isPhone(textPhone.getText().toString(),textPhone)) {
			getCodeDialog = new LoadingDialog();
			// The dialog can be cancelled; cancelling dismisses it and cancels the queued requests
			// under Constant.REGISTER_KEY_V3, the same key used for the post below.
			getCodeDialog.progressDialogShowIsCancelable(this, mStringUtil.getString(R.string.code_login_activity_processing), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getCodeDialog.progressDialogDismiss();
					WebAPI.getInstance(CodeLoginActivity.this).cancelAllByTag(Constant.REGISTER_KEY_V3);
				}
			});
			Map<String, String> map = new HashMap<String, String>();
			map.put("b", textPhone.getText().toString());
			map.put("ct", "4");//验证码登录
			WebAPI.getInstance(CodeLoginActivity.this).requestPost(Constant.REGISTER_KEY_V3, map, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Common.println(response);
					getCodeDialog.progressDialogDismiss();
					try {
						JSONObject jsonObject = new JSONObject(response);
						// The countdown starts only when checkHttpResult returns 1; any other
						// code, or a reply that is not JSON, leaves the button enabled for another
						// try.
						if (CheckCallback.checkHttpResult(CodeLoginActivity.this, jsonObject) == 1) {
							countdown();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					// On a network error only the dialog is closed, and the button stays enabled.
					getCodeDialog.progressDialogDismiss();
				}
			});
		}
	}

	private void login(){
		CheckParams cp = new CheckParams(this);
		if (cp.isPhone(textPhone.getText().toString(),textPhone)) {
			// The code is checked only after the phone number passes CheckParams; an empty code
			// shows an inline error, moves focus there and sends nothing.
			if(TextUtils.isEmpty(editCode.getText().toString())){
				editCode.setError(mStringUtil.getString(R.string.code_login_activity_authentication_code_can_not_be_null));
				editCode.requestFocus();
			}else{
				Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.UserLoginBtn, getLocalClassName());
				new LoginUtil(this).loginByCode(textPhone.getText().toString(), editCode.getText().toString());
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only resultCode is inspected, not requestCode. LOGIN_OK is forwarded to this screen's
		// caller before closing, and FindPwdActivity.FIND_PWD just closes this screen.
		if (resultCode == LOGIN_OK) {
			setResult(LOGIN_OK);
			finish();
		}else if (resultCode == FindPwdActivity.FIND_PWD) {
			finish();
		}
	}


	/**开始倒计时60s*/
	private void countdown(){
		// Each loop sleeps one second, decrements countdownSeconds and posts COUNTDOWN_START. From
		// 60, the first label shows 59. On the sixtieth tick the value reaches 0; it is reset to
		// 60, COUNTDOWN_STOP is posted instead and the loop ends. If the sleep is interrupted, the
		// message is still sent without a decrement.
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean isStart = true;
				while (isStart) {
					Message msg = handler.obtainMessage();
					msg.what=COUNTDOWN_START;
					try {
						Thread.sleep(1000);
						countdownSeconds--;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (countdownSeconds == 0) {
						// The value is reset before the stop message goes out, so the next
						// countdown starts again from 60.
						countdownSeconds = 60;
						msg = handler.obtainMessage();
						msg.what=COUNTDOWN_STOP;
						isStart=false;
					}
					handler.sendMessage(msg);
				}

			}
		}).start();
	}
	/**
	 * The countdown thread writes this value and handler reads it on the main thread to build the
	 * label text.
	 */
	int countdownSeconds = 60;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case COUNTDOWN_START:
					getCode.setEnabled(false);
					getCode.setText(countdownSeconds+mStringUtil.getString(R.string.code_login_activity_second));
					break;
				case COUNTDOWN_STOP:
					getCode.setText(R.string.code_login_activity_get_authentication_code);
					getCode.setEnabled(true);
					break;
			}
		};
	};

	//获取短信验证码的服务
	SMSService msgService;
	/**
	 * When the service connects, the connection keeps the service reference and registers a
	 * listener that puts each received code into editCode with the cursor at its end.
	 * Disconnection does nothing, so msgService keeps its last reference.
	 */
	ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			//获取到服务
			 msgService = ((SMSService.MsgBinder)service).getService();
			msgService.setOnServiceResultListener(new OnServiceResultListener() {
				@Override
				public void onResult(String msg) {
					editCode.setText(msg);
					editCode.setSelection(msg.length());//EditText定位光标
				}
			});
		}
	};

	@Override
	protected void onDestroy() {
		// Unbinds the connection made in onCreate before the base class tears down the activity.
		unbindService(conn);
		super.onDestroy();
	}
}
