/*
 * Shows a list of table types passed in the "data" extra as a JSON array and returns the one the
 * user taps. Each row's "t" flag drives the check mark in FoodCollarNumberDeskAdapter. A tap
 * returns result code DESK with that row's JSON in the "data" extra and finishes.
 */
package com.garravio.brinotra.food;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.header.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodCollarNumberDeskActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private Header mHeader;

	private ListView mListView;

	/**
	 * Used as the result code passed to setResult, not as a request code.
	 */
	public static final int DESK = 300;

	private FoodCollarNumberDeskAdapter mAdapter;

	private List<JSONObject> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.food_collar_number_desk);
		getViews();
		setOnClickListener();
		// getData adds to the list that setAdapter creates and hands to the adapter, so it has to
		// run after setAdapter.
		setAdapter();
		getData();
	}

	private void getViews() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText(R.string.food_collar_number_desk_activity_header_text);
		mListView = (ListView) findViewById(R.id.list);
	}

	private void setOnClickListener() {
		mHeader.setLeftClickListener(this);
		mListView.setOnItemClickListener(this);
	}

	private void setAdapter() {
		list = new ArrayList<JSONObject>();
		mAdapter = new FoodCollarNumberDeskAdapter(this, list);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Preselects a row by "sitid". With no extra (-1), every row gets "t" 0. Otherwise the row
	 * whose "sitid" matches gets 1, and the other rows keep whatever "t" they arrived with.
	 * Invalid JSON is only printed and leaves the list empty.
	 */
	private void getData() {
		try {
			Common.println("getIntent().getStringExtra:"
					+ getIntent().getStringExtra("data"));
			JSONArray ja = new JSONArray(getIntent().getStringExtra("data"));
			int sitid = getIntent().getIntExtra("sitid", -1);
			Common.println("sitid::::::::::::::::" + sitid);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.optJSONObject(i);
				if(sitid == -1){
					jo.put("t", 0);
				}else{
					if (jo.optInt("sitid") == sitid) {
						jo.put("t", 1);
					} 
				}
				list.add(jo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			this.finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Sets "t" to 1 on the tapped row and 0 on all the others, then refills list with the same
		// objects in the same order. The returned JSON therefore carries "t" 1; e.g. tapping
		// position 2 of 4 sends that row with "t":1 and the other three with 0.
		List<JSONObject> l = new ArrayList<JSONObject>();
		try {
			for (int i = 0; i < list.size(); i++) {
				JSONObject jo = list.get(i);
				if (i == position) {
					jo.put("t", 1);
				} else {
					jo.put("t", 0);
				}
				l.add(jo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		list.removeAll(list);
		for (int i = 0; i < l.size(); i++) {
			list.add(l.get(i));
		}
		mAdapter.notifyDataSetChanged();

		Intent intent = new Intent();
		intent.putExtra("data", list.get(position).toString());
		setResult(DESK, intent);
		finish();
	}


}
