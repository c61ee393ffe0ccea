/*
 * Adapts a list of JSONObject rows for the ended-auctions list. The list reference is kept, not
 * copied, so count and items follow whatever the caller holds in that same list. getView either
 * reuses a recycled row through its ViewHolder tag or inflates a new row and caches its child
 * views.
 */
package com.garravio.brinotra.user.auction;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyAuctionEndFragmentAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<JSONObject> mArrayList;
	private LayoutInflater mLayoutInflater;
	private ImageLoader mImageLoader;

	public MyAuctionEndFragmentAdapter(Context context, ArrayList<JSONObject> arrayList) {
		mContext = context;
		mArrayList = arrayList;
		mLayoutInflater = LayoutInflater.from(context);
		// The ImageLoader is taken from the DownImage singleton for this context.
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
		// The position itself serves as the row id, so position 3 yields id 3.
		return id;
	}
	
	@SuppressLint("WrongViewCast")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder mViewHolder;
		// A recycled view is reused only when it carries a tag; one without a tag is replaced by a
		// freshly inflated row.
		if (convertView != null && convertView.getTag() != null) {
			mViewHolder = (ViewHolder) convertView.getTag();
		} else {
			mViewHolder = new ViewHolder();
			// Inflated with no parent, so the row root's layout params from XML are not applied.
			convertView = mLayoutInflater.inflate(R.layout.my_auction_end_fragment_adapter, null);
			mViewHolder.itemRel = (RelativeLayout) convertView.findViewById(R.id.my_auction_end_fragment_adapter_rel);
			mViewHolder.leftImg = (NetworkImageView) convertView.findViewById(R.id.my_auction_end_fragment_adapter_left_img_lin);
			mViewHolder.auctionNameText = (TextView) convertView.findViewById(R.id.my_auction_end_fragment_adapter_auction_name_text);
			mViewHolder.dealPriceText = (TextView) convertView.findViewById(R.id.my_auction_end_fragment_adapter_deal_price_text);
			mViewHolder.bidTimeText = (TextView) convertView.findViewById(R.id.my_auction_end_fragment_adapter_bid_time_text);
			mViewHolder.marginText = (TextView) convertView.findViewById(R.id.my_auction_end_fragment_adapter_margin_text);
			mViewHolder.marginStatusText = (TextView) convertView.findViewById(R.id.my_auction_end_fragment_adapter_status_text);
			// The tag lets later calls for this recycled row skip the findViewById lookups.
			convertView.setTag(mViewHolder);
		}
		
		return convertView;
	}
	
	/**
	 * Holds a row's child views so they are looked up once per inflated row.
	 */
	class ViewHolder {
		RelativeLayout itemRel;
		NetworkImageView leftImg;
		TextView auctionNameText, dealPriceText, bidTimeText, marginText, marginStatusText;
	}
	
}
