/*
 * Collects nickname, ID number and password to register a member, using the phone, card key and
 * "ic" member type passed in the launching intent. onCreate reads the extras, binds views (ic 1
 * shows the three-document label, other values the two-document label with the key row hidden) and
 * starts with the password shown. onClick routes the header's back and next buttons and the
 * show-password toggle. submit validates the input, stores the password locally and posts the
 * form. On success it saves the returned user id and token, refreshes cached profile data, sends a
 * broadcast, sets result 1000 and finishes.
 */
package com.garravio.brinotra.dyc.user;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.receiver.Receiver;
import com.garravio.brinotra.umengpush.UmengPushUtil;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 三证会员 二证会员
 */

public class DycRegisterVIPInfo extends BaseActivity implements View.OnClickListener {

	private Header header;
	private MyEditText nick;
	private MyEditText number;
	private MyEditText pass;
	private TextView showPass;
	/** 手机号码 */
	private String phone;
	/** 会员卡密码*/
	private String key;
	private TextView inputPass;
	private TextView inputKey;
	/**
	 * Member type from the "ic" extra, 1 when the extra is absent; it selects the label text and
	 * is also posted as "ic".
	 */
	private int ic;
	/**
	 * Progress dialog created on each submit and dismissed by the response callbacks or by its
	 * cancel button.
	 */
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shdyc_register_vip_info);
		this.phone = this.getIntent().getStringExtra("phone");
		this.key =this.getIntent().getStringExtra("key");
		this.ic=this.getIntent().getIntExtra("ic", 1);
		getViews();
		setOnClickListener();
		// Passing "1" opens the form with the password visible and leaves the toggle tagged "-1".
		isShowPass("1");
	}
	
	private void getViews() {
		this.header = (Header) findViewById(R.id.header);
		this.header.setHeaderText(this.getResources().getString(R.string.dyc_register_vip_info_register));
		this.header.setRightText(this.getResources().getString(R.string.dyc_register_vip_info_next));

		this.nick = (MyEditText) findViewById(R.id.nick);
		this.number = (MyEditText) findViewById(R.id.number);
		this.pass = (MyEditText) findViewById(R.id.pass);
		this.showPass = (TextView) findViewById(R.id.show_pass);
		this.inputPass = (TextView) findViewById(R.id.input_pass);
		this.inputKey = (TextView) findViewById(R.id.input_key);
		// Any ic other than 1 is treated as the two-document case and hides the card-key row.
		if(ic==1){
			this.inputPass.setText(this.getResources().getString(R.string.dyc_register_vip_info_three_member_info));
		}else{
			this.inputPass.setText(this.getResources().getString(R.string.dyc_register_vip_info_two_member_info));
			this.inputKey.setVisibility(View.GONE);
		}
		this.inputPass.setTextColor(this.getResources().getColor(R.color.green_text));
	}

	private void setOnClickListener() {
		this.header.setRightClickListener(this);
		this.header.setLeftClickListener(this);
		this.showPass.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		SystemInfoUtil.closeBoard(this);
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.new_share) {
			submit();
		} else if (v.getId() == R.id.show_pass) {// 密码是否可见标识
			// The toggle's tag holds the state to switch to, so each click flips it: tag "1" shows
			// the text and stores "-1", tag "-1" hides it and stores "1".
			isShowPass(v.getTag().toString());
		}
	}

	/**
	 * 设置密码是否可见
	 * 
	 * @param pass 当前标识，"1" 表示切换为可见
	 */
	public void isShowPass(String pass) {
		// 密码可见
		if (pass.equals("1")) {
			this.showPass.setTag("-1");
			this.pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			// Changing the transformation method moves the cursor, so it is put back at the end of
			// the text.
			this.pass.setSelection(this.pass.getText().length());
			Drawable img = this.getResources().getDrawable(R.drawable.btn_selected);
			// setCompoundDrawables draws nothing sensible without explicit bounds, so they are set
			// to the image's intrinsic size.
			img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
			this.showPass.setCompoundDrawables(img, null, null, null);
		} else {
			// 密码不可见
			this.showPass.setTag("1");
			this.pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
			this.pass.setSelection(this.pass.getText().length());
			Drawable img = this.getResources().getDrawable(R.drawable.btn_unselected);
			img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
			this.showPass.setCompoundDrawables(img, null, null, null);
		}
	}

	private void submit() {
		/** 上传行为数据 */
		Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.UserRegeisterAdd, this.getLocalClassName());

		CheckParams checkParams = new CheckParams(this);
		// Checks stop at the first failure: nickname of 1 to 18 characters via CheckParams, then a
		// non-empty ID number with a toast, then a password of at least 6 characters.
		if (!checkParams.isName(this.nick.getText().toString(), this.nick, 1, 18)) {
			return;
		} else if (this.number.length() == 0) {
			Toast.makeText(this, this.getResources().getString(R.string.dyc_register_vip_info_input_id_number), Toast.LENGTH_LONG).show();
			return;
		} else if (!checkParams.isPwd(this.pass.getText().toString(), this.pass, 6)) {//验证密码不能为空也不能少于6位的情况
			return;
		}

		this.dialog = new LoadingDialog();
		this.dialog.progressDialogShowIsCancelable(this, this.getResources().getString(R.string.dyc_register_vip_info_registering),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancel only closes the dialog; the request keeps running and its
						// callbacks still fire.
						DycRegisterVIPInfo.this.dialog.progressDialogDismiss();
					}
				});

		Map<String, String> map = new HashMap<String, String>();

		map.put("b", this.phone);
		map.put("n", this.nick.getText().toString());
		map.put("idno", this.number.getText().toString());
		// The password is stored locally before the request is sent, so it is kept even if
		// registration fails.
		UserData.setUserPwd(this, this.pass.getText().toString());
		map.put("p", this.pass.getText().toString());
		// Concatenation turns the int into text, e.g. 2 becomes "2".
		map.put("ic", ""+this.ic);
		map.put("co", this.key);
		WebAPI.getInstance(this).requestPost(Constant.SHDYC_JOYCITY, map, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							int m = CheckCallback.checkHttpResult(DycRegisterVIPInfo.this, jsonObject);
							// Dismissed only after the response parses and checkHttpResult has
							// run.
							DycRegisterVIPInfo.this.dialog.progressDialogDismiss();
							if (m == 1) {
								new UmengPushUtil(DycRegisterVIPInfo.this).addConfig();
								// getString throws JSONException when "u" or "t2" is missing,
								// which skips the remaining steps, finish included.
								UserData.setUserUID(DycRegisterVIPInfo.this, jsonObject.getString("u"));
								UserData.setUserToken(DycRegisterVIPInfo.this, jsonObject.getString("t2"));
								// Result code 1000 tells the calling screen that registration
								// succeeded.
								DycRegisterVIPInfo.this.setResult(1000);
								WebAPI.getInstance(DycRegisterVIPInfo.this).getUserInfo();// 更新个人资料缓存
								new Receiver().sendBroadcastReceiver(DycRegisterVIPInfo.this);
								DycRegisterVIPInfo.this.finish();
							}
						} catch (JSONException e) {
							// An unparsable response is only logged; no result is set and the
							// screen stays open.
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error closes the dialog and leaves the form filled for another
						// try.
						DycRegisterVIPInfo.this.dialog.progressDialogDismiss();
					}
				});
	}

}
