/*
 * Loads the signed-in user's profile from the server, stores name, phone and gender in UserData,
 * and only then builds a card-binding form from VipCardSetting, prefilled with that phone.
 * Pressing the bind button runs bind(), which posts the form values to one of two endpoints picked
 * by Common.checkMall, behind a progress dialog the user can cancel. On success it checks the
 * locally stored mall settings, may open ModifyVipCardInfoActivityV3, and returns result code
 * CARD_BIND with four response fields to the caller before finishing the host activity. The steps
 * must run in order: onCreateView sets view, onActivityCreated finds the widgets in it, and
 * setting stays null until the profile request succeeds.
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
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.db.MallSettingDB;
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

public class MallVipBindFragmentV4 extends Fragment implements
		android.view.View.OnClickListener {
	/**
	 * Result code passed to setResult after a successful bind; MallVipCardMainActivity switches on
	 * this value in onActivityResult to refresh its card list.
	 */
	public static final int CARD_BIND = 600;
	private View view;
	private TextView register;
	private VipCardSetting setting;
	private LoadingDialog dialog;
	private LoadingView mLoadingView;
	/**
	 * Host activity captured in onCreateView and used as the Context for requests, UserData, the
	 * database and toasts.
	 */
	private Activity mActivity;
	private LinearLayout settingLin;
	/**
	 * Read from the arguments and sent as "cid" only on the bind branch where Common.checkMall
	 * returns 15.
	 */
	private String cid = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.mall_vip_bind_v4, container, false);
		mActivity = getActivity();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The fragment must be created with an arguments Bundle; getArguments() returning null
		// would throw here before any view is set up.
		cid = getArguments().getString("cid");
		setupViews();
		setOnClickListener();
		// setupViews must run first because getUserInfo uses mLoadingView.
		getUserInfo();
	}
	
	private void setupViews() {
		settingLin = (LinearLayout) view.findViewById(R.id.setting_lin);
		register = (TextView) view.findViewById(R.id.bind);
		mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
		// Tapping the load-failed view repeats the profile request.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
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
		WebAPI.getInstance(mActivity).requestPost(
				Constant.USER_INFO_CACHE,
				map, new Response.Listener<String>() {
					public void onResponse(String response) {
						mLoadingView.setVisibility(View.GONE);
						try {
							JSONObject jsonObject = new JSONObject(response);
							// Only "m" equal to 1 counts as success; a missing "m" makes getInt
							// throw, which the catch below swallows, so no form is built.
							boolean bool = jsonObject.getInt("m") == 1;
							if (bool) {
								UserData.setUserName(mActivity, jsonObject.optString("n"));
								UserData.setUserPhone(mActivity, jsonObject.optString("mb"));
								UserData.setUserSex(mActivity, jsonObject.optString("g"));
								// This is the only place the form is created, so bind() does
								// nothing until the profile has loaded.
								getSettingView();
							} else {
								mLoadingView.setMessage(CheckCallback.getMessage(mActivity, jsonObject));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Common.println("error:"+error.getMessage());
						// On a network error only the spinner stops; the form is not built and the
						// retry listener is the way to try again.
						mLoadingView.setShowLoading(false);
					}
				});
	}
	private void getSettingView() {
		setting = new VipCardSetting(mActivity);
		Common.println("UserData.getUserPhone(mActivity):"+UserData.getUserPhone(mActivity));
		settingLin.addView(setting
				.getViewByBindCard(UserData.getUserPhone(mActivity)));
	}
	/**
	 * Kept as a field so the cancel button of the progress dialog can pass the same endpoint to
	 * cancelAllByTag.
	 */
	String url = "";
	int m = 0;
	private void bind() {
		// A tap before the form exists is ignored.
		if (setting == null) {
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		String value = setting.getValues();
		// If the form yields an empty value, nothing is sent and no dialog is shown.
		if (!TextUtils.isEmpty(value)) {
			map.put("mcSetting", value);
			if(Common.checkMall(mActivity) == 15){
				url = Constant.WFJ_BIND_VIP_CARD_V3;
				map.put("cid", cid);
			}else{				
				url = Constant.BIND_VIP_CARD_V3;
			}
			
			// getClass().toString() gives "class
			// com.garravio.brinotra.vipcard.MallVipBindFragmentV4"; removing "class " leaves the
			// fully qualified name as the page label.
			Common.uploadBehavior(mActivity,
					UserActions.UserActionEnum.MallCardBindCardAdd, this.getClass()
							.toString().replace("class ", ""));
			dialog = new LoadingDialog();
			dialog.progressDialogShowIsCancelable(
					mActivity,
					getResources()
							.getString(R.string.mall_vip_bind_fragment_v4_binding),
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dialog.progressDialogClose();
							WebAPI.getInstance(mActivity)
									.cancelAllByTag(url);
						}

					});
			WebAPI.getInstance(mActivity).requestPost(url, map, new Response.Listener<String>() {
				public void onResponse(String response) {
					dialog.progressDialogClose();
					Common.println(response);
					try {
						final JSONObject jObj = new JSONObject(response);
						// CheckCallback hands back the result code; only 1 leads on, and any other
						// value leaves the page open.
						CheckCallback.checkHttpResult(mActivity, jObj, new CheckCallback.IHttpResultListener() {
							@Override
							public void onHttpResultListener(int m) {
								if (m == 1) {
									MallSettingDB db = new MallSettingDB(mActivity);
									JSONObject jo = db.getMallSetting();
									// With no mall settings stored, the user only gets a toast and
									// the activity stays open.
									if (jo == null) {
										Toast.makeText(
												mActivity,
												getResources().getString(
														R.string.mall_vip_bind_fragment_v4_member_card_configure_info),
												Toast.LENGTH_LONG).show();
									} else {
										int iuc = jo.optInt("iuc");
										// When "iuc" is 1 the edit-info screen is started, but
										// this activity still reports the result and finishes
										// below.
										if (iuc == 1) {
											Intent intent = new Intent(
													mActivity,
													ModifyVipCardInfoActivityV3.class);
											mActivity.startActivity(intent);
										}
										Toast.makeText(
												mActivity,
												getResources().getString(
														R.string.mall_vip_bind_fragment_v4_bind_success),
												Toast.LENGTH_SHORT).show();
										// optString returns "" for absent keys, so the caller
										// always receives all four extras.
										String sr = jObj.optString("sr");
										String wr = jObj.optString("wr");
										String wu = jObj.optString("wu");
										String au = jObj.optString("au");
										Intent intent = new Intent();
										intent.putExtra("sr", sr);
										intent.putExtra("wr", wr);
										intent.putExtra("wu", wu);
										intent.putExtra("au", au);
										// MallVipCardMainActivity reads this code and reloads its
										// card fragment.
										mActivity.setResult(CARD_BIND,
												intent);
										mActivity.finish();
									}
								}
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
						// A malformed response still closes the dialog so the screen is not left
						// blocked.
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
	}

	@Override
	public void onClick(View v) {
		// Only the bind button is wired to this listener.
		switch (v.getId()) {
		case R.id.bind:
			bind();
			break;
		default:
			break;
		}
	}
}
