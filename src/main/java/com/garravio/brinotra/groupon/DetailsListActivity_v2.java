/*
 * Shows a paged, pull-to-refresh list of group-buy items fetched from the server, and opens the
 * item detail screen on tap. onCreate builds the views, then initDate requests page 1 at 5 items
 * per page, and the header fragment is attached. getDetailsList posts the page index and size, and
 * its reply goes to setDetailsList, which replaces or appends rows in the list it shares with
 * DetailsListAdapter_v2. Scrolling to the footer asks for the next page, pulling down reloads page
 * 1, and tapping the loading view after a failure retries page 1. The flags isData, isRefresh and
 * noMoreData, together with iPageIndex, decide which request may start and how its result is
 * merged.
 */
package com.garravio.brinotra.groupon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.fragment.HeaderFragment;
import com.garravio.brinotra.sns.SNSFragmentActivity;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团购商品列表
 */
public class DetailsListActivity_v2 extends SNSFragmentActivity implements View.OnClickListener {
    private final int DETAILSLIST = 0x01;
    private PullToRefreshListView groupon_detailslist_v2;
    private LoadingView loadingpage;
    private JSONObject jsonObj;
    public ListView mList;
    private DetailsListAdapter_v2 mAdapter;
    public View listview_footer;
    public View listview_footer_loading;
    public View listview_footer_nodata;
    public View listview_header;
    private View listview_footer_roundfooter;
    private List<JSONObject> mData;
    private JSONArray arr;
    /**
     * Current page, starting at 1. It is raised before a next-page request and lowered again when
     * that page fails or comes back empty.
     */
    private int iPageIndex;
    private int iPageSize;
    /**
     * True while a request is in flight; getDetailsList sends nothing while it is set.
     */
    private boolean isData = false;
    /**
     * Set once a page returns fewer than iPageSize items. It blocks scroll loading until page 1 is
     * requested again.
     */
    private boolean noMoreData = false;
    /**
     * Set by pull-to-refresh so the next reply replaces the rows and the full-screen loading view
     * stays hidden.
     */
    private boolean isRefresh = false;

    private HeaderFragment headerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groupon_detailslist_v2);
        initView();
        initDate();
        getHeaderFragment();
    }

    @Override
    public void onClick(View v) {
    }

    private void initView() {
        groupon_detailslist_v2 = (PullToRefreshListView) findViewById(R.id.groupon_detailslist_v2);
        loadingpage = (LoadingView) findViewById(R.id.loadingpage);
        loadingpage.setOnLoadFailClickListener(new View.OnClickListener() { // 加载错误后，点击时触发事件

                    @Override
                    public void onClick(View v) {
                        // Retrying restarts from page 1, so the reply replaces the list instead of
                        // appending to it.
                        iPageIndex = 1;
                        getDetailsList();
                    }
                });
        // Inflated without a parent. The footer holds a loading-more row and a no-more-data row,
        // and showFooterLoading switches between them.
        listview_footer = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
        listview_footer_loading = listview_footer.findViewById(R.id.listview_footer_loadmoredata);
        listview_footer_nodata = listview_footer.findViewById(R.id.listview_footer_nomoredata);
        listview_footer_roundfooter = listview_footer.findViewById(R.id.listview_footer_roundfooter);
        listview_footer_roundfooter.setVisibility(View.GONE);

        mList = groupon_detailslist_v2.getRefreshableView();
        // mData is the same list object the adapter reads, so setDetailsList edits it in place and
        // then notifies the adapter.
        mData = new ArrayList<JSONObject>();
        mAdapter = new DetailsListAdapter_v2(DetailsListActivity_v2.this, R.layout.groupon_detailslist_item_v2, mData);
        // The footer is added before setAdapter, which older ListView versions require. It is not
        // selectable, so tapping it fires no item click.
        mList.addFooterView(listview_footer, null, false);
        mList.setAdapter(mAdapter);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // If the row has no numeric id, 0 is passed as gid.
                int groupID = 0;
                try {
                    groupID = mData.get(position).getInt("id");
                } catch (Exception e) {
                }

                Intent intent = new Intent(DetailsListActivity_v2.this, DetailsActivity_v2.class);
                intent.putExtra("gid", groupID);
                startActivity(intent);
            }
        });
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            int visibleLastIndex = 0; // 最后的可视项索引

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The footer sits right after the last data row, so with 5 rows the footer index
                // is 5. When scrolling stops with position 5 as the last visible item, the next
                // page is requested.
                int itemsLastIndex = mAdapter.getCount() - 1; // 数据集最后一项的索引
                int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
                    if (noMoreData) {
                        return;
                    }
                    // While a request is in flight isData is still set, so no further page is
                    // requested until its response or error arrives.
                    if (isData) {
                        return;
                    }
                    // The index is raised before the request; the error path and an empty reply
                    // lower it back.
                    iPageIndex++;
                    getDetailsList();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 计算最后可见条目的索引
                visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });

        groupon_detailslist_v2.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {

                // Clearing isData lets a refresh start even while a page request is still in
                // flight.
                isData = false;
                isRefresh = true;
                iPageIndex = 1;
                getDetailsList();
            }
        });
    }

    /**
     * 获取展示的头部
     */
    public void getHeaderFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The fragment is created once and reused if this method runs again. replace swaps it into
        // the title container under the tag header.
        if (headerFragment == null) {
            headerFragment = HeaderFragment.newInstance(getResources().getString(
                    R.string.details_list_activity_v2_group_buy));
        }
        ft.replace(R.id.groupon_detailslist_title_v2, headerFragment, "header");
        ft.commit();
    }

    public void initDate() {
        iPageIndex = 1;
        iPageSize = 5;

        getDetailsList();

    }

    public void getDetailsList() {
        if (!isData) {
            isData = true;
            // Page 1 shows the full-screen loading view unless this is a pull-to-refresh. It also
            // resets noMoreData so scroll loading works again.
            if (iPageIndex == 1) {
                if (!isRefresh) {
                    loadingpage.setShowLoading(true);
                }
                noMoreData = false;
            }
            showFooterLoading(true);
            if (!isRefresh) {
                listview_footer_loading.setVisibility(View.VISIBLE);
            }

            WebAPI webapi;
            Map<String, String> map = new HashMap<String, String>();
            // pi carries iPageIndex and ps carries iPageSize as decimal strings, e.g. pi=2 and
            // ps=5 for the second page.
            map.put("pi", iPageIndex + "");
            map.put("ps", iPageSize + "");

            webapi = WebAPI.getInstance(DetailsListActivity_v2.this);
            // Both the response and the error path clear isData, so a later call to
            // getDetailsList can send another request from this screen.
            webapi.requestPost(Constant.GET_GROUPONDETAILSLIST_V2, map, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Common.println("================== response: " + response);
                    setDetailsList(response);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Common.println("error:" + error.getMessage());
                    isData = false;
                    isRefresh = false;
                    groupon_detailslist_v2.onRefreshComplete();
                    showFooterLoading(false);
                    // A failed first page hides the loading view. A failed later page undoes the
                    // increment, so the next scroll asks for the same page again.
                    if (iPageIndex == 1) {
                        loadingpage.setShowLoading(false);
                    } else {
                        iPageIndex--;
                    }
                }
            });
        }
    }

    public void setDetailsList(String response) {
        // Cleared before parsing so that a malformed reply still lets the next request start.
        isData = false;
        try {
            jsonObj = new JSONObject(response);
            // A result of 1 fills the list and -1 only hides the loading view; any other value
            // shows the message taken from the reply.
            int result = CheckCallback.checkHttpResult(DetailsListActivity_v2.this, jsonObj);
            groupon_detailslist_v2.onRefreshComplete();

            if (result == 1) {
                arr = jsonObj.getJSONArray("d");
                // A refresh or a first page replaces the rows, and later pages append.
                // Stack-from-bottom is switched on and then off, which leaves it off once the rows
                // are cleared.
                if (isRefresh || iPageIndex == 1) {
                    isRefresh = false;
                    mData.removeAll(mData);
                    if (!mList.isStackFromBottom()) {
                        mList.setStackFromBottom(true);
                    }
                    mList.setStackFromBottom(false);
                }
                if (arr != null && arr.length() > 0) {
                    for (int i = 0; i < arr.length(); i++) {
                        mData.add(arr.getJSONObject(i));
                    }
                    mAdapter.notifyDataSetChanged();
                }

                // An empty first page shows the no-data text in the loading view; any other
                // outcome hides that view.
                if (iPageIndex == 1 && arr.length() == 0) {
                    loadingpage.setNoData(getResources().getString(R.string.details_list_activity_v2_no_data)); // 内容无数据处理
                } else {
                    loadingpage.setVisibility(View.GONE);
                }

                // A short page marks the end: with a page size of 5, a reply of 3 items sets
                // noMoreData and stops scroll loading.
                if (arr.length() < iPageSize) {// 不足一页
                    noMoreData = true;
                }
                // An empty later page lowers the index back, so it names the last page that had
                // items.
                if (iPageIndex > 1 && arr.length() == 0) {
                    iPageIndex--;
                }
                showFooterLoading(false);
            } else if (result == -1) {
                loadingpage.setShowLoading(false);
            } else { // 显示返回的提示信息
                loadingpage.setMessage(CheckCallback.getMessage(DetailsListActivity_v2.this, jsonObj));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showFooterLoading(boolean show) {
        // The footer is always made visible; the flag only chooses between its loading row and its
        // no-more-data row.
        listview_footer.setVisibility(View.VISIBLE);
        if (show) {
            listview_footer_loading.setVisibility(View.VISIBLE);
            listview_footer_nodata.setVisibility(View.GONE);
        } else {
            listview_footer_loading.setVisibility(View.GONE);
            listview_footer_nodata.setVisibility(View.VISIBLE);
        }
    }

}
