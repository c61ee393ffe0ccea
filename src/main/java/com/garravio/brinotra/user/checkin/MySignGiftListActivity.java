/*
 * Paged list of the user's check-in gifts. getList posts the page number pi and page size ps, and
 * setData either replaces the shared list, on page one or a refresh, or appends to it, then tells
 * the adapter to redraw. Paging is driven by scrolling: when the list comes to rest with the
 * footer row as the last visible one and pageTurn says more exists, pi is raised and the next page
 * is requested. A pull to refresh resets pi to 1 with the refresh flag, and a failed page request
 * rolls pi back so the same page is asked for again. Tapping a row opens its detail page by cid.
 */
package com.garravio.brinotra.user.checkin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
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
 * 我的签到礼列表
 */
public class MySignGiftListActivity extends BaseActivity implements
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener, View.OnClickListener{

    private MySignGiftAdapter mAdapter;
    private ListView mListView;
    private PullToRefreshListView mPullToRefreshListView;
    private LoadingView mLoadingView;
    private Header mHeader;
    private View listviewFooter;
    /**
     * Recomputed from the total count on each non-empty page; see setData.
     */
    private boolean pageTurn;//是否还有分页
    private View loading;
    /**
     * True from a pull to refresh until a response or error ends it; it also keeps the full-screen
     * loader hidden.
     */
    private boolean refresh = false;
    /**
     * Last visible list position, updated by onScroll and compared in onScrollStateChanged.
     */
    private int visibleLastIndex = 0;
    private int pi = 1;
    private int ps = 10;
    private boolean isUpData = true;
    /**
     * The same list object is handed to the adapter; it is cleared and refilled in place so the
     * adapter keeps seeing it.
     */
    private List<JSONObject> list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_vip_score_details_list);
        getViews();
        setAdapter();
        getList();
    }

    private void getViews() {
        mHeader = (Header) findViewById(R.id.header);
        mHeader.setHeaderText(getResources().getString(R.string.my_sign_gift_list_activity_sign_gift));

        listviewFooter = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
        // Only the load-more part of the footer is used; it is shown while a next page is loading.
        listviewFooter.findViewById(R.id.listview_footer_roundfooter).setVisibility(View.GONE);
        loading = (LinearLayout) listviewFooter.findViewById(R.id.listview_footer_loadmoredata);
        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getList();
            }
        });
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.addFooterView(listviewFooter);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);
        mHeader.setLeftClickListener(this);
        mPullToRefreshListView.setOnRefreshListener(this);
    }

    private void setAdapter() {
        list = new ArrayList<>();
        mAdapter = new MySignGiftAdapter(this, list);
        mListView.setAdapter(mAdapter);
    }

    //获取签到礼列表
    private void getList() {
        // Later pages and refreshes already show content, so they rely on the footer or the pull
        // header instead.
        if (pi == 1 && !refresh) { //首次加载空白页才显示
            mLoadingView.setShowLoading(true);
        }
        Map<String,String> map = new HashMap<>();
        map.put("pi",""+pi);
        map.put("ps",""+ps);
        WebAPI.getInstance(MySignGiftListActivity.this).requestPost(Constant.ACTIVITY_GIFT_LIST, map, new Response.Listener<String>() {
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
                mLoadingView.setShowLoading(false);
                // A failed refresh ends the pull animation; a failed later page undoes the
                // increment, e.g. pi 3 goes back to 2, so the next scroll to the end asks for page
                // 3 again.
                if (refresh) {
                    mPullToRefreshListView.onRefreshComplete();
                    refresh = false;
                } else if (pi > 1) {
                    pi--;
                }
                loading.setVisibility(View.GONE);
                Common.println("error:" + error.getMessage());
            }
        });
    }

    private void setData(JSONObject jsonObject) {
        int m = CheckCallback.checkHttpResult(this,jsonObject);
        if (m == 1) {
            mLoadingView.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);
            if (jsonObject.optJSONArray("d").length() > 0) {
                if (refresh || pi == 1) {
                    // Empties the list in place, so page one or refreshed data replaces the old
                    // rows rather than adding to them.
                    list.removeAll(list);
                    mPullToRefreshListView.onRefreshComplete();
                    refresh = false;
                }
                // More pages exist when the total c is above the rows fetched so far. With c = 25
                // and ps = 10, pi 2 gives 25 > 20, so paging continues; pi 3 gives 25 > 30, false,
                // so it stops.
                if (jsonObject.optInt("c") > pi * ps) {
                    pageTurn = true;
                } else {
                    pageTurn = false;
                }
                for (int i = 0; i < jsonObject.optJSONArray("d").length(); i++) {
                    list.add(jsonObject.optJSONArray("d").optJSONObject(i));
                }
                mAdapter.notifyDataSetChanged();
            } else if (pi == 1) {
                mLoadingView.setNoData(getResources().getString(R.string.my_sign_gift_list_activity_not_sign_gift));
            }
        } else if (m == -1) {
            mLoadingView.setShowLoading(false);
        } else if (m == -2) {
            mLoadingView.setMessage(CheckCallback.getMessage(this, jsonObject));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The adapter's count is the first position after its items, where the footer sits. For
        // example with 10 items lastIndex is 10, and onScroll with first 5 and 6 visible gives
        // visibleLastIndex 10, so paging fires.
        int itemsLastIndex = mAdapter.getCount() - 1;
        int lastIndex = itemsLastIndex + 1;
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == lastIndex) {
            if (pageTurn) {
                // Raised before getList so the request carries the next page number.
                pi++;
                getList();
                loading.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores clicks at or past the item count, such as the footer row.
        if (position >= list.size()) {
            return;
        }
        Intent intent = new Intent(this, MySignGiftDetailActivity.class);
        intent.putExtra("cid",list.get(position).optString("cid"));
        startActivity(intent);
    }


    @Override
    public void onRefresh() {
        refresh();
    }

    private void refresh() {
        refresh = true;
        pi = 1;
        getList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back){
            finish();
        }
    }
}
