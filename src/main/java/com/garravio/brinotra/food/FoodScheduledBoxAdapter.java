/*
 * Binds room rows, each a JSONObject, to the food_scheduled_box_item layout for
 * FoodScheduledBoxActivity's list. It reads the list the activity passes in, so the activity
 * changes rows and flags and then only calls notifyDataSetChanged. getView shows each room's name,
 * its capacity, an optional minimum spend, and a selected or unselected icon chosen from the "t"
 * flag.
 */
package com.garravio.brinotra.food;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;

import java.util.List;

import org.json.JSONObject;

public class FoodScheduledBoxAdapter extends BaseAdapter {
    private Context mContext;
    private List<JSONObject> list;
    private LayoutInflater mInflater;

    public FoodScheduledBoxAdapter(Context context, List<JSONObject> list) {
        // The list is stored by reference, not copied, which is why the activity's later additions
        // and flag changes show up here.
        this.list = list;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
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
        // Row ids are just positions, so an id does not stay with a row when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewholder = null;
        // A recycled row reuses the ViewHolder in its tag, so the three findViewById lookups run
        // only when a row is first inflated.
        if (convertView != null && convertView.getTag() != null) {
            viewholder = (ViewHolder) convertView.getTag();
        } else {
            viewholder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.food_scheduled_box_item, null);
            viewholder.name = (TextView) convertView.findViewById(R.id.name);
            viewholder.number = (TextView) convertView.findViewById(R.id.number);
            viewholder.check = (ImageView) convertView.findViewById(R.id.check);
            convertView.setTag(viewholder);
        }

        JSONObject jsonObject = list.get(position);
        viewholder.name.setText(jsonObject.optString("st"));
        // The minimum spend is added only when "mc" is non-empty. A missing key gives an empty
        // string from optString, so that row shows only capacity "pc" with its unit.
        if (!TextUtils.isEmpty(jsonObject.optString("mc"))) {
            viewholder.number.setText(mContext.getResources().getString(R.string.food_scheduled_box_item_accommodate)
                    + jsonObject.optString("pc")
                    + mContext.getResources().getString(R.string.food_scheduled_box_item_accommodate_unit)
                    + mContext.getResources()
                    .getString(R.string.food_scheduled_box_item_minimum_comsumption)
                    + jsonObject.optString("mc")
                    + mContext.getResources().getString(R.string.food_scheduled_box_item_minimum_comsumption_unit));
        } else {
            viewholder.number.setText(mContext.getResources().getString(R.string.food_scheduled_box_item_accommodate)
                    + jsonObject.optString("pc")
                    + mContext.getResources().getString(R.string.food_scheduled_box_item_accommodate_unit));
        }

        // Only t==1 shows the selected icon. A missing "t" reads as 0 and shows the unselected
        // icon.
        if (jsonObject.optInt("t") == 1) {
            viewholder.check.setImageResource(R.drawable.btn_selected);
        } else {
            viewholder.check.setImageResource(R.drawable.btn_unselected);
        }
        return convertView;
    }

    public final class ViewHolder {
        private TextView name;
        private TextView number;
        private ImageView check;
    }
}
