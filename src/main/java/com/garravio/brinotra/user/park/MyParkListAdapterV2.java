/*
 * Binds a list of parking-record JSON objects to rows showing name, address, elapsed time and a
 * get-car button. getView reuses a holder from the row's tag and chooses the button's look from
 * the "lt" field: an empty leave time means the car is still parked. The button carries its row's
 * JSON object as a tag, so one shared click listener can tell which record was chosen.
 */
package com.garravio.brinotra.user.park;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyParkListAdapterV2 extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    private ArrayList<JSONObject> list;
    /**
     * Holds only the text built in the latest getView call; each row's text is set straight from
     * it, so no value carries over.
     */
    private String time;
    private View.OnClickListener onClickListener;

    public MyParkListAdapterV2(Context context, ArrayList<JSONObject> list, View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        this.context = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Reads the caller's list on every call, so changes to it show after notifyDataSetChanged.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // A recycled view without a holder tag is treated as new and re-inflated.
        if (convertView == null || convertView.getTag() == null) {
            mHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.my_parking_list_tiem_v2, null);
            mHolder.parkName = (TextView) convertView
                    .findViewById(R.id.park_name);
            mHolder.parkAddress = (TextView) convertView
                    .findViewById(R.id.park_address);
            mHolder.parkTime = (TextView) convertView
                    .findViewById(R.id.time);
            mHolder.btnGetMyCar = (TextView) convertView
                    .findViewById(R.id.park_getcar);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        try {
            JSONObject model = list.get(position);
            mHolder.parkName.setText(model.getString("n"));
            String strAddress = model.getString("a");
            // The string "null" is tested as well as empty, since the "a" field can hold that text
            // instead of a real address.
            if (strAddress == null || "null".equals(strAddress) || strAddress.equals("")) {
                mHolder.parkAddress.setVisibility(View.GONE);
            } else {
                mHolder.parkAddress.setVisibility(View.VISIBLE);
                mHolder.parkAddress.setText(strAddress);
            }
            String strLeaveTime = model.getString("lt");
            // No leave time: the car is still parked, so the button is red and enabled and the
            // time runs from "pt" to the current time "curt".
            if (strLeaveTime == null || "".equals(strLeaveTime) || "null".equals(strLeaveTime)) {
                mHolder.btnGetMyCar.setText(context.getResources().getString(R.string.my_park_list_adapter_v2_go_get_car));
                mHolder.btnGetMyCar.setBackgroundResource(R.drawable.red_radius_2);
                mHolder.btnGetMyCar.setEnabled(true);
                time = Common.getTimeDifference(Common.formatDateTime(model.getString("pt"), "yyyy-MM-dd HH:mm:ss"), Common.formatDateTime(model.getString("curt"), "yyyy-MM-dd HH:mm:ss"), context);
                Common.println("==========" + time);
                mHolder.parkTime.setText(time);
            } else {
                mHolder.btnGetMyCar.setText(context.getResources().getString(R.string.my_park_list_adapter_v2_get_car));
                mHolder.btnGetMyCar.setBackgroundResource(R.drawable.gray_radius_2);
                mHolder.btnGetMyCar.setEnabled(false);
                time = Common.getTimeDifference(Common.formatDateTime(model.getString("pt"), "yyyy-MM-dd HH:mm:ss"), Common.formatDateTime(model.getString("lt"), "yyyy-MM-dd HH:mm:ss"), context);
                Common.println("::::::::" + time);
                mHolder.parkTime.setText(time);
            }
            // The tag lets the shared onClickListener read which record's button was pressed.
            mHolder.btnGetMyCar.setTag(model);
            mHolder.btnGetMyCar.setOnClickListener(onClickListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private class ViewHolder {
        public TextView parkName;
        public TextView parkAddress;
        public TextView parkTime;
        public TextView btnGetMyCar;
    }
}
