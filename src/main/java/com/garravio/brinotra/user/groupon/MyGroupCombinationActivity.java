/*
 * Shows one groupon combination, picked by the "cid" intent extra, together with its list of
 * tickets. onCreate finds views and wires clicks, then getData posts the cid and hands the reply
 * to setData. setData fills the header fields, keeps the groupon id gid for later clicks and
 * rebuilds one row per ticket in setTickecsList. The header's right button leads through a confirm
 * dialog to the refund reason screen; when that returns REFUND_REASON, this screen passes the same
 * result to its own caller and loads again. Until the first successful reply gid is still 0, so
 * the name and refund clicks would send 0.
 */
package com.garravio.brinotra.user.groupon;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.groupon.DetailsActivity_v2;
import com.garravio.brinotra.groupon.GrouponDetailsActivity;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.GrouponStatusUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.webview.GrouponWebViewActivity;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**   
 * 我的团购套餐详情<br>    
 */ 

public class MyGroupCombinationActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Covers the page while loading; tapping it after a failure calls getData again.
	 */
	private LoadingView mLoadingView;
	private Header mHeader;
	private TextView name,tickets,details,valid;
	private LinearLayout tickecs_lin;
	private RelativeLayout refund;
	private ImageLoader mImageLoader;
	
	
	/**
	 * cid comes from the launching intent (0 when missing) and is sent on every load and refund
	 * request; gid is only known after setData succeeds.
	 */
	private int cid,gid;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_group_combination);
		mImageLoader = DownImage.getInstance(this).getImageLoader();
		cid = getIntent().getIntExtra("cid", 0);
		getView();
		setOnClickListener();
		// Views and listeners must exist before getData, since the reply writes straight into
		// them.
		getData();
	}
	
	/**findview*/
	private void getView(){
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setRightText(R.string.my_group_combination_activity_apply_refund);
		mHeader.setHeaderText(R.string.my_group_combination_activity_group);
		
		name = (TextView) findViewById(R.id.name);
		tickets = (TextView) findViewById(R.id.tickets);
		details = (TextView) findViewById(R.id.details);
		valid = (TextView) findViewById(R.id.valid);
		tickecs_lin = (LinearLayout) findViewById(R.id.tickets_lin);
		
		refund = (RelativeLayout) findViewById(R.id.refund);
		
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
		
	}
	
	/**set OnClickListener*/
	private void setOnClickListener(){
		
		mHeader.setLeftClickListener(this);
		mHeader.setRightClickListener(this);
		name.setOnClickListener(this);
		refund.setOnClickListener(this);
	}

	
	/**获取套餐信息*/
	private void getData(){
		// Each call, retries included, turns the spinner on; a network error only turns it off and
		// leaves the retry tap available.
		mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("cid", cid+ "");
		WebAPI.getInstance(this).requestPost(Constant.GET_GROUPON_COMBINATION, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				setData(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mLoadingView.setShowLoading(false);
			}
		});
	}
	
	/**显示套餐信息*/
	private void setData(String str){
		Common.println(str);
		try {
			// The loading cover is hidden for any reply that parses, whatever its result code.
			mLoadingView.setVisibility(View.GONE);
			JSONObject jsonObject = new JSONObject(str);
			// A code of 1 is taken as success; any other code puts the server's message on the
			// loading view.
			int code = CheckCallback.checkHttpResult(this, jsonObject);
			if (code == 1) {
				// From here jsonObject is the nested "d" payload. Its own "d" field, read below as
				// the validity text, is a different value from this outer key.
				jsonObject = jsonObject.optJSONObject("d");
				name.setText(jsonObject.optString("t"));
				gid = jsonObject.optInt("gid");
				details.setText(jsonObject.optString("c"));
				valid.setText(jsonObject.optString("d"));
				JSONArray jsonArray = jsonObject.optJSONArray("l");
				// The ticket count comes from the array length, for example three entries give the
				// prefix, then "3", then the unit string.
				tickets.setText(getResources().getString(R.string.my_group_combination_activity_group_buy_ticket)  + jsonArray.length() + getResources().getString(R.string.my_group_combination_activity_sheets));
				
				setTickecsList(jsonArray);
				
			} else {
				mLoadingView.setMessage(CheckCallback.getMessage(MyGroupCombinationActivity.this, jsonObject));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**显示券信息*/
	private void setTickecsList(JSONArray jsonArray){
		// Old rows are cleared first, so a reload after a refund replaces the list instead of
		// appending to it.
		tickecs_lin.removeAllViews();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			View view = LayoutInflater.from(this).inflate(R.layout.my_group_combination_item, null);
			// The row keeps its ticket JSON as its tag; the row click reads that ticket's own
			// "cid", not the activity's cid.
			view.setTag(jsonObject);
			NetworkImageView img = (NetworkImageView) view.findViewById(R.id.img);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView status = (TextView) view.findViewById(R.id.status);
			TextView time = (TextView) view.findViewById(R.id.time);
			
			name.setText(jsonObject.optString("n"));
			
			int pt = jsonObject.optInt("pt");
			int s = jsonObject.optInt("s");
			String pn = jsonObject.optString("pn");
			String sn = jsonObject.optString("sn");
			String et = jsonObject.optString("et");
			String ut = jsonObject.optString("ut");
			
			GrouponStatusUtil gsu = new GrouponStatusUtil(this);
			// GrouponStatusUtil decides the status text from pt, s, pn and sn; only the colour and
			// the time line are adjusted below.
			gsu.setTextInfo(status, pt, s, pn, sn);
			
			// The default line is the validity end date; for pt 0 and s 2 it is replaced by the
			// use date.
			time.setText(getResources().getString(R.string.my_group_combination_activity_valid_period)  + Common.formatDateTime(et, "yyyy/MM/dd"));
			
			if(pt == 0){
				if(s == 1){		//未使用
					
					status.setTextColor(getResources().getColor(R.color.green_text));
				}else if(s == 2){	//已使用
					
					time.setText(getResources().getString(R.string.my_group_combination_activity_use_time)  + Common.formatDateTime(ut, "yyyy/MM/dd"));
				}
			}else{
				// Any single ticket with a non-zero pt hides the refund button, and nothing here
				// shows it again, so it stays hidden on later reloads. INVISIBLE keeps its space
				// in the header.
				mHeader.setRightVisibility(View.INVISIBLE);		//pt 非零时隐藏申请退款
			}
			
			//设置图片
			String imgURL = jsonObject.optString("p");
			// The URL is stored as the image's tag so the click handler can open that picture full
			// size.
			img.setTag(imgURL);
			DownImage.getInstance(this).batchDownloadImg(mImageLoader, img, imgURL, 40, 40);
			//设置图片大图查看
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.ShowBigPicAdd, getLocalClassName());
					DownImage.getInstance(MyGroupCombinationActivity.this).viewPhotos(v.getTag());
				}
			});
			
			//标记跳转
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					JSONObject jsonObject = (JSONObject) v.getTag();
					Intent intent = new Intent(MyGroupCombinationActivity.this,MyGrouponTicketsActivity.class);
					intent.putExtra("cid", jsonObject.optInt("cid"));
					startActivity(intent);
				}
			});
			tickecs_lin.addView(view);
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.new_back){
			this.finish();
		}
		//申请退款按钮事件
		else if(v.getId() == R.id.new_share){
			// Choosing continue (callback type 1) opens the refund reason screen for this cid with
			// request code 1000; the other choice does nothing.
			new LoadingDialog().alertDialogCallback(this, getResources().getString(R.string.my_group_combination_activity_prompt)  , getResources().getString(R.string.my_group_combination_activity_not_support_single_sheet_refund), getResources().getString(R.string.my_group_combination_activity_continue), getResources().getString(R.string.my_group_combination_activity_not_refund), new LoadingDialog.CallbackListener() {
				@Override
				public void callback(int type) {
					if(type == 1){
						Intent intent = new Intent(MyGroupCombinationActivity.this,MyRefundReasonActivity.class);
						intent.putExtra("cid",cid);
						startActivityForResult(intent, 1000);
					}
				}
			});
		}
		//团购商品事件
		else if(v.getId() == R.id.name){
			Intent intent = new Intent();
			
			//判断是新版还是旧版
			if(ReleaseConfig.isOldGroupon(this)){
				intent.setClass(this, DetailsActivity_v2.class);
			}else{
				 intent.setClass(this, GrouponDetailsActivity.class);
			}
			intent.putExtra("gid", gid);
			startActivity(intent);
		}
		else if(v.getId() == R.id.refund){
			 Intent intent = new Intent();
			 intent.setClass(this, GrouponWebViewActivity.class);
			 // The web view gets this screen's class name as preActivity along with gid.
			 intent.putExtra("preActivity", this.getLocalClassName());
			 intent.putExtra("gid", gid);
			 startActivity(intent);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, so REFUND_REASON from any screen started here triggers
		// the pass-up and reload.
		if(resultCode == MyRefundReasonActivity.REFUND_REASON){
			setResult(MyRefundReasonActivity.REFUND_REASON);
			getData();
		}
	}
}
