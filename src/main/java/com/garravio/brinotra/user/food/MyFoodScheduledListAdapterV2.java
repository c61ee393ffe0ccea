/*
 * Adapts a list of booking JSON objects into rows showing shop name, time, seat and party size,
 * and a status chosen from the integer "s". Each bind builds a fresh JSON object with sid, bid,
 * shopName and an integer "tag", and hangs it on both the cancel and modify buttons, whose clicks
 * go to the listener passed into the constructor. Taps on the shop name come back to this
 * adapter's own onClick. It reads the bid stored as that view's tag and opens the booking details
 * screen for a result, so the context must be an Activity.
 */
package com.garravio.brinotra.user.food;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**   
 * 我的预定列表适配器V2<br>    
 */ 

public class MyFoodScheduledListAdapterV2 extends BaseAdapter implements View.OnClickListener {

	/**
	 * Held by reference, so the caller's later changes to this list are what getCount and getView
	 * see.
	 */
	private List<JSONObject> list;
	private LayoutInflater mInflater;
	/**
	 * Shared by the cancel and modify buttons of every row; it is the only way this adapter
	 * reports those taps.
	 */
	private View.OnClickListener cancelClickListener;
	/**
	 * Used for resources, and cast to Activity in onClick to start the details screen and to name
	 * the calling screen.
	 */
	private Context context;

	/**
	 * 初始化<br>
	 */
	public MyFoodScheduledListAdapterV2(Context context, List<JSONObject> list,View.OnClickListener cancelClickListener) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.cancelClickListener = cancelClickListener;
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
		// The id is just the row position, so it does not stay with a booking when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// A new row is inflated and its child views are cached in a holder set as the view tag. A
		// reused row takes its holder back from that tag, so the listeners wired here are set once
		// per row view, not on every bind.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_food_scheduled_list_item_v2, null);
			convertView.setTag(mHolder);
			mHolder.shopName = (TextView) convertView.findViewById(R.id.shop_name);
			mHolder.time = (TextView) convertView.findViewById(R.id.time);
			mHolder.sit = (TextView) convertView.findViewById(R.id.sit);
			mHolder.status = (TextView) convertView.findViewById(R.id.status);
			mHolder.cancel = (TextView) convertView.findViewById(R.id.cancel);
			mHolder.modify = (TextView) convertView.findViewById(R.id.modify);
			mHolder.statusImg = (ImageView) convertView.findViewById(R.id.status_img);
			
			// The cancel and modify buttons share one outside listener; it picks its action from
			// the "tag" value in the booking data set below as the view tag, not from the view id.
			mHolder.cancel.setOnClickListener(cancelClickListener);
			mHolder.modify.setOnClickListener(cancelClickListener);
			mHolder.shopName.setOnClickListener(this);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		
		JSONObject jsonObject = list.get(position);
		mHolder.shopName.setText(jsonObject.optString("sn"));
		// The bid goes on the shop-name view as a boxed Integer; onClick turns it back with
		// toString and parseInt, for example 42 to "42" to 42.
		mHolder.shopName.setTag(jsonObject.optInt("bid"));
		mHolder.time.setText(Common.formatDateTime(jsonObject.optString("ot"), "yyyy.MM.dd HH:mm"));
		// Joins seat name and party count with two spaces and a unit string, for example sitn "A3"
		// and pc "4" give "A3  4" followed by the unit.
		mHolder.sit.setText(jsonObject.optString("sitn") + "  " + jsonObject.optString("pc") + context.getResources().getString(R.string.my_food_scheduled_list_item_v2_customers_unit));
		
		// optInt gives 0 when "s" is absent or not a number, so such a row is shown as waiting for
		// confirmation.
		int s = jsonObject.optInt("s");
		
		
		// A new object on each bind, so each row's buttons carry that row's own ids rather than
		// one shared, reused object.
		JSONObject jo = new JSONObject();//用于修改参数传递
		
		try {
			jo.put("sid", jsonObject.optInt("sid"));
			jo.put("bid", jsonObject.optInt("bid"));
			jo.put("shopName", jsonObject.optString("sn"));
			
			// Statuses 3 and -2 set tag 0 and show modify; the other five set tag 1 and hide
			// modify. An s outside these seven values puts no tag, so optInt below reads 0 and
			// cancel is hidden.
			if (s == 0) {				//等待确认
				mHolder.status.setText(R.string.my_food_scheduled_list_item_v2_waiting_for_confirm);
				mHolder.modify.setVisibility(View.GONE);
				mHolder.statusImg.setImageResource(R.drawable.ic_book_wait);
				jo.put("tag", 1);
			} else if (s == 1) {		//预定成功
				mHolder.status.setText(R.string.my_food_scheduled_list_item_v2_book_succeed);
				mHolder.modify.setVisibility(View.GONE);
				mHolder.statusImg.setImageResource(R.drawable.ic_book_success);
				jo.put("tag", 1);
			} else if (s == 2) {		//已到店
				mHolder.status.setText(R.string.my_food_scheduled_list_item_v2_arrived);
				mHolder.modify.setVisibility(View.GONE);
				mHolder.statusImg.setImageResource(R.drawable.ic_book_success_grey);
				jo.put("tag", 1);
			} else if (s == 3) {		//未准时到店
				mHolder.status.setText(R.string.my_food_scheduled_list_item_v2_did_not_arrivec_on_time);
				mHolder.modify.setVisibility(View.VISIBLE);
				mHolder.statusImg.setImageResource(R.drawable.ic_book_error);
				jo.put("tag", 0);
			} else if (s == -1) {		//已取消
				mHolder.status.setText(R.string.my_food_scheduled_list_item_v2_canceled);
				mHolder.modify.setVisibility(View.GONE);
				mHolder.statusImg.setImageResource(R.drawable.ic_book_error);
				jo.put("tag", 1);
			} else if (s == -2) {		//预定失败
				mHolder.status.setText(R.string.my_food_scheduled_list_item_v2_book_failed);
				mHolder.modify.setVisibility(View.VISIBLE);
				mHolder.statusImg.setImageResource(R.drawable.ic_book_error);
				jo.put("tag", 0);
			} else if (s == -3) {		//已过期
				mHolder.status.setText(R.string.my_food_scheduled_list_item_v2_overdue);
				mHolder.modify.setVisibility(View.GONE);
				mHolder.statusImg.setImageResource(R.drawable.ic_book_error);
				jo.put("tag", 1);
			}
			
			
			// The listener books again on tag 0 whichever button was tapped, so cancel is shown
			// only where the tag means cancel.
			mHolder.cancel.setVisibility(jo.optInt("tag") == 1 ? View.VISIBLE : View.GONE);
			// The same object is the tag of both buttons, so the listener receives identical data
			// whichever one is tapped.
			mHolder.cancel.setTag(jo);
			mHolder.modify.setTag(jo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	
		return convertView;
	}

	class ViewHolder {
		TextView shopName, time, sit,status;
		TextView cancel,modify;
		ImageView statusImg;
	}
	
	@Override
	public void onClick(View v) {
		// For the tel id the view's tag is taken as the number to call, and the call is logged
		// first with the calling screen's class name.
		if(v.getId() == R.id.tel){
			if(v.getTag() != null){
				Common.uploadBehavior(context, UserActions.UserActionEnum.PhoneCall, ((Activity)context).getLocalClassName());
				Common.callPhone(v.getTag().toString(),context);
			}
		}else if(v.getId() == R.id.shop_name){
			// A null tag means no bid was bound to the view, so nothing opens.
			if(v.getTag() != null){
				final Intent intent = new Intent(context, MyFoodScheduledDetailsActivityV2.class);
				intent.putExtra("bid", Integer.parseInt(v.getTag().toString()));
				((Activity)context).startActivityForResult(intent, MyFoodScheduledDetailsActivityV2.SCHEDULED_DETAILS);
			}
		}
	}
}
