/*
 * Lists the user's group-buy tickets requested with t set to 1, loading them in pages of ten from
 * GET_GROUPON_TICKETS_LIST and appending each page to one list. onActivityCreated finds the views,
 * attaches the adapter, then fetches the first page. onScroll tracks the last visible position,
 * and onScrollStateChanged requests the next page when the list stops with the footer in view.
 * setData parses each reply, appends its rows and stops further paging once the list holds the
 * total count the server reports. Tapping a row opens a detail screen through the host activity,
 * which receives the result under UNUSED_REFUND.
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

public class MyGrouponTicketsUnusedFragment extends Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private ListView mListView;
	private LoadingView mLoadingView;
	private View view;
	private Activity mActivity;
	private List<JSONObject> mList;
	private MyGrouponTicketsListAdapter mAdapter;
	private View loading;
	private View listviewFooter;
	private int visibleLastIndex = 0;
	/**
	 * pi goes up by one for each further page and ps stays 10; both are sent with every request.
	 */
	private int pi = 1, ps = 10;
	/**
	 * Cleared once every reported row is loaded, after which scrolling to the bottom requests
	 * nothing.
	 */
	private boolean isUpData =true;
	public static final int UNUSED_REFUND = 3000;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		getViews();
		setAdapter();
		// getData must follow setAdapter because setData appends to mList and notifies mAdapter.
		getData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.my_groupon_tickets_list, container, false);
		return view;
	}

	private void getViews() {
		listviewFooter = LayoutInflater.from(mActivity).inflate(R.layout.listview_footer, null);
		// Only the load-more part of the footer is used; it is shown while a further page loads
		// and hidden when a reply or error arrives.
		listviewFooter.findViewById(R.id.listview_footer_roundfooter).setVisibility(View.GONE);
		loading = (LinearLayout) listviewFooter.findViewById(R.id.listview_footer_loadmoredata);
		mListView = (ListView) view.findViewById(R.id.list);
		// The footer is added before setAdapter runs, which older Android versions require.
		mListView.addFooterView(listviewFooter);
		mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getData();
			}
		});
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
	}

	private void setAdapter() {
		mList = new ArrayList<JSONObject>();
		mAdapter = new MyGrouponTicketsListAdapter(mActivity, mList, 1);
		mListView.setAdapter(mAdapter);
	}

	private void setData(final String str) {
		JSONObject jsonObject;
		try {
			// Both indicators are hidden before parsing, so they end hidden whatever the reply; a
			// JSONException is only printed and skips the adapter refresh.
			mLoadingView.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
			jsonObject = new JSONObject(str);
			if (CheckCallback.checkHttpResult(mActivity, jsonObject) == 1) {
				if (jsonObject.optJSONArray("d").length() > 0) {
					for (int i = 0; i < jsonObject.optJSONArray("d").length(); i++) {
						mList.add(jsonObject.optJSONArray("d").getJSONObject(i));
					}
					// Example: with c 23 and pages of 10, the list size reaches 10, 20, then 23,
					// which equals c and stops paging. A reply with an empty d shows the no-data
					// message instead.
					if(mList.size() == jsonObject.optInt("c")){
						isUpData = false;
					}
				} else {
					mLoadingView.setNoData(mActivity.getString(R.string.my_groupon_tickets_unused_fragment_not_order));
				}
			} else {
				mLoadingView.setMessage(CheckCallback.getMessage(mActivity, jsonObject));
			}
			mAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getData() {
		if (pi == 1)
			mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("t", "" + 1);
		map.put("pi", "" + pi);
		map.put("ps", "" + ps);
		WebAPI.getInstance(mActivity).requestPost(Constant.GET_GROUPON_TICKETS_LIST, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				setData(response);
				Common.println(response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A later page's pi is rolled back, so the next scroll asks for it again.
				if (pi > 1) {
					pi--;
					loading.setVisibility(View.GONE);
				} else
					mLoadingView.setShowLoading(false);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The footer sits at position mList.size(), so a tap on it is ignored here.
		if (arg2 >= mList.size()) {
			return;
		}
		JSONObject jsonObject = mList.get(arg2);
		int gt = jsonObject.optInt("gt");
		Intent intent = null;
		// gt 1 opens the combination detail and gt 2 the ticket detail; any other value leaves
		// intent null and opens nothing.
		if (gt == 1) {
			//组合团票
			intent = new Intent(mActivity, MyGroupCombinationActivity.class);
			intent.putExtra("cid", jsonObject.optInt("cid"));
		} else if (gt == 2) {
			//团购券
			intent = new Intent(mActivity, MyGrouponTicketsActivity.class);
			intent.putExtra("cid", jsonObject.optInt("cid"));
		}
		if (intent != null)
			mActivity.startActivityForResult(intent, UNUSED_REFUND);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = mAdapter.getCount() - 1;
		// With the footer, list positions run from 0 to count, so lastIndex is the footer
		// position. Example: 10 rows, first visible 4 and 7 visible gives visibleLastIndex 10,
		// equal to lastIndex, so page 2 is requested.
		int lastIndex = itemsLastIndex + 1;
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
			if(isUpData){
				// 滚动到底部时加载下一页
				pi++;
				getData();
				loading.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

}
