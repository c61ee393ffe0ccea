/*
 * Feeds a list with one TicketList2 row per JSON object in the caller's list. The adapter holds
 * that list by reference, so changes to it appear only after notifyDataSetChanged. Each getView
 * call either reuses a recycled row through its ViewHolder tag or builds a new one, then rewrites
 * every displayed field from that row's JSON so that no data from an earlier row stays on screen.
 */
package com.garravio.brinotra.user.preferential;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.TicketList2;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 会员优惠券列表适配器，每行是一个 TicketList2（VIP_PREFERENTIAL_TICKETS_LIST 的行：
 * n 名称，b 面值，s 状态，et 结束时间），与 MallVipPreferentialTicketsAdapter 显示同样的字段
 */
public class TicketList2Adapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<JSONObject> list;

	public TicketList2Adapter(Context mContext, ArrayList<JSONObject> list) {
		this.mContext = mContext;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// A recycled view with no ViewHolder tag cannot be reused, so a new TicketList2 is built
		// and tagged in that case as well.
		if (convertView == null || convertView.getTag() == null) {
			mViewHolder = new ViewHolder();
			mViewHolder.view = new TicketList2(mContext, null);
			convertView = mViewHolder.view;
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		JSONObject model = list.get(position);
		// The status s goes to the row as the second argument, and a missing s is passed as 0.
		mViewHolder.view.setTicketType(0, model.optInt("s"));
		mViewHolder.view.setTicketName(model.optString("n"));
		mViewHolder.view.setTicketValue(model.optString("b"));
		// The end line is the string resource followed by the et time reformatted to yyyy.MM.dd
		// through Common.formatDateTime; an et that cannot be parsed leaves only the prefix.
		mViewHolder.view.setTicketTime(mContext.getResources().getString(
				R.string.mall_vip_preferential_tickets_adapter_end_date)
				+ Common.formatDateTime(model.optString("et"), "yyyy.MM.dd"));
		return convertView;
	}

	public class ViewHolder {
		public TicketList2 view;
	}
}
