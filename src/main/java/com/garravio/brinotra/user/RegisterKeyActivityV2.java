/*
 * Takes the SMS verification code during sign-up, checks it with the server, and moves to the
 * community or account screen. Opening the screen requests a code for the phone number from the
 * intent. The same call starts a 60-second countdown that disables the resend link. The countdown
 * thread and the main-thread handler share the seconds field. A bound SMSService can fill the code
 * field when a message arrives. A result code of 1000 from the following screen closes this one
 * too.
 */
package com.garravio.brinotra.user;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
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
import com.garravio.brinotra.service.OnServiceResultListener;
import com.garravio.brinotra.service.SMSService;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.StringUtil;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.RewriteTextView;
import com.garravio.brinotra.widget.RichTextView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册：输入短信验证码
 */
public class RegisterKeyActivityV2 extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    public static final int CHECK_KEY = 0x05;
    /**
     * Message codes sent from the countdown thread to handler.
     */
    private static final int COUNTDOWN_START = 0x03;
    private static final int COUNTDOWN_STOP = 0x04;
    private Header mHeader;
    private RewriteTextView next;
    private MyEditText keyText;
    private RegisterTitle registerTitle;
    private LinearLayout lin;
    private LoadingDialog dialog;
    private String phone = "";
    /**
     * Unlike RegisterInfoActivity, a missing ic extra here defaults to 1.
     */
    private int ic = 1;
    private RichTextView smsText;
    private StringUtil mStringUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_key_activity_v2);
        mStringUtil = StringUtil.getInstance(this);
        registerTitle = new RegisterTitle(this);
        getIntent();
        ic = getIntent().getIntExtra("ic", 1);
        phone = getIntent().getStringExtra("phone");
        getViews();
        setOnClickLinstener();
        // Sends the first code as soon as the screen opens, which also starts the resend
        // countdown.
        getPhoneKey();
        Intent intent = new Intent(this, SMSService.class);
        // Auto-creates the service if needed; conn receives the binder, and onDestroy unbinds it.
        bindService(intent, conn, BIND_AUTO_CREATE);
    }

    private void getViews() {
        mHeader = (Header) findViewById(R.id.header);
        mHeader.setHeaderText(R.string.register_key_activity_v2_sign_up);
        lin = (LinearLayout) findViewById(R.id.lin);
        lin.addView(registerTitle.getTitle());
        registerTitle.setKeySelect();
        next = (RewriteTextView) findViewById(R.id.next);
        smsText = (RichTextView) findViewById(R.id.sms);
        String didNotReceive = mStringUtil.getString(R.string.register_key_activity_v2_did_not_receive);
        String tryAgain = mStringUtil.getString(R.string.register_key_activity_v2_try_again);
        // Draws two segments at the size_12 dimension, each in the matching color from the second
        // array.
        smsText.setText(R.dimen.size_12, new String[]{didNotReceive, tryAgain}, new int[]{R.color.text_666666, R.color.text_df380f});
        keyText = (MyEditText) findViewById(R.id.key);
    }

    private void setOnClickLinstener() {
        next.setOnClickListener(this);
        mHeader.setLeftClickListener(this);
        smsText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        SystemInfoUtil.closeBoard(this);
        if (v.getId() == R.id.new_back) {
            finish();
        } else if (v.getId() == R.id.sms) {
            // smsText is disabled while the countdown runs, so a resend tap only reaches here once
            // it has stopped.
            getPhoneKey();
        } else if (v.getId() == R.id.next) {
            checkKey();
        }
    }

    /**
     * Checks the code format again before leaving. If the registration title shows the info step,
     * the user goes to community selection; otherwise straight to RegisterActivity. Either way the
     * typed code is forwarded as "key" with request code 1000.
     */
    private void next() {
        if (new CheckParams(this).isPhoneKey(keyText.getText().toString(), keyText)) {
            if (registerTitle.getInfoVisible() == View.VISIBLE) {
                Intent intent = new Intent(RegisterKeyActivityV2.this, RegisterInfoActivity.class);
                intent.putExtra("phone", phone);
                intent.putExtra("ic", ic);
                intent.putExtra("key", keyText.getText().toString());
                startActivityForResult(intent, 1000);
            } else {
                Intent intent = new Intent(RegisterKeyActivityV2.this, RegisterActivity.class);
                intent.putExtra("phone", phone);
                intent.putExtra("ic", ic);
                intent.putExtra("key", keyText.getText().toString());
                startActivityForResult(intent, 1000);
            }
        }
    }

    /**
     * 获取电话对应的key,要监听调用结果
     */
    public void getPhoneKey() {
        // The countdown starts before the request is sent and keeps running whether the send
        // succeeds or fails.
        countdown();
        Map<String, String> map = new HashMap<>();
        map.put("b", phone);
        WebAPI.getInstance(this).requestPost(Constant.REGISTER_KEY, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply without "m" makes getInt throw, which is only printed; no toast is
                    // shown then.
                    boolean result = jsonObject.getInt("m") == 1;//验证接口调用结果
                    if (!result) {
                        // 发送失败，弹出信息
                        CheckCallback.Toast(RegisterKeyActivityV2.this, jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network failures are ignored here, and the countdown keeps running.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
    }

    /**
     * 获得验证码后，点击"下一步"
     */
    private void checkKey() {
        // Proceeds only when CheckParams.isPhoneKey accepts the text; keyText is passed to that
        // check as well.
        if (new CheckParams(this).isPhoneKey(keyText.getText().toString(), keyText)) {
            dialog = new LoadingDialog();
            // Cancelling the dialog closes this screen and cancels pending requests under the
            // Constant.CHECK_KEY tag.
            dialog.progressDialogShowIsCancelable(this, mStringUtil.getString(R.string.register_key_activity_v2_processing), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.progressDialogDismiss();
                    finish();
                    WebAPI.getInstance(RegisterKeyActivityV2.this).cancelAllByTag(Constant.CHECK_KEY);
                }
            });
            Map<String, String> map = new HashMap<>();
            map.put("b", phone);
            map.put("ct", "1");
            map.put("co", keyText.getText().toString());
            map.put("b", phone);
            WebAPI.getInstance(RegisterKeyActivityV2.this).requestPost(Constant.CHECK_KEY, map, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        dialog.progressDialogClose();
                        JSONObject jsonObject = new JSONObject(response);
                        // Only a result of 1 is handled here; other values are left to
                        // CheckCallback. A non-empty "err" is shown on the code field. An empty
                        // one moves on. A missing "err" throws and is only printed.
                        int result = CheckCallback.checkHttpResult(RegisterKeyActivityV2.this, jsonObject);
                        if (result == 1) {
                            String err = jsonObject.getString("err");
                            if (!TextUtils.isEmpty(err)) {
                                keyText.setError(err);
                            } else {
                                next();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    dialog.progressDialogClose();
                    Toast.makeText(RegisterKeyActivityV2.this, R.string.checkcallback_netword_anomaly, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Runs on a background thread and ticks once a second. Each tick sends COUNTDOWN_START with
     * the decremented seconds. Example: the first message shows 59. When seconds reaches 0 it is
     * reset to 60 and COUNTDOWN_STOP is sent instead, which ends the loop. An interrupted sleep
     * skips that tick's decrement but still sends the message.
     */
    private void countdown() {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                boolean flag = true;
                while (flag) {
                    Message msg = handler.obtainMessage();
                    msg.what = COUNTDOWN_START;
                    try {
                        Thread.sleep(1000);
                        seconds--;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (seconds == 0) {
                        seconds = 60;
                        // On the final tick the START message is replaced, so the handler sees
                        // STOP rather than a 0-second countdown.
                        msg = handler.obtainMessage();
                        msg.what = COUNTDOWN_STOP;
                        flag = false;
                    }
                    handler.sendMessage(msg);
                }
            }
        });
        thread.start();
    }

    /**
     * Null until onServiceConnected runs.
     */
    SMSService msgService;

    ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Relies on the service returning a SMSService.MsgBinder from binding.
            msgService = ((SMSService.MsgBinder) service).getService();
            msgService.setOnServiceResultListener(new OnServiceResultListener() {

                @Override
                public void onResult(String res) {
                    // Fills in the code and puts the cursor after it; the user still has to
                    // confirm.
                    keyText.setText(res);
                    keyText.setSelection(res.length());
                }
            });
        }
    };

    /**
     * Created during construction on the main thread, so handleMessage runs there and can update
     * smsText for the countdown thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COUNTDOWN_START:
                    String didNotReceiveAuthCode = mStringUtil.getString(R.string.register_key_activity_v2_did_not_receive_auth_code);
                    String waitTime = mStringUtil.getString(R.string.register_key_activity_v2_wait_time);
                    String tryAgain = mStringUtil.getString(R.string.register_key_activity_v2_try_again);
                    // Builds the wait text as prefix, current seconds, then suffix, both segments
                    // grey. The link stays disabled until STOP.
                    smsText.setText(R.dimen.size_12,
                            new String[]{didNotReceiveAuthCode + seconds + waitTime, tryAgain},
                            new int[]{R.color.text_999999, R.color.text_999999});
                    smsText.setEnabled(false);
                    break;
                case COUNTDOWN_STOP:
                    String didNotReceiveMsg = mStringUtil.getString(R.string.register_key_activity_v2_did_not_receive_msg);
                    String pleaseTryAgain = mStringUtil.getString(R.string.register_key_activity_v2_please_try_again);
                    smsText.setText(R.dimen.size_12,
                            new String[]{didNotReceiveMsg, pleaseTryAgain},
                            new int[]{R.color.text_666666, R.color.text_df380f});
                    // Re-enables the resend link, with its second segment in the highlight color.
                    smsText.setEnabled(true);
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Written by the countdown thread and read by handler. Because it is reset to 60 at the end,
     * the next resend starts a full countdown.
     */
    int seconds = 60;

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_NEXT:
                SystemInfoUtil.sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
                break;
            // DONE submits the code just as the next button does.
            case EditorInfo.IME_ACTION_DONE:
                SystemInfoUtil.closeBoard(this);
                checkKey();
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
        // Result 1000 from a later screen passes the same code back, so the whole registration
        // chain closes.
        if (resultCode == 1000) {
            setResult(1000);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds the connection made in onCreate before the activity is torn down.
        unbindService(conn);
        super.onDestroy();
    }

}
