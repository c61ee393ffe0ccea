/*
 * Runs the member-card settings step of sign-up for the phone and code passed in by the previous
 * screen. A VipCardSetting form fills setting_lin, and an image check is shown when the stored
 * mall setting has nci = 1. On next, the mall setting's mt value decides whether a card lookup
 * runs first. A found card sends the user to UserVipCardBindActivity. Otherwise the form values
 * are checked through CHECK_PARAMERTER, and next() either opens RegisterActivityV2 (hap = 1) or
 * registers and opens the card directly through RegisterUtil. Result code 1000 from a later screen
 * is passed back, and SuggestActivity results are fed into the form.
 */
package com.garravio.brinotra.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.SuggestActivity;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.db.MallSettingDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.util.RegisterUtil;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.ImageVerifyViewV2;
import com.garravio.brinotra.widget.RewriteTextView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterSettingActivity extends BaseActivity implements
		View.OnClickListener {

	private RewriteTextView next;

	private LinearLayout lin;

	private Header mHeader;

	private RegisterTitleV2 registerTitle;
	/**
	 * Form that builds the card-setting views and later supplies IDCard and the encoded values. It
	 * is created in getSettingView, so selectCard and checkingParameter rely on onCreate having
	 * run first.
	 */
	private VipCardSetting setting;

	private LinearLayout settingLin;

	private String phone = "";
	private String code = "";

	private LoadingDialog checkDialog;

	private TextView explain;

	private ImageVerifyViewV2 mVerifyView = null;
	private boolean hasImageVerify = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.register_setting_activity);

		registerTitle = new RegisterTitleV2(this);

		phone = getIntent().getStringExtra("phone");
		code = getIntent().getStringExtra("code");

		getViews();
		setOnClickLinstener();
		getSettingView();
	}

	private void getViews() {
		mHeader = (Header) findViewById(R.id.header);
		explain = (TextView) findViewById(R.id.explain);
		mHeader.setHeaderText(R.string.register_setting_activity_sign_up);

		next = (RewriteTextView) findViewById(R.id.next);
		lin = (LinearLayout) findViewById(R.id.lin);

		lin.addView(registerTitle.getTitle());
		settingLin = (LinearLayout) findViewById(R.id.setting_lin);

		JSONObject mallSetting = new MallSettingDB(this).getMallSetting();
		// True only when a mall setting is stored and its nci is 1. optInt gives 0 for a missing
		// key, so an absent nci keeps the check off.
		hasImageVerify = mallSetting != null && mallSetting.optInt("nci") ==1;
		ImageVerifyViewV2.setMallId(Integer.valueOf(Common.getMid(this)));
		mVerifyView = (ImageVerifyViewV2) findViewById(R.id.login_img_verify_view);
		// The verify view is only switched on here, never off. When nci is not 1, its visibility
		// is whatever the layout declares.
		if(hasImageVerify){
			mVerifyView.setVisibility(View.VISIBLE);
		}
		
		// Highlighting must come after getTitle, which binds the label this colours.
		registerTitle.setInfoSelect();
	}

	private void setOnClickLinstener() {
		next.setOnClickListener(this);
		mHeader.setLeftClickListener(this);
		settingLin.setOnClickListener(this);
		lin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.next) {
			selectCard();
		}
	}

	private void getSettingView() {
		setting = new VipCardSetting(this);
		// getViewByOpenCard receives true and the phone, and the view it returns becomes the form
		// shown in setting_lin.
		settingLin.addView(setting.getViewByOpenCard(true, phone));
	}

	private void selectCard() {
		// IDCard is read before the mall setting is checked, and only the mt 2 and mt 3 lookups
		// use it.
		String IDCard = setting.getIDCard();
		JSONObject jsonObject = new MallSettingDB(this).getMallSetting();
		if (jsonObject == null) {
			Toast.makeText(this, R.string.register_setting_activity_vip_info_is_null,
					Toast.LENGTH_LONG).show();
		} else {
			// A non-empty act text is shown in explain; an empty or missing one hides explain.
			String act = jsonObject.optString("act");
			if (!TextUtils.isEmpty(act)) {
				explain.setVisibility(View.VISIBLE);
				explain.setText(act);
			}else{
				explain.setVisibility(View.GONE);
			}
			// mt decides whether an existing VIP card is looked up before registering
			int mt = jsonObject.optInt("mt");
			Common.println("mt:" + mt);
			// mt 1 skips the lookup, mt 2 searches by card ID, and mt 3 searches by phone plus
			// card ID. A non-empty result opens UserVipCardBindActivity with the array as a
			// string, plus phone and code, under request code 1000. A null or empty array falls
			// back to checkingParameter. Any other mt, such as 0 when the key is missing, stops
			// after the explain text.
			if (mt == 1) {
				checkingParameter();
			} else if (mt == 2) {
				new VipCardUtil(this).getUserVipCardInfoByCardID(IDCard,
						new VipCardUtil.SelectVipCardListener() {

							@Override
							public void onSelectVipCardListener(JSONArray arr) {
								if(arr != null && arr.length() != 0){
									Intent intent = new Intent(
											RegisterSettingActivity.this,
											UserVipCardBindActivity.class);
									intent.putExtra("data", arr.toString());
									intent.putExtra("phone", phone);
									intent.putExtra("code", code);
									startActivityForResult(intent, 1000);
								}else{
									checkingParameter();
								}
							}

						});
			} else if (mt == 3) {
				new VipCardUtil(this).getUserVipCardInfoByPhoneAndCardID(phone,
						IDCard, new VipCardUtil.SelectVipCardListener() {

							@Override
							public void onSelectVipCardListener(JSONArray arr) {
								if(arr != null && arr.length() != 0){
									Intent intent = new Intent(
											RegisterSettingActivity.this,
											UserVipCardBindActivity.class);
									intent.putExtra("data", arr.toString());
									intent.putExtra("phone", phone);
									intent.putExtra("code", code);
									startActivityForResult(intent, 1000);
								}else{
									checkingParameter();
								}
							}

						});
			}
		}
	}

	/**
	 * When the form values are empty, the dialog is dismissed at once, a toast asks for input, and
	 * no request is sent.
	 */
	private void checkingParameter() {
		checkDialog = new LoadingDialog();
		checkDialog.progressDialogShowIsCancelable(this,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkDialog.progressDialogDismiss();
					}
				});
		Map<String, String> map = new HashMap<String, String>();
		// getValues(phone) gives the same encoding that next() computes again and forwards as
		// data; here it is sent under mcSetting.
		String data = setting.getValues(phone);
		if (TextUtils.isEmpty(data)) {
			checkDialog.progressDialogDismiss();
			Toast.makeText(this, R.string.register_setting_activity_input_params,
					Toast.LENGTH_LONG).show();
		} else {
			map.put("mcSetting", data);
			WebAPI.getInstance(this).requestPost(Constant.CHECK_PARAMERTER, map,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							checkDialog.progressDialogDismiss();
							try {
								JSONObject jsonObject = new JSONObject(response);
								int result = CheckCallback.checkHttpResult(RegisterSettingActivity.this, jsonObject);
								// Any other result leaves the user on this screen, with the dialog
								// already dismissed.
								if (result == 1) {
									// 检查通过,进行下一步
									next();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							checkDialog.progressDialogDismiss();
						}
					});
		}
	}

	/**
	 * Runs after the server has accepted the values. The mall setting is read again rather than
	 * reused from selectCard, so a missing setting is reported here as well.
	 */
	private void next() {
		JSONObject jsonObject = new MallSettingDB(this).getMallSetting();
		if (jsonObject == null) {
			Toast.makeText(this, R.string.register_setting_activity_vip_info_is_null,
					Toast.LENGTH_LONG).show();
		} else {
			// The image check blocks only while its view is visible and its result is false. A
			// hidden verify view lets the flow pass this gate.
			if(mVerifyView!= null && mVerifyView.getVisibility() == View.VISIBLE
						&& !mVerifyView.getImgVerifyResult()){
				Common.println(Common.getMid(this) + " ============ " + mVerifyView);
				Toast.makeText(this,R.string.register_setting_activity_pic_auth_incorrect,Toast.LENGTH_LONG).show();
				return;
			}
			
			String data = setting.getValues(phone);
			// hap = 1 hands registration to RegisterActivityV2 with the form data, phone and code.
			// Any other value, including 0 when hap is missing, logs the register action and then
			// registers and opens the card here, with an empty second argument.
			int hap = jsonObject.optInt("hap");
			if (hap == 1) {
				Intent intent = new Intent(RegisterSettingActivity.this,
						RegisterActivityV2.class);
				intent.putExtra("data", data);
				intent.putExtra("phone", phone);
				intent.putExtra("code", code);
				startActivityForResult(intent, 1000);
			} else {
				Common.uploadBehavior(getApplicationContext(),
						UserActions.UserActionEnum.UserRegeisterAdd, getLocalClassName());
				new RegisterUtil(this).userRegisterAndOpenCard(phone, "", data,
						code);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1000 is passed upward and closes this screen, whichever request started the
		// child. A SuggestActivity result carries an id (0 if absent) and a data string, and both
		// are handed to setting.setSuggestText.
		if (resultCode == 1000) {
			setResult(1000);
			finish();
		} else if (resultCode == SuggestActivity.SUGGEST_RESULT) {
			setting.setSuggestText(data.getIntExtra("id", 0),
					data.getStringExtra("data"));
		}
	}

}
