/*
 * Binds a list of promotion JSON objects to rows that show shop name, description, a date range, a
 * time label and an image. An entry with no "id" is drawn as the expired-section title instead of
 * a promotion. Row widgets are cached in a ViewHolder stored as the view's tag, and the first row
 * can show a shortcut image to GrouponListActivity when the mid is "46" and the entrance flag was
 * set.
 */
package com.garravio.brinotra.preferential;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.groupon.GrouponListActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 优惠列表适配器
 */
public class PreferentialSmallAdapterV4 extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<JSONObject> mArrayList;
	private ImageLoader mImageLoader;
	/**
	 * Only the three-argument constructor can turn the entrance image on.
	 */
	private boolean isShowBerserkActivities = false;

	public PreferentialSmallAdapterV4(Context _context,
			ArrayList<JSONObject> sArrayList) {
		// The caller's list is kept by reference, so the caller must notify the adapter after
		// changing it.
		mArrayList = sArrayList;
		context = _context;
		mInflater = LayoutInflater.from(_context);
		mImageLoader = DownImage.getInstance(_context).getImageLoader();
	}

	public PreferentialSmallAdapterV4(Context _context,
			ArrayList<JSONObject> sArrayList, boolean isBerserkActivities) {
		mArrayList = sArrayList;
		context = _context;
		mInflater = LayoutInflater.from(_context);
		mImageLoader = DownImage.getInstance(_context).getImageLoader();
		isShowBerserkActivities = isBerserkActivities;
	}

	public int getCount() {
		return mArrayList.size();
	}

	public Object getItem(int position) {
		return mArrayList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder mViewHolder;
		// A recycled view without a holder tag is not reused; a new row is inflated instead.
		if (v == null || v.getTag() == null) {
			mViewHolder = new ViewHolder();
			v = mInflater.inflate(R.layout.preferential_small_item, null);
			mViewHolder.img = (NetworkImageView) v.findViewById(R.id.img);
			mViewHolder.shopName = (TextView) v.findViewById(R.id.shop_name);
			mViewHolder.info = (TextView) v.findViewById(R.id.info);
			mViewHolder.time = (TextView) v.findViewById(R.id.time);
			mViewHolder.imgTime = (TextView) v.findViewById(R.id.img_time);
			mViewHolder.mExpiredTitle = (TextView) v.findViewById(R.id.expired_title_text);
			mViewHolder.mView = v.findViewById(R.id.expired_item_layout);
			mViewHolder.expiredIcon = (ImageView) v.findViewById(R.id.expired_icon);
			mViewHolder.tjdycBerserkActivitiesEntrance = (ImageView) v.findViewById(R.id.tjdyc_berserk_activities_entrance);
			v.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) v.getTag();
		}
		// The entrance image shows only on position 0, for mid "46", and when the flag is on;
		// every other row hides it, so recycled views do not keep it.
		if (Common.getMid(context).equals("46") && position == 0 && isShowBerserkActivities) {
			mViewHolder.tjdycBerserkActivitiesEntrance.setVisibility(View.VISIBLE);
			mViewHolder.tjdycBerserkActivitiesEntrance.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, GrouponListActivity.class);
					// The "iba" extra set to true tells GrouponListActivity it was opened from
					// this entrance.
					intent.putExtra("iba", true);// iba 是否抢鲜汇入口
					context.startActivity(intent);
				}
			});
		} else {
			mViewHolder.tjdycBerserkActivitiesEntrance.setVisibility(View.GONE);
		}
		JSONObject jsonObject = mArrayList.get(position);
		// optInt returns -1 when "id" is missing, so such an entry hides the promotion body and
		// shows the expired-section title.
		if (jsonObject.optInt("id", -1) == -1) {
			mViewHolder.mView.setVisibility(View.GONE);
			mViewHolder.mExpiredTitle.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.mView.setVisibility(View.VISIBLE);
			mViewHolder.mExpiredTitle.setVisibility(View.GONE);
			mViewHolder.shopName.setText(jsonObject.optString("sn"));
			mViewHolder.info.setText(jsonObject.optString("n"));
			String et = jsonObject.optString("et");
			String st = jsonObject.optString("st");
			int ttInt = jsonObject.optInt("tt");
			int preInt = jsonObject.optInt("pre", 0);
			// A "pre" of 1 swaps the remaining-time text for the expired icon; a missing "pre"
			// counts as 0.
			if (preInt == 1 ) {
				mViewHolder.imgTime.setVisibility(View.GONE);
				mViewHolder.expiredIcon.setVisibility(View.VISIBLE);
			} else {
				mViewHolder.imgTime.setVisibility(View.VISIBLE);
				mViewHolder.imgTime.setText(Common.getTimeInfo(st, et, context));
				mViewHolder.expiredIcon.setVisibility(View.GONE);
			}

			// Start and end times are shown as "yyyy.MM.dd~yyyy.MM.dd".
			String strADate = Common.formatDateTime(st, "yyyy.MM.dd");
			String strZDate = Common.formatDateTime(et, "yyyy.MM.dd");
			mViewHolder.time.setText(strADate + "~" + strZDate);
			String url = jsonObject.optString("p");
			// The image's tag keeps the raw URL before it is rewritten for download at 300 by 300;
			// an empty URL shows the default image and clears the tag so a recycled view does not
			// keep the previous URL.
			if (!TextUtils.isEmpty(url)) {
				mViewHolder.img.setTag(url);
				url = DownImage.getInstance(context).getURLpng2jpg(url);
				DownImage.getInstance(context).batchDownloadImg(mImageLoader,
						mViewHolder.img, url, 300, 300);
			} else {
				mViewHolder.img.setImageResource(R.drawable.ic_brinotra_head);
				mViewHolder.img.setTag("");
			}
		}
		return v;
	}

	/**
	 * Holds one row's widgets so getView skips repeated findViewById calls on reuse.
	 */
	public final class ViewHolder {
		private NetworkImageView img;
		private TextView shopName;
		private TextView info;
		private TextView time;
		private TextView imgTime;
		private TextView mExpiredTitle;
		private View mView;
		private ImageView expiredIcon;
		private ImageView tjdycBerserkActivitiesEntrance;
	}

}
