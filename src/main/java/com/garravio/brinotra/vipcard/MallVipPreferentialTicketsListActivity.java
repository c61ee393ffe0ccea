/*
 * Shows the member coupon list through PullToRefresh, which is built from the coupon list
 * endpoint, an empty parameter map, a list and an adapter. The view it returns is added to the
 * layout container. The adapter class depends on the mall id: mall 177 gets TicketList2Adapter,
 * and every other mall gets MallVipPreferentialTicketsAdapter. Both adapters are built over the
 * same list that PullToRefresh fills.
 */
package com.garravio.brinotra.vipcard;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.user.preferential.TicketList2Adapter;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MallVipPreferentialTicketsListActivity extends BaseActivity
		implements View.OnClickListener {

	private Header mHeader;
	private LinearLayout lin;

	/**
	 * Declared as BaseAdapter so either adapter type from getViews can be held here.
	 */
	private BaseAdapter mAdapter;// 适配器
	private ArrayList<JSONObject> arrayList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.mall_vip_preferential_tickets_list);

		getViews();

	}

	private void getViews() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText(R.string.mall_vip_preferential_tickets_activity_member_preferential_tickets);
		mHeader.setLeftClickListener(this);
		lin = (LinearLayout) findViewById(R.id.lin);

		arrayList = new ArrayList<JSONObject>();
		// The adapter must exist before getView below is called, because PullToRefresh is handed
		// both the list and this adapter.
		if (Common.checkMall(this) == 177) {
			mAdapter = new TicketList2Adapter(this, arrayList);
		} else {
			mAdapter = new MallVipPreferentialTicketsAdapter(this, arrayList);
		}

		// 提交参数
		Map<String, String> map = new HashMap<String, String>();
		// The map is empty, so this screen adds no request parameters of its own.
		View view = new PullToRefresh(this).getView(Constant.VIP_PREFERENTIAL_TICKETS_LIST, map, arrayList,
				mAdapter, new PullToRefresh.IPullToRefreshListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

					}

					@Override
					public void onDataLoaded(JSONObject result,
							ArrayList<JSONObject> arrayList) {
						// Replaces the field with the list PullToRefresh delivers; nothing else in
						// this class reads the field.
						MallVipPreferentialTicketsListActivity.this.arrayList = arrayList;

					}

				});

		lin.addView(view);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the header's back id is handled, and it closes the screen.
		case R.id.new_back:
			finish();
			break;

		}
	}

}
