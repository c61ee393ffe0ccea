/*
 * Asks for a phone number and registers it against the stored account, then finishes login on
 * success. The header's right button calls save. save validates the number, shows a cancellable
 * loading dialog and posts REGISTER with the phone, an md5shot hash of the stored password and
 * "ic" of "0". Only a checked result of 1 goes on. It then starts a separate bind request, sets up
 * push config, stores the returned "u" uid and "t2" token, sets result 1000, refreshes user info
 * and sends a broadcast.
 */
package com.garravio.brinotra.user.wfj;

import android.os.Bundle;
import android.view.View;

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
 * 填写手机号
 *
 */
public class LoginPhoneActivity extends BaseActivity implements View.OnClickListener {

	private Header header;
	private MyEditText phone;
	/**
	 * Created anew in each save call. Both response callbacks and the cancel listener dismiss this
	 * field, so they act on the latest dialog.
	 */
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login_phone_activity);
		getView();
	}

	private void getView() {
		header = (Header) findViewById(R.id.header);
		header.setHeaderText(R.string.login_phone_activity_please_input_tel_number);
		header.setRightText(R.string.login_phone_activity_login);
		header.setLeftClickListener(this);
		header.setRightClickListener(this);

		phone = (MyEditText) findViewById(R.id.phone);
	}

	private void save() {
		CheckParams checkParams = new CheckParams(this);
		// When isPhone rejects the text, nothing is sent. The shown code has no other feedback;
		// any message comes from CheckParams.
		if (checkParams.isPhone(phone.getText().toString(), phone)) {
			dialog = new LoadingDialog();
			dialog.progressDialogShowIsCancelable(this, getResources()
					.getString(R.string.login_phone_activity_handling),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Cancelling closes the dialog and finishes the activity. A response
							// that arrives later still runs its callback.
							dialog.progressDialogDismiss();
							finish();
						}
					});

			Map<String, String> map = new HashMap<String, String>();
			map.put("b", phone.getText().toString());
			String pwd = Common.md5shot(UserData.getUserPwd(this));
			map.put("p", pwd);
			map.put("ic", "0");
			// The behaviour event is recorded before the request is sent, so it is logged whether
			// or not registration succeeds.
			Common.uploadBehavior(getApplicationContext(),
					UserActions.UserActionEnum.UserRegeisterAdd, getLocalClassName());
			WebAPI.getInstance(this).requestPost(Constant.REGISTER, map,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							dialog.progressDialogDismiss();
							try {
								JSONObject jsonObject = new JSONObject(response);
								// Any value other than 1 leaves the activity open, and none of the
								// steps below run.
								if (CheckCallback.checkHttpResult(
										LoginPhoneActivity.this, jsonObject) == 1) {
									// bind sends its own request and is not waited for. Its
									// outcome does not affect the uid and token stored next.
									bind();

									UmengPushUtil umengPushUtil = new UmengPushUtil(
											LoginPhoneActivity.this);
									umengPushUtil.addConfig();
									UserData.setUserUID(
											LoginPhoneActivity.this,
											jsonObject.getString("u"));
									UserData.setUserToken(
											LoginPhoneActivity.this,
											jsonObject.getString("t2"));

									// Result code 1000 goes to whichever activity started this one
									// for a result.
									setResult(1000);
									WebAPI.getInstance(LoginPhoneActivity.this)
											.getUserInfo();
									new Receiver()
											.sendBroadcastReceiver(LoginPhoneActivity.this);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// On a network error only the dialog closes, so the user can edit the
							// number and press the right button again.
							dialog.progressDialogDismiss();
						}
					});

		}
	}

	private void bind() {
		Map<String, String> map = new HashMap<String, String>();
		// bind sends the stored password as read from UserData, together with the stored user
		// name.
		map.put("p", UserData.getUserPwd(this));
		map.put("a", UserData.getUserName(this));
		WebAPI.getInstance(this).requestPost(Constant.WFJ_BIND, map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// The check's return value is ignored here; only whatever
							// CheckCallback does itself takes effect.
							CheckCallback.checkHttpResult(
									LoginPhoneActivity.this, jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
	}

	@Override
	public void onClick(View v) {
		// Both header click listeners are this activity, so the clicked view's id decides between
		// going back and submitting.
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.new_share) {
			save();
		}
	}
}
