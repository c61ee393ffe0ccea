/*
 * Lets a user recover a password by submitting a name, an ID number or both, together with the
 * phone number from the launching intent. onCreate reads that phone, binds the views and registers
 * this activity as click listener for the header buttons and the two option labels. onClick then
 * routes each click to back, submit or a switch of the selected label. submit validates the input,
 * shows a cancelable progress dialog and posts the form. On a successful result it sets result
 * code 1200 and, if the response carries a message, shows it in an alert whose confirmation closes
 * the screen.
 */
package com.garravio.brinotra.dyc.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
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
 * 找回密码
 */

public class DycFindPwdActivity extends BaseActivity implements View.OnClickListener {

	private Header header;
	private TextView name;
	private TextView number;

	private MyEditText nameEdit;
	private MyEditText numberEdit;

	/**
	 * Phone number from the "phone" intent extra, sent as the "b" parameter; null if the extra is
	 * absent.
	 */
	private String phone;

	/**
	 * Progress dialog created anew on each submit; both response callbacks and its own cancel
	 * button dismiss it.
	 */
	private LoadingDialog tjdycAndshdycDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_shdyc_fin_pwd);
		this.phone = this.getIntent().getStringExtra("phone");
		getViews();
		setOnClickListener();
	}

	private void getViews() {
		this.header = (Header) findViewById(R.id.header);
		this.header.setHeaderText(this.getResources().getString(R.string.dyc_find_pwd_activity_find_password));
		this.header.setRightText(this.getResources().getString(R.string.dyc_find_pwd_activity_next));
		this.nameEdit = (MyEditText) findViewById(R.id.name_edit);
		this.numberEdit = (MyEditText) findViewById(R.id.number_edit);
		this.name = (TextView) findViewById(R.id.name);
		this.number = (TextView) findViewById(R.id.number);

	}

	private void setOnClickListener() {
		this.header.setRightClickListener(this);
		this.header.setLeftClickListener(this);
		this.name.setOnClickListener(this);
		this.number.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Hides the soft keyboard before any click is handled, so it is not left open over a
		// closing screen or a dialog.
		SystemInfoUtil.closeBoard(this);
		// The header's left and right buttons report the ids new_back and new_share; here they
		// mean back and submit.
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.new_share) {
			submit();
		} else if (v.getId() == R.id.name) {
			// Marks name as chosen: selected icon and tag "1" on it, unselected icon and tag "-1"
			// on the other label, so only one of the two shows as selected.
			this.name.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_selected), null, null, null);
			this.name.setTag("1");
			this.number.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_unselected), null, null, null);
			this.number.setTag("-1");
		} else if (v.getId() == R.id.number) {
			this.name.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_unselected), null, null, null);
			this.name.setTag("-1");
			this.number.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_selected), null, null, null);
			this.number.setTag("1");
		}
	}

	private void submit() {
		/** 上传行为数据 */
		Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.UserFindPwdBtn, this.getLocalClassName());

		// At least one of the two fields must be filled; with both empty a hint toast is shown and
		// nothing is sent.
		if (this.nameEdit.length() == 0 && this.numberEdit.length() == 0) {
			Toast.makeText(this, this.getResources().getString(R.string.dyc_find_pwd_activity_input_one_kind_info), Toast.LENGTH_LONG).show();
			return;
		} else if (this.nameEdit.length() != 0) {
			// 姓名校验失败时，只有填写了证件号才继续提交
			if (!new CheckParams(this).isName(this.nameEdit.getText().toString(), this.nameEdit, 1, 18)
					&& this.numberEdit.length() == 0) {
				// Example: name "a#" fails the check and ID is empty, so submission stops here;
				// with ID "123" filled, the same bad name is still sent.
				return;
			}
		}

		this.tjdycAndshdycDialog = new LoadingDialog();
		this.tjdycAndshdycDialog.progressDialogShowIsCancelable(this, this.getResources().getString(R.string.dyc_find_pwd_activity_handling),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DycFindPwdActivity.this.tjdycAndshdycDialog.progressDialogDismiss();
						// Cancelling also drops queued requests tagged SHDYC_CHECK_MIBILE on the
						// shared WebAPI instance.
						WebAPI.getInstance(DycFindPwdActivity.this).cancelAllByTag(Constant.SHDYC_CHECK_MIBILE);
					}
				});

		// Both fields are sent even when one is blank, so the server gets an empty string for the
		// field the user left empty.
		Map<String, String> map = new HashMap<String, String>();

		map.put("b", this.phone);
		map.put("n", this.nameEdit.getText().toString());
		map.put("idno", this.numberEdit.getText().toString());
		WebAPI.getInstance(this).requestPost(Constant.SHDYC_FIND_PWD, map, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Dismissed first so the dialog closes whatever the response contains.
						DycFindPwdActivity.this.tjdycAndshdycDialog.progressDialogDismiss();
						Common.println(response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							// A value of 1 means success; any other value ends this callback with
							// no further action.
							int m = CheckCallback.checkHttpResult(DycFindPwdActivity.this, jsonObject);
							if (m == 1) {
								// Set before the alert, so the caller receives 1200 whether or not
								// a message is shown.
								DycFindPwdActivity.this.setResult(1200);
								// Without a "msg" field the activity stays open after a successful
								// request.
								if(!jsonObject.isNull("msg")){
								new LoadingDialog().alertDialogCallback(DycFindPwdActivity.this, DycFindPwdActivity.this.getResources().getString(R.string.dyc_find_pwd_activity_message),
										jsonObject.optString("msg"), DycFindPwdActivity.this.getResources().getString(R.string.dyc_find_pwd_activity_confirm),
										new LoadingDialog.CallbackListener() {
											public void callback(int value) {
												// Only a callback value of 1 closes the screen.
												if (value == 1) {
													DycFindPwdActivity.this.finish();
												}
											}
										});
								}
							} 
						} catch (JSONException e) {
							// An unparsable response is only logged; the dialog was already
							// dismissed above.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error only closes the progress dialog, leaving the form filled
						// so the user can submit again.
						DycFindPwdActivity.this.tjdycAndshdycDialog.progressDialogDismiss();

					}
				});
	}

}
