/*
 * Shows a paged list of the user's unpaid group-buy orders fetched from the server, and lets the
 * user pay for an order or open it. onActivityCreated builds the payment helper, wires the list
 * and its load-more footer, installs an empty adapter and requests page 1. getList posts pi, ps
 * and t, then replaces the rows for page 1 or appends them for later pages. Scrolling to the
 * footer loads the next page, while pull-to-refresh and a CENCELORDER result reset pi to 1. After
 * a successful payment, the paid row is removed and the server is asked for the order's status, so
 * setRefeschStatus must be called before that happens.
 */
package com.garravio.brinotra.user.groupon;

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
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.groupon.GrouponPaymentActivity;
import com.garravio.brinotra.pay.GrouponPay;
import com.garravio.brinotra.pay.PaymentV2;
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
 * 代付款的团购
 */
public class MyGrouponWaitFragment extends Fragment implements AbsListView.OnScrollListener, 
																AdapterView.OnItemClickListener, 
																PullToRefreshBase.OnRefreshListener {

	private Activity mActivity;
	private View view;
	/**
	 * Footer view whose round-footer part is hidden; only its load-more indicator, held in
	 * loading, is shown while a next page is requested.
	 */
	private View listviewFooter;
	private ListView mListView;
	private MyGrouponAdapter mAdapter;
	private View loading;
	private PullToRefreshListView mPullToRefreshListView;
	private LoadingView mLoadingView;
	/**
	 * Rows handed to the adapter; getList and removeOrder change this list in place and then call
	 * notifyDataSetChanged.
	 */
	private List<JSONObject> list;
	
	private final int GET_CUSTOMERS_LIST = 0;
	/**
	 * True only between a pull-to-refresh and its reply, which is for the first page. It keeps
	 * the full-page loading view hidden.
	 */
	private boolean refresh = false;
	/**
	 * Position of the last visible ListView row, updated on every scroll and compared with the
	 * footer's position once scrolling stops.
	 */
	private int visibleLastIndex = 0;
	/**
	 * pi is the 1-based page number sent to the server and ps the page size; pi is raised before a
	 * next-page request and lowered again if that request fails.
	 */
	private int pi = 1, ps = 10;
	/**
	 * Receives true when the status check after a payment reports gs equal to 1; it is set only
	 * through setRefeschStatus.
	 */
	private refreshStatusCallBackListener refreshCallBack;
	private GrouponPay grouponPay;
	/**
	 * oid of the row whose pay button was tapped last; removeOrder matches rows against it once
	 * the payment succeeds.
	 */
	private int payOid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.my_customers_list, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		// Only a successful payment reaches removeOrder and the status check, and the check uses
		// the oid passed back by the payment.
		grouponPay = new GrouponPay(mActivity, new PaymentV2.IPaymentResultListener() {
			@Override
			public void paymentResult(int payType, boolean isPayOk,String oid) {
				Common.println("isPayOk:" + isPayOk+":oid:"+oid);
				if (isPayOk) {
					removeOrder();
					grouponRefreshStatus(oid);
				}
			}
		});
		// Order matters: setAdapter needs mListView from getViews, and getList's reply fills the
		// list created in setAdapter.
		getViews();
		setAdapter(-1);
		getList();
	}

	private void getViews() {
		listviewFooter = LayoutInflater.from(mActivity).inflate(R.layout.listview_footer, null);
		listviewFooter.findViewById(R.id.listview_footer_roundfooter).setVisibility(View.GONE);
		loading = (LinearLayout)listviewFooter.findViewById(R.id.listview_footer_loadmoredata);
		mLoadingView = (LoadingView)view.findViewById(R.id.loadingpage);
		mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getList();
			}
		});
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list);
		mListView = mPullToRefreshListView.getRefreshableView();
		// The footer is added before setAdapter runs, because older Android ListViews accept
		// footers only before an adapter is set.
		mListView.addFooterView(listviewFooter);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
	}

	private void setAdapter(int oid) {
		list = new ArrayList<JSONObject>();
		/**
		 * type==1:代付款
		 */
		mAdapter =  new MyGrouponAdapter(mActivity, list, 1 ,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getTag() != null) {
					// The tag carries the row position as text, so a tag of "3" selects
					// list.get(3).
					int posotion = Integer.parseInt(v.getTag().toString());
					JSONObject obj = list.get(posotion);

					// Stored so that removeOrder can find this row after the payment reports
					// success.
					payOid = obj.optInt("oid");
					String price = obj.optString("tp"), number = obj.optString("c"), phone = obj.optString("mb");
					String gid = obj.optString("gid");
					int pt = obj.optInt("pt");
					grouponPay.payment(payOid, price, number, phone, gid, pt);
					Common.println("pt:::::::::::::::" + pt);
				}
			}
		});
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * 删除已经支付的订单
	 */
	public void removeOrder() {
		// Only the first row whose oid equals payOid is removed, and the adapter is told.
		for(int i=0;i<list.size();i++) {
			int oid = list.get(i).optInt("oid");
			Common.println("oid:"+oid+":payoid:"+payOid);
			if (oid==payOid) {
				list.remove(i);
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Unlike onRefresh, this leaves the refresh flag false, so page 1 is reloaded with the
	 * full-page loading view.
	 */
	private void refresh() {
		pi = 1;
		getList();
	}

	private void getList() {
		// The full-page loading view appears only for a first page that was not started by a pull.
		if (pi==1 && !refresh) {
			mLoadingView.setShowLoading(true);
		}
		Map<String, String> map=new HashMap<String, String>();
		map.put("pi", ""+pi);
		map.put("ps", ""+ps);
		map.put("t", "1");
		
		WebAPI.getInstance(mActivity).requestPost(Constant.GET_CUSTOMERS_LIST, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The flag is cleared here, so the replace-or-append choice further down depends
				// on pi alone.
				if (refresh) {
					mPullToRefreshListView.onRefreshComplete();
					refresh=false;
				}
				try {
					JSONObject json=new JSONObject(response);
					int result = CheckCallback.checkHttpResult(mActivity,json);
					// Only a result of 1 is treated as data; any other value shows CheckCallback's
					// message in the loading view.
					if (result==1) {
						mLoadingView.setVisibility(View.GONE);
						loading.setVisibility(View.GONE);
						if (json.optJSONArray("d").length()>0) {
							if (refresh || pi==1) { 
								// Page 1 replaces all rows and later pages append; with ps 10,
								// page 2 adds rows 10 to 19 after the first ten.
								list.removeAll(list);
							}
							for (int i = 0; i < json.optJSONArray("d").length(); i++) {
								list.add(json.optJSONArray("d").getJSONObject(i));
							}
							mAdapter.notifyDataSetChanged();
						} else {
							// An empty page shows the no-order text only on page 1; an empty later
							// page adds nothing and leaves pi as it is.
							if(pi==1) {
								mLoadingView.setNoData(mActivity.getString(R.string.my_groupon_wait_fragment_not_order));
							}
						}
					} else {
						mLoadingView.setMessage(CheckCallback.getMessage(mActivity,json));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Common.println("error:"+arg0.getMessage());
				// On a failed request, a pull just ends its animation, page 1 takes the loading
				// view out of its loading state, and a later page rolls pi back so the next scroll
				// asks for the same page again.
				loading.setVisibility(View.GONE);
				if (refresh) {
					mPullToRefreshListView.onRefreshComplete();
					refresh=false;
				} else if (pi==1) {
					mLoadingView.setShowLoading(false);
				} else {
					pi--;
				}
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = mAdapter.getCount() - 1; //数据集最后一项的索引
		// The footer sits right after the data rows, so with 10 rows the footer is at position 10,
		// and a load starts when that position is the last visible one.
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
			pi ++;
			getList();
			loading.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, first visible row 5 with 6 rows on screen gives 10.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps at or beyond list.size(), such as on the footer, are ignored.
		if (position >= list.size()) {
			return;
		}
		JSONObject json=list.get(position);
		int pay = json.optInt("pay");
		if (pay==0) {
			int gid = json.optInt("gid");
			int oid = json.optInt("oid");
			int sid = json.optInt("sid");
			Common.println(json+":::::::::::::"+position+":::"+gid);
			// Both ids must be positive; if the opened screen returns CENCELORDER as its result
			// code, onActivityResult reloads page 1.
			if (gid>0 && oid>0) {
				Intent intent=new Intent(mActivity, GrouponPaymentActivity.class);
				intent.putExtra("gid", gid);
				intent.putExtra("oid", oid);
				intent.putExtra("sid", sid);
				intent.putExtra("type", 2);
				startActivityForResult(intent, GrouponPaymentActivity.CENCELORDER);
				
			}
		} else {
			Toast.makeText(mActivity, getResources().getString(R.string.my_groupon_wait_fragment_handling_pay), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onRefresh() {
		// The flag hides the full-page loading view and makes the reply end the pull animation.
		refresh=true;
		pi=1;
		getList();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is tested, not the request code.
		if (resultCode==GrouponPaymentActivity.CENCELORDER) {
			refresh();
		}
	}
	
	
	/**
	 * @param oid 订单ID
	 */
	public void grouponRefreshStatus(String oid) {
		// Posts the order id; only a success result with gs equal to 1 calls the listener, and
		// network errors are dropped.
		Map<String, String> map=new HashMap<String, String>();
		map.put("oid", oid);
		
		WebAPI.getInstance(mActivity).requestPost(Constant.GROUPON_REFRESH_STATUS, map, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject=new JSONObject(response);
					int result=CheckCallback.checkHttpResult(mActivity,jsonObject);
					if (result==1) {
						boolean refresh = jsonObject.optInt("gs") == 1;
						if (refresh) {
							refreshCallBack.refreshStatusCallBack(refresh);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
		});
	}
	
	/**
	 * 银联支付返回
	 * 
	 * @param data
	 */
	public void unionPayResult(Intent data) {
		// grouponPay is created in onActivityCreated, so this must not be called before then.
		grouponPay.unionPayResult(data);
	}
	
	/**
	 * 百度支付
	 * 
	 * @param data
	 */
	public void baiduPayResult(Intent data) {
		grouponPay.baiduPayResult(data);
	}
	
	/**
	 * 设置刷新支付后订单状态的监听
	 * 
	 * @param refreshCallBack
	 */
	public void setRefeschStatus(refreshStatusCallBackListener refreshCallBack) {
		this.refreshCallBack = refreshCallBack;
	}
	
	/**
	 * Callback that setRefeschStatus installs and grouponRefreshStatus calls.
	 */
	public interface refreshStatusCallBackListener {
		public void refreshStatusCallBack(boolean refresh);
	}
	
}
