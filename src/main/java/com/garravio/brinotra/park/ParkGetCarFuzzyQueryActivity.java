/*
 * Shows the results of a car search for the intent's parkNumber (sent as cph) and pid as pages of
 * four items in a ScrollViewFlipper, loading one page per request. Each response page is tagged
 * with sel = -1 and appended to jsonArray as one nested array, so loaded page k sits at index k -
 * 1 and the adapter's getView(k - 1) builds its view. The first non-empty response computes the
 * page count n, sizes the flipper and adds a view for every page. Swiping forward onto the first
 * page not yet loaded requests it and then replaces that page's view. Tapping an item calls select
 * with the item's pid.
 */
package com.garravio.brinotra.park;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.ScrollViewFlipper;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkGetCarFuzzyQueryActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * One-based page number sent as pi; the touch listener sets it to the swiped-to page before
	 * calling getData.
	 */
	private int pi = 1;
	/**
	 * Page size sent as ps; the page-count math in the response handler divides by a literal 4, so
	 * the two must agree.
	 */
	private int ps = 4;
	/**
	 * Total number of pages, -1 until the first non-empty response sets it from the count c.
	 */
	private int n = -1;
	private Header mHeader;
	private ParkGetCarFuzzyQueryAdapter mAdapter;
	/**
	 * One nested JSONArray per loaded page, in load order, so its length is the number of pages
	 * loaded.
	 */
	private JSONArray jsonArray;
	private int pid = -1;
	private String parkNumber = "";
	private ScrollViewFlipper viewFlipper;
	private TextView centerText;
	private TextView backText;
	private TextView nextText;
	private LoadingView mLoadingView;
	/**
	 * Cleared once the loaded page count reaches n, which stops swipes from requesting more pages.
	 */
	private boolean isLoad = true;
	private boolean isFrist = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_get_car_fuzzy_query_activity);
		pid = getIntent().getIntExtra("pid", -1);
		parkNumber = getIntent().getStringExtra("parkNumber");
		jsonArray = new JSONArray();
		getViews();
		setOnClickListener();
		setAdapter();
	}

	private void getViews() {
		mHeader = (Header) findViewById(R.id.header);
		mHeader.setHeaderText(R.string.park_get_car_fuzzy_query_activity_park_pic);

		viewFlipper = (ScrollViewFlipper) findViewById(R.id.view_flipper);
		centerText = (TextView) findViewById(R.id.center);
		backText = (TextView) findViewById(R.id.back);
		nextText = (TextView) findViewById(R.id.next);

		viewFlipper.setTouchAndClickListener(new ScrollViewFlipper.IScrollViewFlipperListener() {

			@Override
			public void itemTouch(int pCurrentPage, int direction) {
				centerText.setText((pCurrentPage + 1) + " / " + n);
				Common.println("itemTouch:"+(pCurrentPage + 1)+":pi:"+pi+":n:"+n+":direction:"+direction+":isLoad:"+isLoad);
				// pCurrentPage is zero-based and equals jsonArray.length() only on the first page
				// not yet loaded; for example, with one page loaded, swiping forward to index 1
				// sets pi to 2 and requests the second page.
				if (direction == -1 && isLoad && pCurrentPage == jsonArray.length()) {
					pi = pCurrentPage + 1;
					getData(false);
				}
			}

			@Override
			public void itemClick(int index) {
				Common.println("itemClick:"+index);
			}
		});

		mLoadingView = (LoadingView) findViewById(R.id.loadingview);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getData(true);
			}
		});
		// The request starts before setAdapter runs in onCreate; Volley delivers the response
		// later on the main thread, by which time mAdapter exists.
		getData(true);
	}

	private void setOnClickListener() {
		mHeader.setLeftClickListener(this);
		backText.setOnClickListener(this);
		nextText.setOnClickListener(this);
	}

	private void setAdapter() {
		// The adapter is not attached to any view: flipper pages are built by calling getView
		// directly, and a tap selects by the item's own pid, which select's parameter shadows over
		// the pid field.
		mAdapter = new ParkGetCarFuzzyQueryAdapter(this, jsonArray, new ParkGetCarFuzzyQueryAdapter.OnItemClickLinstener() {

			@Override
			public void itemClick(JSONObject jsonObject) {
				select(jsonObject.optInt("pid"));
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) {
			finish();
		} else if (v.getId() == R.id.next) {
			viewFlipper.next();
		} else if (v.getId() == R.id.back) {
			viewFlipper.back();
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
				mLoadingView.setVisibility(View.GONE);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(arg0);
					if (CheckCallback.checkHttpResult(ParkGetCarFuzzyQueryActivity.this, jsonObject) == 1) {
						JSONArray arr = jsonObject.optJSONArray("d");
						if (arr != null && arr.length() > 0) {
							reconstructionData(arr);
							mAdapter.notifyDataSetChanged();
							// total count "c" split into pages of four
							int c = jsonObject.optInt("c");
							// Rounds up: c = 10 gives 10 % 4 = 2, so n = 10 / 4 + 1 = 3; c = 8
							// gives n = 2.
							if (c % 4 == 0) {
								n = c / 4;
							} else {
								n = (c / 4) + 1;
							}
							// With c = 10 and n = 3, loading stops once the third page is appended
							// and the length reaches 3.
							if (jsonArray.length() >= n) {
								isLoad = false;
							}

							if (isFrist) {
								viewFlipper.setCycle(n);
								centerText.setText("1 / " + n);
								isFrist = false;
								// Views are added for all n pages at once, including pages whose
								// data has not arrived, so every page can be swiped to; getView
								// receives only the page index.
								for (int i = 0; i < n; i++) {
									viewFlipper.addView(mAdapter.getView(i, null, null));
								}
							} else {
								// On later responses, only the view of page pi - 1 is removed and
								// rebuilt from the newly appended data.
								// addView at an index at or before the shown page moves the
								// shown index on, so the shown page is restored afterwards.
								int shown = viewFlipper.getDisplayedChild();
								// pi still holds the page number set by the touch listener, so pi
								// - 1 is the index of the page just appended.
								viewFlipper.removeViewAt(pi - 1);
								viewFlipper.addView(mAdapter.getView(pi - 1, null, null), pi - 1);
								viewFlipper.setDisplayedChild(shown);
							}
							Common.println("ChildCount:"+viewFlipper.getChildCount());
						}
					} else {
						mLoadingView.setMessage(CheckCallback.getMessage(ParkGetCarFuzzyQueryActivity.this, jsonObject));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				// Clicking the load-fail view reissues getData(true) through the listener set in
				// getViews.
				mLoadingView.setShowLoading(false);
			}
		});
	}

	private void reconstructionData(JSONArray arr) {
		// Every item starts with sel = -1 (not selected), and the whole page is appended as one
		// element so each page keeps its own index in jsonArray.
		JSONArray itemJsonArray = new JSONArray();
		JSONObject jsonObject;
		for (int i = 0; i < arr.length(); i++) {
			jsonObject = arr.optJSONObject(i);
			try {
				jsonObject.put("sel", -1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			itemJsonArray.put(jsonObject);
		}
		jsonArray.put(itemJsonArray);
		
	}

	/**
	 * Toggles the item whose pid matches and clears sel on every other item across all loaded
	 * pages, so at most one item is selected. It then rebuilds the views of all loaded pages and
	 * passes the new data to the adapter.
	 */
	private void select(int pid) {
		try {
			JSONArray itemJsonArray;
			JSONObject jsonObject;
			for (int i = 0; i < jsonArray.length(); i++) {
				itemJsonArray = jsonArray.optJSONArray(i);
				for (int j = 0; j < itemJsonArray.length(); j++) {
					jsonObject = itemJsonArray.optJSONObject(j);
					Common.println("pid:"+pid+":::"+jsonObject.optInt("pid"));
					if (pid == jsonObject.optInt("pid")) {
						if (jsonObject.optInt("sel") == 1) {
							jsonObject.put("sel", -1);
						} else {
							jsonObject.put("sel", 1);
						}
					} else {
						jsonObject.put("sel", -1);
					}
				}
			}
			// Only loaded pages are rebuilt; views for pages not yet loaded stay as they were.
			int shown = viewFlipper.getDisplayedChild();
			for (int i = 0; i < jsonArray.length(); i++) {
				viewFlipper.removeViewAt(i);
				viewFlipper.addView(mAdapter.getView(i, null, null), i);
			}
			viewFlipper.setDisplayedChild(shown);
			// The adapter receives the index of the last requested page and the whole page array.
			mAdapter.update((pi - 1), jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
