/*
 * Shows point records for one card on a single chosen day. onCreate reads the card number, brand
 * id and brand type from the intent, sets up the views with today's date, then getData queries
 * QUERY_POINT_V2 through PullToRefresh with those values and the bd/ed day range. Tapping the date
 * opens a picker whose callback updates the shown date and both bd and ed. Nothing reloads until
 * the query button calls getData again, which rebuilds the list and its adapter.
 */
package com.garravio.brinotra.vipcard.wfj;

import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.DatePickerUtil;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 积分明细
 */
public class WfjbhPointsDetailActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "======== WfjbhPointsDetailActivity(积分明细) ======== "; //log标签
	
	private Header header; 					//头部
	private LinearLayout lin; 				//列表容器
	
	private TextView noticeText; 			//提示文本
	private TextView qureyDateText; 		//时间文本
	private TextView qureyBtn; 				//查询按钮

	private DatePickerUtil datePickUtil; 	//时间选择器
	
	private String cardNumber = ""; 		//卡号
	private String mkt = "";				//品牌id
	private String mkttype = "";			//品牌类型

	private WfjbhPointsDetailAdapter adapter; 		//适配器
	private ArrayList<JSONObject> arrayList; 		//列表
	
	/**
	 * Placeholder values; getView replaces them with the current date before the picker can be
	 * opened.
	 */
	private int cYear = 2015; 				//默认年
	private int cMonth = 3; 				//默认月
	private int cDay = 7; 					//默认日
	
	/**
	 * Empty until a day is picked or the first load runs; getData fills both with today when both
	 * are empty.
	 */
	private String bd = ""; 				//起始日期
	private String ed = ""; 				//截止日期

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wfjbh_points_detail);
		
		//卡号
		cardNumber = getIntent().getStringExtra("cardNumber");

		//品牌编号
		mkt = getIntent().getStringExtra("mkt");

		//品牌类型
		mkttype = getIntent().getStringExtra("mkttype");

		getView();
		
		setOnClickListener();
		
		getData();
	}
	

	/** 获取控件组件 **/
	private void getView() {
		header = (Header) findViewById(R.id.wfjbh_points_detail_header);
		lin = (LinearLayout) findViewById(R.id.wfjbh_points_detail_lin);

		noticeText = (TextView) findViewById(R.id.wfjbh_points_detail_notice_text);
		qureyDateText = (TextView) findViewById(R.id.wfjbh_points_detail_qurey_date_text);
		qureyBtn = (TextView) findViewById(R.id.wfjbh_points_detail_qurey_btn);
		
		header.setHeaderText(R.string.wfjbh_points_detail_activity_detail_points);
		header.setLeftDrawable(getResources().getDrawable(R.drawable.ic_left_red));
		
		//默认为当前日期
		String today = Common.getToday();
		qureyDateText.setText(Common.formatDate(today, "yyyy.MM.dd"));
		
		//初始化日期选择器的默认年月日
		Time t = new Time();
		t.setToNow();
		cYear = t.year;
		// Time.month counts from 0, so March comes back as 2 and is stored as 3; the stored month
		// runs from 1 to 12.
		cMonth = t.month + 1; //需要加一
		cDay = t.monthDay;
	}
	
	
	/** 设置监听 **/
	private void setOnClickListener() {
		header.setLeftClickListener(this);
		qureyBtn.setOnClickListener(this);
		qureyDateText.setOnClickListener(this);
	}
	
	
	/** 获取列表 **/
	private void getData() {
		// Each call starts with a fresh list and adapter, so a new query never mixes in rows from
		// the previous day.
		lin.removeAllViews();
		arrayList = new ArrayList<JSONObject>();

		adapter = new WfjbhPointsDetailAdapter(this, arrayList);

		Map<String, String> map = new HashMap<String, String>();
		map.put("card", cardNumber);
		map.put("mkt", mkt);
		map.put("mkttype", mkttype);

		//选择日期
		if (bd.equals("") && ed.equals("")) {
			String today = Common.getToday();
			bd = Common.formatDate(today, "yyyy-MM-dd");
			ed = Common.formatDate(today, "yyyy-MM-dd");
		}
		Common.println(TAG + "选择日期: " + bd);
		
		map.put("bd", bd); //bd:起始日期
		map.put("ed", ed); //ed:截止日期

		PullToRefresh pull = new PullToRefresh(this);
		View view = pull.getView(Constant.QUERY_POINT_V2, map, arrayList, adapter, new PullToRefresh.IPullToRefreshListener() {

			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}

			@Override
            public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> mArrayList) {
				Common.println(TAG + jsonObject);
				// Replaces the field with the loaded list; the adapter keeps the list it was built
				// with.
				arrayList = mArrayList;
			}

		});

		lin.addView(view);
	}

	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) { 							//返回
			finish();
			
		} else if (v.getId() == R.id.wfjbh_points_detail_qurey_btn) { //查询按钮
			// getData also clears lin itself, so either way exactly one fresh list view ends up in
			// the container.
			lin.removeAllViews();
			getData();
			
		} else if (v.getId() == R.id.wfjbh_points_detail_qurey_date_text) { //打开时间选择器
			openDateDialog();
		}
	}
	

	/** 打开时间选择器弹窗 **/
	private void openDateDialog() {
		datePickUtil = new DatePickerUtil(this);
		// Opens at the last picked day, or at today before any choice.
		datePickUtil.shareDialog(cYear, cMonth, cDay);
		
		datePickUtil.setOnDateChangedListener(new DatePickerUtil.OnDateChangedListener() {

			@Override
			public void onDateTimeChanged(int year, int month, int day) {
				cYear = year;
				cMonth = month;
				cDay = day;
				
				// Start and end are the same day, built without zero padding: year 2015, month 3,
				// day 7 gives "2015-3-7". The new range takes effect only at the next press of the
				// query button.
				bd = ed = cYear + "-" + cMonth + "-" + cDay;
				
				//显示选择后的日期
				String selected = cYear + getResources().getString(R.string.wfjbh_points_detail_activity_year) + 
						cMonth + getResources().getString(R.string.wfjbh_points_detail_activity_month) + 
							cDay + getResources().getString(R.string.wfjbh_points_detail_activity_day);
				qureyDateText.setText(selected);
			}
		});
	}
	
	
}
