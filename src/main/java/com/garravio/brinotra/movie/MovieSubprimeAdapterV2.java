/*
 * Adapts a list of show JSON objects to rows of movie_subprime_item, reusing inflated rows through
 * a ViewHolder kept in each row's tag. getView shows the "st" time in a font loaded from the
 * mono_font.ttf asset, the "et" time, "l" with "v", "h" and the price. It styles a status badge
 * and the row colours from "b" and "s", and picks the sun or moon icon by "mark" and the movieThis
 * icon by "showMovieThis". It also stores the raw price, "s" and the whole object as view tags for
 * later getTag reads.
 */
package com.garravio.brinotra.movie;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MovieSubprimeAdapterV2 extends BaseAdapter {

	private final static String TAG = "[MovieSubprimeAdapterV2]";
	private Context context;

	private LayoutInflater mInflater;

	/**
	 * Kept by reference from the constructor, so getCount and getView see later changes to the
	 * caller's list.
	 */
	private List<JSONObject> list;

	public MovieSubprimeAdapterV2(Context context,List<JSONObject> list) {
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int location) {
		return list.get(location);
	}

	/**
	 * The position doubles as the id, so an item's id changes when items are inserted or removed
	 * before it.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		// Views are inflated and looked up only for a new row; recycled rows reuse the holder from
		// their tag.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.movie_subprime_item, null);
			mViewHolder.sun=(ImageView) convertView.findViewById(R.id.sun);
			mViewHolder.moon=(ImageView) convertView.findViewById(R.id.moon);
			mViewHolder.movieThis=(ImageView) convertView.findViewById(R.id.movie_this);
			mViewHolder.point=(ImageView) convertView.findViewById(R.id.point);
			mViewHolder.time=(TextView) convertView.findViewById(R.id.time);
			mViewHolder.type=(TextView) convertView.findViewById(R.id.type);
			mViewHolder.price=(TextView) convertView.findViewById(R.id.price);
			mViewHolder.exit=(TextView) convertView.findViewById(R.id.exit);
			mViewHolder.number=(TextView) convertView.findViewById(R.id.number);
			mViewHolder.over=(TextView) convertView.findViewById(R.id.over);
			mViewHolder.item=(LinearLayout) convertView.findViewById(R.id.item);
			mViewHolder.sunMoonLayout=(FrameLayout) convertView.findViewById(R.id.sun_moon);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Each binding below must set every property it changes, because a recycled row still
		// carries the previous row's values.
		final JSONObject json = list.get(position);
		try {
			// getString and getInt throw for any missing key, which jumps to the catch and leaves
			// the rest of the row as it was, possibly from a recycled row.
			setFont(mViewHolder.time,Common.formatDateTime(json.getString("st"), "HH:mm"));
			mViewHolder.exit.setText(context.getResources().getString(R.string.movie_acquired_fragment_plan)+Common.formatDateTime(json.getString("et"), "HH:mm")+
					context.getResources().getString(R.string.movie_acquired_fragment_over));
			mViewHolder.type.setText(json.getString("l")+" "+json.getString("v"));
			mViewHolder.number.setText(json.getString("h"));
			mViewHolder.price.setText("￥"+json.getString("p"));
			// Tags keep raw values for code that later reads the views: the price string here, "s"
			// on the badge and the JSON object on the item.
			mViewHolder.price.setTag(json.getString("p"));
			int b=json.getInt("b");
			int s=json.getInt("s");
			mViewHolder.over.setTag(s);
			
			// The badge is hidden only when "pt" is 2; its text and colours are still set below.
			if(json.getInt("pt") != 2){
				mViewHolder.over.setVisibility(View.VISIBLE);
			}else{
				mViewHolder.over.setVisibility(View.GONE);
			}
			
			// With b 1, s picks the style: 1 and 2 keep dark text with a green or red badge, and 0
			// uses the grey badge and light point. With b 0 the whole row is greyed. Other values
			// of b or s leave the recycled styling in place.
			if (b==1) {
				if (s==1) {
					mViewHolder.over.setText(context.getResources().getString(R.string.movie_acquired_fragment_sufficient));
					mViewHolder.over.setBackgroundResource(R.drawable.green_box_radius_15);
					mViewHolder.over.setTextColor(context.getResources().getColor(R.color.green_text));
					mViewHolder.time.setTextColor(context.getResources().getColor(R.color.red_text));
					mViewHolder.type.setTextColor(context.getResources().getColor(R.color.dark_grey_text));
					mViewHolder.price.setTextColor(context.getResources().getColor(R.color.red_text));
					mViewHolder.number.setTextColor(context.getResources().getColor(R.color.dark_grey_text));
					mViewHolder.exit.setTextColor(context.getResources().getColor(R.color.dark_grey_text));
					mViewHolder.point.setImageResource(R.drawable.ic_movie_dark_point);
				}else if (s==2) {
					mViewHolder.over.setText(context.getResources().getString(R.string.movie_acquired_fragment_nervous));
					mViewHolder.over.setBackgroundResource(R.drawable.red_box_radius_15);
					mViewHolder.over.setTextColor(context.getResources().getColor(R.color.red_text));
					mViewHolder.time.setTextColor(context.getResources().getColor(R.color.red_text));
					mViewHolder.type.setTextColor(context.getResources().getColor(R.color.dark_grey_text));
					mViewHolder.price.setTextColor(context.getResources().getColor(R.color.red_text));
					mViewHolder.number.setTextColor(context.getResources().getColor(R.color.dark_grey_text));
					mViewHolder.exit.setTextColor(context.getResources().getColor(R.color.dark_grey_text));
					mViewHolder.point.setImageResource(R.drawable.ic_movie_dark_point);
				}else if (s==0) {
					mViewHolder.over.setText(context.getResources().getString(R.string.movie_acquired_fragment_sold_out));
					mViewHolder.over.setBackgroundResource(R.drawable.gray_box_radius_15);
					mViewHolder.over.setTextColor(context.getResources().getColor(R.color.ultra_light_grey_text));
					mViewHolder.time.setTextColor(context.getResources().getColor(R.color.red_text));
					mViewHolder.type.setTextColor(context.getResources().getColor(R.color.dark_grey_text));
					mViewHolder.price.setTextColor(context.getResources().getColor(R.color.red_text));
					mViewHolder.number.setTextColor(context.getResources().getColor(R.color.dark_grey_text));
					mViewHolder.exit.setTextColor(context.getResources().getColor(R.color.dark_grey_text));
					mViewHolder.point.setImageResource(R.drawable.ic_movie_light_point);
				}
			}else if (b==0) {
				mViewHolder.over.setText(context.getResources().getString(R.string.movie_acquired_fragment_stop_sold));
				mViewHolder.time.setTextColor(context.getResources().getColor(R.color.ultra_light_grey_text));
				mViewHolder.type.setTextColor(context.getResources().getColor(R.color.ultra_light_grey_text));
				mViewHolder.number.setTextColor(context.getResources().getColor(R.color.ultra_light_grey_text));
				mViewHolder.exit.setTextColor(context.getResources().getColor(R.color.ultra_light_grey_text));
				mViewHolder.price.setTextColor(context.getResources().getColor(R.color.ultra_light_grey_text));
				
				mViewHolder.over.setBackgroundResource(R.drawable.gray_box_radius_15);
				mViewHolder.over.setTextColor(context.getResources().getColor(R.color.ultra_light_grey_text));
				mViewHolder.point.setImageResource(R.drawable.ic_movie_light_point);
			}
			
			// mark 0 shows the sun, 1 shows the moon, and any other value hides the whole sun_moon
			// frame.
			int mark=json.getInt("mark");
			if (mark==0) {
				mViewHolder.sunMoonLayout.setVisibility(View.VISIBLE);
				mViewHolder.sun.setVisibility(View.VISIBLE);
				mViewHolder.moon.setVisibility(View.GONE);
			}else if (mark==1) {
				mViewHolder.sunMoonLayout.setVisibility(View.VISIBLE);
				mViewHolder.sun.setVisibility(View.GONE);
				mViewHolder.moon.setVisibility(View.VISIBLE);
			}else{
				mViewHolder.sunMoonLayout.setVisibility(View.GONE);
				mViewHolder.sun.setVisibility(View.GONE);
				mViewHolder.moon.setVisibility(View.GONE);
			}
			
			int showMovieThis=json.getInt("showMovieThis");//本影片场次显示
			// Values other than 0 and 1 leave the icon as the recycled row had it.
			if (showMovieThis==0) {
				mViewHolder.movieThis.setVisibility(View.GONE);
			}else if (showMovieThis==1) {
				mViewHolder.movieThis.setVisibility(View.VISIBLE);
			}
			
			// Bold italic is reapplied on every bind.
			mViewHolder.over.setTypeface(Typeface.DEFAULT_BOLD, Typeface.ITALIC);
			mViewHolder.item.setTag(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Cached child views of one row, held in that row's tag.
	 */
	class ViewHolder {
		TextView time, type, price, exit, number, over;
		LinearLayout item;
		FrameLayout sunMoonLayout;
		ImageView sun,moon,point,movieThis;
	}

	/**
	 * 设置字体
	 */
	private void setFont(TextView text,String str){
		// The text is set before the typeface is loaded, so a failed asset load still shows the
		// time; the asset is read again on every call.
		text.setText(str);
		try {
			Typeface typeFace =Typeface.createFromAsset(context.getAssets(),"mono_font.ttf"); 
			text.setTypeface(typeFace);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
}
