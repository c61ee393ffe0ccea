/*
 * Shows the member's growth value: the current value, the current and next card type, a progress
 * bar toward the upgrade threshold and a message, plus a pull-to-refresh list of growth value
 * changes. onCreate binds the views, then fires the summary request to the bonus endpoint with
 * type 32. It also builds the detail list with bt 32 through PullToRefresh and
 * MallVipXsjGrowUpValueAdapter. The summary response sets the progress bar width and feeds
 * handleMsg, which highlights the remaining amount inside the server's message.
 */
package com.garravio.brinotra.vipcard.shxsj;

import android.os.Bundle;
import android.text.Html;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 成长值查询
 *
 */

public class MallVipXsjGrowUpValueActivity extends BaseActivity{

    private Header header;
    private TextView curValueText;
    private TextView msgText;
    private TextView curCardType;
    private TextView nextCardType;
    private LinearLayout detailsLin;

    private LinearLayout progressLin;
    private LinearLayout progressItem;

    /**
     * Holds the "d" object of the latest successful summary response; it is read only inside that
     * response handler.
     */
    private JSONObject vipGrowUpValueJson = null;

    private MallVipXsjGrowUpValueAdapter adapter;
    private ArrayList<JSONObject> arrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_vip_xsj_grow_up_value_activity);
        getView();
        // The two requests start independently, so their responses can arrive in either order.
        getGrowUpValue();
        getDetailData();
    }

    private void getView() {
        header = (Header)findViewById(R.id.xsj_grow_up_value_header);
        curValueText = (TextView)findViewById(R.id.xsj_grow_up_value_cur_value_text);
        msgText = (TextView)findViewById(R.id.xsj_grow_up_value_msg_text);

        curCardType = (TextView)findViewById(R.id.xsj_grow_up_value_cur_card_type_text);
        nextCardType = (TextView)findViewById(R.id.xsj_grow_up_value_next_card_type_text);
        detailsLin = (LinearLayout) findViewById(R.id.xsj_grow_up_value_details_lin);
        progressLin = (LinearLayout) findViewById(R.id.xsj_grow_up_value_progress_lin);
        progressItem = (LinearLayout) findViewById(R.id.xsj_grow_up_value_progress);

        header.setHeaderText(R.string.mall_vip_xsj_growup_value_activity_growth_value);
        header.setLeftClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                finish();
            }
        });
    }

    private void getGrowUpValue() {
        Map<String,String> map = new HashMap<String, String>();
        map.put("type","32");
        WebAPI.getInstance(this).requestPost(Constant.GET_VIP_CARD_BONUS, map, new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    if (CheckCallback.checkHttpResult(MallVipXsjGrowUpValueActivity.this,jsonObject) == 1){
                        vipGrowUpValueJson = jsonObject.optJSONObject("d");

                        // p and ugp are read as doubles and truncated to int, so 120.9 becomes
                        // 120.
                        int point = (int) vipGrowUpValueJson.optDouble("p");
                        int ugp = (int) vipGrowUpValueJson.optDouble("ugp");

                        curValueText.setText(point+"");
                        curCardType.setText(vipGrowUpValueJson.optString("ct"));
                        nextCardType.setText(vipGrowUpValueJson.optString("nct"));
                        LinearLayout.LayoutParams param = null;

                        // The bar width is the fraction of the threshold reached times the
                        // container's pixel width at response time; for example, point 300, ugp
                        // 1000 and a 600 px container give 180 px.
                        int width = (int) ((float) point/(float) ugp*progressLin.getWidth());

                        // At or past the threshold the bar fills the container instead, so a point
                        // above ugp never draws wider than the container; this branch also covers
                        // a ugp of zero with a non-negative point.
                        if(point >= ugp) {
                            param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        } else {
                            param = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
                        }
                        progressItem.setLayoutParams(param);
                        progressItem.setBackground(getResources().getDrawable(R.drawable.red_gradient_radius_15));
                        // The message is built from the same truncated values shown above, so the
                        // highlighted number matches them.
                        handleMsg(vipGrowUpValueJson.optString("msg"), point, ugp);

                        Common.println("progress->"+point+", total->"+ugp+", width->"+width+", progressLin->"+progressLin.getWidth());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (volleyError != null) {
                    Common.println("err: " +volleyError.getMessage());
                }
            }
        });
    }

    /**
     * Below the threshold, the remaining amount ugp - p is searched for as text in msg. If found,
     * it is wrapped in a colored font tag and rendered through Html.fromHtml; for example, p 300
     * and ugp 1000 color the "700" in the message. Splitting with limit -1 keeps an empty trailing
     * part, so a message ending in the number still yields two parts. At or over the threshold, or
     * when the number is absent, msg is shown as plain text.
     */
    private void handleMsg(String msg, int p, int ugp){
        if(p < ugp){
            String value = ugp - p + "";
            if(msg.contains(value)){
                String str[] = msg.split(value, -1);
                String firstMsg = str[0];
                String lastMsg = str[1];
                msgText.setText(Html.fromHtml(firstMsg+ "<font color=\"#DF380F\">"+value+"</font>"+lastMsg));
            } else {
                msgText.setText(msg);
            }
        }else{
            msgText.setText(msg);
        }
    }

    private void getDetailData(){
        arrayList = new ArrayList<JSONObject>();
        adapter = new MallVipXsjGrowUpValueAdapter(this,arrayList);
        HashMap<String,String> map = new HashMap<String,String>();
        // bt "32" matches the type sent in the summary request.
        map.put("bt", "32");

        PullToRefresh pullToRefresh = new PullToRefresh(this);
        View v = pullToRefresh.getView(Constant.QUERY_POINT_V2, map, arrayList, adapter, new PullToRefresh.IPullToRefreshListener() {
            // Taps on growth records do nothing.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> mArrayList) {
                // Keeps the field pointing at the list from the latest load.
                arrayList = mArrayList;
            }
        });

        // The list view built by PullToRefresh is placed inside the details container.
        detailsLin.addView(v);

    }
}
