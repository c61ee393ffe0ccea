/*
 * Binds group-buy ticket JSON objects to list rows: a name, a total price, a status line with a
 * date chosen from "pt" and "s", and an image that opens a full view when tapped. It reads the
 * caller's list directly, so the owning fragment appends to that list and calls
 * notifyDataSetChanged. getView reuses row views through a ViewHolder kept in each row's tag.
 */
package com.garravio.brinotra.user.groupon;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.GrouponStatusUtil;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONObject;

public class MyGrouponTicketsListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private List<JSONObject> list;
	private ImageLoader mImageLoader;
	private GrouponStatusUtil util;
	/**
	 * Kept from the constructor; the two fragments in this package pass 2 and 3.
	 */
	private int ticketsTap;

	public MyGrouponTicketsListAdapter(Context context,
			List<JSONObject> list, int ticketsTap) {
		this.ticketsTap = ticketsTap;
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		// One image loader from DownImage serves every row's image request.
		this.mImageLoader = DownImage.getInstance(context).getImageLoader();
		this.util = new GrouponStatusUtil(context);
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int location) {
		return this.list.get(location);
	}

	@Override
	public long getItemId(int position) {
		// Ids are simply positions, so they change as rows shift.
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
			convertView = this.mInflater.inflate(
					R.layout.my_groupon_tickets_list_item, null);
			mViewHolder.img = (NetworkImageView) convertView
					.findViewById(R.id.img);
			mViewHolder.name = (TextView) convertView.findViewById(R.id.name);
			mViewHolder.price = (TextView) convertView.findViewById(R.id.price);
			mViewHolder.time = (TextView) convertView.findViewById(R.id.time);
			mViewHolder.status = (TextView) convertView
					.findViewById(R.id.status);
			convertView.setTag(mViewHolder);
		}
		// optString and optInt return an empty string or 0 for a missing key, so a missing field
		// shows as blank or falls through the pt and s checks.
		JSONObject jsonObject = list.get(position);
		mViewHolder.name.setText(jsonObject.optString("t"));
		mViewHolder.price
				.setText(context
						.getResources()
						.getString(
								R.string.my_groupon_tickets_list_adapter_total_price)
						+ jsonObject.optString("gp"));
		int pt = jsonObject.optInt("pt");
		int s = jsonObject.optInt("s");
		String pn = jsonObject.optString("pn");
		String sn = jsonObject.optString("sn");
		String et = jsonObject.optString("et");
		// pt 1 to 3 take precedence over s: the status shows "pn" in the highlight color, and the
		// date comes from "rat" when pt is 1 and from "rst" when pt is 2 or 3.
		if (pt == 1 || pt == 2 || pt == 3) {
			mViewHolder.status.setText(pn);
			mViewHolder.status.setTextColor(context.getResources().getColor(
					R.color.text_df380f));
			if (pt == 1) {
				mViewHolder.time
						.setText(context
								.getResources()
								.getString(
										R.string.my_groupon_tickets_list_adapter_apply_refund_time)
								+ Common.formatDateTime(
										jsonObject.optString("rat"),
										"yyyy.MM.dd"));
			} else if (pt == 2) {
				mViewHolder.time
						.setText(context
								.getResources()
								.getString(
										R.string.my_groupon_tickets_list_adapter_refund_time)
								+ Common.formatDateTime(
										jsonObject.optString("rst"),
										"yyyy.MM.dd"));
			} else {
				mViewHolder.time
						.setText(context
								.getResources()
								.getString(
										R.string.my_groupon_tickets_list_adapter_refund_time)
								+ Common.formatDateTime(
										jsonObject.optString("rst"),
										"yyyy.MM.dd"));
			}
		} else if (pt == 0) {
			// With pt 0, s chooses the status color and the date: 1 shows "et" in dark grey, 2
			// shows "ut" in the highlight color, and -1 shows "et" in the lightest grey.
			mViewHolder.status.setText(jsonObject.optString("sn"));
			if (s == 1) {
				mViewHolder.status.setTextColor(context.getResources().getColor(R.color.dark_grey_text));
				mViewHolder.time.setText(context
						.getResources()
						.getString(
								R.string.my_groupon_tickets_list_adapter_validity_period
						)
						+ Common.formatDateTime(
						jsonObject.optString("et"),
						"yyyy.MM.dd"));
			} else if (s == 2) {
				mViewHolder.time
						.setText(context
								.getResources()
								.getString(
										R.string.my_groupon_tickets_list_adapter_use_time)
								+ Common.formatDateTime(
										jsonObject.optString("ut"),
										"yyyy.MM.dd"));
				mViewHolder.status.setTextColor(context.getResources().getColor(R.color.text_df380f));
			} else if (s == -1) {
				mViewHolder.status.setTextColor(context.getResources().getColor(R.color.ultra_light_grey_text));
				mViewHolder.time
						.setText(context
								.getResources()
								.getString(
										R.string.my_groupon_tickets_list_adapter_validity_period)
								+ Common.formatDateTime(
										jsonObject.optString("et"),
										"yyyy.MM.dd"));
			}
		}
		String imgURL = jsonObject.optString("p");
		// The URL is stored in the image view's tag, so the click handler reads the URL of the
		// item currently bound even after the row is recycled.
		mViewHolder.img.setTag(imgURL);
		DownImage.getInstance(context).batchDownloadImg(mImageLoader,
				mViewHolder.img, imgURL,
				121, 66);
		// A new listener is set on each bind, replacing the one left from the row's previous item.
		mViewHolder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The context is cast to Activity here, so the adapter must be built with an
				// Activity context, as both fragments do; the action is logged under that
				// activity's class name before the photo viewer opens.
				Common.uploadBehavior(context, UserActions.UserActionEnum.ShowBigPicAdd,
						((Activity) context).getLocalClassName());
				DownImage.getInstance(context).viewPhotos(v.getTag());
			}
		});
		return convertView;
	}

	/**
	 * Holds the row's child views in the row's tag, so findViewById runs once per inflated row.
	 */
	class ViewHolder {
		NetworkImageView img;
		TextView name;
		TextView price;
		TextView time;
		TextView status;
	}

}
