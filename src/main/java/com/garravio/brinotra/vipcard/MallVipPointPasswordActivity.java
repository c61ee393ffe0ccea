/*
 * Lets the user set or change a numeric points-payment password and submit it to the server.
 * getViews wires the layout, picks the header text from Common.checkMall, masks both inputs and
 * routes every click to onClick. savePassword reads the two inputs, passes them through
 * Common.encryptDES and posts them with Volley, showing a LoadingDialog until the reply arrives.
 * The forget-password link opens FindPwdPhoneActivity for a result, and a 1200 result is passed
 * back up before this screen closes.
 */
package com.garravio.brinotra.vipcard;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.FindPwdPhoneActivity;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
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
 * 積分支付密码
 */
public class MallVipPointPasswordActivity extends BaseFragmentActivity implements View.OnClickListener {
	private Header header;
	private TextView savePassword, passwordPrompt, forgetPassword;
	private ImageView passwordImg;
	private MyEditText oldPasswordInput , newPasswordInput ;
	/**
	 * Starts false to match the masked input type set in getViews; onClick flips it on each tap of
	 * show_password_lin.
	 */
	private boolean isShowPassword = false;
	/**
	 * Refilled from the inputs on every save attempt, so earlier values never carry over.
	 */
	private String oldPassword = "", newPassword = "";
	private LinearLayout passwordLin;
	private LoadingDialog dialog;
	/**
	 * Extra key sent as true to FindPwdPhoneActivity so it runs in card-password reset mode.
	 */
	public static final String HX_RESET_CARD_PASSWORD = "haixin_point_password";
	/**
	 * Becomes true only when Common.checkMall returns 97; it controls whether the forget-password
	 * link is visible.
	 */
	private boolean isShowForgetPassword = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.point_payment_password_activity);
		getViews();
	}

	private void getViews() {
		if (Common.checkMall(this) == 97) {
			isShowForgetPassword = true;
		}
		header = (Header) findViewById(R.id.header);
		savePassword = (TextView) findViewById(R.id.save_password);
		passwordPrompt = (TextView) findViewById(R.id.password_prompt);
		forgetPassword = (TextView) findViewById(R.id.forget_password);
		passwordImg = (ImageView) findViewById(R.id.password_img);
		passwordLin = (LinearLayout) findViewById(R.id.show_password_lin);
		oldPasswordInput = (MyEditText) findViewById(R.id.old_password_input);
		newPasswordInput = (MyEditText) findViewById(R.id.new_password_input);
		// Same 97 check as above: that case also replaces the prompt text, while other values only
		// change the header title.
		if (Common.checkMall(this) == 97) {
			header.setHeaderText(R.string.mall_vip_point_password_activity_pay_password);
			passwordPrompt.setText(R.string.mall_vip_point_password_activity_not_set_password);
		} else {
			header.setHeaderText(R.string.mall_vip_point_password_activity_points_pay_password);
		}
		// Both fields accept digits only; on API 11 and above the password variation also masks
		// them, and below that only the number class applies.
		int inputType = InputType.TYPE_CLASS_NUMBER;
		if (Build.VERSION.SDK_INT >= 11) {
			inputType |= InputType.TYPE_NUMBER_VARIATION_PASSWORD;
		}
		oldPasswordInput.setInputType(inputType);
		newPasswordInput.setInputType(inputType);
		forgetPassword.setVisibility(isShowForgetPassword ? View.VISIBLE : View.GONE);
		header.setLeftClickListener(this);
		savePassword.setOnClickListener(this);
		passwordLin.setOnClickListener(this);
		forgetPassword.setOnClickListener(this);
	}

	private void savePassword() {
		oldPassword = oldPasswordInput.getText().toString();
		newPassword = newPasswordInput.getText().toString();
		// Only the new password is required; an empty old password is still submitted, as an empty
		// string.
		if (TextUtils.isEmpty(newPassword)) {
			Toast.makeText(this, getResources().getString(R.string.mall_vip_point_password_activity_input_pay_password), Toast.LENGTH_SHORT)
					.show();
		} else {
			if (TextUtils.isEmpty(oldPassword)) {
				oldPassword = "";
			}
			Common.uploadBehavior(this, UserActions.UserActionEnum.MallCardPwdModify, this.getClass().toString().replace("class ", ""));
			dialog = new LoadingDialog();
			dialog.progressDialogShowIsCancelable(this, getResources().getString(R.string.mall_vip_point_password_activity_submit_password));
			Map<String, String> map = new HashMap<String, String>();
			// Both values go through Common.encryptDES and are sent under the keys dop and dnp.
			map.put("dop", Common.encryptDES(oldPassword));
			map.put("dnp", Common.encryptDES(newPassword));
			WebAPI.getInstance(this).requestPost(Constant.UPDATE_CARD_PASSWORD_V3, map, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						// A reply whose "m" field equals 1 counts as success; a reply without "m"
						// throws JSONException and lands in the catch below.
						boolean flg = jsonObject.getInt("m") == 1 ? true : false;
						// Closed before branching so that both success and failure dismiss the
						// loading dialog.
						dialog.progressDialogClose();
						if (flg) {
							// 修改成功
							Toast.makeText(MallVipPointPasswordActivity.this, getResources().getString(R.string.mall_vip_point_password_activity_update_success),
									Toast.LENGTH_SHORT).show();
							finish();
						} else {
							// On failure CheckCallback.Toast shows the server's message, and the
							// screen stays open so the user can retry.
							CheckCallback.Toast(MallVipPointPasswordActivity.this, jsonObject);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Common.println("error:" + error.getMessage());
					// A network error is only logged and the dialog dismissed, so the typed values
					// stay in the fields.
					dialog.progressDialogClose();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// A click from the view with id new_back closes the screen without saving.
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.show_password_lin) {
			// Tapping while shown re-masks both fields and shows the unselected icon; tapping
			// while hidden switches to the normal number variation and the selected icon.
			if (isShowPassword) {
				isShowPassword = false;
				int inputType = InputType.TYPE_CLASS_NUMBER;
				if (Build.VERSION.SDK_INT >= 11) {
					inputType |= InputType.TYPE_NUMBER_VARIATION_PASSWORD;
				}
				passwordImg.setImageResource(R.drawable.btn_double_unselected);
				oldPasswordInput.setInputType(inputType);
				newPasswordInput.setInputType(inputType);
			} else {
				isShowPassword = true;
				int inputType = InputType.TYPE_CLASS_NUMBER;
				if (Build.VERSION.SDK_INT >= 11) {
					inputType |= InputType.TYPE_NUMBER_VARIATION_NORMAL;
				}
				passwordImg.setImageResource(R.drawable.btn_double_selected);
				oldPasswordInput.setInputType(inputType);
				newPasswordInput.setInputType(inputType);
			}
		} else if (v.getId() == R.id.save_password) {
			savePassword();
		} else if (v.getId() == R.id.forget_password) {
			resetPassword();
		}
	}

	private void resetPassword() {
		Intent mIntent = new Intent(this, FindPwdPhoneActivity.class);
		mIntent.putExtra(HX_RESET_CARD_PASSWORD, true);
		// Request code 1200; the reply is handled in onActivityResult.
		startActivityForResult(mIntent, 1200);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Tests the result code, not the request code: when the reset screen finishes with 1200,
		// this screen returns 1200 to its caller and closes.
		if (resultCode == 1200) {
			setResult(1200);
			finish();
		}
	}

}
