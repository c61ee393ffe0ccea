/*
 * Lists the user's successful auctions. onCreateView only inflates the layout; onActivityCreated
 * then finds the views, makes the button finish the host activity, and starts loading. getData
 * gives a new empty list and adapter to PullToRefresh, which builds the list view, fetches
 * GET_MY_AUCTION_LIST with no parameters and reports each load through onDataLoaded. That callback
 * hides the loading view and shows or hides the empty-state panel.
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
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @ClassName: MyAuctionSuccessfulFragment
 * @Description: (拍卖成功页面)
 */

public class MyAuctionSuccessfulFragment extends Fragment {
	private Activity mActivity;
	private View view;
	private LoadingView mLoadingView;
	private LinearLayout recordLin,noDataLin;
	private ArrayList<JSONObject> mArrayList;
	private MyAuctionSuccessfulFragmentAdapter mAdapter;
	private TextView gotoAuctionListBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		// Inflated with no parent; the root is kept in a field because getViews searches it later,
		// after the activity is created.
		view = LayoutInflater.from(mActivity).inflate(
				R.layout.my_auction_successful_fragment, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getViews();
		setOnClickListener();
		getData();

	}

	private void getViews() {
		recordLin = (LinearLayout) view.findViewById(R.id.my_auction_successful_fragment_lin);
		noDataLin = (LinearLayout) view.findViewById(R.id.my_auction_successful_fragment_no_data_lin);
		gotoAuctionListBtn = (TextView) view.findViewById(R.id.my_auction_successful_fragment_goto_auction_list_btn);
		mLoadingView = (LoadingView) view.findViewById(R.id.my_auction_successful_fragment_loadingpage);
	}

	private void setOnClickListener() {
		gotoAuctionListBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
	}

	private void getData() {
		mLoadingView.setShowLoading(true);

		Map<String, String> map = new HashMap<String, String>();
		// A new list and adapter are made on each call; the adapter reads from this same list
		// instance.
		mArrayList = new ArrayList<JSONObject>();
		mAdapter = new MyAuctionSuccessfulFragmentAdapter(mActivity, mArrayList);
		View view = new PullToRefresh(mActivity).getView(
				Constant.GET_MY_AUCTION_LIST, map, mArrayList,
				mAdapter, new PullToRefresh.IPullToRefreshListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {
					}

					@Override
					public void onDataLoaded(JSONObject jsonObj,
							ArrayList<JSONObject> arraylist) {
						mLoadingView.setVisibility(View.GONE);
						// setData then checks the list that PullToRefresh reports instead of the
						// one passed in.
						mArrayList = arraylist;
						
						setData();
						
					}
				});

		// The view built by PullToRefresh is added into the record container, so each call to
		// getData adds one more view.
		recordLin.addView(view);

	}

	private void setData() {
		
		// A null or empty result shows the no-data panel; any rows hide it again.
		if(mArrayList == null || mArrayList.size() == 0){
			noDataLin.setVisibility(View.VISIBLE);
		}else{
			noDataLin.setVisibility(View.GONE);
		}
	}

}
