/*
 * Lists the user's unused coupons. Once the activity exists, getViews builds a PullToRefresh list
 * that posts t=1 along with the type code ct from the fragment arguments. Tapping a row opens
 * MyPreferentialDetailsActivityV3 with that row's cid and the same ct.
 */
package com.garravio.brinotra.user.preferential;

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
import com.garravio.brinotra.widget.pull.PullToRefresh;
import com.garravio.brinotra.widget.pull.PullToRefresh.IPullToRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyPreferentialUnusedFragmentV3 extends Fragment {
	private View view;
	private Activity mActivity;
	private ArrayList<JSONObject> arrayList;
	private LinearLayout lin;
	private MyPreferentialAdapterV3 mAdapter;
	private int ct = 0;//1代表活动，2代表优惠
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.my_preferential_unused_v3, null) ;
		
		// This requires arguments to be set on the fragment. ct falls back to 0 when the key is
		// absent.
		ct = getArguments().getInt("ct", 0);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		
		// This runs here because getViews needs both the view inflated in onCreateView and the
		// host activity.
		getViews();
	}
	
	private void getViews() {
		lin = (LinearLayout) view.findViewById(R.id.lin);
		
		arrayList = new ArrayList<JSONObject>();
		mAdapter = new MyPreferentialAdapterV3(mActivity, arrayList);
		String url = Constant.PROMOTION_COUPON_LIST;
		// When Common.getMid returns "42", the list is loaded from MY_COUPONS instead of the
		// promotion coupon list.
		if (Common.getMid(mActivity).equals("42")) {
			url = Constant.MY_COUPONS;
		}
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("t", "1");//1未使用 2已使用
		map.put("ct", ""+ct);//优惠券类型//1:活动 2:优惠
		// This local view, the pull-to-refresh list, shadows the inflated layout field and is
		// added into lin.
		View view = new PullToRefresh(mActivity).getView(url,map, arrayList,mAdapter,new IPullToRefreshListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes arrayList, which onDataLoaded replaces with the list the loader
				// reports.
				JSONObject jsonObject = arrayList.get(position);
				Common.println("jsonObject:"+jsonObject);
				
				int cid = jsonObject.optInt("cid");
				Intent intent = new Intent(mActivity, MyPreferentialDetailsActivityV3.class);
				intent.putExtra("cid", cid);
				// ct is passed unchanged, and the details activity swaps its 1 and 2 codes.
				intent.putExtra("ct", ct);
				startActivity(intent);
			}
			
			@Override
			public void onDataLoaded(JSONObject jsonObject,ArrayList<JSONObject> mArrayList) {
				arrayList = mArrayList;
				
			}
		});
		lin.addView(view);
	}
	
}
