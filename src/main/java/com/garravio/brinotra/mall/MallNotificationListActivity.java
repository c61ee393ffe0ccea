/*
 * Shows a paged list of notifications fetched by POST requests, appending each page's JSON objects
 * to one array that the adapter reads directly. onCreate builds the views and requests page 1.
 * Scrolling to the footer while the list is idle raises the page number and requests the next
 * page, and getResult merges the reply and updates the loading view and footer. The page counter
 * pi and the noMoreData flag are shared by the scroll listener, the request and its callbacks. The
 * counter is rolled back when a later page fails or comes back empty, and tapping a row opens the
 * details screen with that item's id.
 */
package com.garravio.brinotra.mall;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallNotificationListActivity extends BaseActivity implements View.OnClickListener {
	private final int GET_NOTIFICATION = 1;
	private MallNotificationListAdapter mAdapter;
	private JSONArray mData;
	private ListView mListView;
	private LoadingView mLoadingView;
	/**
	 * Current page number, starting at 1; page 1 drives the full-screen loading view, later pages
	 * drive the list footer.
	 */
	private int pi = 1;
	/**
	 * Page size sent as ps; a reply shorter than this marks the end of the data.
	 */
	private int ps = 10;
	/**
	 * Set once a short or empty page arrives and not reset in this class, so paging stops for the
	 * life of the screen.
	 */
	private boolean noMoreData;
	private TextView txtTitle;

	private LinearLayout btnBack;

	public View listview_footer;
	public View listview_footer_loading;
	public View listview_footer_nodata;
	public View listview_footer_roundfooter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_notificationlist);
		setupViews();
		getNotificationList(true);
	}

	protected void setupViews() {
		btnBack = (LinearLayout) findViewById(R.id.new_back);
		txtTitle = (TextView) findViewById(R.id.text);
		txtTitle.setText(getResources().getString(R.string.mall_notification_list_activity_mall_notification));
		listview_footer = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
		listview_footer_loading = listview_footer.findViewById(R.id.listview_footer_loadmoredata);
		listview_footer_nodata = listview_footer.findViewById(R.id.listview_footer_nomoredata);
		listview_footer_roundfooter = listview_footer.findViewById(R.id.listview_footer_roundfooter);
		listview_footer_roundfooter.setVisibility(View.GONE);
		mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getNotificationList(true);
			}
		});
		mListView = (ListView) findViewById(R.id.notification_list);
		// The adapter holds this same array, so appending to mData and calling
		// notifyDataSetChanged is how new rows appear.
		mData = new JSONArray();
		mAdapter = new MallNotificationListAdapter(this, mData, R.layout.mall_notificationlist_item, mListView);
		// Passing false makes the footer unselectable, so item clicks come only from data rows
		// whose positions match mData indices.
		mListView.addFooterView(listview_footer, null, false);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					JSONObject model = mData.getJSONObject(position);
					Intent intent = new Intent(MallNotificationListActivity.this, MallNotificationDetailsActivity.class);
					intent.putExtra("nid", model.getInt("id"));
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int visibleLastIndex = 0;

			// Loads the next page once scrolling stops with the footer in view
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int itemsLastIndex = mAdapter.getCount() - 1;
				// Adapter rows span indices 0..count-1 and the footer sits at count, so this is
				// the footer's index; with 10 rows and the footer fully visible, visibleLastIndex
				// and lastIndex are both 10.
				int lastIndex = itemsLastIndex + 1;
				if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && visibleLastIndex == lastIndex) {
					if (!noMoreData) {
						// Raised before the request; the error path and an empty page lower it
						// again.
						pi = pi + 1;
						getNotificationList(false);
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});
		btnBack.setOnClickListener(this);
	}

	protected void getNotificationList(boolean refresh) {
		// The first page uses the full-screen loading view, while later pages show progress in the
		// footer.
		if (pi == 1) {
			mLoadingView.setShowLoading(true);
		} else {
			showFooterLoading(true);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("pi", "" + pi);
		map.put("ps", "" + ps);
		WebAPI.getInstance(this).requestPost(Constant.GET_NOTIFICATIONLIST, map, new Response.Listener<String>() {
			public void onResponse(String response) {
				getResult(response);
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				Common.println("error:" + error.getMessage());
				if (pi == 1) {
					mLoadingView.setShowLoading(false);
				} else {
					// Undoes the scroll listener's increment so the next scroll to the footer asks
					// for the same page again.
					pi--;
					listview_footer_loading.setVisibility(View.GONE);
				}
			}
		});
	}

	protected void getResult(String response) {
		try {
			JSONObject jObj = new JSONObject(response);
			// Field m must be 1 for success; any other value only stops the loading view and
			// leaves the list untouched.
			int status = jObj.getInt("m");
			if (status == 1) {
				JSONArray arr = jObj.getJSONArray("d");
				if (arr != null && arr.length() > 0) {
					for (int i = 0; i < arr.length(); i++) {
						mData.put(arr.getJSONObject(i));
					}
					mAdapter.notifyDataSetChanged();
					// With ps 10, a page of 7 items is appended and ends paging, while a page of
					// exactly 10 leaves it open.
					if (arr.length() < ps) {
						noMoreData = true;
					}
				} else {
					noMoreData = true;
					if (pi > 1) {
						pi--;
					}
				}
				showFooterLoading(false);
				// An empty first page shows the no-data state; in every other case the full-screen
				// loading view is hidden.
				if (pi == 1 && mData.length() == 0) {
					mLoadingView.setNoData();
				} else {
					mLoadingView.setVisibility(View.GONE);
				}
			} else {
				mLoadingView.setShowLoading(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes the footer visible and switches it between the loading indicator and the no-more-data
	 * message.
	 */
	public void showFooterLoading(boolean show) {
		listview_footer.setVisibility(View.VISIBLE);
		if (show) {
			listview_footer_loading.setVisibility(View.VISIBLE);
			listview_footer_nodata.setVisibility(View.GONE);
		} else {
			listview_footer_loading.setVisibility(View.GONE);
			listview_footer_nodata.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_back:
			finish();
			break;

		default:
			break;
		}
	}

}
