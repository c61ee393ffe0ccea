/*
 * Shows the user's parking payments in a pull-to-refresh list loaded from
 * Constant.PARK_PAYMENT_LIST with no extra parameters, and opens MyParkPaymentDetailsActivity for
 * the tapped item. getViews must run before initList, because initList hands the list and adapter
 * that getViews creates to PullToRefresh.
 */
package com.garravio.brinotra.user.park;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;
import com.garravio.brinotra.widget.pull.PullToRefresh.IPullToRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MyParkPaymentListActivity extends BaseActivity implements OnClickListener {
    private Header mHeader;
    private LinearLayout lin;
    private MyParkPaymentListAdapter mAdapter;
    private ArrayList<JSONObject> arrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_parking_payment_list);
        getViews();
        setOnClickLinstener();
        initList();
    }

    private void getViews() {
        mHeader = (Header) findViewById(R.id.header);
        mHeader.setHeaderText(R.string.my_park_payment_listactivity_payment_list);
        lin = (LinearLayout) findViewById(R.id.lin);
        arrayList = new ArrayList<JSONObject>();
        mAdapter = new MyParkPaymentListAdapter(MyParkPaymentListActivity.this, arrayList);
    }

    private void setOnClickLinstener() {
        mHeader.setLeftClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.new_back) {
            finish();
        }
    }

    private void initList() {
        PullToRefresh pullToRefresh = new PullToRefresh(MyParkPaymentListActivity.this);
        // onDataLoaded replaces the field with the list that PullToRefresh delivers, so
        // onItemClick looks up rows by position in the most recently loaded data.
        View view = pullToRefresh.getView(Constant.PARK_PAYMENT_LIST, new HashMap<String, String>(), arrayList, mAdapter,
                new IPullToRefreshListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        JSONObject json = arrayList.get(position);
                        Common.println(json + "");
                        Intent intent = new Intent(MyParkPaymentListActivity.this,
                                MyParkPaymentDetailsActivity.class);
                        // The order id is sent as an int extra read with optInt, so a missing or
                        // non-numeric "oid" is passed as 0.
                        intent.putExtra("oid", json.optInt("oid"));
                        startActivity(intent);
                    }

                    @Override
                    public void onDataLoaded(JSONObject json, ArrayList<JSONObject> mArrayList) {
                        arrayList = mArrayList;
                    }
                });
        // The list view built by PullToRefresh is added to the layout's container at run time
        // rather than declared in the layout.
        lin.addView(view);
    }
}
