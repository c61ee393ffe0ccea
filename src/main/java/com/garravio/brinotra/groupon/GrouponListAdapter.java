/*
 * Binds a list of deal JSON objects to rows showing an image, name, group price, discount, market
 * price and, for some items, a countdown. getView picks which widgets to show from Common.getMid,
 * the row's flags and the adapter's own flag. setTimerShowContent turns the row's time strings
 * into countdown text. start runs a Handler task that calls notifyDataSetChanged every second, so
 * each redraw recomputes the timers from the shared cur field, and stop cancels that task.
 */
package com.garravio.brinotra.groupon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public class GrouponListAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	private ArrayList<JSONObject> arrayList;

	private ImageLoader imageLoader;

	/**
	 * When false, row 0 shows the entrance image if Common.getMid returns "46". Callers pass their
	 * show flag here.
	 */
	private boolean isBerserkActivities = false; //爆款活动

	/**
	 * Leaves every field unset, so getCount and getView cannot work on an instance built this way.
	 */
	public GrouponListAdapter() {
	}

	public GrouponListAdapter(Context context, ArrayList<JSONObject> arrayList,
			boolean isBerserkActivities) {
		this.context = context;
		// The caller's list is kept by reference, so rows reflect whatever that same list object
		// holds.
		this.arrayList = arrayList;
		inflater = LayoutInflater.from(context);
		imageLoader = DownImage.getInstance(context).getImageLoader();

		this.isBerserkActivities = isBerserkActivities;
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
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// Views are reused only when they carry a ViewHolder tag, so untagged recycled views are
		// inflated again.
		if (convertView == null || convertView.getTag() == null) {
			viewHolder = new ViewHolder();

			convertView = inflater.inflate(
					R.layout.groupon_list_item_v2, null);
			viewHolder.leftImage = (NetworkImageView) convertView
					.findViewById(R.id.groupon_list_item_v2_left_img);
			viewHolder.leftIcon = (TextView) convertView
					.findViewById(R.id.groupon_list_item_v2_left_icon);
			viewHolder.nameText = (TextView) convertView
					.findViewById(R.id.groupon_list_item_v2_groupon_name_text);
			viewHolder.curPriceText = (TextView) convertView
					.findViewById(R.id.groupon_list_item_v2_cur_price_text);
			viewHolder.discountText = (TextView) convertView
					.findViewById(R.id.groupon_list_item_v2_discount_text);
			viewHolder.commonMarketPriceText = (TextView) convertView
					.findViewById(R.id.groupon_list_item_v2_commmon_market_price_text);
			viewHolder.commonTimer = (TextView) convertView
					.findViewById(R.id.groupon_list_item_v2_timer);
			viewHolder.commonBoughtCount = (TextView) convertView
					.findViewById(R.id.groupon_list_item_v2_commmon_bought_count_text);
			viewHolder.guangGuMarketPriceText = (TextView) convertView
					.findViewById(R.id.groupon_list_item_v2_guanggu_market_price_text);
			viewHolder.guangGuHot = (TextView) convertView
					.findViewById(R.id.groupon_list_item_v2_guanggu_right_hot);
			viewHolder.tjdycBerserkActivitiesEntrance = (ImageView) convertView
					.findViewById(R.id.tjdyc_berserk_activities_entrance);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		JSONObject jsonObject = arrayList.get(position);

		if (Common.getMid(context).equals("46")) {
			// Only row 0 can show the entrance. Because it is hidden on every other row, a
			// recycled view never carries it over.
			if(!isBerserkActivities && position == 0){
				viewHolder.tjdycBerserkActivitiesEntrance
						.setVisibility(View.VISIBLE);
				viewHolder.tjdycBerserkActivitiesEntrance
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context,
										GrouponListActivity.class);
								intent.putExtra("iba", true);
								context.startActivity(intent);
							}
						});
			}else{
				viewHolder.tjdycBerserkActivitiesEntrance
				.setVisibility(View.GONE);
			}
		}else{
			viewHolder.tjdycBerserkActivitiesEntrance.setVisibility(View.GONE);
		}

		// optString returns an empty string for a missing "p", which falls through to the default
		// head drawable.
		String imgUrl = jsonObject.optString("p");
		if (imgUrl != null && !TextUtils.isEmpty(imgUrl)) {
			DownImage.getInstance(context).batchDownloadImg(imageLoader,
					viewHolder.leftImage, imgUrl, 115,
					110);
		} else {
			viewHolder.leftImage.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.ic_brinotra_head));
		}

		// These times are parsed later as "yyyy-MM-dd HH:mm:ss". Unparsable values become 0
		// millis.
		String curTime = jsonObject.optString("ct");
		String startTime = jsonObject.optString("st");
		String endTime = jsonObject.optString("et");
		int rc = jsonObject.optInt("rc");
		int bc = jsonObject.optInt("bc");
		// Only the value 1 counts as true. A missing key reads as 0, so it is false.
		boolean isMS = jsonObject.optInt("ms") == 1 ? true : false;
		boolean isR = jsonObject.optInt("r") == 1 ? true : false;

		// When Common.getMid returns "47", the alternate market price and hot label are shown, and
		// the timer and bought count are hidden.
		if (Common.getMid(context).equals("47")) {
			viewHolder.commonMarketPriceText.setVisibility(View.GONE);
			viewHolder.commonTimer.setVisibility(View.GONE);
			viewHolder.commonBoughtCount.setVisibility(View.INVISIBLE);
			viewHolder.guangGuMarketPriceText.setVisibility(View.VISIBLE);
			viewHolder.guangGuHot.setVisibility(View.VISIBLE);
		} else {
			viewHolder.guangGuMarketPriceText.setVisibility(View.GONE);
			viewHolder.guangGuHot.setVisibility(View.GONE);
			viewHolder.commonMarketPriceText.setVisibility(View.VISIBLE);
			// The bought count is INVISIBLE rather than GONE when it is 0 or below, so it still
			// takes up its space.
			if (bc > 0) {
				viewHolder.commonBoughtCount.setVisibility(View.VISIBLE);
				viewHolder.commonBoughtCount.setText(bc
						+ context.getResources().getString(
								R.string.groupon_listadapter_groupon_person));
			} else {
				viewHolder.commonBoughtCount.setVisibility(View.INVISIBLE);
			}
			// When "ms" is 1, the row gets the timer with a partly transparent background (alpha
			// 175 of 255) and the seckill corner icon.
			if (isMS) {
				viewHolder.commonTimer.setVisibility(View.VISIBLE);
				viewHolder.commonTimer.getBackground().setAlpha(175);
				setTimerShowContent(viewHolder.commonTimer, rc, curTime,
						startTime, endTime);
				viewHolder.leftIcon.setVisibility(View.VISIBLE);
				viewHolder.leftIcon.setBackground(context.getResources()
						.getDrawable(R.drawable.ic_seckill));
			} else {
				viewHolder.commonTimer.setVisibility(View.GONE);
				// When "ms" is not 1, "r" equal to 1 hides the corner icon. Any other value shows
				// the nobespeak icon.
				if (isR) {
					viewHolder.leftIcon.setVisibility(View.GONE);
				} else {
					viewHolder.leftIcon.setBackground(context.getResources()
							.getDrawable(R.drawable.ic_nobespeak));
					viewHolder.leftIcon.setVisibility(View.VISIBLE);
				}
			}
		}

		viewHolder.nameText.setText(jsonObject.optString("n"));

		double originalPrice = jsonObject.optDouble("op");
		double groupPrice = jsonObject.optDouble("gp");
		double temp = (groupPrice / originalPrice);
		// The ratio is truncated to a whole percent and then divided by ten. For example, gp 75
		// and op 100 give 0.75, then 75, then 7.5. A missing "op" or "gp" reads as NaN, and
		// casting NaN to int gives 0, so the discount shows 0.0.
		float discount = (int) (temp * 100) / 10.0F;
		viewHolder.curPriceText.setText("￥" + groupPrice);
		viewHolder.discountText.setText(discount
				+ context.getResources().getString(
						R.string.groupon_listadapter_discount));

		viewHolder.commonMarketPriceText.setText("￥" + originalPrice);
		// Strikes through the original price. setFlags replaces the paint's other flags as well.
		viewHolder.commonMarketPriceText.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG);

		viewHolder.guangGuMarketPriceText.setText("￥" + originalPrice);
		viewHolder.guangGuMarketPriceText.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG);

		return convertView;
	}

	/**
	 * Caches the row's child views so that recycled rows skip findViewById.
	 */
	private class ViewHolder {
		NetworkImageView leftImage; // 左边图标
		TextView leftIcon; // 左边角标
		TextView nameText; // 活动名称
		TextView curPriceText; // 当前价
		TextView discountText; // 打折
		/* 普通 */
		TextView commonMarketPriceText; // 原价
		TextView commonTimer; // 定时
		TextView commonBoughtCount; // 已购人数

		TextView guangGuMarketPriceText; // 原价
		TextView guangGuHot; // 热门

		ImageView tjdycBerserkActivitiesEntrance; // 爆款活动
	}

	private void setTimerShowContent(TextView timer, int respondCount,
			String curTime, String startTime, String endTime) {
		long ct = System.currentTimeMillis();
		setCur(ct);
		// The row's server time "ct" is advanced by the time elapsed since cur was first set. For
		// example, if ct parses to 10:00:00 and 3000 ms have passed since the first timer render,
		// ct becomes 10:00:03.
		ct = transferToMillis(curTime) + System.currentTimeMillis() - cur;
		long st = transferToMillis(startTime);
		long et = transferToMillis(endTime);

		String result = null;
		// Before the start time, the timer counts down to the start.
		if (compare(ct, st) < 0) {
			long diff = (st - ct) / 1000;
			// For an hour or more (diff of 3600 s or more), it shows a today, tomorrow or date
			// label instead of a countdown.
			if (diff / 60 >= 60) {
				if (Common.checkDataIsToday(startTime)) {
					result = context.getResources().getString(
							R.string.groupon_listadapter_today)
							+ Common.formatDateTime(startTime, "HH:mm")
							+ context
									.getResources()
									.getString(
											R.string.groupon_listadapter_start_buy);
				} else if (Common.checkDataIsTomorrow(startTime)) {
					result = context.getResources().getString(
							R.string.groupon_listadapter_tomorrow)
							+ Common.formatDateTime(startTime, "HH:mm")
							+ context
									.getResources()
									.getString(
											R.string.groupon_listadapter_start_buy);
				} else {
					result = Common.formatDateTime(startTime, "yyyy-MM-dd")
							+ context
									.getResources()
									.getString(
											R.string.groupon_listadapter_start_buy);
				}
			} else {
				// Under an hour it shows minutes and seconds. For example, 125 s gives "02:05".
				long diff1 = diff % 3600 / 60;
				long diff2 = diff % 60;
				String text1 = null;
				String text2 = null;
				if (diff1 < 10 && diff1 >= 0) {
					text1 = "0" + diff1;
				} else {
					text1 = "" + diff1;
				}

				if (diff2 < 10 && diff2 >= 0) {
					text2 = "0" + diff2;
				} else {
					text2 = "" + diff2;
				}
				result = context.getResources().getString(
						R.string.groupon_listadapter_distance_start)
						+ text1 + ":" + text2;
			}
		} else if (compare(ct, st) >= 0 && compare(ct, et) < 0) {
			// While the deal is running, a respond count of 0 or below shows the has-gone text
			// instead of a countdown.
			if (respondCount <= 0) {
				result = context.getResources().getString(
						R.string.groupon_listadapter_has_gone);
			} else {
				long diff = (et - ct) / 1000;
				long diff1 = diff / 3600;
				long diff2 = diff % 3600 / 60;
				long diff3 = diff % 60;
				String text1 = null;
				String text2 = null;
				String text3 = null;
				String text4 = null;

				// Whole days are split off from the hours. For example, 90061 s gives 1 day, 1 h,
				// 1 min, 1 s, shown as "01", a tab, then "01:01：01", where the second separator is
				// a full-width colon.
				long diff4 = diff1 / 24;
				if (diff4 > 0) {
					diff1 = diff1 % 24;
				}
				if (diff4 < 10 && diff4 > 0) {
					text1 = "0" + diff4;
				} else {
					text1 = "" + diff4;
				}
				if (diff1 < 10 && diff1 >= 0) {
					text2 = "0" + diff1;
				} else {
					text2 = "" + diff1;
				}
				if (diff2 < 10 && diff2 >= 0) {
					text3 = "0" + diff2;
				} else {
					text3 = "" + diff2;
				}
				if (diff3 < 10 && diff3 >= 0) {
					text4 = "0" + diff3;
				} else {
					text4 = "" + diff3;
				}

				if (diff4 > 0) {
					result = context.getResources().getString(
							R.string.groupon_listadapter_distance_end)
							+ text1
							+ "	"
							+ text2
							+ ":"
							+ text3
							+ "："
							+ text4;
				} else {
					result = context.getResources().getString(
							R.string.groupon_listadapter_distance_end)
							+ text2
							+ ":"
							+ text3
							+ ":"
							+ text4;
				}
			}
		} else {
			// Reached once ct is at or past the end time.
			result = context.getResources().getString(
					R.string.groupon_listadapter_ended);
		}
		timer.setText(result);
	}

	/**
	 * Device time at the first timer render. It is set once and shared by all rows for the
	 * adapter's lifetime.
	 */
	private long cur = 0;

	private void setCur(long ct) {
		// Only the first call sets cur, and later calls leave it unchanged.
		if (cur == 0) {
			cur = ct;
		}
	}

	private long transferToMillis(String time) {
		long result = 0;
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		try {
			// A ParseException, including one from an empty string, leaves the result at 0.
			result = dateFormat.parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * A plain difference. Callers only test its sign.
	 */
	private long compare(long ct, long st) {
		long result = ct - st;
		return result;
	}

	private Handler handler = new Handler();
	/**
	 * Re-posts itself every 1000 ms before redrawing, so the loop keeps going until stop removes
	 * it.
	 */
	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			handler.postDelayed(this, 1000);
			notifyDataSetChanged();
		}
	};

	public void start() {
		// Runs one redraw at once on the calling thread and schedules the next one.
		refreshTask.run();
	}

	public void stop() {
		// Removes any pending run of the task, so the refresh loop ends.
		handler.removeCallbacks(refreshTask);
	}

}
