/*
 * Binds ticket JSON objects to a second row layout. The row's style depends on "gt", the title
 * field depends on ticketsListType, and every row shows a validity date from "et". Rows are reused
 * through a ViewHolder stored in the view tag, and both the constructor and each bind write to the
 * log through Common.println.
 */
package com.garravio.brinotra.user.groupon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

import java.util.List;

import org.json.JSONObject;

/**
 * 团购我的票券列表适配器
 */
public class MyGrouponTicketsListAdapterV2 extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private List<JSONObject> list;
	/**
	 * A value of 1 shows each item's "t" as the title; any other value shows "cn".
	 */
	private int ticketsListType;
	// TAG
	private static final String TAG = "======== MyGrouponTicketsListAdapterV2 ========\n";

	/**
	 * 单一构造器
	 */
	public MyGrouponTicketsListAdapterV2(Context context,
			List<JSONObject> list, int ticketsListType) {
		super();
		this.context = context;
		this.list = list;
		this.ticketsListType = ticketsListType;
		mInflater = LayoutInflater.from(context);
		Common.println(TAG);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int location) {
		return list.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// 如果convertView不为空并且获取到tag
		if (convertView != null && convertView.getTag() != null) {
			// 获取到holder
			mViewHolder = (ViewHolder) convertView.getTag();
		} else {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.my_groupon_tickets_list_item_v2, null);
			mViewHolder.left = (TextView) convertView.findViewById(R.id.left);
			mViewHolder.tagName = (TextView) convertView
					.findViewById(R.id.combination_groupon);
			mViewHolder.name = (TextView) convertView.findViewById(R.id.name);
			mViewHolder.time = (TextView) convertView.findViewById(R.id.time);
			mViewHolder.grouponBg = (RelativeLayout) convertView
					.findViewById(R.id.groupon_bg);
			convertView.setTag(mViewHolder);
		}
		JSONObject jsonObject = list.get(position);
		// The whole item is logged every time a row is bound.
		Common.println(TAG + jsonObject);
		// gt 1 gets the group icon, a visible tag label and the group background. Any other gt,
		// including a missing one read as 0, gets the common icon and background with the label
		// hidden. Both branches set all three views, so a recycled row never keeps its old style.
		if (jsonObject.optInt("gt") == 1) {
			mViewHolder.left.setBackgroundResource(R.drawable.ic_ticket_group);
			mViewHolder.tagName.setVisibility(View.VISIBLE);
			mViewHolder.grouponBg.setBackgroundResource(R.drawable.groupon_bg_v2);
		} else {
			mViewHolder.left.setBackgroundResource(R.drawable.ic_ticket_common);
			mViewHolder.tagName.setVisibility(View.GONE);
			mViewHolder.grouponBg.setBackgroundResource(R.drawable.groupon_default_bg_v2);
		}
		if (ticketsListType == 1)
			mViewHolder.name.setText(jsonObject.optString("t"));
		else
			mViewHolder.name.setText(jsonObject.optString("cn"));
		// The date is formatted with the "yyyy.MM.dd" pattern and placed after the validity label;
		// a missing "et" is passed as an empty string.
		mViewHolder.time
				.setText(context
						.getResources()
						.getString(
								R.string.my_groupon_tickets_list_adapter_v2_validity_period)
						+ Common.formatDateTime(jsonObject.optString("et"),
								"yyyy.MM.dd"));
		return convertView;
	}

	class ViewHolder {
		TextView left;
		TextView tagName;
		TextView name;
		TextView time;
		RelativeLayout grouponBg;
	}

}
