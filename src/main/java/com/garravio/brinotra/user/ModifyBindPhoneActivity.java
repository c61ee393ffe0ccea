/*
 * Binds a phone number or changes the bound one, in two steps. getViews shows the current number
 * masked and wires the header buttons and the new-number field. The save button and the keyboard's
 * done action both call next, which checks the number locally and then with the server. When the
 * server reports no error, ModifyBindPhoneKeyActivity is started for a result. When it returns
 * MODIFY_PHONE, the new phone is stored in UserData and passed back to this activity's caller.
 */
package com.garravio.brinotra.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.StringUtil;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.MyEditText;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机或修改绑定手机
 */
public class ModifyBindPhoneActivity extends BaseActivity implements View.OnClickListener,TextView.OnEditorActionListener{

	private LinearLayout back, save;
	private TextView rightText;
	private TextView oldPhoneText;
	private MyEditText newPhoneText;
	/**
	 * Currently bound number from the "oldPhone" extra. It is only ever shown in masked form.
	 */
	String oldPhone;
	/**
	 * Loading dialog for the server check. A new one is created each time the local check passes.
	 */
	private LoadingDialog phoneDialog;
	private StringUtil mStringUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_bind_phone_activity);
		mStringUtil = StringUtil.getInstance(this);
		oldPhone = getIntent().getStringExtra("oldPhone");
		
		getViews();
	}
	
	private void getViews(){
		back = (LinearLayout) findViewById(R.id.new_back);
		save = (LinearLayout) findViewById(R.id.new_share);
		// The header's right slot acts as the next button: its image is hidden and its text is set
		// to the next label.
		save.setVisibility(View.VISIBLE);
		ImageView mimg = (ImageView) this.findViewById(R.id.right_img);
		mimg.setVisibility(View.GONE);
		rightText = (TextView) findViewById(R.id.right_text);
		rightText.setText(R.string.modify_bind_phone_activity_next);
		rightText.setVisibility(View.VISIBLE);
		TextView title = (TextView) findViewById(R.id.text);
		title.setText(R.string.modify_bind_phone_activity_bind_phone_num);
		newPhoneText = (MyEditText) findViewById(R.id.new_phone);
		oldPhoneText = (TextView) findViewById(R.id.old_phone);
		oldPhoneText.setText(mStringUtil.getString(R.string.modify_bind_phone_activity_cur_phone_num)+Common.phoneToStar(oldPhone));
		newPhoneText.setOnEditorActionListener(this);
		back.setOnClickListener(this);
		save.setOnClickListener(this);
	}
	
	private void next() {
		   checkPhone();
	}
	
	private void checkPhone(){
		CheckParams check = new CheckParams(this);
		if (check.isPhone(newPhoneText.getText().toString(), newPhoneText)) {
			// The dialog can be cancelled, and cancelling dismisses it and finishes the activity,
			// which abandons the change.
			phoneDialog = new LoadingDialog();
			phoneDialog.progressDialogShowIsCancelable(ModifyBindPhoneActivity.this, mStringUtil.getString(R.string.modify_bind_phone_activity_processing), new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					phoneDialog.progressDialogDismiss();
					finish();
				}
			});
			Map<String, String> params = new HashMap<String, String>();
			params.put("b", newPhoneText.getText().toString());
			params.put("t", "3");
			WebAPI.getInstance(this).requestPost(Constant.CHECK_PHONE_V2, params,
			new Response.Listener<String>() 
			{
				@Override
	            public void onResponse(String response) 
	            {
					JSONObject data;
					try {
						// The dialog is closed before parsing, so it goes away even when the reply
						// is not valid JSON.
						phoneDialog.progressDialogClose();
						data = new JSONObject(response);
						int m = CheckCallback.checkHttpResult(ModifyBindPhoneActivity.this, data); 
				        if(m == 1)
				        { 
				             // getString throws when "err" is absent, and that ends in the catch
				             // below. An empty "err" means the number is accepted, while any other
				             // text is shown as the field's error.
				             String err = data.getString("err");
				             if(!TextUtils.isEmpty(err))
				             {
				            	 newPhoneText.setError(err);
				            	 
				             }
				             else
				             {
				            	 // The field is read and validated again here, so the number
				            	 // passed on is whatever the field holds when the reply arrives.
				            	 CheckParams check = new CheckParams(ModifyBindPhoneActivity.this);
								 if (check.isPhone(newPhoneText.getText().toString(), newPhoneText)) 
								 {
									Intent intent = new Intent(ModifyBindPhoneActivity.this, ModifyBindPhoneKeyActivity.class);
									intent.putExtra("newPhone",newPhoneText.getText().toString());
									// MODIFY_PHONE serves as the request code, and the child is
									// expected to return the same value as its result code.
									startActivityForResult(intent,ModifyBindPhoneKeyActivity.MODIFY_PHONE);
								 }
				             }
				        }
					} catch (JSONException e) {
						e.printStackTrace();
					}
	            }
		}, 
		new Response.ErrorListener()//请求失败时的回调函数
		{
			@Override
		    public void onErrorResponse(VolleyError error) 
			{
				// On a network failure the dialog closes and a short toast appears, and the screen
				// stays open for another attempt.
				phoneDialog.progressDialogClose();
				Toast.makeText(ModifyBindPhoneActivity.this, R.string.checkcallback_netword_anomaly, Toast.LENGTH_SHORT).show();
				Common.println("error:"+error.getMessage());
			}
		} );
		}
	}
	
	@Override
	public void onClick(View v) {
		SystemInfoUtil.closeBoard(this);
		if (v.getId() == R.id.new_share) {
			next();
		} else if (v.getId() == R.id.new_back) {
			finish();
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Every action returns true, so the editor's own handling never runs. Next sends a down
		// key to move focus, and done closes the keyboard and submits the way the save button
		// does.
		switch (actionId) {
		case EditorInfo.IME_ACTION_NEXT:
			SystemInfoUtil.sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
			break;
		case EditorInfo.IME_ACTION_DONE:
			SystemInfoUtil.closeBoard(this);
			next();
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
	    // Only the result code is checked here. The returned intent's "phone" extra becomes the
	    // stored phone, and the same intent is handed on to the caller before finishing.
	    if(resultCode == ModifyBindPhoneKeyActivity.MODIFY_PHONE){
	    	UserData.setUserPhone(this, data.getStringExtra("phone"));
	    	setResult(ModifyBindPhoneKeyActivity.MODIFY_PHONE, data);
	    	finish();
	    }
	}
	
}
