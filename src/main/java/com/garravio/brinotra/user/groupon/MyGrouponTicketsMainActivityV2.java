/*
 * Shows the user's group-buy tickets as one pull-to-refresh list fetched from
 * GET_GROUPON_TICKETS_LIST with t set to 1, and opens a detail screen for a tapped row. onCreate
 * reads the isFromGrouponPay extra, builds the header, list storage and adapter in getViews, then
 * asks PullToRefresh for the list view in getData and adds it to lin. The header back button and
 * the hardware back key follow one rule. If the activity was reached from groupon pay, they open
 * the main activity with the startMainActivity and gotoUser flags set; otherwise the activity
 * finishes.
 */
package com.garravio.brinotra.user.groupon;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的团购券列表界面，
 * gt为1时进入组合团票详情，否则进入团购券详情
 */
public class MyGrouponTicketsMainActivityV2 extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "======== MyGrouponTicketsMainActivityV2 ========";
	private Header header;
	private LinearLayout lin;
	private LoadingView loadingPage;
	private MyGrouponTicketsListAdapterV2 adapter;
	private ArrayList<JSONObject> arrayList;
	/**
	 * Holds the gt of the last tapped row and stays -1 until then, which is the value logged in
	 * getViews.
	 */
	private int gt = -1;
	public static final int UNUSED_REFUND = 3000;
	private boolean isFromGrouponPay = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_groupon_tickets_main_v3);
		// Defaults to false when the extra is absent, so back then simply finishes.
		isFromGrouponPay = getIntent().getBooleanExtra("isFromGrouponPay", false);
		// getViews has to come first because getData uses the arrayList, adapter, lin and
		// loadingPage it sets up.
		getViews();
		getData();
	}

	public void getViews() {
		Common.println(TAG + " getViews  gt:" + gt);
		header = (Header) findViewById(R.id.header);
		header.setLeftClickListener(MyGrouponTicketsMainActivityV2.this);
		header.setHeaderText(R.string.my_groupon_tickets_main_activity_v2_my_group_buy_tickets);
		lin = (LinearLayout) findViewById(R.id.lin);
		arrayList = new ArrayList<JSONObject>();
		loadingPage = (LoadingView) findViewById(R.id.loadingpage);
		adapter = new MyGrouponTicketsListAdapterV2(this, arrayList, 1);
		loadingPage.setVisibility(View.VISIBLE);
		loadingPage.setOnLoadFailClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getData();
			}
		});
	}

	private void getData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("t", 1 + "");
		View view = new PullToRefresh(this).getView(Constant.GET_GROUPON_TICKETS_LIST, map, arrayList, adapter, new PullToRefresh.IPullToRefreshListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 indexes arrayList, which onDataLoaded replaces with the list PullToRefresh
				// loaded, so the row is read from the latest data.
				final JSONObject jsonObject = arrayList.get(arg2);
				gt = jsonObject.optInt("gt");
				Common.println(TAG + " onItemClick gt:" + gt + "\n" + jsonObject);
				Intent intent;
				// gt 1 opens the combination screen; every other value, including a missing gt
				// read as 0 by optInt, opens the ticket detail; both pass the row's cid.
				if (gt == 1) {
					//组合团票
					intent = new Intent(MyGrouponTicketsMainActivityV2.this, MyGrouponTicketsCombinationActivity.class);
					intent.putExtra("cid", jsonObject.optInt("cid"));
					startActivity(intent);
				} else {
					//团购券
					intent = new Intent(MyGrouponTicketsMainActivityV2.this, MyGrouponTicketsActivityV2.class);
					intent.putExtra("cid", jsonObject.optInt("cid"));
					startActivity(intent);
				}
			}
			
			@Override
			public void onDataLoaded(JSONObject jsonObject,ArrayList<JSONObject> mArrayList) {
				loadingPage.setVisibility(View.GONE);
				arrayList = mArrayList;
				Common.println(TAG + " onDataLoaded\n一级界面：" + arrayList);
			}
		});
		lin.addView(view);
	}
	

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.new_back){
			if(isFromGrouponPay){
				Bundle bundle = new Bundle();
				bundle.putBoolean("startMainActivity", true);
				bundle.putBoolean("gotoUser", true);
				Common.startMainActivity(this, bundle);
			} else{
				finish();
			}
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			if(keyCode == KeyEvent.KEYCODE_BACK){
				if(isFromGrouponPay){
					Bundle bundle = new Bundle();
					bundle.putBoolean("startMainActivity", true);
					bundle.putBoolean("gotoUser", true);
					Common.startMainActivity(this, bundle);
				}else{ 
					finish();
				}
			}
		// The back event is still passed to super.onKeyDown after the branch above.
		return super.onKeyDown(keyCode, event);
	}
}
