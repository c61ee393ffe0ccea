/*
 * Lets the user pick one private room for the store given by the "sid" extra and hands the choice
 * back to the caller. onCreate reads the extras, sets up the views, attaches
 * FoodScheduledBoxAdapter to the shared list and then posts the request. The response fills that
 * list, sets the header to the "sn" field and pre-checks the row whose "sitid" matches the
 * incoming extra. Tapping a row makes it the only checked one, returns its JSON with result code
 * SIT and closes the screen.
 */
package com.garravio.brinotra.food;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预定包厢
 */
public class FoodScheduledBoxActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private Header mHeader;
    private ListView mListView;
    private FoodScheduledBoxAdapter mAdapter;
    private LoadingView mLoadingView;

    /**
     * Rows from the server response. The adapter holds this same list, so rows added here appear
     * only after notifyDataSetChanged.
     */
    private List<JSONObject> list;
    /**
     * Room id chosen earlier by the caller. -1 means nothing was chosen, so no row starts checked.
     */
    private int sitid = -1;
    private int sid = -1;

    /**
     * Result code this screen returns with setResult. It differs from PERSON (100) and TIME (500)
     * in the sibling pickers.
     */
    public static final int SIT = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.food_scheduled_box_activity);
        sitid = getIntent().getIntExtra("sitid", -1);
        sid = getIntent().getIntExtra("sid", -1);
        getViews();
        setOnClickListener();
        setAdapter();
        // The adapter must be attached before getData, because the response callback writes into
        // list and notifies mAdapter.
        getData();
    }

    private void getViews() {
        mHeader = (Header) findViewById(R.id.header);
        mHeader.setHeaderText(R.string.food_scheduled_box_activity_header_text);
        mListView = (ListView) findViewById(R.id.list);
        mLoadingView = (LoadingView) findViewById(R.id.loadingpage);
        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the failure view sends the same request again.
                getData();
            }
        });
    }

    private void setOnClickListener() {
        mHeader.setLeftClickListener(this);
        mListView.setOnItemClickListener(this);
    }

    private void setAdapter() {
        list = new ArrayList<JSONObject>();
        mAdapter = new FoodScheduledBoxAdapter(this, list);
        mListView.setAdapter(mAdapter);
    }

    private void getData() {
        mLoadingView.setShowLoading(true);
        Map<String, String> map = new HashMap();
        map.put("sid", sid + "");
        map.put("t", "2");

        WebAPI.getInstance(this).requestPost(Constant.GET_SIT_LIST, map, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Common.println(response);

                mLoadingView.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // CheckCallback turns the response into a status: 1 fills the list, -2 shows
                    // the server's message, and any other value adds no rows.
                    int result = CheckCallback.checkHttpResult(FoodScheduledBoxActivity.this, jsonObject);
                    if (result == 1) {
                        // The header switches from the fixed title to the store's name, taken from
                        // field "sn".
                        mHeader.setHeaderText(jsonObject.optString("sn"));
                        if (jsonObject.optJSONArray("d").length() > 0) {
                            JSONObject jo;
                            for (int i = 0; i < jsonObject.optJSONArray("d").length(); i++) {
                                jo = jsonObject.optJSONArray("d").optJSONObject(i);
                                // With no prior choice every row gets t=0. Otherwise only the row
                                // whose "sitid" equals the extra gets t=1, and the other rows
                                // carry no "t", which the adapter reads as 0 through optInt.
                                // Example: with sitid 5 and rows with sitid 3 and 5, only the
                                // second row is checked.
                                if (sitid == -1) {
                                    jo.put("t", 0);
                                } else {
                                    if (jo.optInt("sitid") == sitid) {
                                        jo.put("t", 1);
                                    }
                                }
                                list.add(jo);
                            }
                        } else {
                            mLoadingView.setNoData();
                        }
                        mAdapter.notifyDataSetChanged();
                    } else if (result == -2) {
                        // 显示失败页面
                        mLoadingView.setMessage(CheckCallback.getMessage(FoodScheduledBoxActivity.this, jsonObject));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only takes the loading view out of its loading state; no rows
                // are added.
                mLoadingView.setShowLoading(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_back) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
        int position, long id) {
        Common.uploadBehavior(getApplicationContext(), UserActions.UserActionEnum.FoodBookSeatChooseBtn,
                getLocalClassName());
        // Every row has its "t" rewritten, so only the tapped position is 1 and any row
        // pre-checked from the server match is cleared.
        List<JSONObject> l = new ArrayList<JSONObject>();
        try {
            for (int i = 0; i < list.size(); i++) {
                JSONObject jo = list.get(i);
                if (i == position) {
                    jo.put("t", 1);
                } else {
                    jo.put("t", 0);
                }
                l.add(jo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The list is emptied and refilled with the same objects in the same order, so the adapter
        // shows the new flags after the notify.
        list.removeAll(list);
        for (int i = 0; i < l.size(); i++) {
            list.add(l.get(i));
        }
        mAdapter.notifyDataSetChanged();
        Intent intent = new Intent();
        // The caller gets the whole JSON of the tapped row as a string under "data", including its
        // new t=1.
        intent.putExtra("data", list.get(position).toString());
        setResult(SIT, intent);
        finish();
    }
}
