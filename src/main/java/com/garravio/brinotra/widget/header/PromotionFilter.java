/*
 * Builds a horizontal row of category tabs. init either fetches categories with an empty-parameter
 * POST and builds tabs from the response's "c" array, or builds them straight from an array the
 * caller passes. Each tab shows its item's "val" text. Tapping a tab passes that item's JSON
 * object to the item listener and recolours the row so only that tab is highlighted. The first tab
 * is highlighted after each build.
 */
package com.garravio.brinotra.widget.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.CheckCallback;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.WebAPI;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionFilter extends LinearLayout {
    private Context context;
    private View view;
    private LinearLayout lin;
    private IOnItemClickListener onItemClickListener;
    private IOnLoadFinishListener onLoadFinishListener;

    public interface IOnItemClickListener {
        void onItemClick(JSONObject info);
    }

    public interface IOnLoadFinishListener {
        void onLoadFinish(JSONArray catogoryArray);
    }

    public PromotionFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.promotion_filter, null);
        lin = (LinearLayout) view.findViewById(R.id.lin);
        addView(view);
    }

    /**
     * Both listeners must be non-null, since the load callback and every tap call them without a
     * check.
     */
    public void init(IOnItemClickListener onItemClick,
                     IOnLoadFinishListener onLoadFinishListener) {
        this.onItemClickListener = onItemClick;
        this.onLoadFinishListener = onLoadFinishListener;
        getData();
    }

    private void getData() {
        WebAPI.getInstance(context).requestPost(Constant.GET_CATEGORY,
                new HashMap<String, String>(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Common.println(response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only result code 1 builds the tabs and calls onLoadFinish. Any other
                            // code, a network error or unparsable JSON leaves the row unchanged.
                            if (CheckCallback.checkHttpResult(context, jsonObject) == 1) {
                                setData(jsonObject.getJSONArray("c"));
                                onLoadFinishListener.onLoadFinish(jsonObject.getJSONArray("c"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
    }

    public void init(final JSONArray jsonArray,
                     IOnItemClickListener onItemClick,
                     IOnLoadFinishListener onLoadFinishListener) {
        this.onItemClickListener = onItemClick;
        this.onLoadFinishListener = onLoadFinishListener;
        setData(jsonArray);
    }

    private void setData(final JSONArray jsonArray) {
        // Each tab slot is a quarter of the screen width and 7.5% of its height: 270 by 144 pixels
        // on a 1080 by 1920 screen. Three items need 810, which fits in 1080, so the row is
        // stretched to full width. Five items need 1350, so the row keeps its current params.
        int width = Common.getWidth(context) / 4;
        int height = (int) (Common.getHeight(context) * 0.075);
        if (jsonArray.length() * width <= Common.getWidth(context)) {
            lin.setLayoutParams(new LinearLayout.LayoutParams(Common.getWidth(context),
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // Tabs are appended without clearing lin. Each view's id is its index in jsonArray, which
        // the click handler uses to find its item; these ids match child positions only when lin
        // starts empty.
        for (int index = 0; index < jsonArray.length(); index++) {
            JSONObject jsonObject = jsonArray.optJSONObject(index);
            View view = getView(jsonArray.length(), index, jsonObject, width, height);
            view.setId(index);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(jsonArray.optJSONObject(v.getId()));
                    setItemSelect(v.getId());
                }
            });
            lin.addView(view);
        }
        setItemSelect(0);
    }

    /**
     * The item width wraps its text, and the height is recomputed as 7.5% of screen height. A
     * missing "val" shows as an empty string.
     */
    private View getView(int count, int index, JSONObject jsonObject,
                         int width, int height) {
        View view = LayoutInflater.from(context).inflate(R.layout.promotion_filter_item, null);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT
                , (int) (Common.getHeight(context) * 0.075));
        lp.setMargins(1, 1, 1, 1);
        view.setLayoutParams(lp);
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setId(index);
        text.setText(jsonObject.optString("val"));
        View das = (View) view.findViewById(R.id.das);
        // Only the last item hides its das view.
        if (count - 1 == index) {
            das.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Expects every child to be a LinearLayout whose first child is the label TextView. On an
     * empty row, position 0 colours nothing.
     */
    private void setItemSelect(int position) {
        for (int index = 0; index < lin.getChildCount(); index++) {
            LinearLayout linearLayout = (LinearLayout) lin.getChildAt(index);
            TextView text = (TextView) linearLayout.getChildAt(0);
            if (index == position) {
                text.setTextColor(context.getResources().getColor(R.color.red_text));
            } else {
                text.setTextColor(context.getResources().getColor(R.color.dark_grey_text));
            }
        }
    }
}
