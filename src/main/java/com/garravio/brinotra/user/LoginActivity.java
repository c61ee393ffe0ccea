package com.garravio.brinotra.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.receiver.Receiver;
import com.garravio.brinotra.umengpush.UmengPushUtil;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.util.LoginUtil;
import com.garravio.brinotra.user.wfj.LoginPhoneActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.StringUtil;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.DycUtil;
import com.garravio.brinotra.util.app.XtjUtil;
import com.garravio.brinotra.widget.ImageVerifyView;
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
 * Login screen that takes an account name and password, posts them to a login endpoint, stores the
 * returned user id and token, and finishes with LOGIN_OK so the caller knows the user signed in;
 * this one activity serves as the listener for every wired view and the keyboard action.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    private Header header;
    private MyEditText textName, textPass;
    private RewriteTextView login;
    private TextView register, find, mRefreshText, xtjPrompt;
    private LoadingDialog dialog;
    private StringUtil mStringUtil;
    private LinearLayout registerLin;
    /**
     * Used both as the request code for child activities and as the result code this screen
     * returns; onActivityResult treats any child returning it as a completed sign-in.
     */
    public static final int LOGIN_OK = 1000;
    /**
     * Counts failed logins (server result 0) and is reset on success; at 3 failures with mMallId
     * equal to CYDYC_MID the image verification block appears.
     */
    private int mLoginFailCount = 0;//登录失败次数
    private ImageVerifyView mView;
    private View mVerifyView;
    /**
     * Filled from the R.string.mid resource in onCreate; Integer.valueOf throws
     * NumberFormatException if that string is not a number.
     */
    private int mMallId = 0;//默认mid
    private int CYDYC_MID = 48;//需要图片验证码的商场mid
    /**
     * Set true only in the failure branch; once true, save() demands a correct image code before
     * any request, and only onCreate sets it back to false.
     */
    private boolean isVerifyViewVisible = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        mStringUtil = StringUtil.getInstance(this);
        mMallId = Integer.valueOf(this.getResources().getString((R.string.mid)));//默认mid
        Common.println("LoginActivity dev-onCreate-mid: "+mMallId);
        getViews();
        mLoginFailCount = 0;
        isVerifyViewVisible = false;
        // Must run after getViews, because every listener is attached to a field that getViews
        // assigns.
        setOnClickLinstener();
    }

    private void getViews() {
        login = (RewriteTextView) findViewById(R.id.login);
        header = (Header) findViewById(R.id.header);
        header.setHeaderText(R.string.login_activity_sign_in);// 登录
        textName = (MyEditText) findViewById(R.id.name);
        if (DycUtil.isDycByAppType(this)) {
            textName.setHint(R.string.login_activity_name_hint);
        }
        textPass = (MyEditText) findViewById(R.id.pass);
        // Here the mall id comes from Common.getMid as a String and is compared with "46", not
        // with mMallId.
        if(Common.getMid(this).equals("46")){
            textPass.setHint(R.string.login_activity_pwd_hint);
        }
        register = (TextView) findViewById(R.id.register);
        find = (TextView) findViewById(R.id.find);
        // The <u> tags parsed by Html.fromHtml underline the sign-up label.
        register.setText(Html.fromHtml("<u>" + mStringUtil.getString(R.string.login_activity_sign_up) + "</u>"));// 注册
        registerLin = (LinearLayout) findViewById(R.id.register_lin);

        mView = (ImageVerifyView)findViewById(R.id.login_img_verify_view);
        mRefreshText = (TextView) findViewById(R.id.login_img_verify_refresh);
        // mVerifyView is the container shown after repeated failures; mView inside it draws the
        // image code and reports whether the input matches.
        mVerifyView = findViewById(R.id.login_img_verify);
        xtjPrompt = (TextView) findViewById(R.id.xtj_prompt);
        // The prompt is only made visible for this app type; otherwise it keeps the layout's own
        // visibility.
        if (XtjUtil.isXtjByAppType(this)) {
        	xtjPrompt.setVisibility(View.VISIBLE);
        }
    }

    private void setOnClickLinstener() {
        header.setLeftClickListener(this);
        find.setOnClickListener(this);
        login.setOnClickListener(this);
        registerLin.setOnClickListener(this);
        textName.setOnEditorActionListener(this);
        textPass.setOnEditorActionListener(this);
        mRefreshText.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // The keyboard is hidden before handling any click.
        SystemInfoUtil.closeBoard(this);
        int id = v.getId();
        // Finishing here sets no result, so the caller receives RESULT_CANCELED.
        if (id == R.id.new_back) {
            finish();
        } else if (id == R.id.login) {
            save();
        } else if (id == R.id.register_lin) {
            Intent register_intent = new Intent(this, RegisterPhoneActivity.class);
            // Started with LOGIN_OK so that a registration returning LOGIN_OK is passed up by
            // onActivityResult.
            startActivityForResult(register_intent, LOGIN_OK);
        } else if (id == R.id.find) {
            Intent findintent = new Intent(this, FindPwdPhoneActivity.class);
            // onActivityResult checks only resultCode, so this request code 1200 is never
            // compared.
            startActivityForResult(findintent,1200);
        } else if (id == R.id.login_img_verify_refresh) {
            if(mView != null){
                mView.refresh();
            }
        }
    }

    private void save() {
        // For the CYDYC_MID mall after verification became visible, a wrong image code shows a
        // toast and stops before any network call.
        if(mMallId == CYDYC_MID && isVerifyViewVisible){
            if(!mView.getImgVerifyResult()){
                Toast.makeText(getApplicationContext(),R.string.login_activity_pic_auth_incorrect,Toast.LENGTH_SHORT).show();
                return;
            }
        }
        String name = textName.getText().toString().trim();
        String pwd = textPass.getText().toString().trim();
        CheckParams check = new CheckParams(this);
        // Nothing further happens unless check.isName accepts the trimmed name; the password goes
        // out as typed, only trimmed.
        if (check.isName(name, textName)) {
            dialog = new LoadingDialog();
            // The dialog is cancelable, and its listener dismisses it and finishes the whole
            // screen rather than only hiding the dialog.
            dialog.progressDialogShowIsCancelable(this, mStringUtil.getString(R.string.login_activity_signing_in),/*登录中*/new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.progressDialogDismiss();
                            finish();
                        }
                    }
            );

            String url = Constant.USER_LOGIN;
            Map<String, String> map = new HashMap<String, String>();
            map.put("a", name);
            // Account and password are saved before the request is sent, so they are kept even
            // when the login fails.
            UserData.setUserPwd(this, pwd);// record the account info
            UserData.setUserAccount(this, name);
            // When checkMall returns 15 the plain password goes to NO_MD5_LOGIN_METHOD; otherwise
            // the md5shot hash goes to USER_LOGIN, so the url set above is always overwritten.
            if (Common.checkMall(this) == 15) {
                map.put("p", pwd);
                url = Constant.NO_MD5_LOGIN_METHOD;
            } else {
                map.put("p", Common.md5shot(pwd));
                url = Constant.USER_LOGIN;
            }
            //上传行为
            Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.UserLoginBtn, getLocalClassName());
            WebAPI.getInstance(this).requestPost(url, map, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Closed before parsing so the dialog is gone even if the JSON is
                        // malformed.
                        dialog.progressDialogClose();
                        JSONObject json = new JSONObject(response);
                        // Result 1 is success, -99 opens phone login and 0 counts a failure; any
                        // other value leaves the screen unchanged.
                        int i = CheckCallback.checkHttpResult(LoginActivity.this, json);

                        if (i == 1) {
                            mLoginFailCount = 0;
                            UmengPushUtil pushUtil = new UmengPushUtil(LoginActivity.this);
                            pushUtil.addConfig();
                            // getString throws JSONException if "u" or "t2" is missing; the catch
                            // only prints it, so the screen stays open with no result set,
                            // possibly after the uid was already stored.
                            UserData.setUserUID(LoginActivity.this, json.getString("u"));
                            UserData.setUserToken(LoginActivity.this, json.getString("t2"));
                            CheckParams check = new CheckParams(LoginActivity.this);
                            // The account is stored as the phone number only when it passes the
                            // phone number check.
                            if (check.isPhoneNumber(name))
                                // 手机号
                                UserData.setUserPhone(LoginActivity.this, name);
                            LoginUtil loginUtil= new LoginUtil(LoginActivity.this);
                            loginUtil.startBonusOrTicketsList(json.optJSONObject("d"));
                            // The same uid and token are also written to the "mnt/sdcard/beacons"
                            // path.
                            Common.writeUserInfo(LoginActivity.this, "mnt/sdcard/beacons", json.getString("u"),
                                    json.getString("t2"));
                            // write to the app's private files
                            Intent intent = new Intent();
                            intent.putExtra("preActivity",
                                    LoginActivity.this. getLocalClassName());// 获得preActivity传给注册

                            // The result is set before finish so the caller gets LOGIN_OK with a
                            // preActivity extra naming this class.
                            setResult(LOGIN_OK, intent);

                            // 这里处理登录后获得用户信息
                            WebAPI.getInstance(LoginActivity.this).getUserInfo();
                            new com.garravio.brinotra.receiver.Receiver()
                                    .sendBroadcastReceiver(LoginActivity.this);// 发送广播

                            finish();
                        } else if (i == -99) {
                            Intent intent = new Intent(LoginActivity.this,LoginPhoneActivity.class );
                            // If LoginPhoneActivity returns LOGIN_OK, onActivityResult passes it
                            // on and closes this screen too.
                            startActivityForResult(intent, LOGIN_OK);
                        } else if(i == 0){
                            mLoginFailCount++;
                            // Example: with mMallId 48 the third failure makes the count 3 and
                            // shows a fresh image code; with any other mid the count keeps growing
                            // but nothing is shown.
                            if(mLoginFailCount >= 3 && mMallId == CYDYC_MID){
                                isVerifyViewVisible = true;
                                mView.refresh();
                                mVerifyView.setVisibility(View.VISIBLE);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    // On a network error only the dialog is dismissed; the failure count is
                    // unchanged and the screen stays open.
                    dialog.progressDialogDismiss();
                }
            });
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_NEXT:
                // NEXT moves focus to the field below by sending a simulated down key; DONE
                // submits as the login button does.
                SystemInfoUtil.sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
                break;
            case EditorInfo.IME_ACTION_DONE:
                SystemInfoUtil.closeBoard(this);
                save();
                break;
            default:
                break;
        }
        // Returning true consumes every editor action, including those not handled above.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that reaches the activity itself hides the keyboard before normal handling.
        SystemInfoUtil.closeBoard(this);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whichever child returns LOGIN_OK (registration or phone login), the result is passed up
        // with the preActivity extra and this screen closes, whatever the requestCode.
        if (resultCode == LOGIN_OK) {//注册成功登录
            Intent intent = new Intent();
            intent.putExtra("preActivity", getLocalClassName());// 获得preActivity传给注册
            setResult(LOGIN_OK, intent);
            finish();
        }else if(resultCode == FindPwdActivity.FIND_PWD){
            //通过找回密码进行登录
            finish();
        }
    }
}
