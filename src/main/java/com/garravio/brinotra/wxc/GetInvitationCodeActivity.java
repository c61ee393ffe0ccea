/*
 * Fetches the user's invitation code and shares an invitation link. getInvitationCode posts to the
 * code endpoint behind a progress dialog and, on success, stores url, desc, code, icd and rd from
 * the response's "d" object and shows the code. onClick shares desc and url, closes the screen, or
 * opens PutInvitationCodeActivity, matching by view id. The share fields stay null until a
 * successful response has arrived.
 */
package com.garravio.brinotra.wxc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.sns.SNSActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 获取邀请码　（进行分享Ｘ果）
 **/
public class GetInvitationCodeActivity extends SNSActivity implements View.OnClickListener {

	private Header header;
	private TextView invitation_code;
	private LinearLayout shareFruit;
	private LinearLayout things_say;
	/**
	 * All filled from the "d" object in one success response; until then they are null.
	 */
	private String desc, code, icd, url, rd;
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activities_get_invitation_code);
		// The request starts before initUi, and its handler writes to invitation_code, which
		// initUi assigns.
		getInvitationCode();
		initUi();
		setOnClickListener();
	}


	/**
	 * 获取Ｘ果邀请码的函数
	 */
	private void getInvitationCode() {
		dialog = new LoadingDialog();
		dialog.progressDialogShow(this);
		Map<String, String> map = new HashMap<>();
		WebAPI.getInstance(this).requestPost(Constant.GET_X_INVITATION_CODE, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dialog.progressDialogClose();
				try {
					JSONObject jsonObject = new JSONObject(response);
					// The inner catch also takes non-JSON failures, such as a missing "d" object,
					// where optJSONObject yields null and the optString call on it throws.
					try {
						if (CheckCallback.checkHttpResult(GetInvitationCodeActivity.this, jsonObject) == 1) {
							url = jsonObject.optJSONObject("d").optString("url");
							desc = jsonObject.optJSONObject("d").optString("desc");
							code = jsonObject.optJSONObject("d").optString("code");
							icd = jsonObject.optJSONObject("d").optString("icd");
							rd = jsonObject.optJSONObject("d").optString("rd");
							Common.println("url" + url + "code" + code);
							invitation_code.setText(code);
							invitation_code.setText(code);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.progressDialogClose();

			}
		});
	}


	/**
	 * 设置监听函数
	 */
	private void setOnClickListener() {
		shareFruit.setOnClickListener(this);
	}


	/**
	 * 初始化控件函数
	 */
	private void initUi() {
		invitation_code = (TextView) findViewById(R.id.invitation_code);
		shareFruit = (LinearLayout) findViewById(R.id.share_fruit);
		things_say = (LinearLayout) findViewById(R.id.things_say);
		header = (Header) findViewById(R.id.header);
		header.setHeaderText(R.string.invitation_code);
		header.setRightText(R.string.put_invitation_code);
		// Both header clicks go to onClick, which tells them apart by view id.
		header.setRightTextClickListener(this);
		header.setLeftClickListener(this);
		header.setLineGone();
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.share_fruit) {
			// Uses desc as both text arguments and url as both link arguments; tapped before a
			// successful response, all four are null.
			share(desc, desc, url, url);
		} else if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.right_text) {
			// Opens the code entry screen on top of this one; this screen is not finished.
			Intent intent = new Intent(GetInvitationCodeActivity.this, PutInvitationCodeActivity.class);
			startActivity(intent);
		}
	}
}
