/*
 * Binds a list of JSONObject rows to a list view, one item per row showing the "st" text, the "pc"
 * text followed by a per-person suffix, a wait count and a check image that appears only when
 * "isSelect" is true. Item views are recycled through a ViewHolder kept as the view's tag. The
 * list is held by reference, so edits to its rows show on the next redraw.
 */
package com.garravio.brinotra.food;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 桌位列表适配器
 */

public class FoodCollarNumberDeskAdapterV2 extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Shared with the caller, not copied; getCount, getItem and getView all read it directly.
	 */
	private List<JSONObject> list;
	private Context mContext;

	public FoodCollarNumberDeskAdapterV2(Context context, List<JSONObject> ls) {
		list = ls;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;

		// A recycled view without a holder tag is inflated afresh instead of being cast, which
		// would fail on a null tag.
		if (convertView == null || convertView.getTag() == null) {
			viewholder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.food_collar_number_desk_item_v2, null);
			viewholder.foodTicketRal = (View) convertView.findViewById(R.id.food_ticket_ral);
			viewholder.foodSitType = (TextView) convertView.findViewById(R.id.food_sittype_v2);
			viewholder.foodPercapacity = (TextView) convertView.findViewById(R.id.food_percapacity_v2);
			viewholder.foodWaitNumber = (TextView) convertView.findViewById(R.id.food_waitnumber_v2);
			viewholder.check = (ImageView) convertView.findViewById(R.id.check);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		JSONObject object = list.get(position);
		// optBoolean gives false when the key is missing, so such rows show no check mark.
		boolean isSelect = object.optBoolean("isSelect");
		// Both branches set visibility because a recycled view still carries the previous row's
		// state.
		if(isSelect){
			viewholder.check.setVisibility(View.VISIBLE);
		}else{
			viewholder.check.setVisibility(View.GONE);
		}
		viewholder.foodSitType.setText(object.optString("st"));
		viewholder.foodPercapacity.setText(object.optString("pc")+mContext.getResources().getString(R.string.food_collar_number_desk_item_v2_person));

		// A missing or non-numeric "wc" falls back to 0; for example wc 3 shows "3", while 0 or
		// below shows the nobody-waiting string.
		int wc=object.optInt("wc", 0);
		if(wc>0){
			viewholder.foodWaitNumber.setText(""+wc);
		}else{
			viewholder.foodWaitNumber.setText(R.string.food_collar_number_desk_item_v2_nobody_waiting);
		}
		return convertView;
	}

	public final class ViewHolder {
		private View foodTicketRal;
		private TextView foodSitType;
		private TextView foodPercapacity;
		private TextView foodWaitNumber;
		private ImageView check;
	}
}
