/*
 * Verifies a new phone number by SMS code and reports it back to ModifyBindPhoneActivity. onCreate
 * requests a code immediately, which also starts a 60-second countdown that disables the resend
 * link, and binds SMSService so an incoming code can fill the field automatically; onDestroy
 * undoes that binding. The countdown runs on a background thread that only changes the shared
 * countdownSeconds field and posts messages, leaving all view updates to the main-thread handler.
 * Submitting validates the code, posts it with the phone, and on success finishes with result
 * MODIFY_PHONE and the phone in the intent.
 */
package com.garravio.brinotra.user;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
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
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.service.OnServiceResultListener;
import com.garravio.brinotra.service.SMSService;
import com.garravio.brinotra.user.action.UserActions;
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
 * 绑定或修改手机短信验证页面
 */
public class ModifyBindPhoneKeyActivity extends BaseActivity implements View.OnClickListener,TextView.OnEditorActionListener{
	private final static int UPDATE_PHONE_KEY = 1;
	private final static int PHONE_MODIFY = 2;
	private final static int COUNTDOWN_START = 3;
	private final static int COUNTDOWN_STOP = 4;
	/**
	 * Public because ModifyBindPhoneActivity uses it both as its request code and to recognise
	 * this screen's success result.
	 */
	public final static int MODIFY_PHONE = 13;
	private LinearLayout back, save;
	private String phone;
	private TextView phoneText;
	private TextView smsText;
	private MyEditText keyText;
	private LoadingDialog dialog;
	/**
	 * Set when the service binding connects and null until then.
	 */
	SMSService msgService;
	private StringUtil mStringUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pwd_key_activity);
		mStringUtil = StringUtil.getInstance(this);
		// Number being verified, passed as "newPhone" by ModifyBindPhoneActivity and sent as "b"
		// in both requests.
		phone = getIntent().getStringExtra("newPhone");
		getViews();
		setOnClickLinstener();
		// The first code is requested without user action, so the countdown is already running
		// when the screen appears.
		getPhoneKey();
		
		Intent intent =new Intent(this, SMSService.class);
		// BIND_AUTO_CREATE creates the service if needed; the binding lasts until unbindService in
		// onDestroy.
		bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}
	
	private void getViews(){
		back = (LinearLayout) findViewById(R.id.new_back);
		save = (LinearLayout) findViewById(R.id.new_share);
		save.setVisibility(View.VISIBLE);
		ImageView mimg = (ImageView) this.findViewById(R.id.right_img);
		mimg.setVisibility(View.GONE);
		TextView rightText = (TextView) findViewById(R.id.right_text);
		rightText.setText(R.string.modify_bind_phone_key_activity_finish);
		 rightText.setVisibility(View.VISIBLE);
		TextView title = (TextView) findViewById(R.id.text);
		title.setText(R.string.modify_bind_phone_key_activity_bind_phone_num);
		
		smsText = (TextView) findViewById(R.id.sms);
		phoneText = (TextView) findViewById(R.id.phone);
		keyText = (MyEditText) findViewById(R.id.key);
		
		phoneText.setText(mStringUtil.getString(R.string.modify_bind_phone_key_activity_time_limit)+phone+mStringUtil.getString(R.string.modify_bind_phone_key_activity_to_the_phone));
	}
	
	private void setOnClickLinstener(){
		back.setOnClickListener(this);
		smsText.setOnClickListener(this);
		save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		SystemInfoUtil.closeBoard(this);
		if(v.getId() == R.id.new_back){
			finish();
		}else if (v.getId() == R.id.sms){
			getPhoneKey();
		}else if (v.getId() == R.id.new_share){
			save();
		}
	}
	
	/**
	 * Every call, whether from onCreate or a tap on the resend link, starts its own countdown
	 * thread before sending the request.
	 */
	public void getPhoneKey(){
		countdown();
		Map<String, String> map = new HashMap<String, String>();
		map.put("b", phone+"");
		
		Response.Listener<String> rListener = new Response.Listener<String>() 
   	    {
   			@Override
   	        public void onResponse(String response) 
   	        {
   				try {
					JSONObject data = new JSONObject(response);
					// This reply is read directly rather than through checkHttpResult: only an "m"
					// other than 1 produces a toast via CheckCallback.Toast, and success is
					// silent.
					int m = data.getInt("m");
					boolean result = m == 1;
					if(!result)
						CheckCallback.Toast(ModifyBindPhoneKeyActivity.this, data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
           }
		} ;
		 
		Response.ErrorListener erListener = new    Response.ErrorListener()//请求失败时的回调函数 
        {
    		@Override
    	    public void onErrorResponse(VolleyError error) {
    			// Network errors are only logged; the countdown keeps running, so the resend link
    			// re-enables when it ends.
    			Common.println("error:"+error.getMessage());
    		}
    	};
		    
		WebAPI.getInstance(this).requestPost(Constant.UPDATE_PHONE_KEY, map, rListener, erListener);
	}
	
	ServiceConnection conn = new ServiceConnection(){

		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to SMSService.MsgBinder. The listener registered here writes each
			// reported string into the code field and puts the cursor at its end.
			msgService = ((SMSService.MsgBinder)service).getService();
			msgService.setOnServiceResultListener(new OnServiceResultListener(){
				@Override
				public void onResult(String str) {
					keyText.setText(str);
					keyText.setSelection(str.length());
				}});
		}};
	
	private void save(){
		// The trimmed text is what isPhoneKey validates.
		String key = keyText.getText().toString().trim();
		CheckParams check = new CheckParams(this);
		if (check.isPhoneKey(key,keyText)) {
    		dialog = new LoadingDialog();
            dialog.progressDialogShowIsCancelable(ModifyBindPhoneKeyActivity.this, mStringUtil.getString(R.string.modify_bind_phone_key_activity_processing), new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.progressDialogDismiss();
					finish();
				}
            });
            Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.UserPhoneBindBtn, getLocalClassName());
    		Map<String, String> params = new HashMap<String, String>();
    		params.put("b", phone);
    		params.put("co", keyText.getText().toString());
    		// Sends the phone as "b" and the field's text as "co".
    		WebAPI.getInstance(this).requestPost(Constant.PHONE_MODIFY_V3, params,new Response.Listener<String>() 
    		    {
    				@Override
    		        public void onResponse(String response) 
    		        {
    					JSONObject data;
    					try {
						   // Closed before parsing, so the dialog is dismissed even for a
						   // malformed reply.
						   dialog.progressDialogClose();
						   data = new JSONObject(response);
						   int m=CheckCallback.checkHttpResult(ModifyBindPhoneKeyActivity.this, data);
						   if(m==1){
							   // On success the phone goes back in a fresh intent with result
							   // MODIFY_PHONE, which ModifyBindPhoneActivity passes on to its own
							   // caller.
							   Intent intent = new Intent();
							   intent.putExtra("phone", phone);
							   setResult(MODIFY_PHONE,intent);
						       finish();
					   }
						} catch (JSONException e) {
							e.printStackTrace();
						}
		          }
    }, new Response.ErrorListener()//请求失败时的回调函数
    	{
    		@Override
    			public void onErrorResponse(VolleyError error)
    		{
    			// A failed request closes the dialog and shows a toast but keeps the screen open
    			// so the code can be resubmitted.
    			Common.println("error:"+error.getMessage());
    			dialog.progressDialogClose();
    			Toast.makeText(ModifyBindPhoneKeyActivity.this, R.string.checkcallback_netword_anomaly, Toast.LENGTH_SHORT).show();
    						
    		}
    	} );
  	  }
    }
	/**
	 * Seconds left before the resend link is re-enabled. The countdown thread writes it, the
	 * handler displays it, and it is reset to 60 when a countdown ends.
	 */
	int countdownSeconds = 60;
	/**
	 * Each loop prepares a COUNTDOWN_START message, sleeps one second, decrements the counter and
	 * posts the message. When the counter reaches 0 it is reset to 60, the message is swapped for
	 * COUNTDOWN_STOP and the loop exits. Starting from 60, the link shows 59 down to 1 over the
	 * first 59 seconds, and the 60th tick re-enables it.
	 */
	private void countdown(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				boolean isRun = true;
				while(isRun){
					Message m = handler.obtainMessage();
					m.what = COUNTDOWN_START;
					try {
						Thread.sleep(1000);
						countdownSeconds--;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(countdownSeconds == 0){
						isRun = false;
						countdownSeconds = 60;
						m = handler.obtainMessage();
						m.what = COUNTDOWN_STOP;
					}
					handler.sendMessage(m);
				}
			}
		}).start();
	}
	
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there; this is why the countdown thread posts messages instead of touching smsText.
	 */
	Handler handler = new Handler(){
		@Override
    	public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case COUNTDOWN_START:
				// The seconds shown are read when the message is handled, not when it was posted.
				smsText.setText(mStringUtil.getString(R.string.modify_bind_phone_key_activity_did_not_receive_auth_code)+"("+countdownSeconds+")");
				smsText.setTextColor(getResources().getColor(R.color.ultra_light_grey_text));
				smsText.setEnabled(false);
				break;
			case COUNTDOWN_STOP:
				smsText.setText(mStringUtil.getString(R.string.modify_bind_phone_key_activity_did_not_receive_auth_code));
				smsText.setTextColor(getResources().getColor(R.color.light_grey_text));
				smsText.setEnabled(true);
				break;
			default:
				break;
			}
			}
	};

	/**
	 * Always returns true, consuming the action. Done closes the keyboard and submits the code
	 * like the right header action, while Next sends a DPAD_DOWN key code.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_NEXT:
			SystemInfoUtil.sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
			break;
		case EditorInfo.IME_ACTION_DONE:
			SystemInfoUtil.closeBoard(this);
			save();
			break;
		default:
			break;
		}
		return true;
	}
	
	@Override 
	public boolean onTouchEvent(MotionEvent mv) { 
	SystemInfoUtil.closeBoard(this);
	return super.onTouchEvent(mv); 
	} 
	
	@Override
	protected void onDestroy() {
		// Pairs with bindService in onCreate.
		unbindService(conn);
		super.onDestroy();
	}
	
}
