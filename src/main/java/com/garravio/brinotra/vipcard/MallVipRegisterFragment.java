/*
 * Builds and submits a membership-card registration form. Each row's visibility comes from
 * RegisterVipCardConfig flags, from the launch mode and from a server call that says whether a
 * verification code is needed. onCreateView inflates the layout. onActivityCreated then runs
 * setupViews (which also starts the explanation and code-requirement requests), then fetches the
 * selectable card options, then attaches click handlers. Clicks record choices in shared fields
 * (sex, isMarried, acceptMail, the education tag on schoolText, "select" flags in cardInfoOption).
 * registerVipCard reads these fields and posts only the rows that are visible. On success the host
 * activity finishes with result REGISTER_CARD and the sr/wr/wu extras.
 */
package com.garravio.brinotra.vipcard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.config.RegisterVipCardConfig;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.dialog.LoadingDialog.CallbackListener;
import com.garravio.brinotra.receiver.Receiver;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.CheckParams;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DatePickerUtil;
import com.garravio.brinotra.util.SystemInfoUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.vipcard.xyh.ModifyXyhVipCardInfoActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment has a constructor with arguments, which lint would otherwise flag; the no-argument
 * constructor is still provided for framework recreation.
 */
@SuppressLint("ValidFragment")
public class MallVipRegisterFragment extends Fragment implements OnClickListener {
	/**
	 * Root view from onCreateView; every findViewById goes through it, so no setup method may run
	 * before onCreateView.
	 */
	private View view;
	/**
	 * Row containers: a row's visibility decides whether it is shown and also whether
	 * registerVipCard validates and sends its field.
	 */
	private View nameLayout;
	private View phoneLayout;
	private View permitLayout;
	private View codeLayout;
	private View sexLayout;
	private View cardExplainLayout;
	private View birthdayLayout;
	private View mailBoxLayout;
	private View addressLayout;
	private View schooleLayout;
	private View isMarriedLayout;
	private View receiveInfoLayout;
	/**
	 * Sex options; the selected one carries selectedDrawable on its left, the other
	 * unselectedDrawable.
	 */
	private TextView mr;
	private TextView ms;
	/**
	 * Filled only by the date picker, as year-month-day without zero padding, and sent exactly as
	 * shown.
	 */
	private TextView birthdayInput;
	private TextView married;
	private TextView unmarried;
	private TextView acceptMailText;
	private TextView unAcceptMailText;
	private TextView cardExplain;
	private EditText nameInput;
	private EditText phoneInput;
	private EditText permitInput;
	private EditText  emailInput;
	private EditText  addressInput;
	/**
	 * Requests a verification code; while the countdown runs it shows the remaining seconds and is
	 * not clickable.
	 */
	private TextView getCode;
	/**
	 * Its tag holds the chosen education option id, and a null tag means nothing has been chosen;
	 * only select() sets it.
	 */
	private TextView schoolText;
	private EditText codeInput;

    /**
     * Overlay container that setRadioInfo fills with one radio row per option.
     */
    private LinearLayout radioLin;

    /**
     * Stays null until getVipCardInfoOption runs; afterwards holds the "d" object of the options
     * response, with a boolean "select" added to every entry of each option array.
     */
    private JSONObject cardInfoOption;
	private Activity mActivity;
	/**
	 * Progress dialog for the registration request, recreated on each submit.
	 */
	private LoadingDialog dialog;
	private DatePickerUtil dateUtil;
	/**
	 * Submit control; its click runs registerVipCard.
	 */
	private View getCardLin;
	/**
	 * 默认年，月，日
	 */
	private int mYear = 1985, mMonth = 1, mDay = 1;
	/**
	 * 性别    0未选 1男 2女
	 */
	private int sex = 0;
	 /** 是否已婚 **/
	private int isMarried = 0;
	/** 是否接受邮件 **/
	private int acceptMail = 0;

	/**
	 * Result code given to setResult after a successful registration.
	 */
	public static final int REGISTER_CARD = 500;

	private LoadingView mLoadingView;

	/**
	 * When true, the phone and code rows stay hidden and the constructor's phone is sent instead;
	 * cleared after the first successful registration.
	 */
	private boolean isAppRegisterAndOpenCard = false;
	/**
	 * Phone passed in by the constructor; if non-empty it takes priority over the stored user
	 * phone in the phone field.
	 */
	private String phone = "";
	/**
	 * Leaves isAppRegisterAndOpenCard false and phone empty, so the form runs in its normal mode
	 * with phone and code rows.
	 */
	public MallVipRegisterFragment(){
		
	}
	
	/**
	 * Creates the fragment for the combined register-and-open-card flow, where the phone is
	 * already known.
	 */
	public MallVipRegisterFragment(boolean isAppRegisterAndOpenCard,String phone){
		this.isAppRegisterAndOpenCard = isAppRegisterAndOpenCard;
		this.phone = phone;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.mall_vip_register_v3, container, false);

		// Kept for use in network callbacks, toasts and the finish/setResult calls.
		mActivity = getActivity();
		dateUtil = new DatePickerUtil(mActivity);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// setupViews must come first: getVipCardInfoOption uses mLoadingView and
		// setOnClicklistener uses views that setupViews looks up.
		super.onActivityCreated(savedInstanceState);
		setupViews();
        getVipCardInfoOption();
		setOnClicklistener();
	}

	/**
	 * 初始化view
	 */
	protected void setupViews() {
		// Looks up the form views, applies the config and mode visibility rules, preloads the
		// user's name, phone and sex, then starts the explanation and code-requirement requests.
		radioLin = (LinearLayout) view.findViewById(R.id.radio_lin);
		nameInput = (EditText) view.findViewById(R.id.name_input);
		phoneInput = (EditText) view.findViewById(R.id.phone_input);
		birthdayInput = (TextView) view.findViewById(R.id.birthday_input);
		codeInput = (EditText) view.findViewById(R.id.code_input);
		getCode = (TextView) view.findViewById(R.id.get_code);
		permitInput = (EditText) view.findViewById(R.id.permit_input);
		mr = (TextView) view.findViewById(R.id.sex_mr);
		ms = (TextView) view.findViewById(R.id.sex_ms);
		cardExplain = (TextView) view.findViewById(R.id.card_explain);

		nameLayout = view.findViewById(R.id.name_layout);
		phoneLayout = view.findViewById(R.id.phone_layout);
		birthdayLayout = view.findViewById(R.id.birthday_layout);
		permitLayout = view.findViewById(R.id.permit_layout);
		sexLayout = view.findViewById(R.id.sex_layout);
		codeLayout = view.findViewById(R.id.code_layout);
		cardExplainLayout = view.findViewById(R.id.card_explain_layout);
		addressLayout = view.findViewById(R.id.address_layout);
		schooleLayout = view.findViewById(R.id.record_of_formal_schooling_layout);
		isMarriedLayout = view.findViewById(R.id.marry_layout);
		receiveInfoLayout = view.findViewById(R.id.receive_info_layout);
		schoolText =(TextView) view.findViewById(R.id.record_of_formal_schooling_text);
		getCardLin = view.findViewById(R.id.get_card_lin);
		
		if(RegisterVipCardConfig.isShowName(mActivity)){
			nameLayout.setVisibility(View.VISIBLE);
		}else{
			nameLayout.setVisibility(View.GONE);
		}
		if(RegisterVipCardConfig.isShowSex(mActivity)){
			sexLayout.setVisibility(View.VISIBLE);
		}else{
			sexLayout.setVisibility(View.GONE);
		}
		if(RegisterVipCardConfig.isShowBirthday(mActivity)){
			birthdayLayout.setVisibility(View.VISIBLE);
		}else{
			birthdayLayout.setVisibility(View.GONE);
		}
		
		// Mode decides the phone and code rows here; getIsCode applies the mode again when its
		// response arrives, so the code row can never reappear in app-register mode.
		if(isAppRegisterAndOpenCard){
			getCode.setVisibility(View.GONE);
			codeLayout.setVisibility(View.GONE);
			phoneLayout.setVisibility(View.GONE);
		}else{
			getCode.setVisibility(View.VISIBLE);
			codeLayout.setVisibility(View.VISIBLE);
			phoneLayout.setVisibility(View.VISIBLE);
		}
		
		if(RegisterVipCardConfig.isShowPermit(mActivity)){
			permitLayout.setVisibility(View.VISIBLE);
		}else{
			permitLayout.setVisibility(View.GONE);
		}
		
		Common.println("isAppRegisterAndOpenCard::::::::::::::" + isAppRegisterAndOpenCard);
		
		// setCompoundDrawables draws nothing unless the drawable has bounds, so both drawables are
		// given their intrinsic size once and then shared by all toggles.
		unselectedDrawable = getResources().getDrawable(R.drawable.btn_unselected);
		unselectedDrawable.setBounds(0, 0, unselectedDrawable.getIntrinsicWidth(), unselectedDrawable.getIntrinsicHeight());
		selectedDrawable = getResources().getDrawable(R.drawable.btn_selected);
		selectedDrawable.setBounds(0, 0, selectedDrawable.getIntrinsicWidth(), selectedDrawable.getIntrinsicHeight());

		nameInput.setText(UserData.getUserName(mActivity));

		if(!TextUtils.isEmpty(phone)){
			phoneInput.setText(phone);
		}else{
			phoneInput.setText(UserData.getUserPhone(mActivity));
		}

		String mSex = UserData.getUserSex(mActivity);
		Common.println("sexsex:" + mSex);

		// A stored "1" selects the male option; any other non-empty value selects the female
		// option; an empty value falls back to male.
		if (!TextUtils.isEmpty(mSex)) {
			if (mSex.equals("1")) {
				mr.setCompoundDrawables(selectedDrawable, null, null, null);
				ms.setCompoundDrawables(unselectedDrawable, null, null, null);
				sex = 1;
			} else {
				mr.setCompoundDrawables(unselectedDrawable, null, null, null);
				ms.setCompoundDrawables(selectedDrawable, null, null, null);
				sex = 2;
			}
		} else {
			mr.setCompoundDrawables(selectedDrawable, null, null, null);
			ms.setCompoundDrawables(unselectedDrawable, null, null, null);
			sex = 1;
		}
		
		mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
		mLoadingView.setShowLoading(true);
		// A retry tap repeats only the code-requirement request, which is the one that hides the
		// loading view on success.
		mLoadingView.setOnLoadFailClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getIsCode();
			}
		});

		// Must run before registerVipCard, which reads the email, address, school and marriage
		// rows that setupExtraView looks up.
		setupExtraView();
		getCardExplain(); 
		getIsCode();
	}

    /**
     * 获取卡信息选项
     */
	private void getVipCardInfoOption() {
		// Resets cardInfoOption to an empty object before posting, so setRadioInfo returns early
		// until the response arrives. On success the "d" object replaces it and every entry in the
		// six known option arrays gets "select" false, so the picker first draws all choices
		// unselected. On success this method leaves the loading view alone, and getIsCode's
		// response hides it.
		mLoadingView.setShowLoading(true);
        cardInfoOption = new JSONObject();
        WebAPI.getInstance(mActivity).requestPost(Constant.GET_VIPCARD_OPTIONS, new HashMap(),
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The result code from CheckCallback.checkHttpResult drives the
                            // branches: 1 stores the options, -2 only stops the loading animation,
                            // and other values do nothing.
                            int m = CheckCallback.checkHttpResult(mActivity, jsonObject);
                            if (m == 1) {
                                cardInfoOption = jsonObject.optJSONObject("d");
                                if (cardInfoOption.optJSONArray("XL_Options") != null) {
                                    for (int i = 0; i < cardInfoOption.optJSONArray("XL_Options")
                                            .length(); i++) {
                                        cardInfoOption.optJSONArray("XL_Options").getJSONObject(i).put("select", false);
                                    }
                                }
                                if (cardInfoOption.optJSONArray("JTGJ_Options") != null) {
                                    for (int i = 0; i < cardInfoOption.optJSONArray("JTGJ_Options")
                                            .length(); i++) {
                                        cardInfoOption.optJSONArray("JTGJ_Options").getJSONObject(i).put("select", false);
                                    }
                                }
                                if (cardInfoOption.optJSONArray("YYAH_Options") != null) {
                                    for (int i = 0; i < cardInfoOption.optJSONArray("YYAH_Options")
                                            .length(); i++) {
                                        cardInfoOption.optJSONArray("YYAH_Options").getJSONObject(i).put("select", false);
                                    }
                                }
                                if (cardInfoOption.optJSONArray("CXXX_Options") != null) {
                                    for (int i = 0; i < cardInfoOption.optJSONArray("CXXX_Options")
                                            .length(); i++) {
                                        cardInfoOption.optJSONArray("CXXX_Options").getJSONObject(i).put("select", false);
                                    }
                                }
                                if (cardInfoOption.optJSONArray("XXFS_Options") != null) {
                                    for (int i = 0; i < cardInfoOption.optJSONArray("XXFS_Options")
                                            .length(); i++) {
                                        cardInfoOption.optJSONArray("XXFS_Options").getJSONObject(i).put("select", false);
                                    }
                                }
                                if (cardInfoOption.optJSONArray("XB_Options") != null) {
                                    for (int i = 0; i < cardInfoOption.optJSONArray("XB_Options")
                                            .length(); i++) {
                                        cardInfoOption.optJSONArray("XB_Options").getJSONObject(i).put("select", false);
                                    }
                                }

                                Common.println("cardInfoOption:  " + cardInfoOption);
                            } else if (m == -2) {
                                mLoadingView.setShowLoading(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error only the loading animation stops, and cardInfoOption
                        // stays the empty object, so the education picker cannot open.
                        mLoadingView.setShowLoading(false);
                    }
                });
    }
	/**
	 * Assigned in setupViews before any toggle uses them.
	 */
	private Drawable unselectedDrawable;
	private Drawable selectedDrawable;
	/** 初始化额外的view **/
	private void setupExtraView() {
		// Looks up the optional rows (email, address, education, marriage, receive-info) and shows
		// each one only when its config flag is set. Click listeners and default marks are
		// attached only for rows that are shown.
		mailBoxLayout = view.findViewById(R.id.mailbox_layout);
		emailInput = (EditText) view.findViewById(R.id.mailbox_edit);
		addressInput = (EditText) view.findViewById(R.id.address_edit);
		married = (TextView) view.findViewById(R.id.marry_yes);
		unmarried = (TextView) view.findViewById(R.id.marry_no);
		acceptMailText = (TextView) view.findViewById(R.id.accept_mail_yes);
		unAcceptMailText = (TextView) view.findViewById(R.id.accept_mail_no);

		if(RegisterVipCardConfig.isShowEmail(mActivity)){
			mailBoxLayout.setVisibility(View.VISIBLE);
		}else{
			mailBoxLayout.setVisibility(View.GONE);
		}
		if(RegisterVipCardConfig.isShowSchool(mActivity)){
			// The education row opens the picker only when shown; the listener is never attached
			// otherwise.
			schooleLayout.setOnClickListener(this);
		        schooleLayout.setVisibility(View.VISIBLE);
		}else{
			schooleLayout.setVisibility(View.GONE);
		}
		if(RegisterVipCardConfig.isShowAddress(mActivity)){
			addressLayout.setVisibility(View.VISIBLE);
		}else{
			addressLayout.setVisibility(View.GONE);
		}
		if(RegisterVipCardConfig.isShowIsMarried(mActivity)){
			// The unmarried option starts marked, matching the initial isMarried of 0.
			unmarried.setCompoundDrawables(selectedDrawable, null, null, null);
			married.setOnClickListener(this);
		    unmarried.setOnClickListener(this);
		    isMarriedLayout.setVisibility(View.VISIBLE);
		}else{
		    isMarriedLayout.setVisibility(View.GONE);
		}
		// Receive-info defaults to accepting, so acceptMail becomes 1 whenever this row is shown.
		if (RegisterVipCardConfig.isShowReceiverInfo(mActivity)) {
			receiveInfoLayout.setVisibility(View.VISIBLE);
			acceptMailText.setCompoundDrawables(selectedDrawable, null, null, null);
			unAcceptMailText.setCompoundDrawables(unselectedDrawable, null, null, null);
			acceptMail = 1;
			acceptMailText.setOnClickListener(this);
			unAcceptMailText.setOnClickListener(this);
		}else{
			receiveInfoLayout.setVisibility(View.GONE);
		}
	}

	private void setOnClicklistener() {
		// Every handler is this fragment, and onClick dispatches on the view id.
		getCardLin.setOnClickListener(this);
		getCode.setOnClickListener(this);
		mr.setOnClickListener(this);
		ms.setOnClickListener(this);
		birthdayInput.setOnClickListener(this);
	}

	/**
	 * 读取会员卡说明
	 */
	private void getCardExplain() {
		// Shows the explanation row with the server text when "m" is 1 and the text is non-empty,
		// and hides the row when the text is empty. Errors and other "m" values leave the row at
		// its layout default.
		WebAPI.getInstance(mActivity).requestPost(Constant.GET_MALLCONFIG_DESC, new HashMap(), new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.optInt("m") == 1) {
						String openCardExplain = jsonObject.optJSONObject("d").optString("openCardExplain");
						if (TextUtils.isEmpty(openCardExplain))
							cardExplainLayout.setVisibility(View.GONE);
						else {
							cardExplainLayout.setVisibility(View.VISIBLE);
							cardExplain.setText(openCardExplain);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
			}});
	}

	/**
	 * 是否有验证码
	 */
	private void getIsCode() {
		// Asks whether a verification code is required: iv 1 shows the code rows, any other value
		// hides them, and app-register mode always hides them. Any parsed or unparsed response
		// removes the loading view with setVisibility, while a network error only stops its
		// animation, which leaves the retry handler reachable.
		mLoadingView.setShowLoading(true);
		
		WebAPI.getInstance(mActivity).requestPost(Constant.VIP_REGISTER_IS_CODE, new HashMap(),
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						mLoadingView.setVisibility(View.GONE);
						try {
							JSONObject jsonObject = new JSONObject(response);
							int m = jsonObject.optInt("m");
							if (m == 1) {
								
								int iv = jsonObject.optInt("iv");
								if(isAppRegisterAndOpenCard){
									getCode.setVisibility(View.GONE);
									codeLayout.setVisibility(View.GONE);
								}else{
									if (iv == 1) {
										getCode.setVisibility(View.VISIBLE);
										codeLayout.setVisibility(View.VISIBLE);
									} else {
										getCode.setVisibility(View.GONE);
										codeLayout.setVisibility(View.GONE);
									}
								}
								
								if(codeLayout.getVisibility() == View.VISIBLE){
									Common.println("codeLayout Visibility ========= VISIBLE");
								}else{
									Common.println("codeLayout Visibility ========= GONE");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener(){
					@Override
					public void onErrorResponse(VolleyError error) {
						mLoadingView.setShowLoading(false);
					}});
	}

	/**
	 * 开通会员卡
	 */
	protected void registerVipCard() {

		// Does nothing if the user is not logged in. Otherwise it validates visible rows in a
		// fixed order: name, sex, birthday, ID, phone, code, email, address, education. The first
		// failure shows its error and returns, so at most one error appears per tap. Fields that
		// pass go into the map under short keys (n, g, b, c, t, v, eml, add, edu). Hidden rows are
		// neither checked nor sent.
		if (!UserUtil.isLogin(mActivity))
			return;
		String strUserName = nameInput.getText().toString().trim();
		String strPhone = phoneInput.getText().toString().trim();
		String strBirthday = birthdayInput.getText().toString().trim();
		String strPermit = permitInput.getText().toString().trim();
		String strCode = codeInput.getText().toString().trim();

		Map<String, String> map = new HashMap<String, String>();

		if(nameLayout.getVisibility() == View.VISIBLE){
			if ("".equals(strUserName)) {
				nameInput.setError(getResources().getString(R.string.mall_vip_register_fragment_name_no_null));
				return;
			}
			map.put("n", "" + strUserName);
		}

		if(sexLayout.getVisibility() == View.VISIBLE){
			if (sex == 0) {
				Toast.makeText(mActivity, getResources().getString(R.string.mall_vip_register_fragment_choose_sex), Toast.LENGTH_SHORT).show();
				return;
			}
			map.put("g", "" + sex);
		}

        Common.println("birthdayLayout.getVisibility():"+birthdayLayout.getVisibility()+":strBirthday:"+strBirthday);

        if(birthdayLayout.getVisibility() == View.VISIBLE){
            if ("".equals(strBirthday)) {
                birthdayInput.requestFocus();
                birthdayInput.setFocusable(true);
                birthdayInput.setError(getResources().getString(R.string.mall_vip_register_fragment_birthday_no_null));
                return;
            }
            map.put("b", "" + strBirthday);
        }

		if(permitLayout.getVisibility() == View.VISIBLE){
			if ("".equals(strPermit)) {
				permitInput.setError(getResources().getString(R.string.mall_vip_register_fragment_id_number_no_null));
				return;
			}
			// ID text longer than 50 characters is rejected; shorter text is not checked further.
			if(strPermit.length() > 50){
				permitInput.setError(getResources().getString(R.string.mall_vip_register_fragment_input_right_id_number));
				return;
			}
			map.put("c", "" + strPermit);
		}

		if (phoneLayout.getVisibility() == View.VISIBLE) {
			if ("".equals(strPhone)) {
				phoneInput.setError(getResources().getString(R.string.mall_vip_register_fragment_tel_number_no_null));
				return;
			}
			// Only the length is checked: exactly 11 characters passes, so "1380013800" (10
			// characters) fails, while any 11-character text is accepted.
			if(strPhone.length() !=  11){
				phoneInput.setError(getResources().getString(R.string.mall_vip_register_fragment_input_right_tel_number));
				return;
			}
			
			map.put("t", "" + strPhone);
		} else {
			// In app-register mode the phone row is hidden, so the constructor phone is sent when
			// non-empty; the stored user phone is not used as a fallback here.
			if (!TextUtils.isEmpty(phone)) {
				map.put("t", "" + phone);
			}
		}
		if (codeLayout.getVisibility() == View.VISIBLE) {
			if ("".equals(strCode)) {
				codeInput.setError(getResources().getString(R.string.mall_vip_register_fragment_vilidate_code_no_null));
				return;
			}
			map.put("v", "" + strCode);
		}
		
		CheckParams checkParam = new CheckParams(mActivity);

		if (mailBoxLayout.getVisibility() == View.VISIBLE) {
			 String email = emailInput.getText().toString().trim();
			 if(TextUtils.isEmpty(email)){
				   emailInput.requestFocus();
				   emailInput.setFocusable(true);
				   emailInput.setError(getResources().getString(R.string.mall_vip_register_fragment_email_no_null));
		           return;
			 }
			 if(!checkParam.isE_mail(email)){
				   emailInput.requestFocus();
				   emailInput.setFocusable(true);
				   emailInput.setError(getResources().getString(R.string.mall_vip_register_fragment_email_format_worry));
		           return;
			 }
			 map.put("eml", email);
		}

		if (addressLayout.getVisibility() == View.VISIBLE) {
			String addr = addressInput.getText().toString().trim();
			 if(addr == null || TextUtils.isEmpty(addr)){
				   addressInput.requestFocus();
				   addressInput.setFocusable(true);
				   addressInput.setError(getResources().getString(R.string.mall_vip_register_fragment_address_no_null));
		           return;
			 }
			 map.put("add", "" + addr);
		}
		if (schooleLayout.getVisibility() == View.VISIBLE) {

		    if(schoolText.getTag() == null){
				schoolText.requestFocus();
				schoolText.setFocusable(true);
				Toast.makeText(mActivity, getResources().getString(R.string.mall_vip_register_fragment_choose_education), Toast.LENGTH_SHORT).show();
				return;
            }

		    // Sends the selected option id, not the text shown in schoolText.
		    map.put("edu", "" + schoolText.getTag());
        }
		
		
		// mall 66 also submits password, marital status and mail preference
		String mid = getResources().getString(R.string.mid);
		if(mid != null && "66".equals(mid)){
			map.put("pwd", UserData.getUserPwd(mActivity));	
			map.put("marr", ""+isMarried);
			map.put("iaz", ""+acceptMail);
		}

		// The dialog is cancelable; cancelling closes it and cancels pending requests under the
		// MALL_REGISTER_VIPCARD_V2 tag.
		dialog = new LoadingDialog();
		dialog.progressDialogShowIsCancelable(mActivity, getResources().getString(R.string.mall_vip_register_fragment_registering), new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.progressDialogClose();
				WebAPI.getInstance(mActivity).cancelAllByTag(Constant.MALL_REGISTER_VIPCARD_V2);
			}
		});
		// Records the activation action with the fully qualified class name, since "class " is
		// removed from Class.toString().
		Common.uploadBehavior(mActivity, UserActions.UserActionEnum.MallCardActivateCardAdd, getClass().toString().replace("class ", ""));
			WebAPI.getInstance(mActivity).requestPost(Constant.MALL_REGISTER_VIPCARD_V2, map, new Listener<String>() {

				@Override
				public void onResponse(String response) {
					dialog.progressDialogClose();
					Common.println(response);
					try {
						JSONObject jObj = new JSONObject(response);
						boolean success = true;
						// getInt throws if "m" is missing, which sends control to the catch block,
						// so the activity stays open.
						int m = jObj.getInt("m");
						if (m != 1) {
							success = false;
						}
						if (success) {
							// In the register-and-open-card flow a success sends a Receiver
							// broadcast and clears the flag; when the mid from Common is "43" it
							// also opens ModifyXyhVipCardInfoActivity.
							if(isAppRegisterAndOpenCard){
								isAppRegisterAndOpenCard = false;
								new Receiver().sendBroadcastReceiver(mActivity);
								if (Common.getMid(mActivity).equals("43")) {
									Intent intent = new Intent(mActivity, ModifyXyhVipCardInfoActivity.class);
									mActivity.startActivity(intent);
								}
							}
							Toast.makeText(mActivity, getResources().getString(R.string.mall_vip_register_fragment_register_success), Toast.LENGTH_SHORT).show();
							// optString returns an empty string for absent keys, so the three
							// extras are always present in the result intent.
							String sr = jObj.optString("sr");
							String wr = jObj.optString("wr");
							String wu = jObj.optString("wu");
							Intent intent = new Intent();
							intent.putExtra("sr", sr);
							intent.putExtra("wr", wr);
							intent.putExtra("wu", wu);
							String tips = jObj.optString("tips");
							// mall 79 shows the returned tips before closing
							if (Common.checkMall(mActivity) == 79) {
								// Returning here leaves setResult and finish to the dialog
								// callback, so the activity closes only after the tips are
								// confirmed.
								alertDialog(intent, tips);
								return;
							}
							// The result reaches the host only through this call or the one in
							// alertDialog; the form stays open on any failure.
							mActivity.setResult(REGISTER_CARD, intent);
							mActivity.finish();
						} else {
							// On a rejected registration the response goes to CheckCallback.Toast
							// and the form stays open for correction and resubmission.
							CheckCallback.Toast(mActivity, jObj);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						dialog.progressDialogClose();
					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					dialog.progressDialogClose();
				}
			});
	}
	
	 /**
	  * Shows the tips with one confirm button; the callback ignores its type argument, so any
	  * callback finishes the activity with the REGISTER_CARD result.
	  */
	 private void alertDialog(final Intent intent, String tips ) {
		LoadingDialog dlg = new LoadingDialog();
		dlg.alertDialogCallback(mActivity, getResources().getString(R.string.mall_vip_register_fragment_prompt), tips,
				getResources().getString(R.string.mall_vip_register_fragment_confirm), new CallbackListener() {
					@Override
					public void callback(int type) {
						mActivity.setResult(REGISTER_CARD, intent);
						mActivity.finish();
					}
				});
    }
	 
	/**
	 * Every click first closes the soft keyboard, then the handler for the view id runs; toggle
	 * pairs update their shared field and swap the two drawables together.
	 */
	@Override
	public void onClick(View v) {
		Common.println("sex:" + sex);
		SystemInfoUtil.closeBoard(mActivity);
		if (v.getId() == R.id.get_card_lin) {
			registerVipCard();
		} else if (v.getId() == R.id.sex_mr) {
			sex = 1;
			mr.setCompoundDrawables(selectedDrawable, null, null, null);
			ms.setCompoundDrawables(unselectedDrawable, null, null, null);
		} else if (v.getId() == R.id.sex_ms) {
			sex = 2;
			mr.setCompoundDrawables(unselectedDrawable, null, null, null);
			ms.setCompoundDrawables(selectedDrawable, null, null, null);
		} else if (v.getId() == R.id.birthday_input) {
			showDateDialog();
		} else if (v.getId() == R.id.get_code) {
			countdown();
			getKey();
		} else if (v.getId() == R.id.record_of_formal_schooling_layout) {
			// Only the education row opens the picker, with the XL_Options list.
			setRadioInfo("XL_Options");
		} else if (v.getId() == R.id.marry_yes) {
			married.setCompoundDrawables(selectedDrawable, null, null, null);
			unmarried.setCompoundDrawables(unselectedDrawable, null, null, null);
			isMarried = 1;
		} else if (v.getId() == R.id.marry_no) {
			unmarried.setCompoundDrawables(selectedDrawable, null, null, null);
			married.setCompoundDrawables(unselectedDrawable, null, null, null);
			isMarried = 0;
		} else if (v.getId() == R.id.accept_mail_no) {
			unAcceptMailText.setCompoundDrawables(selectedDrawable, null, null, null);
			acceptMailText.setCompoundDrawables(unselectedDrawable, null, null, null);
			acceptMail = 0;
		} else if (v.getId() == R.id.accept_mail_yes) {
			acceptMailText.setCompoundDrawables(selectedDrawable, null, null, null);
			unAcceptMailText.setCompoundDrawables(unselectedDrawable, null, null, null);
			acceptMail = 1;
		}
	}

	/**
	 * Fills the overlay with one radio row per entry of the named option array, using "id" as the
	 * tag and "name" as the text. It returns without showing anything while the options are not
	 * loaded.
	 */
	private void setRadioInfo(final String optionName){
		// options not loaded yet (or request failed)
		if (cardInfoOption == null || cardInfoOption.optJSONArray(optionName) == null) {
			return;
		}
		radioLin.setVisibility(View.VISIBLE);
		radioLin.removeAllViews();
		// Background alpha is on the 0–255 scale, so 80 makes the overlay background mostly
		// transparent.
		radioLin.getBackground().setAlpha(80);
		radioLin.setOnClickListener(null);
		for (int i = 0; i < cardInfoOption.optJSONArray(optionName).length(); i++) {
			try {
				
				View raidoView = LayoutInflater.from(mActivity).inflate(R.layout.modify_vip_card_info_dialog_item, null);
				RadioButton radio = (RadioButton) raidoView.findViewById(R.id.radio);
				radio.setTag(cardInfoOption.optJSONArray(optionName).getJSONObject(i).optString("id"));
				radio.setText(cardInfoOption.optJSONArray(optionName).getJSONObject(i).optString("name"));
				// The stored "select" flag decides the initial mark, so reopening the picker shows
				// the previous choice.
				if (cardInfoOption.optJSONArray(optionName).getJSONObject(i).optBoolean("select")) {
					radio.setChecked(true);
					radio.setCompoundDrawablesWithIntrinsicBounds(null, null,getResources().getDrawable(R.drawable.btn_selected), null);
				} else {
					radio.setChecked(false);
					radio.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.drawable.btn_unselected),null);
				}
				radioLin.addView(raidoView);
				// Width and padding are set after the row is added, and only on the radio button
				// itself.
				RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams( RadioGroup.LayoutParams.MATCH_PARENT,RadioGroup.LayoutParams.WRAP_CONTENT);
				radio.setLayoutParams(lp);
				radio.setPadding(10, 15, 10, 15);
				radio.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						RadioButton radioButton = (RadioButton) v;
						if (radioButton.getTag() != null) {
							// Only buttons with a tag are handled; every button built here has
							// one, taken from the option's "id".
							radioClick(radioButton.getTag().toString(), optionName);
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clears the mark on every row, then checks the row whose tag equals the clicked id. It passes
	 * that row's text and id to select(), hides the overlay, and rewrites every "select" flag in
	 * the option array to true exactly where "id" matches. Iteration stops at the first row that
	 * has no tag.
	 */
	private void radioClick(String tag,final String optionName){
		for (int i = 0; i < radioLin.getChildCount(); i++) {
			LinearLayout lin = (LinearLayout) radioLin.getChildAt(i);
			RadioButton radioButton = (RadioButton) lin.findViewById(R.id.radio);
			radioButton.setChecked(false);
			radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null,	getResources().getDrawable(R.drawable.btn_unselected), null);
			if ( radioButton.getTag() == null){
				break;
			}

			Common.println("radioButton.getText():"+radioButton.getText()+":tag:"+tag);
			Common.println("radioButton.getTag().toString():"+radioButton.getTag().toString());

			if (radioButton.getTag().toString().equals(tag)) {
				String selectTag = radioButton.getTag().toString();
				String selectInfo = radioButton.getText().toString();
				select(optionName, selectInfo, selectTag);
				radioButton.setChecked(true);
				radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null,getResources().getDrawable(R.drawable.btn_selected), null);
				radioLin.setVisibility(View.GONE);
				for (int n = 0; n < cardInfoOption.optJSONArray(optionName).length(); n++) {
					try {
						if (cardInfoOption.optJSONArray(optionName).getJSONObject(n).optString("id").equals(selectTag)){
							cardInfoOption.optJSONArray(optionName).getJSONObject(n).put("select", true);
						}else {
							cardInfoOption.optJSONArray(optionName).getJSONObject(n).put("select", false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Common.println("cardInfoOption==== "+ cardInfoOption);
			}
		}
	}

	/**
	 * Only XL_Options changes the form: the text goes into schoolText and the id into its tag,
	 * which registerVipCard sends; other option names only log.
	 */
	private void select(String optionName,String text,String tag){
		Common.println("xionghy-select-name: "+optionName+"--"+text+"--"+tag);
		if (optionName.equals("XL_Options")){
				schoolText.setText(text);
				schoolText.setTag(tag);
		}
	}


	/**
	 * Shared between the countdown thread and the UI runnables it posts, and reset to 60 when it
	 * reaches 0.
	 */
	int countdownSeconds = 60;

	private void countdown() {
		// Runs on a background thread and posts each UI change with runOnUiThread. One loop pass
		// shows the value, sleeps one second, then decrements. Starting from 60 the button shows
		// 60 down to 1; the value then reaches 0, is reset to 60, and the button's prompt text and
		// clickability come back.
		new Thread(new Runnable() {
			@Override
			public void run() {

				boolean bool = true;
				while (bool) {
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getCode.setText("" + countdownSeconds);
							getCode.setClickable(false);
						}
					});
					try {
						Thread.sleep(1000);
						countdownSeconds--;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (countdownSeconds == 0) {
						countdownSeconds = 60;
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								getCode.setText(mActivity.getResources().getString(R.string.mall_vip_register_fragment_re_get_validate_code));
								getCode.setClickable(true);
							}
						});

						bool = false;
					}
				}
			}
		}).start();
	}

	/**
	 * 获取key
	 */
	private void getKey() {
		// Applies the same non-empty and 11-character checks as registerVipCard, then posts the
		// phone under "b". A successful response is only logged, a failure goes to
		// CheckCallback.Toast, and network errors are ignored.
		String phoneNumber = phoneInput.getText().toString().trim();
		if ("".equals(phoneNumber)) {
			phoneInput.setError(getResources().getString(R.string.mall_vip_register_fragment_tel_number_no_null));
			return;
		}
		
		if(phoneNumber.length() !=  11){
			phoneInput.setError(getResources().getString(R.string.mall_vip_register_fragment_input_right_tel_number));
			return;
		}
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("b", phoneNumber);

		WebAPI.getInstance(mActivity).requestPost(Constant.REGISTER_KEY, map, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				Common.println(response);
				try {
					JSONObject jsonObject = new JSONObject(response);

					boolean success = jsonObject.getInt("m") == 1 ? true : false;

					if (!success) {
						CheckCallback.Toast(mActivity, jsonObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
			}});
	}

	/*********************************************** 选择出生年月录 ******************************************************************************/
	DatePickerUtil.OnDateChangedListener onDateChangedListener = new DatePickerUtil.OnDateChangedListener() {

		/**
		 * 日期选择
		 */
		@Override
		public void onDateTimeChanged(int year, int month, int day) {
			// Stores the chosen date so the next picker opens there; for 1990, 3, 7 the field
			// shows "1990-3-7".
			mYear = year;
			mMonth = month;
			mDay = day;

			birthdayInput.setText(new StringBuilder().append(mYear).append("-").append(mMonth).append("-").append(mDay));

			birthdayInput.requestFocus();
			birthdayInput.setFocusable(true);
			// Clears any "birthday required" error set by registerVipCard now that a date is
			// present.
			birthdayInput.setError(null, null);

		}
	};

	/**
	 * 弹出日期选择对话框
	 */
	private void showDateDialog() {
		// Opens the picker at the last chosen date, or at 1985-1-1 before any choice; later picks
		// come back through onDateChangedListener.
		dateUtil.shareDialog(mYear, mMonth, mDay);

		dateUtil.setOnDateChangedListener(onDateChangedListener);
	}

}
