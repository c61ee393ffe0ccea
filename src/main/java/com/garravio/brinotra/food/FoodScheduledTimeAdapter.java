/*
 * Binds a list of JSON objects to rows that each hold one text label. Each row shows the entry's
 * "n" string and takes its style from the entry's "t" flag, so callers control highlighting
 * through the objects they pass in.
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

public class FoodScheduledTimeAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<JSONObject> list;
	private Context context;

	public FoodScheduledTimeAdapter(Context context, List<JSONObject> list) {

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

		// A recycled row is reused only when it carries a ViewHolder tag; otherwise a fresh row is
		// inflated.
		if (convertView == null || convertView.getTag() == null) {

			viewholder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.food_scheduled_time_item, null);
			viewholder.text = (TextView) convertView.findViewById(R.id.text);

		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		JSONObject jsonObject = list.get(position);

		// optString gives an empty string when "n" is missing, so the label is blanked instead of
		// failing.
		viewholder.text.setText(jsonObject.optString("n"));

		// optInt returns 0 for a missing or non-numeric "t", so such entries get red text on gray;
		// only 1 selects white on red.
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
