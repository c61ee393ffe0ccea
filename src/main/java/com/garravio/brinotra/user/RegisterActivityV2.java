/*
 * Runs the password step of the newer registration flow. It takes data, phone and code from the
 * intent and shapes the screen from the locally stored mall setting. On submit it hands the phone
 * and password to RegisterUtil. isBind and the setting's roc value choose which call runs: bind a
 * vip card, register and open a card, or register only. The request and its result handling live
 * in RegisterUtil; this activity only validates the password and shows or hides parts of the
 * layout.
 */
package com.garravio.brinotra.user;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.db.MallSettingDB;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.util.RegisterUtil;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.app.DycUtil;
import com.garravio.brinotra.util.app.ShdycUtil;
import com.garravio.brinotra.util.app.TjdycUtil;
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.garravio.brinotra.widget.ImageVerifyView;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.RewriteTextView;
import com.garravio.brinotra.widget.header.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterActivityV2 extends BaseActivity implements View.OnClickListener {

    private Header mHeader;

    private LinearLayout messageLin;

    private RegisterTitleV2 registerTitle;
    private RewriteTextView submit;
    private MyEditText passText;
    private LinearLayout lin;
    private ImageView eye;

    private ImageVerifyView mView;//验证码
    private TextView mRefreshText;
    private View mVerifyLayout;

    private String data = "";
    private String phone = "";// 账号
    private String code = "";// 验证码
    /**
     * Defaults to false, so without the extra save follows the mall setting's roc value.
     */
    private boolean isBind = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity_v2);
        registerTitle = new RegisterTitleV2(this);

        data = getIntent().getStringExtra("data");
        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");
        isBind = getIntent().getBooleanExtra("isBind", false);

        getViews();
        setOnClickLinstener();
    }

    private void getViews() {
        mHeader = (Header) findViewById(R.id.header);
        mHeader.setHeaderText(R.string.register_activity_v2_sign_up);
        eye = (ImageView) findViewById(R.id.eye);
        submit = (RewriteTextView) findViewById(R.id.submit);
        passText = (MyEditText) findViewById(R.id.pass);
        if (DycUtil.isDycByAppType(this)) {
            passText.setHint(R.string.register_activity_v2_dyc_hint);
        }
        lin = (LinearLayout) findViewById(R.id.lin);
        lin.addView(registerTitle.getTitle());
        registerTitle.setPassSelect();
        messageLin = (LinearLayout) findViewById(R.id.message);

        /********** 设置界面的显示或隐藏 ***********/
        MallSettingDB settingDB = new MallSettingDB(this);
        // With a null setting, only a toast is shown and the rest of this method is skipped.
        // messageLin then keeps its layout visibility and the verification views are never looked
        // up, which is why setOnClickLinstener tests mRefreshText.
        JSONObject object = settingDB.getMallSetting();

        if (object == null) {
            Toast.makeText(this, R.string.register_activity_v2_vip_info_is_null, Toast.LENGTH_LONG).show();
        } else {
            /*********** 手机验证码  ***********/
            int msm = object.optInt("ump");
            // The message area is shown only for ump equal to 1. A missing key reads as 0 and
            // hides it.
            if (msm == 1) {// 为1时显示，否则不显示
                messageLin.setVisibility(View.VISIBLE);
            } else {
                messageLin.setVisibility(View.GONE);
            }

            /*********** 虚拟会员信息  ***********/
            JSONArray rfl = object.optJSONArray("rfl");
            JSONArray ofl = object.optJSONArray("ofl");
            int roc = object.optInt("roc");
            // The title info is hidden when roc is 0. When roc is nonzero, it is hidden if rfl has
            // items, ofl is present but empty and isShowMobileView is true. It is also hidden if
            // both lists are missing or empty. Example: roc 1 with rfl non-empty and ofl missing
            // matches neither test, so the title info stays visible.
            if (roc == 0) {
                registerTitle.setTitleInfoGone();
            } else {
                if ((rfl != null && rfl.length() > 0) && (ofl != null && ofl.length() == 0)) {
                    /* 手机没有开卡按钮，只有强制微信开卡时，隐藏虚拟会员快 */
                    VipCardSetting vipCardSetting = new VipCardSetting(this);
                    if (vipCardSetting.isShowMobileView()) {
                        registerTitle.setTitleInfoGone();
                    }

                } else if ((rfl == null || rfl.length() <= 0) && (ofl == null || ofl.length() <= 0)) {
                    registerTitle.setTitleInfoGone();
                }
            }

            // These views are looked up only on this branch. No visibility is set on mVerifyLayout
            // here, so it keeps its layout value.
            mView = (ImageVerifyView) findViewById(R.id.img_verify_view);
            mRefreshText = (TextView) findViewById(R.id.img_verify_refresh);
            mRefreshText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            mVerifyLayout = findViewById(R.id.register_img_verify);
        }

    }

    private void setOnClickLinstener() {
        mHeader.setLeftClickListener(this);
        submit.setOnClickListener(this);
        // only looked up when the mall setting is available
        if (mRefreshText != null) {
            mRefreshText.setOnClickListener(this);
        }
        eye.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        SystemInfoUtil.closeBoard(this);
        if (v.getId() == R.id.new_back) {
            finish();

        } else if (v.getId() == R.id.submit) {
            save();

        } else if (v.getId() == R.id.pact_lin) {
            Intent intent = new Intent(this, NewWebViewActivity.class);
            String url = Constant.WEBVIEW_URL
                    + "help/AppAgreement?id=" + Common.getMid(this);
            intent.putExtra("url", url);
            intent.putExtra("preActivity", getLocalClassName());
            startActivity(intent);

        } else if (v.getId() == R.id.img_verify_refresh) {//刷新验证码
            if (mView != null) {
                mView.refresh();
            }
        } else if (v.getId() == R.id.eye) {
            // The eye view must carry a tag in the layout, since toString is called on it.
            isShowPass(v.getTag().toString());
        }
    }

    /**
     * Uses the eye's tag as the toggle state. A tag of "1" shows the text and sets the tag to
     * "-1". Any other tag masks the text and sets it to "1". After each switch the cursor is moved
     * to the end of the text.
     */
    public void isShowPass(String isShow) {
        if (isShow.equals("1")) {
            eye.setTag("-1");
            passText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passText.setSelection(passText.getText().length());
            eye.setImageResource(R.drawable.ic_eye_red);

        } else {
            eye.setTag("1");
            passText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passText.setSelection(passText.getText().length());
            eye.setImageResource(R.drawable.ic_eye_gary);
        }
    }

    private void save() {
        // isBind takes priority over the mall setting. Otherwise a null setting only shows a
        // toast. A roc of 0, or a missing roc, runs register; any other value runs
        // registerAndOpenCard.
        if (isBind) {
            bind();

        } else {
            JSONObject jsonSetting = new MallSettingDB(this).getMallSetting();
            if (jsonSetting == null) {
                Toast.makeText(this, R.string.register_activity_v2_vip_info_is_null, Toast.LENGTH_LONG).show();

            } else {
                int roc = jsonSetting.optInt("roc");//是否推荐开通会员卡
                if (roc == 0) {// 不推荐开通会员卡
                    register();
                } else {
                    registerAndOpenCard();
                }
            }
        }
    }

    private void bind() {
        // Uploads the bind event before the password check. Shdyc and Tjdyc apps check with a
        // length of 6. The bind call receives data but not code.
        Common.uploadBehavior(getApplicationContext(),
                UserActions.UserActionEnum.MallCardBindCardAdd, getLocalClassName());

        if (ShdycUtil.isShdycByAppType(this) || TjdycUtil.isTjdycByAppType(this)) {
            if (new CheckParams(this).isPwd(passText.getText().toString(), passText, 6)) {
                new RegisterUtil(RegisterActivityV2.this).userRegisterBindVipCard(phone, passText.getText().toString(), data);
            }

        } else {
            if (new CheckParams(this).isPwd(passText.getText().toString(), passText)) {
                new RegisterUtil(RegisterActivityV2.this).userRegisterBindVipCard(phone, passText.getText().toString(), data);
            }
        }
    }

    private void registerAndOpenCard() {
        // Same check as bind, but it uploads the register event and also passes the intent's code
        // to userRegisterAndOpenCard.
        Common.uploadBehavior(getApplicationContext(),
                UserActions.UserActionEnum.UserRegeisterAdd, getLocalClassName());

        if (ShdycUtil.isShdycByAppType(this) || TjdycUtil.isTjdycByAppType(this)) {
            if (new CheckParams(this).isPwd(passText.getText().toString(), passText, 6)) {
                new RegisterUtil(RegisterActivityV2.this).userRegisterAndOpenCard(phone, passText.getText().toString(), data, code);
            }
        } else {
            if (new CheckParams(this).isPwd(passText.getText().toString(), passText)) {
                new RegisterUtil(RegisterActivityV2.this).userRegisterAndOpenCard(phone, passText.getText().toString(), data, code);
            }
        }
    }

    private void register() {
        // Always uses the default password check, with no length argument and no behavior upload.
        // data is not passed.
        if (new CheckParams(this).isPwd(passText.getText().toString(), passText)) {
            new RegisterUtil(RegisterActivityV2.this).userRegister(phone, passText.getText().toString(), code);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity close the keyboard before the default handling runs.
        SystemInfoUtil.closeBoard(this);
        return super.onTouchEvent(event);
    }

}
