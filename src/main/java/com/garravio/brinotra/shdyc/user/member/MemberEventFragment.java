/*
 * Shows the member's event list in a fragment, loaded page by page from the member-activity
 * endpoint, with pull-to-refresh and load-more on scroll. onActivityCreated wires the views, binds
 * a MemberEventListAdapter to the shared list and requests page 1. The scroll callbacks raise pi
 * for the next page, and onRefresh resets it to 1. Responses pass through setData, which clears
 * the list for a first page and then appends the rows, while the error listener closes the pull
 * indicator and rolls back a failed load-more. Tapping a row opens one of two event detail
 * screens, chosen by ReleaseConfig.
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
import com.garravio.brinotra.activity.ActivitiesDetailsActivityV3;
import com.garravio.brinotra.activity.ActivitiesDetailsActivityV4;
import com.garravio.brinotra.config.ReleaseConfig;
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

public class MemberEventFragment extends Fragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener {
    /**
     * Host activity captured in onCreateView and used as the context for inflating, requests, the
     * adapter and intents.
     */
    private Activity mActivity;
    private View view;
    /**
     * Current page index sent as pi; starts at 1 and is reset to 1 by onRefresh.
     */
    public int pi = 1;
    public int ps = 10;
    public List<JSONObject> list;
    public MemberEventListAdapter mAdapter;
    private LoadingView mLoadingView;
    private View listviewFooter, loading;
    private PullToRefreshListView mPullToRefreshListView;
    public ListView mlistView;
    private boolean pageTurn; // 是否翻页
    /**
     * Guards against a second next-page request while one is still pending.
     */
    private boolean loadingMore = false;
    /**
     * Set by onRefresh and cleared once the pull-to-refresh indicator is closed.
     */
    private boolean refresh = false;
    private int visibleLastIndex = 0; // 最后的可视项索引

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Captured here because setupViews, the adapter and the first request all need this
        // context when onActivityCreated runs.
        mActivity = getActivity();
        view = inflater.inflate(R.layout.member_list_event, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The inflated view exists by now, so setup, adapter binding and the first request can
        // run; setAdapter must follow setupViews because it needs mlistView.
        setupViews();
        setAdapter();
        getActivitiesList();
        super.onActivityCreated(savedInstanceState);
    }

    public void setupViews() {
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
                // Retry reuses the current page and refresh state, so it repeats the request that
                // failed.
                getActivitiesList();
            }
        });
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list);
        mlistView = mPullToRefreshListView.getRefreshableView();
        mlistView.addFooterView(listviewFooter); // 设置列表底部视图
        // This fragment is the list's scroll listener, so onScroll and onScrollStateChanged
        // drive paging.
        mlistView.setOnScrollListener(this);
        mlistView.setOnItemClickListener(this);
        mPullToRefreshListView.setOnRefreshListener(this);
    }

    private void setAdapter() {
        list = new ArrayList<JSONObject>();
        mAdapter = new MemberEventListAdapter(mActivity, list);
        mlistView.setAdapter(mAdapter);

    }

    public void getActivitiesList() {
        // The full-page spinner shows only for a first page not started by a pull, since the pull
        // header shows its own progress.
        if (pi == 1 && !refresh){
            mLoadingView.setShowLoading(true);
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("pi", "" + pi);
        map.put("ps", "" + ps);
        WebAPI.getInstance(mActivity).requestPost(
                Constant.GET_MEMBER_ACTIVITY_LIST,map, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Common.println(response);
                        // Cleared before parsing, so paging can resume even if the body turns out
                        // not to be valid JSON.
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
                        // Closes the pull indicator here because setData isn't reached on a
                        // network error.
                        if (refresh) {
                            mPullToRefreshListView.onRefreshComplete();
                            refresh = false;
                        }
                        // Rolls back the pi++ made for the failed load-more; for example, a failed
                        // page 2 request sets pi back to 1, so the next scroll asks for page 2
                        // again.
                        if (loadingMore) {
                            loadingMore = false;
                            pi--;
                            loading.setVisibility(View.GONE);
                        }
                        Common.println("error:" + error.getMessage());
                    }
                });
    }

    public Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private void setData(JSONObject object) {
        int result = CheckCallback.checkHttpResult(mActivity, object);
        // For any non-success result the pull indicator is closed here, since only the success
        // branch below would close it otherwise.
        if (refresh && result != 1) {
            mPullToRefreshListView.onRefreshComplete();
            refresh = false;
        }
        if (result == 1) {
            mLoadingView.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);
            // The old rows are cleared whenever a first page arrives, even an empty one.
            if (refresh || pi==1) {
                list.removeAll(list);
                // Notifying right after the clear means an empty first page shows no leftover
                // rows.
                mAdapter.notifyDataSetChanged();
                mPullToRefreshListView.onRefreshComplete();
                refresh = false;
            }
            if (object.optJSONArray("d").length() > 0) {
                // More pages exist while the total c exceeds pi * ps. With c = 15 and ps = 10,
                // page 1 gives 15 > 10, true; page 2 gives 15 > 20, false, so scrolling stops
                // requesting.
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
                // Only an empty first page shows the no-data state; an empty later page leaves the
                // list and pageTurn unchanged.
                if (pi == 1) {
                    mLoadingView
                            .setNoData(getResources()
                                    .getString(
                                            R.string.member_event_fragment_no_exchange_gift));

                }
            }
        } else if (result == -1) {
            mLoadingView.setShowLoading(false);
        } else if (result == -2) {
            // A -2 result shows the message taken from the response in the loading view.
            mLoadingView.setMessage(CheckCallback.getMessage(mActivity, object));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long itemId) {
        // Positions at or past the row count, such as the footer's, are ignored so list.get can't
        // go out of range.
        if (position >= list.size())
            return;
        // The id is read as an int and passed as pid; optInt gives 0 when the key is missing or
        // not numeric.
        int pid = list.get(position).optInt("id");
        Intent intent;
        // ReleaseConfig.isOldActivity picks the V3 or V4 detail screen; both get the same pid
        // extra.
        if (ReleaseConfig.isOldActivity(mActivity)){
            intent = new Intent(mActivity, ActivitiesDetailsActivityV3.class);
        } else {
            intent = new Intent(mActivity, ActivitiesDetailsActivityV4.class);
        }
        intent.putExtra("pid", pid);
        startActivity(intent);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int itemsLastIndex = mAdapter.getCount() - 1; // 数据集最后一项的索引
        int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
        // Loads the next page only when scrolling stops on the footer, the previous response said
        // more rows exist and no page request is in flight.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == lastIndex && pageTurn && !loadingMore) {
            loadingMore = true;
            pi++;
            getActivitiesList();
            // The footer spinner is hidden again by setData on success or by the error listener.
            loading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Last visible position, counting the footer; onScrollStateChanged compares it with the
        // adapter's row count.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

    }

    @Override
    public void onRefresh() {
        this.refresh = true;
        // Resetting pi to 1 makes setData clear the old rows before adding the new first page.
        this.pi = 1;
        getActivitiesList();
    }

    /**
     * Single-method interface that a host can register through setCallback.
     */
    public static interface Callback{
        public void startFragment();
    }
}
