/*
 * First step of password recovery. The user types a phone number and confirms it with the header
 * button or the keyboard's Done action. After local validation the number is posted to
 * CHECK_PHONE_V2 behind a cancelable loading dialog, and an accepted number opens
 * FindPwdKeyActivity. Result codes 1000 and FindPwdActivity.FIND_PWD coming back from later
 * screens are passed on to this screen's caller and close it, so the whole flow unwinds at once.
 */
package com.garravio.brinotra.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.dialog.LoadingDialog.CallbackListener;
import com.garravio.brinotra.dyc.user.DycFindPwdActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.StringUtil;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.MyEditText;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPwdPhoneActivity extends BaseActivity implements OnClickListener, OnEditorActionListener {

	private static final int CHECK_PHONE = 1;
	
	private LinearLayout back;
	private LinearLayout save;
	private MyEditText phoneText;
	private TextView info;

	/**
	 * A new dialog is created for each check, and the cancel button and response callbacks refer
	 * to the latest one.
	 */
	private LoadingDialog phoneDialog;
	
	private StringUtil mStringUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pwd_phone_activity);
		
		mStringUtil = StringUtil.getInstance(this);
		
		getViews();
	}

	private void getViews() {
		back = (LinearLayout) findViewById(R.id.new_back);
		save = (LinearLayout) findViewById(R.id.new_share);
		save.setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.right_img)).setVisibility(View.GONE);
		TextView rightText = (TextView) findViewById(R.id.right_text);
		rightText.setText(R.string.find_pwd_phone_activity_next);
		rightText.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.text)).setText(R.string.find_pwd_phone_activity_reset_pwd);
		phoneText = (MyEditText) findViewById(R.id.phone);
		info = (TextView) findViewById(R.id.info);
		// The activity itself handles the keyboard actions of the phone field.
		phoneText.setOnEditorActionListener(this);
		back.setOnClickListener(this);
		save.setOnClickListener(this);
	}

	/**
	 * Common entry point for the header button and the Done action.
	 */
	private void next() {
		checkPhone();
	}

	/**
	 * Checks the number locally with CheckParams.isPhone, which receives the field so it can flag
	 * it. An invalid number sends nothing.
	 */
	private void checkPhone() {
		boolean isName = new CheckParams(this).isPhone(phoneText.getText().toString(), phoneText);
		if (isName) {
			phoneDialog = new LoadingDialog();
			// Cancelling dismisses the dialog and cancels pending WebAPI requests filed under the
			// same constant the request below is posted to. The activity stays open.
			phoneDialog.progressDialogShowIsCancelable(this, mStringUtil.getString(R.string.find_pwd_phone_activity_processing), new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					phoneDialog.progressDialogDismiss();
					WebAPI.getInstance(FindPwdPhoneActivity.this).cancelAllByTag(Constant.CHECK_PHONE_V2);
				}
			});

			Map<String, String> map = new HashMap<String, String>();
			map.put("b", phoneText.getText().toString());
			// "t" is fixed to 2 for this lookup, and "b" carries the number exactly as typed.
			map.put("t", "2");
			WebAPI.getInstance(this).requestPost(Constant.CHECK_PHONE_V2, map, new Listener<String>() {
				@Override
				public void onResponse(String response) {
					JSONObject jsonObject;
					try {
						phoneDialog.progressDialogClose();
						jsonObject = new JSONObject(response);
						// Only result 1 goes on. A non-empty "err" is shown on the field; a reply
						// without an "err" key makes getString throw, and the catch below swallows
						// it.
						int result = CheckCallback.checkHttpResult(FindPwdPhoneActivity.this, jsonObject);
						if (result == 1) {
							String err = jsonObject.getString("err");
							if (!TextUtils.isEmpty(err)) {
								phoneText.setError(err);
								return;
							}
							// The field is read again when the reply arrives, so text changed
							// while the request was pending is validated before it is passed on.
							if (!new CheckParams(FindPwdPhoneActivity.this).isPhone(phoneText.getText().toString(), phoneText)) {
								return;
							}
							Intent intent = new Intent(FindPwdPhoneActivity.this, FindPwdKeyActivity.class);
							intent.putExtra("phone", phoneText.getText().toString());
							intent.putExtra("haixin_point_password", getIntent().getBooleanExtra("haixin_point_password", false));
							// Request code 1200. FindPwdKeyActivity returns FIND_PWD when its own
							// next screen does, and onActivityResult below turns that into this
							// screen's result.
							startActivityForResult(intent, 1200);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Network failures close the dialog and show a generic toast; the error text
					// is only logged.
					phoneDialog.progressDialogClose();
					Toast.makeText(FindPwdPhoneActivity.this, R.string.checkcallback_netword_anomaly, Toast.LENGTH_SHORT).show();
					Common.println("error:" + error.getMessage());
				}
			});
		}
	}
	
	private void dycCheckPhone() {
		boolean isName = new CheckParams(this).isPhone(phoneText.getText().toString(), phoneText);
		if (isName) {
			phoneDialog = new LoadingDialog();
			phoneDialog.progressDialogShowIsCancelable(FindPwdPhoneActivity.this, mStringUtil.getString(R.string.find_pwd_phone_activity_processing), new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					phoneDialog.progressDialogDismiss();
					WebAPI.getInstance(FindPwdPhoneActivity.this).cancelAllByTag(Constant.SHDYC_CHECK_MIBILE);
				}
			});

			Map<String, String> map = new HashMap<String, String>();
			map.put("b", phoneText.getText().toString());
			WebAPI.getInstance(FindPwdPhoneActivity.this).requestPost(
					Constant.SHDYC_CHECK_MIBILE, map, new Listener<String>() {

						@Override
						public void onResponse(String response) {
							phoneDialog.progressDialogDismiss();
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(response);
								int result = CheckCallback.checkHttpResult(FindPwdPhoneActivity.this, jsonObject);
								if (result == 1) {
									if (!jsonObject.isNull("msg")) {
										new LoadingDialog().alertDialogCallbackByPrompt(FindPwdPhoneActivity.this, mStringUtil.getString(R.string.find_pwd_phone_activity_tip), jsonObject.optString("msg"),
												mStringUtil.getString(R.string.find_pwd_phone_activity_confirm),
												mStringUtil.getString(R.string.find_pwd_phone_activity_sign_up), new CallbackListener() {
											
											@Override
											public void callback(int arg) {
												switch (arg) {
												case 1:
													break;
												case 3:
													Intent intent = new Intent(FindPwdPhoneActivity.this, RegisterPhoneActivity.class);
													intent.putExtra("phone", phoneText.getText().toString());
													startActivityForResult(intent, 1000);
													finish();
													break;
												}
											}
										});
									} else {
										Intent intent = new Intent(FindPwdPhoneActivity.this, DycFindPwdActivity.class);
										intent.putExtra("phone", phoneText.getText().toString());
										startActivityForResult(intent, 1200);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							phoneDialog.progressDialogDismiss();
						}
					});
		}
	}
	
	@Override
	public void onClick(View v) {
		// The keyboard is hidden before any button action runs.
		SystemInfoUtil.closeBoard(this);
		if (v.getId() == R.id.new_share) {
			next();
		} else if (v.getId() == R.id.new_back) {
			finish();
		}
	}

	/**
	 * NEXT injects a down-arrow key so focus moves to the next view. DONE hides the keyboard and
	 * runs the same check as the header button. Every action returns true, so the editor's default
	 * handling never runs.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_NEXT:
			SystemInfoUtil.sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
			return true;
		case EditorInfo.IME_ACTION_DONE:
			SystemInfoUtil.closeBoard(this);
			next();
			return true;
		default:
			return true;
		}
	}
	
	/**
	 * Touches that no child view consumes hide the keyboard before the default handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		SystemInfoUtil.closeBoard(this);
		return super.onTouchEvent(event);
	}
	
	/**
	 * Result codes 1000 and FIND_PWD are copied to this screen's result and close it. Any other
	 * code, such as the one a back press returns, leaves this screen open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1000) {
			setResult(1000);
			finish();
		} else if (resultCode == FindPwdActivity.FIND_PWD) {
			setResult(FindPwdActivity.FIND_PWD);
			finish();
		}
	}
}
