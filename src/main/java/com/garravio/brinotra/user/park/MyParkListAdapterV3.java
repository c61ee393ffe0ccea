/*
 * Binds MessageItem entries holding parking-record JSON to rows wrapped in a SlideView, so each
 * row can slide to expose a delete area. getView builds or reuses the wrapper, closes it, and
 * stores it back on the item so the delete callback can animate that exact view. Taps on the
 * delete area carry the row position in the view tag and are passed to OnDeleteItem; slide events
 * go to the listener given by the caller.
 */
package com.garravio.brinotra.user.park;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.entity.MessageItem;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.SlideView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is itself the click listener for every row's delete area.
 */
public class MyParkListAdapterV3 extends BaseAdapter implements View.OnClickListener {
	private LayoutInflater mInflater;
	private Context context;
	private List<MessageItem> list;
	private OnDeleteItem onDeleteItem;
	private SlideView.OnSlideListener onSlider;

	public MyParkListAdapterV3(Context context, List<MessageItem> list, SlideView.OnSlideListener onSlider,
			OnDeleteItem onDeleteItem) {
		this.onDeleteItem = onDeleteItem;
		this.onSlider = onSlider;
		this.context = context;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The recycled view is cast before the null check; if convertView is null, the new
		// SlideView created below replaces it.
		SlideView slideView = (SlideView) convertView;
		ViewHolder mHolder;
		if (convertView == null || convertView.getTag() == null) {
			View itemView = mInflater.inflate(R.layout.my_parking_list_tiem_v3, null);
			slideView = new SlideView(context);
			slideView.setContentView(itemView);
			slideView.setOnSlideListener(onSlider);
			mHolder = new ViewHolder(slideView);
			// The holder sits on the SlideView, not the inner layout, so the tag check above finds
			// it on reuse.
			slideView.setTag(mHolder);

		} else {
			mHolder = (ViewHolder) slideView.getTag();
		}
		try {
			// The content is given Common.getWidth(context) as its width, with the delete area
			// beside it.
			mHolder.parkLin.setLayoutParams(new LinearLayout.LayoutParams(Common.getWidth(context),
					LinearLayout.LayoutParams.WRAP_CONTENT));
			MessageItem item = list.get(position);
			// Each bind points the item at its current view and closes it, so a recycled row never
			// appears already slid open.
			item.slideView = slideView;
			item.slideView.shrink();
			// Position is re-tagged on every bind because recycled rows change positions.
			mHolder.del.setTag(position);
			mHolder.del.setOnClickListener(this);
			JSONObject model = item.jsonObject;
			mHolder.parkName.setText(model.getString("n"));
			String strAddress = model.getString("a");
			if (strAddress == null || "null".equals(strAddress) || strAddress.equals("")) {
				mHolder.parkAddress.setVisibility(View.GONE);
			} else {
				mHolder.parkAddress.setVisibility(View.VISIBLE);
				mHolder.parkAddress.setText(strAddress);
			}
			// The time line shows "curt" formatted to the minute after the arrival-time label.
			mHolder.parkTime.setText(context.getResources().getString(
					R.string.my_park_list_adapter_v3_approach_time)
					+ Common.formatDateTime(model.getString("curt"), "yyyy-MM-dd HH:mm"));
			// The space-number line is hidden when "pno" is empty or the text "null".
			if (TextUtils.isEmpty(model.getString("pno")) || model.getString("pno").equals("null")) {
				mHolder.parkInfo.setVisibility(View.GONE);
			} else {
				mHolder.parkInfo.setVisibility(View.VISIBLE);
				mHolder.parkInfo.setText(context.getResources().getString(
						R.string.my_park_list_adapter_v3_car_position_info)
						+ model.getString("pno"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return slideView;
	}

	@Override
	public void onClick(View v) {
		// Views without a tag are ignored; otherwise the tag is the position set in getView.
		if (v.getTag() != null) {
			int position = (Integer) v.getTag();
			MessageItem item = list.get(position);
			// Passes the item's stored SlideView, which deleteAnimation then animates out.
			onDeleteItem.onDeleteItem(item.slideView, position);
		}
	}

	private class ViewHolder {
		public TextView parkName;
		public TextView parkAddress;
		public TextView parkTime;
		public TextView parkInfo;
		public LinearLayout parkLin;
		public RelativeLayout del;

		ViewHolder(View view) {
			parkName = (TextView) view.findViewById(R.id.park_name);
			parkAddress = (TextView) view.findViewById(R.id.park_address);
			parkTime = (TextView) view.findViewById(R.id.park_time);
			parkInfo = (TextView) view.findViewById(R.id.park_info);
			parkLin = (LinearLayout) view.findViewById(R.id.park_lin);
			del = (RelativeLayout) view.findViewById(R.id.holder);
		}
	}

	/**
	 * Callback for a tapped delete area, given the row view and its list position.
	 */
	public interface OnDeleteItem {
		void onDeleteItem(View view, int position);
	}

}
