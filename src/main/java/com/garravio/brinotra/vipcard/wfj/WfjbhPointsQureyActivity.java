/*
 * Shows a card's current point total above a pull-to-refresh list of point entries, and opens the
 * detail screen from either one. onCreate reads the card number, brand id and the wfjs code from
 * the intent; getViews then wires the header and the total area. getPointList requests
 * QUERY_POINT_V2 with the card and a Y/N brand type. When data arrives, the callback picks the
 * total according to wfjs and renders it into the three-part rich text.
 */
package com.garravio.brinotra.vipcard.wfj;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.RichTextView;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 积分查询页面
 */
public class WfjbhPointsQureyActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "========= WfjbhPointsQureyActivity ========(主表) ";
	
	private Header header; 						//头部
	private LinearLayout pointsLin; 			//积分列表容器
	private RelativeLayout sumPointRel; 		//总积分容器
	private RichTextView pointsRichText; 		//总积分文本

	private String cardNumber = ""; 			//卡号
	/**
	 * Label, value and unit parts; only index 1, the value, changes after loading.
	 */
	private String[] textStrs; 					//文本组
	
	/**
	 * Only 1 selects brand type "Y"; every other value, including this -1 default, is treated as
	 * "N".
	 */
	private int wfjs = -1;
	private String mkt = "";
	private ArrayList<JSONObject> arrayList;		//列表
	private WfjbhPointsQureyAdapter adapter; 		//适配器

	private int[] textSizes = { R.dimen.size_14, R.dimen.size_18, R.dimen.size_14 }; 			//新的文本大小
	private int[] textColors = { R.color.text_333333, R.color.red_text, R.color.text_666666 }; 	//新的文本颜色
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wfjbh_points_qurey);
		
		// "000" is shown until the first load replaces it.
		String[] array = { getResources().getString(R.string.wfjbh_points_qurey_activity_current_points), "000", //积分的值
				getResources().getString(R.string.wfjbh_points_qurey_activity_points) };
		textStrs = array;
		cardNumber = getIntent().getStringExtra("cardNumber");//卡号
		mkt = getIntent().getStringExtra("mkt");
		wfjs = getIntent().getIntExtra("wfjs", -1);
		
		Common.println("(cardNumber, wfjs): " + cardNumber + ", " + wfjs);

		getViews();
		
		getPointList();
	}
	

	/** 获取控件组件 **/
	private void getViews() {
		header = (Header) findViewById(R.id.wfjbh_points_qurey_header);
		sumPointRel = (RelativeLayout) findViewById(R.id.wfjbh_points_qurey_rich_rel);
		pointsRichText = (RichTextView) findViewById(R.id.wfjbh_points_qurey_rich_textview); //当前积分
		pointsLin = (LinearLayout) findViewById(R.id.wfjbh_points_qurey_lin); 

		header.setHeaderText(R.string.wfjbh_points_qurey_activity_points_query);
		header.setLeftDrawable(getResources().getDrawable(R.drawable.ic_left_red));
		
		header.setLeftClickListener(this);
		
		sumPointRel.setOnClickListener(new View.OnClickListener() {
			//积分明细
			@Override
            public void onClick(View v) {
				Intent intent = new Intent(WfjbhPointsQureyActivity.this, WfjbhPointsDetailActivity.class);
				intent.putExtra("cardNumber", cardNumber);
				intent.putExtra("mkt", mkt);
				// The total area sends this screen's own mkt, while a list row sends that row's
				// mkt.
				if (wfjs == 1) {
					intent.putExtra("mkttype", "Y");
				} else {
					intent.putExtra("mkttype", "N");
				}
				startActivity(intent);
			}
		});
	}
	
	
	/** 获取积分列表 **/
	private void getPointList() {
		arrayList = new ArrayList<JSONObject>();
		adapter = new WfjbhPointsQureyAdapter(this, arrayList);
		Map<String, String> map = new HashMap<String, String>();
		map.put("card", cardNumber);
		// Only the card and brand type are sent here, with no mkt or date range as the detail
		// screen uses.
		if (wfjs == 1) {
			map.put("mkttype", "Y");
		} else {
			map.put("mkttype", "N");
		}

		PullToRefresh pull = new PullToRefresh(this);
		View view = pull.getView(Constant.QUERY_POINT_V2, map, arrayList, adapter, new PullToRefresh.IPullToRefreshListener() {

			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(WfjbhPointsQureyActivity.this, WfjbhPointsDetailActivity.class);
				intent.putExtra("cardNumber", cardNumber);
				// Taken from the tapped row, so the detail screen queries that row's brand.
				intent.putExtra("mkt", arrayList.get(position).optString("mkt"));
				if (wfjs == 1) {
					intent.putExtra("mkttype", "Y");
				} else {
					intent.putExtra("mkttype", "N");
				}
				startActivity(intent);
			}

			@Override
            public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> mArrayList) {
				Common.println(TAG + jsonObject);
				arrayList = mArrayList;
				// For type Y the total is the response's top-level "p". Otherwise it is the "p" of
				// the row whose mkt equals this screen's mkt, and the last match wins. The cast
				// drops the fraction, so 12.9 shows as "12 ". If no row matches, the earlier value
				// stays.
				if (wfjs == 1) {
					textStrs[1] = (int) jsonObject.optDouble("p") + " ";
				} else {
					for (int i = 0; i < arrayList.size(); i++) {
						if (mkt.equals(arrayList.get(i).optString("mkt"))) {
							textStrs[1] = (int) arrayList.get(i).optDouble("p") + " ";
						}
					}
				}
				pointsRichText.setText(textStrs, textSizes, textColors);
			}
		});

		pointsLin.addView(view);
	}

	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) { //返回
			finish();
		}
	}

}
