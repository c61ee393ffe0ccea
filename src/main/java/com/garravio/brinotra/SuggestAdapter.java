/*
 * List adapter that shows each JSONObject's "rname" as one padded text row. It keeps a reference
 * to the caller's list, so changes to that list appear after notifyDataSetChanged.
 */
package com.garravio.brinotra;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.util.Common;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 小区名称联想列表（SuggestActivity）：每行显示一条的 "rname"。
 */
public class SuggestAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<JSONObject> list;

	public SuggestAdapter(Context context, ArrayList<JSONObject> list) {
		this.mContext = context;
		this.list = list;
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
		// The position serves as the id, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text;
		// New rows are built in code with 12dp padding and dark text. Recycled rows are reused as
		// they are, and only their text changes.
		if (convertView == null) {
			text = new TextView(mContext);
			int padding = Common.dip2px(mContext, 12);
			text.setPadding(padding, padding, padding, padding);
			text.setTextColor(Color.parseColor("#333333"));
			text.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			text = (TextView) convertView;
		}
		// optString gives an empty string when "rname" is missing.
		text.setText(list.get(position).optString("rname"));
		return text;
	}
}
