/*
 * Binds each joined auction, held as a JSONObject, to a row showing photo, name, current price,
 * the user's price and a status. Tapping a row opens AuctionDetailActivity with that row's "aid".
 * Rows are recycled through a ViewHolder tag. The list reference passed in is kept rather than
 * copied, so the adapter reflects that same list.
 */
package com.garravio.brinotra.user.auction;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.auction.AuctionDetailActivity;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyAuctionParticipantFragmentAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<JSONObject> mArrayList;
	private LayoutInflater mLayoutInflater;
	private ImageLoader mImageLoader;

	public MyAuctionParticipantFragmentAdapter(Context context, ArrayList<JSONObject> arrayList) {
		mContext = context;
		mArrayList = arrayList;
		mLayoutInflater = LayoutInflater.from(context);
		mImageLoader = DownImage.getInstance(context).getImageLoader();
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
	public long getItemId(int id) {
		// The position doubles as the row id; position 2 yields id 2.
		return id;
	}
	
	@SuppressLint("WrongViewCast")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder mViewHolder;
		// A recycled view is reused only when it carries a holder tag; otherwise a new row is
		// inflated.
		if (convertView != null && convertView.getTag() != null) {
			mViewHolder = (ViewHolder) convertView.getTag();
		} else {
			mViewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.my_auction_participant_fragment_adapter, null);
			mViewHolder.itemRel = (RelativeLayout) convertView.findViewById(R.id.my_auction_participant_fragment_adapter_rel);
			mViewHolder.leftImg = (NetworkImageView) convertView.findViewById(R.id.my_auction_participant_fragment_adapter_left_img);
			mViewHolder.auctionNameText = (TextView) convertView.findViewById(R.id.my_auction_participant_fragment_adapter_auction_name_text);
			mViewHolder.curPriceText = (TextView) convertView.findViewById(R.id.my_auction_participant_fragment_adapter_cur_price_text);
			mViewHolder.myPriceText = (TextView) convertView.findViewById(R.id.my_auction_participant_fragment_adapter_my_price_text);
			mViewHolder.userStatusText = (TextView) convertView.findViewById(R.id.my_auction_participant_fragment_adapter_user_status_text);
			convertView.setTag(mViewHolder);
		}
		
		JSONObject json = mArrayList.get(position);

		String photoUrl = json.optString("ppto");
		// An absent or empty "ppto" (optString gives "" for a missing key) falls back to the
		// ic_brinotra_head drawable. Otherwise the image is loaded with width and height both
		// computed by Common.dip2px from 105.
		if (photoUrl != null && !TextUtils.isEmpty(photoUrl)) {
			DownImage.getInstance(mContext).batchDownloadImg(mImageLoader, mViewHolder.leftImg, photoUrl, Common.dip2px(mContext, 105.0F), Common.dip2px(mContext, 105.0F));
		} else {
			mViewHolder.leftImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_brinotra_head));
		}
		mViewHolder.auctionNameText.setText(json.optString("pn"));

		// A missing or non-numeric "p" or "mp" makes Double.parseDouble throw
		// NumberFormatException, since optString returns "" for an absent key.
		double cp = Double.parseDouble(json.optString("p"));
		double mp = Double.parseDouble(json.optString("mp"));
		// The double is appended as Java prints it, so 12 shows as 12.0 and 12.5 as 12.5 after the
		// currency symbol.
		mViewHolder.curPriceText.setText(mContext.getResources().getString(R.string.currency_symbol) + cp);
		mViewHolder.myPriceText.setText(mContext.getResources().getString(R.string.currency_symbol) + mp);

		// A tie counts as leading: mp 100 with cp 100 gives user_status_leading in blue_bg, while
		// mp 90 against cp 100 gives user_status_out in text_999999.
		if (mp >= cp) {
			mViewHolder.userStatusText.setText(R.string.user_status_leading);
			mViewHolder.userStatusText.setTextColor(mContext.getResources().getColor(R.color.blue_bg));
		} else {
			mViewHolder.userStatusText.setText(R.string.user_status_out);
			mViewHolder.userStatusText.setTextColor(mContext.getResources().getColor(R.color.text_999999));
		}
		
		// Captured as final for the click listener, which is replaced on every bind so a recycled
		// row opens its current item.
		final String aid = json.optString("aid");
		mViewHolder.itemRel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AuctionDetailActivity.class);
				intent.putExtra("aid", aid);
				mContext.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	class ViewHolder {
		RelativeLayout itemRel;
		NetworkImageView leftImg;
		TextView auctionNameText, curPriceText, myPriceText, userStatusText;
	}
	
}
