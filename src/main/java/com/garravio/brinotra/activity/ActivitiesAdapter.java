/*
 * An adapter that turns a list of JSON objects into rows inflated from a layout id the caller
 * supplies. Each row shows name "n", address "a" after a string-resource prefix, a date range from
 * "st" to "et", and an image from "p". Row views are cached in a ViewHolder kept as the row's tag.
 * The adapter holds the caller's list reference directly, so getCount and getView follow that
 * list.
 */
package com.garravio.brinotra.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitiesAdapter extends BaseAdapter {

	public Context mContext; 
	public int mResId;
	public List<JSONObject> list;
	private ImageLoader mImageLoader;
	public LayoutInflater inflater;

	public ActivitiesAdapter(Context context, int resID,
			List<JSONObject> list) {
		mContext = context;
		mResId = resID;
		this.list = list;
		inflater = LayoutInflater.from(mContext);
		// One ImageLoader is fetched here and reused for every row's download.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// A recycled view without a tag is also re-inflated, because its holder cannot be
		// recovered.
		if (convertView == null || convertView.getTag() == null) {
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(mResId, null);
			mViewHolder.img = (NetworkImageView) convertView
					.findViewById(R.id.img);
			mViewHolder.name = (TextView) convertView
					.findViewById(R.id.name);
			mViewHolder.time = (TextView) convertView
					.findViewById(R.id.time);
			mViewHolder.address = (TextView) convertView
					.findViewById(R.id.address);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// getString throws JSONException when a key is missing; the row then keeps whatever was
		// set before the failure, including values left from a recycled row.
		try {
			JSONObject model = list.get(position);

			mViewHolder.name.setText(model.getString("n"));
			mViewHolder.address.setText(mContext.getResources().getString(R.string.activities_adapter_address) + model.getString("a"));

			// The start date is formatted with the year (yyyy/MM/dd) and the end date without it
			// (MM/dd), joined by "~".
			String strADate = Common.formatDateTime(model.getString("st"),"yyyy/MM/dd");
			String strZDate = Common.formatDateTime(model.getString("et"),"MM/dd");
			mViewHolder.time.setText(mContext.getResources().getString(R.string.activities_adapter_time) + strADate + "~"+ strZDate);
			String imgURL = model.getString("p");
			mViewHolder.img.setTag(imgURL);
			// An empty URL, or the literal string "null", shows the placeholder drawable; any
			// other URL is downloaded at 60 by 60.
			if(imgURL == null || "".equals(imgURL) || "null".equals(imgURL)){
				mViewHolder.img.setImageResource(R.drawable.ic_brinotra_head);
			}else{
			DownImage.getInstance(mContext).batchDownloadImg(mImageLoader, mViewHolder.img, imgURL, 60, 60);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	public class ViewHolder {
		public NetworkImageView img;
		public TextView name;
		public TextView time;
		public TextView address;
	}

}
