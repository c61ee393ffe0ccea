/*
 * A second login screen that validates account and password and then delegates the request to
 * LoginUtil.loginByPwd. It adjusts hints and optional views by mall type and app type. It hides
 * the SMS-code login button when the stored mall setting's "lt" list does not have exactly two
 * entries. Registration, code login, find-password and mall-list screens are started for a result.
 * LOGIN_OK from any of them is passed back and closes this screen, while MALL_LIST chains into
 * phone registration.
 */
package com.garravio.brinotra.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.db.MallSettingDB;
import com.garravio.brinotra.mall.MallListActivityV2;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.user.util.LoginUtil;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.StringUtil;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.app.DycUtil;
import com.garravio.brinotra.util.app.XtjUtil;
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.RewriteTextView;
import com.garravio.brinotra.widget.header.Header;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录界面
 *
 */
public class LoginActivityV2 extends BaseActivity implements View.OnClickListener {
    private Header header;
	private MyEditText textName, textPass;
	private RewriteTextView login;
    private TextView register,find, xtjPrompt, passport, codeLogin;
	private StringUtil mStringUtil;
	/**
	 * Same value as LoginActivity.LOGIN_OK, serving as both request code and success result.
	 */
	public static final int LOGIN_OK=1000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity_v2);
		mStringUtil = StringUtil.getInstance(this);
		getViews();
		setOnClickLinstener();
	}

	private void getViews() {
        login = (RewriteTextView) findViewById(R.id.login);
        header = (Header) findViewById(R.id.header);
        header.setHeaderText(R.string.login_activity_v2_sign_in);// 登录
        textName = (MyEditText) findViewById(R.id.name);
        if(DycUtil.isDycByAppType(this)){
        	textName.setHint(R.string.login_activity_v2_name_hint_dyc);
        }
        // When both checks match, this hint replaces the Dyc hint set just above.
        if(Common.checkMall(this)==15){
        	textName.setHint(R.string.login_activity_v2_name_hint);
		}
        textPass = (MyEditText) findViewById(R.id.pass);
        if(Common.getMid(this).equals("46")){
            textPass.setHint(R.string.login_activity_v2_pwd_hint);
        }
        register = (TextView) findViewById(R.id.register);
        codeLogin = (TextView) findViewById(R.id.code_login);
        find = (TextView) findViewById(R.id.find);
        xtjPrompt = (TextView) findViewById(R.id.xtj_prompt);
        if (XtjUtil.isXtjByAppType(this)) {
        	xtjPrompt.setVisibility(View.VISIBLE);
        }
        passport = (TextView) findViewById(R.id.passport);
        if(Common.checkMall(this)==65){
        	passport.setVisibility(View.VISIBLE);
		}
        
        //判断商场登录方式，如果没有手机登录就不显示短信登录按钮
        MallSettingDB mallSettingDB = new MallSettingDB(this);
        JSONObject object = mallSettingDB.getMallSetting();
        // Without stored mall settings a toast is shown and the code-login button keeps its layout
        // visibility.
        if (object==null) {
        	Toast.makeText(this, R.string.login_activity_v2_vip_info_is_null, Toast.LENGTH_LONG).show();
		}else {
			JSONArray array= object.optJSONArray("lt");
			if (array!=null) {
				// Any length other than 2 hides the button, so a one-entry list hides it; a
				// missing "lt" array leaves it as laid out.
				if (array.length()!=2) {
					codeLogin.setVisibility(View.GONE);
				}
			}
		}
    }

    private void setOnClickLinstener() {
        header.setLeftClickListener(this);
        find.setOnClickListener(this);
        login.setOnClickListener(this);
        register.setOnClickListener(this);
        codeLogin.setOnClickListener(this);
        passport.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        SystemInfoUtil.closeBoard(this);
        int id = v.getId();
        if (id == R.id.new_back) {
            finish();
        } else if (id == R.id.login) {
            login();
        } else if (id == R.id.register) {
            // Mall type 97 first picks a mall in MallListActivityV2 with isHXRegister set; its
            // MALL_LIST result then opens RegisterPhoneActivityV2 from onActivityResult.
            if(Common.checkMall(this)==97){
                Intent intent=new Intent(this,MallListActivityV2.class);
                intent.putExtra("isHXRegister", true);
                startActivityForResult(intent, MallListActivityV2.MALL_LIST);
            }else{
                Intent register_intent = new Intent(this, RegisterPhoneActivityV2.class);
                startActivityForResult(register_intent, LOGIN_OK);
            }
        } else if (id == R.id.find) {
            Intent findintent = new Intent(this, FindPwdPhoneActivity.class);
            startActivityForResult(findintent,1200);
        } else if (id == R.id.code_login) {
            Intent intent = new Intent(LoginActivityV2.this, CodeLoginActivity.class);
            startActivityForResult(intent, LOGIN_OK);
        } else if (id == R.id.passport) {
            Intent intent1=new Intent(this,NewWebViewActivity.class);
            // Combines the shared base URL with the current mid as the id query parameter.
            String url=Constant.APP_LAPP_URL + "/html/mall/74/passport.html?id="+Common.getMid(this);
            intent1.putExtra("url", url);
            intent1.putExtra("preActivity", getLocalClassName());
            startActivity(intent1);
        }
    }

    private void login() {
    	//判断账号密码 
    	 String name = textName.getText().toString().trim();
    	 String pwd = textPass.getText().toString().trim();
    	 // Name is checked before password, so only the first failing field reports; the account
    	 // is stored only after both checks pass.
    	 if (new CheckParams(this).isName(name, textName)) {
			if (new CheckParams(this).isPwd(pwd, textPass)) {
				//登录
				UserData.setUserAccount(this, name);// record the account info
				Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.UserLoginBtn, getLocalClassName());
				LoginUtil loginUtil=new LoginUtil(this);
				// The method ends once the request is handed to LoginUtil; no reply is handled in
				// this class.
				loginUtil.loginByPwd(name, pwd);
			}
		}
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==LOGIN_OK) {//注册成功登录
			Intent intent = new Intent();
            intent.putExtra("preActivity", getLocalClassName());// 获得preActivity传给注册
            setResult(LOGIN_OK, intent);
			finish();
		}else if(resultCode == FindPwdActivity.FIND_PWD){
            //通过找回密码进行登录
            finish();
        }else if (resultCode==MallListActivityV2.MALL_LIST) {
        	Intent intent = new Intent(this, RegisterPhoneActivityV2.class);
            startActivityForResult(intent, LOGIN_OK);
		}
	}


}
