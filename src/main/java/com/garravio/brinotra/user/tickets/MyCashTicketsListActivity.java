/*
 * Lists the member's cash tickets. getViews builds the header, the shared arrayList and its
 * MyCashTicketsAdapter, and shows the loading page. getData then asks PullToRefresh for a
 * non-paging list view over Constant.GET_MEMBER_COUPON with t "0" and adds it to lin. When data
 * arrives, the loading page is hidden and arrayList is repointed to the loaded list, which item
 * clicks read from. A tap sends the item's JSON and ct 1 to MyCashTicketsDetailsActivity.
 */
package com.garravio.brinotra.user.tickets;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyCashTicketsListActivity extends BaseActivity implements OnClickListener {

    private Header header;
    private LinearLayout lin;
    private ArrayList<JSONObject> arrayList;
    private MyCashTicketsAdapter adapter;
    private LoadingView loadingPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_cash_tickets_main);
        // getViews must come first, because getData needs the lin, arrayList and adapter created
        // there.
        getViews();
        getData();
    }

    /**
     * 初始化控件
     */
    public void getViews() {
        /** 顶部 */
        header = (Header) findViewById(R.id.header);
        header.setLeftClickListener(this);
        header.setHeaderText(R.string.my_cash_tickets_list_activity_cash_tickets);

        /** 正文 */
        lin = (LinearLayout) findViewById(R.id.lin);
        // The list is created before the adapter, which is handed this same list to render.
        arrayList = new ArrayList<JSONObject>();
        loadingPage = (LoadingView) findViewById(R.id.loadingpage);
        adapter = new MyCashTicketsAdapter(this, arrayList);
        loadingPage.setVisibility(View.VISIBLE);
        // A tap on the failed-load page calls getData again, which builds a fresh list view and
        // adds it to lin.
        loadingPage.setOnLoadFailClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
    }

    /**
     * 从网络上加载数据
     */
    private void getData() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("t", "0");
        PullToRefresh pullToRefresh = new PullToRefresh(this);
        View view = pullToRefresh.getViewNoPaging(Constant.GET_MEMBER_COUPON, param, arrayList, adapter, new PullToRefresh.IPullToRefreshListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes arrayList, so this relies on onDataLoaded having set the field
                // to the list the rows were built from.
                JSONObject jsonObject = arrayList.get(position);
                Intent intent = new Intent(MyCashTicketsListActivity.this, MyCashTicketsDetailsActivity.class);
                intent.putExtra("json", jsonObject.toString());
                intent.putExtra("ct", 1);
                startActivity(intent);
            }

            @Override
            public void onDataLoaded(JSONObject json, ArrayList<JSONObject> mArrayList) {
                loadingPage.setVisibility(View.GONE);
                arrayList = mArrayList;
            }
        });
        lin.addView(view);
    }

    /**
     * 点击返回键
     */
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) { // 返回键
            finish();
        }
    }

}
