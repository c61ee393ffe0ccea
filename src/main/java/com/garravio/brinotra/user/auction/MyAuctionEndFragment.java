/*
 * Shows the ended-auctions tab. The fragment inflates its layout and shows a loading dialog. It
 * then builds a PullToRefresh list view bound to MyAuctionEndFragmentAdapter and adds it to a
 * LinearLayout in that layout. The dialog is dismissed only in the listener's onDataLoaded
 * callback, so it stays up until that callback runs.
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
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyAuctionEndFragment extends Fragment {

	private Activity mActivity;
	private View view;
	private LinearLayout lin;
	private MyAuctionEndFragmentAdapter mAdapter;
	private ArrayList<JSONObject> mArrayList;
	private LoadingDialog mDialog;
	
	/**
	 * 创建View
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		// Inflated with no parent, so the root's layout params from XML are not applied; the
		// Activity is cached for getViews.
		view = LayoutInflater.from(mActivity).inflate(R.layout.my_auction_end_fragment, null);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mDialog = new LoadingDialog();
		mDialog.progressDialogShow(mActivity);
		// onActivityCreated runs after onCreateView, so view is already set when getViews looks up
		// the container.
		getViews();
	}

	private void getViews() {
		lin = (LinearLayout) view.findViewById(R.id.my_auction_end_fragment_lin);
		
		Map<String, String> map = new HashMap<String, String>();
		mArrayList = new ArrayList<JSONObject>();
		mAdapter = new MyAuctionEndFragmentAdapter(mActivity, mArrayList);
		// mArrayList is passed by reference to both the adapter and PullToRefresh, along with an
		// empty parameter map.
		View v = new PullToRefresh(mActivity).getView("", map, mArrayList, mAdapter, new PullToRefresh.IPullToRefreshListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				
			}
			@Override
			public void onDataLoaded(JSONObject json, ArrayList<JSONObject> list) {
				mArrayList = list;
				mDialog.progressDialogDismiss();
			}
		});
		lin.addView(v);
	}
	
}
