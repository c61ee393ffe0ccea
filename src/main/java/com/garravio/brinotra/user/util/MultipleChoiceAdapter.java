/*
 * Shows a JSONArray of choice items, each with a name and a check icon that reflects the item's s
 * flag. The adapter reads the caller's array directly and never changes s itself. The caller
 * toggles s in an item and calls notifyDataSetChanged to redraw the icons, and getItem hands back
 * the same JSONObject for that purpose.
 */
package com.garravio.brinotra.user.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 多选列表适配器：每项显示 name，s 为 1 时显示选中图标，0 时显示未选中图标
 */
public class MultipleChoiceAdapter extends BaseAdapter {
	private JSONArray jsonArray;
	private LayoutInflater mInflater;

	public MultipleChoiceAdapter(Context context, JSONArray jsonArray) {
		this.jsonArray = jsonArray;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The count comes from the live array, so items added to it show after the next
		// notifyDataSetChanged.
		return jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		return jsonArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// A new row is inflated only when nothing is recycled. Otherwise its views come back from
		// the ViewHolder tag, so no findViewById runs per bind.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.multiple_choice_item, null);
			mHolder.name = (TextView) convertView.findViewById(R.id.name);
			mHolder.check = (ImageView) convertView.findViewById(R.id.check_img);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		JSONObject jsonObject = jsonArray.optJSONObject(position);
		mHolder.name.setText(jsonObject.optString("name"));
		// Only s equal to exactly 1 counts as selected. A missing s reads as 0, and any other
		// value also shows the unselected icon.
		if (jsonObject.optInt("s") == 1) {
			mHolder.check.setImageResource(R.drawable.btn_selected);
		} else {
			mHolder.check.setImageResource(R.drawable.btn_unselected);
		}
		return convertView;
	}

	class ViewHolder {
		TextView name;
		ImageView check;
	}
}
