package com.garravio.brinotra.widget.pull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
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
 * 下拉刷新、滚动到底部自动加载下一页的列表。请求参数为调用者的map加上 pi(页码)、ps(每页数量)，
 * 返回 c(总数)、d(本页数据)；getViewNoPaging 只请求一次，不带分页参数。
 */
public class PullToRefresh implements AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener,
		AdapterView.OnItemClickListener {
	private Context context;
	private String url;
	private Map<String, String> map;
	private JSONObject json;
	private IPullToRefreshListener pullToRefresh;
	private OnEndListener onEndListener;
	private boolean isRefresh = false;
	private boolean isLoaded = false;
	private boolean isLoading = false;
	private boolean isPaging = true;// 是否分页加载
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
	private String noDataText;// 没有数据时的提示，null时用默认提示
	private int pi = 1;// 需要加载的页码
	private int ps = 10;// 每页加载数据的最大数量
	private boolean isTop = false;

	private IScrollListener scrollListener;

	// 拉松监听接口
	public interface IPullToRefreshListener {
		public void onDataLoaded(JSONObject json, ArrayList<JSONObject> arrayList);

		public void onItemClick(AdapterView<?> parent, View view, int position, long id);

	}

	public interface IScrollListener {
		public void onEventListener(MotionEvent ev, boolean isTop);

		public void onTopListener();

	}

	// 数据全部加载完毕时回调
	public interface OnEndListener {
		public void onEndListener();
	}

	public PullToRefresh(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		getView();
	}

	private void getView() {
		footer = mInflater.inflate(R.layout.listview_footer, null);
		nodata = footer.findViewById(R.id.listview_footer_nodata);
		footer.findViewById(R.id.listview_footer_roundfooter).setVisibility(View.GONE);
		loading = footer.findViewById(R.id.listview_footer_loadmoredata);

		view = mInflater.inflate(R.layout.pull_to_refresh, null);
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.refresh_list);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.addFooterView(footer, null, false);
		mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mLoadingView.setShowLoading(true);
				getData();
			}
		});
		view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));// 这句是代码生成view的关键。

		// 监听事件start
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnTouchListener(new View.OnTouchListener() {// 监听触摸事件

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (scrollListener != null)
					scrollListener.onEventListener(event, isTop);
				return false;
			}
		});
		mPullToRefreshListView.setOnRefreshListener(this);
		// 监听事件end
	}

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
	 * 没有数据时显示noDataText
	 */
	public View getView(String noDataText, String url, Map<String, String> map, ArrayList<JSONObject> list, BaseAdapter mAdapter, IPullToRefreshListener interfaceListener) {
		this.noDataText = noDataText;
		return getView(url, map, list, mAdapter, interfaceListener);
	}

	/**
	 * 数据全部加载完毕时回调endListener
	 */
	public View getView(String url, Map<String, String> map, ArrayList<JSONObject> list, BaseAdapter mAdapter, IPullToRefreshListener interfaceListener, OnEndListener endListener) {
		this.onEndListener = endListener;
		return getView(url, map, list, mAdapter, interfaceListener);
	}

	/**
	 * 不分页：请求不带pi、ps，一次返回的d即全部数据
	 */
	public View getViewNoPaging(String url, Map<String, String> map, ArrayList<JSONObject> list, BaseAdapter mAdapter, IPullToRefreshListener interfaceListener) {
		isPaging = false;
		return getView(url, map, list, mAdapter, interfaceListener);
	}

	/**
	 * Shows a supplied JSON string as the first page without a network request; if the string does
	 * not parse, json stays null.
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
		setData(json);
		return view;
	}

	private void setAdapter() {
		mListView.setAdapter(mAdapter);
	}

	private void getData() {
		if (!isLoading) {
			isLoading = true;
			if (isPaging) {
				map.put("pi", "" + pi);
				map.put("ps", "" + ps);
			}
			WebAPI.getInstance(context).requestPost(url, map, new Response.Listener<String>() {

				@Override
				public void onResponse(String result) {
					Common.println("加载完毕:" + result);
					try {
						setData(new JSONObject(result));
					} catch (JSONException e) {
						e.printStackTrace();
						loadFailed();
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
					// 加载失败：显示失败页（点击重试），本页码下次重新请求
					loadFailed();
				}
			});
		}
	}

	@Override
	public void onRefresh() {
		if (!isRefresh) {
			isRefresh = true;
			isLoading = false;
			pi = 1;
			getData();
		}
	}

	private void setData(JSONObject json) {
		mLoadingView.setVisibility(View.GONE);
		loading.setVisibility(View.GONE);
		int m = CheckCallback.checkHttpResult(context, json);
		if (m == 1) {// 成功
			if (isRefresh) {
				isLoaded = false;
				isRefresh = false;
				// 刷新成功后才清掉旧数据
				mArrayList.removeAll(mArrayList);
				nodata.setVisibility(View.GONE);
			}
			for (int i = 0; i < json.optJSONArray("d").length(); i++) {
				mArrayList.add(json.optJSONArray("d").optJSONObject(i));
			}
			mAdapter.notifyDataSetChanged();
			if (!isPaging || json.optJSONArray("d").length() == 0 || mArrayList.size() >= json.optInt("c")) {
				isLoaded = true;
				if (pi > 1) {
					nodata.setVisibility(View.VISIBLE);
				}
			}
			if (mArrayList.size() == 0) {
				setNoData();
			}
			isLoading = false;
			mPullToRefreshListView.onRefreshComplete();
			if (pullToRefresh != null)
				pullToRefresh.onDataLoaded(json, mArrayList);
			if (isLoaded && onEndListener != null)
				onEndListener.onEndListener();
		} else {
			endLoad();
			mLoadingView.setMessage(CheckCallback.getMessage(context, json));
		}
	}

	/**
	 * Ends a load that brought no page: a later page's number steps back so it is asked again, and
	 * the busy flags and the refresh header are cleared.
	 */
	private void endLoad() {
		if (pi > 1 && !isRefresh) {
			pi--;
		}
		isLoading = false;
		isRefresh = false;
		mPullToRefreshListView.onRefreshComplete();
	}

	/** A request that failed or answered no JSON: ends the load and shows the failed pane. */
	private void loadFailed() {
		endLoad();
		loading.setVisibility(View.GONE);
		mLoadingView.setShowLoading(false);
	}

	public void setNoData() {
		if (noDataText != null) {
			mLoadingView.setNoData(noDataText);
		} else {
			mLoadingView.setNoData();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {// 滚动状态改变时调用
		// The footer view sits after the data rows, so the footer's position equals
		// mArrayList.size(); reaching it while idle triggers the next page.
		int lastIndex = mArrayList.size();// 数据集最后一项的索引加上一个footerview
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
			if (!isLoaded && !isLoading) {
				pi++;
				getData();
				loading.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {// 滚动时一直回调
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1; // 计算最后可见条目的索引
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
		if (pullToRefresh != null)
			pullToRefresh.onItemClick(parent, view, position, id);
	}

	public void setScrollListener(IScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}
}
