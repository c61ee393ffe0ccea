/*
 * Binds the gallery's poster cards from a list of movie JSONObjects, reading name "n", score "s",
 * like count "l", showtimes "t", "day" and poster URL "p". A card's poster frame is sized from the
 * screen width when the card is inflated. That size stays in the fields w and h and is used for
 * every later image request. Two static helpers convert a Date to a yyyyMMdd integer and parse a
 * yyyy-MM-dd string to a Date.
 */
package com.garravio.brinotra.movie;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MovieListBigAdapterV3 extends BaseAdapter {

	private List<JSONObject> list;
	private LayoutInflater mInflater;
	private Context context;
	private ImageLoader loader;
	View view;
	private Gallery gallery;
	/**
	 * Poster size in pixels, recomputed whenever a card is inflated and reused by every bind.
	 */
	float w, h;
	String url;

	/**
	 * Keeps the caller's list by reference, so rows the caller adds or clears show after
	 * notifyDataSetChanged.
	 */
	public MovieListBigAdapterV3(List<JSONObject> list, Context context, Gallery gallery) {

		this.list = list;
		this.context = context;
		this.gallery = gallery;
		mInflater = LayoutInflater.from(context);
		loader = DownImage.getInstance(context).getImageLoader();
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
		ViewHolder viewHolder;
		// A recycled view without a tag carries no holder, so it is inflated afresh.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(R.layout.movie_list_big_item, null);
			view = convertView;
			viewHolder = new ViewHolder();
			viewHolder.img = (NetworkImageView) convertView.findViewById(R.id.img);
			viewHolder.d = (TextView) convertView.findViewById(R.id.d);
			viewHolder.imax = (TextView) convertView.findViewById(R.id.imax);
			viewHolder.like = (TextView) convertView.findViewById(R.id.like);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.score = (TextView) convertView.findViewById(R.id.score);
			viewHolder.item = (LinearLayout) convertView.findViewById(R.id.item);

			float width = 350;
			float height = 500;
			// Three fifths of the screen width, with height at the 350:500 ratio; e.g. a width of
			// 720 gives 432 by about 617.
			w = Common.getWidth(context) / 5 * 3;
			h = w * (height / width);

			// Caps the card at 1.5 times the base size; e.g. a width of 1080 gives 648, which is
			// at least 525, so the card becomes 525 by 750.
			if (w >= width * 1.5) {
				w = (int) (width * 1.5);
				h = (int) (height * 1.5);
			}

			FrameLayout fra = (FrameLayout) convertView.findViewById(R.id.movie_fra);
			fra.setLayoutParams(new LinearLayout.LayoutParams((int) w, (int) h));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		try {
			JSONObject jsonObject = list.get(position);

			// getString throws for a missing "id", "p", "n" or "l". The catch then skips the rest
			// of the binding, and a reused card keeps showing its earlier movie.
			viewHolder.item.setTag(jsonObject.getString("id"));

			url = jsonObject.getString("p");
			viewHolder.name.setText(jsonObject.getString("n"));
			viewHolder.score.setText(Common.getScore(jsonObject.optString("s"), context.getResources().getColor(R.color.white_text), 12, 12));
			
			String day = jsonObject.optString("day");
			
			viewHolder.like.setText(jsonObject.getString("l") + context.getResources().getString(R.string.movie_list_activity_v3_like_num));
			// The time row is hidden if "t" is absent or empty.
			// Any "day" other than "today" gets the tomorrow label.
			if (jsonObject.optJSONArray("t") != null && jsonObject.optJSONArray("t").length() > 0) {
				viewHolder.time.setVisibility(View.VISIBLE);
				if (day.equals("today")) {
					viewHolder.time.setText(context.getResources().getString(R.string.movie_list_activity_v3_movie_time_today) + jsonObject.optJSONArray("t").optString(0));
				} else {
					viewHolder.time.setText(context.getResources().getString(R.string.movie_list_activity_v3_movie_time_tomorrow) + jsonObject.optJSONArray("t").optString(0));
				}

			} else {
				viewHolder.time.setVisibility(View.GONE);
			}

			// The tag holds the raw "p" value, taken before getURLpng2jpg rewrites the URL.
			viewHolder.img.setTag(url);
			url = DownImage.getInstance(context).getURLpng2jpg(url);
			// Requests the image at the stored card size so it matches the frame set at inflation.
			DownImage.getInstance(context).batchDownloadImg(loader, viewHolder.img, url, (int) w, (int) h);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public class ViewHolder {
		public NetworkImageView img;
		public TextView imax;// imax标识
		public TextView d;// 3D标识
		public TextView like;// 想看
		public TextView time;// 电影时间
		public TextView name;// 电影名
		public TextView score;// 电影评分
		public LinearLayout item;// 条目
	}

	// 将日期转为yyyyMMdd格式的整数
	public static int Hour(Date time) {
		// Formats in the default time zone; the eight-digit year-month-day number sorts in date
		// order.
		SimpleDateFormat st = new SimpleDateFormat("yyyyMMdd");
		return Integer.parseInt(st.format(time));
	}

	// 将字符串转为时间
	public static Date StringToDate(String time) {
		// Starts as the current time, which is what is returned when the string does not parse as
		// yyyy-MM-dd.
		Date time2 = new Date();
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
		try {
			time2 = sd.parse(time);
		} catch (ParseException e) {
			System.out.println("输入的日期格式有误！");
		}
		return time2;
	}

}
