/*
 * Lists the member's raffle tickets with the same PullToRefresh flow as the cash list, but with t
 * "1", no loading page, and ct 2 passed to MyCashTicketsDetailsActivity. getViews binds the
 * header, creates the adapter over the field-initialized arrayList, and then calls getData itself.
 * Item clicks read the JSON from arrayList, which onDataLoaded repoints to the loaded list.
 */
package com.garravio.brinotra.user.tickets;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的抽奖券列表
 */
public class MyRaffleTicketsListActivity extends BaseFragmentActivity implements OnClickListener {

    private Header header;

    private LinearLayout lin;
    /**
     * Initialized here so the list exists when getViews hands it to the adapter.
     */
    private ArrayList<JSONObject> arrayList = new ArrayList<JSONObject>();
    private MyRaffleTicketsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_raffle_tickets_main);
        getViews();
    }

    private void getViews() {
        header = (Header) findViewById(R.id.header);
        lin = (LinearLayout) findViewById(R.id.lin);

        header.setLeftClickListener(this);
        header.setHeaderText(R.string.my_raffle_tickets_list_activity_lucky_draw_tickets_list);

        adapter = new MyRaffleTicketsAdapter(this, arrayList);
        getData();
    }

    /**
     * 获取网络数据
     */
    private void getData() {
        // Clearing the list and removing old views first means a repeated call replaces the list
        // view instead of stacking a second one under lin.
        arrayList.clear();
        lin.removeAllViews();
        Map<String, String> param = new HashMap<String, String>();
        param.put("t", "1");
        PullToRefresh pullToRefresh = new PullToRefresh(this);
        View view = pullToRefresh.getViewNoPaging(Constant.GET_MEMBER_COUPON, param, arrayList, adapter, new PullToRefresh.IPullToRefreshListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject jsonObject = arrayList.get(position);
                Intent intent = new Intent(MyRaffleTicketsListActivity.this, MyCashTicketsDetailsActivity.class);
                intent.putExtra("json", jsonObject.toString());
                // ct 2 selects the raffle branch of the details screen's title logic.
                intent.putExtra("ct", 2);
                startActivity(intent);
            }

            @Override
            public void onDataLoaded(JSONObject json, ArrayList<JSONObject> mArrayList) {
                // The field now points at the list PullToRefresh filled, which onItemClick indexes
                // by position.
                arrayList = mArrayList;
            }
        });
        lin.addView(view);
    }

    /**
     * 返回键点击监听
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) { // 返回键

            finish();
        }
    }

}
