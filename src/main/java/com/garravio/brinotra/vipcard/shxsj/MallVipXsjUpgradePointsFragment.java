/*
 * Lists upgrade point records under a total. The title and the "bt" query value depend on whether
 * Common.getMid returns "100": the growth-value title with "32" in that case, otherwise the
 * update-price title with "1". onCreateView inflates the shared layout and hides the total.
 * onActivityCreated then builds the list and requests the total. Tapping a row whose "no" is not
 * blank opens MallVipXsjPointsDetailsActivity with that number and type 1.
 */
package com.garravio.brinotra.vipcard.shxsj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.pull.PullToRefresh;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MallVipXsjUpgradePointsFragment extends Fragment {
	private Activity mActivity;
	private View view;
	/**
	 * The same list goes to the adapter and to PullToRefresh. onDataLoaded later points this field
	 * at the list PullToRefresh reports, and onItemClick reads rows from it.
	 */
	private ArrayList<JSONObject> arrayList;
	private MallVipXsjPointsQureyListAdapter mAdapter;
	private LinearLayout lin;
	private TextView pointsNameText;
	private TextView pointsSumText;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		view = inflater.inflate(R.layout.mall_vip_xsj_points_qurey_list, container, false);
		pointsNameText = (TextView) view.findViewById(R.id.points_name);
		pointsSumText = (TextView) view.findViewById(R.id.points_sum);
		// The total is hidden until the bonus response provides a non-empty value.
		pointsSumText.setVisibility(View.GONE);
		if(Common.getMid(mActivity).equals("100")){
			pointsNameText.setText(R.string.mall_vip_xsj_upgrade_points_fragment_growth_value);
		}else{
			pointsNameText.setText(R.string.mall_vip_xsj_upgrade_points_fragment_update_price);
		}
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Needs onCreateView to have run first, since getViews looks up its container in the view
		// stored there.
		getViews();
		getSumPoints();
	}

	/**
	 * 实例化控件
	 */
	private void getViews() {
		lin = (LinearLayout) view.findViewById(R.id.lin);
		
		arrayList = new ArrayList<JSONObject>();
		mAdapter = new MallVipXsjPointsQureyListAdapter(mActivity, arrayList);
		
		Map<String, String> map = new HashMap<String, String>();
		if(Common.getMid(mActivity).equals("100")){
			map.put("bt", "32");
		}else{
			map.put("bt", "1");
		}
		
		// PullToRefresh gets the query constant, the parameters, the list and the adapter, and
		// returns the view that is added into lin.
		View views = new PullToRefresh(mActivity).getView(Constant.QUERY_POINT_V2, map, arrayList, mAdapter,
				new PullToRefresh.IPullToRefreshListener() {
					
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						String no = arrayList.get(arg2).optString("no");
						
						Common.println(":::" +no + ":::::::::");
						// Both checks are needed. The first rejects "" and "null"; the second
						// rejects a number that was only whitespace, such as "   ", which trims to
						// "".
						if (!TextUtils.isEmpty(no) && !no.equals("null")) {
							no = no.trim();
							if (!TextUtils.isEmpty(no) && !no.equals("null")) {
								Intent intent = new Intent(mActivity, MallVipXsjPointsDetailsActivity.class);
								intent.putExtra("no", no);
								intent.putExtra("type", 1);
								mActivity.startActivity(intent);
							}
						}
					}
					
					@Override
					public void onDataLoaded(JSONObject jsonObject,ArrayList<JSONObject> mArrayList) {
						arrayList = mArrayList;
					}
				});
		lin.addView(views);
	}
	
	/**
	 * 请求奖励积分总数
	 */
	private void getSumPoints(){
		Map<String, String> map = new HashMap<String, String>();
		// Posts an empty parameter map and handles the answer in one of the listeners below.
		WebAPI.getInstance(mActivity).requestPost(Constant.GET_VIP_CARD_BONUS, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String res) {
						Common.println(res);
						JSONObject jsonObject;
						
						try {
							jsonObject = new JSONObject(res);
							// A result other than 1 hides the total.
							if (CheckCallback.checkHttpResult(mActivity, jsonObject) == 1) {
								// optJSONObject returns null when "d" is missing, in which case
								// the total stays hidden.
								JSONObject d = jsonObject.optJSONObject("d");
								if(d != null && !TextUtils.isEmpty(d.optString("p"))){
									pointsSumText.setVisibility(View.VISIBLE);
									pointsSumText.setText(d.optString("p"));
								}else{
									pointsSumText.setVisibility(View.GONE);
								}
							}else{
								pointsSumText.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Errors are only logged, so the total stays as it was.
						if (error != null) {
							Common.println("error: " + error.getMessage());
						}
					}
				});
	}
}
