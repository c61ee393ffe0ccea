/*
 * A verification-code field with a get-code button. getCode checks the phone number, binds
 * SMSService so that a code the service reports is written into the field, shows a cancelable
 * loading dialog, and posts the number to Constant.REGISTER_KEY_V3. A response, an error or a
 * cancel unbinds the service and dismisses the dialog. A check result of 1 starts a background
 * thread that ticks once a second and posts each tick to the Handler, which disables the button
 * and shows the seconds left, then restores its label and enables it when the count runs out. The
 * button's click listener comes from the caller through setOnClickLinstener.
 */
package com.garravio.brinotra.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.service.OnServiceResultListener;
import com.garravio.brinotra.service.SMSService;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditTextCodeByDataView extends LinearLayout {
	SMSService msgService;
	private boolean isRequired = true;
	private int minlen = 0;
	private int maxlen = 0;
	private Context context;
	private View view = null;
	private EditText codeText;
	private TextView getCodeText;
	private RelativeLayout rel;
	private View line;
	private LoadingDialog getCodeDialog;
	private static final int COUNTDOWN_START = 3;
	private static final int COUNTDOWN_STOP = 4;
	/**
	 * Seconds left, shared between the countdown thread and the Handler; it is reset to 60 only
	 * when a countdown reaches 0.
	 */
	int i = 60;
	/**
	 * Built with no Looper argument, so it runs messages on the thread that created the view,
	 * which lets the countdown thread update the button through it.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case COUNTDOWN_START:
				getCodeText.setEnabled(false);
				// Shows the current count followed by the seconds suffix string.
				getCodeText.setText(i + context.getResources().getString(R.string.edit_text_code_by_data_view_sencond));
				break;

			case COUNTDOWN_STOP:
				getCodeText.setText(context.getResources().getString(R.string.edit_text_code_by_data_view_get_identifying_code));
				getCodeText.setEnabled(true);
				break;
			}
		};

	};

	public EditTextCodeByDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		view = inflater.inflate(R.layout.edit_text_code_by_data, null);
		codeText = (EditText) view.findViewById(R.id.code);
		getCodeText = (TextView) view.findViewById(R.id.get_code);
		rel = (RelativeLayout) view.findViewById(R.id.rel);
		line = (View) view.findViewById(R.id.line);
		addView(view);

	}

	public void setOnClickLinstener(View.OnClickListener listener) {
		getCodeText.setOnClickListener(listener);
	}

	public void setIsRegister(boolean flag) {
		// Only false changes anything, by showing the divider line; true leaves the layout's
		// default.
		if (!flag)
			line.setVisibility(View.VISIBLE);
	}

	public String getTextStr() {
		String str = "";
		// On empty input this focuses the field, shows an error and returns an empty string, which
		// callers must treat as missing.
		if (TextUtils.isEmpty(codeText.getText())) {
			codeText.requestFocus();
			codeText.setError(context.getResources().getString(R.string.edit_text_code_by_data_view_not_null));
		} else {
			str = codeText.getText().toString();
		}
		return str;
	}

	/**
	 * isRequired is never reassigned, so this always returns true.
	 */
	public boolean isRequired() {
		return isRequired;
	}

	public void getCode(String phoneNumber) {

		Intent intent = new Intent(context, SMSService.class);
		// Binds once the number is validated; a response, an error or a cancel unbinds.

		if (new CheckParams(context).isPhoneNumber(phoneNumber)) {
			// BIND_AUTO_CREATE starts the service if it is not already running.
			context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
			getCodeDialog = new LoadingDialog();
			getCodeDialog.progressDialogShowIsCancelable(context,
					context.getResources().getString(R.string.edit_text_code_by_data_view_handling), new OnClickListener() {

						@Override
						public void onClick(View v) {
							// A cancel drops pending requests with the register tag and unbinds
							// the service.
							getCodeDialog.progressDialogDismiss();
							WebAPI.getInstance(context).cancelAllByTag(
									Constant.REGISTER_KEY_V3);
							context.unbindService(conn);
						}
					});
			Map<String, String> map = new HashMap<String, String>();
			// The number is sent under the "b" key.
			map.put("b", phoneNumber);
			WebAPI.getInstance(context).requestPost(Constant.REGISTER_KEY_V3,
					map, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							context.unbindService(conn);
							getCodeDialog.progressDialogDismiss();
							try {
								JSONObject jsonObject = new JSONObject(response);
								// Only a result of 1 starts the countdown; any other result leaves
								// the button enabled.
								if (CheckCallback.checkHttpResult(context,
										jsonObject) == 1) {
									countdown();
								}

							} catch (JSONException e) {
								// A malformed body is only logged; the dialog and the binding were
								// already released above.
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							context.unbindService(conn);
							getCodeDialog.progressDialogDismiss();
						}
					});
		}
	}

	private void countdown() {
		// The button is disabled at once on the calling thread, before the first tick arrives a
		// second later.
		getCodeText.setEnabled(false);
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean flag = true;
				while (flag) {
					Message msg = handler.obtainMessage();
					msg.what = COUNTDOWN_START;
					try {
						// The message is obtained before sleeping, and i drops only if the sleep
						// completes, so the first tick shows 59.
						Thread.sleep(1000);
						i--;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// At 0 the message is swapped for a stop message, and i goes back to 60 for
					// the next request.
					if (i == 0) {
						i = 60;
						msg = handler.obtainMessage();
						msg.what = COUNTDOWN_STOP;
						flag = false;
					}

					handler.sendMessage(msg);
				}

			}
		}).start();
	}

	ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		
			// Casts the binder to SMSService.MsgBinder, so this connection works only with that
			// service.
			msgService = ((SMSService.MsgBinder) service).getService();
			msgService.setOnServiceResultListener(new OnServiceResultListener() {
				
				@Override
				public void onResult(String content) {
					codeText.setText(content);
					// Places the cursor after the filled-in code.
					codeText.setSelection(content.length());
					
				}
			});
		}
	};
}
