/*
 * Binds a list of order JSON objects to rows of R.layout.my_sale_item in a ListView. getView
 * reuses a row's ViewHolder when the recycled view carries one. It then fills the text fields from
 * the row's JSON, picks the status text, color and time line from the "pay" and "s" integers, and
 * starts an image load for the "p" URL. The list passed in is held by reference, so the owner
 * edits it and calls notifyDataSetChanged to redraw. The static getTimeDifference stands apart
 * from row binding and formats the gap between two timestamps.
 */
package com.garravio.brinotra.user.sale;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的特卖
 */
public class MySaleAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<JSONObject> list;
	private Context context;
	private ImageLoader mImageLoader;
	private int tag;

	/**
	 * The image loader is fetched once here and shared by every row; the context must be an
	 * Activity, because the image click handler casts it.
	 */
	public MySaleAdapter(Context context, List<JSONObject> list, int tag) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.tag = tag;
		mImageLoader = DownImage.getInstance(context).getImageLoader();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		// A view without a tag is treated as a fresh one, so it is inflated anew rather than cast.
		if (convertView == null || convertView.getTag() == null) {
			mViewHolder = new ViewHolder();
			// Inflating with a null parent means the item's root layout params are not resolved
			// against the list.
			convertView = mInflater.inflate(R.layout.my_sale_item, null);
			mViewHolder.img = (NetworkImageView) convertView
					.findViewById(R.id.img);

			mViewHolder.right = (ImageView) convertView
					.findViewById(R.id.right);

			mViewHolder.name = (TextView) convertView.findViewById(R.id.name);

			mViewHolder.number = (TextView) convertView
					.findViewById(R.id.number);

			mViewHolder.price = (TextView) convertView.findViewById(R.id.price);

			mViewHolder.time = (TextView) convertView.findViewById(R.id.time);

			mViewHolder.status = (TextView) convertView
					.findViewById(R.id.status);

			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		JSONObject jsonObject = list.get(position);
		mViewHolder.name.setText(jsonObject.optString("n"));
		mViewHolder.number.setText(context.getResources().getString(R.string.my_sale_adapter_numbers)
				+ jsonObject.optString("c"));
		mViewHolder.price.setText(context.getResources().getString(R.string.my_sale_adapter_total_price)
				+ jsonObject.optString("tp") +context.getResources().getString(R.string.my_sale_adapter_yuan));
		// optInt returns 0 for a missing key, so a row without "pay" falls into the pay == 0
		// branch below.
		int s = jsonObject.optInt("s");
		int pay = jsonObject.optInt("pay");
		String sn = jsonObject.optString("sn");
		// "sn" is set first so that any pay or s value not matched below still shows the server's
		// text.
		mViewHolder.status.setText(sn);
		// Only pay == 1 hides the time field; the pay == 0 branch makes it visible again, so a
		// recycled row shows its time.
		if (pay == 1) {
			mViewHolder.status.setText(context.getResources().getString(R.string.my_sale_adapter_paying));
			mViewHolder.status.setTextColor(context.getResources().getColor(R.color.light_grey_text));
			mViewHolder.time.setVisibility(View.GONE);
		} else if (pay == 0) {
			mViewHolder.time.setVisibility(View.VISIBLE);
			// Each s case sets both the color and the time line; "ept", "pt", "rat" and "rst" go
			// through Common.formatDateTime with "yyyy-MM-dd", while "pwt" for s == 1 is appended
			// as received.
			if (s == -1) {
				mViewHolder.time.setText(context.getResources().getString(R.string.my_sale_adapter_remain_pay_time)
						+ Common.formatDateTime(
								jsonObject.optString("ept"), "yyyy-MM-dd"));
				mViewHolder.status.setTextColor(context.getResources().getColor(R.color.light_grey_text));
			} else if (s == -2) { // 1 可支付 2
									// 已支付 3 已申请退款 4 已退款
				mViewHolder.status.setTextColor(context.getResources().getColor(R.color.light_grey_text));
				mViewHolder.time.setText(context.getResources().getString(R.string.my_sale_adapter_fifteen_minutes_not_pay));
			} else if (s == 1) {
				mViewHolder.status.setTextColor(context.getResources().getColor(R.color.green_text));
				mViewHolder.time.setText(context.getResources().getString(R.string.my_sale_adapter_remain_pay_time)
						+ jsonObject.optString("pwt"));
			} else if (s == 2) {
				mViewHolder.status.setTextColor(context.getResources().getColor(R.color.light_grey_text));
				mViewHolder.time.setText(context.getResources().getString(R.string.my_sale_adapter_pay_date)
						+ Common.formatDateTime(
								jsonObject.optString("pt"), "yyyy-MM-dd"));
			} else if (s == 3) {
				// A literal color is parsed here rather than read from a resource.
				mViewHolder.status.setTextColor(Color.parseColor("#DF380F"));
				mViewHolder.time.setText(context.getResources().getString(R.string.my_sale_adapter_refund_apply_date)
						+ Common.formatDateTime(
								jsonObject.optString("rat"), "yyyy-MM-dd"));
			} else if (s == 4) {
				mViewHolder.status.setTextColor(context.getResources().getColor(R.color.light_grey_text));
				mViewHolder.time.setText(context.getResources().getString(R.string.my_sale_adapter_refund_date)
						+ Common.formatDateTime(
								jsonObject.optString("rst"), "yyyy-MM-dd"));
			}
		}
		String imgURL = jsonObject.optString("p");
		// The URL is stored as the image's tag so that the click handler reads it back from
		// v.getTag(), which always matches the row currently bound to this recycled view.
		mViewHolder.img.setTag(imgURL);
		// 120 and 80 are passed as raw numbers here, while MySaleAdapterV2 first converts them
		// with Common.dip2px.
		DownImage.getInstance(context).batchDownloadImg(mImageLoader, mViewHolder.img, imgURL, 120, 80);

		// A new listener replaces the previous one on each bind; it logs the ShowBigPicAdd action
		// with the activity's local class name before opening the photo viewer.
		mViewHolder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.uploadBehavior(context,
						UserActions.UserActionEnum.ShowBigPicAdd,
						((Activity) context).getLocalClassName());
				DownImage.getInstance(context).viewPhotos(v.getTag());
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's child views so that findViewById runs only when a row is inflated.
	 */
	class ViewHolder {
		NetworkImageView img;
		ImageView right;
		TextView name;
		TextView number;
		TextView price;
		TextView time;
		TextView status;
	}

	/**
	 * Parses both strings with "yyyy-MM-dd HH:mm:ss" and splits endDate minus beginDate into days,
	 * hours, minutes and seconds. It returns only the minutes and seconds. If either string fails
	 * to parse, the catch block runs and the method returns the empty string.
	 */
	public static String getTimeDifference(String beginDate, String endDate,
			Context context) {
		String str = "";
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date now = df.parse(endDate);
			Date date = df.parse(beginDate);
			long l = now.getTime() - date.getTime();
			// Each unit subtracts the larger units already taken: a gap of 90,061,000 ms gives day
			// 1, hour 25 − 24 = 1, min 1501 − 1440 − 60 = 1 and s 90061 − 86400 − 3600 − 60 = 1.
			long day = l / (24 * 60 * 60 * 1000);
			long hour = (l / (60 * 60 * 1000) - day * 24);
			long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60);
			long s = (l / 1000 - day * 24 * 60 * 60 - hour * 60 * 60
					- min * 60);
			Common.println(day + "天" + hour + "小时" + min + "分" + s + "秒:::"
					+ beginDate + "::::" + endDate);
			// Day and hour are dropped, so that gap yields "1" + minutes string + "1" + seconds
			// string; if endDate is before beginDate, division truncates toward zero and every
			// part comes out negative.
			str = min + context.getResources().getString(R.string.my_sale_adapter_minutes) + s + context.getResources().getString(R.string.my_sale_adapter_seconds);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return str;
	}
}
