/*
 * Shows a paged, pull-to-refreshable list of card entries fetched from the card-list endpoint, ten
 * rows per request. onCreate finds the views, binds an adapter to the list field and requests page
 * 1. Scrolling onto the footer requests the next page, while pull-to-refresh and a return from the
 * detail screen reset to page 1. Each response goes through setData, which replaces or extends the
 * rows, and then endRequest, which clears the in-flight and refresh flags. The fields pi, refresh,
 * loadingMore and pageTurn are shared by the scroll, refresh and network callbacks, and they
 * decide what the next response does.
 */
package com.garravio.brinotra.shdyc.user.member;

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

/**
 * Acts as its own scroll, item-click, pull-refresh and header-click listener, so all paging state
 * lives in this one object.
 */
public class MemberCardPackageActivity extends BaseActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener, View.OnClickListener {
	private Header header;
	private MemberCardListAdapter mAdapter;

	private List<JSONObject> list;
	private LoadingView mLoadingView;
	private View listviewFooter, loading;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	/**
	 * True while a pull-to-refresh request is pending; it keeps the full-page spinner hidden and
	 * tells setData to replace the rows rather than append.
	 */
	private boolean refresh = false;

	private int visibleLastIndex = 0; // 最后的可视项索引
	/**
	 * Page index sent as pi, starting at 1; raised before a load-more request and lowered again if
	 * that request fails.
	 */
	private int pi = 1;
	private int ps = 10;
	private boolean pageTurn; // 是否翻页
	/**
	 * Set while a next-page request is in flight, so further idle scrolls onto the footer don't
	 * send duplicate requests.
	 */
	private boolean loadingMore = false;
	private boolean isUpData = true;
	/**
	 * Read from the intent extra "type", or -1 when absent; 0 sends gmc "0", any other value sends
	 * "1", and the same value is handed to the adapter.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_list_card);

		getViews();
		setAdapter();
		getList();
	}

	private void getViews() {
		type = getIntent().getIntExtra("type", -1);
		listviewFooter = LayoutInflater.from(this).inflate(
				R.layout.listview_footer, null);
		// Only the load-more section of the shared footer layout is used here; its other section
		// is hidden.
		listviewFooter.findViewById(R.id.listview_footer_roundfooter)
				.setVisibility(View.GONE);
		loading = (LinearLayout) listviewFooter
				.findViewById(R.id.listview_footer_loadmoredata);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		header = (Header) findViewById(R.id.header);
		header.setHeaderText(R.string.member_card_package_activity_card_package);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry reuses the current pi and refresh flag, so it repeats whichever request
				// failed.
				getList();
			}
		});
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.addFooterView(listviewFooter); // 设置列表底部视图
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
		header.setLeftClickListener(this);
	}

	private void setAdapter() {
		list = new ArrayList<JSONObject>();
		mAdapter = new MemberCardListAdapter(this, list, type);
		mListView.setAdapter(mAdapter);

	}

	private void getList() {
		// The full-page spinner shows only for a first page that wasn't started by a pull, since
		// the pull header already shows its own progress.
		if (pi == 1 && !refresh){
			mLoadingView.setShowLoading(true);
		}

		Map<String, String> map = new HashMap<String, String>();
		if(type == 0)
			map.put("gmc", "0");
		else
			map.put("gmc", "1");
		map.put("pi", "" + pi);
		map.put("ps", "" + ps);
		WebAPI.getInstance(this).requestPost(
				Constant.GET_ECARD_LIST,map, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Common.println(response);
						try {
							setData(new JSONObject(response));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs even when the body isn't valid JSON, so the in-flight flag and the
						// pull indicator are reset after every successful HTTP response.
						endRequest();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Undoes the pi++ from onScrollStateChanged; this check must come before
						// endRequest, which clears loadingMore. Example: a failed page 3 request
						// sets pi back to 2, so the next scroll asks for page 3 again.
						if (loadingMore) {
							pi--;
							loading.setVisibility(View.GONE);
						}
						endRequest();
						mLoadingView.setShowLoading(false);
						Common.println("error:" + error.getMessage());
					}
				});
	}

	private void endRequest() {
		loadingMore = false;
		if (refresh) {
			mPullToRefreshListView.onRefreshComplete();
			refresh = false;
		}
	}

	private void setData(JSONObject object) {
		// Only 1, -1 and -2 are handled: 1 applies the rows, -1 stops the spinner, -2 shows the
		// message from the response; any other value leaves the screen as it is.
		int result = CheckCallback.checkHttpResult(this, object);
		if (result == 1) {
			mLoadingView.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
			if (object.optJSONArray("d").length() > 0) {
				// The old rows are cleared once the new first page has items; an empty first page
				// clears them in the branch below.
				if (refresh || pi==1) {
					list.removeAll(list);
					mPullToRefreshListView.onRefreshComplete();
					refresh = false;
				}
				// More pages exist while the total c exceeds the rows requested so far. With c =
				// 25 and ps = 10, page 1 gives 25 > 10 and page 2 gives 25 > 20, so paging stays
				// on; page 3 gives 25 > 30, false, and scrolling stops requesting.
				if (object.optInt("c") > pi * ps) {
					pageTurn = true;
				} else {
					pageTurn = false;
				}

				for (int i = 0; i < object.optJSONArray("d").length(); i++) {
					list.add(object.optJSONArray("d").optJSONObject(i));
				}
				mAdapter.notifyDataSetChanged();

				Common.println("list: " + list);

			} else {
				// An empty page after the first keeps the rows already shown and leaves pageTurn
				// as it was.
				if (pi == 1){
					list.clear();
					mAdapter.notifyDataSetChanged();
					mLoadingView.setNoData(getResources().getString(
							R.string.member_card_package_activity_no_card_package));
				}
			}
		} else if (result == -1) {
			mLoadingView.setShowLoading(false);
		} else if (result == -2) {
				mLoadingView.setMessage(CheckCallback.getMessage(this, object));
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = mAdapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
		// Paging fires only when scrolling comes to rest with the footer as the last visible item.
		// With 10 rows, lastIndex is 10, and visibleLastIndex from onScroll has to reach 10.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex && pageTurn && !loadingMore) {
			loadingMore = true;
			pi++;
			getList();
			// The footer spinner is hidden again by setData on success or by the error listener.
			loading.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {

		// Last visible position, counting the footer; onScrollStateChanged compares it with the
		// row count.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long itemId) {
		// Positions at or past the row count, such as the footer's, are ignored so list.get can't
		// go out of range.
		if (position >= list.size()) {
			return;
		}
		Intent intent = new Intent(this, MemberCardDetailActivity.class);
		String id = list.get(position).optString("id");
		intent.putExtra("id", id);
		Common.println("startActivityForResult" + MemberCardDetailActivity.CARD_RESET);
		// CARD_RESET is also the request code that onActivityResult checks to reload the list.
		startActivityForResult(intent, MemberCardDetailActivity.CARD_RESET);
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	private void refresh(){
		this.refresh = true;
		// Resetting pi to 1 makes setData replace the rows rather than append them.
		this.pi = 1;
		getList();
	}

	@Override
	public void onClick(View v) {
		// Only the header's back view finishes the screen; other clicks routed here do nothing.
		if (v.getId() == R.id.new_back)	{
			finish();
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Common.println("requestCode: " + requestCode);
		Common.println("startActivityForResult: " + MemberCardDetailActivity.CARD_RESET);

		// Reloads from page 1 whenever the detail screen started with CARD_RESET returns, whatever
		// its result code.
		if (requestCode == MemberCardDetailActivity.CARD_RESET){
			Common.println("refresh");
			refresh();
		}
	}
}
