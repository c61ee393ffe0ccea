/*
 * Lets the user set a new password after phone verification, or reset a member card password when
 * the intent flag is set. onCreate reads the phone, key and flag from the launching intent, binds
 * the views and starts with the password visible. Saving checks the input, shows a cancelable
 * loading dialog, DES-encrypts the password and posts it with key and phone to one of two
 * endpoints. On success it sets result FIND_PWD, reloads user info, sends a broadcast and
 * finishes. The show/hide toggle keeps its next action in the view's tag string.
 */
package com.garravio.brinotra.user;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.receiver.Receiver;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.StringUtil;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.MyEditText;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码(修改密码)
 */
public class FindPwdActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
	/**
	 * 返回
	 */
	private LinearLayout back;
	/**
	 * 保存
	 */
	private LinearLayout save;
	/**
	 * 输入密码
	 */
	private MyEditText passText;
	/**
	 * 是否显示密码
	 */
	private TextView showPass;
	/**
	 * 手机号
	 */
	private String phone;
	/**
	 * 验证码
	 */
	private String key;
	
	/**
	 * 重置密码
	 */
	private static final int RESET_PASSWORD=1;
	/**
	 * 修改密码成功
	 */
	public static final int FIND_PWD=1200;
	


	/**
	 *  true=重置会员卡密码
	 */
	private  boolean isHxResetCardPwd=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pwd_activity);
		// Missing extras leave phone or key null, and they go into the request map as they are.
		phone=getIntent().getStringExtra("phone");
		key=getIntent().getStringExtra("key");
		isHxResetCardPwd=getIntent().getBooleanExtra("haixin_point_password",false);
		getViews();
		setOnClickListener();

		// Passing "1" shows the password and sets the tag to "-1", so the first tap on the toggle
		// hides it.
		isShowPass("1");
	}

	private void getViews() {
		back=(LinearLayout) findViewById(R.id.new_back);
		// The header's share slot is reused as the save button: its image is hidden and a text
		// label is shown instead.
		save=(LinearLayout) findViewById(R.id.new_share);
		save.setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.right_img)).setVisibility(View.GONE);
		TextView text = ((TextView)findViewById(R.id.right_text));
		text.setText(R.string.find_pwd_activity_save);
		text.setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.text)).setText(R.string.find_pwd_activity_pwd_setting);
		passText=(MyEditText) findViewById(R.id.pass);
		showPass=(TextView) findViewById(R.id.show_pass);
	}
	private void setOnClickListener() {
		save.setOnClickListener(this);
		back.setOnClickListener(this);
		passText.setOnEditorActionListener(this);
		showPass.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// The keyboard is hidden before any click is handled.
		SystemInfoUtil.closeBoard(this);//隐藏键盘
		if (v.getId() == R.id.new_back) {
			finish();

		} else if (v.getId() == R.id.new_share) {
			save();

		} else if (v.getId() == R.id.show_pass) {
			// This relies on isShowPass having set a tag already, which onCreate does.
			isShowPass(v.getTag().toString());
		}
	}

	private void save(){
		CheckParams cp  = new CheckParams(this);
		// If CheckParams rejects the password, nothing is sent and no dialog appears.
		if (cp.isPwd(passText.getText().toString(), passText)) {
			// Cancelling this dialog closes the screen without waiting for the reply.
			dialog = new LoadingDialog();
			dialog.progressDialogShowIsCancelable(this, StringUtil.getInstance(this).getString(R.string.find_pwd_activity_processing), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.progressDialogDismiss();
					finish();
				}
			});
			Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.UserResetPasswordBtn, getLocalClassName());
			Map<String, String> map = new HashMap<String, String>();
			map.put("co", key);
			map.put("b", phone);
			// The password goes out only in the form returned by Common.encryptDES.
			map.put("dp", Common.encryptDES(passText.getText().toString()));
			String url;
			// Both endpoints get the same three parameters; only the URL differs.
			if(isHxResetCardPwd){//重置会员卡密码
				url=Constant.RESET_CARD_PASSWORD;
			}else{ //普通重置密码
				url=Constant.RESET_PASSWORD_V3;
			}
			WebAPI.getInstance(FindPwdActivity.this).requestPost(url, map, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						// The dialog is closed before parsing, so it also goes away when the
						// response is not valid JSON.
						dialog.progressDialogClose();
						JSONObject jsonObject = new JSONObject(response);
						// Only a check result of 1 counts as success; any other value leaves the
						// screen open for another try.
						if (CheckCallback.checkHttpResult(FindPwdActivity.this, jsonObject) == 1) {
							setResult(FIND_PWD);
							// 重新获取用户信息
							WebAPI.getInstance(FindPwdActivity.this).getUserInfo();
							new Receiver().sendBroadcastReceiver(FindPwdActivity.this);
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// On a network error the dialog closes and a toast is shown; the entered
					// password stays, so the user can save again.
					dialog.progressDialogClose();
					Toast.makeText(FindPwdActivity.this, R.string.checkcallback_netword_anomaly, Toast.LENGTH_SHORT).show();
					Common.println("error:"+error.getMessage());
				}
			});
		}
	}
	private LoadingDialog dialog;


	/**
	 * Only the tag "1" shows the password; any other value hides it, and each branch stores the
	 * opposite tag for the next tap.
	 */
	public void isShowPass(String tag){
		if (tag.equals("1")) { //显示密码
			showPass.setTag("-1");
			passText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示密码
			// Moves the cursor to the end of the text after the transformation method changes.
			passText.setSelection(passText.getText().length());
			Drawable drawable = getResources().getDrawable(R.drawable.btn_selected);
			// setCompoundDrawables draws using the drawable's own bounds, so they are set to its
			// intrinsic size first.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			showPass.setCompoundDrawables(drawable, null, null, null);
		} else { //不显示密码
			showPass.setTag("1");
			passText.setTransformationMethod(PasswordTransformationMethod.getInstance());//将输入框的内容变成显示点点点的类型
			passText.setSelection(passText.getText().length());
			Drawable drawable = getResources().getDrawable(R.drawable.btn_unselected);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			showPass.setCompoundDrawables(drawable, null, null, null);
		}
	}


	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// NEXT moves focus by sending a DPAD_DOWN key, while DONE submits just like the save
		// button.
		switch (actionId) {
			case EditorInfo.IME_ACTION_NEXT:
				SystemInfoUtil.sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
				break;
			case EditorInfo.IME_ACTION_DONE:
				SystemInfoUtil.closeBoard(this);// 隐藏键盘
				save();
				break;
		}
		// Returning true for every action means the editor's default handling never runs.
		return true;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity hides the keyboard before the default handling runs.
		SystemInfoUtil.closeBoard(this);// 隐藏键盘
		return super.onTouchEvent(event);
	}
}
