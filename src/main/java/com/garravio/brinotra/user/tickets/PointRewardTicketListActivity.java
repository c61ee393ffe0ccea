/*
 * Shows the point reward tickets in a PullToRefresh list over
 * Constant.VIP_PREFERENTIAL_TICKETS_LIST, sent with no parameters. getView sets the title and a
 * back arrow that finishes the activity. getData builds a new list, adapter and list view and adds
 * the view to lin. Rows are display only, since onItemClick does nothing.
 */
package com.garravio.brinotra.user.tickets;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 积分奖票列表Activity
 */
public class PointRewardTicketListActivity extends BaseActivity {
	private Header header;
	private LinearLayout lin;
	private ArrayList<JSONObject> arrayList;
	private PointRewardTicketAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.point_reward_ticket_main);
		// getView runs first so lin exists when getData adds the list view to it.
		getView();
		getData();
	}

	private void getView() {
		header = (Header) findViewById(R.id.point_reward_ticket_header);
		lin = (LinearLayout) findViewById(R.id.point_reward_ticket_lin);
		header.setHeaderText(R.string.point_reward_ticket_list_activity_score_return_tickets);
		header.setLeftClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void getData() {
		arrayList = new ArrayList<JSONObject>();
		adapter = new PointRewardTicketAdapter(this, arrayList);
		PullToRefresh pullToRefresh = new PullToRefresh(this);

		// Uses PullToRefresh.getView, not the getViewNoPaging call of the coupon lists, with an
		// empty parameter map.
		View view = pullToRefresh.getView(Constant.VIP_PREFERENTIAL_TICKETS_LIST, new HashMap<String, String>(), arrayList, adapter, new PullToRefresh.IPullToRefreshListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}

			@Override
			public void onDataLoaded(JSONObject t, ArrayList<JSONObject> mArrayList) {
				// Keeps the field pointing at the list PullToRefresh filled.
				arrayList = mArrayList;
			}
		});
		lin.addView(view);
	}
}
