/*
 * Shows the detail of one points transaction, identified by the "no" and "type" extras: points
 * earned, transaction number, time, total and the purchased items grouped by merchant. onCreate
 * reads the extras, and getView binds the views and starts getData, which posts bonusType and sno
 * to the details endpoint. The loading view's failure click runs getData again. On success the
 * summary texts are filled in, and the "d" item array goes through reconstructionData, which
 * orders items by merchant. setData then inflates one row per item into lin.
 */
package com.garravio.brinotra.vipcard.shxsj;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.garravio.brinotra.widget.LoadingView;
import com.garravio.brinotra.widget.RichTextView;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  积分详细活动页
 */

public class MallVipXsjPointsDetailsActivity extends BaseActivity implements View.OnClickListener{

    private LoadingView mLoadingView;
    private Header header;
    private RichTextView nameText;
    private TextView numberText;
    private TextView timeText;
    private LinearLayout lin;
    private RichTextView priceSumText;

    /**
     * Falls back to 1 when the intent carries no type; the points list passes 1 explicitly.
     */
    private int type = 1;
    /**
     * Replaced in onCreate by the intent's "no" extra.
     */
    private String no = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_vip_xsj_points_details);

        type = getIntent().getIntExtra("type",1);
        no =getIntent().getStringExtra("no");
        getView();
    }

    private void getView() {
        header = (Header) findViewById(R.id.header);

        header.setHeaderText(R.string.mall_vip_xsj_points_details_activity_points_detail);
        // The activity itself receives the header's left click; see onClick.
        header.setLeftClickListener(this);

        nameText = (RichTextView) findViewById(R.id.name);
        lin = (LinearLayout) findViewById(R.id.lin);
        numberText = (TextView) findViewById(R.id.number);
        timeText = (TextView) findViewById(R.id.time);
        priceSumText = (RichTextView) findViewById(R.id.price_sum);
        mLoadingView = (LoadingView) findViewById(R.id.loadingview);

        mLoadingView.setOnLoadFailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getData();
            }
        });

        getData();

    }

    @Override
    public void onClick(View v) {
        // Only a view whose id is new_back closes the screen; clicks with any other id are
        // ignored.
        if(v.getId() == R.id.new_back){
            finish();
        }
    }

    private void getData(){
        mLoadingView.setShowLoading(true);

        Map<String,String> map = new HashMap<String,String>();
        // The int type is sent as a decimal string under bonusType, and the transaction number
        // under sno.
        map.put("bonusType",""+type);
        map.put("sno",no);

        WebAPI.getInstance(this).requestPost(Constant.XJS_QUERY_POINT_DETAILS,map,new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                Common.println(res);
                // The loading view is hidden as soon as any response arrives and before parsing,
                // so a non-success result code still leaves it hidden with nothing filled in.
                mLoadingView.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int m = CheckCallback.checkHttpResult(MallVipXsjPointsDetailsActivity.this, jsonObject);
                    if (m == 1){
                    // From here jsonObject is the "d" payload, and its "p" feeds both the points
                    // line and the total line.
                    jsonObject = jsonObject.optJSONObject("d");
                         /**
                         t 消费时间, p 积分, d 商品列表
                         */
                        nameText.setText(R.dimen.size_14,new String[]{getResources().getString(R.string.mall_vip_xsj_points_details_activity_this_time_points),jsonObject.optString("p"),getResources().getString(R.string.mall_vip_xsj_points_details_activity_second)}
                                ,new int[]{R.color.text_333333,R.color.text_df380f,R.color.text_333333});
                        // The transaction number shown is passed through Common.resolveString with
                        // 4, and the time through Common.formatDateTime with a minute-precision
                        // pattern.
                        numberText.setText(getResources().getString(R.string.mall_vip_xsj_points_details_activity_consume_odd_numbers)+ Common.resolveString(4,no));
                        timeText.setText(getResources().getString(R.string.mall_vip_xsj_points_details_activity_consume_time)+Common.formatDateTime(jsonObject.optString("t"),"yyyy-MM-dd HH:mm"));

                        priceSumText.setText(R.dimen.size_14, new String[]{getResources().getString(R.string.mall_vip_xsj_points_details_activity_consume_total_price),jsonObject.optString("p")},
                                new int[]{R.color.text_333333,R.color.text_df380f});

                        // The item array is nested under "d" inside the payload, and it is grouped
                        // before rendering.
                        JSONArray jsonArray = jsonObject.optJSONArray("d");
                        reconstructionData(jsonArray);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error only the loading state is switched off; the failure click
                // listener set in getView can start the request again.
                mLoadingView.setShowLoading(false);
            }
        });
    }

    /**
     * 数据重组，按商户名归并
     * @param jsonArray 数据集合
     */
    private void reconstructionData(JSONArray jsonArray){
        // Groups items by merchant name "sn", keeping merchants in the order they first appear and
        // items in their original order within each merchant; for example, names A, B, A, C give
        // items 0, 2, 1, 3. The names are first copied into str. Then, for each index whose name
        // has not occurred earlier, every item with that name is appended, so each item lands in
        // the output exactly once. Items without sn share the empty name and form one group.
        ArrayList<JSONObject> mArrayList = new ArrayList<JSONObject>();
        String[] str = new String[jsonArray.length()];
        for (int i= 0;i < jsonArray.length();i++){
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            str[i] = jsonObject.optString("sn");
        }

        for (int i= 0;i < str.length;i++){
            String strName = str[i];
            boolean seen = false;
            // Scanning only the indices before i tells whether this name's group has already been
            // emitted.
            for (int k = 0;k < i;k++){
                if (strName.equals(str[k])){
                    seen = true;
                    break;
                }
            }
            if (seen){
                continue;
            }
            for (int j = 0;j < jsonArray.length();j++){
                JSONObject jsonObject = jsonArray.optJSONObject(j);
                if (strName.equals(jsonObject.optString("sn"))){
                    mArrayList.add(jsonObject);
                }
            }
        }

        // Logs every raw item; this has no effect on the output.
        for (int i = 0;i < jsonArray.length();i++){
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            Common.println("jsonObject:"+jsonObject);
        }

        setData(mArrayList);
    }

    /**
     * 设置数据
     * @param mArrayList 数据集合
     */
    private void setData(ArrayList<JSONObject> mArrayList){
        // Each item gets a freshly inflated row appended to lin in the grouped order, and every
        // row repeats its own merchant label rather than one label per group.
        for (int i = 0;i < mArrayList.size();i++){
            View view = LayoutInflater.from(this).inflate(R.layout.mall_vip_xsj_points_details_item,null);
            TextView shopNameText = (TextView) view.findViewById(R.id.shop_name);
            TextView nameText = (TextView) view.findViewById(R.id.name);
            TextView infoText = (TextView) view.findViewById(R.id.info);
            TextView priceText = (TextView) view.findViewById(R.id.price);
            JSONObject jsonObject = mArrayList.get(i);
            /**
             sn 商户名, pn 商品名, im 单价, num 数量, itm 小计
             */
            shopNameText.setText(getResources().getString(R.string.mall_vip_xsj_points_details_activity_merchants)+jsonObject.optString("sn"));
            nameText.setText(jsonObject.optString("pn"));
            // Unit price and quantity share one line, each after its localized label, and the
            // subtotal itm is prefixed with the ￥ currency sign.
            infoText.setText(getResources().getString(R.string.mall_vip_xsj_points_details_activity_unit_price)+jsonObject.optString("im")+getResources().getString(R.string.mall_vip_xsj_points_details_activity_numbers)+jsonObject.optString("num"));
            priceText.setText("￥"+jsonObject.optString("itm"));
            lin.addView(view);
        }
    }
}
