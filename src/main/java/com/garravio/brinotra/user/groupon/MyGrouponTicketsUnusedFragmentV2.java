/*
 * Pages through the user's group-buy tickets of type t 1, ten at a time from
 * GET_GROUPON_TICKETS_LIST, and shows the accumulated rows through MyGrouponTicketsListAdapterV2.
 * onActivityCreated runs getViews, setAdapter and getData in that order, since the first page's
 * reply is appended to mList and announced to mAdapter. onScroll records the last visible
 * position, and onScrollStateChanged uses it to request the next page once the list rests with its
 * footer showing. Paging continues until setData sees the reported total reached. A tapped row
 * opens its detail screen through the host activity's startActivityForResult under UNUSED_REFUND.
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

public class MyGrouponTicketsUnusedFragmentV2 extends Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private ListView mListView;
	private LoadingView mLoadingView;
	private View view;
	private Activity mActivity;
	private List<JSONObject> mList;
	private MyGrouponTicketsListAdapterV2 mAdapter;
	private View loading;
	private View listviewFooter;
	private int visibleLastIndex = 0;
	/**
	 * pi starts at 1 and rises by one per extra page, while ps stays 10; both go out with every
	 * request.
	 */
	private int pi = 1,ps = 10;
	/**
	 * Turned off when mList reaches the count c in a reply, which ends paging for this fragment.
	 */
	private boolean isUpData =true;
	public static final int UNUSED_REFUND = 3000;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		getViews();
		setAdapter();
		getData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.my_groupon_tickets_list, container, false);
		return view;
	}

	private void getViews() {
		listviewFooter = LayoutInflater.from(mActivity).inflate(R.layout.listview_footer, null);
		listviewFooter.findViewById(R.id.listview_footer_roundfooter).setVisibility(View.GONE);
		// loading is the footer's load-more view: shown when a next page is requested and hidden
		// again by setData or the error path.
		loading = (LinearLayout) listviewFooter.findViewById(R.id.listview_footer_loadmoredata);
		mListView = (ListView) view.findViewById(R.id.list);
		// The footer is attached before the adapter is set in setAdapter, an order older Android
		// versions require.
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
		mAdapter = new MyGrouponTicketsListAdapterV2(mActivity, mList,1);
		mListView.setAdapter(mAdapter);
	}

	private void setData(final String str) {
		JSONObject jsonObject;
		try {
			// Indicators are hidden before parsing, so they stay hidden whether the reply
			// succeeds, carries an error message or fails to parse.
			mLoadingView.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
			jsonObject = new JSONObject(str);
			if (CheckCallback.checkHttpResult(mActivity,jsonObject) == 1) {
				if (jsonObject.optJSONArray("d").length() > 0) {
					for (int i = 0; i < jsonObject.optJSONArray("d").length(); i++) {
						mList.add(jsonObject.optJSONArray("d").getJSONObject(i));
					}
					// Example: c 15 with ps 10 gives sizes 10 then 15; the second equals c, so no
					// more pages are asked for. A reply with an empty d shows the no-data text
					// instead.
					if(mList.size() == jsonObject.optInt("c")){
						isUpData = false;
					}
				} else {
					mLoadingView.setNoData(mActivity.getString(R.string.my_groupon_tickets_unused_fragment_v2_not_order));
				}
			} else {
				mLoadingView.setMessage(CheckCallback.getMessage(mActivity, jsonObject));
			}
			mAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getData(){
		// Only the first page uses the full loading view; later pages rely on the footer.
		if(pi == 1) mLoadingView.setShowLoading(true);
		Map<String, String> map = new HashMap<String, String>();
		map.put("t", "" + 1);
		map.put("pi", "" + pi);
		map.put("ps", "" + ps);
		WebAPI.getInstance(mActivity).requestPost(Constant.GET_GROUPON_TICKETS_LIST, map, new Response.Listener<String>() 
		{ 
			@Override   
			public void onResponse(String response) 
			{   
				setData(response);
				Common.println("tester-groupon-ticket: " + response);
			}  
		}, new Response.ErrorListener()  
		{   
			@Override
			public void onErrorResponse(VolleyError error) 
			{   
				// A later page's pi is rolled back, so the next scroll asks for it again.
				if (pi > 1) {
					pi--;
					loading.setVisibility(View.GONE);
				} else mLoadingView.setShowLoading(false);
			} 
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Positions at or past mList.size() belong to the footer and open nothing.
		if (arg2 >= mList.size()) {
			return;
		}
		JSONObject jsonObject = mList.get(arg2);
		int gt = jsonObject.optInt("gt");
		Intent intent  = null;
		// gt values other than 1 or 2 leave intent null and open nothing.
		if(gt == 1){
			intent = new Intent(mActivity, MyGroupCombinationActivity.class);
			intent.putExtra("cid", jsonObject.optInt("cid"));
		}else if(gt == 2){
			intent = new Intent(mActivity, MyGrouponTicketsActivity.class);
			intent.putExtra("cid", jsonObject.optInt("cid"));
		}
		if (intent != null) mActivity.startActivityForResult(intent, UNUSED_REFUND);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = mAdapter.getCount() - 1; 
		// lastIndex equals the adapter count, which is the footer's position. Example: with 20
		// rows loaded, first visible 14 and 7 visible makes visibleLastIndex 20, matching
		// lastIndex, so pi becomes 3 and that page is requested.
		int lastIndex = itemsLastIndex + 1;            
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&& visibleLastIndex == lastIndex){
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
