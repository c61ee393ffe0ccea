/*
 * Adapts the shared list of event JSON objects to rows of the member_event_item layout. The list
 * is held by reference, so rows the owning fragment adds or clears appear after
 * notifyDataSetChanged. getView recycles rows through a ViewHolder kept in the view tag, binds the
 * name from "n" and loads the image at "p". A tap on the image records a behavior event and opens
 * the picture viewer for that URL.
 */
package com.garravio.brinotra.shdyc.user.member;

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
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberEventListAdapter extends BaseAdapter {
	public Context mContext;
	public List<JSONObject> list;
	public LayoutInflater inflater;
	/**
	 * Shared loader from DownImage, passed to every image download this adapter starts.
	 */
	private ImageLoader mImageLoader;
	public MemberEventListAdapter(Context context,
			List<JSONObject> list) {
		mContext = context;
		this.list = list;
		inflater = LayoutInflater.from(mContext);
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
		// The row id is simply its position; no id is read from the JSON.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// A recycled view is reused only if it carries a holder; otherwise a new row is inflated
		// and tagged with one.
		if (convertView != null && convertView.getTag() != null) {
			mViewHolder = (ViewHolder) convertView.getTag();

		} else {
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.member_event_item, null);
			mViewHolder.img = (NetworkImageView) convertView.findViewById(R.id.member_event_img);
			mViewHolder.name = (TextView) convertView.findViewById(R.id.member_event_name);
			mViewHolder.info = (TextView) convertView.findViewById(R.id.member_event_info);
			mViewHolder.like= (TextView) convertView.findViewById(R.id.member_event_like_number);
			mViewHolder.sign = (TextView) convertView.findViewById(R.id.member_event_sign_number);
			convertView.setTag(mViewHolder);
		}

		// getString throws when "n" or "p" is missing; the catch logs it, and the row is returned
		// with whatever was bound before the failure.
		try {
			JSONObject model = list.get(position);
			// 名字
			mViewHolder.name.setText(model.getString("n"));

			// 活动图片
			String imgURL = model.getString("p");
			// The URL is stored on the image view so the click listener can read it back with
			// getTag.
			mViewHolder.img.setTag(imgURL);
			DownImage.getInstance(mContext).batchDownloadImg(mImageLoader,
					mViewHolder.img, imgURL,
					240, 150);

			mViewHolder.img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The cast requires the adapter's context to be an Activity; that activity's
					// local class name is sent with the behavior event.
					Common.uploadBehavior(mContext,
							UserActions.UserActionEnum.ShowBigPicAdd, ((Activity) mContext)
									.getLocalClassName());
					DownImage.getInstance(mContext).viewPhotos(
							v.getTag().toString());
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated.
	 */
	public class ViewHolder {

		public NetworkImageView img;

		public TextView name, info;

		public TextView like, sign;
	}
}
