/*
 * Lists the user's parking payments like the first list screen, but a tap first posts the item's
 * "pid" to Constant.PARK_DETAILS and opens MyParkPaymentDetailsActivityV2 only after that call
 * succeeds. The details screen gets the order id from the list item and the invoice flag "iv" from
 * the details response, so it needs that second request. getViews must run before initList, which
 * passes the list and adapter to PullToRefresh.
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
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;
import com.garravio.brinotra.widget.pull.PullToRefresh.IPullToRefreshListener;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyParkPaymentListActivityV2 extends BaseActivity implements OnClickListener {
    private Header mHeader;
    private LinearLayout lin;
    private MyParkPaymentListAdapterV2 mAdapter;
    private ArrayList<JSONObject> arrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_parking_payment_list_v2);
        getViews();
        setOnClickLinstener();
        initList();
    }

    private void getViews() {
        mHeader = (Header) findViewById(R.id.header);
        mHeader.setHeaderText(R.string.my_park_payment_listactivity_v2_payment_list);
        lin = (LinearLayout) findViewById(R.id.lin);
        arrayList = new ArrayList<JSONObject>();
        mAdapter = new MyParkPaymentListAdapterV2(MyParkPaymentListActivityV2.this, arrayList);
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
        PullToRefresh pullToRefresh = new PullToRefresh(MyParkPaymentListActivityV2.this);
        View view = pullToRefresh.getView(Constant.PARK_PAYMENT_LIST, new HashMap<String, String>(), arrayList, mAdapter,
                new IPullToRefreshListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // arrayList is the list last handed over by onDataLoaded, so position
                        // indexes the rows currently loaded.
                        JSONObject json = arrayList.get(position);
                        Common.println(json + "");

                        // Both values are read with optString, so a missing key is passed on as an
                        // empty string.
                        getParkData(json.optString("pid"), json.optString("oid"));

                    }

                    @Override
                    public void onDataLoaded(JSONObject json, ArrayList<JSONObject> mArrayList) {
                        arrayList = mArrayList;
                    }
                });
        lin.addView(view);
    }

    /**
     * The "pt" parameter is always "1". No plate number is passed on, so the details screen, whose
     * getData skips an empty plate number, asks for the payment by "oid" alone.
     */
    private void getParkData(String pid, final String oid) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("pid", pid);
        map.put("pt", "1");
        WebAPI.getInstance(MyParkPaymentListActivityV2.this).requestPost(Constant.PARK_DETAILS, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    // Only a check result of 1 opens the details screen; any other result leaves
                    // the user on the list.
                    if (CheckCallback.checkHttpResult(MyParkPaymentListActivityV2.this, jsonObject) == 1) {
                        Intent intent = new Intent(MyParkPaymentListActivityV2.this, MyParkPaymentDetailsActivityV2.class);
                        intent.putExtra("oid", oid);
                        // A response without "d" throws JSONException here, so nothing opens. A
                        // missing "iv" is passed on as "".
                        intent.putExtra("iv", jsonObject.getJSONObject("d").optString("iv"));
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network errors are ignored, so a tap whose request fails has no visible effect.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }
}
