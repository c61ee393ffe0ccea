/*
 * Lets a user finish sign-up by choosing a password for a phone number, an optional key and an
 * optional community that arrive as Intent extras, then posts them to the register endpoint.
 * onCreate reads the extras and then builds and wires the views. The submit button and the
 * keyboard Done action both go through save, which validates input and calls register. On a
 * successful reply the returned uid and token, the account and the password are stored. Depending
 * on mall config and the reply's flags, the screen either finishes with result 1000 or opens
 * MallVipRegisterOrBindActivity with request code 1000, whose results are handled in
 * onActivityResult.
 */
package com.garravio.brinotra.user;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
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
import com.garravio.brinotra.config.MallConfig;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.receiver.Receiver;
import com.garravio.brinotra.umengpush.UmengPushUtil;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.util.LoginUtil;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.StringUtil;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.DycUtil;
import com.garravio.brinotra.util.app.ShdycUtil;
import com.garravio.brinotra.util.app.TjdycUtil;
import com.garravio.brinotra.util.app.XtjUtil;
import com.garravio.brinotra.vipcard.MallVipRegisterOrBindActivity;
import com.garravio.brinotra.webview.NewWebViewActivity;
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
 * Handles its own clicks and keyboard actions, and reports a completed registration to its caller
 * with result code 1000.
 */
public class RegisterActivity extends BaseActivity implements
        View.OnClickListener, TextView.OnEditorActionListener {

    public static boolean isAppRegister = true;

    private Header mHeader;

    private LinearLayout pactLin;
    private RewriteTextView submit;
    private MyEditText passText;
    private LinearLayout lin;

    /**
     * Step indicator added into lin. It is set to the password step, and its key step is hidden
     * when ic is not 1.
     */
    private RegisterTitle registerTitle;

    private String phone = "";// 账号
    private String key = "";// 验证码
    private String community = "";
    private int ic;

    private LoadingDialog dialog;
    private StringUtil mStringUtil;

    private ImageVerifyView mView;//验证码
    private TextView mRefreshText;
    private View mVerifyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);
        mStringUtil = StringUtil.getInstance(this);
        registerTitle = new RegisterTitle(this);
        // The "" initial values are replaced here, and getStringExtra yields null for a missing
        // extra, so the TextUtils.isEmpty checks in register treat a missing key or community like
        // an empty one. ic falls back to 1 when absent.
        phone = getIntent().getStringExtra("phone");
        key = getIntent().getStringExtra("key");
        community = getIntent().getStringExtra("community");
        ic = getIntent().getIntExtra("ic", 1);

        Common.println("phone:" + phone + ":key:" + key + ":ic:" + ic
                + ":community:" + community);

        // getViews must run after ic is read, because it hides the key step based on ic. Listeners
        // are attached only once the views exist.
        getViews();
        setOnClickLinstener();
    }

    private void getViews() {
        mHeader = (Header) findViewById(R.id.header);
        mHeader.setHeaderText(R.string.register_activity_sign_up);

        pactLin = (LinearLayout) findViewById(R.id.pact_lin);

        lin = (LinearLayout) findViewById(R.id.lin);
        // The title view is added to the layout before the password step is selected on it.
        lin.addView(registerTitle.getTitle());
        registerTitle.setPassSelect();

        submit = (RewriteTextView) findViewById(R.id.submit);
        if (ic != 1) {
            registerTitle.setKeyGone();
        }
        passText = (MyEditText) findViewById(R.id.pass);

        if (DycUtil.isDycByAppType(this)) {
            passText.setHint(R.string.register_activity_dyc_hint);
        }

        mView = (ImageVerifyView) findViewById(R.id.img_verify_view);
        mRefreshText = (TextView) findViewById(R.id.img_verify_refresh);
        // Underlines the refresh link so it reads as tappable text.
        mRefreshText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mVerifyLayout = findViewById(R.id.register_img_verify);

        // The image verification row is shown only when checkMall returns 27. save uses the same
        // test to require a correct image code, so the two checks must change together.
        if(Common.checkMall(getApplicationContext())==27)
            mVerifyLayout.setVisibility(View.VISIBLE);
    }

    private void setOnClickLinstener() {
        mHeader.setLeftClickListener(this);
        submit.setOnClickListener(this);
        passText.setOnEditorActionListener(this);
        pactLin.setOnClickListener(this);
        mRefreshText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is closed for every click before the view id is dispatched.
        SystemInfoUtil.closeBoard(this);
        if (v.getId() == R.id.new_back) {
            finish();

        } else if (v.getId() == R.id.submit) {
            save();

        } else if (v.getId() == R.id.pact_lin) {
            // Opens the agreement page, whose URL is WEBVIEW_URL plus the current mall id.
            // preActivity passes this screen's class name to the web view.
            Intent intent = new Intent(this, NewWebViewActivity.class);
            String url = Constant.WEBVIEW_URL
                    + "help/AppAgreement?id=" + Common.getMid(this);
            intent.putExtra("preActivity", getLocalClassName());
            intent.putExtra("url", url);
            startActivity(intent);
        }else if (v.getId() == R.id.img_verify_refresh) {//刷新验证码
            // Redraws the image code; the null guard avoids a crash if the view is absent.
            if(mView!=null)
                mView.refresh();
        }
    }

    private void save() {
        // The behavior event is logged on every submit attempt, even one that later fails
        // validation.
        Common.uploadBehavior(getApplicationContext(),
                UserActions.UserActionEnum.UserRegeisterAdd, getLocalClassName());
        // For mall 27 the image code must match before any password check runs; a mismatch shows a
        // toast and stops here.
        if(Common.checkMall(getApplicationContext())==27&&!mView.getImgVerifyResult())
           Toast.makeText(getApplicationContext(),R.string.register_activity_pic_auth_code_incorrect,Toast.LENGTH_SHORT).show();
        else{
            // These two app types pass 6 as an extra argument to isPwd, while all others use the
            // two-argument form. In both cases register is called only when isPwd returns true.
            if (ShdycUtil.isShdycByAppType(this) || TjdycUtil.isTjdycByAppType(this)) {
                if (new CheckParams(this).isPwd(passText.getText().toString(), passText, 6)) {
                    register();
                }
            } else {
                if (new CheckParams(this).isPwd(passText.getText().toString(), passText)) {
                    register();
                }
            }
        }
    }

    private void register() {
        // The loading dialog can be cancelled. Cancelling dismisses it, cancels requests tagged
        // REGISTER_V2 so Volley delivers no late reply, and closes the screen.
        dialog = new LoadingDialog();
        dialog.progressDialogShowIsCancelable(this,
                mStringUtil.getString(R.string.register_activity_processing), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.progressDialogDismiss();
                        WebAPI.getInstance(RegisterActivity.this).cancelAllByTag(Constant.REGISTER_V2);
                        finish();
                    }
                });
        // The key and community are sent only when non-empty. The password goes out twice: as an
        // md5 hash in p and DES-encrypted in dp.
        Map<String, String> map = new HashMap<String, String>();
        map.put("b", "" + phone);
        if (!TextUtils.isEmpty(key)) {
            map.put("co", "" + key);
        }
        map.put("p", Common.md5shot(passText.getText().toString()));
        map.put("ic", "" + ic);
        map.put("dp", Common.encryptDES(passText.getText().toString()));
        if (!TextUtils.isEmpty(community)) {
            map.put("rname", community);
        }

        // The REGISTER_V2 constant is both the endpoint and the tag that the cancel handler above
        // uses.
        WebAPI.getInstance(this).requestPost(Constant.REGISTER_V2, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Common.println("返回数据" + response);
                try {
                    // The dialog is closed before parsing, so it disappears even if the reply is
                    // not valid JSON.
                    dialog.progressDialogClose();
                    JSONObject jsonObject = new JSONObject(response);
                    // Everything below runs only when checkHttpResult returns 1; any other value
                    // leaves the screen open.
                    if (CheckCallback.checkHttpResult(RegisterActivity.this,
                            jsonObject) == 1) {
                        new UmengPushUtil(RegisterActivity.this).addConfig();
                        // The mall config is read from the local database once and drives the
                        // branching below.
                        MallConfig mallConfig = new MallConfigDB(
                                RegisterActivity.this).getMallConfig();

                        // getString throws if u or t2 is missing. The catch then skips all later
                        // steps, so nothing is stored and the screen stays open.
                        String u = jsonObject.getString("u");
                        String t2 = jsonObject.getString("t2");
                        UserData.setUserUID(RegisterActivity.this, u);
                        UserData.setUserToken(RegisterActivity.this, t2);
                        UserData.setUserPwd(RegisterActivity.this,
                                passText.getText().toString());
                        UserData.setUserAccount(RegisterActivity.this, phone);
                        // optJSONObject returns null when d is absent, and that null is handed to
                        // startBonusOrTicketsList unchanged.
                        JSONObject data = jsonObject.optJSONObject("d");
                        new LoginUtil(RegisterActivity.this).startBonusOrTicketsList(data);

                        // The account is always stored, but the phone field is set only when the
                        // value passes isPhoneNumber.
                        if (new CheckParams(RegisterActivity.this)
                                .isPhoneNumber(phone)) {
                            UserData.setUserPhone(RegisterActivity.this, phone);
                        }

                        int imq = jsonObject.optInt("imq");// 是否为手机号码登陆
                        int iv = jsonObject.optInt("iv");// 是否为会员

                        /* 等待开卡 */
                        if (mallConfig.isVipWait()) {
                            // Vip-wait is checked first, so when it is set the reply's iv and imq
                            // flags are ignored and registration completes at once.
                            userLoginSuccess();

                        } else if (XtjUtil.isXtjByAppType(RegisterActivity.this)
                                && iv == 1) {

                            // For Xtj apps with iv 1, a notice is shown first, and any callback
                            // type from it completes the login.
                            LoadingDialog loading = new LoadingDialog();
                            loading.alertDialogCallback(
                                    RegisterActivity.this,
                                    mStringUtil.getString(R.string.register_activity_sign_up_title),
                                    mStringUtil.getString(R.string.register_activity_sign_up_msg),
                                    mStringUtil.getString(R.string.register_activity_sign_up_confirm),
                                    new LoadingDialog.CallbackListener() {

                                        @Override
                                        public void callback(int type) {
                                            userLoginSuccess();
                                        }
                                    });

                        } else {
                            boolean isAppRegisterAndOpenCard = mallConfig
                                    .isAppRegisterAndOpenCard();

                            if (isAppRegisterAndOpenCard) {// 虚拟会员
                                // With isAppRegisterAndOpenCard set and iv 0, the card screen
                                // opens and completion waits for onActivityResult. Any other iv
                                // completes right away.
                                if (iv == 0) {
                                    Intent intent = new Intent(
                                            RegisterActivity.this,
                                            MallVipRegisterOrBindActivity.class);
                                    intent.putExtra("isPhoneSelect", imq == 1);
                                    intent.putExtra("phone", phone);
                                    intent.putExtra("isAppRegisterAndOpenCard", true);
                                    startActivityForResult(intent, 1000);

                                } else {
                                    userLoginSuccess();
                                }

                            } else {
                                // Unlike the branch above, login completes here whatever iv is,
                                // and the card screen is launched afterwards only when iv is 0.
                                userLoginSuccess();

                                if (iv == 0) {
                                    // With imq 1 the screen gets isPhoneSelect true. Otherwise
                                    // that extra is left out and the receiving screen uses its own
                                    // default.
                                    if (imq == 1) {
                                        Intent intent = new Intent(
                                                RegisterActivity.this,
                                                MallVipRegisterOrBindActivity.class);
                                        intent.putExtra("isPhoneSelect", imq == 1);
                                        intent.putExtra("phone", phone);
                                        intent.putExtra("isAppRegisterAndOpenCard", isAppRegisterAndOpenCard);
                                        startActivityForResult(intent, 1000);

                                    } else {
                                        Intent intent = new Intent(
                                                RegisterActivity.this,
                                                MallVipRegisterOrBindActivity.class);
                                        intent.putExtra("phone", phone);
                                        intent.putExtra("isAppRegisterAndOpenCard", isAppRegisterAndOpenCard);
                                        startActivityForResult(intent, 1000);
                                    }
                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    // Parse errors are only printed. The dialog is already closed, so the user can
                    // submit again.
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                // A network failure only closes the dialog; no message is shown here.
                dialog.progressDialogClose();

            }
        });
    }

    /**
     * Shared completion path: it refreshes user info, sends the app broadcast, sets result 1000
     * for the caller and closes this screen. Several reply branches and onActivityResult all end
     * here.
     */
    private void userLoginSuccess() {
        WebAPI.getInstance(RegisterActivity.this).getUserInfo();
        new Receiver().sendBroadcastReceiver(RegisterActivity.this);
        setResult(1000);
        finish();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Next moves focus by simulating a D-pad down key. Done closes the keyboard and submits
        // the same way as the submit button. Returning true consumes every action, including ones
        // not listed.
        switch (actionId) {
            case EditorInfo.IME_ACTION_NEXT:
                SystemInfoUtil.sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
                break;
            case EditorInfo.IME_ACTION_DONE:
                SystemInfoUtil.closeBoard(this);
                save();
                break;
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity close the keyboard before normal touch handling.
        SystemInfoUtil.closeBoard(this);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results 1000, 500 and 600 from the card screen all complete registration. Any other
        // result, such as the cancelled result from backing out, leaves this screen open.
        if (resultCode == 1000 || resultCode == 500 || resultCode == 600) {
            userLoginSuccess();
            setResult(1000);
            finish();
        }
    }

}
