/*
 * Shows a member's accumulated points as two parts: a total fetched once from the bonus endpoint,
 * and a pull-to-refresh list of point records dated from two years ago up to today. onCreateView
 * inflates the layout and hides the total. onActivityCreated then builds the list and starts the
 * total request, so both steps rely on view and mActivity having been set first. Tapping a record
 * that has a usable "no" opens MallVipXsjPointsDetailsActivity with that number and type 1. After
 * each load, arrayList is swapped for the list PullToRefresh reports, so clicks index into the
 * latest data.
 */
package com.garravio.brinotra.vipcard.shxsj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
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

/**
 * 积分查询
 */

public class MallVipXsjCumulativePointsFragment extends Fragment {

    private Activity mActivity;
    private View view;
    private LinearLayout lin;
    private TextView pointsSumText;
    private TextView pointsNameText;


    private MallVipXsjPointsQureyListAdapter mAdapter;
    /**
     * The adapter receives this initial list, and onDataLoaded later repoints the field at each
     * list PullToRefresh delivers.
     */
    private ArrayList<JSONObject> arrayList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mActivity = getActivity();
        view =  inflater.inflate(R.layout.mall_vip_xsj_points_qurey_list, container, false);
        pointsNameText = (TextView) view.findViewById(R.id.points_name);
        pointsSumText = (TextView) view.findViewById(R.id.points_sum);
        // Stays hidden until getSumPoints receives a non-empty total.
        pointsSumText.setVisibility(View.GONE);
        pointsNameText.setText(R.string.mall_vip_xsj_cumulative_points_fragment_total_price);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // getViews must run after onCreateView because it reads the inflated view and the activity
        // captured there.
        getViews();
        getSumPoints();
    }


    private void getViews() {
        lin = (LinearLayout) view.findViewById(R.id.lin);

        arrayList = new ArrayList<JSONObject>();
        mAdapter = new MallVipXsjPointsQureyListAdapter(mActivity, arrayList);
        Map<String, String> map = new HashMap<String, String>();
        // bt is "1" here, the same value passed as type to the details screen; bd and ed bound the
        // range from two years back to today, both formatted yyyy-MM-dd.
        map.put("bt", "1");
        map.put("bd", getStartTime());
        Common.println("bd == " + getStartTime());
        map.put("ed", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));

        PullToRefresh mPullToRefresh = new PullToRefresh(mActivity);
        View v = mPullToRefresh.getView(Constant.QUERY_POINT_V2, map, arrayList, mAdapter, new PullToRefresh.IPullToRefreshListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position from the list view is used directly as an index into the list from the
                // latest load.
                String no = arrayList.get(position).optString("no");

                Common.println(":::"+no+":::::::::");

                // optString returns the literal text "null" for a JSON null, so that value is
                // rejected along with an empty one. The check runs again after trim so that a
                // blank value such as "  " is skipped too.
                if (!TextUtils.isEmpty(no)&&!no.equals("null")){

                    no = no.trim();

                    if (!TextUtils.isEmpty(no)&&!no.equals("null")){
                        Intent intent = new Intent(mActivity,MallVipXsjPointsDetailsActivity.class);
                        intent.putExtra("no",no);
                        intent.putExtra("type",1);
                        mActivity.startActivity(intent);
                    }

                }



            }

            @Override
            public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> mArrayList) {
                // Assigning the reference rather than copying keeps onItemClick reading the list
                // the latest load produced.
                arrayList = mArrayList;
            }
        });
        lin.addView(v);
    }

    private void getSumPoints(){
        Map<String,String> map = new HashMap<String,String>();
        // Sent with an empty parameter map; the growth value screen calls the same endpoint with
        // type 32.
        WebAPI.getInstance(mActivity).requestPost(Constant.GET_VIP_CARD_BONUS,map,new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {

                Common.println(res);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    if (CheckCallback.checkHttpResult(mActivity,jsonObject) == 1){
                        // The total stays hidden unless the request succeeded and "d.p" is
                        // non-empty; an absent "d" hides it too.
                        JSONObject d = jsonObject.optJSONObject("d");
                        if (d != null && !TextUtils.isEmpty(d.optString("p"))){
                            pointsSumText.setVisibility(View.VISIBLE);
                            pointsSumText.setText(d.optString("p"));
                        }else{
                            pointsSumText.setVisibility(View.GONE);
                        }
                    }else{
                        pointsSumText.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    // If the body is not valid JSON, the total keeps whatever visibility it
                    // already had.
                    e.printStackTrace();
                }

            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged and leave the total hidden.
                if (error != null) {
                    Common.println("error: " + error.getMessage());

                }
            }
        });
    }

    /**
     * 获得两年前的日期
     */
    private String getStartTime(){
        // Formats today as yyyy-MM-dd, splits it on the dashes and subtracts two from the year
        // only, reusing the month and day strings unchanged so their zero padding such as "03"
        // survives.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String[] item = sdf.format(date).split("-");
        String time = item[0];
        int invoiceYear = Integer.valueOf(time);
        String month = item[1];
        String day = item[2];

        invoiceYear = invoiceYear - 2;
        return invoiceYear+"-"+month+"-"+day;
    }
}
