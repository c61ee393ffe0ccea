/*
 * Edits the user's nickname and saves it on the server, then stores it locally and returns it to
 * the caller. The field starts with the nickname kept in UserData. The save button and the
 * keyboard's Done action both call save. save validates the trimmed text with the same isName
 * check used for names, then shows a cancelable dialog, logs a behavior event and posts the text
 * to the nickname endpoint. When CheckCallback returns 1, the text is saved in UserData, returned
 * in the "nick" extra under result code MODIFY_NICK, and the activity finishes.
 */
package com.garravio.brinotra.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.action.UserActions.UserActionEnum;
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

/*
 * 昵称修改界面
 */
public class ModifyNickNameActivity extends BaseActivity implements
		OnClickListener, OnEditorActionListener {
	private StringUtil mStringUtil;
	private LoadingDialog dialog;
	/**
	 * 新标题中的后退按钮
	 */
	private LinearLayout back;
	/**
	 * 完成
	 */
	private LinearLayout save;
	/**
	 * 昵称
	 */
	private MyEditText nick;

	/**
	 * 昵称修改界面关闭后返回的结果集
	 */
	public static final int MODIFY_NICK = 11;

	private static final int NICK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_nickname_activity);
		mStringUtil = StringUtil.getInstance(this);
		getViews();
	}

	private void getViews() {
		back = (LinearLayout) findViewById(R.id.new_back);
		save = (LinearLayout) findViewById(R.id.new_share);
		save.setVisibility(View.VISIBLE);
		findViewById(R.id.right_img).setVisibility(View.GONE);
		TextView tv = (TextView) findViewById(R.id.right_text);
		tv.setText(R.string.modify_nickname_activity_save);
		tv.setVisibility(View.VISIBLE);
		tv = (TextView) findViewById(R.id.text);
		tv.setText(R.string.modify_nickname_activity_set_nickname);

		nick = (MyEditText) findViewById(R.id.nick);
		// Prefilled with the stored nickname, so an unchanged field resubmits the current value.
		nick.setText(UserData.getUserNick(this));
		// Routes the keyboard's Done and Next actions to onEditorAction.
		nick.setOnEditorActionListener(this);
		back.setOnClickListener(this);
		save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before the tapped view is checked.
		SystemInfoUtil.closeBoard(this);
		if (v.getId() == R.id.new_share) {
			save();
		} else if (v.getId() == R.id.new_back) {
			this.finish();
		}

	}

	private void save() {
		// Leading and trailing spaces are removed before validation and sending.
		String newNick = nick.getText().toString().trim();
		// Nicknames are checked with the same isName rule as names. When it fails, no dialog,
		// event or request happens.
		if (new CheckParams(this).isName(newNick, nick)) {
			// A new dialog each time. Cancelling it dismisses it and finishes the screen without
			// waiting for the reply.
			dialog = new LoadingDialog();
			dialog.progressDialogShowIsCancelable(this, mStringUtil
					.getString(R.string.modify_nickname_activity_processing),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.progressDialogDismiss();
							ModifyNickNameActivity.this.finish();
						}
					});
			Map<String, String> map = new HashMap<String, String>();
			// The nickname is sent under the key "n".
			map.put("n", newNick);
			Common.uploadBehavior(getApplicationContext(),
					UserActionEnum.UserNickNameModifyBtn,
					this.getLocalClassName());
			WebAPI.getInstance(this).requestPost(Constant.NICK_NAME_MODIFY,
					map, new Listener<String>() {

						@Override
						public void onResponse(String response) {
							try {
								// Closing the dialog first means it disappears even when the
								// response cannot be parsed.
								dialog.progressDialogClose();
								JSONObject obj = new JSONObject(response);
								if (CheckCallback.checkHttpResult(
										ModifyNickNameActivity.this, obj) == 1) {
									// The field is read again here, so the stored and returned
									// nickname is the untrimmed field text, not the trimmed value
									// that was sent.
									UserData.setUserNick(
											ModifyNickNameActivity.this, nick
													.getText().toString());
									Intent i = new Intent();
									i.putExtra("nick", nick.getText()
											.toString());
									setResult(MODIFY_NICK, i);
									ModifyNickNameActivity.this.finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// Failures are only logged, and the dialog stays until the user
							// cancels it.
							Common.println("error:" + error.getMessage());

						}
					});
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Done follows the same path as the save button. Next sends a down key event to move
		// focus.
		switch (actionId) {

		case EditorInfo.IME_ACTION_DONE:
			SystemInfoUtil.closeBoard(this);
			save();
			break;
		case EditorInfo.IME_ACTION_NEXT:
			SystemInfoUtil.sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
			break;
		}
		// Every action id, handled or not, is reported as consumed.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches on the activity outside any consuming child close the keyboard.
		SystemInfoUtil.closeBoard(this);
		return super.onTouchEvent(event);
	}
}
