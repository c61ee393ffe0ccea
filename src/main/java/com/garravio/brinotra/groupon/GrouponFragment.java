/*
 * Shows a pull-to-refresh list of group-buy deals under a header, either as the regular listing or
 * as the variant chosen by the "iba" argument. onCreateView inflates the layout and keeps the
 * activity, and only then does onActivityCreated read the arguments and the mall config flag.
 * getViews then builds the header, the adapter and the PullToRefresh view from those flags, so
 * this order of steps matters. One list object is shared by the adapter, PullToRefresh and the
 * item-click handler, and onDataLoaded replaces it with the list PullToRefresh reports.
 */
package com.garravio.brinotra.groupon;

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
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class GrouponFragment extends Fragment implements View.OnClickListener {
	private View view;
	private Header mHeader;
	private Activity mActivity;
	private LinearLayout mLayout;
	private GrouponListAdapter adapter;
	private ArrayList<JSONObject> mDataJsonList;
	

	private boolean isShowBack = false;
	private boolean isBerserkActivities = false; //是否爆款活动
	private boolean isShowBerserkActivities = false;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Bundle extras = getArguments();
		// With no arguments both flags stay false, so the back button is hidden and "sh" is sent
		// as "0".
		if(extras != null){
			isShowBack = extras.getBoolean("isShowBack", false);
			
			isBerserkActivities = extras.getBoolean("iba", false);
		}
		
		MallConfigDB mallConfigDB = new MallConfigDB(mActivity);
		// Read before getViews, which needs this flag for both the title and the adapter's flag.
		isShowBerserkActivities = mallConfigDB.getMallConfig().getIsShowBerserkActivities();
		
		// getViews needs the view from onCreateView and mActivity. setOnClickListener comes after
		// it because it uses the mHeader found there.
		getViews();
		setOnClickListener();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		view = LayoutInflater.from(mActivity).inflate(R.layout.groupon_fragment, null);
		
		return view;
	}
	
	private void getViews(){
		mHeader = (Header) view.findViewById(R.id.groupon_list_header);
		mLayout = (LinearLayout) view.findViewById(R.id.groupon_list_lin);
		
		mHeader.setLeftVisibility(isShowBack ? View.VISIBLE : View.GONE);
		mHeader.setLeftClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		
		Common.println("isBerserkActivities:"+isBerserkActivities+":isShowBerserkActivities:"+isShowBerserkActivities);
		// The festival title is used only when Common.getMid returns "46" and both flags are true.
		// Every other combination gets the group-buy title.
		if(!Common.getMid(mActivity).equals("46") || !isBerserkActivities || !isShowBerserkActivities){
			mHeader.setHeaderText(getResources().getString(R.string.groupon_fragment_group_buy));
		}else{
			mHeader.setHeaderText(getResources().getString(R.string.groupon_fragment_festival));
		}
		
		mHeader.setRightVisibility(View.INVISIBLE);
		mDataJsonList = new ArrayList<JSONObject>();
		
		// show is true when the two flags agree, whether both true or both false. The adapter uses
		// it as its own flag, so iba true with the config flag false gives show false, and row 0
		// can then get the entrance image.
		boolean show = false;
		if(isBerserkActivities && isShowBerserkActivities){
			show = true;
		}
		if(!isBerserkActivities && !isShowBerserkActivities){
			show = true;
		}
		adapter = new GrouponListAdapter(mActivity, mDataJsonList, show);
		
		HashMap<String, String> map = new HashMap<String, String>();
		// "sh" is "1" for the iba variant and "0" otherwise. It goes to PullToRefresh as a request
		// parameter along with Constant.GET_GROUPONDETAILSLIST_V2.
		if(isBerserkActivities){
			map.put("sh", "1");
		}else{
			map.put("sh", "0");
		}
		
		PullToRefresh pullToRefresh = new PullToRefresh(mActivity);
		View v = pullToRefresh.getView(Constant.GET_GROUPONDETAILSLIST_V2, 
									   map, 
									   mDataJsonList, 
									   adapter,
									   new PullToRefresh.IPullToRefreshListener() {
										
										@Override
										public void onItemClick(AdapterView<?> parent, View view, int pos,
												long id) {
											// optInt returns 0 when the row has no "id", and that
											// 0 is still passed on as "gid".
											int groupID = mDataJsonList.get(pos).optInt("id");
											Intent intent = new Intent(mActivity, GrouponDetailsActivity.class);
											intent.putExtra("gid", groupID);
											startActivity(intent);
										}

										@Override
										public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> dataList) {
											// Later item clicks index into the list handed back
											// here, not the one the adapter was built with.
											mDataJsonList = dataList;
										}
									});
		
		mLayout.addView(v);
	}
	
	private void setOnClickListener(){
		// onClick acts only on a view whose id is R.id.new_back and ignores every other id.
		mHeader.setLeftClickListener(this);
	}
	
	/**
	 * Cancels the adapter's one-second refresh. The adapter exists only after getViews, so this
	 * must not be called before onActivityCreated. GrouponListActivity calls it from onDestroy.
	 */
	public void stop(){
		adapter.stop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_back:
			mActivity.finish();
			break;

		default:
			break;
		}
	}
}
