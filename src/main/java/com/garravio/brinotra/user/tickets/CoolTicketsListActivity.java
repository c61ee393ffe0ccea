/*
 * Shows the user's coupons in a pull-to-refresh list, split into two tabs and narrowed by a
 * coupon-type filter. onCreate wires the header, requests the filter types from the server and
 * sets up the tabs. A tab click sets t, a filter click sets ct, and either one calls getData,
 * which rebuilds the list using both current values. Tapping a coupon opens its detail screen.
 */
package com.garravio.brinotra.user.tickets;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.user.preferential.MyPreferentialDetailsActivityV3;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.TabWidget;
import com.garravio.brinotra.widget.header.PromotionFilter;
import com.garravio.brinotra.widget.header.TabHeader;
import com.garravio.brinotra.widget.pull.PullToRefresh;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoolTicketsListActivity extends BaseActivity {
	private final static String TAG = "======== CoolTicketListMainActivity(酷券) ========\n";
	private PromotionFilter coolFilter;
	private TabHeader tabHeader;
	private LinearLayout lin;
	
	private ArrayList<JSONObject> arrayList;
	
	/**
	 * t and ct are kept between calls, so changing the tab keeps the chosen filter and changing
	 * the filter keeps the chosen tab.
	 */
	private int t = 1;// 1:可用,2 历史
	private int ct = 0;// 券类型, 默认为0
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cool_ticket_list_main_activity);
		getView();
		getFilterItemNames();
		initTabHeader();
	}
	
	private void getView() {
		tabHeader = (TabHeader) findViewById(R.id.cool_tab_header);
		coolFilter = (PromotionFilter) findViewById(R.id.cool_filter);
		lin = (LinearLayout) findViewById(R.id.cool_lin);
		
		tabHeader.setLineVisible(View.GONE);
		tabHeader.setLeftVisibility(View.VISIBLE);
		tabHeader.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	/**
	 * Tab头初始化
	 */
	private void initTabHeader() {
		String[] tabNames = {getResources().getString(R.string.cool_tickets_list_activity_use),
				getResources().getString(R.string.cool_tickets_list_activity_history)};
		tabHeader.initText(tabNames[0]);
		tabHeader.initTab(tabNames, new TabWidget.IOnItemClickListener() {
			@Override
			public void itemCilck(int position) {
				Common.println("initTabHeader -> getData");
				// Tab position 0 becomes t=1 and position 1 becomes t=2.
				t = position + 1;
				getData();
			}
		});
	}
	
	/**
	 * 获得酷券种类列表(筛选列表)
	 */
	private void getFilterItemNames() {
		Map<String, String> map = new HashMap<String, String>();
		WebAPI.getInstance(this).requestPost(Constant.GET_COUPON_TYPE_LIST, map, new Response.Listener<String>() {
			@Override
			public void onResponse(final String res) {
				Common.println(TAG + "FilterItemNames: " + res);
				try {
					JSONObject jsonObject = new JSONObject(res);
					int result = CheckCallback.checkHttpResult(CoolTicketsListActivity.this, jsonObject);
					if(result == 1) {
						// The array is stored in the field first because initFilter reads it from
						// there; a result other than 1 leaves the filter uninitialized.
						jsonArray = jsonObject.optJSONArray("d");
						initFilter();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(final VolleyError err) {
				if (err != null) Common.println(TAG + "err: " + err.getMessage());
			}
		});
	}

	JSONArray jsonArray = null;
	private void initFilter() {
		coolFilter.init(jsonArray, new PromotionFilter.IOnItemClickListener() {
			@Override
			public void onItemClick(JSONObject jsonObject) {
				Common.println("initFilter -> getData");
				// optInt gives 0 when the chosen item has no "ct", which matches the default type.
				ct = jsonObject.optInt("ct");
				getData();
			}
		}, new PromotionFilter.IOnLoadFinishListener() {
			@Override
			public void onLoadFinish(JSONArray jsonArray) {
			}
		});
	}
	
	private CoolTicketsListAdapter adapter;
	private void getData() {
		// Each call drops the previous list view and builds a new list, adapter and PullToRefresh,
		// so rows from the old t and ct never mix with the new ones.
		lin.removeAllViews();
		arrayList = new ArrayList<JSONObject>();
		adapter = new CoolTicketsListAdapter(this, arrayList);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("t", t + "");   // 1:可用,2 历史
		map.put("ct", ct + "");   //券类型,
		Common.println("类型: " + t + ", 券类型: " + ct);
		PullToRefresh ptr = new PullToRefresh(this);
		View pull = ptr.getView(Constant.GET_MC_COUPON_LIST, map, arrayList, adapter, new PullToRefresh.IPullToRefreshListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CoolTicketsListActivity.this, MyPreferentialDetailsActivityV3.class);
				int ipro = arrayList.get(position).optInt("ipro");
				// ipro 0 sends "ct" 1 and ipro 1 sends "ct" 2; any other ipro sends no "ct" extra.
				// This extra is separate from the ct filter field.
				if (ipro == 0) {
					intent.putExtra("ct", 1);
				} else if (ipro == 1) {
					intent.putExtra("ct", 2);
				}
				
				intent.putExtra("cid", arrayList.get(position).optInt("cid"));
				startActivity(intent);
			}
			
			@Override
			public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> mArrayList) {
				// Replaced so that onItemClick indexes the rows PullToRefresh actually loaded.
				arrayList = mArrayList;
				Common.println(TAG + "BrinotraCouponList: " + String.valueOf(arrayList));
			}
		});
		lin.addView(pull);
	}
}
