/*
 * Lists the user's queue tickets. getList builds a PullToRefresh view over
 * Constant.GET_MY_QUEUE_LIST and puts it in lin, and tapping a row opens
 * MyFoodQueueDetailsActivityV2 for that row's sid and tid. When the details screen returns
 * QUEUE_DETAILS with intent data, a non-empty tid removes the matching rows locally, and a missing
 * or empty tid rebuilds the whole list.
 */
package com.garravio.brinotra.user.food;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

public class MyFoodQueueListActivityV2 extends BaseActivity implements View.OnClickListener {

	private Header mHeader;
	private LinearLayout lin;
	private ArrayList<JSONObject> list;
	private MyFoodQueueListAdapterV2 mAdapter;
	private PullToRefresh pullToRefresh ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_food_queue_list_activity_v2);

		getViews();
		setAdapter();
		getList();
	}

	private void getViews() {

		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText(R.string.my_food_queue_list_activity_v2_header_text);
		
		lin = (LinearLayout) findViewById(R.id.lin);

		mHeader.setLeftClickListener(this);
	}
	/**
	 * Must run before getList, which clears list and hands both list and mAdapter to
	 * PullToRefresh.
	 */
	private void setAdapter() {
		list = new ArrayList<JSONObject>();
		mAdapter = new MyFoodQueueListAdapterV2(this, list);
	}


	private void getList() {
		list.clear();
		// Removes the previous PullToRefresh view, so a reload replaces it instead of stacking a
		// second one in lin.
		lin.removeAllViews();
        pullToRefresh = new PullToRefresh(this);
		View view = pullToRefresh.getView(Constant.GET_MY_QUEUE_LIST, new HashMap<String, String>(), list, mAdapter,  new PullToRefresh.IPullToRefreshListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(MyFoodQueueListActivityV2.this, MyFoodQueueDetailsActivityV2.class);
				intent.putExtra("sid", list.get(position).optInt("sid"));
				intent.putExtra("tid", list.get(position).optString("tid"));
				// QUEUE_DETAILS must match the result code checked in onActivityResult.
				startActivityForResult(intent, MyFoodQueueDetailsActivityV2.QUEUE_DETAILS);
			}
			@Override
			public void onDataLoaded(JSONObject jObj,
									 ArrayList<JSONObject> mArrayList) {
				// list now refers to the list PullToRefresh filled, so item clicks and
				// modifyOrderStatus read rows from that one.
				list = mArrayList;
			}
		});
		lin.addView(view);

	}
	
	private void modifyOrderStatus(String tid){
		
		// Removes rows whose tid equals the returned one, then shows the empty state when no rows
		// remain.
		for(int i = 0; i < list.size(); i++){
			
			JSONObject jObj = list.get(i);
			if(jObj.optString("tid").equals(tid)){
				
				list.remove(jObj);
			}
		}
		if(list.size() == 0){
			pullToRefresh.setNoData();
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with no intent data is ignored, even when it carries the QUEUE_DETAILS code.
		if(null != data){
			if(resultCode == MyFoodQueueDetailsActivityV2.QUEUE_DETAILS){
				String tid = data.getStringExtra("tid");
				if(null != tid && !tid.equals("")){
					modifyOrderStatus(tid);
				}else{
					getList();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}
}
