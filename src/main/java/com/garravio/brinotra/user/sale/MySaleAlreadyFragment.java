/*
 * Shows the user's orders of type "2" as a paged pull-to-refresh list backed by MySaleAdapter.
 * onActivityCreated wires the views, attaches the adapter to an empty list and requests page 1.
 * Each reply passes through setData, which clears or appends to the shared list and notifies the
 * adapter. Scrolling to the footer raises the page number pi and requests the next page, pulling
 * down resets pi to 1 with the refresh flag set, and a failed later page undoes the increase.
 * Tapping a row whose "pay" is 0 opens MySaleDetailsActivity for its "oid".
 */
package com.garravio.brinotra.user.sale;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.pull.PullToRefreshBase;
import com.garravio.brinotra.widget.pull.PullToRefreshListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的特卖-已支付订单列表
 */
public class MySaleAlreadyFragment extends Fragment implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener {
	private MySaleAdapter mAdapter;
	private PullToRefreshListView mPullToRefreshListView;
	private Activity mActivity;
	private ListView mListView;
	private LoadingView mLoadingView;
	private View view;
	private View loading;
	private View listviewFooter;
	/**
	 * True while a pull-down request is in flight; setData and the error listener each end the
	 * pull animation and clear it.
	 */
	private boolean refresh = false;
	/**
	 * Position of the last visible item, written by onScroll and read by onScrollStateChanged.
	 */
	private int visibleLastIndex = 0;
	/**
	 * The 1-based page requested next; ps is the page size sent with it.
	 */
	private int pi = 1;
	private int ps = 10;
	private List<JSONObject> list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.my_sale_list, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		// Order matters: getViews needs the view from onCreateView and creates mListView, which
		// setAdapter needs before getList can fill the list.
		getViews();
		setAdapter();
		getList();
	}

	private void getViews() {
		listviewFooter = LayoutInflater.from(mActivity).inflate(
				R.layout.listview_footer, null);
		listviewFooter.findViewById(R.id.listview_footer_roundfooter)
				.setVisibility(View.GONE);
		loading = (LinearLayout) listviewFooter
				.findViewById(R.id.listview_footer_loadmoredata);
		mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the failure page retries the current page with the current flags.
				getList();
			}
		});
		mPullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.list);
		mListView = mPullToRefreshListView.getRefreshableView();
		// The footer is added before setAdapter runs, which ListView requires on older platform
		// versions.
		mListView.addFooterView(listviewFooter);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
	}

	private void setAdapter() {
		list = new ArrayList<JSONObject>();
		mAdapter = new MySaleAdapter(mActivity, list,2);
		mListView.setAdapter(mAdapter);
	}

	// 数据
	private void setData(JSONObject jsonObject) {
		// m selects the branch: 1 fills the list, -1 stops the loading page's spinner and -2 shows
		// the text from CheckCallback.getMessage.
		int m = CheckCallback.checkHttpResult(mActivity, jsonObject);
		if (m == 1) {
			mLoadingView.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
			// optJSONArray returns null when "d" is absent, so length() throws on such a success
			// reply.
			// The list is cleared only on a refresh or on page 1, so later pages append; a refresh
			// with no rows leaves it empty.
			if (refresh||pi==1) {
				list.removeAll(list);
			}
			if (jsonObject.optJSONArray("d").length() > 0) {
				for (int i = 0; i < jsonObject.optJSONArray("d").length(); i++) {
					list.add(jsonObject.optJSONArray("d").optJSONObject(i));
				}
				mAdapter.notifyDataSetChanged();
			} else {
				mAdapter.notifyDataSetChanged();
				// The no-data page appears only when page 1 is empty; an empty later page leaves
				// the rows already shown.
				if(pi==1){
					mLoadingView.setNoData(mActivity.getResources().getString(R.string.my_sale_already_fragment_not_order));
				}
			}
		} else if (m == -1) {
			mLoadingView.setShowLoading(false);
		} else if (m == -2) {
			mLoadingView.setMessage(CheckCallback
					.getMessage(mActivity, jsonObject));
		}
		// Runs for every m, so a pull-down always ends once a parseable reply arrives.
		if (refresh) {
			mPullToRefreshListView.onRefreshComplete();
			refresh = false;
		}
	}

	// 获取列表
	private void getList() {
		// The full-page loading view appears only for a first-page load that is not a pull-down.
		if (pi == 1 && !refresh) {
			mLoadingView.setShowLoading(true);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("pi", "" + pi);
		map.put("ps", "" + ps);
		map.put("t", "2");
		WebAPI.getInstance(mActivity).requestPost(Constant.SALE_GET_MY_ORDER,
				map, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Common.println(response);
						try {
							setData(new JSONObject(response));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Only a later page is rolled back, so the next scroll to the end asks for
						// the same page again; a failed page 1 just stops the spinner unless it
						// was a pull-down.
						if (pi > 1) {
							pi--;
							loading.setVisibility(View.GONE);
						} else if (!refresh) {
							mLoadingView.setShowLoading(false);
						}
						if (refresh) {
							mPullToRefreshListView.onRefreshComplete();
							refresh = false;
						}
					}
				});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// lastIndex equals mAdapter.getCount(): with 10 rows it is 10, so the next page loads once
		// scrolling stops while visibleLastIndex is 10.
		int itemsLastIndex = mAdapter.getCount() - 1;
		int lastIndex = itemsLastIndex + 1;
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex) {
			// pi is raised before the request; a failed request lowers it again.
			pi++;
			getList();
			loading.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// First visible position 3 with 8 items visible gives 3 + 8 − 1 = 10.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Positions at or past list.size(), such as the footer, are ignored.
		if (arg2 >= list.size()) {
			return;
		}
		JSONObject jsonObject = list.get(arg2);
		int payStatus = jsonObject.optInt("pay");
		// Only rows with pay 0 and a positive "oid" open the details screen; a missing "oid" reads
		// as 0 and is skipped.
		if (payStatus == 0) {
			int oid = jsonObject.optInt("oid");
			if (oid > 0) {
				Intent intent = new Intent(mActivity,
						MySaleDetailsActivity.class);
				intent.putExtra("oid", oid);
				mActivity.startActivity(intent);
			}
		}
	}

	@Override
	public void onRefresh() {
		// A refresh reloads from the first page and then replaces the list with it.
		refresh = true;
		pi = 1;
		getList();
	}
}
