/*
 * Binds each JSONObject from the list shared with MyFoodMenuActivity to a row showing name, time,
 * price and an item summary, reusing inflated rows through ViewHolder. The edit, delete and send
 * buttons all receive the one listener passed in. Each button is tagged with its row's JSONObject,
 * so the listener can tell which row was tapped.
 */
package com.garravio.brinotra.user.food;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFoodMenuAdapter extends BaseAdapter {

	/**
	 * The activity's own list instance, so getCount always reflects its current size.
	 */
	private List<JSONObject> list;

	private View.OnClickListener listener;

	private Context mContext;

	private LayoutInflater mInflater;

	public MyFoodMenuAdapter(Context context, List<JSONObject> list,
			View.OnClickListener listener) {
		this.list = list;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.listener = listener;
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
		ViewHolder mHolder;
		// Click listeners are attached only when a row is inflated, because recycled rows keep
		// them; data and tags are rebound on every call.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_food_menu_item, null);
			mHolder.menu_name = (TextView) convertView
					.findViewById(R.id.menu_name);
			mHolder.menu_time = (TextView) convertView
					.findViewById(R.id.menu_time);
			mHolder.menu_price = (TextView) convertView
					.findViewById(R.id.menu_price);
			mHolder.menu_info = (TextView) convertView
					.findViewById(R.id.menu_info);
			mHolder.menu_edit = (TextView) convertView
					.findViewById(R.id.menu_edit);
			mHolder.menu_del = (TextView) convertView.findViewById(R.id.menu_del);
			mHolder.menu_send = (TextView) convertView.findViewById(R.id.menu_send);

			mHolder.menu_edit.setOnClickListener(listener);

			mHolder.menu_del.setOnClickListener(listener);

			mHolder.menu_send.setOnClickListener(listener);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		JSONObject jsonObject=list.get(position);
		
		// Shown as the "sn" value followed by "mn" in parentheses.
		mHolder.menu_name.setText(jsonObject.optString("sn")+ " (" +jsonObject.optString("mn") + ")");
		mHolder.menu_time.setText(jsonObject.optString("ut"));
		mHolder.menu_price
				.setText("\uffe5" + jsonObject.optString("tp"));
		String info = "";
		int number = 0;
		// Joins each "ml" entry's "n" and "c" with a separator sign, putting "、" between entries
		// but not after the last, and sums "c" as integers; for example, entries with c 2 and 1
		// give a number of 3. If "ml" is absent, the exception leaves info empty and number at 0.
		try {
			for (int i = 0; i < jsonObject.getJSONArray("ml").length(); i++) {
				if (i == jsonObject.getJSONArray("ml").length() - 1) {
					info = info + jsonObject.getJSONArray("ml").getJSONObject(i).optString("n") + "\u00d7"
							+ jsonObject.getJSONArray("ml").getJSONObject(i).optString("c");
					number = number
							+ jsonObject.getJSONArray("ml").getJSONObject(i).optInt("c");
				} else {
					info = info
							+ jsonObject.getJSONArray("ml").getJSONObject(i).optString("n") + "\u00d7"
							+ jsonObject.getJSONArray("ml").getJSONObject(i).optString("c") + "、";
					number = number
							+ jsonObject.getJSONArray("ml").getJSONObject(i).optInt("c");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The total count and unit string are appended in parentheses after the item list.
		info = info + " (" + number + mContext.getResources().getString(R.string.my_food_menu_activity_meal_unit)+")";
		mHolder.menu_info.setText(info);
		// Tags are reset on each bind so that a recycled row's buttons point at the current item.
		mHolder.menu_del.setTag(jsonObject);
		mHolder.menu_edit.setTag(jsonObject);
		mHolder.menu_send.setTag(jsonObject);
		return convertView;
	}

	class ViewHolder {
		TextView menu_name, menu_time, menu_price, menu_info, menu_edit,
				menu_del, menu_send;
	}
}
