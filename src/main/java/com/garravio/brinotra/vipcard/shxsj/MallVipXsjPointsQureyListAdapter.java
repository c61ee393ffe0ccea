/*
 * Turns a list of point records, each a JSONObject, into list rows that show an order number after
 * a label, a formatted time, a price after a yuan sign and a points value. Each inflated row keeps
 * its five views in a ViewHolder stored as the view's tag, so a recycled row skips the lookups,
 * and every field is rewritten on each bind so nothing from an earlier row survives.
 */
package com.garravio.brinotra.vipcard.shxsj;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

import java.util.ArrayList;

import org.json.JSONObject;

public class MallVipXsjPointsQureyListAdapter extends BaseAdapter {
	/**
	 * Holds the caller's list by reference, not a copy, so getCount, getItem and getView always
	 * read its current contents.
	 */
	private ArrayList<JSONObject> mArrayList;
	private LayoutInflater mInflater;
	private Context context;
	
	public MallVipXsjPointsQureyListAdapter(Context context, ArrayList<JSONObject> mArrayList) {
		this.mArrayList = mArrayList;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a slot rather than a record and shifts
		// whenever the list changes.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		
		if(convertView == null){
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.mall_vip_xsj_points_qurey_list_item, null);
			mHolder.number = (TextView) convertView.findViewById(R.id.number);
			mHolder.time = (TextView) convertView.findViewById(R.id.time);
			mHolder.price = (TextView) convertView.findViewById(R.id.price);
			mHolder.points = (TextView) convertView.findViewById(R.id.points);
			mHolder.line = (View) convertView.findViewById(R.id.line);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		// Only the last row hides the divider. The else branch is needed because a recycled row
		// may still carry GONE from an earlier last position. With 5 records, only position 4
		// hides it.
		if (position == (mArrayList.size() - 1)) {
			mHolder.line.setVisibility(View.GONE);
		} else {
			mHolder.line.setVisibility(View.VISIBLE);
		}
		
		JSONObject jsonObject = mArrayList.get(position);
		
		// optString gives "" for a missing key and can give the literal text "null" for a JSON
		// null, so both are treated as absent; the number view is then cleared so a recycled row
		// shows nothing there.
		if (!TextUtils.isEmpty(jsonObject.optString("no").toString()) && !jsonObject.optString("no").toString().equals("null")) {
			mHolder.number.setText(context.getResources().getString(R.string.mall_vip_xsj_points_query_list_adapter_odd_numbers) + jsonObject.optString("no").toString());
		} else {
			mHolder.number.setText("");
		}
		// These three fields use optString directly, so a missing key shows empty text; a missing
		// "m" leaves the price as just "￥".
		mHolder.time.setText(Common.formatDateTime(jsonObject.optString("d"), "yyyy-MM-dd HH:mm"));
		mHolder.price.setText("￥" + jsonObject.optString("m"));
		mHolder.points.setText(jsonObject.optString("p"));
		
		return convertView;
	}

	class ViewHolder {
		TextView number;
		TextView time;
		TextView price;
		TextView points;
		View line;
	}
}
