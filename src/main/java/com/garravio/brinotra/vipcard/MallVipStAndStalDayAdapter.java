/*
 * Binds a list of JSON records to rows showing date, time, transaction number and amount, reusing
 * inflated rows through a ViewHolder stored in each row's tag. The list is held by reference, so
 * the caller fills it and the adapter reads it on every call.
 */
package com.garravio.brinotra.vipcard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

import java.util.List;

import org.json.JSONObject;

public class MallVipStAndStalDayAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<JSONObject> list;
	private Context context;
	
	/**
	 * Leaves list and inflater unset; only the two-argument constructor prepares the adapter for
	 * use.
	 */
	public MallVipStAndStalDayAdapter() {
	}
	
	public MallVipStAndStalDayAdapter(Context c, List<JSONObject> list) {
		this.context = c;
		// Not copied: items the caller adds to this list are what getCount and getView see.
		this.list = list;
		mInflater = LayoutInflater.from(context);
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

	@SuppressLint("InflateParams") 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// A recycled view that carries no tag is treated like a new row and inflated again.
		if (convertView == null || convertView.getTag() == null) {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.mall_day_query_item_v3, null);
			mViewHolder.dateText = (TextView) convertView.findViewById(R.id.mall_day_query_item_v3_date_text);
			mViewHolder.timeText = (TextView) convertView.findViewById(R.id.mall_day_query_item_v3_time_text);
			mViewHolder.dealNumText = (TextView) convertView.findViewById(R.id.mall_day_query_item_v3_deal_num_text);
			mViewHolder.pointsText = (TextView) convertView.findViewById(R.id.mall_day_query_item_v3_points_text);
			
			convertView.setTag(mViewHolder);
		}else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		JSONObject itemData = list.get(position);
		Common.println("position:" + position + ", test data: " + itemData);
		// optString yields "" for a missing key, so an absent "m" shows as "-¥". Example: "m" of
		// "12.50" shows "-¥12.50".
		mViewHolder.pointsText.setText("-¥"+itemData.optString("m"));
		mViewHolder.dealNumText.setText(itemData.optString("no"));
		// The same "d" value is formatted twice, once as the date and once as the time of day.
		mViewHolder.dateText.setText(Common.formatDateTime(itemData.optString("d"), "yyyy-MM-dd"));
		mViewHolder.timeText.setText(Common.formatDateTime(itemData.optString("d"), "HH:mm:ss"));
		
		return convertView;
	}
	
	class ViewHolder {//会员日积分列表item布局
		TextView dateText;//时间
		TextView timeText;//小时
		TextView dealNumText;//交易单号
		TextView pointsText;//金额
	}

}
