/*
 * Binds point-reward coupon JSON rows to the shared preferential list item layout, showing the
 * name, coupon id, a status line and a description. The status line depends on s. States 1 and 4
 * show the validity range built from st and et. State 2 shows the used text. Every other state
 * shows the overdue text. Rows are recycled through a ViewHolder tag, and each bind resets every
 * field it touches, including the two views this list always hides.
 */
package com.garravio.brinotra.user.tickets;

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

/**
 * 积分返券列表适配器（VIP_PREFERENTIAL_TICKETS_LIST 的行：n 名称，id 券号，s 状态，st/et 有效期，desc 说明），
 * 与 WfjbhPreferentialListAdapter 使用同一行布局
 */
public class PointRewardTicketAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<JSONObject> arrayList;
	private LayoutInflater inflater;

	public PointRewardTicketAdapter(Context context, ArrayList<JSONObject> arrayList) {
		this.context = context;
		this.arrayList = arrayList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view without a tag cannot supply its child views, so the layout is inflated
		// again and its views are looked up once.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			// The layout is inflated without a parent, so the ListView supplies the row's layout
			// parameters when it adds the row.
			convertView = inflater.inflate(R.layout.wfjbh_preferential_list_item, null);
			holder.tNameTxt = (TextView) convertView.findViewById(R.id.wfjbh_preferential_list_item_name);
			holder.tIdTxt = (TextView) convertView.findViewById(R.id.wfjbh_preferential_list_item_tid);
			holder.tStateTxt = (TextView) convertView.findViewById(R.id.wfjbh_preferential_list_item_state);
			holder.warningTxt = (TextView) convertView.findViewById(R.id.wfjbh_preferential_list_item_warning_text);
			holder.descTxt = (TextView) convertView.findViewById(R.id.wfjbh_preferential_list_item_desc);
			holder.extendsBtn = convertView.findViewById(R.id.wfjbh_preferential_list_item_extends_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject data = arrayList.get(position);
		holder.tNameTxt.setText(data.optString("n"));
		holder.tIdTxt.setText(data.optString("id"));

		// A missing s reads as 0 and falls into the last branch.
		int state = data.optInt("s");
		// 仅1和4时使用st、et字段
		if (state == 1 || state == 4) {
			// Both ends use the same pattern, so the line reads prefix, start date, a dash, then
			// end date, each as yyyy.MM.dd. A side that cannot be parsed comes out empty but keeps
			// the dash.
			String format = "yyyy.MM.dd";
			holder.tStateTxt.setText(context.getResources().getString(
					R.string.wfjbh_preferential_list_adapter_guarantee_period)
					+ Common.formatDateTime(data.optString("st"), format)
					+ "-"
					+ Common.formatDateTime(data.optString("et"), format));
		} else if (state == 2) {
			holder.tStateTxt.setText(context.getResources().getString(
					R.string.wfjbh_preferential_list_adapter_used));
		} else {
			// Every state other than 1, 2 and 4, including 0 for a missing s, shows the overdue
			// text.
			holder.tStateTxt.setText(context.getResources().getString(
					R.string.wfjbh_preferential_list_adapter_overdue));
		}
		// The shared layout has a warning text and an expand button that this list never uses.
		// Hiding them on every bind keeps recycled rows consistent whatever the layout's defaults
		// are.
		holder.warningTxt.setVisibility(View.GONE);
		holder.extendsBtn.setVisibility(View.GONE);
		holder.descTxt.setText(data.optString("desc"));
		return convertView;
	}

	private static class ViewHolder {
		TextView tNameTxt, tIdTxt, tStateTxt, warningTxt, descTxt;
		View extendsBtn;
	}
}
