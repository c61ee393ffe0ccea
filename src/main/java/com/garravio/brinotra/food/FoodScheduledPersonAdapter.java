/*
 * Shows party-size choices from a list of JSONObjects, reusing the booking-time item layout with
 * its single TextView. Each item's "n" is the label and "t" marks the selected item. The adapter
 * only reads "t", so selection must be changed in the list items before the adapter redraws.
 */
package com.garravio.brinotra.food;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 预定人数适配器：每项显示人数 "n"，"t" 为 1 时为选中样式（布局与预定时间条目相同）。
 */
public class FoodScheduledPersonAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<JSONObject> list;
	private Context context;

	public FoodScheduledPersonAdapter(Context context, List<JSONObject> list) {

		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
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
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder viewholder;

		// Views without a holder tag are inflated fresh.
		if (convertView == null || convertView.getTag() == null) {

			viewholder = new ViewHolder();
			// Inflated with a null parent, so the item root's XML layout params are not applied.
			convertView = mInflater.inflate(R.layout.food_scheduled_time_item, null);
			viewholder.text = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(viewholder);

		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		JSONObject jsonObject = list.get(position);

		// optString gives "" when "n" is missing, which leaves the cell blank.
		viewholder.text.setText(jsonObject.optString("n"));

		// 选中（t 为 1）红底白字，否则灰底红字
		if (jsonObject.optInt("t") == 1) {
			viewholder.text.setTextColor(context.getResources().getColor(R.color.white_text));
			viewholder.text.setBackgroundResource(R.drawable.red_radius_15);
		} else {
			viewholder.text.setTextColor(context.getResources().getColor(R.color.red_text));
			viewholder.text.setBackgroundResource(R.drawable.gray_radius_15);
		}

		return convertView;
	}

	public final class ViewHolder {

		private TextView text;

	}
}
