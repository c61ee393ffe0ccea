/*
 * Lets a logged-in user sign up for a shop's membership card. On start it reads the shop id from
 * the launching intent and wires up the form. It presets gender from locally stored user data,
 * then asks the server for the cached user profile to prefill name, phone, birthday and gender.
 * The gender buttons, the date picker and the profile reply all write the shared fields sex and
 * mYear, mMonth, mDay; submission reads sex directly and takes the birthday from the text view. A
 * successful submission opens the shop's card screen and closes this one.
 */
package com.garravio.brinotra.shop;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.entity.Gender;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DatePickerUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.MyEditText;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class RegisterVipCardActivity extends BaseActivity implements View.OnClickListener {

    private MyEditText edUserName, edPhone, edUserNumber;
    private TextView edBirthday;
    private View btnSumbit;
    private LinearLayout btngoBack;

    private int    sid        = 0;                                  // 商铺id
    /**
     * Date the picker opens at. It is set to 1985-1-1 in setupViews and replaced by the profile
     * birthday or by the last picked date.
     */
    private int    mYear, mMonth, mDay;
    /**
     * 1 for male and 2 for female. It is 0 when the profile reports no gender and the user has not
     * tapped either option. It is sent as the g parameter.
     */
    private int    sex;  // 性别默认为男

    private LoadingDialog dialog;
    private LoadingView mLoadingView;
    private DatePickerUtil dateUtil;
    
    private TextView sex_male_select;
    private TextView sex_female_select;
    private Drawable selectedDrawable,  unselectedDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_registervipcard);

        dateUtil = new DatePickerUtil(this);
        // Defaults to 0 when the launcher passes no sid. The value is sent unchanged with the
        // registration and passed on to the card screen.
        sid = getIntent().getIntExtra("sid", 0);
        // setupViews must run first, because getUserInfo shows mLoadingView and its reply writes
        // into the views and drawables that setupViews looks up.
        setupViews();
        getUserInfo();
    }

    protected void setupViews() {
        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        edUserName = (MyEditText) findViewById(R.id.registervipcard_username);
        ((TextView)findViewById(R.id.text)).setText(getIntent().getStringExtra("shopName"));
        edUserNumber = (MyEditText) findViewById(R.id.registervipcard_number);
        edPhone = (MyEditText) findViewById(R.id.registervipcard_phone);
        edBirthday = (TextView) findViewById(R.id.registervipcard_birthday);
        sex_male_select = (TextView) findViewById(R.id.sex_male_select);
        sex_female_select = (TextView) findViewById(R.id.sex_female_select);
        btnSumbit = findViewById(R.id.registervipcard_submit);
        btngoBack = (LinearLayout) findViewById(R.id.new_back);
		btngoBack.setOnClickListener(this);
        
        btnSumbit.setOnClickListener(this);
        sex_male_select.setOnClickListener(this);
        sex_female_select.setOnClickListener(this);
        
        // Bounds are set by hand because setCompoundDrawables, unlike the WithIntrinsicBounds
        // variant, uses the drawable's own bounds and draws nothing while they are empty.
        unselectedDrawable = getResources().getDrawable(R.drawable.btn_unselected);
        unselectedDrawable.setBounds(0, 0, 
        		unselectedDrawable.getIntrinsicWidth(), 
        		unselectedDrawable.getIntrinsicHeight());
        selectedDrawable = getResources().getDrawable(R.drawable.btn_selected);
        selectedDrawable.setBounds(0, 0, 
        		selectedDrawable.getIntrinsicWidth(), 
        		selectedDrawable.getIntrinsicHeight());
        
        // Starting date for the picker when the profile holds no birthday.
        mYear = 1985;
        mMonth = 1;
        mDay = 1;
        
        edBirthday.setOnClickListener(this);

        String mSex = UserData.getUserSex(this);
        Common.println("sexsex:" + mSex);
        // Preset from local data before the network reply arrives. "1" selects male, any other
        // non-empty value selects female, and an empty value falls back to male. getResult_user
        // may override this choice.
        if (!TextUtils.isEmpty(mSex)) {
	        if(mSex.equals("1")){
	        	sex_male_select.setCompoundDrawables(selectedDrawable, null, null, null);
				sex_female_select.setCompoundDrawables(unselectedDrawable, null, null, null);
				sex = 1;
	        }else {
	        	sex_male_select.setCompoundDrawables(unselectedDrawable, null, null, null);
				sex_female_select.setCompoundDrawables(selectedDrawable, null, null, null);
				sex = 2;
	        }
        }else{
        	sex_male_select.setCompoundDrawables(selectedDrawable, null, null, null);
			sex_female_select.setCompoundDrawables(unselectedDrawable, null, null, null);
			sex = 1;
        }

    }

    protected void getUserInfo() {
        // The request carries no parameters. The loading view is hidden only at the end of
        // getResult_user.
        mLoadingView.setShowLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        WebAPI.getInstance(this).requestPost(Constant.USER_INFO_CACHE, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                getResult_user(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Common.println("error:" + error.getMessage());
            }
        });

    }

    protected void getResult_user(String response) {

        try {
            JSONObject jObj = new JSONObject(response);
            if (jObj != null) {
                // Everything below runs only when m is 1; otherwise the form keeps the local
                // defaults.
                boolean success = (jObj.getInt("m") == 1);
                if (success) {
                    String name = jObj.getString("n");
                    // JSONObject.getString returns the text "null" for a JSON null, so that text
                    // is treated as no value.
                    if (!"null".equals(name)) {
                        edUserName.setText(name);
                    }
                    String mobile = jObj.getString("mb");
                    if (!"null".equals(mobile)) {
                        edPhone.setText(mobile);
                    }
                    String birthday = jObj.getString("b");
                    if (!"null".equals(birthday) && !TextUtils.isEmpty(birthday)) {
                        // Expects year-month-day; for example "1990-5-7" gives mYear 1990, mMonth
                        // 5 and mDay 7. This is the same shape the date listener writes.
                        String[] s = birthday.split("-");
                        mYear = Integer.parseInt(s[0]);
                        mMonth = Integer.parseInt(s[1]);
                        mDay = Integer.parseInt(s[2]);

                        edBirthday.setText(birthday);
                    }

                    int gender = jObj.getInt("g");
                    // A positive code equal to neither Gender.Woman nor Gender.Man leaves the
                    // earlier selection in place. Zero or below clears both buttons and sets sex
                    // to 0.
                    if (gender > 0) {
                        if (gender == Gender.Woman) {// 女
                        	sex_male_select.setCompoundDrawables(unselectedDrawable, null, null, null);
        					sex_female_select.setCompoundDrawables(selectedDrawable, null, null, null);
        					sex = 2;
                        } else if (gender == Gender.Man) {// 男
                        	sex_male_select.setCompoundDrawables(selectedDrawable, null, null, null);
        					sex_female_select.setCompoundDrawables(unselectedDrawable, null, null, null);
        					sex = 1;
                        }
                    }
                    else 
                    {
                    	sex_male_select.setCompoundDrawables(unselectedDrawable, null, null, null);
    					sex_female_select.setCompoundDrawables(unselectedDrawable, null, null, null);
    					sex = 0;
                    }

                }
            }

        } catch (JSONException e) {

            e.printStackTrace();
        }
		// Runs after success, after failure and after a JSON error alike, so the page is revealed
		// even when nothing was prefilled.
		mLoadingView.setVisibility(View.GONE);
    }

    protected void registerVipCard() {

        // Nothing happens at all when the user is not logged in.
        if (UserUtil.isLogin(this)) {
            String strUserName = edUserName.getText().toString().trim();
            String strPhone = edPhone.getText().toString().trim();
            String strBirthday = edBirthday.getText().toString().trim();
            String strNumer = edUserNumber.getText().toString().trim();

            int iuserGender = sex;

            // Fields are checked in form order and only the first empty one gets an error. The
            // request is sent only when all four are filled.
            if ("".equals(strUserName)) {
                edUserName.setError(getResources().getString(R.string.shop_registervipcard_user_name_cant_be_null));
            } else if ("".equals(strPhone)) {
                edPhone.setError(getResources().getString(R.string.shop_registervipcard_user_phone_cant_be_null));
            } else if ("".equals(strBirthday)) {
                edBirthday.setError(getResources().getString(R.string.shop_registervipcard_user_birthday_cant_be_null));
            } else if ("".equals(strNumer)) {
                edUserNumber.setError(getResources().getString(R.string.shop_registervipcard_user_id_num_cant_be_null));
            } else {

                // getResult closes this dialog. The error listener below closes it as well.
                dialog = new LoadingDialog();
                dialog.progressDialogShow(this,
                		getResources().getString(R.string.shop_registervipcard_user_is_registering));

                Map<String, String> map = new HashMap<String, String>();
                map.put("sid", "" + sid);// 商铺ID
                map.put("n", "" + strUserName);// 顾客姓名
                map.put("g", "" + iuserGender);// 顾客性别 1 男 2 女
                map.put("t", "" + strPhone);// 顾客电话
                map.put("b", "" + strBirthday);// 顾客生日
                map.put("c", strNumer);// 顾客会员卡号
                WebAPI.getInstance(this).requestPost(Constant.SHOP_REGISTER_VIPCARD, map, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        getResult(response);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Common.println("error:" + error.getMessage());
                        dialog.progressDialogClose();
                    }
                });
            }
        }
    }

    protected void getResult(String response) {

        try {
            JSONObject jObj = new JSONObject(response);

            if (jObj != null) {
                // When m is 1 the card screen opens with the same sid. FLAG_ACTIVITY_CLEAR_TOP
                // removes any activities above an existing instance of it, and finish drops this
                // form.
                boolean success = (jObj.getInt("m") == 1);
                if (success) {// 提交成功

                    dialog.progressDialogClose();
                    Intent intent = new Intent(this, ShopVipCardActivity.class);
                    intent.putExtra("sid", sid);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {// 提交失败
                	 dialog.progressDialogClose();
                	 Toast.makeText(this, R.string.shop_registervipcard_registered_failed, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {

            e.printStackTrace();
            // A reply that is not valid JSON only closes the dialog and shows the user no message.
            dialog.progressDialogClose();
        }
    }

    @Override
    public void onClick(View v) {

        // Gender taps update sex and swap the drawables together, so the shown selection matches
        // the value that will be submitted.
        if (v.getId() == R.id.registervipcard_submit) {
            registerVipCard();
        }else if (v.getId() == R.id.sex_male_select) {
        	sex = 1;
            sex_male_select.setCompoundDrawables(selectedDrawable, null, null, null);
			sex_female_select.setCompoundDrawables(unselectedDrawable, null, null, null);

        }else if (v.getId() == R.id.sex_female_select) {
        	sex = 2;
        	sex_male_select.setCompoundDrawables(unselectedDrawable, null, null, null);
			sex_female_select.setCompoundDrawables(selectedDrawable, null, null, null);
		} else if (v.getId() == R.id.registervipcard_birthday) {

			showDateDialog();

        }else if (v.getId() == R.id.new_back) {
            finish();
        }
    }
    /**
     * Receives the picked date from DatePickerUtil and stores it, so the next dialog opens at the
     * same date.
     */
    DatePickerUtil.OnDateChangedListener onDateChangedListener = new DatePickerUtil.OnDateChangedListener() {
        @Override
        public void onDateTimeChanged(int year, int month, int day) {

            mYear = year;
            mMonth = month;
            mDay = day;

            // No zero padding is added: 1990, 5, 7 becomes "1990-5-7".
            edBirthday.setText(new StringBuilder().append(mYear).append("-").append(mMonth).append("-").append(mDay));
        }
    };

    private void showDateDialog() {
        // Opens the dialog at the currently stored date, then attaches the listener that receives
        // the choice.
        dateUtil.shareDialog(mYear, mMonth, mDay);
        dateUtil.setOnDateChangedListener(onDateChangedListener);
    }
}
