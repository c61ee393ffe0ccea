/*
 * Shows the user's sale orders that are waiting for payment or use, loaded page by page from the
 * order endpoint with type "1", ten per page. getList requests the current page index pi. setData
 * then either replaces the rows (on the first page or a pull-to-refresh) or appends them, and
 * updates the loading view, footer and refresh state. Stopping a scroll with the footer visible
 * advances pi and loads the next page. Pulling down, or returning from the payment screen with a
 * paid or cancelled result, resets to page one. Tapping an unpaid order opens the payment screen;
 * any other order shows a toast.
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
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.pay.PaymentV2;
import com.garravio.brinotra.sale.SalePayActivity;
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
 * @描述 待付款 待消费
 */
public class MySaleWaitFragment extends Fragment implements
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener {
    private Activity mActivity;

    private View view;

    private ListView mListView;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * True while a pull-to-refresh request is pending; the next successful response clears the old
     * list first.
     */
    private boolean refresh = false;

    private LoadingView mLoadingView;
    private MySaleAdapter mAdapter;
    private View loading;
    private View listviewFooter;

    /**
     * Index of the last visible row, footer included, updated on every scroll and compared against
     * the footer index when scrolling stops.
     */
    private int visibleLastIndex = 0;

    private List<JSONObject> list;


    /**
     * pi is the 1-based page index sent with each request, and ps is the page size. pi is raised
     * before a next-page request and lowered again if that request fails.
     */
    private int pi = 1;
    private int ps = 10;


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

        // The order matters: getViews finds the list view, setAdapter attaches an empty list to
        // it, and only then does getList start filling that list.
        getViews();
        setAdapter(-1);
        getList();
    }

    private void getViews() {
        listviewFooter = LayoutInflater.from(mActivity).inflate(
                R.layout.listview_footer, null);
        // Only the load-more part of the footer is used; the other part is hidden for good.
        listviewFooter.findViewById(
                R.id.listview_footer_roundfooter).setVisibility(View.GONE);
        loading = (LinearLayout) listviewFooter
                .findViewById(R.id.listview_footer_loadmoredata);
        mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getList();
            }
        });
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list);

        mListView = mPullToRefreshListView.getRefreshableView();
        // The footer becomes the last row. That is why clicks at list.size() are ignored, and why
        // the footer is visible when the last visible index equals getCount().
        mListView.addFooterView(listviewFooter);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);

        mPullToRefreshListView.setOnRefreshListener(this);
    }

    /**
     * Replaces both list and adapter with new empty ones; the oid argument is not read.
     */
    private void setAdapter(int oid) {
        list = new ArrayList<JSONObject>();
        mAdapter = new MySaleAdapter(mActivity, list, 1);
        mListView.setAdapter(mAdapter);
    }

    private void setData(JSONObject jsonObject) {
        // The code from checkHttpResult picks the branch: 1 fills the list, -1 hides the spinner,
        // and -2 shows the server's message. Any other code only ends a pending refresh further
        // down.
        int result = CheckCallback.checkHttpResult(mActivity, jsonObject);
        if (result == 1) {
            mLoadingView.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);
            // Page one or a refresh means this response replaces the current rows instead of being
            // appended to them.
            if (refresh || pi == 1) {
                // The list is cleared before checking for rows, so a refresh returning no rows
                // empties the list and ends the refresh animation.
                list.removeAll(list);
                mPullToRefreshListView.onRefreshComplete();
                refresh = false;
            }
            // For example, a second page of ten rows is appended after the first ten, giving 20
            // rows with the footer at index 20.
            if (jsonObject.optJSONArray("d").length() > 0) {
                for (int i = 0; i < jsonObject.optJSONArray("d").length(); i++) {
                    list.add(jsonObject.optJSONArray("d").optJSONObject(i));
                }
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter.notifyDataSetChanged();
                // An empty page after page one just means no more data; only an empty first page
                // shows the no-orders message.
                if (pi == 1) {
                    mLoadingView.setNoData(mActivity.getResources().getString(R.string.my_sale_wait_fragment_not_order));
                }
            }
        } else if (result == -1) {
            mLoadingView.setShowLoading(false);
        } else if (result == -2) {
            mLoadingView.setMessage(CheckCallback.getMessage(mActivity, jsonObject));
        }
        // Covers the non-success codes, where the clearing branch above did not run, so the pull
        // animation still stops.
        if (refresh) {
            mPullToRefreshListView.onRefreshComplete();
            refresh = false;
        }
    }

    private void getList() {
        // The full-page spinner is shown only for the initial load; a refresh uses the pull header
        // and later pages use the footer.
        if (pi == 1 && !refresh) {
            mLoadingView.setShowLoading(true);
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("pi", "" + pi);
        map.put("ps", "" + ps);
        map.put("t", "1");
        // A response that is not valid JSON is only printed, and setData is not called for it.
        WebAPI.getInstance(mActivity).requestPost(Constant.SALE_GET_MY_ORDER, map, new Response.Listener<String>() {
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
                        // A failed next page rolls pi back, so the next stop at the footer asks
                        // for the same page again. A failed first load hides the spinner unless it
                        // came from a pull refresh.
                        if (pi > 1) {
                            pi = pi - 1;
                            loading.setVisibility(View.GONE);
                        } else if (!refresh) {
                            mLoadingView.setShowLoading(false);
                        }
                        // Ends the pull animation and clears refresh whichever page failed, so a
                        // later pull can start cleanly.
                        mPullToRefreshListView.onRefreshComplete();
                        refresh = false;
                    }
                }
        );
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int itemsLastIndex = mAdapter.getCount() - 1; // 数据集最后一项的索引
        int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
        // Example: with 10 rows the footer sits at index 10, so when scrolling stops with index 10
        // as the last visible row, page pi + 1 is requested. The same check runs each time
        // scrolling stops at the footer.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == lastIndex) {
            pi = pi + 1;
            getList();
            loading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                            long arg3) {

        // Positions at or past list.size() belong to the footer, which has no order behind it.
        if (arg2 >= list.size()) {
            return;
        }
        JSONObject jsonObject = list.get(arg2);
        int payStatus = jsonObject.optInt("pay");
        // A pay value of 0 opens the payment screen, but only when oid is positive; the order's
        // sid is passed along too. Any other pay value shows the order-being-handled toast.
        if (payStatus == 0) {
            int oid = jsonObject.optInt("oid");
            int sid = jsonObject.optInt("sid");
            if (oid > 0) {
                Intent intent = new Intent(mActivity, SalePayActivity.class);
                intent.putExtra("oid", oid);
                intent.putExtra("sid", sid);
                // Started from the fragment, so the result returns to onActivityResult below,
                // where only the result code is checked.
                startActivityForResult(intent, PaymentV2.PAYMENT_OK);

            }
        } else {
            Toast.makeText(mActivity, getResources().getString(R.string.my_sale_wait_fragment_handling_order), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    private void refresh() {
        // Setting refresh before calling getList keeps the full-page spinner hidden and makes
        // setData clear the old rows when the response arrives.
        refresh = true;
        pi = 1;
        getList();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Common.println("requestCode:" + requestCode + ":resultCode:" + resultCode);
        // A completed payment and a cancelled order both change which orders are waiting, so
        // either result reloads from page one.
        if (PaymentV2.PAYMENT_OK == resultCode) {
            refresh();
        } else if (resultCode == SalePayActivity.CALCEN_ORDER) {
            refresh();
        }
    }
}
