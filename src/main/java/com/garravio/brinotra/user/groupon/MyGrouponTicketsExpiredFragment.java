/*
 * Shows a paged list of group-buy tickets requested with type "t" = 2, and opens a detail screen
 * when a row is tapped. onActivityCreated wires the views, builds the adapter over mList and
 * fetches page 1. getData posts the page request and passes the reply to setData, which appends
 * rows to mList, the same list the adapter reads. onScroll records the last visible position, and
 * onScrollStateChanged uses it with isUpData to request the next page once the footer comes into
 * view; pi is the page cursor those two methods share.
 */
package com.garravio.brinotra.user.groupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGrouponTicketsExpiredFragment extends Fragment implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	/**
	 * Host activity, captured in onActivityCreated; it is the context for inflation, requests and
	 * launching detail screens.
	 */
	private Activity mActivity;
	private LoadingView mLoadingView;
	private ListView mListView;
	private MyGrouponTicketsListAdapter mAdapter;
	private List<JSONObject> mList;

	// 用于记录上拉，是否还可以更新
	private boolean isUpData = true;
	// listview中最后一项的索引
	private int visibleLastIndex = 0;
	// 加载更多时的view
	private View listviewFooter;
	/**
	 * Load-more spinner inside the footer; it is shown when a next-page request starts and hidden
	 * again in setData.
	 */
	private View loading;
	// 页数
	private int pi = 1;
	// 每页条数
	private int ps = 10;
	// 主View
	private View view;

	/**
	 * Request code for detail screens opened from this list. Because the launch goes through the
	 * activity, the result is delivered to the host activity's onActivityResult.
	 */
	public static final int EXPIRED_REFUND = 2000;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must come first, because getViews, setAdapter and getData all use mActivity; view is
		// already set since onCreateView runs earlier in the fragment lifecycle.
		this.mActivity = getActivity();
		getViews();
		setAdapter();
		getData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.my_groupon_tickets_list, container,
				false);
		return view;
	}

	private void getViews() {
		listviewFooter = LayoutInflater
				.from(mActivity)
				.inflate(
						R.layout.listview_footer,
						null);
		listviewFooter.findViewById(R.id.listview_footer_roundfooter)
				.setVisibility(
						View.GONE);
		loading = (LinearLayout) listviewFooter
				.findViewById(R.id.listview_footer_loadmoredata);
		this.mListView = (ListView) this.view.findViewById(R.id.list);
		// The footer is added before setAdapter runs, which older ListView versions require for a
		// footer to appear.
		this.mListView.addFooterView(listviewFooter);
		this.mLoadingView = (LoadingView) this.view
				.findViewById(R.id.loadingpage);
		this.mLoadingView
				.setOnLoadFailClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getData();
					}
				});
		this.mListView.setOnScrollListener(this);
		this.mListView.setOnItemClickListener(this);
	}

	private void setAdapter() {
		this.mList = new ArrayList<JSONObject>();
		// The adapter keeps this same list instance, so rows appended in setData show up after
		// notifyDataSetChanged.
		this.mAdapter = new MyGrouponTicketsListAdapter(mActivity, mList, 2);
		this.mListView.setAdapter(this.mAdapter);
	}

	private void setData(String result) {
		try {
			mLoadingView.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
			JSONObject jsonObject = new JSONObject(result);
			// Only a result of 1 counts as success; any other result shows the server's message
			// through CheckCallback instead.
			if (CheckCallback.checkHttpResult(mActivity, jsonObject) == 1) {
				if (jsonObject.optJSONArray("d").length() > 0) {
					for (int i = 0; i < jsonObject.optJSONArray("d").length(); i++) {
						mList.add(jsonObject.optJSONArray("d")
								.getJSONObject(i));
					}
					// "c" is the total row count. With c = 23 and ps = 10 the list grows to 10, 20
					// and then 23 on page 3, which matches c and stops further paging.
					if (this.mList.size() == jsonObject.optInt("c"))
						isUpData = false;
				} else {
					mLoadingView
							.setNoData(mActivity
									.getString(
											R.string.my_groupon_tickets_expired_fragment_not_order));
				}
			} else {
				this.mLoadingView.setMessage(CheckCallback.getMessage(
						mActivity, jsonObject));
			}
			this.mAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getData() {
		// Only the first page uses the full-screen loading view; later pages use the footer
		// spinner.
		if (pi == 1)
			this.mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		// This screen sends 2; the other tickets fragment sends 3 to the same endpoint.
		map.put("t", "2");
		map.put("pi", "" + pi);
		map.put("ps", "" + ps);
		WebAPI.getInstance(mActivity).requestPost(
				Constant.GET_GROUPON_TICKETS_LIST, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						setData(response);
						Common.println(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error a later page's pi is rolled back, so the next scroll
						// request asks for the failed page again.
						if (pi > 1) {
							pi--;
							loading.setVisibility(View.GONE);
						} else
							mLoadingView.setShowLoading(false);
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is used directly as an mList index; a tap on the footer falls outside the list
		// and opens nothing.
		if (position >= this.mList.size()) {
			return;
		}
		JSONObject jsonObject = this.mList.get(position);
		Intent intent = null;
		// A missing "gt" reads as 0 through optInt; "cid" is passed on as the detail screen's key.
		int gt = jsonObject.optInt("gt");
		if (gt == 1) {
			intent = new Intent(mActivity, MyGroupCombinationActivity.class);
			intent.putExtra("cid", jsonObject.optInt("cid"));
		} else if (gt == 2) {
			intent = new Intent(mActivity, MyGrouponTicketsActivity.class);
			intent.putExtra("cid", jsonObject.optInt("cid"));
		}
		// With a gt other than 1 or 2, intent stays null and nothing is started.
		if (intent != null)
			mActivity.startActivityForResult(intent, EXPIRED_REFUND);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount is mList.size(), so lastIndex is the footer's position in the ListView. With 10
		// rows at positions 0 to 9, the footer sits at 10.
		int itemsLastIndex = this.mAdapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex && isUpData) {
			// pi is raised before getData, so the request asks for the next page.
			++pi;
			getData();
			loading.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Position of the last visible row, footer included. With firstVisibleItem 3 and 8
		// visible, this gives 10, which is the footer's position after 10 rows.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

}
