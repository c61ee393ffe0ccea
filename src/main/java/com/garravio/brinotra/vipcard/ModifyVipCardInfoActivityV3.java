/*
 * Lets the user edit their member card profile through a form that VipCardSetting builds. onCreate
 * reads whether the screen was opened from the mall VIP flow, binds the views, adds the settings
 * view, and then fetches the current values, which it hands to the setting under "d.ov". The next
 * button turns the setting back into a string sent as "mcSetting". On success it shows a toast and
 * closes. Both header buttons close the screen without saving, and a tip line comes from the
 * locally stored mall settings.
 */
package com.garravio.brinotra.vipcard;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.db.MallSettingDB;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.user.VipCardSetting;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.RewriteTextView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyVipCardInfoActivityV3 extends BaseActivity implements View.OnClickListener {
	private VipCardSetting setting;
	/**
	 * Defaults to false when the extra is missing; when true, getView hides the header's right
	 * (skip) button.
	 */
	private boolean isFromMallVip = false;
	private LinearLayout settingLin;
	private LoadingDialog modifyDialog;
	private Header mHeader;
	private RewriteTextView next;
	private LoadingView mLoadingView;
	
	/**提示消息*/
	private TextView tipsMsgTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_vip_card_info_v3);
		// Read before getView, because getView checks it to decide whether the right header button
		// is shown.
		isFromMallVip = getIntent().getBooleanExtra("isFromMallVip", false);
		getView();
		setOnClickListener();
		// The setting must exist before getData, because the data callback calls setting.setValues
		// on it.
		getSettingView();
		getData();
	}

	/** 方法介绍：获取控件并初始化 */
	private void getView() {
		next = (RewriteTextView) findViewById(R.id.next);
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText(getResources().getString(R.string.update_vip_info));
		mHeader.setRightText(R.string.modify_vipcard_info_activity_v3_jump);
		settingLin = (LinearLayout) findViewById(R.id.setting_lin);
		tipsMsgTextView = (TextView)findViewById(R.id.tip_msg);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);

		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				getData();
			}
		});

		if (isFromMallVip) {
			mHeader.setRightVisibility(View.GONE);
		}
		
		JSONObject jo = new MallSettingDB(this).getMallSetting();
		// optString returns "" rather than null for a missing key, so the emptiness test alone
		// decides; with no "ucit" text the tip line is hidden.
		if(jo.optString("ucit")!=null && !TextUtils.isEmpty(jo.optString("ucit"))) {
			tipsMsgTextView.setVisibility(View.VISIBLE);
			tipsMsgTextView.setText(jo.optString("ucit"));
		} else {
			tipsMsgTextView.setVisibility(View.GONE);
		}
	}

	/** 方法介绍：设置监听事件 */
	private void setOnClickListener() {
		/* 更新按钮设置监听 */
		next.setOnClickListener(this);
		/* 标题栏设置监听 */
		mHeader.setLeftClickListener(this);
		mHeader.setRightClickListener(this);
	}

	/** 方法介绍：监听回掉函数 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.new_back) {
			finish();
		} else if(id == R.id.new_share) {			
			finish();
		} else if (id == R.id.next) {
			submit();
		}
	}

	/** 方法介绍：联网，请求服务器，获取信息并显示 */
	private void getData() {
		// The loading view is hidden on any response or error, so the form only becomes visible
		// once the request ends.
		mLoadingView.setShowLoading(true);

		/* 准备http map */
		Map<String, String> map = new HashMap<String, String>();
		/* 创建http 对象并 联网 WebAPI 获取会员信息接口 */
		WebAPI.getInstance(this).requestPost(Constant.GET_VIP_CARD_INFO_V3, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Common.println(response);
				mLoadingView.setVisibility(View.GONE);
				try {
					/* JSONObject HTTP返回信息 */
					JSONObject jsonObject = new JSONObject(response);
					// Only result 1 fills the form; the "ov" array under "d" carries the current
					// profile values.
					if (CheckCallback.checkHttpResult(ModifyVipCardInfoActivityV3.this, jsonObject) == 1) {
						jsonObject = jsonObject.optJSONObject("d");
						setting.setValues(jsonObject.optJSONArray("ov"));
					} else {
						mLoadingView.setMessage(CheckCallback.getMessage(ModifyVipCardInfoActivityV3.this, jsonObject));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// A network error just hides the loading view, so the form stays empty and no
				// retry prompt is shown.
				mLoadingView.setVisibility(View.GONE);
			}
		});
	}

	private void getSettingView() {
		setting = new VipCardSetting(this);
		settingLin.addView(setting.getModifyView());
	}

	/** 方法介绍：改变会员信息 */
	private void submit() {
		modifyDialog = new LoadingDialog();
		// Cancelling closes only the dialog; the request keeps running, and a later success still
		// shows the toast and closes the screen.
		modifyDialog.progressDialogShowIsCancelable(ModifyVipCardInfoActivityV3.this, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				modifyDialog.progressDialogDismiss();
			}
		});
		/* 准备http map */
		Map<String, String> map = new HashMap<String, String>();
		// No local checks are made; whatever the setting serializes is sent as-is.
		String data = setting.getValues();
		map.put("mcSetting", data);

		/*上传用户行为*/
		Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.MallCardInfoSupplyBtn, getLocalClassName());
		/* 创建http 对象并 联网 WebAPI 修改会员资料接口 */
		WebAPI.getInstance(this).requestPost(Constant.MODIFY_VIP_CARD_INFO_V3, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String arg0) {
				Common.println("arg0 = " + arg0);
				modifyDialog.progressDialogDismiss();
				try {
					JSONObject jsonObject = new JSONObject(arg0);
					CheckCallback.checkHttpResult(ModifyVipCardInfoActivityV3.this, jsonObject, new CheckCallback.IHttpResultListener() {
						@Override
						public void onHttpResultListener(int result) {
							// Only result 1 acts; any other result leaves the form open for
							// another try.
							if (result == 1) {
								Toast.makeText(
										ModifyVipCardInfoActivityV3.this, 
										getResources().getString(R.string.modify_vipcard_info_activity_v3_modify_success), 
										Toast.LENGTH_LONG).show();
								finish();
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// On a network error the dialog is closed and nothing else is shown.
				modifyDialog.progressDialogDismiss();
			}
		});
	}
}
