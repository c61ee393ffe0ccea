/*
 * Binds a list of activity JSON objects to rows showing an image, name, address, date range and an
 * expired badge, reusing row views through a tag-stored ViewHolder. An entry whose "id" is -1
 * hides the item layout and shows only the title row.
 */
package com.garravio.brinotra.activity;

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
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitiesSmallAdapterV4 extends BaseAdapter {

	public Context mContext;
	public List<JSONObject> list;
	public LayoutInflater inflater;
	private ImageLoader mImageLoader;

	public ActivitiesSmallAdapterV4(Context mContext,
									List<JSONObject> list) {
		this.mContext = mContext;
		this.list = list;
		inflater = LayoutInflater.from(this.mContext);

		mImageLoader = DownImage.getInstance(mContext).getImageLoader();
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
		// The row id is just the position, so ids change whenever the list contents shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;

		// A recycled view without a ViewHolder tag is treated as new and inflated again.
		if (convertView == null || convertView.getTag() == null) {
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activities_small_item,
					null);
			mViewHolder.img = (NetworkImageView) convertView
					.findViewById(R.id.img);
			mViewHolder.name = (TextView) convertView.findViewById(R.id.name);
			mViewHolder.time = (TextView) convertView.findViewById(R.id.time);
			mViewHolder.address = (TextView) convertView
					.findViewById(R.id.address);
			mViewHolder.itemView = convertView.findViewById(R.id.item_layout);
			mViewHolder.title = (TextView) convertView
					.findViewById(R.id.title_text);
			mViewHolder.expiredIcon = (ImageView) convertView
					.findViewById(R.id.expired_icon);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		try {
			final JSONObject model = list.get(position);
			// Placeholder entries (id -1) show only the title row
			if (model.optInt("id") == -1) {
				mViewHolder.itemView.setVisibility(View.GONE);
				mViewHolder.title.setVisibility(View.VISIBLE);
			} else {
				mViewHolder.itemView.setVisibility(View.VISIBLE);
				mViewHolder.title.setVisibility(View.GONE);
				// getString throws when a key is missing. The catch then leaves the rest of a
				// recycled row showing the previous entry's values.
				mViewHolder.name.setText(model.getString("n"));
				mViewHolder.address.setText(model.getString("a"));
				// Start ("st") and end ("et") are each formatted as yyyy.MM.dd and joined with
				// "~", as in 2020.01.05~2020.02.01.
				String strADate = Common.formatDateTime(model.getString("st"),
						"yyyy.MM.dd");
				String strZDate = Common.formatDateTime(model.getString("et"),
						"yyyy.MM.dd");
				// "pre" defaults to 0 when absent, so the badge shows only for an explicit 1.
				if(model.optInt("pre", 0) == 1){
					mViewHolder.expiredIcon.setVisibility(View.VISIBLE);
				}else{
					mViewHolder.expiredIcon.setVisibility(View.GONE);
				}
				mViewHolder.time.setText(strADate + "~" + strZDate);

				String imgURL = model.getString("p");
				// The view is tagged with the raw URL before the png-to-jpg conversion.
				mViewHolder.img.setTag(imgURL);

				// An empty URL or the literal string "null" falls back to the default drawable;
				// otherwise the converted URL is requested at 300x300.
				if (imgURL != null && !"".equals(imgURL)
						&& !"null".equals(imgURL)) {

					imgURL = DownImage.getInstance(mContext).getURLpng2jpg(
							imgURL);
					DownImage.getInstance(mContext).batchDownloadImg(
							mImageLoader, mViewHolder.img, imgURL, 300, 300);
				} else {
					mViewHolder.img
							.setImageResource(R.drawable.ic_brinotra_head);
				}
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
		public TextView title;
		public View itemView;
		public ImageView expiredIcon;
	}

}
