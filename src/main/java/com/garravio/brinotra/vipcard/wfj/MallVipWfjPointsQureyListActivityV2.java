/*
 * A screen with two tabs: the total tab shows a paged list of point totals fetched by POST from
 * the year-point endpoint, and the detail tab shows a date field. onCreate creates the date
 * helper, wires the views and listeners, installs an empty adapter in total mode, requests page 1
 * and writes today's date into the field. setData fills the list that the adapter reads, and
 * scrolling onto the footer while the total count is above pi * ps loads the next page. Choosing a
 * date in the dialog updates mYear, mMonth and mDay and starts the details screen with that date
 * as "et".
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
import com.garravio.brinotra.util.DatePickerUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.TabWidget;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefreshBase;
import com.garravio.brinotra.widget.pull.PullToRefreshListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 积分查询
 *
 */

public class MallVipWfjPointsQureyListActivityV2 extends BaseActivity implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener, View.OnClickListener {
	

	private Header mHeader;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private MallVipWfjPointsQureyAdapterV2 mAdapter;
	private List<JSONObject> list;
	private boolean refresh = false;
	private int visibleLastIndex = 0;
	private int pi = 1;//Page Index
	private int ps = 10;//Page Size
	private boolean isUpData = true;
	private LoadingView mLoadingView;
	private View listviewFooter;
	private View loading;
	private boolean pageTurn;
	private TabWidget tab;
	private View detail_view;
	private View list_layout;
	private TextView query_data;
	/**
	 * This key and the one below are what the tab callback passes to setView to choose which panel
	 * is visible.
	 */
	private String total = "total";
	private String detail = "detail";
	private Calendar dateAndTime=Calendar.getInstance(Locale.CHINA); 
	/**
	 * Together with mMonth (counted from 1) and mDay, this holds the date shown in query_data and
	 * used to seed the picker dialog.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private DatePickerUtil dateUtil;
	String bd=getTime(1);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_wfj_score_qurey_list);
		
		// Created before any click listener is attached, so showDateDialog always finds it in
		// place.
		dateUtil=new DatePickerUtil(this);
		getViews();
		setOnClickListener();
		setAdapter(-1);
		getList();
		setDataNow();
	}

	private void getViews() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText(R.string.mall_vip_wfj_points_qurey_list_activity_v2_query_points);
		listviewFooter = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
		listviewFooter.findViewById(R.id.listview_footer_roundfooter).setVisibility(View.GONE);
		loading = (LinearLayout) listviewFooter.findViewById(R.id.listview_footer_loadmoredata);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		query_data=(TextView)findViewById(R.id.query_data);
		detail_view=findViewById(R.id.detail_view);
		list_layout=findViewById(R.id.list_layout);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		mListView = mPullToRefreshListView.getRefreshableView();
		// Added before setAdapter runs in onCreate, since older ListView versions reject footers
		// added after an adapter is set.
		mListView.addFooterView(listviewFooter);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getList();
			}
		});
		
		
		tab=(TabWidget)findViewById(R.id.tab);
		  
		// The order of the labels sets the indexes: 0 is the total panel and 1 is the detail
		// panel.
		tab.init(new String[] {getResources().getString(R.string.mall_vip_wfj_points_qurey_list_activity_v2_query_total_points),
		    getResources().getString(R.string.mall_vip_wfj_points_qurey_list_activity_v2_query_detail_points) }, new TabWidget.IOnItemClickListener() {
		   @Override
		   public void itemCilck(int index) {
		    if (index == 0) {
		    	setView(total);
		    } else if (index == 1) {
		    	setView(detail);
		    } 
		   }

		  });
	}

	private void setOnClickListener(){
		
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		mHeader.setLeftClickListener(this);
		query_data.setOnClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
	}
	
	private void setAdapter(int oid) {

		list = new ArrayList<JSONObject>();
		// Tag 0 puts the adapter in total mode, which hides the right-hand image on every row.
		mAdapter = new MallVipWfjPointsQureyAdapterV2(this, list,0);
		mListView.setAdapter(mAdapter);
	}
	public void setView(String tabId){
		// Any other key leaves both panels as they are.
		if(tabId.equals(total)){
			list_layout.setVisibility(View.VISIBLE);
			detail_view.setVisibility(View.GONE);
		}else if(tabId.equals(detail)){
			
			list_layout.setVisibility(View.GONE);
			detail_view.setVisibility(View.VISIBLE);
			
		}
	}
	
	
	/**
	 * 获取当前日期往前推number个月的日期(yyyy-MM-d)
	 */
	private String getTime(int number){
		
		Date date=new Date();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		String str=sdf.format(date);
		String[] item=str.split("-");
		
		int year=Integer.parseInt(item[0]);
		int month=Integer.parseInt(item[1]);
		int day=Integer.parseInt(item[2]);
		
		// Only one year is borrowed, so the arithmetic holds for number from 1 to 12; for example,
		// month 1 with number 1 gives 1 + 12 - 1 = 12 in the year before.
		if(month - number <= 0){
			
			month = month + 12 - number;
			year = year - 1;
		} else{
			
			month = month - number;
		}
		String dateString;
		// The month is padded to two digits but the day is not, so month 4 and day 5 give "-04-5".
		if(month<10){
			
			dateString = year + "-0" + month + "-" + day;
		}else{
			
			dateString = year + "-" + month + "-" + day;
		}
		return dateString;
	}
	
	private void getList() {
		// The full-page loader appears only for a first load that is not a pull refresh.
		if (pi == 1 && !refresh) {
			
			mLoadingView.setShowLoading(true);
		}

		Map<String, String> map = new HashMap<String, String>();
		// Sends the page only, so the chosen date never reaches this request.
		map.put("pi", "" + pi);
		map.put("ps", "" + ps);
		WebAPI.getInstance(this).requestPost(Constant.WFJ_POINT_QueryYearPoint, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Common.println(response);
						try {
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
		
		// Hidden before the result check, so every response that parses dismisses it, whatever its
		// result code.
		mLoadingView.setVisibility(View.GONE);
		int result = CheckCallback.checkHttpResult(this, jsonObject);
		if(result == 1){
			loading.setVisibility(View.GONE);
			// optJSONArray returns null when "d" is missing or not an array; that case is
			// treated as an empty page.
			if (jsonObject.optJSONArray("d") != null && jsonObject.optJSONArray("d").length() > 0) {
				
				// The first page or a refresh replaces the rows; clearing refresh makes later
				// pages append.
				if(refresh || pi == 1){
					list.removeAll(list);
					mPullToRefreshListView.onRefreshComplete();
					refresh = false; 
				}
				
				// For example, with c = 25 and ps = 10, pages 1 and 2 keep paging on and page 3
				// turns it off, since 25 > 30 fails.
				if(jsonObject.optInt("c")> pi * ps)
					pageTurn = true;
				else
					pageTurn = false;
				for (int i = 0; i < jsonObject.optJSONArray("d").length(); i++)
					list.add(jsonObject.optJSONArray("d").optJSONObject(i));
				
				mAdapter.notifyDataSetChanged();
			}
			else{//返回的json串中d长度=0;
				// An empty result shows the no-records message only on page 1; an empty later page
				// keeps the rows already shown.
				if(pi == 1){
					mLoadingView.setNoData(getResources().getString(R.string.mall_vip_wfj_points_qurey_list_activity_v2_not_points_log));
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
		// lastIndex is the footer's position when it is the only extra row, so paging starts once
		// the footer is the last visible item and scrolling stops.
		int lastIndex = itemsLastIndex + 1;
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && pageTurn) {
			
			// pi goes up before the request so that getList asks for the next page.
			pi++;
			getList();
			loading.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}


	/**
	 * Tapping a row on this list does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
	
	
	private void setDataNow(){
		// Calendar.MONTH counts from 0, so one is added so that mMonth matches the 1-based month
		// the date listener supplies.
		Calendar c = Calendar.getInstance();  
		//获得系统年  
		mYear = c.get(Calendar.YEAR);   
		//获得系统月  
		mMonth = c.get(Calendar.MONTH)+1;   
		//获得系统天  
		mDay = c.get(Calendar.DAY_OF_MONTH);  
		// Builds the label from the year, month and day, each followed by its unit string from
		// resources.
		query_data.setText(mYear + getResources().getString(R.string.mall_vip_wfj_points_qurey_list_activity_v2_year) 
				+ mMonth + getResources().getString(R.string.mall_vip_wfj_points_qurey_list_activity_v2_month) + mDay + getResources().getString(R.string.mall_vip_wfj_points_qurey_list_activity_v2_day));
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.new_back){
			finish();
		}else if(v.getId() == R.id.query_data){
			showDateDialog();
		}
		
	}
	
	
	private void showDateDialog(){
		
		// The dialog opens at the current selection, which after a pick is the last date chosen.
		dateUtil.shareDialog(mYear, mMonth, mDay);
		dateUtil.setOnDateChangedListener(onDateChangedListener);
	}
	
	/**
	 * Each pick updates the stored date and label, then opens a new details screen for that date.
	 */
	DatePickerUtil.OnDateChangedListener onDateChangedListener 
			= new DatePickerUtil.OnDateChangedListener() {

				@Override
				public void onDateTimeChanged(int y, int m, int d) {
					
					mYear=y;
					mMonth=m;
					mDay=d;
					query_data.setText(mYear + getResources().getString(R.string.mall_vip_wfj_points_qurey_list_activity_v2_year) 
							+ mMonth + getResources().getString(R.string.mall_vip_wfj_points_qurey_list_activity_v2_month) + mDay + getResources().getString(R.string.mall_vip_wfj_points_qurey_list_activity_v2_day));
					// No zero padding is added here, so month 3 and day 7 give "y-3-7"; the
					// details screen sends this string as "endDate".
					String et = mYear + "-"
							+ mMonth + "-" + mDay;
					Intent intent=new Intent(MallVipWfjPointsQureyListActivityV2.this, MallVipWfjPointsDetailsListActivityV2.class);
					intent.putExtra("et", et);
					startActivity(intent);
				}
			};
	

}
