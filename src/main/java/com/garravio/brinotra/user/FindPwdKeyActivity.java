/*
 * Second step of password recovery. It shows the phone number from the "phone" extra, requests an
 * SMS code for it as soon as the screen opens, and lets the user enter and submit that code. Each
 * request starts a 60-second background countdown, and the handler keeps the resend link disabled
 * until the countdown reaches zero. A bound SMSService can fill the code field with a value it
 * reports. An accepted code opens FindPwdActivity, and when that screen returns FIND_PWD the
 * result is passed back and this screen closes.
 */
package com.garravio.brinotra.user;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.service.OnServiceResultListener;
import com.garravio.brinotra.service.SMSService;
import com.garravio.brinotra.service.SMSService.MsgBinder;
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

public class FindPwdKeyActivity extends BaseActivity implements OnClickListener, OnEditorActionListener {

	private static final int FINDPWD_KEY = 1;
	private static final int CHECK_KEY = 2;
	private static final int COUNTDOWN_START = 3;
	private static final int COUNTDOWN_STOP = 4;
	
	public static final int MODIFY_PHONE = 13;
	
	private LinearLayout back;
	private LinearLayout save;
	private TextView smsText;
	private TextView phoneText;
	private MyEditText keyText;
	private String phone;
	
	/**
	 * Set once the SMSService binding connects and stays null until then.
	 */
	SMSService msgService;
	private StringUtil mStringUtil;
	/**
	 * Binding callbacks. On connection they register a listener, so any string the service reports
	 * is written into the code field with the cursor placed after its last character.
	 */
	ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			msgService = ((MsgBinder) service).getService();
			msgService.setOnServiceResultListener(new OnServiceResultListener() {
				@Override
				public void onResult(String result) {
					keyText.setText(result);
					keyText.setSelection(result.length());
				}
			});
		}
	};
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pwd_key_activity);
		
		mStringUtil = StringUtil.getInstance(this);

		phone = getIntent().getStringExtra("phone");

		getViews();
		setOnClickLinstener();
		// The first code is requested straight away, which also starts the countdown, so the
		// resend link begins disabled.
		getPhoneKey();
		
		Intent intent = new Intent(this, SMSService.class);
		// BIND_AUTO_CREATE starts the service if needed, and onDestroy releases the binding.
		bindService(intent, conn, Service.BIND_AUTO_CREATE);
	}
	
	private void getViews() {
		back = (LinearLayout) findViewById(R.id.new_back);
		save = (LinearLayout) findViewById(R.id.new_share);
		save.setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.right_img)).setVisibility(View.GONE);
		TextView rightText = (TextView) findViewById(R.id.right_text);
		rightText.setText(R.string.find_pwd_key_activity_next);
		rightText.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.text)).setText(R.string.find_pwd_key_activity_reset_pwd);
		smsText = (TextView) findViewById(R.id.sms);
		// The resend label is built as HTML so its action part is underlined. The handler later
		// replaces this text with a fixed label while it counts.
		smsText.setText(Html.fromHtml(mStringUtil.getString(R.string.find_pwd_key_activity_did_not_receive) + "<u>" + mStringUtil.getString(R.string.find_pwd_key_activity_reset_resend) + "</u>"));
		phoneText = (TextView) findViewById(R.id.phone);
		keyText = (MyEditText) findViewById(R.id.key);
		phoneText.setText(mStringUtil.getString(R.string.find_pwd_key_activity_time_limit) + phone + mStringUtil.getString(R.string.find_pwd_key_activity_to_the_phone));
	}
	private void setOnClickLinstener() {
		back.setOnClickListener(this);
		smsText.setOnClickListener(this);
		save.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		SystemInfoUtil.closeBoard(this);
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.sms) {
			getPhoneKey();
		} else if (v.getId() == R.id.new_share) {
			checkKey();
		}
	}
	
	/**
	 * Starts the countdown before posting, so the link is disabled even when the request fails. A
	 * reply whose "m" is not 1 has its message shown by CheckCallback.Toast, and network errors
	 * are only logged.
	 */
	public void getPhoneKey() {
		countdown();
		Map<String, String> map = new HashMap<String, String>();
		// Concatenating with "" turns a null extra into the text "null" rather than putting a null
		// value in the map.
		map.put("b", "" + phone);
		WebAPI.getInstance(this).requestPost(Constant.FINDPWD_KEY, map, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);
					boolean is = jsonObject.getInt("m") == 1;
					if (!is)
						CheckCallback.Toast(FindPwdKeyActivity.this, jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Common.println("error:" + error.getMessage());
			}
		});
	}
	
	/**
	 * Validates the entered code locally first, passing the field so CheckParams can flag it. Only
	 * a valid code opens the loading dialog and posts the phone ("b"), "ct" fixed to 2 and the
	 * code ("co").
	 */
	private void checkKey() {
		boolean isKey = new CheckParams(this).isPhoneKey(keyText.getText().toString(), keyText);
		if (isKey) {
			dialog = new LoadingDialog();
			// Cancelling the dialog closes this whole screen, not just the dialog.
			dialog.progressDialogShowIsCancelable(this, mStringUtil.getString(R.string.find_pwd_key_activity_processing), new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.progressDialogDismiss();
					finish();
				}
			});

			Map<String, String> map = new HashMap<String, String>();
			map.put("b", phone);
			map.put("ct", "2");
			map.put("co", keyText.getText().toString());
			WebAPI.getInstance(this).requestPost(Constant.CHECK_KEY, map, new Listener<String>() {
				@Override
				public void onResponse(String response) {
					JSONObject jsonObject;
					try {
						dialog.progressDialogClose();
						jsonObject = new JSONObject(response);
						// Only a result of 1 goes on. A non-empty "err" is shown on the code field
						// and stops here; a reply with no "err" key makes getString throw, and the
						// catch below ends the handler without navigating.
						int result = CheckCallback.checkHttpResult(FindPwdKeyActivity.this, jsonObject);
						if (result == 1) {
							String err = jsonObject.getString("err");
							if (!TextUtils.isEmpty(err)) {
								keyText.setError(err);
								return;
							}
							Intent intent = new Intent(FindPwdKeyActivity.this, FindPwdActivity.class);
							intent.putExtra("key", keyText.getText().toString());
							intent.putExtra("phone", phone);
							// The flag received from the previous screen is forwarded unchanged,
							// defaulting to false.
							intent.putExtra("haixin_point_password", getIntent().getBooleanExtra("haixin_point_password", false));
							startActivityForResult(intent, FindPwdActivity.FIND_PWD);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					dialog.progressDialogClose();
					Toast.makeText(FindPwdKeyActivity.this, R.string.checkcallback_netword_anomaly, Toast.LENGTH_SHORT).show();
					Common.println("error:" + error.getMessage());
				}
			});
		}
	}
	
	/**
	 * Runs on the main thread and is the only place the countdown touches views. START shows the
	 * remaining seconds and disables the link; STOP restores the plain label, colour and click.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COUNTDOWN_START:
				smsText.setText(Html.fromHtml("没收到短信验证码？<u>重新发送验证码(" + countDown + ")</u>"));
				smsText.setTextColor(getResources().getColor(R.color.ultra_light_grey_text));
				smsText.setEnabled(false);
				break;
			case COUNTDOWN_STOP:
				smsText.setText(Html.fromHtml("没收到短信验证码？<u>重新发送验证码</u>"));
				smsText.setTextColor(getResources().getColor(R.color.light_grey_text));
				smsText.setEnabled(true);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Seconds left. The countdown thread decrements it, and the handler reads it when it formats
	 * the START label.
	 */
	int countDown = 60;

	/**
	 * Posts one message per second from a background thread. Example: starting from 60, the first
	 * message shows 59. After the sixtieth sleep the count reaches 0 and is reset to 60, a STOP
	 * message is sent instead, and the loop ends. An interrupted sleep skips that decrement but
	 * still posts a START message.
	 */
	private void countdown() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean run = true;
				while (run) {
					Message msg = handler.obtainMessage();
					msg.what = COUNTDOWN_START;
					try {
						Thread.sleep(1000);
						countDown--;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (countDown == 0) {
						countDown = 60;
						msg = handler.obtainMessage();
						msg.what = COUNTDOWN_STOP;
						run = false;
					}
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_NEXT:
			SystemInfoUtil.sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
			return true;
		case EditorInfo.IME_ACTION_DONE:
			SystemInfoUtil.closeBoard(this);
			checkKey();
			return true;
		default:
			return true;
		}
	}
	
	/**
	 * Touches that reach the activity itself hide the keyboard before the default handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		SystemInfoUtil.closeBoard(this);
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of FIND_PWD from FindPwdActivity is passed up unchanged, so the screen
		// that opened this one can close too. Any other result leaves this screen open.
		if(resultCode == FindPwdActivity.FIND_PWD){
			setResult(FindPwdActivity.FIND_PWD);
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with bindService in onCreate.
		unbindService(conn);
		super.onDestroy();
	}
}
