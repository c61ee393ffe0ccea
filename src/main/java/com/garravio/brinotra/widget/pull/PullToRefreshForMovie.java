/*
 * Builds a pull-to-refresh movie list that loads entries in three phases: today's, tomorrow's
 * (same url with a "dt" date), then presell from a separate endpoint. The constructor inflates the
 * layout and footer and wires the listeners. getView(String, ...) binds the caller's list, adapter
 * and request map, then starts the first load. Each response goes through setData, which appends a
 * title marker plus the tagged entries and moves the phase flags forward. Scrolling onto the
 * footer while idle requests the next phase, and a pull resets the flags and reloads from today.
 * getView(String, ...) must be called before any load, scroll or pull, since the map and list are
 * only set there.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专门处理电影界面刷新加载
 * 
 */
public class PullToRefreshForMovie implements AbsListView.OnScrollListener,
		PullToRefreshBase.OnRefreshListener, AdapterView.OnItemClickListener {

	private ListView mListView;
	private BaseAdapter mAdapter;
	private ArrayList<JSONObject> mArrayList;

	/**
	 * Each response carries its movie entries as a JSON array under the key held in jsonArrayStr,
	 * for both the main url and the presell endpoint.
	 */
	private String url, jsonArrayStr = "d";
	private Map<String, String> map;
	private PullToRefreshListView mPullToRefreshListView;
	private LoadingView mLoadingView;

	private View view, footer;
	private TextView tomorrow;
	private ProgressBar progress; // 正在加载中进度条
	private ImageView arrowBottom;

	/**
	 * The three loaded flags pick the next phase: none set means today, today only means tomorrow,
	 * today and tomorrow mean presell. isLoading stops a second request from starting while one is
	 * in flight.
	 */
	private boolean isTodayLoaded = false, isTomorrowLoaded = false,
			isPresellLoaded = false, isRefresh = false, isLoading = false;
	private boolean isTop = false;

	/**
	 * Adapter position of the last visible row, written by onScroll and compared with the footer
	 * position in onScrollStateChanged.
	 */
	private int visibleLastIndex = 0;

	private IPullToRefreshListener pullToRefresh;

	public static interface IPullToRefreshListener {
		void onDataLoaded(JSONObject json, ArrayList<JSONObject> list);

		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	private Context context;
	private LayoutInflater mInflater;

	public PullToRefreshForMovie(Context context) {
		super();
		this.context = context;
		mInflater = LayoutInflater.from(context);
		getView();
	}

	private void getView() {

		footer = mInflater.inflate(R.layout.show_tomorrow_movie, null);
		arrowBottom = (ImageView) footer
				.findViewById(R.id.tomorrow_arrow_bottom);
		progress = (ProgressBar) footer.findViewById(R.id.tomorrow_progress);
		tomorrow = (TextView) footer.findViewById(R.id.tomorrow);

		view = mInflater.inflate(R.layout.pull_to_refresh, null);
		mPullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.refresh_list);
		mListView = mPullToRefreshListView.getRefreshableView();
		// The footer is added here, before setAdapter runs in getView(String, ...), because older
		// ListView versions accept footers only before an adapter is set.
		mListView.addFooterView(footer);
		mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
		// Tapping the failure page retries the same phase, since the phase flags are left
		// unchanged by a failed load.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getData();
			}
		});
		view.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		mListView.setOnScrollListener(this);// 设置滚动监听
		mListView.setOnItemClickListener(this);// 设置item的点击监听
		mPullToRefreshListView.setOnRefreshListener(this);// 设置下拉更新的监听
	}

	public View getView(String url, Map<String, String> map,
			ArrayList<JSONObject> mArrayList, BaseAdapter mAdapter,
			IPullToRefreshListener pullToRefresh) {
		this.mArrayList = mArrayList;
		this.mAdapter = mAdapter;
		this.url = url;
		this.map = map;
		this.pullToRefresh = pullToRefresh;
		setAdapter();

		getData();
		return view;
	}

	/**
	 * 设置ListView的Adapter
	 */
	private void setAdapter() {
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 网络请求功能
	 */
	private void getData() {
		if (!isLoading) {
			isLoading = true;
			arrowBottom.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
			// The full-page loading view is shown only for the very first today load, not for a
			// pull, whose header shows its own progress.
			if (!isTodayLoaded && !isRefresh) {
				mLoadingView.setShowLoading(true);
			}
			// The caller's map is changed in place: "dt" is set to tomorrow's date (yyyy-MM-dd)
			// only during the tomorrow phase and removed otherwise, so the same url returns
			// today's movies.
			if (isTodayLoaded && !isTomorrowLoaded) {
				map.put("dt",
						Common.formatDate(Common.getTomorrow(), "yyyy-MM-dd"));
			} else {
				map.remove("dt");
			}
			WebAPI.getInstance(context).requestPost(url, map,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							Common.println("加载完毕:" + response);
							try {
								// A body that is not valid JSON is treated like a network error:
								// the loading view is hidden and the flags are cleared through
								// endLoad.
								setData(new JSONObject(response));
							} catch (JSONException e) {
								e.printStackTrace();
								mLoadingView.setShowLoading(false);
								endLoad();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if (error != null) {
								Common.println("" + error.getMessage()); // log日志
								if (error.networkResponse != null) {
									Common.println(""
											+ error.networkResponse.statusCode); // log日志statusCode
								}
							}
							mLoadingView.setShowLoading(false);
							endLoad();
						}
					});
			// The touch listener is set again on each request and forwards every event with the
			// current top state; returning false lets the list still scroll and click.
			mListView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (scrollListener != null) {
						scrollListener.onEventListener(event, isTop);
					}
					return false;
				}
			});
		}
	}

	/**
	 * 网络请求功能
	 */
	private void getPresellMovie() {
		// Only "sid" is copied from the shared map, so the presell request never carries "dt".
		// This request does not set isLoading.
		Map<String, String> mMap = new HashMap<String, String>();
		mMap.put("sid", map.get("sid"));
		WebAPI.getInstance(context).requestPost(Constant.PRESELL_MOVIE_LIST,
				mMap, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// A page counts only when "m" is 1 and the array is non-empty; in
							// every other case the footer just reports that all movies are loaded.
							if (jsonObject.optInt("m") == 1) {
								int length = jsonObject.optJSONArray(
										jsonArrayStr).length();
								if (length > 0) {
									setData(new JSONObject(response));
								} else {
									tomorrow
											.setText(context
													.getResources()
													.getString(
															R.string.pull_to_refresh_for_movie_loaded_all_movie));
								}
							} else {
								tomorrow
										.setText(context
												.getResources()
												.getString(
														R.string.pull_to_refresh_for_movie_loaded_all_movie));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null) {
							Common.println("" + error.getMessage()); // log日志
							if (error.networkResponse != null) {
								Common.println(""
										+ error.networkResponse.statusCode); // log日志statusCode
							}
						}
					}
				});
	}

	@Override
	public void onRefresh() {

		// Once the earlier phases have finished, the footer text is reset to invite loading more,
		// since the list will start again from today.
		if (isTodayLoaded && isTomorrowLoaded) {
			tomorrow.setText(context.getResources().getString(
					R.string.pull_to_refresh_for_movie_continue_look_more));
		}

		isRefresh = true;
		isTodayLoaded = false;
		isTomorrowLoaded = false;
		isPresellLoaded = false;

		getData();
	}

	/** Ends the refresh header of a pull and clears the loading flag after a load that brought no page. */
	private void endLoad() {
		// Only a pull shows the refresh header, so it is closed only when isRefresh is set.
		if (isRefresh) {
			mPullToRefreshListView.onRefreshComplete();
		}
		isLoading = false;
	}

	/**
	 * 处理返回的数据并加入列表
	 */
	private void setData(JSONObject jsonObject) throws JSONException {
		mLoadingView.setVisibility(View.GONE);

		progress.setVisibility(View.GONE);

		int result = CheckCallback.checkHttpResult(context, jsonObject);
		if (result == 1) { // 判断是否获取数据成功
			if (isRefresh) {
				isRefresh = false;
				// On a pull the old rows are dropped only after a successful response, so a failed
				// refresh keeps the current list visible.
				mArrayList.removeAll(mArrayList);
				mPullToRefreshListView.onRefreshComplete();
			}

			int length = jsonObject.optJSONArray(jsonArrayStr).length();

			if (length > 0) {
				// One marker object, such as {"today":true}, is added before each phase's entries
				// so the list shows a section title row; the three checks match exactly one phase.
				if (!isTodayLoaded) {
					JSONObject todayTitleJson = new JSONObject();
					todayTitleJson.put("today", true);
					mArrayList.add(todayTitleJson);
				}
				if (isTodayLoaded && !isTomorrowLoaded) {
					JSONObject tomorrowTitleJson = new JSONObject();
					tomorrowTitleJson.put("tomorrow", true);
					mArrayList.add(tomorrowTitleJson);
				}
				if (isTodayLoaded && isTomorrowLoaded && !isPresellLoaded) {
					JSONObject presellTitleJson = new JSONObject();
					presellTitleJson.put("presell", true);
					mArrayList.add(presellTitleJson);
				}
				for (int i = 0; i < length; i++) {
					// Each entry is tagged in place with its phase under "day" before being added,
					// so the adapter and click handler can tell the sections apart.
					if (!isTodayLoaded) {
						jsonObject.optJSONArray(jsonArrayStr)
								.optJSONObject(i).put("day", "today");
					}
					if (isTodayLoaded && !isTomorrowLoaded) {
						jsonObject.optJSONArray(jsonArrayStr)
								.optJSONObject(i).put("day", "tomorrow");
					}
					if (isTodayLoaded && isTomorrowLoaded && !isPresellLoaded) {
						jsonObject.optJSONArray(jsonArrayStr)
								.optJSONObject(i).put("day", "presell");
					}
					mArrayList.add(jsonObject.optJSONArray(jsonArrayStr)
							.optJSONObject(i));
				}
				mAdapter.notifyDataSetChanged(); // 刷新界面
				// The flags advance in reverse order so one page moves exactly one phase: from
				// (today=false) only isTodayLoaded becomes true; from (true,false) only
				// isTomorrowLoaded; from (true,true,false) only isPresellLoaded.
				if (isTodayLoaded && isTomorrowLoaded && !isPresellLoaded) {
					isPresellLoaded = true;
					tomorrow.setText(context.getResources().getString(
							R.string.pull_to_refresh_for_movie_loaded_all_movie));
				}
				if (isTodayLoaded && !isTomorrowLoaded) {
					isTomorrowLoaded = true;
				}
				isTodayLoaded = true;
			} else {

				// An empty page after today means tomorrow has no movies, so tomorrow is marked
				// done and presell is fetched at once; an empty first page shows the no-data state
				// instead.
				if (isTodayLoaded) {
					tomorrow.setText(context.getResources().getString(
							R.string.pull_to_refresh_for_movie_tonorrow_no_movie));
					isTomorrowLoaded = true;
					getPresellMovie();
				} else {
					setNoData();
				}
			}
			if (pullToRefresh != null)
				pullToRefresh.onDataLoaded(jsonObject, mArrayList); // 用户刷新接口
			// isLoading is cleared before the chained requests below, otherwise getData would
			// ignore them.
			isLoading = false;
			Common.println("length == " + length);
			// A short today page of 1 to 4 entries may not fill the screen, so the footer could
			// never be scrolled to; tomorrow is loaded right away. Example: 3 entries leave
			// today=true, tomorrow=false, so getData sends "dt".
			if (length <= 4 && length > 0 && isTodayLoaded && !isTomorrowLoaded) {
				getData();
			}
			// After a non-empty tomorrow page, presell is fetched without waiting for a scroll.
			// The empty-tomorrow branch has already called getPresellMovie, so that path is
			// skipped here.
			if (length > 0 && isTodayLoaded && isTomorrowLoaded && !isPresellLoaded) {
				getPresellMovie();
			}
		} else {
			// A failed result code shows the server's message on the loading view and keeps the
			// phase flags, so a retry asks for the same phase.
			mLoadingView.setMessage(CheckCallback.getMessage(context,
					jsonObject));
			endLoad();

		}
		
	}

	public void setNoData() {
		mLoadingView.setNoData();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer sits right after the rows, so its adapter position equals mArrayList.size(),
		// title markers included. Example: 10 rows put the footer at 10.
		int itemsLastIndex = mArrayList.size() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (visibleLastIndex == lastIndex && !isLoading) {
				// Only today and tomorrow are loaded by scrolling; presell is always started from
				// setData.
				if (!isTodayLoaded || !isTomorrowLoaded)
					getData();
			}
		}
	}

	/**
	 * 计算可见的最后一项
	 * 
	 * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView,
	 *      int, int, int)
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible 5 with 6 visible rows gives 10, which equals the footer position
		// for a 10-row list.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		if (firstVisibleItem == 0) {
			if (scrollListener != null) {
				// isTop becomes true only when a scroll listener is set; without one it stays
				// false at the top.
				isTop = true;
				scrollListener.onTopListener();
			}
		} else {
			isTop = false;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is passed as is, so it counts title marker rows as well as movie rows.
		if (pullToRefresh != null)
			pullToRefresh.onItemClick(parent, view, position, id);
	}

	private IScrollListener scrollListener;

	public void setScrollListener(IScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	public static interface IScrollListener {
		void onTopListener();

		void onEventListener(MotionEvent event, boolean isTop);
	}
}
