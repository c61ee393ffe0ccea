/*
 * Shows one category of the points-exchange gift list in a pull-to-refresh list and sends each tap
 * to the matching screen. The category id comes from the fragment arguments in onCreateView.
 * onActivityCreated then builds the list: PullToRefresh requests Constant.GET_MALL_GIFT_LIST with
 * that id, fills arrayList through the adapter, and passes the loaded list back through
 * onDataLoaded. Taps read the item's t field: 0 opens gift details for a result the host activity
 * receives, and 1 opens the lottery page in a web view.
 */
package com.garravio.brinotra.vipcard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MallVipPointsExchangeFragment extends Fragment {
	
	/** Activity 对象 */
	private Activity mActivity;
	
	/** 适配器 */
	private MallVipPointsExchangeAdapterV2 mAdapter;
	
	/** View 对象*/
	private View view;
	
	/** 分类筛选id*/
	private int gcid = 0;
	
	/** 列表 */
	private ArrayList<JSONObject> arrayList;
	
	/** 主布局 */
	private LinearLayout lin;
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.mall_vip_points_exchange_fra, null);
		// getArguments() returns null when the fragment was created without setArguments, so this
		// line relies on the bundle that the host activity builds in setFragment.
		gcid = this.getArguments().getInt("gcid");
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		// This runs here rather than in onCreateView because building the list needs both the
		// inflated layout and the attached activity.
		getViews();
	}
	
	/**
	 * 获取控件
	 */
	private void getViews(){
		lin=(LinearLayout) view.findViewById(R.id.lin);
		arrayList = new ArrayList<JSONObject>();
		mAdapter = new MallVipPointsExchangeAdapterV2(mActivity, arrayList);
		Map<String, String> map = new HashMap<String, String>();
		// The request parameters carry gcid as a string; for example, category 3 sends gcid="3".
		map.put("gcid", gcid + "");
		View listView = new PullToRefresh(mActivity).getView(Constant.GET_MALL_GIFT_LIST, map, arrayList, mAdapter,
				new PullToRefresh.IPullToRefreshListener() {
					@Override
					public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> arrayList) {
						// Replaces the field with the list PullToRefresh reports, so item clicks
						// index into the same data the adapter shows.
						MallVipPointsExchangeFragment.this.arrayList = arrayList;
					}
					
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						// arrayList here is the outer field, not the onDataLoaded parameter, so
						// position arg2 indexes into the most recently loaded list.
						JSONObject jsonObject = arrayList.get(arg2);
						Common.println("jsonObject:"+jsonObject);
						int t = jsonObject.optInt("t");
						if(t==0){//礼品类型
							Intent intent = new Intent(mActivity, MallVipGiftExchangeDetailsActivityV2.class);
							String gid= jsonObject.optString("id");
							intent.putExtra("gid", gid);
							// Started from the activity rather than the fragment, so the result
							// reaches the host activity's onActivityResult, which rebuilds this
							// fragment when it sees REFRESH.
							mActivity.startActivityForResult(intent,MallVipPointsExchangeListActivityV2.REFRESH);
						}else if(t==1){//抽奖类型
							JSONObject jo = new JSONObject();
							String url = Constant.APP_LAPP_URL + "lottery/index";
							try {
								jo.put("url", url);
								jo.put("activityName", getResources().getString(R.string.mall_vip_points_exchange_fragment_name));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Intent intent = new Intent(mActivity, NewWebViewActivity.class);
							intent.putExtra("preActivity", mActivity.getLocalClassName());
							intent.putExtra("url", url);
							intent.putExtra("title", getResources().getString(R.string.mall_vip_points_exchange_fragment_name));
							startActivity(intent);
						}
					}
				});
		lin.addView(listView);
	}	
}
