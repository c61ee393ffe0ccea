/*
 * Lists the user's sale tickets. The header title is chosen by mall type, then a pull-to-refresh
 * list is placed into the container; it requests the sale-ticket list endpoint with type "1" and
 * is rendered by MySaleTicketsListAdapter. Tapping a row opens the V2 detail screen with that
 * row's cid under request code 1000. When that screen returns result code 1000, this activity
 * passes the same code to its own caller and rebuilds the list from scratch. The header's left
 * button, checked by id in onClick, finishes the activity.
 */
package com.garravio.brinotra.user.sale;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @描述 我的特卖券 列表
 */
public class MySaleTicketsListActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MySaleTicketsListActivity(新版特卖券列表)";

    private Header header;

    private MySaleTicketsListAdapter adapter;
    private ArrayList<JSONObject> arrayList;
    private LinearLayout lin;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_sale_tickets_list);
        Common.println(TAG);

        getViews();
        setOnClickListener();
    }


    private void getViews() {
        header = (Header) findViewById(R.id.my_sale_tickets_list_header);
        header.setHeaderText(R.string.my_sale_tickets_list_activity_my_special_offer_tickets);
        // Mall code 97 replaces the default special-offer title set just above with the
        // shopping-ticket title; any other code keeps the special-offer title.
        if (Common.checkMall(MySaleTicketsListActivity.this) == 97) {
            header.setHeaderText(R.string.my_sale_tickets_list_activity_my_shopping_tickets);
        }
        // Like the fragments, this container is cleared, so each rebuild replaces the
        // list view.
        lin = (LinearLayout) findViewById(R.id.my_sale_tickets_list_lin);
        lin.removeAllViews();


        // A new backing list and adapter are made on every rebuild, so a reload after a returned
        // result starts empty rather than appending to the old rows.
        arrayList = new ArrayList<JSONObject>();
        adapter = new MySaleTicketsListAdapter(MySaleTicketsListActivity.this, arrayList);
        Map<String, String> map = new HashMap<String, String>();

        // t "1" selects the ticket category sent to the shared sale-ticket list endpoint.
        map.put("t", "1");

        View view = new PullToRefresh(MySaleTicketsListActivity.this).getView(Constant.GET_SALE_TICKETS_LIST, map, arrayList, adapter, new PullToRefresh.IPullToRefreshListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, final View arg1, final int arg2, final long arg3) {
                // arrayList is the field that onDataLoaded reassigns, so the tapped position maps
                // into the list PullToRefresh actually filled.
                JSONObject jsonObject = arrayList.get(arg2);
                Intent intent = new Intent(MySaleTicketsListActivity.this, MySaleTicketsActivityV2.class);
                int cid = jsonObject.optInt("cid");
                intent.putExtra("cid", cid);
                startActivityForResult(intent, 1000);

            }

            @Override
            public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> mArrayList) {
                arrayList = mArrayList;
            }
        });
        lin.addView(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1000 triggers a reload; the request code is not checked. Calling
        // setResult with the same code means this activity's own caller also receives 1000 when it
        // finishes.
        if (resultCode == 1000) {
            MySaleTicketsListActivity.this.setResult(1000);
            getViews();
        }
    }

    private void setOnClickListener() {
        header.setLeftClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only a view whose id is new_back finishes the activity; clicks from any other view are
        // ignored.
        if (id == R.id.new_back) {
            finish();

        }
    }
}
