/*
 * Binds list rows from a list of movie JSONObjects, some of which are section headers. A row
 * flagged "today", "tomorrow" or "presell", checked in that order, shows only a title. Any other
 * row shows name, like count, score, 3D/IMAX/4D badges, a wrapping row of showtimes and a poster
 * scaled from the screen width. Views are reused through a ViewHolder stored as each row's tag.
 */
package com.garravio.brinotra.movie;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.widget.AutoNewlineView;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import org.json.JSONObject;

public class MovieListSmallAdapterV3 extends BaseAdapter {

	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private Context context;
	private ArrayList<JSONObject> mArrayList;

	/**
	 * Keeps the caller's list by reference, so rows the caller adds or clears show after
	 * notifyDataSetChanged.
	 */
	public MovieListSmallAdapterV3(Context context, ArrayList<JSONObject> ArrayList) {
		this.context = context;
		this.mArrayList = ArrayList;
		mInflater = LayoutInflater.from(context);
		// The loader comes from a new DownImage rather than DownImage.getInstance.
		mImageLoader = new DownImage(context).getImageLoader();
	}

	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.movie_list_item_v3, null);
			mHolder.img = (NetworkImageView) convertView.findViewById(R.id.img);
			mHolder.name = (TextView) convertView.findViewById(R.id.name);
			mHolder.threeD = (TextView) convertView.findViewById(R.id.three_d);
			mHolder.imax = (TextView) convertView.findViewById(R.id.imax);
			mHolder.fourD = (TextView) convertView.findViewById(R.id.four_d);
			mHolder.score = (TextView) convertView.findViewById(R.id.score);
			mHolder.like = (TextView) convertView.findViewById(R.id.like);
			mHolder.titleText = (TextView) convertView.findViewById(R.id.title_text);
			mHolder.clock = (ImageView) convertView.findViewById(R.id.clock);
			mHolder.line = (View) convertView.findViewById(R.id.line);
			mHolder.movieInfoRel = convertView.findViewById(R.id.movie_info_rel);
			mHolder.timeView = (AutoNewlineView) convertView.findViewById(R.id.time_view);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		if (position == (mArrayList.size() - 1)) {
			mHolder.line.setVisibility(View.GONE);
		} else {
			mHolder.line.setVisibility(View.VISIBLE);
		}

		JSONObject jsonObject = mArrayList.get(position);

		boolean today = jsonObject.optBoolean("today");
		boolean tomorrow = jsonObject.optBoolean("tomorrow");
		boolean presell = jsonObject.optBoolean("presell");
		// Header rows only hide the movie block, so its child views keep whatever a reused row
		// last showed.
		if (today) {
			mHolder.titleText.setVisibility(View.VISIBLE);
			mHolder.movieInfoRel.setVisibility(View.GONE);
			mHolder.line.setVisibility(View.GONE);
			mHolder.titleText.setText(context.getResources().getString(R.string.movie_list_activity_v3_today_movie));
		} else if (tomorrow) {
			mHolder.titleText.setVisibility(View.VISIBLE);
			mHolder.movieInfoRel.setVisibility(View.GONE);
			mHolder.line.setVisibility(View.GONE);
			mHolder.titleText.setText(context.getResources().getString(R.string.movie_list_activity_v3_tomorrow_movie));
		} else if (presell) {
			mHolder.titleText.setVisibility(View.VISIBLE);
			mHolder.movieInfoRel.setVisibility(View.GONE);
			mHolder.line.setVisibility(View.GONE);
			mHolder.titleText.setText(context.getResources().getString(R.string.movie_list_activity_v3_presell_movie));
		} else if (!today && !tomorrow && !presell) {
			mHolder.titleText.setVisibility(View.GONE);
			mHolder.movieInfoRel.setVisibility(View.VISIBLE);
			mHolder.line.setVisibility(View.VISIBLE);
			mHolder.name.setText(jsonObject.optString("n"));// 电影名字
			mHolder.like.setText(jsonObject.optString("l"));// 我要看多少人
			mHolder.score.setText(Common.getScore(jsonObject.optString("s"), context.getResources().getColor(R.color.red_text), 15, 11));// 获取分数
			// Each badge shows only when its flag is exactly 1; a missing key gives 0 and hides
			// it.
			mHolder.threeD.setVisibility(jsonObject.optInt("i3D") == 1 ? View.VISIBLE : View.GONE);// 是否3D
			mHolder.imax.setVisibility(jsonObject.optInt("im") == 1 ? View.VISIBLE : View.GONE);// 是否imax
			mHolder.fourD.setVisibility(jsonObject.optInt("i4D") == 1 ? View.VISIBLE : View.GONE);// 是否4D

			String day = jsonObject.optString("day");
			// A missing "t" leaves timeView empty. The first child added is a day
			// label, so the times start at index 1 in timeView.
			if (jsonObject.optJSONArray("t") != null && jsonObject.optJSONArray("t").length() > 0) {
				// Cleared before refilling because a reused row still holds its previous
				// showtimes.
				mHolder.timeView.removeAllViews();
				View dayView = LayoutInflater.from(context).inflate(R.layout.movie_time_item, null);
				TextView dayTv = (TextView) dayView.findViewById(R.id.time_text);
				if (day.equals("today")) {
					dayTv.setText(context.getResources().getString(R.string.movie_list_activity_v3_today));
				} else if (day.equals("tomorrow")) {
					dayTv.setText(context.getResources().getString(R.string.movie_list_activity_v3_tomorrow));
				} else if (day.equals("presell")) {
					// A presell row shows its "dt" text; any other "day" value leaves the label as
					// inflated.
					String dt = jsonObject.optString("dt");
					dayTv.setText(dt);
				}
				dayTv.setTextColor(context.getResources().getColor(R.color.red_text));
				mHolder.timeView.addView(dayView);

				for (int i = 0; i < jsonObject.optJSONArray("t").length(); i++) {
					View view = LayoutInflater.from(context).inflate(R.layout.movie_time_item, null);
					TextView tv = (TextView) view.findViewById(R.id.time_text);
					tv.setText(jsonObject.optJSONArray("t").optString(i));
					// The first showtime is red like the day label; the later ones are grey.
					if (i == 0) {
						tv.setTextColor(context.getResources().getColor(R.color.red_text));
					} else {
						tv.setTextColor(context.getResources().getColor(R.color.light_grey_text));
					}
					mHolder.timeView.addView(view);
				}
			} else {
				mHolder.timeView.removeAllViews();
			}

			float width = 118;
			float height = 156;

			// Scales the 118 by 156 poster to the screen width against a 640-pixel base; e.g. a
			// width of 720 gives 132 by 174 after truncation.
			int w = (int) (Common.getWidth(context) / 640f * width);
			int h = (int) (w * (height / width));
			String url = jsonObject.optString("p");
			url = DownImage.getInstance(context).getURLpng2jpg(url);
			HomeWidgetUtil.getInstance().setImage(context, mImageLoader, mHolder.img, url, w, h);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView clock;
		TextView fourD;
		TextView imax;
		NetworkImageView img;
		TextView like;
		View line;
		View movieInfoRel;
		TextView name;
		TextView score;
		TextView threeD;
		AutoNewlineView timeView;
		TextView titleText;
	}
}
