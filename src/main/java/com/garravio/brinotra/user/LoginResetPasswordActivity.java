/*
 * Lets the user set a new password for the phone number passed in the "phone" extra. getViews
 * binds the widgets and reads the phone number and the stored mall setting, and
 * setOnClickLinstener then sends header, submit and eye clicks to the one onClick dispatcher.
 * Submit validates the field, posts the DES-encrypted password with the phone number to the reset
 * endpoint, and closes the screen once the result check returns 1.
 */
package com.garravio.brinotra.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.db.MallSettingDB;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.RewriteTextView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置新密码
 */
public class LoginResetPasswordActivity extends BaseActivity implements View.OnClickListener{

		private Header mHeader;
		private RewriteTextView submit;
		private MyEditText passText;
		/**
		 * Phone number whose password is reset, sent as "b". getViews overwrites the empty default
		 * with the intent extra, which is null when that extra is absent.
		 */
		private String phone;
		private LinearLayout messageLin; 
		private ImageView eye;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.login_reset_password_activity);
			
			phone = "";
			// getViews must run first because the listeners are attached to the widgets it binds.
			getViews();
			setOnClickLinstener();
		}
		
		private void getViews(){
			mHeader = (Header) findViewById(R.id.header);
			mHeader.setHeaderText(R.string.login_reset_password_activity_set_pwd);
			mHeader.setRightText(R.string.login_reset_password_activity_skip);
			eye = (ImageView)findViewById(R.id.eye);
			submit = (RewriteTextView) findViewById(R.id.submit);
			phone = getIntent().getStringExtra("phone");
			passText = (MyEditText) findViewById(R.id.pass);
			messageLin = (LinearLayout) findViewById(R.id.message);
			
			 // A null setting only shows a long toast, and the message row keeps the visibility
			 // set in the layout. Otherwise "ump" equal to 1 shows the row, and any other value
			 // hides it, including a missing key, which optInt reads as 0.
			 JSONObject json = new MallSettingDB(LoginResetPasswordActivity.this).getMallSetting();
			 if(json == null){
				 Toast.makeText(this, R.string.login_reset_password_activity_vip_info_is_null, Toast.LENGTH_LONG).show();
			 }else{
				 if(json.optInt("ump") ==1){
					 messageLin.setVisibility(View.VISIBLE);
				 }else{
					 messageLin.setVisibility(View.GONE);
				 }
			 }
		}
		
		private void setOnClickLinstener(){
			mHeader.setLeftClickListener(this);
			mHeader.setRightClickListener(this);
			submit.setOnClickListener(this);
			eye.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The keyboard is closed before the branch is chosen, so every click leaves it hidden,
			// back included.
			SystemInfoUtil.closeBoard(this);
			if(v.getId() == R.id.new_back)
			{
				finish();
			}
			else if(v.getId() == R.id.submit)
			{
				resetPass();
			}
			else if(v.getId() == R.id.pact_lin)
			{
				Intent intent = new Intent(LoginResetPasswordActivity.this, NewWebViewActivity.class);
				String url = Constant.WEBVIEW_URL + "help/AppAgreement?id=" + Common.getMid(LoginResetPasswordActivity.this);
				intent.putExtra("url", url);
				intent.putExtra("preActivity", getLocalClassName());//传递页面名字		
				startActivity(intent);
			}
			else if(v.getId()== R.id.eye){
				// The eye's current tag decides which way the toggle goes, so the view must carry
				// a tag before its first click.
				isShowPass(v.getTag().toString());
			}else if(v.getId() == R.id.new_share){
				finish();
			}

		}
		
		/**
		 * The eye tag records the visibility state. For example, tag "1" means masked: the text is
		 * shown and the tag becomes "-1". On the next click "-1" falls to the else branch, which
		 * masks the text and restores "1".
		 */
		public void isShowPass(String str){
		   if(str.equals("1")){
		    	   eye.setTag("-1");
		    	   passText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		    	   // Changing the transformation method moves the cursor, so it is put back at the
		    	   // end of the text.
		    	   passText.setSelection(passText.getText().length());
		           eye.setImageResource(R.drawable.ic_eye_red);
		       }
		       else {
		    	   eye.setTag("1");
		    	   passText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		    	   passText.setSelection(passText.getText().length());
		           eye.setImageResource(R.drawable.ic_eye_gary);
		       }
		    
		}
		
		private void resetPass() {
			CheckParams check = new CheckParams(this);
			// isPwd also receives the field so it can report the failure there. Nothing is sent
			// when the check fails.
			if (check.isPwd(passText.getText().toString(), passText)) {
				Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.UserResetPasswordBtn, getLocalClassName());
				Map<String, String> params = new HashMap<String, String>();
				params.put("dp", Common.encryptDES(passText.getText().toString()));
				params.put("b", phone);
				WebAPI.getInstance(this).requestPost(Constant.RESET_PASSWORD_V3, params,
				new Response.Listener<String>() 
			    {
					@Override
			        public void onResponse(String response) 
			        {
						JSONObject data;
						try {
							data = new JSONObject(response);
							// checkHttpResult reduces the reply to a status, and only 1 counts as
							// success. Any other status leaves the screen open.
							int m=CheckCallback.checkHttpResult(LoginResetPasswordActivity.this, data);
							if (m == 1) {
								Toast.makeText(LoginResetPasswordActivity.this, R.string.login_reset_password_activity_pwd_set_succeed, Toast.LENGTH_LONG).show();
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
		         }
       }
, new Response.ErrorListener()//请求失败时的回调函数
	{
		@Override
			public void onErrorResponse(VolleyError arg0)
		{
			}
		} );
	}
	}
		
		@Override 
		public boolean onTouchEvent(MotionEvent mv)
		{
			// Touches that reach the activity itself, such as taps on empty space, close the
			// keyboard before the default handling runs.
			SystemInfoUtil.closeBoard(this);
			return super.onTouchEvent(mv); 
		}
	}
