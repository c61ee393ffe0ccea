/*
 * Runs the phone-number step of sign-up. On create it asks the server (IS_MOBILE_CODE) for the ic
 * flag, and it hides the key step of the RegisterTitle header when ic is not 1 or the reply is not
 * a success. When the user taps next or presses done, it checks the number locally, posts it to
 * CHECK_PHONE_V2 and, if the reply has no err text, opens the next activity. Which activity opens
 * depends on whether the key and info steps of the shared RegisterTitle are visible, so the header
 * state that getIsCode sets also steers navigation. A result code of 1000 from a later screen is
 * passed back and closes this one.
 */
package com.garravio.brinotra.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.StringUtil;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.RewriteTextView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPhoneActivity extends BaseActivity implements
		View.OnClickListener,TextView.OnEditorActionListener {

	private RewriteTextView next;

	private MyEditText textPhone;

	private RegisterTitle registerTitle;

	private LinearLayout lin;

	private Header mHeader;

	private LoadingDialog dialog;

	private LoadingView mLoadingView;

	/**
	 * Flag read from the IS_MOBILE_CODE reply and passed to the next screen as the ic extra. It
	 * stays 1 if that request fails or its reply is not rated 1.
	 */
	private int ic = 1;

	/**
	 * Prefill value from the phone extra. It is null when the extra is absent, and the
	 * TextUtils.isEmpty check in getViews handles that.
	 */
	private String phone = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		phone = getIntent().getStringExtra("phone");

		setContentView(R.layout.register_phone_activity);

		// The title must exist before getViews, which adds its inflated view. getIsCode runs last
		// because it uses both the loading view and the title's step rows.
		registerTitle = new RegisterTitle(this);
		getViews();
		setOnClickLinstener();
		getIsCode();
	}

	private void getViews() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText(R.string.register_phone_activity_sign_up);

		next = (RewriteTextView) findViewById(R.id.next);
		lin = (LinearLayout) findViewById(R.id.lin);

		lin.addView(registerTitle.getTitle());
		registerTitle.setPhoneSelect();
		textPhone = (MyEditText) findViewById(R.id.phone);
		if(!TextUtils.isEmpty(phone)){
			textPhone.setText(phone);
		}

		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		// A failed load can be retried from the loading page, which runs getIsCode again.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getIsCode();
			}
		});

	}

	private void setOnClickLinstener() {
		next.setOnClickListener(this);
		mHeader.setLeftClickListener(this);
		textPhone.setOnEditorActionListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if(v.getId() == R.id.next){
			checkPhone();
		}
	}
	
	/**
	 * Posts with an empty parameter map. On a reply the loading page is hidden before parsing, so
	 * a malformed body leaves it hidden with only a printed stack trace. On a network error,
	 * setShowLoading(false) is called instead and the retry listener from getViews stays in place.
	 */
	private void getIsCode(){
		mLoadingView.setShowLoading(true);
		Map<String,String> params = new HashMap<String,String>();
		WebAPI.getInstance(this).requestPost(Constant.IS_MOBILE_CODE, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Common.println("getIsCode:" + response);
				try {
					mLoadingView.setVisibility(View.GONE);
					JSONObject jsonObject = new JSONObject(response);
					int result = CheckCallback.checkHttpResult(RegisterPhoneActivity.this, jsonObject);
					// The key step is hidden in two cases: a successful reply whose ic is not 1
					// (for example ic = 0), or any reply that CheckCallback does not rate as 1.
					// Only ic = 1 keeps the key step.
					if(result == 1){
						ic = jsonObject.getInt("ic");
						if(ic != 1){
							registerTitle.setKeyGone();
						}
					}else {
						registerTitle.setKeyGone();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		},new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mLoadingView.setShowLoading(false);
			}
		});
	}

	/**
	 * The number is checked twice, here before the request and again in next().
	 */
	private void checkPhone() {
		if (new CheckParams(this).isPhone(textPhone.getText().toString(),
				textPhone)) {
			dialog = new LoadingDialog();
			// Cancelling the dialog also cancels requests under the CHECK_PHONE_V2 tag, the same
			// constant the post below is sent to.
			dialog.progressDialogShowIsCancelable(
					this,StringUtil.getInstance(this).getString(R.string.register_phone_activity_processing),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.progressDialogDismiss();
							WebAPI.getInstance(RegisterPhoneActivity.this).cancelAllByTag(
									Constant.CHECK_PHONE_V2);
						}
					});
			Map<String, String> map = new HashMap<String, String>();
			// b carries the typed number and t is fixed at 1.
			map.put("b", textPhone.getText().toString());
			map.put("t", "1");
			WebAPI.getInstance(this).requestPost(Constant.CHECK_PHONE_V2, map,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							try {
								dialog.progressDialogClose();
								JSONObject jsonObject = new JSONObject(response);
								int result = CheckCallback.checkHttpResult(RegisterPhoneActivity.this, jsonObject);
								if(result == 1){
									// getString throws when err is missing; that lands in the
									// catch and skips navigation. An empty err means the number
									// passed, and next() runs.
									String err = jsonObject.getString("err");
									if(!TextUtils.isEmpty(err)){
										textPhone.setError(err);
									}else {
										next();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							dialog.progressDialogClose();
							Toast.makeText(RegisterPhoneActivity.this, R.string.checkcallback_netword_anomaly, Toast.LENGTH_SHORT).show();
						}
					});
		}

	}

	/**
	 * Picks the following screen from the header's step visibility. If the key step is visible it
	 * opens RegisterKeyActivityV2; otherwise, if the info step is visible, RegisterInfoActivity;
	 * otherwise RegisterActivity. Each gets the phone and ic extras and request code 1000.
	 */
	private void next() {
		if (new CheckParams(this).isPhone(textPhone.getText().toString(),
				textPhone)) {

			if(registerTitle.getKeyVisible() == View.VISIBLE){
				Intent intent = new Intent(RegisterPhoneActivity.this,RegisterKeyActivityV2.class);
				intent.putExtra("phone",textPhone.getText().toString());
				intent.putExtra("ic",ic);
				startActivityForResult(intent, 1000);
			}else{
				if(registerTitle.getInfoVisible() == View.VISIBLE){
					Intent intent = new Intent(RegisterPhoneActivity.this,RegisterInfoActivity.class);
					intent.putExtra("phone",textPhone.getText().toString());
					intent.putExtra("ic",ic);
					startActivityForResult(intent, 1000);
				}else {
					Intent intent = new Intent(RegisterPhoneActivity.this,RegisterActivity.class);
					intent.putExtra("phone",textPhone.getText().toString());
					intent.putExtra("ic",ic);
					startActivityForResult(intent, 1000);
				}
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		// Next sends a DPAD_DOWN key code. Done closes the keyboard and runs the same check as the
		// next button. The method returns true for every action, including unhandled ones, so each
		// action is consumed.
		case EditorInfo.IME_ACTION_NEXT:
			SystemInfoUtil.sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
			break;
		case EditorInfo.IME_ACTION_DONE:
			SystemInfoUtil.closeBoard(this);
			checkPhone();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		SystemInfoUtil.closeBoard(this);
		return super.onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not the request code. A later step that finishes with
		// 1000 makes this screen return 1000 too, which unwinds the whole chain.
		if(resultCode == 1000){
			setResult(1000);
			finish();
		}
	}
}
