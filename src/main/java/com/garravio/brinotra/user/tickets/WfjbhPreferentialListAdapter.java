/*
 * Binds a list of JSON records to rows of wfjbh_preferential_list_item, each showing a name, an
 * id, a state line, an optional warning, a description and an expand button. getView reuses the
 * cached ViewHolder of a recycled row and fills it from the keys "n", "id", "s", "st", "et" and
 * "desc". Whether the description is collapsed or expanded is read from the record's "isClicked"
 * value on every bind. The shared click listener finds the row through the button's position tag.
 */
package com.garravio.brinotra.user.tickets;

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

public class WfjbhPreferentialListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<JSONObject> arrayList;
	private LayoutInflater inflater;
	private View.OnClickListener listener;
	/**
	 * Holds only the value of the row bound last, because every getView call overwrites it from
	 * that record, so it carries nothing between rows.
	 */
	private boolean isClicked = false;

	/**
	 * Sets no fields, while getCount and getView need the list, context and inflater that only the
	 * three-argument constructor assigns.
	 */
	public WfjbhPreferentialListAdapter() {

	}

	/**
	 * The list is kept by reference, so records the caller adds or edits show up after
	 * notifyDataSetChanged.
	 */
	public WfjbhPreferentialListAdapter(Context context,
			ArrayList<JSONObject> arrayList, View.OnClickListener listener) {
		this.context = context;
		this.arrayList = arrayList;
		this.listener = listener;
		inflater = getLayoutInflater();
	}

	private LayoutInflater getLayoutInflater() {
		return LayoutInflater.from(context);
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
		// A recycled view that has no holder tag is treated like a missing one and inflated again.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.wfjbh_preferential_list_item, null);
			holder.tNameTxt = (TextView) convertView
					.findViewById(R.id.wfjbh_preferential_list_item_name);
			holder.tIdTxt = (TextView) convertView
					.findViewById(R.id.wfjbh_preferential_list_item_tid);
			holder.tStateTxt = (TextView) convertView
					.findViewById(R.id.wfjbh_preferential_list_item_state);
			holder.warningTxt = (TextView) convertView
					.findViewById(R.id.wfjbh_preferential_list_item_warning_text);
			holder.descTxt = (TextView) convertView
					.findViewById(R.id.wfjbh_preferential_list_item_desc);
			holder.extendsBtn = convertView
					.findViewById(R.id.wfjbh_preferential_list_item_extends_btn);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject data = arrayList.get(position);
		holder.tNameTxt.setText(data.optString("n"));
		holder.tIdTxt.setText(data.optString("id"));

		// optInt gives 0 when "s" is absent, and 0 falls through to the overdue text below.
		int state = data.optInt("s");

		// 仅1和4时使用st、et字段
		if (state == 1 || state == 4) {
			String st = data.optString("st");
			String et = data.optString("et");
			String format = "yyyy.MM.dd";
			holder.tStateTxt.setText(context.getResources().getString(
					R.string.wfjbh_preferential_list_adapter_guarantee_period)
					+ Common.formatDateTime(st, format)
					+ "-"
					+ Common.formatDateTime(et, format));
		} else {
			// Every state other than 1, 2 and 4, including the 0 from a missing key, shows the
			// overdue string.
			if (state == 2) {
				holder.tStateTxt.setText(context.getResources().getString(
						R.string.wfjbh_preferential_list_adapter_used));
			} else {
				holder.tStateTxt.setText(context.getResources().getString(
						R.string.wfjbh_preferential_list_adapter_overdue));
			}
		}
		
		// Reset first, because a recycled row may still show the warning from the record it
		// displayed before.
		holder.warningTxt.setVisibility(View.GONE);
		if (state == 1) {
			try {
				// "et" is reformatted to a full date-time before the day count, and a count of 7
				// or fewer shows the warning; for example, 3 days shows it and 8 days hides it.
				int day = Common.getDaysBetweenTwoDates(Common.getToday(),
						Common.formatDateTime(
								data.optString("et"), "yyyy-MM-dd HH:mm:ss")
								);
				if (day <= 7) 
					holder.warningTxt.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		holder.descTxt.setText(data.optString("desc"));

		// The position tag lets the one shared listener tell which row's button was pressed.
		holder.extendsBtn.setTag(position);
		holder.extendsBtn.setOnClickListener(listener);
		isClicked = data.optBoolean("isClicked");
		Common.println("isClicked =========== " + isClicked);

		if (!isClicked) {
			holder.extendsBtn.setBackground(context.getResources().getDrawable(
					R.drawable.ic_bottom_default));
			holder.descTxt.setMaxLines(2);
			holder.descTxt.setEllipsize(TextUtils.TruncateAt.END);
		} else {
			// setLines sets both the minimum and the maximum to 100, and setMinLines(0) then drops
			// the minimum, so the text shows in full up to 100 lines.
			holder.descTxt.setLines(100);
			holder.descTxt.setMinLines(0);
			holder.extendsBtn.setBackground(context.getResources().getDrawable(
					R.drawable.ic_top_default));
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView tNameTxt, tIdTxt, tStateTxt, warningTxt, descTxt;
		View extendsBtn;
	}
}
