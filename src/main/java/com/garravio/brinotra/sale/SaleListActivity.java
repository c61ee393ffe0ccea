/*
 * Shows a paged sale list. getData posts page pi of size ps to GET_SALE_LIST, and setData appends
 * the returned rows to mList, which SaleListAdapter renders. Scrolling to the footer increments pi
 * and requests the next page, and pull-to-refresh clears the list and restarts at page 1. A failed
 * request rolls pi back, so the same page is asked for again. The shared flags isRefresh and
 * isUpData, along with the footer's loading visibility, decide whether the full-page loader shows,
 * whether more pages are requested, and whether a request is already in flight.
 */
package com.garravio.brinotra.sale;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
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

public class SaleListActivity extends BaseActivity implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener {

	private Header mHeader;
	private ListView mListView;
	private List<JSONObject> mList;
	private SaleListAdapter mAdapter;
	private LoadingView mLoadingView;
	private PullToRefreshListView mPullRefreshView;
	/**
	 * Once onRefresh sets this it stays true, so from then on the first-page loader is skipped and
	 * every finished load also ends the pull-refresh animation.
	 */
	private boolean isRefresh = false;

	// 加载更多
	private int visibleLastIndex = 0; // 最后的可视项索引
	/**
	 * This is the footer's progress row. While it is VISIBLE, a next-page request is in flight and
	 * onScrollStateChanged will not start another.
	 */
	private View loading;
	private View listviewFooter;

	/**
	 * pi is the 1-based page index sent to the server, and ps is the page size sent with it.
	 */
	private int pi = 1;
	private int ps = 10;
	/**
	 * This is cleared once the list holds as many rows as the server's c count, which stops
	 * further paging until a refresh.
	 */
	private boolean isUpData = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_list);
		getViews();
		setOnClickListener();
		setAdapter();
		getData();
	}

	public void getViews() {
		
		mHeader = (Header) findViewById(R.id.header);
		// When Common.checkMall returns 97 the title uses the shop string; otherwise it uses the
		// special-buy string.
		if(Common.checkMall(this)==97){
			mHeader.setHeaderText(R.string.sale_list_activity_shop);
		}else{
			mHeader.setHeaderText(R.string.sale_list_activity_special_buy);
		}
		
		// The footer sits below the data rows, so a ListView position at or past mList.size()
		// belongs to it, not to a row.
		listviewFooter = LayoutInflater.from(this).inflate(
				R.layout.listview_footer, null);
		listviewFooter.findViewById(R.id.listview_footer_roundfooter)
				.setVisibility(View.GONE);
		loading = (LinearLayout) listviewFooter
				.findViewById(R.id.listview_footer_loadmoredata);
		mPullRefreshView = (PullToRefreshListView) findViewById(R.id.refresh_list);
		mListView = mPullRefreshView.getRefreshableView();
		mListView.addFooterView(listviewFooter);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		// A retry re-sends whatever page pi currently holds.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getData();
			}
		});
	}

	private void setOnClickListener() {
		mHeader.setLeftClickListener(this);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		mPullRefreshView.setOnRefreshListener(this);
	}

	private void setAdapter() {
		mList = new ArrayList<JSONObject>();
		mAdapter = new SaleListAdapter(this, mList);
		mListView.setAdapter(mAdapter);
	}

	private void getData() {
		// The full-page loader covers only a normal first-page load; refreshes and later pages
		// rely on the pull header and the footer.
		if ((pi == 1) && (!isRefresh)) {
			mLoadingView.setShowLoading(true);
		}
		Map<String, String> map = new HashMap<String, String>();
		// t is always 1 here, and the numbers go as decimal strings; for example, page 3 with size
		// 10 sends pi=3 and ps=10.
		map.put("t", "1");
		map.put("pi", pi + "");
		map.put("ps", ps + "");
		WebAPI.getInstance(this).requestPost(Constant.GET_SALE_LIST, map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						setData(response);
						Common.println(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mLoadingView.setShowLoading(false);
						loading.setVisibility(View.GONE);
						// Stepping pi back makes the next scroll-to-end ask for the failed page
						// again instead of skipping it; page 1 is never stepped below.
						if (pi > 1) {
							pi--;
						}
						if (isRefresh) {
							mPullRefreshView.onRefreshComplete();
						}
					}
				});
	}

	private void setData(String response) {
		try {
			// Both loaders are hidden before parsing, so they clear whether or not the result code
			// is accepted.
			mLoadingView.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
			JSONObject jsonObject = new JSONObject(response);
			if (CheckCallback.checkHttpResult(this, jsonObject) == 1) {
				// Rows are only ever appended; onRefresh is the one place that empties mList. An
				// empty d array shows the no-data view even when earlier pages are already listed.
				if (jsonObject.optJSONArray("d").length() > 0) {
					for (int i = 0; i < jsonObject.optJSONArray("d").length(); i++) {
						mList.add(jsonObject.optJSONArray("d").getJSONObject(i));
					}
				} else {
					mLoadingView.setNoData();
				}
				if (isRefresh) {
					mPullRefreshView.onRefreshComplete();
				}
				// For example, with c = 23 and ps = 10, the third page brings mList to 23 and
				// paging stops. If the count never matches exactly, isUpData stays true.
				if (mList.size() == jsonObject.optInt("c")) {
					isUpData = false;
				}
			} else {
				mLoadingView.setMessage(CheckCallback.getMessage(this,
						jsonObject));
			}
			// This runs for both accepted and rejected results, so the adapter is told about any
			// rows added above.
			mAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}

	@Override
	public void onRefresh() {
		// The list is emptied and the adapter notified before the reload, so the old rows vanish
		// at once and the new page 1 is not appended after them.
		mList.removeAll(mList);
		mAdapter.notifyDataSetChanged();
		isRefresh = true;
		isUpData = true;
		pi = 1;
		getData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// This ignores taps on the footer row.
		if (position >= mList.size()) {
			return;
		}
		JSONObject items = mList.get(position);
		int pid = items.optInt("pid");
		double tc = items.optDouble("tc");
		double sc = items.optDouble("sc");
		
		// Only pid is passed on; a row without one sends 0 through optInt.
		Intent intent = new Intent(this, SaleDetailsActivityV2.class);
		intent.putExtra("pid", pid);
		startActivity(intent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// lastIndex equals the adapter count, the position just past the last data row where the
		// footer sits. A page loads only when scrolling stops with that position as the last
		// visible item, more pages remain, and no request is showing the footer progress.
		int itemsLastIndex = mAdapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1;
		if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex && isUpData
				&& loading.getVisibility() != View.VISIBLE)) {
			pi++;
			getData();
			// The progress row is shown after the request is queued; setData or the error listener
			// hides it again.
			loading.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// This is the last visible ListView position, footer included; for example, first 5 with 6
		// visible gives 10.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}
}
