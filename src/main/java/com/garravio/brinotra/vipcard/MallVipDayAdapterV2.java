/*
 * Turns a list of points records held as JSON objects into mall_day_query_item_v2 rows. Each row
 * rounds field "p" to two decimals and parses it into point, whose sign picks the row's title,
 * score text and colour. The layout also depends on the group id read from MallInfoDB. Group 1
 * puts date and shop on one line, hides score_tag and takes titles from "g". Other groups show
 * only the date and take titles for non-positive points from "t". The shop line appears in both
 * layouts whenever "n" has text.
 */
package com.garravio.brinotra.vipcard;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.db.MallInfoDB;
import com.garravio.brinotra.util.Common;

import java.util.List;

import org.json.JSONObject;

/**
 * 此类功能:积分查询适配器
 */
public class MallVipDayAdapterV2 extends BaseAdapter {
    private List<JSONObject> list;
    private LayoutInflater mInflater;
    private Context context;

    public MallVipDayAdapterV2(Context context, List<JSONObject> list) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;

        // A new row is inflated when there is no recycled view, or when the recycled view has no
        // holder tag.
        if (convertView == null || convertView.getTag() == null) {
            mViewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.mall_day_query_item_v2,
                    null);

            mViewHolder.score_tag = (TextView) convertView
                    .findViewById(R.id.score_tag);
            mViewHolder.name = (TextView) convertView.findViewById(R.id.name);
            mViewHolder.time = (TextView) convertView.findViewById(R.id.time);
            mViewHolder.score = (TextView) convertView.findViewById(R.id.score);
            mViewHolder.shop = (TextView) convertView.findViewById(R.id.shop);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        JSONObject jsonObject = list.get(position);
        // Common.decimalPlace formats "p" to two places and parseDouble reads it back, throwing
        // NumberFormatException if the text is not numeric; for example "12.50" becomes 12.5 and
        // prints as "+12.5".
        double point = Double.parseDouble(Common.decimalPlace(jsonObject.optString("p"), 2));
        String shop = jsonObject.optString("n");
        // The shop line is shown only when "n" has text; the second test repeats what isEmpty
        // already checks.
        if (!TextUtils.isEmpty(shop) && !shop.equals("")) {
            mViewHolder.shop.setVisibility(View.VISIBLE);
            mViewHolder.shop.setText(shop);
        } else {
            mViewHolder.shop.setVisibility(View.GONE);
        }

        // MallInfoDB is opened and read again for every row rendered; group 1 takes this layout.
        if (new MallInfoDB(context).getMallInfo().getGroupId() == 1) {
            // Group 1 shows date "d" and shop "n" on one line, separated by a space.
            mViewHolder.time.setText(jsonObject.optString("d") + " " + jsonObject.optString("n"));
            mViewHolder.score_tag.setVisibility(View.GONE);
            String t = jsonObject.optString("t");
            // For positive points the title is "t" if set, otherwise "g" plus the consume label,
            // the amount "m" and the yuan label.
            if (point > 0) {
                if (!TextUtils.isEmpty(t)) {
                    mViewHolder.name.setText(t);
                } else {
                    mViewHolder.name
                            .setText(jsonObject.optString("g")
                                    + context.getResources().getString(R.string.mall_vip_day_adapter_v2_consume)
                                    + jsonObject.optString("m")
                                    + context.getResources().getString(R.string.mall_vip_day_adapter_v2_yuan));
                }
                mViewHolder.score.setText("+" + point + context.getResources().getString(R.string.mall_vip_day_adapter_v2_points));
                mViewHolder.score.setTextColor(context.getResources().getColor(
                        R.color.green_text));
            } else if (point == 0) {
                mViewHolder.name.setText(jsonObject.optString("g"));
                // A double prints with a decimal part and no sign, so zero shows "0.0" and -3
                // shows "-3.0" before the points label.
                mViewHolder.score.setText(point + context.getResources().getString(R.string.mall_vip_day_adapter_v2_points));
                mViewHolder.score.setTextColor(context.getResources().getColor(
                        R.color.red_text));
            } else {
                mViewHolder.name.setText(jsonObject.optString("g"));
                mViewHolder.score.setText(point + context.getResources().getString(R.string.mall_vip_day_adapter_v2_points));
                mViewHolder.score.setTextColor(context.getResources().getColor(
                        R.color.green_text));
            }
        } else {
            // Other groups show only the date on the time line.
            mViewHolder.time.setText(jsonObject.optString("d"));
            if (point > 0) {
                mViewHolder.score.setText("+" + point + context.getResources().getString(R.string.mall_vip_day_adapter_v2_points));
                mViewHolder.score.setTextColor(context.getResources().getColor(
                        R.color.green_text));
                String t = jsonObject.optString("t");
                if (!TextUtils.isEmpty(t)) {
                    mViewHolder.name.setText(t);
                } else {
                    mViewHolder.name
                            .setText(jsonObject.optString("g")
                                    + context.getResources().getString(R.string.mall_vip_day_adapter_v2_consume)
                                    + jsonObject.optString("m")
                                    + context.getResources().getString(R.string.mall_vip_day_adapter_v2_yuan));
                }
            } else if (point == 0) {
                // Outside group 1, zero and negative rows take their title from "t" rather than
                // "g".
                mViewHolder.name.setText(jsonObject.optString("t"));
                mViewHolder.score.setText(point + context.getResources().getString(R.string.mall_vip_day_adapter_v2_points));
                mViewHolder.score.setTextColor(context.getResources().getColor(
                        R.color.green_text));
            } else {
                mViewHolder.name.setText(jsonObject.optString("t"));
                mViewHolder.score.setText(point + context.getResources().getString(R.string.mall_vip_day_adapter_v2_points));
                mViewHolder.score.setTextColor(context.getResources().getColor(
                        R.color.red_text));
            }
        }
        return convertView;
    }

    // ViewHolder类
    class ViewHolder {
        private TextView score_tag, name, time, score, shop;
    }
}
