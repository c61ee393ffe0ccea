/*
 * Follows the same swipe-to-delete pattern as MyFollowAdapter, but each row shows only the item's
 * mListTest text in the name field. New rows also get a text_rotation animation attached to the
 * shop_point view. Rows are SlideViews with a cached ViewHolder and are always bound closed. The
 * delete holder's position tag routes clicks to the OnDeleteItem callback. No JSON is read and no
 * images are loaded.
 */
package com.garravio.brinotra.user.follow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.entity.MessageItem;
import com.garravio.brinotra.widget.SlideView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: MyFollowAdapterTest
 * @Description: 我的关注
 */
public class MyFollowAdapterTest extends BaseAdapter implements View.OnClickListener {
	/**
	 * The constructor replaces this with the caller's list, which the caller keeps changing and
	 * notifying.
	 */
	private List<MessageItem> mData = new ArrayList<MessageItem>();
	public LayoutInflater inflater;
	public Context mContext;
	private SlideView.OnSlideListener onSlider;
	private OnDeleteItem onDeleteItem;

	public MyFollowAdapterTest(Context context, List<MessageItem> arr,
			SlideView.OnSlideListener onSlider) {
		mContext = context;
		mData = arr;
		inflater = LayoutInflater.from(mContext);
		this.onSlider = onSlider;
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
		return position;
	}

	public void setOnDeleteItem(OnDeleteItem onDeleteItem) {
		this.onDeleteItem = onDeleteItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		SlideView slideView = (SlideView) convertView;
		// A recycled SlideView is reused only if it carries a ViewHolder tag; otherwise a new row
		// is built.
		if (slideView != null && slideView.getTag() != null) {
			viewholder = (ViewHolder) slideView.getTag();
		} else {
			View itemView = inflater.inflate(R.layout.my_follow_item, null);
			slideView = new SlideView(mContext);
			slideView.setContentView(itemView);
			viewholder = new ViewHolder(slideView);
			slideView.setOnSlideListener(onSlider);
			// Created only for new rows, with fill-after so shop_point keeps the end state;
			// recycled rows keep the animation already attached.
			Animation mAnimationRight = AnimationUtils.loadAnimation(mContext,
					R.anim.text_rotation);
			mAnimationRight.setFillAfter(true);
			viewholder.shopPoint.setAnimation(mAnimationRight);
			slideView.setTag(viewholder);
		}
		MessageItem item = mData.get(position);
		// Remembered for the delete callback and shrunk so a reused row never shows an open delete
		// button.
		item.slideView = slideView;
		item.slideView.shrink();
		viewholder.shopName.setText(item.mListTest);
		// Rebound on every call because a recycled view may have held another position.
		viewholder.deleteHolder.setTag(position);
		viewholder.deleteHolder.setOnClickListener(this);
		return slideView;
	}

	@Override
	public void onClick(final View v) {
		// Only views tagged with a position reach the callback, which must have been set through
		// setOnDeleteItem.
		if (v.getTag() != null) {
			int position = (Integer) v.getTag();
			MessageItem item = mData.get(position);
			onDeleteItem.onDeleteItem(item.slideView, position);
		}
	}

	/**
	 * Unlike MyFollowAdapter's holder, it adds shopPoint and looks up shop_img as a plain
	 * ImageView.
	 */
	public final class ViewHolder {
		public TextView shopName;
		public TextView shopType;
		public TextView shopFloor;
		public TextView shopDistance;
		public TextView shopLove;
		public TextView shopPoint;
		public ImageView shopCard;
		public ImageView shopGroup;
		public ImageView shopPromotion;
		public ImageView shopImg;
		public View shopLine;
		public View hideItem;
		public ViewGroup deleteHolder;

		ViewHolder(View view) {
			shopName = (TextView) view.findViewById(R.id.shop_name);
			shopType = (TextView) view.findViewById(R.id.shop_type);
			shopFloor = (TextView) view.findViewById(R.id.shop_floor);
			shopDistance = (TextView) view.findViewById(R.id.shop_distance);
			shopLove = (TextView) view.findViewById(R.id.shop_love);
			shopPoint = (TextView) view.findViewById(R.id.shop_point);
			shopCard = (ImageView) view.findViewById(R.id.shop_card);
			shopGroup = (ImageView) view.findViewById(R.id.shop_group);
			shopPromotion = (ImageView) view.findViewById(R.id.shop_promotion);
			shopImg = (ImageView) view.findViewById(R.id.shop_img);
			shopLine = view.findViewById(R.id.shop_line);
			hideItem = view.findViewById(R.id.hide_item);
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
		}
	}

	/**
	 * A separate type from MyFollowAdapter.OnDeleteItem, so an owner must implement this one to
	 * receive deletes from this adapter.
	 */
	public interface OnDeleteItem {
		public void onDeleteItem(View view, int position);
	}
}
