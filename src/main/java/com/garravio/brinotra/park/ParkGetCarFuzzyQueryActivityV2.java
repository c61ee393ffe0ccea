/*
 * Shows every car search result for the intent's parkNumber (sent as cph) and pid in a GridView,
 * fetched by one request for page 1 with a page size of 10000. Response items are tagged with sel
 * = -1 and appended to the flat jsonArray the adapter shares, then the adapter is told to redraw.
 * Tapping a cell turns that item's fields into a MapPoint, opens ParkGetCarMapActivityV3 with it
 * as both start and stop point, and then toggles the item's selection.
 */
package com.garravio.brinotra.park;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.map.MapPoint;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.StringUtil;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkGetCarFuzzyQueryActivityV2 extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private int pi = 1;
	/**
	 * With one page of up to 10000 items, a single request returns the whole list; pi is never
	 * changed, so no other page is requested.
	 */
	private int ps = 10000;
	private Header mHeader;
	private ParkGetCarFuzzyQueryAdapterV2 mAdapter;
	/**
	 * Flat list of result items; setAdapter hands this same instance to the grid adapter.
	 */
	private JSONArray jsonArray;
	private int pid = -1;
	private String parkNumber = "";
	private GridView grid;
	private LoadingView mLoadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_get_car_fuzzy_query_activity_v2);
		pid = getIntent().getIntExtra("pid", -1);
		parkNumber = getIntent().getStringExtra("parkNumber");
		jsonArray = new JSONArray();
		getViews();
		setOnClickListener();
		setAdapter();
	}

	private void getViews() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText(R.string.park_get_car_fuzzy_query_activity_v2_park_pic);

		grid = (GridView) findViewById(R.id.grid);

		mLoadingView = (LoadingView) findViewById(R.id.loadingview);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getData(true);
			}
		});
		// The response handler uses mAdapter, which setAdapter creates later in onCreate; Volley
		// delivers the response afterwards on the main thread.
		getData(true);
	}

	private void setOnClickListener() {
		mHeader.setLeftClickListener(this);
	}

	private void setAdapter() {
		mAdapter = new ParkGetCarFuzzyQueryAdapterV2(this, jsonArray);
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}

	private void getData(boolean isShow) {
		if (isShow) {
			mLoadingView.setShowLoading(true);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("pi", "" + pi);
		map.put("ps", "" + ps);
		map.put("pid", "" + pid);
		map.put("cph", parkNumber);

		WebAPI.getInstance(this).requestPost(Constant.PARK_GET_CAR_FUZZY_QUERY, map, new Response.Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				// The loading view is hidden on any parsed response; on a non-success result the
				// CheckCallback message is set on it.
				mLoadingView.setVisibility(View.GONE);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(arg0);
					if (CheckCallback.checkHttpResult(ParkGetCarFuzzyQueryActivityV2.this, jsonObject) == 1) {
						JSONArray arr = jsonObject.optJSONArray("d");
						// A missing or empty d list leaves the grid unchanged.
						if (arr != null && arr.length() > 0) {
							reconstructionData(arr);
							mAdapter.notifyDataSetChanged();
							
						}
					} else {
						mLoadingView.setMessage(CheckCallback.getMessage(ParkGetCarFuzzyQueryActivityV2.this, jsonObject));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				// Clicking the load-fail view calls getData(true) again through the listener set
				// in getViews.
				mLoadingView.setShowLoading(false);
			}
		});
	}

	private void reconstructionData(JSONArray arr) {
		JSONObject jsonObject;
		for (int i = 0; i < arr.length(); i++) {
			jsonObject = arr.optJSONObject(i);
			try {
				jsonObject.put("sel", -1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(jsonObject);
		}
	}

	/**
	 * Toggles sel on the item at index between 1 and -1 and sets every other item to -1, so at
	 * most one item has sel = 1; an index outside the list clears all of them.
	 */
	private void select(int index) {
		Common.println("index:"+index);
		try {
			JSONObject jsonObject;
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.optJSONObject(i);
				if (index == i) {
					if (jsonObject.optInt("sel") == 1) {
						jsonObject.put("sel", -1);
					} else {
						jsonObject.put("sel", 1);
					}

				} else {
					jsonObject.put("sel", -1);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the item at the given grid position by scanning the list, or null when the position
	 * is past the end.
	 */
	private JSONObject getItemData(int index) {
		JSONObject jsonObject;
		for (int i = 0; i < jsonArray.length(); i++) {
			jsonObject = jsonArray.optJSONObject(i);
			if (index == i) {
				return jsonObject;
			}
		}
		return null;

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 is the clicked grid position, used as the index into jsonArray.
		JSONObject jsonObject = getItemData(arg2);
		jsonObject.optString("pid");
		String parkName = jsonObject.optString("cwh");
		String floorId = jsonObject.optString("fid");
		String floorName = jsonObject.optString("f");
		String x = jsonObject.optString("x");
		String y = jsonObject.optString("y");
		MapPoint mp = new MapPoint();
		mp.setName(parkName);
		mp.setFid(floorId);
		mp.setFloorName(floorName);
		// Float.parseFloat throws NumberFormatException when x or y is not a number, which ends
		// this handler before the map screen starts.
		mp.setX(Float.parseFloat(x));
		mp.setY(Float.parseFloat(y));
		mp.setIndustry(StringUtil.getInstance(this).getString(R.string.park_get_car_fuzzy_query_activity_v2_parking_lot));
		mp.setAddr(StringUtil.getInstance(this).getString(R.string.park_get_car_fuzzy_query_activity_v2_unknown));
		
		// The same point, serialized with asSaveString, is passed as both start and stop; request
		// code 200 identifies the result when the map screen returns.
		Intent intent = new Intent(this, ParkGetCarMapActivityV3.class);
		intent.putExtra("start_point", mp.asSaveString());
		intent.putExtra("stop_point", mp.asSaveString());
		startActivityForResult(intent, 200);
		// The selection toggle runs after the map screen has been started.
		select(arg2);

	}

}
