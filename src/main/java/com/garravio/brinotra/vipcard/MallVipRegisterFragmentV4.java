/*
 * Fragment for opening a member card. After the activity is created, it loads the user's cached
 * info and stores the name, phone and gender in UserData. It then adds a VipCardSetting form built
 * with that phone, and registers straight away if the setting asks for it. Registration posts the
 * form values behind a cancellable dialog. On success it returns REGISTER_CARD with the "sr",
 * "wr", "wu" and "au" extras and finishes the host activity. setting exists only after a
 * successful info load, which is why register checks it for null.
 */
package com.garravio.brinotra.vipcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.VipCardSetting;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MallVipRegisterFragmentV4 extends Fragment implements
		View.OnClickListener {

	/**
	 * Result code handed to setResult on a successful registration.
	 */
	public static final int REGISTER_CARD = 500;
	private View view;
	private Activity mActivity;

	private LinearLayout settingLin;
	
	
	private TextView register;
	private LoadingDialog dialog;

	
	private VipCardSetting setting;
	private LoadingView mLoadingView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.mall_vip_register_v4, container, false);

		// Kept so the network callbacks can reach the host activity later.
		mActivity = getActivity();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Views are bound before getUserInfo, because its callbacks use mLoadingView.
		setupViews();
		setOnClickListener();
		getUserInfo();
	}

	private void setupViews() {
		
		settingLin = (LinearLayout) view.findViewById(R.id.setting_lin);

		register = (TextView) view.findViewById(R.id.register);
		mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
		// Tapping the failed-load state retries the user info request.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getUserInfo();
			}
		});

	}

	private void setOnClickListener() {
		register.setOnClickListener(this);
	}
	
	
	private void getUserInfo() {

		mLoadingView.setShowLoading(true);
		
		Map<String, String> map = new HashMap<String, String>();
		WebAPI.getInstance(mActivity).requestPost(Constant.USER_INFO_CACHE, map,
				new Response.Listener<String>() {
					

					@Override
					public void onResponse(String s) {
						// The loading view is hidden on every response, before parsing, so it also
						// stays hidden if the parse fails.
						mLoadingView.setVisibility(View.GONE);
						try {

							JSONObject jObj = new JSONObject(s);
							// getInt throws when "m" is absent, and the catch below only logs
							// that.
							boolean isSuccess = jObj.getInt("m") == 1;

							if(isSuccess){
								
								UserData.setUserName(mActivity, jObj.optString("n"));
								UserData.setUserPhone(mActivity, jObj.optString("mb"));
								UserData.setUserSex(mActivity, jObj.optString("g"));

								// Must run before the isOpenCardPhoneSelectCRM check, because it
								// is what assigns setting.
								getSettingView();
								
								if(setting.isOpenCardPhoneSelectCRM()){
									register();
								}
		
							}else{
								
								// When "m" is not 1, the server's message is shown in the loading
								// view.
								mLoadingView.setMessage( CheckCallback.getMessage(mActivity, jObj));
								
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Common.println("error:" + error.getMessage());
						mLoadingView.setShowLoading(false);
					}

				});
	}
	
	private void getSettingView() {

		// Each call builds a new VipCardSetting and adds one more view to settingLin.
		setting = new VipCardSetting(mActivity);
		
		Common.println("UserData.getUserPhone(mActivity)" + UserData.getUserPhone(mActivity));
		
		settingLin.addView(
				setting.getViewByOpenCard(true,UserData.getUserPhone(mActivity))
		);
	}
	
	private void register() {
		// Guards against a tap on register before user info has loaded and setting exists.
		if (setting == null) {
			return;
		}
		
		
		Map<String, String> map = new HashMap<String, String>();

		String values = setting.getValues();
		// If the form returns empty values, nothing is sent and no dialog appears.
		if(!TextUtils.isEmpty(values)){
			map.put("mcSetting", values);
			
			// Records the action under this class's name, with the "class " prefix of toString
			// removed, leaving the fully qualified name.
			Common.uploadBehavior(mActivity,
					UserActions.UserActionEnum.MallCardActivateCardAdd,
					this.getClass().toString().replace("class ", ""));

			
			dialog = new LoadingDialog();
			dialog.progressDialogShowIsCancelable(mActivity ,getResources().getString(R.string.mall_vip_register_fragment_v4_registering),new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Cancelling closes the dialog and cancels all requests under the register
					// endpoint's tag.
					dialog.progressDialogClose();
					WebAPI.getInstance(mActivity).cancelAllByTag(
							Constant.MALL_REGISTER_VIPCARD_V3);
				}
			});
			
			WebAPI.getInstance(mActivity).requestPost(Constant.MALL_REGISTER_VIPCARD_V3, map,
					new Response.Listener<String>() {
						@Override
						public void onResponse(final String s) {
							dialog.progressDialogClose();
							Common.println(s);

							try {
								final JSONObject jObj = new JSONObject(s);
								// Only a result of 1 sets the activity result and finishes; other
								// results leave the dialog closed and the screen open.
								CheckCallback.checkHttpResult(mActivity, jObj,new CheckCallback.IHttpResultListener() {
									@Override
									public void onHttpResultListener(int m) {

										if(m == 1){

											String sr = jObj.optString("sr");
											String wr = jObj.optString("wr");
											String wu = jObj.optString("wu");
											String au = jObj.optString("au");

											Intent intent = new Intent();
											
											intent.putExtra("sr", sr);
											intent.putExtra("wr", wr);
											intent.putExtra("wu", wu);
											intent.putExtra("au", au);

											// The host activity returns REGISTER_CARD with the
											// four response fields, each "" if the response lacks
											// it.
											mActivity.setResult(REGISTER_CARD, intent);
											mActivity.finish();
										}

									}

								});

							} catch (JSONException e) {
								e.printStackTrace();
								// Closes the dialog a second time after a parse failure; it was
								// already closed at the top of onResponse.
								dialog.progressDialogClose();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// A network error only closes the dialog, leaving the form open for
							// another try.
							dialog.progressDialogClose();
						}

					});
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register:
			register();
			break;
		}
	}
}
