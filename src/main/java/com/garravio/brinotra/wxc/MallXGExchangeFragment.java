/*
 * Shows a pull-to-refresh gift list for one category id and opens a follow-up screen when a row is
 * tapped. onCreateView inflates the layout and reads gcid from the arguments. onActivityCreated
 * then stores the host activity and builds the list, so getViews depends on both having run. The
 * request map sends gcid to Constant.GET_MALL_GIFT_LIST, and the click handler indexes into the
 * arrayList field.
 */
package com.garravio.brinotra.wxc;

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
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MallXGExchangeFragment extends Fragment {

	private View view;
	private Header mHeader;
	private Activity mActivity;
	private LinearLayout lin;
	private int gcid = 0;
	private MallXGExchangeAdapter mAdapter;
	private ArrayList<JSONObject> arrayList;

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view =inflater.inflate(R.layout.mall_xg_exchange_fra, null);
		Bundle bundle = this.getArguments();
		// The fragment must be created with an arguments Bundle; getInt yields 0 when the gcid key
		// is absent.
		gcid = bundle.getInt("gcid");
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = this.getActivity();
		this.getViews();
	}

	private void getViews() {
		lin = (LinearLayout) view.findViewById(R.id.lin_xg);
		arrayList= new ArrayList<>();
		mAdapter = new MallXGExchangeAdapter(mActivity,arrayList);
		mHeader = (Header) view.findViewById(R.id.header);
		Map<String, String> map= new HashMap<>();
		map.put("gcid",gcid+"");
		// This local view shadows the root field used by the lookups above; it is the list widget
		// that gets added into lin.
		View view= new PullToRefresh(mActivity).getView(Constant.GET_MALL_GIFT_LIST, map, arrayList, mAdapter, new PullToRefresh.IPullToRefreshListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				JSONObject jsonObject =arrayList.get(position);
				Common.println("jsonObject:"+jsonObject);
				int t = jsonObject.optInt("t");
				// Field t picks the action: 0 opens the detail screen for the row's id, 1 opens a
				// web page at the lottery path, and any other value does nothing.
				if (t==0){
					Intent intent= new Intent(mActivity,MallXGExchangeDetailsActivityV2.class);
					String gid = jsonObject.optString("id");
					intent.putExtra("gid",gid);
					// The activity is started through the host activity with request code 10, so
					// the result goes to that activity's onActivityResult, not to this fragment's.
					mActivity.startActivityForResult(intent,10);
				}else if (t==1){
					JSONObject jo = new JSONObject();
					String url = Constant.APP_LAPP_URL + "lottery/index";
					try {
						jo.put("url", url);
						jo.put("activityName", "大乐透");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(mActivity, NewWebViewActivity.class);
					intent.putExtra("preActivity", mActivity.getLocalClassName());
					intent.putExtra("url", url);
					intent.putExtra("title", "大乐透");
					startActivity(intent);
				}
			}

			@Override
			public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> mArrayList) {
				// Keeps the click handler pointed at the list passed back after each load.
				arrayList=mArrayList;
			}
		});
		lin.addView(view);
	}
}
