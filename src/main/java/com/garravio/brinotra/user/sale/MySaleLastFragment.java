/*
 * Lists the user's sale orders page by page in a pull-to-refresh list, requesting ten per page
 * with type "3". onActivityCreated binds the views, attaches an adapter over an empty shared list
 * and loads page 1, and setData appends each reply to that list. When scrolling stops at the
 * footer, the page index goes up and the next page is requested; a failed page request rolls the
 * index back. Tapping an order whose "pay" is 0 opens its details screen.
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
import com.garravio.brinotra.widget.pull.PullToRefreshListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySaleLastFragment extends Fragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {

    private Activity mActivity;
    private View view;
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private MySaleAdapter mAdapter;
    private List<JSONObject> list;
    private LoadingView mLoadingView;
    private View listviewFooter;
    private View loading;
    private final int GET_CUSTOMERS_LIST = 0;
    /**
     * Adapter position of the last visible row. onScroll updates it and onScrollStateChanged
     * compares it.
     */
    private int visibleLastIndex = 0;
    /**
     * Page index, starting at 1. Whether pi is 1 decides if the full loading page or the footer
     * shows progress.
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
        getViews();
        setAdapter();
        getList();
    }

    private void getViews() {
        // Only the load-more part of the footer is shown. The footer is added after the adapter
        // rows, so its position equals the adapter count.
        listviewFooter = LayoutInflater.from(mActivity).inflate(R.layout.listview_footer, null);
        listviewFooter.findViewById(R.id.listview_footer_roundfooter).setVisibility(View.GONE);
        loading = (LinearLayout) listviewFooter.findViewById(R.id.listview_footer_loadmoredata);
        mLoadingView = (LoadingView) view.findViewById(R.id.loadingpage);
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getList();
            }
        });
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.addFooterView(listviewFooter);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);
    }

    private void setAdapter() {
        // The adapter keeps this same list. setData appends to it and notifies the adapter, so it
        // must not be replaced.
        list = new ArrayList<JSONObject>();
        mAdapter = new MySaleAdapter(mActivity, list, 3);
        mListView.setAdapter(mAdapter);
    }

    private void setData(JSONObject jObject) {
        int result = CheckCallback.checkHttpResult(mActivity, jObject);
        if (result == 1) {
            mLoadingView.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);
            JSONArray jArray = jObject.optJSONArray("d");
            // An empty page 1 shows the no-orders message. An empty later page only hides the
            // footer and leaves pi at that page.
            if (jArray.length() > 0) {
                for (int i = 0; i < jObject.optJSONArray("d").length(); i++) {
                    list.add(jObject.optJSONArray("d").optJSONObject(i));
                }
                mAdapter.notifyDataSetChanged();
            } else {
                if (pi == 1) {
                    mLoadingView.setNoData(mActivity.getResources().getString(R.string.my_sale_last_fragment_not_order));
                }
            }
        } else if (result == -1) {
            // -1 ends the loading state, and -2 shows the server message on the loading page.
            mLoadingView.setShowLoading(false);
        } else if (result == -2) {
            mLoadingView.setMessage(CheckCallback.getMessage(mActivity, jObject));
        }
    }

    private void getList() {
        // Only the first page covers the screen with the loading page. Later pages show the footer
        // spinner that onScrollStateChanged makes visible.
        if (pi == 1) {
            mLoadingView.setShowLoading(true);
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("pi", "" + pi);
        map.put("ps", "" + ps);
        map.put("t", "3");
        WebAPI.getInstance(mActivity).requestPost(Constant.SALE_GET_MY_ORDER,
                map, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Common.println(response);
                        JSONObject data = null;
                        try {
                            data = new JSONObject(response);
                            setData(data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed later page decrements pi, so the next scroll asks for the same
                        // page again.
                        if (pi == 1) {
                            mLoadingView.setShowLoading(false);
                        } else {
                            pi--;
                            loading.setVisibility(View.GONE);
                        }
                    }
                });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions from list.size() upward belong to the footer and are ignored.
        if (position >= list.size()) {
            return;
        }
        JSONObject jObject = list.get(position);
        int pay = jObject.optInt("pay");
        if(pay==0){
            int oid = jObject.optInt("oid");
            if (oid > 0) {
                Intent intent = new Intent(mActivity, MySaleDetailsActivity.class);
                intent.putExtra("oid", oid);
                mActivity.startActivity(intent);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // lastIndex equals the adapter count, which is the footer's position. For example, with 10
        // rows, firstVisibleItem 3 and 8 visible rows give visibleLastIndex 3 + 8 - 1 = 10. When
        // scrolling stops at that point, page pi + 1 is requested.
        int itemsLastIndex = mAdapter.getCount() - 1;
        int lastIndex = itemsLastIndex + 1;
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == lastIndex) {
            pi++;
            getList();
            loading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }
}
