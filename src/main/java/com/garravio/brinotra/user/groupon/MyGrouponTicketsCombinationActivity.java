/*
 * Lists the coupons that belong to a combined group buy, given by the "cid" intent extra, and
 * opens the single-coupon screen for a tapped entry. PullToRefresh handles the request and the
 * list; this activity gives it an endpoint, the cid parameter, a list, an adapter and a listener.
 * onDataLoaded replaces arrayList with the list that PullToRefresh reports, and taps read items
 * back from it by position.
 */
package com.garravio.brinotra.user.groupon;

import android.content.Intent;
import android.os.Bundle;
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
 * 组合团购券-列表界面
 */
public class MyGrouponTicketsCombinationActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "======== " + MyGrouponTicketsCombinationActivity.class.getSimpleName() + " ========\n";
	private Header header;
	private LinearLayout lin;	
	private LoadingView loadingPage;
	private ArrayList<JSONObject> arrayList;
	private MyGrouponTicketsListAdapterV2 adapter;
	/**
	 * Stays -1 when the extra is missing, and is then sent as "-1".
	 */
	private int cid = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_groupon_tickets_main_v3);

		getViews();
		// Must run before getData so the request carries the real cid.
		getIntentData();
		getData();
		setOnClickListener();
	}

	private void getViews() {
		header = (Header) findViewById(R.id.header);
		header.setHeaderText(R.string.my_groupon_tickets_combination_activity_combination_group_buy_tickets);
		lin = (LinearLayout) findViewById(R.id.lin);
		loadingPage = (LoadingView)findViewById(R.id.loadingpage);
		loadingPage.setVisibility(View.VISIBLE);
		loadingPage.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
	}

	private void getIntentData() {
		cid = getIntent().getIntExtra("cid", -1);
	}

	private void getData(){
		// Each call starts with a new list and adapter and appends another PullToRefresh view to
		// lin, including calls from the retry handler.
		arrayList = new ArrayList<>();
		adapter = new MyGrouponTicketsListAdapterV2(this, arrayList, 2);
		Map<String, String> map = new HashMap<String, String>();
		map.put("cid", "" + cid);
		PullToRefresh pullToRefresh = new PullToRefresh(this);
		View view = pullToRefresh.getView(Constant.GET_GROUPON_COMBINATION, map, arrayList, adapter, mPullToRefreshListener);
		lin.addView(view);
	}

	/**
	 * 设置OnClickListener事件
	 */
	private void setOnClickListener() {
		header.setLeftClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.new_back) {
			finish();
		}
	}

	private PullToRefresh.IPullToRefreshListener mPullToRefreshListener = new PullToRefresh.IPullToRefreshListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// The position is used directly as an index into arrayList, which onDataLoaded points
			// at the loaded items.
			JSONObject jsonObject = arrayList.get(arg2);
			Intent intent = new Intent(MyGrouponTicketsCombinationActivity.this, MyGrouponTicketsActivityV2.class);
			// This "cid" is the single coupon's id, read from the item, not the combination id
			// held in the field.
			intent.putExtra("cid", jsonObject.optInt("cid"));
			startActivity(intent);
		}

		@Override
		public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> mArrayList) {
			// Hides the loading page once data arrives; it has been visible since getViews.
			loadingPage.setVisibility(View.GONE);
			arrayList = mArrayList;
			Common.println(TAG + " onDataLoaded" + "\n组合团购券列表界面：" + arrayList);
		}
	};
}
