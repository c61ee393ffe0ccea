/*
 * Lists sale tickets requested with "t" set to "3" through PullToRefresh, and binds each row with
 * MySaleTicketsAdapter. Tapping a row opens MySaleTicketsActivity for that row's cid. Setup runs
 * in onActivityCreated, because it needs both the inflated view and the host activity.
 */
package com.garravio.brinotra.user.sale;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MySaleTicketsAlreadyFragment extends Fragment{
	
	private View view;
	private LinearLayout lin;
	private ArrayList<JSONObject> arrayList;
	private MySaleTicketsAdapter mAdapter;
	private Activity mActivity;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.my_customers_list, container, false);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mActivity = getActivity();
		
		getViews();
	}
	
	
	
	private void getViews() {
		
		lin = (LinearLayout) view.findViewById(R.id.lin);
		
		// Clears lin so a repeated setup does not stack a second list.
		lin.removeAllViews();
		
		
		
		
		arrayList = new ArrayList<JSONObject>();
		
		mAdapter = new MySaleTicketsAdapter(mActivity, arrayList, 1);

		Map<String, String> map = new HashMap<String, String>();
		map.put("t", "3");
		
		 PullToRefresh pullToRefresh = new PullToRefresh(mActivity);
		 
		 // The returned list view is a local that shadows the view field.
		 View view = pullToRefresh.getView(Constant.GET_SALE_TICKETS_LIST, map, arrayList, mAdapter, new PullToRefresh.IPullToRefreshListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				
				// arg2 is the row position, looked up in whatever arrayList points to when the
				// click happens.
				JSONObject jsonObject = arrayList.get(arg2);
				
				Intent intent = new Intent(mActivity, MySaleTicketsActivity.class);
				int cid = jsonObject.optInt("cid");
				intent.putExtra("cid", cid);
				// Started from the activity, so request code 1000 is returned to the activity's
				// onActivityResult.
				mActivity.startActivityForResult(intent, 1000);
			}
			
			@Override
			public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> mArrayList) {
				
				// Points arrayList at the list PullToRefresh delivered last, which onItemClick
				// then reads.
				arrayList = mArrayList;
			}
		});
		 
		lin.addView(view);
	}
}
