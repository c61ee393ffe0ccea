/*
 * Shows a pull-to-refresh list with a footer and a loading page, and pages through one POST
 * endpoint in two phases: current records ("pre" 0, page pi), then expired records ("pre" 1, page
 * epi). A getView overload stores the caller's list, adapter and parameter map, then starts the
 * first request or passes a JSON string straight to setData. Each successful response is appended
 * to the caller's list, and the adapter is notified. When the pages loaded cover the current
 * count, setData switches to the expired phase. The isLoading, isRefresh and moreExpiredData flags
 * decide which request may start, and onRefresh resets paging and reloads from page 1.
 */
package com.garravio.brinotra.widget.pull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as scroll, refresh and item-click listener for the list it inflates, so each instance
 * holds the paging state of exactly one list.
 */
public class PullToRefreshV1 implements AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener,
		AdapterView.OnItemClickListener {
	private Context context;
	private String url;
	private Map<String, String> map;
	private JSONObject json;
	private IPullToRefreshListener pullToRefresh;
	/**
	 * Set by onRefresh; while set, the next successful current-data response empties the list
	 * before appending.
	 */
	private boolean isRefresh = false;
	/**
	 * Set once the list size reaches a response's "c"; footer scrolling then stops requesting
	 * current pages until a refreshed response clears it.
	 */
	private boolean isLoaded = false;
	/**
	 * Blocks overlapping getData calls; it stays set through the expired request chained from
	 * setData and is cleared by endLoad or setExpiredData.
	 */
	private boolean isLoading = false;
	/**
	 * Written by onScroll and read by onScrollStateChanged to tell whether the footer is on
	 * screen.
	 */
	private int visibleLastIndex = 0;
	private ArrayList<JSONObject> mArrayList;
	private BaseAdapter mAdapter;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private View footer;
	private View nodata;
	private View loading;
	private LoadingView mLoadingView;
	private LayoutInflater mInflater;
	private View view;
	private int pi = 1;// 需要加载的页码
	private int ps = 10;// 每页加载数据的最大数量
	private int esum;
	/**
	 * The "c" of the last current response; setExpiredData also reads it to decide on the no-data
	 * state.
	 */
	private int sum;
	// 已过期的
	private int epi = 1;// 需要加载的页码
	private int eps = 10;// 每页加载数据的最大数量

	/**
	 * True while the expired phase is active; footer scrolling then requests expired pages instead
	 * of current ones.
	 */
	private boolean moreExpiredData = false;
	/**
	 * Makes addNullNode run once per refresh cycle, so the separator goes in just before the first
	 * expired batch.
	 */
	private boolean hasAddTitle = false;

	private JSONObject nullJson = null;
	private boolean isTop = false;

	private IScrollListener scrollListener;

	// 拉松监听接口
	public interface IPullToRefreshListener {
		/**
		 * Called after each successful current or expired page, with that response and the list
		 * already updated.
		 */
		public void onDataLoaded(JSONObject json, ArrayList<JSONObject> arrayList);

		public void onItemClick(AdapterView<?> parent, View view, int position, long id);

	}

	public interface IScrollListener {
		/**
		 * Receives every touch on the list, with whether the first row was visible at the last
		 * scroll callback.
		 */
		public void onEventListener(MotionEvent ev, boolean isTop);

		/**
		 * Called on each scroll callback while the first item is visible.
		 */
		public void onTopListener();

	}

	/**
	 * Builds and wires the views at once; nothing loads until a getView overload is called.
	 */
	public PullToRefreshV1(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		getView();
	}

	private void getView() {
		footer = mInflater.inflate(R.layout.listview_footer, null);
		nodata = footer.findViewById(R.id.listview_footer_nodata);
		footer.findViewById(R.id.listview_footer_roundfooter).setVisibility(View.GONE);
		loading = (LinearLayout) footer.findViewById(R.id.listview_footer_loadmoredata);

		view = mInflater.inflate(R.layout.pull_to_refresh, null);
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.refresh_list);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.addFooterView(footer);
		mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getData();
			}
		});
		view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));// 这句是代码生成view的关键。

		// 监听事件start
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
		// 监听事件end
	}

	/**
	 * The adapter must read from list, since rows are appended to it and notifyDataSetChanged is
	 * called.
	 */
	public View getView(String url, Map<String, String> map, ArrayList<JSONObject> list, BaseAdapter mAdapter, IPullToRefreshListener interfaceListener) {
		this.mArrayList = list;
		this.mAdapter = mAdapter;
		this.url = url;
		this.map = map;
		pullToRefresh = interfaceListener;
		setAdapter();
		getData();
		return view;
	}

	/**
	 * Loads the first page from jsonStr without a request; if parsing fails, json keeps its
	 * previous value.
	 */
	public View getView(String url, Map<String, String> map, String jsonStr, ArrayList<JSONObject> list, BaseAdapter mAdapter, IPullToRefreshListener interfaceListener) {
		this.mArrayList = list;
		this.mAdapter = mAdapter;
		this.url = url;
		try {
			json = new JSONObject(jsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.map = map;
		pullToRefresh = interfaceListener;
		setAdapter();
		getDateNOWebAPI();
		return view;
	}

	private void setAdapter() {
		mListView.setAdapter(mAdapter);
	}

	private void getData() {// 获取正常的数据
		// While a load is in flight the call does nothing, including the retry from the
		// failed-load page.
		if (!isLoading) {
			isLoading = true;
			// Writes the paging keys into the caller's map, so the map keeps whatever pi, ps and
			// pre the last request set.
			map.put("pi", "" + pi);
			map.put("ps", "" + ps);
			map.put("pre", "0");
			WebAPI.getInstance(context).requestPost(url, map, new Response.Listener<String>() {

				@Override
				public void onResponse(String result) {
					Common.println("加载完毕:" + result);
					try {
						// setData decides whether to chain an expired request or clear the busy
						// flags.
						setData(new JSONObject(result));
					} catch (JSONException e) {
						e.printStackTrace();
						endLoad();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {
					if (arg0 != null) {
						Common.println(arg0.getMessage() + "");
						if (arg0.networkResponse != null) {
							Common.println(arg0.networkResponse.statusCode + "");
						}
					}
					// A failed request hides the loading spinner and clears the busy flags so a
					// retry or refresh can run again.
					mLoadingView.setShowLoading(false);
					endLoad();

				}
			});
			// Reinstalled on each request, and each install replaces the previous listener;
			// returning false leaves the touch to the list.
			mListView.setOnTouchListener(new View.OnTouchListener() {// 监听触摸事件

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (scrollListener != null)
						scrollListener.onEventListener(event, isTop);
					return false;
				}
			});
		}
	}

	private void getExpiredData() {// 获取已经过期的数据
		Common.println("devlog-getExpiredData-start-moreExpiredData: " + moreExpiredData);
		// Doesn't check or set isLoading itself: setData calls it with isLoading still set from
		// getData, and onScrollStateChanged sets the flag first.
		if (moreExpiredData) {
			Common.println("devlog-getExpiredData: " + epi);
			map.put("pi", "" + epi);
			map.put("ps", "" + eps);
			map.put("pre", "1");
			WebAPI.getInstance(context).requestPost(url, map, new Response.Listener<String>() {

				@Override
				public void onResponse(String result) {
					Common.println("Expired 加载完毕:" + result);
					try {
						setExpiredData(new JSONObject(result));
					} catch (JSONException e) {
						e.printStackTrace();
						mPullToRefreshListView.onRefreshComplete();
						isRefresh = false;
						isLoading = false;
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {
					// Like the current-data error path, this resets isRefresh and isLoading so
					// pull-to-refresh can be used again.
					endLoad();
					if (arg0 != null) {
						Common.println(arg0.getMessage() + "");
						if (arg0.networkResponse != null) {
							Common.println(arg0.networkResponse.statusCode + "");
						}
					}
					mLoadingView.setShowLoading(false);

				}
			});
			mListView.setOnTouchListener(new View.OnTouchListener() {// 监听触摸事件

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (scrollListener != null)
						scrollListener.onEventListener(event, isTop);
					return false;
				}
			});
		}
	}

	@Override
	public void onRefresh() {
		Common.println("devlog-onRefresh-------  "+isRefresh+" ---- "+isLoading);
		// A second pull during a pending refresh is ignored; isLoading is cleared so that a footer
		// page still in flight can't block getData.
		if (!isRefresh) {
			isRefresh = true;
			isLoading = false;
			moreExpiredData = false;
			clearTag();
			getData();
			
		}
	}

	// 获取数据（非webAPI）
	private void getDateNOWebAPI() {
		// Goes through the same path as a network response, including the possible chained expired
		// request.
		setData(json);
		mListView.setOnTouchListener(new View.OnTouchListener() {// 监听触摸事件

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (scrollListener != null)
					scrollListener.onEventListener(event, isTop);
				return false;
			}
		});
	}

	/** Clears the busy flags and ends the refresh header after a load that brought no page. */
	private void endLoad() {
		// Page numbers are left as they are, so a retry from the loading page requests the same
		// pi.
		isLoading = false;
		isRefresh = false;
		mPullToRefreshListView.onRefreshComplete();
	}

	/**
	 * Only a result of 1 from checkHttpResult counts as success.
	 */
	private void setData(JSONObject json) {
		mLoadingView.setVisibility(View.GONE);
		loading.setVisibility(View.GONE);
		int m = CheckCallback.checkHttpResult(context, json);
		if (m == 1) {// 成功
			if (isRefresh) {
				// The list is emptied when the response arrives, not when the user pulls, so old
				// rows stay visible until new data comes in.
				isLoaded = false;
				isRefresh = false;
				mArrayList.removeAll(mArrayList);
				nodata.setVisibility(View.GONE);
			}
			sum = json.optInt("c");// 有效活动数量
			if (json.optJSONArray("d").length() > 0) {
				for (int i = 0; i < json.optJSONArray("d").length(); i++) {
					mArrayList.add(json.optJSONArray("d").optJSONObject(i));
				}
				mAdapter.notifyDataSetChanged();
				// Once the rows reach "c", isLoaded stops footer scrolling from asking for more
				// current pages.
				if (mArrayList.size() >= json.optInt("c")) {
					isLoaded = true;
					if (pi > 1) {
					}
				}
			} else {
				Common.println("pi:::" + pi);
				if (pi == 1) {
				}
			}
			// Uses 10 per page: with c=25 and pi=3, 25 <= 30, so expired page epi is requested and
			// isLoading stays set; with pi=2, 25 <= 20 fails and the flags are cleared. c=0 on
			// page 1 also switches to the expired phase.
			if (sum <= pi * 10) {
				moreExpiredData = true;
				getExpiredData();
			} else {
				isLoading = false;
				isRefresh = false;
				mPullToRefreshListView.onRefreshComplete();
			}
			// Runs after any chained expired request has been sent, before its response arrives.
			if (pullToRefresh != null)
				pullToRefresh.onDataLoaded(json, mArrayList);

		} else {
			// On failure the list is left unchanged, the message is shown and the busy flags are
			// cleared.
			mLoadingView.setMessage(CheckCallback.getMessage(context, json));
			endLoad();
		}
	}

	private void setExpiredData(JSONObject json) {// 设置过期的数据
		mLoadingView.setVisibility(View.GONE);
		loading.setVisibility(View.GONE);
		int m = CheckCallback.checkHttpResult(context, json);
		if (m == 1) {// 成功
			esum = json.optInt("c");// 所有的总数量，过期的也算
			Common.println("devlog-esum: " + esum);
			Common.println("devlog-sum: " + sum);
			// Both counts at zero means nothing in either phase, so the method shows the no-data
			// page and returns before any listener call.
			if (esum <= 0 && sum<=0) {
				mLoadingView.setNoData();
				mPullToRefreshListView.onRefreshComplete();
				isRefresh = false;
				isLoading = false;
				return;
			}
			if (json.optJSONArray("d").length() > 0) {
				if (!hasAddTitle) {
					hasAddTitle = true;
					addNullNode();
				}
				for (int i = 0; i < json.optJSONArray("d").length(); i++) {
					mArrayList.add(json.optJSONArray("d").optJSONObject(i));
				}
				mAdapter.notifyDataSetChanged();
				// Compares every row in the list, including current rows and the separator, with
				// this response's "c"; the no-data footer appears only after the first expired
				// page.
				if (mArrayList.size() >= json.optInt("c")) {
					isLoaded = true;
					if (epi > 1) {
						nodata.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// An empty expired page ends the expired phase.
				moreExpiredData = false;
				Common.println("epi:::" + epi);
			}
			// Uses the same 10-per-page rule: with esum=15 and epi=2, 15 <= 20, so no more expired
			// pages are requested.
			if (esum <= epi * 10)
				moreExpiredData = false;
			if (pullToRefresh != null)
				pullToRefresh.onDataLoaded(json, mArrayList);

		} else {
			// The code below still ends the refresh and clears the flags, so footer scrolling can
			// request again.
			mLoadingView.setMessage(CheckCallback.getMessage(context, json));
		}
		Common.println("mPullToRefreshListView.onRefreshComplete()");
		mPullToRefreshListView.onRefreshComplete();
		isRefresh = false;
		isLoading = false;
	}

	/**
	 * Takes effect only if set before the expired phase adds its separator.
	 */
	public void setNullJsonNode(JSONObject json) {
		nullJson = json;
	}

	private void addNullNode() {
		// If setNullJsonNode was never called this adds a null entry, which the adapter has to
		// handle.
		mArrayList.add(nullJson);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Called only from onRefresh; isLoaded is reset later by setData, once the refreshed response
	 * arrives.
	 */
	private void clearTag() {
		moreExpiredData = false;
		pi = 1;
		epi = 1;
		hasAddTitle=false;
	}

	public void setNoData() {
		mLoadingView.setNoData();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {// 滚动状态改变时调用
		// The footer's position is taken as mArrayList.size(): with 10 rows the footer is at 10,
		// and visibleLastIndex must equal 10 to trigger loading.
		int itemsLastIndex = mArrayList.size() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1;// 数据集最后一项的索引加上一个footerview
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
			// 当停止滚动时
			// 如果是自动加载,可以在这里放置异步加载数据的代码
			// moreExpiredData is set only once the current pages are all in.
			if (!isLoaded && !isLoading && !moreExpiredData) {
				// pi goes up before getData sends it, and isLoading was checked just above, so the
				// request isn't skipped.
				pi++;
				getData();
				// Shows the footer's loading row; setData hides it again.
				loading.setVisibility(View.VISIBLE);
			} else if (moreExpiredData && !isLoading) {
				// Reaching the footer while idle requests the next expired page while
				// moreExpiredData is set, one request at a time.
				isLoading = true;
				epi++;
				getExpiredData();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {// 滚动时一直回调
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1; // 计算最后可见条目的索引

		// isTop becomes true only when a scroll listener is registered.
		if (firstVisibleItem == 0) {
			if (scrollListener != null) {
				isTop = true;
				scrollListener.onTopListener();
			}
		} else {
			isTop = false;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or past the list size are the footer and are not passed on; the separator
		// row is passed on.
		if (pullToRefresh != null && position < mArrayList.size())
			pullToRefresh.onItemClick(parent, view, position, id);
	}

	/**
	 * Can be set at any time, since touch and scroll callbacks read the field on each event.
	 */
	public void setScrollListener(IScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}
}
