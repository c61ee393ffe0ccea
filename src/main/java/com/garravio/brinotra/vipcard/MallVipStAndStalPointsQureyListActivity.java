/*
 * Shows the member's total points and a pull-to-refresh list of consumption records. onCreate
 * binds the views, wires the back button, sends the total-points request, then builds the list.
 * The total arrives asynchronously from GET_VIP_CARD_BONUS into sumPointsText. The list comes from
 * QUERY_CONSUME through PullToRefresh, which fills the shared mArrayList rendered by
 * MallVipStAndStalDayAdapter.
 */
package com.garravio.brinotra.vipcard;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分查询：总积分和消费列表
 *
 */
public class MallVipStAndStalPointsQureyListActivity extends BaseActivity
		implements View.OnClickListener {

	/**
	 * Used only as a prefix in log output.
	 */
	private static final String TAG = "======== MallVipPointsQureyListActivityV3 ========\n";
	private Header header;
	private TextView sumPointsText;//总积分
	
	private MallVipStAndStalDayAdapter mAdapter;
	private LinearLayout listLin;//积分列表
	/**
	 * The same instance is handed to both the adapter and PullToRefresh, which fills it.
	 */
	private ArrayList<JSONObject> mArrayList;//存放数据使用
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_vip_score_qurey_v2);
		Common.println(TAG);
		
		getViews();
		setOnCkickListener();
		// Returns at once; the total text is set later when the response arrives, independent of
		// the list loading in init.
		getSumPoints();
		init();
	}
	
	private void setOnCkickListener(){
		header.setLeftClickListener(this);
	}
	
	/**
	 * 查找视图
	 */
	private void getViews(){
		header = (Header)findViewById(R.id.mall_vip_score_qurey_v2_header);
		sumPointsText = (TextView) findViewById(R.id.mall_vip_score_qurey_v2_points_text);
		listLin = (LinearLayout) findViewById(R.id.mall_vip_score_qurey_v2_list_lin);
		header.setHeaderText(R.string.mall_vipst_and_stal_points_qurey_list_activity_points_query);
	}
	
	/**
	 * 获取总积分
	 */
	private void getSumPoints(){
		// The request carries no parameters of its own.
		Map<String, String> map = new HashMap<String, String>();
		WebAPI.getInstance(this).requestPost(Constant.GET_VIP_CARD_BONUS, map, new Response.Listener<String>() {
			
			@Override
			public void onResponse(String res) {
				Common.println(res);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(res);
					// A result code other than 1 shows "--"; a parse failure or network error
					// leaves the text unchanged.
					// A success response without the "d" object shows "--" too.
					if (CheckCallback.checkHttpResult(MallVipStAndStalPointsQureyListActivity.this, jsonObject) == 1
							&& jsonObject.optJSONObject("d") != null) {
						// The total is the "p" field inside the "d" object.
						sumPointsText.setText(jsonObject.optJSONObject("d").optString("p"));
					}else {
						sumPointsText.setText("--");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network errors are only logged; the text keeps whatever it showed before.
				if (error != null) {
					Common.println("error: "+error.getMessage());
				}
			}
		});
	}
	
	private void init(){
		mArrayList = new ArrayList<JSONObject>();
		// Built on the very list later passed to PullToRefresh, so rows loaded there are what the
		// adapter displays.
		mAdapter = new MallVipStAndStalDayAdapter(MallVipStAndStalPointsQureyListActivity.this, mArrayList);
		
		Map<String, String> map = new HashMap<String, String>();
		PullToRefresh pullToRefresh = new PullToRefresh(MallVipStAndStalPointsQureyListActivity.this);

		// PullToRefresh issues the QUERY_CONSUME request with the empty map, fills mArrayList, and
		// returns the list view to embed.
		View view = pullToRefresh.getView(
				Constant.QUERY_CONSUME,
				map, mArrayList, mAdapter,
				new PullToRefresh.IPullToRefreshListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
					}

					@Override
					public void onDataLoaded(JSONObject jsonObject,
							ArrayList<JSONObject> mArrayList) {
						Common.println(TAG + "积分查询：" + jsonObject);
						// Repoints the field to the list PullToRefresh reports. The adapter keeps
						// the list it was constructed with.
						MallVipStAndStalPointsQureyListActivity.this.mArrayList = mArrayList;
					}
				});

		// The generated list view is placed inside the list container from the layout.
		listLin.addView(view);
	}
	

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the new_back id triggers finish; the header's left click listener is the only one
		// set here.
		if (id == R.id.new_back) {
			finish();
		}

	}
}
