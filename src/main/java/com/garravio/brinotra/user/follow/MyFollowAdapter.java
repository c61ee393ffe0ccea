/*
 * Binds each followed-shop JSON row to a swipeable item view. getView wraps an inflated
 * my_follow_item layout in a SlideView, caches a ViewHolder as its tag, fills the text fields from
 * the row's JSON and starts the logo download. Each row's delete holder carries its position as a
 * tag and sends clicks to this adapter's onClick. That method passes the row's SlideView and
 * position to the OnDeleteItem set by the owner. The data list is the caller's own object, so the
 * caller changes it and calls notifyDataSetChanged.
 */
package com.garravio.brinotra.user.follow;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.entity.MessageItem;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.widget.SlideView;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: MyFollowAdapter
 * @Description: 我的关注
 */
public class MyFollowAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * The constructor replaces this with the caller's list, so the initial empty list is never
	 * used.
	 */
	private List<MessageItem> mData = new ArrayList<MessageItem>();
	public LayoutInflater inflater;
	public Context mContext;
	private SlideView.OnSlideListener onSlider;
	private OnDeleteItem onDeleteItem;
	/**
	 * Taken from DownImage once and reused for every logo request.
	 */
	private ImageLoader mImageLoader;

	public MyFollowAdapter(Context context, List<MessageItem> arr,
			SlideView.OnSlideListener onSlider) {
		mContext = context;
		mData = arr;
		inflater = LayoutInflater.from(mContext);
		this.onSlider = onSlider;
		mImageLoader = DownImage.getInstance(context).getImageLoader();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when earlier rows are removed.
		return position;
	}

	public void setOnDeleteItem(OnDeleteItem onDeleteItem) {
		this.onDeleteItem = onDeleteItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		SlideView slideView = (SlideView) convertView;
		// A recycled SlideView is reused only if it already carries a ViewHolder tag; otherwise a
		// new one is built.
		if (slideView != null && slideView.getTag() != null) {
			viewholder = (ViewHolder) slideView.getTag();
		} else {
			View itemView = inflater.inflate(R.layout.my_follow_item, null);
			slideView = new SlideView(mContext);
			slideView.setContentView(itemView);
			// The holder finds its views through the SlideView, which contains the inflated
			// content.
			viewholder = new ViewHolder(slideView);
			slideView.setOnSlideListener(onSlider);
			slideView.setTag(viewholder);
		}
		MessageItem item = mData.get(position);
		// The item remembers its current SlideView so onClick can pass it to the delete callback;
		// recycling may later give that view to another item.
		item.slideView = slideView;
		// Rows always bind closed, so a recycled view that was swiped open does not keep showing
		// its delete button.
		item.slideView.shrink();
		// The position tag is set again on every bind because a recycled view may have served
		// another position.
		viewholder.deleteHolder.setTag(position);
		viewholder.deleteHolder.setOnClickListener(this);
		try {
			JSONObject jObj = item.jsonObject;
			// getString throws when a key is missing; the catch below then leaves the remaining
			// fields of this row as they were last bound.
			viewholder.shopName.setText(jObj.getString("n"));
			viewholder.shopLove.setText(jObj.getString("lc"));
			viewholder.shopFloor.setText(jObj.getString("f") + " "
					+ jObj.getString("dn"));
			// A dis of exactly 9999 hides the distance view.
			if (jObj.getInt("dis") == 9999) {
				viewholder.shopDistance.setVisibility(View.GONE);
			} else {
				viewholder.shopDistance.setVisibility(View.GONE);
				viewholder.shopDistance.setText(Common.formatDistance(
						jObj.getInt("dis"), mContext));
			}
			// Type codes 1 to 5 each pick a label; any other code leaves the previous text, which
			// on a recycled view is the last row's label.
			int t = jObj.getInt("t");
			if (t == 1) {
				viewholder.shopType.setText(mContext.getResources().getString(
						R.string.my_follow_adapter_shopping));
			} else if (t == 2) {
				viewholder.shopType.setText(mContext.getResources().getString(
						R.string.my_follow_adapter_catering));
			} else if (t == 3) {
				viewholder.shopType.setText(mContext.getResources().getString(
						R.string.my_follow_adapter_entertainment));
			} else if (t == 4) {
				viewholder.shopType.setText(mContext.getResources().getString(
						R.string.my_follow_adapter_childen));
			} else if (t == 5) {
				viewholder.shopType.setText(mContext.getResources().getString(
						R.string.my_follow_adapter_convenient_service));
			}
			String url = jObj.optString("logo");
			// The URL is stored as the image tag so the click listener below can open the full
			// picture.
			viewholder.shopImg.setTag(url);
			DownImage.getInstance(mContext).batchDownloadImg(mImageLoader,
					viewholder.shopImg, url, 60, 60);
			
			viewholder.shopImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the photo viewer only when a URL tag is set; mContext must be an
					// Activity for the cast to succeed.
					if(v.getTag()!=null){
						Common.uploadBehavior(mContext, UserActions.UserActionEnum.ShowBigPicAdd,((Activity) mContext).getLocalClassName());
						DownImage.getInstance(mContext).viewPhotos(v.getTag().toString());
					}
					
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return slideView;
	}

	@Override
	public void onClick(final View v) {
		// Only views tagged with a position, the delete holders, reach the callback, and
		// setOnDeleteItem must have been called first.
		if (v.getTag() != null) {
			int position = (Integer) v.getTag();
			MessageItem item = mData.get(position);
			onDeleteItem.onDeleteItem(item.slideView, position);
		}
	}

	/**
	 * Caches a row's child views so a reused row skips the findViewById lookups.
	 */
	public final class ViewHolder {
		public TextView shopName;
		public TextView shopType;
		public TextView shopFloor;
		public TextView shopDistance;
		public TextView shopLove;
		public ImageView shopCard;
		public ImageView shopGroup;
		public ImageView shopPromotion;
		public NetworkImageView shopImg;
		public View shopLine;
		public View hideItem;
		public ViewGroup deleteHolder;

		ViewHolder(View view) {
			shopName = (TextView) view.findViewById(R.id.shop_name);
			shopType = (TextView) view.findViewById(R.id.shop_type);
			shopFloor = (TextView) view.findViewById(R.id.shop_floor);
			shopDistance = (TextView) view.findViewById(R.id.shop_distance);
			shopLove = (TextView) view.findViewById(R.id.shop_love);
			shopCard = (ImageView) view.findViewById(R.id.shop_card);
			shopGroup = (ImageView) view.findViewById(R.id.shop_group);
			shopPromotion = (ImageView) view.findViewById(R.id.shop_promotion);
			shopImg = (NetworkImageView) view.findViewById(R.id.shop_img);
			shopLine = view.findViewById(R.id.shop_line);
			hideItem = view.findViewById(R.id.hide_item);
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
		}
	}

	/**
	 * Receives the row's SlideView and its adapter position when the row's delete holder is
	 * tapped.
	 */
	public interface OnDeleteItem {
		public void onDeleteItem(View view, int position);
	}
}
