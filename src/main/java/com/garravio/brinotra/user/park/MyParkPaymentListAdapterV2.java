/*
 * Binds JSON records to rows of my_parking_payment_item_v2, showing the price as plain text and a
 * status text beside the icon. getView inflates a row once, stores its child views in a ViewHolder
 * as the tag, and on each call rewrites the whole row from the record at that position. The status
 * branch always sets both an image and a text. As a result every record lands in one of three
 * states, and no view is ever hidden.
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

import java.util.ArrayList;

import org.json.JSONObject;

public class MyParkPaymentListAdapterV2 extends BaseAdapter {
    private Context context;
    /**
     * Held by reference from the caller; getCount, getItem and getView read it directly.
     */
    private ArrayList<JSONObject> list;
    private LayoutInflater mInflater;

    public MyParkPaymentListAdapterV2(Context context, ArrayList<JSONObject> list) {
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
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder = null;

        // Lookups happen only for a freshly inflated row; recycled rows recover the same holder
        // from the tag.
        if (convertView == null) {

            mHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.my_parking_payment_item_v2,
                    null);
            mHolder.parkName = (TextView) convertView
                    .findViewById(R.id.park_name);
            mHolder.parkTime = (TextView) convertView
                    .findViewById(R.id.park_time);
            mHolder.parkPaymentTime = (TextView) convertView
                    .findViewById(R.id.park_payment_time);
            mHolder.img = (ImageView) convertView
                    .findViewById(R.id.img);

            // A plain TextView bound to park_price, so the price is set as a single concatenated
            // string.
            mHolder.richPrice = (TextView) convertView
                    .findViewById(R.id.park_price);
            mHolder.priceText = (TextView) convertView
                    .findViewById(R.id.park_payment_text);

            convertView.setTag(mHolder);

        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        JSONObject jsonObject = list.get(position);
        // A missing "bn" or "pn" becomes an empty string through optString, so the name is
        // whichever parts exist, joined with no separator.
        mHolder.parkName.setText(jsonObject.optString("bn")
                + jsonObject.optString("pn"));

        // The cost label, the raw "pr" string and the _yuan string are joined in that order; a
        // missing "pr" leaves just the two labels.
        mHolder.richPrice.setText(context.getResources().getString(
                R.string.my_park_payment_listadapter_v2_cost) + jsonObject.optString("pr") + context.getResources()
                .getString(R.string.my_park_payment_listadapter_v2_yuan));

        // "pt" goes through optInt, so an absent value is formatted as 0 by Common.minuteToHour.
        mHolder.parkTime
                .setText(context.getResources().getString(
                        R.string.my_park_payment_listadapter_v2_parking_long_time)
                        + Common.minuteToHour(jsonObject.optInt("pt"), context));
        // Both branches set visibility, so a reused row never keeps the payment-time line of an
        // earlier record.
        if (TextUtils.isEmpty(jsonObject.optString("payt"))) {
            mHolder.parkPaymentTime.setVisibility(View.GONE);

        } else {
            mHolder.parkPaymentTime.setVisibility(View.VISIBLE);
            // The "payt" value is reformatted with the pattern yyyy.MM.dd HH:mm and then appended
            // after the label.
            mHolder.parkPaymentTime.setText(context.getResources().getString(
                    R.string.my_park_payment_listadapter_v2_payment_time)
                    + Common.formatDateTime(jsonObject.optString("payt"),
                    "yyyy.MM.dd HH:mm"));
        }
        // The checks run in order: "pay" 1 first, then "st" 2, otherwise the fail state. "pay" 0
        // with "st" 2 gives ic_park_payment_ok and the successful-payment text, while "pay" 1 with
        // "st" 2 still gives the disposal state.
        if (jsonObject.optInt("pay") == 1) {
            mHolder.img.setImageResource(R.drawable.ic_park_payment_disposal);
            mHolder.priceText.setText(context.getResources().getString(
                    R.string.my_park_payment_listadapter_v2_payments));
        } else if (jsonObject.optInt("st") == 2) {
            mHolder.img.setImageResource(R.drawable.ic_park_payment_ok);
            mHolder.priceText.setText(context.getResources().getString(
                    R.string.my_park_payment_listadapter_v2_successful_payment));
        } else {
            mHolder.img.setImageResource(R.drawable.ic_park_payment_fail);
            mHolder.priceText.setText(context.getResources().getString(
                    R.string.my_park_payment_listadapter_v2_failure_to_pay));
        }

        return convertView;
    }

    /**
     * Holds the six child views of one row so they are found once per inflation.
     */
    class ViewHolder {
        TextView parkName, parkTime, parkPaymentTime;
        TextView richPrice, priceText;
        ImageView img;
    }
}
