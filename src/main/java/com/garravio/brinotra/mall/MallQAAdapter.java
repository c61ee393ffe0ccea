/*
 * Binds a list of JSON conversation entries to list rows, where each row is inflated from one
 * layout holding both a mall message block and a user message block. getView reads each entry's
 * "mt" field. A value of 1 fills the user block from "a", "at" and the first "plist" photo, and a
 * value of 2 fills the mall block from "q", "qt" and the first photo. While isDefaultQA is true,
 * rows also show the mall block with today's date and the mall name; the flag is set through
 * isDefaultQA(boolean) and cleared by the first mt 2 row bound. Call setInfo before rows are
 * drawn, because every row loads both avatars from mall_url and my_url.
 */
package com.garravio.brinotra.mall;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.db.MallInfoDB;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对话适配器
 */
public class MallQAAdapter extends BaseAdapter {
	public Context mContext;
	/**
	 * The caller's list is kept by reference, not copied, so later edits to that list change what
	 * getCount and getItem return.
	 */
	public List<JSONObject> mData;
	public int mResId;
	/**
	 * Starts true. getView sets it to false on binding any mt 2 entry, and it stays false until
	 * isDefaultQA(true) is called, so its value depends on which rows were bound earlier, not on
	 * the row's position.
	 */
	private boolean isDefaultQA = true;// 是否是默认第一条
	public ListView mListView;
	public String mall_url, my_url;
	public LayoutInflater inflater;
	public ImageLoader mImageLoader;
	/**
	 * Holds the row currently being bound and is overwritten at the start of every getView call,
	 * so it is only valid within one call.
	 */
	ViewHolder mHolder = null;

	public MallQAAdapter(Context context, int resourceID,
                         List<JSONObject> arr, ListView listView) {
		super();
		mContext = context;
		mResId = resourceID;
		mData = arr;
		this.mListView = listView;
		inflater = LayoutInflater.from(mContext);
		mImageLoader = DownImage.getInstance(context).getImageLoader();
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * 二个头像图片的url, mall_url(商场), my_url(自己反馈的)
	 * 
	 * */
	public void setInfo(String mall_url, String my_url) {
		this.mall_url = mall_url;
		this.my_url = my_url;
	}

	public void isDefaultQA(boolean isDefaultQA) {
		this.isDefaultQA = isDefaultQA;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view without a holder tag is inflated afresh just like a missing one, so
		// every view this returns carries a ViewHolder.
		if (convertView == null || convertView.getTag() == null) {
			mHolder = new ViewHolder();
			convertView = this.inflater.inflate(mResId, null);
			mHolder.mall_time = (TextView) convertView
					.findViewById(R.id.mall_time);
			mHolder.mall_info = (TextView) convertView
					.findViewById(R.id.mall_info);
			mHolder.my_time = (TextView) convertView.findViewById(R.id.my_time);
			mHolder.my_info = (TextView) convertView.findViewById(R.id.my_info);
			mHolder.mall_img = (NetworkImageView) convertView
					.findViewById(R.id.mall_img);
			mHolder.my_img = (NetworkImageView) convertView
					.findViewById(R.id.my_img);
			mHolder.myQaImg = (NetworkImageView) convertView
					.findViewById(R.id.my_qa_img);
			mHolder.mallAsImg = (NetworkImageView) convertView
					.findViewById(R.id.mall_as_img);
			mHolder.mall_lin = (LinearLayout) convertView
					.findViewById(R.id.mall_lin);
			mHolder.my_lin = (LinearLayout) convertView
					.findViewById(R.id.my_lin);
			mHolder.my_nick = (TextView) convertView.findViewById(R.id.my_nick);
			mHolder.mall_name = (TextView) convertView
					.findViewById(R.id.mall_name);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		JSONObject jsonObject = mData.get(position);
		Common.println("user1.....:" + UserData.getUserName(mContext));
		Common.println("jsonObject:" + jsonObject);
		// In default mode the row first shows the mall block and hides the user block; an mt 1
		// entry below then turns the user block on without hiding the mall block.
		if (isDefaultQA) {
			Common.println("33333333333333333333333333333");
			mHolder.mall_time.setText(Common.getToday());
			mHolder.mall_name
					.setText(new MallInfoDB(mContext).getMallInfo().getName());
			mHolder.mall_lin.setVisibility(View.VISIBLE);
			mHolder.my_lin.setVisibility(View.GONE);
			Common.println("mall1...........:"
					+ new MallInfoDB(mContext).getMallInfo().getName());
		}

		// optInt yields 0 when "mt" is missing or not numeric, and any value other than 1 or 2
		// leaves the blocks as the default step or the recycled view left them.
		int mt = jsonObject.optInt("mt");
		if (mt == 1) {
			if (!isDefaultQA) {
				mHolder.mall_lin.setVisibility(View.GONE);
			}
			mHolder.my_lin.setVisibility(View.VISIBLE);
			mHolder.my_time.setText(Common.formatDateTime(
					jsonObject.optString("at"), "yyyy-MM-dd HH:mm:ss"));
			final String a = jsonObject.optString("a");
			if (!TextUtils.isEmpty(a)) {
				mHolder.my_info.setText(a);
				mHolder.my_info.setVisibility(View.VISIBLE);
				mHolder.my_nick.setText(UserData.getUserName(mContext));
				Common.println("user.....:" + UserData.getUserName(mContext));
				mHolder.my_nick.setVisibility(View.VISIBLE);

			} else {
				mHolder.my_info.setVisibility(View.GONE);
				mHolder.my_nick.setVisibility(View.GONE);
			}
			// Each entry is expected to carry a "plist" array, and only the "p" URL of its first
			// element is shown.
			final JSONArray plist = jsonObject.optJSONArray("plist");
			if (plist.length() == 0) {
				mHolder.myQaImg.setVisibility(View.GONE);
			} else {
				// The thumbnail width is a quarter of Common.getWidth, so a width of 1080 gives
				// 270.
				int width = Common.getWidth(mContext) / 4;
				String imgURL = plist.optJSONObject(0).optString("p");
				// The converted URL is used only for the thumbnail; the click handler opens the
				// unconverted "p" URL.
				imgURL = DownImage.getInstance(mContext).getURLpng2jpg(imgURL);
				DownImage.getInstance(mContext).batchDownloadImgByWidth(
						mImageLoader, mHolder.myQaImg, imgURL, width);
				mHolder.myQaImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						try {
							DownImage
									.getInstance(mContext)
									.viewPhotos(
											plist.getJSONObject(0).optString(
													"p"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				// A photo alone still shows the nickname, even when the text branch above hid it.
				mHolder.my_nick.setVisibility(View.VISIBLE);
				mHolder.my_nick.setText(UserData.getUserName(mContext));
				mHolder.myQaImg.setVisibility(View.VISIBLE);
			}
			// The user block is hidden when it ends with neither text nor photo, for example with
			// an empty "a" and an empty plist.
			if (mHolder.my_info.getVisibility() == View.GONE
					&& mHolder.myQaImg.getVisibility() == View.GONE) {
				mHolder.my_lin.setVisibility(View.GONE);
			} else {
				mHolder.my_lin.setVisibility(View.VISIBLE);
			}

		} else if (mt == 2) {
			// Leaves default mode for this call and all later ones; rows bound earlier keep the
			// default layout until they are rebound.
			isDefaultQA = false;
			Common.println("444444444444444444444444444444");
			mHolder.mall_time.setText(Common.formatDateTime(
					jsonObject.optString("qt"), "yyyy-MM-dd HH:mm:ss"));
			mHolder.mall_lin.setVisibility(View.VISIBLE);
			mHolder.my_lin.setVisibility(View.GONE);
			final String q = jsonObject.optString("q");
			// An empty "q" hides both the text and the mall name, leaving only the time and any
			// photo.
			if (!TextUtils.isEmpty(q)) {
				mHolder.mall_name.setText(new MallInfoDB(mContext)
						.getMallInfo().getName());
				mHolder.mall_info.setText(q);
				mHolder.mall_info.setVisibility(View.VISIBLE);
				mHolder.mall_name.setVisibility(View.VISIBLE);
			} else {
				mHolder.mall_info.setVisibility(View.GONE);
				mHolder.mall_name.setVisibility(View.GONE);
			}
			final JSONArray plist = jsonObject.optJSONArray("plist");
			if (plist.length() == 0) {
				mHolder.mallAsImg.setVisibility(View.GONE);
			} else {
				int width = Common.getWidth(mContext) / 4;
				String imgURL = plist.optJSONObject(0).optString("p");
				imgURL = DownImage.getInstance(mContext).getURLpng2jpg(imgURL);
				DownImage.getInstance(mContext).batchDownloadImgByWidth(
						mImageLoader, mHolder.mallAsImg, imgURL, width);
				mHolder.mallAsImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							DownImage
									.getInstance(mContext)
									.viewPhotos(
											plist.getJSONObject(0).optString(
													"p"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				mHolder.mallAsImg.setVisibility(View.VISIBLE);
			}
		}

		// Both avatars are requested for every row at 40 dp square converted to pixels, whichever
		// block is visible.
		DownImage.getInstance(mContext).batchDownloadImg(
				mImageLoader,
				mHolder.mall_img,
				mall_url,
				Common.dip2px(mContext, (float) 40),
				Common.dip2px(mContext, (float) 40));

		DownImage.getInstance(mContext).batchDownloadImg(
				mImageLoader,
				mHolder.my_img,
				my_url,
				Common.dip2px(mContext, (float) 40),
				Common.dip2px(mContext, (float) 40));

		return convertView;
	}

	/**
	 * Keeps the views found once per inflated row so that recycled rows skip findViewById; the
	 * outer class reads these private fields directly.
	 */
	public final class ViewHolder {
		private TextView mall_time, mall_info, my_time, my_info;
		private NetworkImageView mall_img, my_img, myQaImg, mallAsImg;
		private LinearLayout mall_lin, my_lin;
		private TextView my_nick, mall_name;
	}
}
