/*
 * Binds a list of JSON records to rows built from the my_parking_payment_item layout. getView
 * inflates a row only when no recycled view is offered and caches its child views in a ViewHolder
 * stored as the view's tag. On every call, for new and reused rows alike, it rewrites the name,
 * price, duration, payment-time line and status icon from the record at that position. The adapter
 * keeps the caller's list by reference, so getCount and getView always read that list as it
 * currently stands.
 */
package com.garravio.brinotra.user.park;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.RichTextView;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyParkPaymentListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Shared with the caller; getCount, getItem and getView index straight into it, so positions
     * must stay within its size.
     */
    private ArrayList<JSONObject> list;
    private LayoutInflater mInflater;

    public MyParkPaymentListAdapter(Context context, ArrayList<JSONObject> list) {
        this.context = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // The row id is just the position, so ids follow the list order rather than the records.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder = null;

        // A null convertView means there is no row to recycle; the findViewById lookups run only
        // then, and reused rows get their holder back from the tag.
        if (convertView == null) {

            mHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.my_parking_payment_item,
                    null);
            mHolder.parkName = (TextView) convertView
                    .findViewById(R.id.park_name);
            mHolder.parkTimeLength = (TextView) convertView
                    .findViewById(R.id.park_time_length);
            mHolder.parkTime = (TextView) convertView
                    .findViewById(R.id.park_time);

            mHolder.img = (ImageView) convertView
                    .findViewById(R.id.img);
            mHolder.richPrice = (RichTextView) convertView
                    .findViewById(R.id.park_rich_price);

            convertView.setTag(mHolder);

        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        JSONObject jsonObject = list.get(position);
        // optString yields an empty string for a missing key, so a record without "bn" or "pn"
        // shows only the other part; "bn" "A" with "pn" "12" gives "A12".
        mHolder.parkName.setText(jsonObject.optString("bn")
                + jsonObject.optString("pn"));

        // Three text pieces and three colour resources go in matching order, so the "pr" value
        // sits between the two fixed strings and gets red_text while both labels get text_333333.
        mHolder.richPrice.setText(R.dimen.size_12, new String[]{
                        context.getResources().getString(
                                R.string.my_park_payment_listadapter_cost),
                        jsonObject.optString("pr"),
                        context.getResources().getString(
                                R.string.my_park_payment_listadapter_yuan)},
                new int[]{R.color.text_333333, R.color.red_text,
                        R.color.text_333333});

        // "pt" is read with optInt, so a missing or non-numeric value reaches Common.minuteToHour
        // as 0.
        mHolder.parkTimeLength
                .setText(context.getResources().getString(
                        R.string.my_park_payment_listadapter_parking_long_time)
                        + Common.minuteToHour(jsonObject.optInt("pt"), context));
        // Visibility is set in both branches because a recycled row may still carry an earlier
        // record's state; an absent "payt" hides the line.
        if (TextUtils.isEmpty(jsonObject.optString("payt"))) {
            mHolder.parkTime.setVisibility(View.GONE);

        } else {
            mHolder.parkTime.setVisibility(View.VISIBLE);
            mHolder.parkTime.setText(context.getResources().getString(
                    R.string.my_park_payment_listadapter_payment_time)
                    + Common.formatDateTime(jsonObject.optString("payt"),
                    "yyyy.MM.dd HH:mm"));
        }
        // "pay" 1 wins over "st": a record with "pay" 1 and "st" 2 shows ic_payment. Only when
        // "pay" is not 1 does "st" 2 give ic_have_payment, and any other pair hides the icon.
        if (jsonObject.optInt("pay") == 1) {
            mHolder.img.setImageResource(R.drawable.ic_payment);
            mHolder.img.setVisibility(View.VISIBLE);
        } else if (jsonObject.optInt("st") == 2) {
            mHolder.img.setImageResource(R.drawable.ic_have_payment);
            mHolder.img.setVisibility(View.VISIBLE);
        } else {
            mHolder.img.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Cached child views of one row, kept in the row's tag so the lookups run once per inflated
     * row.
     */
    class ViewHolder {
        TextView parkName, parkTimeLength, parkTime;
        ImageView img;
        RichTextView richPrice;
    }
}
