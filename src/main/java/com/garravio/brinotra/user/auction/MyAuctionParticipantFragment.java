/*
 * Shows the tab of auctions the user has joined. The fragment inflates its layout. In
 * onActivityCreated it builds a PullToRefresh list for Constant.GET_JOIN_AUCTION_LIST with an
 * empty parameter map, bound to MyAuctionParticipantFragmentAdapter, and adds that list to a
 * LinearLayout.
 */
package com.garravio.brinotra.user.auction;

import android.app.Activity;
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

public class MyAuctionParticipantFragment extends Fragment {

	private Activity mActivity;
	private View view;
	private LinearLayout lin;
	private MyAuctionParticipantFragmentAdapter mAdapter;
	private ArrayList<JSONObject> mArrayList;
	
	/**
	 * 创建View
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		// Inflated with no parent, so the root's layout params from XML are not applied.
		view = LayoutInflater.from(mActivity).inflate(R.layout.my_auction_participant_fragment, null);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so view is set when getViews searches it.
		getViews();
	}

	private void getViews() {
		lin = (LinearLayout) view.findViewById(R.id.my_auction_participant_fragment_lin);
		
		Map<String, String> map = new HashMap<String, String>();
		// The same list object is handed to both the adapter and PullToRefresh.
		mArrayList = new ArrayList<JSONObject>();
		mAdapter = new MyAuctionParticipantFragmentAdapter(mActivity, mArrayList);
		View v = new PullToRefresh(mActivity).getView(Constant.GET_JOIN_AUCTION_LIST, map, mArrayList, mAdapter, new PullToRefresh.IPullToRefreshListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				
			}
			@Override
			public void onDataLoaded(JSONObject json, ArrayList<JSONObject> list) {
				mArrayList = list;
			}
		});
		lin.addView(v);
	}
	
}
