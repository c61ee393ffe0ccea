/*
 * Changes the user's password by posting the old and new values to the server, with two submission
 * paths. A check on TjdycUtil, ShdycUtil and the value of Common.getMid chooses sixSave; otherwise
 * save is used. save validates both fields with isPwd and sends only encryptDES forms. sixSave
 * validates only the new password, with an extra argument of 6, and sends md5shot, encryptDES and
 * as-typed forms. Both paths post to PWD_MODIFY_V3 and finish on success without setting a result.
 * On a network error they close the dialog and show a toast. isShowPass toggles plain or masked
 * display for both fields and uses the show_pass view's tag to remember the next state.
 */
package com.garravio.brinotra.user;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.action.UserActions.UserActionEnum;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.StringUtil;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.ShdycUtil;
import com.garravio.brinotra.util.app.TjdycUtil;
import com.garravio.brinotra.widget.MyEditText;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码页面
 */
public class ModifyPasswordActivity extends BaseActivity implements OnClickListener, OnEditorActionListener {
	/**
	 * 原密码
	 */
	private MyEditText oldPwd;
	/**
	 * 新密码
	 */
	private MyEditText newPwd;
	/**
	 * 新标题中的后退按钮
	 */
	private LinearLayout back;
	
	/**
	 * Save button in the title bar. Its click runs either save or sixSave.
	 */
	private LinearLayout save;
	
	private final static int PWD = 1;
	/**
	 * Toggle for password visibility. Its tag always holds the argument the next click should pass
	 * to isShowPass.
	 */
	private TextView showPass;
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_password_activity);
		getViews();
		setOnClickListener();
		// Runs after getViews because it touches both fields and showPass. Passing "1" means the
		// screen opens with passwords shown as plain text and the tag set to "-1".
		isShowPass("1");
	}

	private void getViews() {
		back = (LinearLayout) findViewById(R.id.new_back);
		save = (LinearLayout) findViewById(R.id.new_share);
		save.setVisibility(View.VISIBLE);
		findViewById(R.id.right_img).setVisibility(View.GONE);
		TextView tv = (TextView)findViewById(R.id.right_text);
		tv.setText(R.string.modify_password_activity_save);
		tv.setVisibility(View.VISIBLE);
		tv = (TextView) findViewById(R.id.text);
		tv.setText(R.string.modify_password_activity_set_pwd);
		oldPwd = (MyEditText) findViewById(R.id.old_pass);
		newPwd = (MyEditText) findViewById(R.id.new_pass);
		showPass = (TextView)findViewById(R.id.show_pass);
	}

	/**
	 * 注册点击事件
	 */
	private void setOnClickListener() {
		save.setOnClickListener(this);
		back.setOnClickListener(this);
		oldPwd.setOnEditorActionListener(this);
		newPwd.setOnEditorActionListener(this);
		showPass.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// The keyboard is closed before any of the branches below run.
		SystemInfoUtil.closeBoard(this);
		if(v.getId()==R.id.new_back){
			this.finish();
		}else if(v.getId()==R.id.new_share){
			// The same condition is repeated in onEditorAction, so the button and the Done key
			// always pick the same save path.
			if(TjdycUtil.isTjdycByAppType(this) || ShdycUtil.isShdycByAppType(this) || Common.getMid(this).equals("66")){
				sixSave();
			}else{
				save();
			}
			
		}else if(v.getId()==R.id.show_pass){
			// The tag alternates between "1" and "-1". Each click passes the current tag, and
			// isShowPass writes the opposite tag for the next click.
			isShowPass(v.getTag().toString());
		}
	}

	private void save(){
		String pwd1 = oldPwd.getText().toString().trim();
		String pwd2 = newPwd.getText().toString().trim();
		// Both fields must pass. Because && short-circuits, the new password is not checked when
		// the old one fails.
		if(new CheckParams(this).isPwd(pwd1,oldPwd)&& new CheckParams(this).isPwd(pwd2,newPwd)){
			dialog = new LoadingDialog();
			dialog.progressDialogShowIsCancelable(this, StringUtil.getInstance(this).getString(R.string.modify_password_activity_processing),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.progressDialogDismiss();
							ModifyPasswordActivity.this.finish();
						}
					});
			Map<String,String> map = new HashMap<String, String>();
			// Both passwords are sent only in their encryptDES form, under "dop" (old) and "dnp"
			// (new).
			map.put("dop", Common.encryptDES(pwd1));
			map.put("dnp", Common.encryptDES(pwd2));
			Common.uploadBehavior(getApplicationContext(),
					UserActionEnum.UserResetPasswordBtn,
					this.getLocalClassName());
			WebAPI.getInstance(this).requestPost(Constant.PWD_MODIFY_V3, map, new Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						dialog.progressDialogClose();
						JSONObject obj = new JSONObject(response);
						// A result of 1 closes the screen. No result intent is set, so the caller
						// gets no data back.
						if (CheckCallback.checkHttpResult(ModifyPasswordActivity.this, obj)==1) {
							ModifyPasswordActivity.this.finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}, new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Common.println("error:"+error.getMessage());
					
					// Network failures close the dialog and show a toast, so the user can retry
					// without cancelling first.
					dialog.progressDialogClose();
					Toast.makeText(ModifyPasswordActivity.this, R.string.checkcallback_netword_anomaly, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	private void sixSave(){
		String pwd1 = oldPwd.getText().toString().trim();
		String pwd2 = newPwd.getText().toString().trim();
		// Only the new password is validated, through the isPwd overload with an extra argument of
		// 6. The old password is sent unchecked.
		if(new CheckParams(this).isPwd(pwd2,newPwd,6)){
			dialog = new LoadingDialog();
			dialog.progressDialogShowIsCancelable(this, StringUtil.getInstance(this).getString(R.string.modify_password_activity_processing),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.progressDialogDismiss();
							ModifyPasswordActivity.this.finish();
						}
					});
			Map<String,String> map = new HashMap<String, String>();
			// The request carries each password three ways: md5shot under "o"/"n", encryptDES
			// under "dop"/"dnp", and as typed under "op"/"np".
			map.put("o", Common.md5shot(pwd1));
			map.put("n", Common.md5shot(pwd2));
			map.put("dop", Common.encryptDES(pwd1));
			map.put("dnp", Common.encryptDES(pwd2));
			map.put("op", pwd1);
			map.put("np", pwd2);
			Common.uploadBehavior(getApplicationContext(),
					UserActionEnum.UserResetPasswordBtn,
					this.getLocalClassName());
			WebAPI.getInstance(this).requestPost(Constant.PWD_MODIFY_V3, map, new Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						dialog.progressDialogClose();
						JSONObject obj = new JSONObject(response);
						// Same success handling as save: a result of 1 finishes the activity and
						// nothing is returned to the caller.
						if (CheckCallback.checkHttpResult(ModifyPasswordActivity.this, obj)==1) {
							ModifyPasswordActivity.this.finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}, new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Common.println("error:"+error.getMessage());
					
					// As in save, the dialog is closed and the user is told about the network
					// error.
					dialog.progressDialogClose();
					Toast.makeText(ModifyPasswordActivity.this, R.string.checkcallback_netword_anomaly, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * "1" switches both fields to plain text and stores "-1" as the next tag. Any other value
	 * masks them and stores "1". For example, starting from onCreate's "1", the first tap passes
	 * "-1" and masks, and the second tap passes "1" and shows again.
	 */
	public void isShowPass(String what){
		Drawable drawable;
		if(what.equals("1")){
			showPass.setTag("-1");
			oldPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			newPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			// Changing the transformation method can move the cursor, so it is put back at the end
			// of each field's text.
			oldPwd.setSelection(oldPwd.getText().length());
			newPwd.setSelection(newPwd.getText().length());
			drawable= getResources().getDrawable(R.drawable.btn_selected);
			// setCompoundDrawables uses the drawable's own bounds, so they are set to its
			// intrinsic size; without this the icon would have no size.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			showPass.setCompoundDrawables(drawable, null, null, null);
		}else{
			showPass.setTag("1");
			oldPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			newPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			oldPwd.setSelection(oldPwd.getText().length());
			newPwd.setSelection(newPwd.getText().length());
			drawable= getResources().getDrawable(R.drawable.btn_unselected);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			showPass.setCompoundDrawables(drawable, null, null, null);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {

		case EditorInfo.IME_ACTION_DONE:
			SystemInfoUtil.closeBoard(this);
			// Same branch as the save button, so pressing Done on either field submits through the
			// same path.
			if(TjdycUtil.isTjdycByAppType(this) || ShdycUtil.isShdycByAppType(this) || Common.getMid(this).equals("66")){
				sixSave();
			}else{
				save();
			}
			break;
			case EditorInfo.IME_ACTION_NEXT:
				SystemInfoUtil.sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
				break;
		}
		// Every action id is reported as consumed, including ones not handled above.
		return true;
	
		
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches on the activity outside any consuming child hide the keyboard.
		SystemInfoUtil.closeBoard(this);
		return super.onTouchEvent(event);
	}

}
