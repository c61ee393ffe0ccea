/*
 * Shows a pull-to-refresh list of group-buy deals filtered by the "cid" and "scid" arguments,
 * which are sent as request parameters with "sh" fixed at "0". The view is inflated in
 * onCreateView, and onActivityCreated then reads the arguments and builds the list. Each time data
 * loads, the list reference used for item clicks is replaced and the adapter's one-second refresh
 * is started.
 */
package com.garravio.brinotra.groupon;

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
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GrouponFragmentV2 extends Fragment {
	
	private View view;
	
	private LinearLayout lin;
	
	private GrouponListAdapter mAdapter;
	
	private Activity mActivity;
	
	private ArrayList<JSONObject> arrayList;
	
	/**
	 * Stays 0 when the argument is absent, and 0 is still sent as "0".
	 */
	private int cid = 0;
	
	private int scid = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.groupon_fragment_v2, null);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mActivity = getActivity();
		
		// getArguments() is dereferenced directly, so arguments must be set before this fragment
		// is attached.
		cid = getArguments().getInt("cid", 0);
		scid = getArguments().getInt("scid", 0);
		
		Common.println("cid:"+cid+":scid:"+scid);
		
		getViews();
	}
	
	private void getViews(){
		lin = (LinearLayout) view.findViewById(R.id.lin);
		
		arrayList = new ArrayList<JSONObject>();
		// Passing false lets the adapter show the entrance image on row 0 when Common.getMid
		// returns "46".
		mAdapter = new GrouponListAdapter(mActivity, arrayList, false);

		Map<String, String> map = new HashMap<String, String>();
		map.put("cid", cid+"");
		map.put("scid", scid+"");
		// cid and scid are sent as decimal strings, for example 12 becomes "12".
		map.put("sh", "0");
		
		PullToRefresh pullToRefresh = new PullToRefresh(mActivity);
		View v = pullToRefresh.getView(Constant.GET_GROUPONDETAILSLIST_V2, 
									   map, 
									   arrayList, 
									   mAdapter, 
									   new PullToRefresh.IPullToRefreshListener() {
										
										@Override
										public void onItemClick(AdapterView<?> parent, View view, int pos,
												long id) {
											// optInt gives 0 when the row has no "id".
											int groupID = arrayList.get(pos).optInt("id");
											Intent intent = new Intent(mActivity, GrouponDetailsActivity.class);
											intent.putExtra("gid", groupID);
											startActivity(intent);
										}

										@Override
										public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> dataList) {
											arrayList = dataList;
											// Starts the adapter's repeating redraw so the
											// countdown timers in the rows advance each second.
											mAdapter.start();
										}
									});
		
		lin.addView(v);
	}
	
}
