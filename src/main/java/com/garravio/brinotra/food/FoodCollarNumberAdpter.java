/*
 * Renders the party-size grid from the list of JSON cell models passed in by the activity, so "is"
 * changes made there show after notifyDataSetChanged. Each cell shows its "pn" label and switches
 * background and text colour on the "is" flag.
 */
package com.garravio.brinotra.food;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class FoodCollarNumberAdpter extends BaseAdapter {

	private LayoutInflater infalter;
	private ArrayList<JSONObject> arrayList;
	private Context context;

	public FoodCollarNumberAdpter() {
	}

	public FoodCollarNumberAdpter(Context context,
			ArrayList<JSONObject> arrayList) {
		this.context = context;
		this.arrayList = arrayList;
		infalter = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Reuses a recycled view only when it carries a ViewHolder tag; otherwise it inflates a
		// new cell and tags it.
		if (convertView == null || convertView.getTag() == null) {
			viewHolder = new ViewHolder();
			convertView = infalter.inflate(R.layout.food_collar_number_grid_item, null);
			viewHolder.text = (TextView) convertView.findViewById(R.id.food_collar_number_grid_item_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		JSONObject json = arrayList.get(position);
		boolean is = json.optBoolean("is");
		String num = json.optString("pn");
		// Both branches set the background and the text colour, so a recycled cell never keeps the
		// previous cell's selection look.
		if (is) {
			viewHolder.text.setBackground(context.getResources().getDrawable(
					R.drawable.food_collar_number_grid_item_red_bg));
			viewHolder.text.setTextColor(context.getResources().getColor(
					R.color.text_ffffff));
		} else {
			viewHolder.text.setBackground(context.getResources().getDrawable(
					R.drawable.food_collar_number_grid_item_gray_bg));
			viewHolder.text.setTextColor(context.getResources().getColor(
					R.color.text_333333));
		}
		// the last cell ("10+") uses a smaller font
		if (position == 9) {
			// The size is chosen by position, not by label, so it relies on "10+" being the tenth
			// cell as the activity builds it. Both branches set a size so recycled views reset.
			viewHolder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		} else {
			viewHolder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		}

		viewHolder.text.setText(num);
		return convertView;
	}

	/**
	 * Caches the cell's TextView so rebinding skips findViewById.
	 */
	static class ViewHolder {
		TextView text;
	}
}
