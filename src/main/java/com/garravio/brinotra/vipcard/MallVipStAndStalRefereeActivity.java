/*
 * Shows the user's referee number and lets them submit one if none is set. On creation it binds
 * the views and posts to the referee-number endpoint; the returned value decides whether the entry
 * form or the filled number is shown. The save button takes the typed number, refuses it if empty,
 * and posts it to the add endpoint; on success it shows the server's message and closes. The
 * referee number is the one piece of state the fetch and the save path share, and the load-failure
 * page's retry runs the fetch again.
 */
package com.garravio.brinotra.vipcard;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**商城推荐号ACTIVITY */
public class MallVipStAndStalRefereeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Prefix for the debug lines printed by both success callbacks, so the two requests can be
	 * told apart in the log.
	 */
	private static final String TAG = "======== MallVipRefereeActivity ========\n";

	/** 推荐号码输入框 */
	private EditText vipCardNumEdit;
	/** 保存按钮 */
	private TextView conserve;
	/** 卡号MSG */
	private TextView cardNumText;
	/** 未填推荐号LIN */
	private LinearLayout notFillLin;
	/** 已填推荐号LIN */
	private LinearLayout filledLin;
	/** 推荐号 */
	private String refereeNum;
	/**页面标题*/
	private Header header;
	/**加载失败页面*/
	private LoadingView loadingPage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getViews must run before getRefereeNum, because the fetch callbacks use loadingPage and
		// the two layouts that getViews binds.
		setContentView(R.layout.mall_vip_referee);

		/* 获取控件 */
		getViews();
		/* 获取推荐号 */
		getRefereeNum();
		setOnClickListener();
		
	}

	/**方法介绍：得到当前页面的控件*/
	private void getViews() {
		header = (Header) findViewById(R.id.header);
		notFillLin = (LinearLayout) findViewById(R.id.not_fill_referee_lin);
		filledLin = (LinearLayout) findViewById(R.id.filled_referee_lin);
		vipCardNumEdit = (EditText) findViewById(R.id.vip_card_num_edit);
		conserve = (TextView) findViewById(R.id.conserve);
		cardNumText = (TextView) findViewById(R.id.vip_card_filled_num_text);		
		loadingPage = (LoadingView) findViewById(R.id.loadingpage);
		
		header.setHeaderText(R.string.mall_vipst_and_stal_referee_activity_referee);
		//设置加载失败页面点击事件
		loadingPage.setOnLoadFailClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Retry repeats the same fetch; the page is hidden again only if that request gets
				// a response.
				getRefereeNum();
				
			}
		});
	}

	/** 方法介绍：联网，获取推荐号 */
	private void getRefereeNum() {
		/* 准备http map */
		Map<String, String> map = new HashMap<String, String>();

		/* 创建http 对象并 联网 WebAPI 推荐号接口 */
		new WebAPI(this).requestPost(Constant.GET_REFEREE_NUM, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The loading page is hidden on any response, before the result code is checked,
				// so failures also remove it.
				loadingPage.setVisibility(View.GONE);
				Common.println(TAG + "getRefereeNum: " + response);
				try {
					JSONObject jo = new JSONObject(response);
					// A result of 1 counts as success; the payload sits under "d" and the referee
					// number under "re".
					if (CheckCallback.checkHttpResult(MallVipStAndStalRefereeActivity.this, jo) == 1) {
						jo = jo.optJSONObject("d");
						// optString gives "" when "re" is absent, so a missing value shows the
						// entry form rather than failing.
						refereeNum = jo.optString("re");
						initViews();
					} else {
						loadingPage.setMessage(CheckCallback.getMessage(MallVipStAndStalRefereeActivity.this, jo));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null) {
					// Only stops the spinner, leaving the failure page in place for a retry; the
					// error is just printed.
					loadingPage.setShowLoading(false);
					Common.println("error: " + error.getMessage());
				}
			}
		});
	}

	/** 初始化控件显示 */
	private void initViews() {
		// An empty number means no referee yet; for example "1024" shows the filled layout with
		// the text "NO.1024".
		if (refereeNum.equals("")) {
			notFillLin.setVisibility(View.VISIBLE);
			filledLin.setVisibility(View.GONE);
		} else {
			notFillLin.setVisibility(View.GONE);
			filledLin.setVisibility(View.VISIBLE);
			cardNumText.setText("NO." + refereeNum);
		}
	}

	/** 方法介绍：设置监听 */
	private void setOnClickListener() {
		/* 新 BACK 设置监听 */
		header.setLeftClickListener(this);
		/* 保存按钮设置监听 */
		conserve.setOnClickListener(this);
	}

	/** 方法介绍：监听回调函数 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// new_back is the id of the header's left button that setLeftClickListener registers.
		if (id == R.id.new_back) {			
			finish();
		} else if (id == R.id.conserve) {
			/* 获得VIP卡 */
			refereeNum = vipCardNumEdit.getText().toString();
			/* 判断VIP卡是否为空 */
			if (refereeNum == null || refereeNum.equals(""))
			{
				// The field's text overwrites refereeNum before this check; an empty entry gets
				// focus and an inline error, and no request is sent.
				vipCardNumEdit.requestFocus();
				vipCardNumEdit.setError(getResources().getString(R.string.mall_vipst_and_stal_referee_activity_referee_card_not_null));
			} else { // VIP卡不为空向服务器传送VIP卡
				addRefereeNum();
			}
		}
	}

	/**
	 * 方法介绍：联网，向服务器发推荐号,并提示结果
	 */
	private void addRefereeNum() {
		/* 准备http map */
		Map<String, String> map = new HashMap<String, String>();
		// The typed number goes out under "recommender"; the map holds no other fields.
		map.put("recommender", refereeNum);

		/*上传用户行为*/
		Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.MallRefereeAddBtn, getLocalClassName());
		
		/* 创建http 对象并 联网 WebAPI 推荐号接口 */
		WebAPI.getInstance(this).requestPost(Constant.ADD_REFEREE_NUM, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				loadingPage.setVisibility(View.GONE);
				
				Common.println(TAG + "addRefereeNum: " + response);
				try {
					JSONObject jo = new JSONObject(response);
					if (CheckCallback.checkHttpResult(MallVipStAndStalRefereeActivity.this, jo) == 1) {
						
						// On success the server's "_e" text is shown as the toast, then the screen
						// closes without setting a result.
						Toast.makeText(MallVipStAndStalRefereeActivity.this, jo.optString("_e"), Toast.LENGTH_SHORT).show();
						finish();
					} else {
						// On a failed result the screen stays open and the server's message goes
						// to loadingPage.
						loadingPage.setMessage(CheckCallback.getMessage(MallVipStAndStalRefereeActivity.this, jo));						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null) {
					loadingPage.setShowLoading(false);
					Common.println("error: " + error.getMessage());
				}
			}
		});
	}

}
