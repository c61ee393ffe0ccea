/*
 * Hosts a pull-to-refresh list of mall activities that PullToRefreshV1 loads from
 * MALL_ACTIVITY_LIST with t=2 and shows through ActivitiesSmallAdapterV4. Tapping a real entry
 * opens ActivitiesDetailsActivityV4 with its id as "pid". A placeholder node with id -1 is
 * registered for when there is no data.
 */
package com.garravio.brinotra.activity;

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
import com.garravio.brinotra.widget.pull.PullToRefreshV1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitiesSmallFragmentV4 extends Fragment{

	private Activity mActivity;
	private View view;
	private LinearLayout lin;
	private ActivitiesSmallAdapterV4 mAdapter;
	private ArrayList<JSONObject> arrayList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.activities_small_v4, null);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mActivity = getActivity();
		getViews();
	}
	
	private void getViews() {
		lin = (LinearLayout) view.findViewById(R.id.lin);
		
		// The same list instance goes to the adapter and to the loader, so the loader's additions
		// are what the adapter renders.
		arrayList = new ArrayList<JSONObject>();
		mAdapter = new ActivitiesSmallAdapterV4(mActivity, arrayList);
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("t", "2");
		
		PullToRefreshV1 ptr = new PullToRefreshV1(mActivity);
		// The placeholder is registered before getView so it is set before any data is loaded.
		setNullJSONObj(ptr);
		
		View v = ptr.getView(Constant.MALL_ACTIVITY_LIST, map,
				arrayList, mAdapter,
				new PullToRefreshV1.IPullToRefreshListener() {  
					
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						
						JSONObject jsonObject = arrayList.get(position);
						
						Common.println("jsonObject:"+jsonObject);
						
						// Placeholder rows are skipped. An entry with no "id" reads as 0 here,
						// passes the check and opens the detail screen with pid 0.
						if(jsonObject.optInt("id",0)!=-1){
							int pid = jsonObject.optInt("id");
							Intent intent = new Intent(mActivity, ActivitiesDetailsActivityV4.class);
							intent.putExtra("pid", pid);
							startActivity(intent);
						}
					}
					
					@Override
					public void onDataLoaded(JSONObject jsonObject,
							ArrayList<JSONObject> mArrayList) {

						// Keeps the list the loader reports, so later click positions are looked
						// up in it.
						arrayList = mArrayList;
					}
				});
		
		lin.addView(v);
	}
	
	// Placeholder node shown by the list when there is no data
	private void setNullJSONObj(PullToRefreshV1 ptr) {
		// These keys match those the adapter reads, but because the adapter checks id -1 first,
		// none of the "null" values are displayed.
		JSONObject json = new JSONObject();
		try {
			json.put("id", -1);
			json.put("p", "null");
			json.put("n", "null");
			json.put("a", "null");
			json.put("st", "null");
			json.put("et", "null");

			ptr.setNullJsonNode(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
