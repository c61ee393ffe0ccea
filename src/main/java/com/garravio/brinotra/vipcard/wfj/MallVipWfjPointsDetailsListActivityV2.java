/*
 * Shows a paged list of point records up to the end date given in the "et" extra, fetched by POST
 * from the day-point endpoint. onCreate reads the date, wires the views, installs an empty adapter
 * in details mode and requests page 1. Each response goes through setData, which checks it with
 * CheckCallback and then replaces or extends the list that the adapter reads. Scrolling onto the
 * footer while the server's total count is above the rows requested so far asks for the next page,
 * and pull-to-refresh starts again at page 1. Tapping a row opens the query list activity with
 * that row's "c" value and the same date.
 */
package com.garravio.brinotra.vipcard.wfj;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.vipcard.MallVipPointsQureyListActivityV2;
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
 * 
 * 积分详情
 *
 */

public class MallVipWfjPointsDetailsListActivityV2 extends BaseActivity implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener, View.OnClickListener {
	
	private Header mHeader;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private MallVipWfjPointsQureyAdapterV2 mAdapter;
	private List<JSONObject> list;
	private boolean refresh = false;
	private int visibleLastIndex = 0;
	/**
	 * One-based; setData compares pi * ps with the server's total count to decide whether another
	 * page exists.
	 */
	private int pi = 1;//Page Index
	private int ps = 10;//Page Size
	private boolean isUpData = true;
	private LoadingView mLoadingView;
	private View listviewFooter;
	private View loading;
	/**
	 * Set by setData from the total count and read by onScrollStateChanged; while false, scrolling
	 * never requests another page.
	 */
	private boolean pageTurn;
	/**
	 * Sent as "endDate" on every page request and passed on unchanged to the activity opened from
	 * a row.
	 */
	private String et;//选择时间
	private TextView list_note;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_vip_score_details_list);
		// Read before getList runs, because that first request already sends it.
		et = this.getIntent().getStringExtra("et");
		getViews();
		setAdapter(-1);
		getList();
	}

	private void getViews() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText(R.string.mall_vip_wfj_points_details_list_activity_v2_query_detail_points);
		listviewFooter = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
		// Only the load-more row of the footer is used, and it is shown only while a next page is
		// loading.
		listviewFooter.findViewById(R.id.listview_footer_roundfooter).setVisibility(View.GONE);
		loading = (LinearLayout) listviewFooter.findViewById(R.id.listview_footer_loadmoredata);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		list_note=(TextView)findViewById(R.id.list_note);
		list_note.setVisibility(View.GONE);
		// Retrying reuses the current pi, so a failed later page is asked for again rather than
		// page 1.
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getList();
			}
		});
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		mListView = mPullToRefreshListView.getRefreshableView();
		// Added before setAdapter runs in onCreate; older Android ListView versions reject footers
		// added after an adapter is set.
		mListView.addFooterView(listviewFooter);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		mHeader.setLeftClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
	}

	
	private void setAdapter(int oid) {

		// The adapter holds this same list object, so setData changes it in place and then calls
		// notifyDataSetChanged.
		list = new ArrayList<JSONObject>();
		// Tag 1 puts the adapter in details mode, which shows each row's "d" value in the time
		// field.
		mAdapter = new MallVipWfjPointsQureyAdapterV2(this, list,1);
		mListView.setAdapter(mAdapter);
	}
	private void getList() {
		// The full-page loader appears only for a first load; a pull refresh has its own indicator
		// and later pages use the footer.
		if (pi == 1 && !refresh) {
			mLoadingView.setShowLoading(true);
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("endDate", et);
		map.put("pi", "" + pi);
		map.put("ps", "" + ps);
		Common.println(et);
		WebAPI.getInstance(this).requestPost(Constant.WFJ_POINT_QueryDayPoint, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Common.println(response);
						try {
							// A body that is not valid JSON is only printed, and the loading state
							// stays as it was.
							setData(new JSONObject(response));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mLoadingView.setShowLoading(false);
						Common.println("error:" + error.getMessage());
					}
				});
	}
	private void setData(JSONObject jsonObject) {
		
		// Only the result codes 1, -1 and -2 are acted on; any other value changes nothing.
		int result = CheckCallback.checkHttpResult(this, jsonObject);
		if(result == 1){
			mLoadingView.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
			// optJSONArray returns null when "d" is missing or not an array; that case is
			// treated as an empty page.
			if (jsonObject.optJSONArray("d") != null && jsonObject.optJSONArray("d").length() > 0) {
				
				// The first page or a refresh replaces the rows, and clearing refresh makes the
				// following pages append.
				if(refresh || pi == 1){
					list.removeAll(list);
					mPullToRefreshListView.onRefreshComplete();
					refresh = false; 
				}
				
				// For example, with c = 25 and ps = 10, pages 1 and 2 leave pageTurn true (25 >
				// 10, 25 > 20), and page 3 sets it false (25 > 30 fails).
				if(jsonObject.optInt("c")> pi * ps)
					pageTurn = true;
				else
					pageTurn = false;
				// Rows are appended in the order the server returns them.
				for (int i = 0; i < jsonObject.optJSONArray("d").length(); i++)
					list.add(jsonObject.optJSONArray("d").optJSONObject(i));
				
				mAdapter.notifyDataSetChanged();
			}
			else{//返回的json串中d长度=0;
				if(pi == 1){
				}
			}
		}else if(result == -1){
			mLoadingView.setShowLoading(false);
		}else if(result == -2){
			mLoadingView.setMessage(CheckCallback.getMessage(this, jsonObject));
		}
		
		
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = mAdapter.getCount() - 1;
		// lastIndex equals the number of data rows, which is the footer's position when no header
		// rows come first; with 10 rows the footer sits at index 10.
		int lastIndex = itemsLastIndex + 1;
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && pageTurn) {
			
			// pi goes up before the request so that getList sends the next page number.
			pi++;
			getList();
			// The footer's loading row is hidden again by setData once a successful response
			// arrives.
			loading.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Kept as the adapter position of the last visible row, footer included, for the check in
		// onScrollStateChanged.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		Intent intent=new Intent(this, MallVipPointsQureyListActivityV2.class);
		// Position indexes the data list directly; a tap on the footer has position equal to list
		// size and opens nothing.
		if (position >= list.size()) {
			return;
		}
		// Here "c" is a field of the tapped row, not the response's total count used in setData.
		String mc=list.get(position).optString("c");
		intent.putExtra("mc", mc);
		intent.putExtra("et", et);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		refresh();
	}
	
	private void refresh(){
		// The flag makes setData replace the rows and keeps the full-page loader hidden.
		refresh = true;
		pi = 1;
		getList();
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Only the header's back button, identified by its id, closes the screen.
		if(v.getId()==R.id.new_back){
			finish();
		}
		
		
	}

}
