/*
 * Lists mall gifts in a fragment, paged from the gift-list endpoint with pull-to-refresh and
 * load-more on scroll. onActivityCreated looks up the views, binds a MemberListAdapter (with 0 as
 * its third argument) to the shared list and asks for page 1. Scroll callbacks raise pi and
 * request the next page, and onRefresh goes back to page 1. Every response passes through setData,
 * which replaces the rows on a first page and appends them otherwise. Tapping a row opens the gift
 * exchange details screen with that row's id.
 */
package com.garravio.brinotra.shdyc.user.member;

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
import com.garravio.brinotra.vipcard.MallVipGiftExchangeDetailsActivityV2;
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

public class MemberGiftFragment extends Fragment implements
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener {
    /**
     * Host activity captured in onCreateView and used as the context for inflating, requests, the
     * adapter and intents.
     */
    private Activity mActivity;
    private View view;
    private MemberListAdapter mAdapter;

    private List<JSONObject> list;
    private LoadingView mLoadingView;
    private View listviewFooter, loading;
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    /**
     * Set by onRefresh; tells setData to replace the rows, and is cleared once the pull indicator
     * closes.
     */
    private boolean refresh = false;
    private int visibleLastIndex = 0; // 最后的可视项索引
    /**
     * Page index sent as pi, starting at 1; raised for load-more and lowered again when a later
     * page fails.
     */
    private int pi = 1;
    private int ps = 10;
    private boolean pageTurn; // 是否翻页
    /**
     * Set while a next-page request is pending, so idle scrolls on the footer don't send
     * duplicates.
     */
    private boolean loadingMore = false;
    private boolean isUpData = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.member_list_event, container, false);
        // Captured here because getViews, the adapter and the first request all need this context
        // in onActivityCreated.
        mActivity = getActivity();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // getViews must run before setAdapter, which binds to mListView; the first request comes
        // last, once the adapter is in place.
        getViews();
        setAdapter();
        getList();
        super.onActivityCreated(savedInstanceState);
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
                // Retry reuses the current pi and refresh flag, so it repeats the request that
                // failed.
                getList();
            }
        });
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.addFooterView(listviewFooter); // 设置列表底部视图
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);
        mPullToRefreshListView.setOnRefreshListener(this);
    }

    private void setAdapter() {
        list = new ArrayList<JSONObject>();
        mAdapter = new MemberListAdapter(mActivity, list, 0);
        mListView.setAdapter(mAdapter);
    }

    private void getList() {
        // The full-page spinner shows only for a first page not started by a pull, since the pull
        // header shows its own progress.
        if (pi == 1 && !refresh)
            mLoadingView.setShowLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("pi", "" + pi);
        map.put("ps", "" + ps);
        WebAPI.getInstance(mActivity).requestPost(
                Constant.GET_MALL_GIFT_LIST,map, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Common.println(response);
                        // Cleared before parsing, so paging can resume even if the body isn't
                        // valid JSON.
                        loadingMore = false;
                        try {
                            setData(new JSONObject(response));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mLoadingView.setShowLoading(false);
                        // Flags are reset before the rollback so the next idle scroll onto the
                        // footer can try again.
                        loadingMore = false;
                        if (refresh) {
                            mPullToRefreshListView.onRefreshComplete();
                            refresh = false;
                        }
                        // Any failed request for page 2 or later lowers pi by one, undoing the
                        // increment from onScrollStateChanged; a failed page 3 request leaves pi
                        // at 2, so the next scroll asks for page 3 again.
                        if (pi > 1) {
                            pi--;
                            loading.setVisibility(View.GONE);
                        }
                        Common.println("error:" + error.getMessage());
                    }
                });
    }

    private void setData(JSONObject object) {
        int result = CheckCallback.checkHttpResult(mActivity, object);
        // Only 1, -1 and -2 are handled: 1 applies the rows, -1 stops the spinner, -2 shows the
        // response's message.
        if (result == 1) {
            mLoadingView.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);
            if (object.optJSONArray("d").length() > 0) {
                // The old rows are cleared once the new first page has items; an empty first page
                // clears them in the branch below.
                if (refresh || pi == 1) {
                    list.removeAll(list);
                    mPullToRefreshListView.onRefreshComplete();
                    refresh = false;
                }
                // More pages exist while the total c exceeds pi * ps. With c = 10 and ps = 10,
                // page 1 gives 10 > 10, false, so the footer never triggers a second request.
                if (object.optInt("c") > pi * ps) {
                    pageTurn = true;
                } else {
                    pageTurn = false;
                }

                for (int i = 0; i < object.optJSONArray("d").length(); i++) {
                    list.add(object.optJSONArray("d").optJSONObject(i));
                }
                mAdapter.notifyDataSetChanged();

            } else {
                // An empty first page clears old rows and shows the no-data state; an empty later
                // page keeps the rows already shown.
                if (pi == 1) {
                    list.clear();
                    mAdapter.notifyDataSetChanged();
                    mLoadingView
                            .setNoData(getResources()
                                    .getString(
                                            R.string.member_gift_fragment_no_exchange_gift));
                }
            }
        } else if (result == -1) {
            mLoadingView.setShowLoading(false);
        } else if (result == -2) {
            mLoadingView.setMessage(CheckCallback.getMessage(mActivity, object));
        }
        // Closes the pull indicator after every handled response, including an empty first page or
        // a failure code, where the branches above leave it open.
        if (refresh) {
            mPullToRefreshListView.onRefreshComplete();
            refresh = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int itemsLastIndex = mAdapter.getCount() - 1; // 数据集最后一项的索引
        int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
        // Paging fires only when scrolling rests with the footer as the last visible item, more
        // rows exist and no page request is pending; with 10 rows, lastIndex is 10.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == lastIndex && pageTurn && !loadingMore) {
            loadingMore = true;
            pi++;
            getList();
            // The footer spinner is hidden again by setData on success or by the error listener.
            loading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // Last visible position, counting the footer; onScrollStateChanged compares it with the
        // row count.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long itemId) {
        // Positions at or past the row count, such as the footer's, are ignored so list.get can't
        // go out of range.
        if (position >= list.size())
            return;
        Intent intent = new Intent(mActivity, MallVipGiftExchangeDetailsActivityV2.class);
        String id = list.get(position)
                .optString("id");
        // The row's id is passed as a string extra named "gid"; optString returns an empty string
        // when it is missing.
        intent.putExtra("gid", id);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    private void refresh() {
        this.refresh = true;
        // Resetting pi to 1 makes setData replace the rows rather than append them.
        this.pi = 1;
        getList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the superclass; no result reloads this list.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
