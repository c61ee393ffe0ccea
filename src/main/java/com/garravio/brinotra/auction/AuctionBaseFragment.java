/*
 * Shows a pull-to-refresh auction list inside a fragment. onCreateView inflates the layout, and
 * initView creates the row list, the parameter map and the adapter. getDatas then builds a
 * PullToRefresh view for GET_AUCTION_LIST and appends it to the content layout. The list, the
 * adapter and the refresh listener share arrayList, and tapping a row opens AuctionDetailActivity
 * with that row's aid.
 */
package com.garravio.brinotra.auction;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 拍卖首页fragment基类
 * 
 */
public class AuctionBaseFragment extends Fragment {

	private AuctionMainActivity activity;
	protected View view;
	protected LinearLayout layout_2;
	protected ArrayList<JSONObject> arrayList;
	private PullToRefresh refresh;
	private String type;
	protected Map<String,String>map;
	@Override
	public void onAttach(Activity ac) {
		// Because of this cast the host must be an AuctionMainActivity; any other activity throws
		// ClassCastException here.
		activity = (AuctionMainActivity) ac;
		super.onAttach(activity);
	}

	protected AuctionMainListAdapter adapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = LayoutInflater.from(getActivity()).inflate(
				R.layout.auction_base_fragment, null);
		// initView must run first because getDatas adds to layout_2 and passes arrayList and
		// adapter on; the first request is therefore sent with the empty map initView just
		// created.
		initView();
		getDatas(map);
		return view;
	}
	
	private void initView() {
		layout_2 = (LinearLayout) view.findViewById(R.id.auction_content);
		
		arrayList=new ArrayList<JSONObject>();
		map=new HashMap<String,String>();
		adapter=new AuctionMainListAdapter(getActivity(), arrayList);
	}
	
	
	public void setPasrams(Map<String,String>map){
		this.map=map;
	}
	
	/**
	 * Each call makes a new PullToRefresh and appends its view to layout_2 below any views added
	 * by earlier calls.
	 */
	public void getDatas(Map<String,String>map) {
		setPasrams(map);
		refresh = new PullToRefresh(getActivity());
		View v = refresh.getView(Constant.GET_AUCTION_LIST, map, arrayList, adapter,
				new PullToRefresh.IPullToRefreshListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						JSONObject object = arrayList.get(position);
						Intent intent = new Intent(getActivity(), AuctionDetailActivity.class);
						intent.putExtra("aid", object.optString("aid"));
						startActivity(intent);
					}
					@Override
					public void onDataLoaded(JSONObject jsonObject,ArrayList<JSONObject> mArrayList) {
						// Later taps index into the list handed over here, so a position refers to
						// the rows loaded last.
						arrayList=mArrayList;
						Common.println("热卖==》"+arrayList);
					}
				});
		
		layout_2.addView(v);
	}

}
