/*
 * Shows a paged, pull-to-refresh list of orders requested with "t" set to 2 and opens an order's
 * details on tap. getList posts the current pi and ps; its callbacks fill the list the adapter was
 * built on, hide the footer and loading view, and either replace the rows (first page or refresh)
 * or append them. Scrolling to rest with the footer in view raises pi and fetches the next page,
 * while a pull refresh resets pi to 1.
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
import com.garravio.brinotra.widget.pull.PullToRefreshBase;
import com.garravio.brinotra.widget.pull.PullToRefreshListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGrouponAlreadyFragment extends Fragment implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener {

	private PullToRefreshListView mPullToRefreshListView;
	private LoadingView mLoadingView;
	private View view, listviewFooter, loading;
	private Activity mActivity;
	private ListView mListView;
	private MyGrouponAdapter mAdapter;
	private List<JSONObject> list;
	private final int GET_CUSTOMERS_LIST = 0;
	/**
	 * True from a pull refresh until its response or error arrives; while set, the next response
	 * replaces the list.
	 */
	private boolean refresh = false;
	private int visibleLastIndex = 0; // 最后的可视项索引
	/**
	 * pi is the 1-based page requested next and ps the page size; onScrollStateChanged raises pi
	 * and onRefresh resets it to 1.
	 */
	private int pi = 1, ps = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.my_customers_list, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Order matters: getList uses the views from getViews and the list and adapter from
		// setAdapter.
		mActivity = getActivity();
		getViews();
		setAdapter();
		getList();
	}

	private void getViews() {
		listviewFooter = LayoutInflater.from(mActivity).inflate(
				R.layout.listview_footer, null);
		// Only the load-more part of the footer is used; it is shown while a later page loads and
		// hidden again by a result of 1 or by an error.
		listviewFooter.findViewById(R.id.listview_footer_roundfooter)
				.setVisibility(View.GONE);
		loading = (LinearLayout) listviewFooter
				.findViewById(R.id.listview_footer_loadmoredata);
		mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getList();
			}
		});
		mPullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.list);
		mListView = mPullToRefreshListView.getRefreshableView();
		// The footer takes the position after the last row, which the bottom check in
		// onScrollStateChanged counts on.
		mListView.addFooterView(listviewFooter);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
	}

	private void setAdapter() {
		list = new ArrayList<JSONObject>();
		mAdapter = new MyGrouponAdapter(mActivity, list, 2, null);
		mListView.setAdapter(mAdapter);
	}

	private void getList() {
		// The full-page loading view appears only for a first page that is not a pull refresh.
		if (pi == 1 && !refresh) {
			mLoadingView.setShowLoading(true);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("pi", pi + "");
		map.put("ps", ps + "");
		map.put("t", 2 + ""); // 2，已消费(使用历史)
		WebAPI.getInstance(mActivity).requestPost(
				Constant.GET_CUSTOMERS_LIST, map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject;
							jsonObject = new JSONObject(response);

							int m = CheckCallback.checkHttpResult(mActivity,
									jsonObject);
							// Any result other than 1 shows the message CheckCallback takes from
							// the response instead of rows.
							if (m == 1) {
								mLoadingView.setVisibility(View.GONE);
								loading.setVisibility(View.GONE);
								// A first page or refresh result replaces the old rows, even
								// when it is empty.
								if (refresh || pi == 1) {
									list.removeAll(list);
									mAdapter.notifyDataSetChanged();
									mPullToRefreshListView
											.onRefreshComplete();
									refresh = false;
								}
								if (jsonObject.optJSONArray("d").length() > 0) {
									for (int i = 0; i < jsonObject.optJSONArray(
											"d").length(); i++) {
										list.add(jsonObject.optJSONArray("d")
												.getJSONObject(i));
									}
									mAdapter.notifyDataSetChanged();
								} else {
									// An empty later page only hides the footer; an empty first
									// page also shows the no-order message.
									if (pi == 1) {
										mLoadingView
												.setNoData(mActivity
														.getString(
																R.string.my_groupon_already_fragment_not_such_order));
									}
								}
							} else {
								mLoadingView
										.setMessage(CheckCallback.getMessage(
												mActivity, jsonObject));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Common.println("error:" + error.getMessage());
						loading.setVisibility(View.GONE);
						// A refresh just ends the pull, a first page stops the loading view, and a
						// later page steps pi back so the next scroll to the bottom asks for it
						// again; for example, a failed page 3 leaves pi at 2 and the retry
						// requests 3.
						if (refresh) {
							mPullToRefreshListView.onRefreshComplete();
							refresh = false;
						} else if (pi == 1) {
							mLoadingView.setShowLoading(false);
						} else {
							pi--;
						}
					}
				});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = mAdapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
		// For example, with 10 rows the footer sits at 10, and onScroll reports 10 once positions
		// 4 to 10 are on screen (4 + 7 - 1); stopping there loads the next page.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex) {
			// pi is raised before the call because getList sends its current value.
			pi++;
			getList();
			loading.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The pull list adds no header to the ListView, so the position is the list index; the
		// footer position is past the list end and opens nothing.
		if (arg2 >= list.size()) {
			return;
		}
		JSONObject jsonObject = list.get(arg2);
		int gid = jsonObject.optInt("gid");
		int oid = jsonObject.optInt("oid");
		// optInt gives 0 for a missing key, so rows without both ids open nothing.
		if (gid > 0 && oid > 0) {
			Intent intent = new Intent(mActivity,
					MyGrouponDetailsActivity.class);
			intent.putExtra("gid", gid);
			intent.putExtra("oid", oid);
			mActivity.startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		// Setting both makes the response replace the list and end the pull.
		refresh = true;
		pi = 1;
		getList();
	}

}
