/*
 * Shows the user's movie ticket orders in a list that loads from the server page by page. onCreate
 * reads the launch extras, builds the list with a footer row and requests page 1. Scrolling to the
 * footer while the list is idle requests the next page, and each response is appended to mData,
 * the JSONObject list the adapter shares. Tapping a row acts on the order's status field "s", and
 * a seat-unlock result from the detail screen marks that order cancelled in place. Back either
 * just closes or also returns CLOSE_ALL, depending on the "tag" extra.
 */
package com.garravio.brinotra.user.movie;

import com.garravio.brinotra.movie.MovieListActivityV3;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.movie.OrderDetailsActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMovieOrderListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView text;
	private MyMovieOrderListAdapter mAdapter;
	private List<JSONObject> mData;
	private ListView mListView;
	private LoadingView mLoadingView;

	/**
	 * Children of the single footer row, the loading view and the no-more-data view, which
	 * showFooterLoading switches between.
	 */
	public View listview_footer_loading;
	public View listview_footer_nodata;

	private final int GET_MYORDER = 1;
	/**
	 * Set once a page comes back shorter than pageSize or without a "d" array; it is never
	 * cleared, so page requests stop for the life of this screen.
	 */
	private boolean noMoreData;
	/**
	 * 1-based page number sent as "pi"; it is raised before each next-page request and lowered
	 * again when that request fails or ends the data.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	private int sid = -1;
	private int fid = -1;
	private View listview_footer;

	/**
	 * From the "tag" extra, default 1; any other value makes back also return CLOSE_ALL to the
	 * caller.
	 */
	private int tag;

	private LinearLayout back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_myorderlist);
		tag = this.getIntent().getIntExtra("tag", 1);
		// sid and fid are only logged in this class.
		sid = this.getIntent().getIntExtra("sid", -1);
		fid = this.getIntent().getIntExtra("fid", -1);
		Common.println("MyMovieOrderListActivity:" + sid + ":fid:" + fid);
		setupViews();
		getMyOrderList();
		setOnClickListener();

	}

	protected void setupViews() {
		back = (LinearLayout) findViewById(R.id.new_back);
		text = (TextView) findViewById(R.id.text);
		text.setText(R.string.my_movie_order_list_activity_movie_order);
		mLoadingView = (LoadingView) this.findViewById(R.id.loadingpage);
		mListView = (ListView) findViewById(R.id.list);
		listview_footer = LayoutInflater.from(MyMovieOrderListActivity.this)
				.inflate(R.layout.listview_footer, null);
		listview_footer_loading = listview_footer
				.findViewById(R.id.listview_footer_loadmoredata);
		listview_footer_nodata = listview_footer
				.findViewById(R.id.listview_footer_nomoredata);
		mData = new ArrayList<JSONObject>();
		mAdapter = new MyMovieOrderListAdapter(this, mData,
				R.layout.movie_myorderlist_item);
		// Added before setAdapter and marked non-selectable, so tapping it never reaches
		// onItemClick, and positions there map straight into mData.
		mListView.addFooterView(listview_footer, null, false);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int visibleLastIndex = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// The footer sits right after the last order, so its position equals the adapter's
				// item count: with 10 orders the items are 0 to 9 and the footer is 10. lastIndex
				// is therefore the footer's position.
				int itemsLastIndex = mAdapter.getCount() - 1;
				int lastIndex = itemsLastIndex + 1;
				// A page loads only when scrolling has stopped with the footer as the last visible
				// row and more pages may exist; the page number is raised first so that
				// getMyOrderList sends it.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex == lastIndex && !noMoreData) {
					pageIndex++;
					getMyOrderList();
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Position of the last row on screen, footer included; for example, first visible
				// row 3 with 8 rows visible gives 10.
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});
	}

	private void setOnClickListener() {
		mListView.setOnItemClickListener(this);
		back.setOnClickListener(this);

	}

	/**
	 * The full-page loading view is shown only for the first page, while later pages show progress
	 * in the footer. Responses go to getMyOrderResult, and failures step the page back.
	 */
	public void getMyOrderList() {
		if (pageIndex == 1) {
			mLoadingView.setShowLoading(true);
		}
		showFooterLoading(true);
		Map<String, String> map = new HashMap<String, String>();

		// Keeps the request at page 1 or higher even if pageIndex was lowered below it.
		if (pageIndex <= 1) {
			pageIndex = 1;
		}

		map.put("pi", pageIndex + "");
		map.put("ps", pageSize + "");
		WebAPI.getInstance(this).requestPost(Constant.MOVIE_GETMYORDER, map,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						getMyOrderResult(response);

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error the loading state is cleared and the page index is
						// stepped back so the same page can be requested again.
						Common.println("error:" + error.getMessage());
						if (pageIndex > 1) {
							pageIndex--;
						} else {
							mLoadingView.setShowLoading(false);
						}
						showFooterLoading(false);

					}
				});
	}

	/**
	 * CheckCallback.checkHttpResult picks the branch: 1 means the "d" array holds the page's
	 * orders, -1 only hides the loading view, and -2 shows the server's message. Any other code
	 * changes nothing but the footer.
	 */
	public void getMyOrderResult(String result) {
		showFooterLoading(false);
		try {
			JSONObject jObj = new JSONObject(result);
			int checkResult = CheckCallback.checkHttpResult(this, jObj);
			if (checkResult == 1) {
				JSONArray arr = jObj.optJSONArray("d");
				if (arr != null && arr.length() > 0) {
					for (int i = 0; i < arr.length(); i++) {
						mData.add(arr.getJSONObject(i));
					}
					mAdapter.notifyDataSetChanged();
				}
				// A short page marks the end: with pageSize 10, a page 3 holding 4 orders sets
				// noMoreData and puts pageIndex back to 2. A null "d" ends paging the same way.
				if (arr == null || pageSize > arr.length()) {
					noMoreData = true;
					pageIndex--;
				}
				// The "no orders" message shows only when no page brought any order.
				if (mData.isEmpty()) {
					mLoadingView
							.setNoData(getResources()
									.getString(
											R.string.my_movie_order_list_activity_not_movie_order));
				} else {
					mLoadingView.setVisibility(View.GONE);
				}
			} else if (checkResult == -1) {
				mLoadingView.setShowLoading(false);
			} else if (checkResult == -2) {
				mLoadingView.setMessage(CheckCallback.getMessage(this, jObj));
			}
		} catch (JSONException e) {
			// A malformed response is only logged; the footer has already been switched off above.
			e.printStackTrace();
		}
	}

	public void showFooterLoading(boolean show) {
		// The footer row itself always stays visible and only its shown child changes, so after
		// any finished request the no-more-data child shows until the next request starts.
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Common.println("MyMovieOrderListActivity:resultCode:" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);

		// Only a result code of UNLOCK_SEAT that comes with an Intent is handled.
		if (resultCode == OrderDetailsActivity.UNLOCK_SEAT && data != null) {
			String oid = data.getStringExtra("oid");
			for (int i = 0; i < mData.size(); i++) {
				JSONObject jsonObject = mData.get(i);
				// Order ids are compared as strings. Setting "s" to -1 makes the row count as
				// cancelled, so a later tap shows the cancelled toast.
				if (oid.equals(jsonObject.optString("oid"))) {
					try {
						jsonObject.put("s", -1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mAdapter.notifyDataSetChanged();
					// Stops at the first order with that id.
					break;
				}
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		JSONObject model = mData.get(position);
		Common.println("model:" + model);
		String oid = model.optString("oid");
		int status = model.optInt("s");
		int type = model.optInt("t");

		// Statuses -2 and -1 only show a toast. Status 1 opens the order detail and waits for a
		// result, and 2 or 3 open the tickets unless type "t" is -2. Any other status does
		// nothing.
		switch (status) {
		case -2:
			Toast.makeText(
					this,
					getResources().getString(
							R.string.my_movie_order_list_activity_order_time_out),
					Toast.LENGTH_SHORT).show();
			break;
		case -1:
			Toast.makeText(
					this,
					getResources().getString(
							R.string.my_movie_order_list_activity_order_cancel),
					Toast.LENGTH_SHORT).show();
			break;
		case 1:

			Intent intent1 = new Intent();
			intent1.setClass(this, OrderDetailsActivity.class);
			intent1.putExtra("oid", oid);
			// For status 1, type 2, the sid and the "st" time string are passed to the detail
			// screen.
			intent1.putExtra("type", 2);
			intent1.putExtra("sid", model.optInt("sid"));
			intent1.putExtra("time", model.optString("st"));

			this.startActivityForResult(intent1, OrderDetailsActivity.UNLOCK_SEAT);

			break;
		case 2:
		case 3:
			if (type != -2) {
				Intent intent = new Intent();
				intent.setClass(this, MyMovieTicketsActivity.class);
				intent.putExtra("oid", oid);
				intent.putExtra("my", 1);
				startActivity(intent);
			}
			break;
		}

	}

	@Override
	public void onClick(View v) {
		// Mirrors onKeyDown, so the header back button and the device back key end the screen the
		// same way.
		if (v.getId() == R.id.new_back) {
			if (tag == 1) {
				this.finish();
			} else {
				this.setResult(MovieListActivityV3.CLOSE_ALL);
				this.finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (tag == 1) {
				this.finish();
			} else {
				this.setResult(MovieListActivityV3.CLOSE_ALL);
				this.finish();
			}
		}
		// The event is still passed to the superclass after finishing.
		return super.onKeyDown(keyCode, event);
	}

}
