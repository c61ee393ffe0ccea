/*
 * Collects member-card binding details from a form whose fields are shown or hidden by
 * configuration, checks only the visible fields, and posts them to the bind endpoint. onCreateView
 * inflates the layout and creates the date-picker helper. onActivityCreated then finds the views,
 * asks the server whether a verification code is needed, and attaches the click handlers. Tapping
 * the get-code button checks the phone, binds SMSService so any string the service reports fills
 * the code field, requests a code, and starts a 60-second countdown thread that updates the button
 * through a Handler. On success the server's values go back to the activity with result code
 * CARD_BIND.
 */
package com.garravio.brinotra.vipcard;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.config.BindVipCardConfig;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.service.OnServiceResultListener;
import com.garravio.brinotra.service.SMSService;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DatePickerUtil;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MallVipBindFragment extends Fragment implements OnClickListener {// 商场里面的绑定
	/**
	 * Result code passed to setResult after a successful bind, with the sr, wr and wu extras.
	 */
	public static final int CARD_BIND = 600;
	private EditText phoneInput, permitInput, cardNumberInput;
	private TextView birthdayInput;
	private EditText codeInput, nameInput;
	private RelativeLayout codeRel, sexRel;
	private LinearLayout bindCardLin, nameLin, phoneLin, permitLin, cardNumberLin, birthdayLin;
	private TextView getCodeBtn , sexMrInput, sexMsInput;
	private LoadingDialog dialog;
	private View view;
	private Activity mActivity;
	/**
	 * Sex value sent as "g". It is set from the stored user sex in getViews and changed by the two
	 * toggle taps, so it is always 1 or 2 by the time bind runs.
	 */
	private int sex= 0;
	/**
	 * Bounds are set once in getViews because setCompoundDrawables draws a drawable only within
	 * its bounds.
	 */
	private Drawable unselectedDrawable, selectedDrawable;
	// 是否已绑定短信服务，未绑定时不能解绑
	private boolean isServiceBound = false;
	
	SMSService msgService;
	/**
	 * On connect, registers a listener that writes the service's result into the code field. The
	 * disconnect callback does nothing, so msgService keeps its last value.
	 */
	ServiceConnection conn = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {

		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			msgService = ((SMSService.MsgBinder) service).getService();
			msgService.setOnServiceResultListener(new OnServiceResultListener() {
				@Override
				public void onResult(String result) {
					// Putting the cursor at result.length() places it after the inserted text.
					codeInput.setText(result);
					codeInput.setSelection(result.length());
				}
			});
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.mall_vip_bind_v3, container, false);
		mActivity = getActivity();
		// The helper is created here, before getViews runs in onActivityCreated, so the birthday
		// click listener always finds it.
		dateUtil = new DatePickerUtil(mActivity);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getViews must run first: the getIsCode response and setOnClickListener both use the
		// fields it assigns.
		getViews();
		getIsCode();
		setOnClickListener();
	}

	private void getViews() {

		codeRel = (RelativeLayout) view.findViewById(R.id.code_layout);

		codeInput = (EditText) view.findViewById(R.id.code_input);
		getCodeBtn = (TextView) view.findViewById(R.id.get_code);

		nameLin = (LinearLayout) view.findViewById(R.id.name_lin);
		nameInput = (EditText) view.findViewById(R.id.name_input);

		// Visibility set in this method is what bind later uses to decide which fields are
		// required and sent.
		if (!BindVipCardConfig.isShowName(mActivity)) {
			nameLin.setVisibility(View.GONE);
		}

		phoneLin = (LinearLayout) view.findViewById(R.id.phone_lin);
		phoneInput = (EditText) view.findViewById(R.id.phone_input);

		// Hiding the phone row also hides the code row, but a getIsCode response with iv equal to
		// 1 shows the code row again, whatever the phone setting.
		if (!BindVipCardConfig.isShowPhone(mActivity)) {
			phoneLin.setVisibility(View.GONE);
			getCodeBtn.setVisibility(View.GONE);
			codeRel.setVisibility(View.GONE);
		}

		permitLin = (LinearLayout) view.findViewById(R.id.permit_lin);
		permitInput = (EditText) view.findViewById(R.id.permit_input);

		if (!BindVipCardConfig.isShowPermit(mActivity)) {
			permitLin.setVisibility(View.GONE);
		}

		
		birthdayLin = (LinearLayout) view.findViewById(R.id.birthday_lin);
		birthdayInput = (TextView) view.findViewById(R.id.birthday_input);

		if (!BindVipCardConfig.isShowBirthday(mActivity)) {
			birthdayLin.setVisibility(View.GONE);
		}
		
		// The card-number row has no config check, so its visibility comes only from the layout.
		cardNumberLin = (LinearLayout) view.findViewById(R.id.card_number_lin);
		cardNumberInput = (EditText) view.findViewById(R.id.card_number_input);

		sexRel = (RelativeLayout) view.findViewById(R.id.sex_rel);
		
		sexMrInput = (TextView) view.findViewById(R.id.sex_mr_input);
		sexMsInput = (TextView) view.findViewById(R.id.sex_ms_input);
		if (!BindVipCardConfig.isShowSex(mActivity)) {
			sexRel.setVisibility(View.GONE);
		}
		bindCardLin = (LinearLayout) view.findViewById(R.id.bind_card_lin);

		// A stored value of "1" selects Mr with sex 1. Any other non-empty value, for example "0",
		// selects Ms with sex 2. An empty value defaults to Mr with sex 1.
		String mSex = UserData.getUserSex(mActivity);
		Common.println("sexsex:" + mSex);
		unselectedDrawable = getResources().getDrawable(R.drawable.btn_unselected);
		unselectedDrawable.setBounds(0, 0, unselectedDrawable.getIntrinsicWidth(), unselectedDrawable.getIntrinsicHeight());
		selectedDrawable = getResources().getDrawable(R.drawable.btn_selected);
		selectedDrawable.setBounds(0, 0, selectedDrawable.getIntrinsicWidth(), selectedDrawable.getIntrinsicHeight());
		if (!TextUtils.isEmpty(mSex)) {
			if (mSex.equals("1")) {
				sexMrInput.setCompoundDrawables(selectedDrawable, null, null, null);
				sexMsInput.setCompoundDrawables(unselectedDrawable, null, null, null);
				sex = 1;
			} else {
				sexMrInput.setCompoundDrawables(unselectedDrawable, null, null, null);
				sexMsInput.setCompoundDrawables(selectedDrawable, null, null, null);
				sex = 2;
			}
		}else{
			sexMrInput.setCompoundDrawables(selectedDrawable, null, null, null);
			sexMsInput.setCompoundDrawables(unselectedDrawable, null, null, null);
			sex = 1;
		}


		// The picker opens at 1985-1-1 until the user picks a date. After that,
		// onDateChangedListener updates these fields, so the picker reopens at the last choice.
		mYear = 1985;
		mMonth = 1;
		mDay = 1;

		birthdayInput.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDateDialog();
			}
		});
	}

	private void setOnClickListener() {
		bindCardLin.setOnClickListener(this);
		sexMrInput.setOnClickListener(this);
		sexMsInput.setOnClickListener(this);
		getCodeBtn.setOnClickListener(this);
	}

	/**
	 * Posts an empty map. Only when m is 1 does the response change the code row: iv equal to 1
	 * shows it, and any other iv hides it. Other responses and parse failures leave the visibility
	 * getViews set.
	 */
	private void getIsCode() {

		Map<String, String> map = new HashMap<String, String>();
		WebAPI.getInstance(mActivity).requestPost(Constant.VIP_REGISTER_IS_CODE, map, new Listener<String>() {

			@Override
			public void onResponse(String response) {

				try {
					JSONObject jsonObject = new JSONObject(response);
					int m = jsonObject.optInt("m");
					if (m == 1) {
						int iv = jsonObject.optInt("iv");
						if (iv == 1) {
							getCodeBtn.setVisibility(View.VISIBLE);
							codeRel.setVisibility(View.VISIBLE);
						} else {
							getCodeBtn.setVisibility(View.GONE);
							codeRel.setVisibility(View.GONE);
						}

						if (codeRel.getVisibility() == View.VISIBLE) {
							Common.println("codeRel Visibility ========= VISIBLE");
						} else {
							Common.println("codeRel Visibility ========= GONE");
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Common.println("error: " + error);
			}
		});

	}

	private static final int COUNTDOWN_START = 3;
	private static final int COUNTDOWN_STOP = 4;
	/**
	 * The no-argument Handler uses the looper of the thread that creates the fragment, so the
	 * countdown thread's messages update the button there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COUNTDOWN_START:
				getCodeBtn.setEnabled(false);
				// Shows the remaining seconds followed by the seconds label, and keeps the button
				// disabled so no new request starts.
				getCodeBtn.setText(countdownSeconds + mActivity.getResources().getString(R.string.mall_vip_bind_fragment_seconds));
				break;
			case COUNTDOWN_STOP:
				getCodeBtn.setText(mActivity.getResources().getString(R.string.mall_vip_bind_fragment_get_identifying_code));
				getCodeBtn.setEnabled(true);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Shared between the countdown thread, which writes it, and the handler, which reads it for
	 * the label.
	 */
	int countdownSeconds = 60;

	/**
	 * Each pass sleeps one second, decrements the count and sends START with the new value, so the
	 * first label shows 59. On the 60th pass the count reaches 0 and is reset to 60, and STOP is
	 * sent instead, ending the loop.
	 */
	private void countdown() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean bool = true;
				Message msg = null;
				while (bool) {
					msg = handler.obtainMessage();
					msg.what = COUNTDOWN_START;
					try {
						Thread.sleep(1000);
						countdownSeconds--;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The START message obtained above is replaced by STOP, and the reset to 60
					// lets the next request count from the start again.
					if (countdownSeconds == 0) {
						countdownSeconds = 60;
						msg = handler.obtainMessage();
						msg.what = COUNTDOWN_STOP;
						bool = false;
					}
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		// unbindService throws IllegalArgumentException for a connection that was never bound, so
		// it is called only after a bind succeeded.
		if (isServiceBound) {
			mActivity.unbindService(conn);
		}
		super.onDestroy();
	}


	/**
	 * Checks the visible fields in this order: name, phone, code, permit, card number, birthday.
	 * The first empty one gets an error and the method returns before any request. Hidden fields
	 * are neither checked nor sent.
	 */
	private void bind() {
		final String strName = nameInput.getText().toString();
		final String strPhone = phoneInput.getText().toString();
		final String strPermit = permitInput.getText().toString();
		final String strCardNamber = cardNumberInput.getText().toString();
		String strBirthday = birthdayInput.getText().toString().trim();
		final String strCode = codeInput.getText().toString();
		
		Map<String, String> map = new HashMap<String, String>();
		if (sexRel.getVisibility() == View.VISIBLE) {
			// The sex is sent only while its row is visible, even though sex always holds a value.
			map.put("g", sex+""); //性别 1 = 男  2 = 女
		}
		if (nameLin.getVisibility() == View.VISIBLE) {
			if (TextUtils.isEmpty(strName)) {
				nameInput.setError(getResources().getString(R.string.mall_vip_bind_fragment_name_not_null));
				return;
			}
			map.put("n", strName + "");
		}

		if (phoneLin.getVisibility() == View.VISIBLE) {
			if (TextUtils.isEmpty(strPhone)) {
				phoneInput.setError(getResources().getString(R.string.mall_vip_bind_fragment_tel_number_not_null));
				return;
			}
			map.put("t", strPhone + "");
		}
		if(codeRel.getVisibility() == View.VISIBLE){
			if("".equals(strCode)){
				codeInput.setError(getResources().getString(R.string.mall_vip_bind_fragment_identifying_code_not_null));
				return;
			}
			map.put("v", strCode + "" );
		}
		if (permitLin.getVisibility() == View.VISIBLE) {
			if (TextUtils.isEmpty(strPermit)) {
				permitInput.setError(getResources().getString(R.string.mall_vip_bind_fragment_id_number_not_null));
				return;
			}
			map.put("c", strPermit + "");
		}
		if (cardNumberLin.getVisibility() == View.VISIBLE) {
			if (TextUtils.isEmpty(strCardNamber)) {
				cardNumberInput.setError(getResources().getString(R.string.mall_vip_bind_fragment_card_number_not_null));
				return;
			}
			map.put("cn", strCardNamber + "");
		}
		if (birthdayLin.getVisibility() == View.VISIBLE) {
			if (TextUtils.isEmpty(strBirthday)) {
				birthdayInput.setError(getResources().getString(R.string.mall_vip_bind_fragment_birthday_not_null));
				return;
			}
			// The birthday text is reformatted as yyyy-MM-dd. An empty result is treated as a bad
			// date format.
			strBirthday = Common.formatDate(strBirthday, "yyyy-MM-dd");
			if (TextUtils.isEmpty(strBirthday)) {
				birthdayInput.setError(getResources().getString(R.string.mall_vip_bind_fragment_right_date_format));
				return;
			}
			// A valid date clears any earlier error shown on the birthday field.
			birthdayInput.requestFocus();
			birthdayInput.setFocusable(true);
			birthdayInput.setError(null, null);

			map.put("b", strBirthday + "");
		}
		// The dialog is closed in both the success and error callbacks, so it does not stay up
		// after either reply.
		dialog = new LoadingDialog();
		dialog.progressDialogShow(mActivity, getResources().getString(R.string.mall_vip_bind_fragment_binding));
		Common.uploadBehavior(mActivity, UserActions.UserActionEnum.MallCardBindCardAdd, getClass().toString().replace("class ", ""));

		WebAPI.getInstance(mActivity).requestPost(Constant.BIND_VIP_CARD, map, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				dialog.progressDialogClose();
				Common.println(response);
				try {
					JSONObject json = new JSONObject(response);
					// getInt throws when "m" is missing. The catch below then only logs, since the
					// dialog is already closed.
					boolean bool = json.getInt("m") == 1 ? true : false;

					if (bool) {
						Toast.makeText(mActivity, getResources().getString(R.string.mall_vip_bind_fragment_bind_success), Toast.LENGTH_SHORT).show();
						// optString gives "" for a missing key, so each extra is always a non-null
						// string.
						String sr = json.optString("sr");
						String wr = json.optString("wr");
						String wu = json.optString("wu");

						Intent intent = new Intent();
						intent.putExtra("sr", sr);
						intent.putExtra("wr", wr);
						intent.putExtra("wu", wu);
						// The result is set before finish so the calling activity receives
						// CARD_BIND with the extras.
						mActivity.setResult(CARD_BIND, intent);
						mActivity.finish();

					} else {
						// Failure replies go to CheckCallback, which builds the user message from
						// the JSON.
						CheckCallback.Toast(mActivity, json);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				dialog.progressDialogClose();

			}
		});
	}

	@Override
	public void onClick(View v) {
		// The keyboard is closed before any click is handled.
		SystemInfoUtil.closeBoard(mActivity);
		if (v.getId() == R.id.bind_card_lin) {
			bind(); // 绑定会员
		} else if (v.getId() == R.id.new_back) {
			mActivity.finish();
		} else if (v.getId() == R.id.sex_mr_input) {
			sex = 1;
			sexMrInput.setCompoundDrawables(selectedDrawable, null, null, null);
			sexMsInput.setCompoundDrawables(unselectedDrawable, null, null, null);
		}else if (v.getId() == R.id.sex_ms_input) {
			sex = 2;
			sexMrInput.setCompoundDrawables(unselectedDrawable, null, null, null);
			sexMsInput.setCompoundDrawables(selectedDrawable, null, null, null);
		}else if (v.getId() == R.id.get_code) { //获取验证码的点击事件
			getCode();
		}
	}

	/**
	 * Nothing happens here unless the phone passes isPhoneNumber. The service is bound before the
	 * code request, so the listener is in place when the code arrives.
	 */
	private void getCode(){
		CheckParams check = new CheckParams(mActivity);
		String phone = phoneInput.getText().toString();
		if (check.isPhoneNumber(phone)) {
			
			Intent intent = new Intent(mActivity, SMSService.class);
			// The OR keeps the flag true once any bind has succeeded, so a later failed bind
			// cannot stop onDestroy from unbinding.
			isServiceBound = mActivity.bindService(intent, conn, Service.BIND_AUTO_CREATE) || isServiceBound;
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("b", phoneInput.getText().toString()); // 手机号
			map.put("ct", "4");  //类型 4：绑定卡
			WebAPI.getInstance(mActivity).requestPost(Constant.REGISTER_KEY_V3, map, new Listener<String>() {
				@Override
				public void onResponse(String arg0) {
					Common.println(arg0);
					try {
						JSONObject json = new JSONObject(arg0);
						int m = CheckCallback.checkHttpResult(mActivity, json);
						// The countdown starts only when checkHttpResult returns 1.
						if(m==1){
							countdown();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					Common.println("error: " + arg0.getMessage());
				}
			});
		}
	}
	private DatePickerUtil dateUtil;

	private int mYear;
	private int mMonth;
	private int mDay;

	/**
	 * The picker opens at the last stored date, then this fragment's listener is registered to
	 * receive the choice.
	 */
	private void showDateDialog() {
		dateUtil.shareDialog(mYear, mMonth, mDay);
		dateUtil.setOnDateChangedListener(onDateChangedListener);
	}

	DatePickerUtil.OnDateChangedListener onDateChangedListener = new DatePickerUtil.OnDateChangedListener() {

		@Override
		public void onDateTimeChanged(int year, int month, int day) {
			mYear = year;
			mMonth = month;
			mDay = day;

			// Builds unpadded text such as "1985-1-1" from the values the picker reports. bind
			// converts it with formatDate before sending.
			birthdayInput.setText(new StringBuilder().append(mYear).append("-").append(mMonth).append("-").append(mDay));
			birthdayInput.requestFocus();
			birthdayInput.setFocusable(true);
			birthdayInput.setError(null, null);
		}
	};
}
