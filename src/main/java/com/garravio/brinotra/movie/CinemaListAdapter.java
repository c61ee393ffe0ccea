/*
 * Adapts a list of cinema JSON objects to ListView rows showing name, address, floor and logo. It
 * keeps the caller's list reference rather than a copy, so rows reflect that object's contents
 * whenever the view refreshes. Row views are recycled through a ViewHolder stored in each view's
 * tag, which saves repeated findViewById lookups.
 */
package com.garravio.brinotra.movie;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import org.json.JSONObject;

public class CinemaListAdapter extends BaseAdapter {
	public class ViewHolder {
		public NetworkImageView cinemaImg;
		public TextView cinemaName;
		public TextView cinemaAddr;
		public TextView cinemaFloor;
	}

	private Context mContext;
	private ImageLoader mImageLoader;
	private ArrayList<JSONObject> mArrayList;
	private LayoutInflater mInflater;

	public CinemaListAdapter(Context context, ArrayList<JSONObject> mArrayList) {
		// The caller's list is kept by reference; changes to it appear after notifyDataSetChanged,
		// but a list object replaced elsewhere is not seen here.
		this.mArrayList = mArrayList;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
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
		// The row id is simply the position, so ids do not stay stable when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// A new row is inflated only when no recycled view is offered, and its holder is cached in
		// the tag for later reuse.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.cinema_item, null);
			mHolder.cinemaImg = (NetworkImageView) convertView.findViewById(R.id.cinema_img);
			mHolder.cinemaName = (TextView) convertView.findViewById(R.id.cinema_name);
			mHolder.cinemaAddr = (TextView) convertView.findViewById(R.id.cinema_addr);
			mHolder.cinemaFloor = (TextView) convertView.findViewById(R.id.cinema_floor);
			
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		JSONObject jsonObject = mArrayList.get(position);
		mHolder.cinemaName.setText(jsonObject.optString("sn"));
		// "bn" fills the address field and "fn" fills the floor.
		mHolder.cinemaAddr.setText(jsonObject.optString("bn"));
		mHolder.cinemaFloor.setText(jsonObject.optString("fn"));
		String imgUrl = jsonObject.optString("logo");
		// A logo is requested, at 50 by 50, only when "logo" is non-empty.
		if(!TextUtils.isEmpty(imgUrl) && !imgUrl.equals("")){
			DownImage.getInstance(mContext).batchDownloadImg(mImageLoader, mHolder.cinemaImg, imgUrl, 50, 50);
		}
		return convertView;
	}
}
