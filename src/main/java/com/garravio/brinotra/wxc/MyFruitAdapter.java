/*
 * Adapts a list of JSON point records to rows that show a title, a date, an optional shop and a
 * signed fruit amount. getView reuses a row when it carries a ViewHolder tag. It then derives a
 * whole-number amount from p and picks the labels and colour from that amount's sign. The mall's
 * group id, read from MallInfoDB on every call, switches between two label schemes.
 */
package com.garravio.brinotra.wxc;

import android.annotation.SuppressLint;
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

public class MyFruitAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    /**
     * Held by reference, so getCount and getView follow later changes to the caller's list.
     */
    private List<JSONObject> list;

    public MyFruitAdapter(Context context, List<JSONObject> list) {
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

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        // A recycled row is reused only when it carries a ViewHolder tag; otherwise a fresh row is
        // inflated and tagged, so every returned view has a tag.
        if (convertView != null && convertView.getTag() != null) {
            mViewHolder = (ViewHolder) convertView.getTag();
        } else {
            mViewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.mall_day_query_item_v2, null);
            mViewHolder.score_tag = (TextView) convertView.findViewById(R.id.score_tag);
            mViewHolder.name = (TextView) convertView.findViewById(R.id.name);
            mViewHolder.time = (TextView) convertView.findViewById(R.id.time);
            mViewHolder.score = (TextView) convertView.findViewById(R.id.score);
            mViewHolder.shop = (TextView) convertView.findViewById(R.id.shop);
            convertView.setTag(mViewHolder);
        }


        JSONObject jsonObject = list.get(position);
        double points = Double.parseDouble(Common.decimalPlace(jsonObject.optString("p"), 2));
        // Truncating toward zero means -0.4 becomes 0 and lands in the zero branch, while 7.9
        // becomes 7 and shows as +7.
        int point = (int) points;
        String shop = jsonObject.optString("n");

        // An empty n hides the shop line and a non-empty one makes it visible again, which matters
        // because rows are recycled.
        if (TextUtils.isEmpty(shop) || shop.equals("")) {
            mViewHolder.shop.setVisibility(View.GONE);
        } else {
            mViewHolder.shop.setVisibility(View.VISIBLE);
            mViewHolder.shop.setText(shop);
        }
        // Group 1 is hardcoded to a different row layout
        if ((new MallInfoDB(context)).getMallInfo().getGroupId() == 1) {
            // In this layout the date line also carries n, and score_tag is hidden.
            mViewHolder.time.setText(jsonObject.optString("d") + " " + jsonObject.optString("n"));
            mViewHolder.score_tag.setVisibility(View.GONE);
            String t = jsonObject.optString("t");
            // For gains the title is t when present, otherwise g followed by a fixed word and the
            // amount m with a unit; zero and losses show g only.
            if (point > 0) {

                if (!TextUtils.isEmpty(t)) {
                    mViewHolder.name.setText(t);
                } else {
                    mViewHolder.name.setText(jsonObject.optString("g") + "消费" + jsonObject.optString("m") + "元");
                }
                mViewHolder.score.setText("+" + point + "象果");
                mViewHolder.score.setTextColor(context.getResources().getColor(R.color.red_text));
            } else if (point == 0) {
                mViewHolder.name.setText(jsonObject.optString("g"));
                mViewHolder.score.setText(point + "象果");
                mViewHolder.score.setTextColor(context.getResources().getColor(R.color.red_text));
            } else {
                mViewHolder.name.setText(jsonObject.optString("g"));
                // A negative amount already carries its minus sign, so -5 is shown as -5 with the
                // unit, in green.
                mViewHolder.score.setText(point + "象果");
                mViewHolder.score.setTextColor(context.getResources().getColor(R.color.green_text));
            }
        } else {
            // Other groups show only the date and use t as the title for zero and negative
            // amounts.
            mViewHolder.time.setText(jsonObject.optString("d"));
            if (point > 0) {
                mViewHolder.score.setText("+" + point + "象果");
                mViewHolder.score.setTextColor(context.getResources().getColor(R.color.red_text));
                String t = jsonObject.optString("t");
                if (!TextUtils.isEmpty(t)) {
                    mViewHolder.name.setText(t);
                } else {
                    mViewHolder.name.setText(jsonObject.optString("g") + "消费" + jsonObject.optString("m") + "元");
                }
            } else if (point == 0) {
                mViewHolder.name.setText(jsonObject.optString("t"));
                mViewHolder.score.setText(point + "象果");
                mViewHolder.score.setTextColor(context.getResources().getColor(R.color.red_text));
            } else {
                mViewHolder.name.setText(jsonObject.optString("t"));
                mViewHolder.score.setText(point + "象果");
                mViewHolder.score.setTextColor(context.getResources().getColor(R.color.green_text));
            }
        }
        return convertView;
    }

    class ViewHolder {
        TextView score_tag;
        TextView name;
        TextView time;
        TextView shop;
        TextView score;
    }
}
