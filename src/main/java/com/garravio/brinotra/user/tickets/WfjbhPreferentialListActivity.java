/*
 * Lists preferential tickets from Constant.VIP_PREFERENTIAL_TICKETS_LIST in a PullToRefresh view
 * whose rows toggle on tap. The adapter receives a click listener that reads the row position from
 * the clicked view's tag, flips that item's "isClicked" flag and redraws. Row taps through
 * onItemClick do nothing, and the header's back arrow finishes the activity.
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券列表
 *
 */
public class WfjbhPreferentialListActivity extends BaseActivity {
	private Header header;
	private LinearLayout lin;
	private ArrayList<JSONObject> arrayList;
	private WfjbhPreferentialListAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wfjbh_preferential_list_main);
		getView();
		getData();
	}

	private void getView() {
		header = (Header) findViewById(R.id.wfjbh_preferential_list_header);
		lin = (LinearLayout) findViewById(R.id.wfjbh_preferential_list_lin);
		header.setHeaderText(R.string.wfjbh_preferential_list_activity_preferential_tickets);
		header.setLeftClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	
	private void getData() {
		arrayList = new ArrayList<JSONObject>();
		adapter = new WfjbhPreferentialListAdapter(this, arrayList, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag must hold the position as text; a tag that is not an integer throws
				// NumberFormatException.
				int position=Integer.parseInt(v.getTag().toString());
				JSONObject   data= arrayList.get(position);
				try {
					// optBoolean gives false when the key is absent, so the first tap sets it to
					// true and the next sets it back to false.
					data.put("isClicked",!data.optBoolean("isClicked"));
					// Removing and reinserting the same object at position keeps the order
					// unchanged before notifyDataSetChanged redraws.
					arrayList.remove(position);
					arrayList.add(position,data);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		Map<String, String> param=new HashMap<String, String>();
		PullToRefresh pullToRefresh = new PullToRefresh(this);
		View view = pullToRefresh.getView(Constant.VIP_PREFERENTIAL_TICKETS_LIST,param,arrayList, adapter, new PullToRefresh.IPullToRefreshListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			}
			@Override
			public void onDataLoaded(JSONObject t, ArrayList<JSONObject> mArrayList) {
				// Repoints the field to the loaded list, which the toggle listener above indexes
				// by position.
				arrayList = mArrayList;
			}
		});
		lin.addView(view);
	}
}
