/*
 * Draws each table-type row from the list the activity shares with it. The name comes from "st", a
 * capacity line is built from "pc" and, when present, "mc", and the check mark follows "t".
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

public class FoodCollarNumberDeskAdapter extends BaseAdapter {

	private List<JSONObject> list;
	private LayoutInflater mInflater;
	private Context mContext;

	public FoodCollarNumberDeskAdapter(Context context, List<JSONObject> list) {
		this.list = list;
		this.mContext = context;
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
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder viewholder;
		// A view is reused only when it carries a ViewHolder tag; otherwise a fresh row is
		// inflated and tagged.
		if (v == null || v.getTag() == null) {
			viewholder = new ViewHolder();
			v = mInflater.inflate(R.layout.food_collar_number_desk_item, null);
			viewholder.name = (TextView) v.findViewById(R.id.name);
			viewholder.number = (TextView) v.findViewById(R.id.number);
			viewholder.check = (ImageView) v.findViewById(R.id.check);
			v.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) v.getTag();
		}
		JSONObject jsonObject = list.get(position);
		viewholder.name.setText(jsonObject.optString("st"));
		// When "mc" is non-empty, the line reads accommodate text, "pc", its unit,
		// minimum-consumption text, "mc" and its unit. Otherwise it stops after the capacity unit.
		// A missing "pc" contributes an empty string.
		if (!TextUtils.isEmpty(jsonObject.optString("mc"))) {
			String s = mContext
					.getResources()
					.getString(
							R.string.food_collar_number_desk_item_accommodate)
					+ jsonObject.optString("pc")
					+ mContext
							.getResources()
							.getString(
									R.string.food_collar_number_desk_item_accommodate_unit)
					+ mContext
							.getResources()
							.getString(
									R.string.food_collar_number_desk_item_minimum_comsumption)
					+ jsonObject.optString("mc")
					+ mContext
							.getResources()
							.getString(
									R.string.food_collar_number_desk_item_minimum_comsumption_unit);
			viewholder.number.setText(s);
		} else {
			String s = mContext
					.getResources()
					.getString(
							R.string.food_collar_number_desk_item_accommodate)
					+ jsonObject.optString("pc")
					+ mContext
							.getResources()
							.getString(
									R.string.food_collar_number_desk_item_accommodate_unit);
			viewholder.number.setText(s);
		}
		// Only a "t" of exactly 1 shows the selected icon; a missing or any other value shows the
		// unselected one. Setting both cases keeps recycled rows correct.
		if (jsonObject.optInt("t") == 1) {
			viewholder.check.setImageResource(R.drawable.btn_selected);
		} else {
			viewholder.check.setImageResource(R.drawable.btn_unselected);
		}
		return v;
	}

	/**
	 * Holds the row's three views so rebinding skips findViewById.
	 */
	public final class ViewHolder {
		private ImageView check;
		private TextView number;
		private TextView name;
	}

}
