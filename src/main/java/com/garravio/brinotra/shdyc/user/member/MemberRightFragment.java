/*
 * Loads the member's rights page by page from the right-list endpoint and shows them through a
 * MemberListAdapter in coupon mode. Each request sends "pi" as the page number and "ps" as the
 * page size. A reply is appended to the shared list, except for page 1 or a pull refresh, which
 * replace it. Scrolling to the footer while idle fetches the next page if the count "c" says more
 * rows exist. endRequest then closes refresh and load-more state and steps the page back on
 * failure.
 */
package com.garravio.brinotra.shdyc.user.member;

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

public class MemberRightFragment extends Fragment implements AbsListView.OnScrollListener,AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener {

	private Activity mActivity;
	private View view;
	private LoadingView mLoadingView;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private View listviewFooter;
	private View loading;
	/**
	 * Set by pull-to-refresh; it makes setData replace rows and is cleared by setData or
	 * endRequest.
	 */
	private boolean refresh = false;
	private int visibleLastIndex = 0;  	// 最后的可视项索引  
	private int pi = 1;
	private int ps = 10;
	
	/**
	 * True when the total count "c" exceeds the rows covered so far; e.g. c=25, ps=10: page 2
	 * gives 25 > 20, true, and page 3 gives 25 > 30, false, which stops load-more.
	 */
	private boolean pageTurn;
	
	/**
	 * Guards against a second next-page request while one is in flight.
	 */
	private boolean loadingMore = false;
	
	private boolean isUpData =true;
	
	private List<JSONObject> list;
	private MemberListAdapter mAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.member_list_event, container, false);
		mActivity = getActivity();
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Order matters: getViews finds mListView and mLoadingView, setAdapter then attaches the
		// adapter, and getList uses both.
		getViews();
		setAdapter();
		getList();
		super.onActivityCreated(savedInstanceState);
	}
	
	//获取控件
	private void getViews(){
		listviewFooter = LayoutInflater.from(mActivity).inflate(R.layout.listview_footer, null);
		listviewFooter.findViewById(R.id.listview_footer_roundfooter).setVisibility(View.GONE);
		loading = (LinearLayout)listviewFooter.findViewById(R.id.listview_footer_loadmoredata);
		mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getList();
			}
		});
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list);
		mListView = mPullToRefreshListView.getRefreshableView();
		// The footer is added before setAdapter runs; it is also the extra row that
		// onScrollStateChanged treats as the last index.
		mListView.addFooterView(listviewFooter);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
	}

	//设置Adapter
	private void setAdapter(){
		list = new ArrayList<JSONObject>();
		// Type 1 makes each row show its "d" value in grey instead of a points label.
		mAdapter = new MemberListAdapter(mActivity, list,1);
		mListView.setAdapter(mAdapter);
	}
	
	//获取数据
	private void getList(){
		// Only a first, non-refresh load shows the full-page loading view; a refresh uses the pull
		// header and later pages use the footer.
		if (pi == 1 && !refresh) {
			mLoadingView.setShowLoading(true);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("pi", pi+"");
		map.put("ps", ps+"");
		WebAPI.getInstance(mActivity).requestPost(Constant.GET_USER_RIGHT_LIST, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Common.println(response);
				try {
					setData(new JSONObject(response));
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that is not JSON counts as a failure, so a pending load-more page is
					// rolled back.
					endRequest(false);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mLoadingView.setShowLoading(false);
				Common.println("error:"+error.getMessage());
				endRequest(false);
			}
		});
	}

	//设置数据
	private void setData(JSONObject jsonObject){
		int m = CheckCallback.checkHttpResult(mActivity, jsonObject);
		if (m == 1) {
			mLoadingView.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);						
			if (jsonObject.optJSONArray("d").length() > 0) {
				// A refresh or page 1 clears old rows here once non-empty data has arrived; an
				// empty refresh reply is handled below.
				if(refresh||pi==1){
					list.removeAll(list);
					mPullToRefreshListView.onRefreshComplete();
					refresh = false;
				}						
				if(jsonObject.optInt("c") > pi*ps){
					pageTurn = true;
				}else{
					pageTurn = false;
				}
				for(int i = 0; i <jsonObject.optJSONArray("d").length(); i++){
					list.add(jsonObject.optJSONArray("d").optJSONObject(i));
				}
				mAdapter.notifyDataSetChanged();	
			}else{
				// An empty later page changes nothing, and pageTurn keeps its last value; an empty
				// refresh clears the old rows.
				if (refresh) {
					list.clear();
					mAdapter.notifyDataSetChanged();
				}
				if (pi == 1) {
					mLoadingView.setNoData(getResources().getString(R.string.member_right_fragment_no_right_list));
				}
			}
		}
		else if (m == -1) {
			mLoadingView.setShowLoading(false);
		}
		else if (m == -2) {
			mLoadingView.setMessage(CheckCallback.getMessage(mActivity, jsonObject));
		}
		// Every result other than 1 counts as a failure for endRequest, so a load-more page number
		// is undone.
		endRequest(m == 1);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Example: with 10 rows, indices 0-9 are data and the footer is at 10, so lastIndex is 10
		// and the next page loads when the footer is the last visible item.
		int itemsLastIndex = mAdapter.getCount() - 1;    //数据集最后一项的索引  
        int lastIndex = itemsLastIndex + 1;             //加上底部的loadMoreView项  
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && pageTurn && !loadingMore){  
        	// pi is raised before the request is sent, and a failed request rolls it back.
        	loadingMore = true;
        	pi++;
        	getList();
     		loading.setVisibility(View.VISIBLE);	
         }
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Position of the last visible item, including the footer, compared in
		// onScrollStateChanged.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(mActivity, MemberRightDetailActivity.class);
		// With the PullToRefresh list, position may include a header offset; it is removed before
		// the position is used as a list index, and the footer row opens nothing.
		int index = position - mListView.getHeaderViewsCount();
		if (index < 0 || index >= list.size()) {
			return;
		}
		// MemberRightDetailActivity reads this same "urid" extra for its request.
		String urid = list.get(index).optString("urid");
		intent.putExtra("urid", urid);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	private void refresh() {
		refresh = true;
		// Resetting to page 1 makes setData replace the list rather than append to it.
		pi = 1;
		getList();
	}

	/**
	 * Runs after every reply or error. It ends a pull refresh that is still open, and for a
	 * load-more request it undoes pi and hides the footer spinner when ok is false; e.g. a failed
	 * request for page 3 leaves pi at 2, so the next scroll asks for page 3 again.
	 */
	private void endRequest(boolean ok) {
		if (refresh) {
			mPullToRefreshListView.onRefreshComplete();
			refresh = false;
		}
		if (loadingMore) {
			if (!ok) {
				pi--;
				loading.setVisibility(View.GONE);
			}
			loadingMore = false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
