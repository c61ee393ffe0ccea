/*
 * Builds one list row per JSONObject in a list that the caller owns, showing the coupon name, its
 * end date as yyyy.MM.dd after a label, and its price after "￥". Inflated rows are reused through
 * a ViewHolder stored in the view's tag.
 */
package com.garravio.brinotra.vipcard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

import java.util.ArrayList;

import org.json.JSONObject;

public class MallVipPreferentialTicketsAdapter extends BaseAdapter {

	private ArrayList<JSONObject> mArrayList;
	private LayoutInflater mInflater;
	private Context context;

	public MallVipPreferentialTicketsAdapter(Context context,
			ArrayList<JSONObject> mArrayList) {
		// Keeps the caller's list by reference, so items added to it show up once the adapter is
		// notified.
		this.mArrayList = mArrayList;
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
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
		// The row position doubles as the id, so ids are not tied to the items themselves.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder mHolder;

		// Rows are inflated and their three TextViews looked up only on first use; recycled views
		// get their holder back from the tag.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.mall_vip_preferential_tickets_item, null);
			mHolder.name = (TextView) convertView
					.findViewById(R.id.ticket_name);
			mHolder.time = (TextView) convertView
					.findViewById(R.id.ticket_time);
			mHolder.price = (TextView) convertView
					.findViewById(R.id.ticket_price);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		JSONObject mJSONObject = mArrayList.get(position);
		// optString gives "" for an absent key, so a missing field shows as empty text, not an
		// error.
		mHolder.name.setText(mJSONObject.optString("n"));// 名称
		mHolder.time.setText(context.getResources().getString(
				R.string.mall_vip_preferential_tickets_adapter_end_date)
				+ Common.formatDateTime(mJSONObject.optString("et"),// 结束时间
						"yyyy.MM.dd"));
		mHolder.price.setText("￥" + mJSONObject.optString("b"));// 优惠券价格

		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView time;
		TextView price;
	}
}
