/*
 * Shows a paged list of group-buy tickets requested with type "t" = 3, and opens a detail screen
 * when a row is tapped. Setup in onActivityCreated creates the views and adapter and loads page 1.
 * Each reply goes through setData into mList, which the adapter shares, so a data-changed notice
 * is enough to show new rows. The scroll callbacks track the last visible position and request
 * page pi + 1 when the footer is reached and isUpData still allows it.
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

public class MyGrouponTicketsHistoryFragment extends Fragment implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	/**
	 * Host activity, set in onActivityCreated and used as the context for inflation, requests and
	 * launches.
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
	 * Spinner in the footer; made visible when a later page is requested and hidden when a reply
	 * arrives.
	 */
	private View loading;
	// 页数
	private int pi = 1;
	// 每页条数
	private int ps = 10;
	// 主View
	private View view;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs before the three calls below because each needs mActivity; view comes from
		// onCreateView, which runs earlier.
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
		// Added before setAdapter, as older ListView versions need for footers.
		this.mListView.addFooterView(listviewFooter);
		this.mLoadingView = (LoadingView) this.view
				.findViewById(R.id.loadingpage);
		// A tap on the failure area requests the current page again.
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
		// Shares mList with the adapter, so appends in setData need no copying.
		this.mAdapter = new MyGrouponTicketsListAdapter(mActivity, mList, 3);
		this.mListView.setAdapter(this.mAdapter);
	}

	private void setData(String result) {
		try {
			mLoadingView.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
			JSONObject jsonObject = new JSONObject(result);
			// A check result of 1 is success; otherwise the message from CheckCallback is shown.
			if (CheckCallback.checkHttpResult(mActivity, jsonObject) == 1) {
				if (jsonObject.optJSONArray("d").length() > 0) {
					for (int i = 0; i < jsonObject.optJSONArray("d").length(); i++) {
						mList.add(jsonObject.optJSONArray("d")
								.getJSONObject(i));
					}
					// Paging stops once the loaded count equals "c": with c = 15 and ps = 10, page
					// 1 gives 10 rows and page 2 brings 15, which clears isUpData.
					if (this.mList.size() == jsonObject.optInt("c"))
						isUpData = false;
				} else {
					// An empty "d" array shows this screen's no-data text.
					mLoadingView
							.setNoData(mActivity
									.getString(
											R.string.my_groupon_tickets_history_fragment_not_order));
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
		// The full-screen loading state is used only for page 1.
		if (pi == 1)
			this.mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		// Type 3 is what distinguishes this list from the type 2 list on the same endpoint.
		map.put("t", "3");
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
						// A later page's pi is restored on failure, so the next scroll retries
						// the failed page.
						if (pi > 1) {
							--pi;
							loading.setVisibility(View.GONE);
						} else
							mLoadingView.setShowLoading(false);
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position >= this.mList.size()) {
			return;
		}
		JSONObject jsonObject = this.mList.get(position);
		Intent intent = null;
		int gt = jsonObject.optInt("gt");
		if (gt == 1) {
			intent = new Intent(mActivity, MyGroupCombinationActivity.class);
			intent.putExtra("cid", jsonObject.optInt("cid"));
		} else if (gt == 2) {
			intent = new Intent(mActivity, MyGrouponTicketsActivity.class);
			intent.putExtra("cid", jsonObject.optInt("cid"));
		}
		// intent is null here when gt is neither 1 nor 2, and nothing is started.
		if (intent != null)
			startActivity(intent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The adapter count equals mList.size(), so lastIndex is where the footer sits: 20 rows
		// put it at 20.
		int itemsLastIndex = this.mAdapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex && isUpData) {
			// Incremented first so getData sends the next page number.
			++pi;
			getData();
			loading.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Last visible position including the footer, compared with lastIndex when scrolling
		// stops.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

}
