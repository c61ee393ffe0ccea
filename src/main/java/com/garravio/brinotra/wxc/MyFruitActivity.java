/*
 * Shows the user's fruit balance, a history list and three entry rows leading to other screens.
 * onCreate runs initUi first because both setOnClick and the balance callback write to the views
 * it looks up. getSumXG posts type=1 to Constant.GET_VIP_CARD_BONUS and puts the whole-number part
 * of d.p into fruitNumber. initUi sets up the pull-to-refresh history from
 * Constant.QUERY_POINT_V2. Taps on the header and on the rows all go through onClick.
 */
package com.garravio.brinotra.wxc;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFruitActivity extends BaseActivity implements View.OnClickListener {

    private Header header;
    private LinearLayout mLlFrist;
    private LinearLayout mLlSecond;
    private LinearLayout mLlThrid;

    private TextView fruitNumber;
    public LinearLayout listok;
    private MyFruitAdapter mAdapter;
    private ArrayList<JSONObject> arrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activities_my_fruit);
        initUi();
        setOnClick();
        getSumXG();
    }

    private void getSumXG() {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "1");
        WebAPI.getInstance(this).requestPost(Constant.GET_VIP_CARD_BONUS, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                Common.println("res" + res);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    System.out.println("jsonObject===" + jsonObject.toString());
                    // Only a result of 1 from checkHttpResult updates the balance; other results
                    // leave the text as it was.
                    if (CheckCallback.checkHttpResult(MyFruitActivity.this, jsonObject) == 1) {
                        // An empty p leaves the balance untouched, so parseDouble never sees an
                        // empty string here.
                        if (!TextUtils.isEmpty(jsonObject.optJSONObject("d").optString("p"))) {
                            double point = Double.parseDouble(Common.decimalPlace(jsonObject.optJSONObject("d").optString("p"), 2));
                            // The cast drops the fraction toward zero, so a parsed 12.79 is shown
                            // as 12.
                            int point1 = (int) point;
                            fruitNumber.setText(point1 + "");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    // Network failures are only logged; the balance keeps its previous text.
                    Common.println("error: " + error.getMessage());
                }
            }
        });
    }

    private void setOnClick() {
        mLlFrist.setOnClickListener(this);
        mLlSecond.setOnClickListener(this);
        mLlThrid.setOnClickListener(this);
    }


    @SuppressLint("ResourceAsColor")
    private void initUi() {
        header = (Header) findViewById(R.id.header);
        header.setLineGone();
        header.setHeaderText(R.string.my_xfruit);
        header.setHeaderBackgroundColor(R.color.nature);
        // The header's left click is handled by onClick; its new_back branch finishes the screen.
        header.setLeftClickListener(this);
        fruitNumber = (TextView) findViewById(R.id.x_fruit_number);
        mLlFrist = (LinearLayout) findViewById(R.id.ll_frist);
        mLlSecond = (LinearLayout) findViewById(R.id.ll_second);
        mLlThrid = (LinearLayout) findViewById(R.id.ll_thrid);

        arrayList = new ArrayList<>();
        mAdapter = new MyFruitAdapter(this, arrayList);
        listok = (LinearLayout) findViewById(R.id.ll_list);
        Map<String, String> map = new HashMap<>();
        // The history request sends bt=1 and ed set to today's date as yyyy-MM-dd in the device's
        // default time zone.
        map.put("bt", "1");
        map.put("ed", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        // The list view is built from the map, arrayList and adapter and is added into ll_list
        // below. onDataLoaded then replaces arrayList, so onItemClick reads from the latest loaded
        // list.
        View view = new PullToRefresh(this).getView(Constant.QUERY_POINT_V2, map, arrayList, mAdapter, new PullToRefresh.IPullToRefreshListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Row taps fetch the item but take no further action.
                JSONObject object = arrayList.get(position);

            }

            @Override
            public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> mArrayList) {
                arrayList = mArrayList;
            }
        });
        listok.addView(view);
    }

    @Override
    public void onClick(View v) {

        // ll_frist opens the exchange screen and new_back closes this one. The other two rows go
        // back to the main activity, each with a different flag set.
        if (v.getId() == R.id.ll_frist) {

            Intent intent = new Intent(this, FruitExchangeActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.new_back) {
            finish();
        } else if (v.getId() == R.id.ll_second) {
            Bundle bundle = new Bundle();
            // Common.startMainActivity receives a bundle with startMainActivity and one goto flag
            // set; only the flag differs between the second and third rows.
            bundle.putBoolean("startMainActivity", true);
            bundle.putBoolean("gotoWXTime", true);
            Common.startMainActivity(this, bundle);
        } else if (v.getId() == R.id.ll_thrid) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("startMainActivity", true);
            bundle.putBoolean("gotoXFruit", true);
            Common.startMainActivity(this, bundle);
        }
    }

}
