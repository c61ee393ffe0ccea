/*
 * Turns a list of JSON order rows into list item views, reusing each inflated view through a
 * ViewHolder kept in its tag. Every row shows the "n", "c" and "tp" values and a picture from "p".
 * The mode passed to the constructor decides whether the status area lists the "cstl" entries or
 * switches between a payment view and a status text. The click listener passed in goes on the
 * payment view, whose tag holds the row position, and a tap on the picture records a behavior
 * event and opens the full image.
 */
package com.garravio.brinotra.user.groupon;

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

import org.json.JSONArray;
import org.json.JSONObject;

public class MyGrouponAdapterV2 extends BaseAdapter {

	@SuppressWarnings("unused")
	private static final String TAG = "======== MyGrouponAdapterV2 ========";

	/**
	 * Used for resources and image loading; the picture click handler casts it to Activity, so it
	 * must be one.
	 */
	private Context context;
	/**
	 * Kept by reference: getCount and getView read it on every call, so the owner may change it
	 * and then call notifyDataSetChanged.
	 */
	private List<JSONObject> list;
	/**
	 * Selects how the status area is filled: 2 uses the row's "cstl" array, 1 uses its "t" and
	 * "pay" values.
	 */
	private int tag;
	private View.OnClickListener listener;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;

	public MyGrouponAdapterV2(Context context, List<JSONObject> list, int tag,
			View.OnClickListener listener) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.tag = tag;
		this.listener = listener;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder mViewHolder;
		// A recycled view without a holder in its tag is inflated anew instead of being cast.
		if (convertView == null || convertView.getTag() == null) {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_customers_item_v2,
					null);

			mViewHolder.name = (TextView) convertView.findViewById(R.id.name);
			mViewHolder.number = (TextView) convertView
					.findViewById(R.id.number);

			mViewHolder.price = (TextView) convertView.findViewById(R.id.price);
			mViewHolder.paystatus = (TextView) convertView
					.findViewById(R.id.pay_status);

			mViewHolder.payment = (TextView) convertView
					.findViewById(R.id.order_list_item_payment);
			mViewHolder.img = (NetworkImageView) convertView
					.findViewById(R.id.img);
			mViewHolder.mDivider = convertView
					.findViewById(R.id.order_list_item_divider);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// Both branches are needed because a recycled view keeps the visibility its last row set;
		// only the top row drops the divider.
		if (position == 0) {
			mViewHolder.mDivider.setVisibility(View.GONE);
		} else {
			mViewHolder.mDivider.setVisibility(View.VISIBLE);
		}

		JSONObject jsonObject = list.get(position);

		mViewHolder.name.setText(jsonObject.optString("n"));
		mViewHolder.number.setText(jsonObject.optString("c")
				+ context.getResources().getString(
						R.string.my_groupon_adapter_v2_share));
		mViewHolder.price.setText(context.getResources().getString(
				R.string.my_groupon_adapter_v2_total_price)
				+ jsonObject.optString("tp"));

		final int t = jsonObject.optInt("t");

		String imgURL = jsonObject.optString("p");
		if (tag == 2) {
			mViewHolder.payment.setVisibility(View.GONE);
			mViewHolder.paystatus.setVisibility(View.VISIBLE);

			JSONArray jsonArray = jsonObject.optJSONArray("cstl");
			Common.println("======== MyGrouponAdapterV2 ========");
			Common.println(jsonArray.toString());
			// A single entry shows just its name; with several, every "name: count " entry is
			// joined into the text.
			if (jsonArray.length() == 1) {
				mViewHolder.paystatus.setText(jsonArray.optJSONObject(0)
						.optString("n"));
			} else {
				// For example, entries {"n":"A","c":1} and {"n":"B","c":2} give "A: 1 B: 2 ", with
				// a trailing space.
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.optJSONObject(i);
					sb.append(json.optString("n") + ": "
							+ json.optInt("c") + " ");
				}
				mViewHolder.paystatus.setText(sb.toString());
			}

		} else if (tag == 1) {
			int pay = jsonObject.optInt("pay");
			// With "t" equal to 1, a "pay" of 0 shows the payment view and any other value shows
			// the paying text; every other "t" shows the paid text.
			if (t == 1) {
				if (pay == 0) {
					mViewHolder.paystatus.setVisibility(View.GONE);
					mViewHolder.payment.setVisibility(View.VISIBLE);
					mViewHolder.payment.setTag(position);
				} else {
					mViewHolder.payment.setVisibility(View.GONE);
					mViewHolder.paystatus.setVisibility(View.VISIBLE);
					mViewHolder.paystatus.setText(context.getResources()
							.getString(R.string.my_groupon_adapter_v2_paying));
				}
			} else {
				mViewHolder.payment.setVisibility(View.GONE);
				mViewHolder.paystatus.setVisibility(View.VISIBLE);
				mViewHolder.paystatus.setText(context.getResources().getString(
						R.string.my_groupon_adapter_v2_paid));
			}
		}
		// Set in every mode so the shared listener can read the row position from the clicked
		// view.
		mViewHolder.payment.setTag(position);
		mViewHolder.payment.setOnClickListener(listener);

		DownImage.getInstance(context).batchDownloadImg(mImageLoader,
				mViewHolder.img, imgURL, Common.dip2px(context, 120),
				Common.dip2px(context, 120));
		// The click handler reads the URL from the tag instead of capturing it, so a recycled view
		// opens the image of the row it now shows.
		mViewHolder.img.setTag(imgURL);
		mViewHolder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.uploadBehavior(context,
						UserActions.UserActionEnum.ShowBigPicAdd,
						((Activity) context).getLocalClassName());
				DownImage.getInstance(context).viewPhotos((String) v.getTag());
			}
		});
		return convertView;
	}

	class ViewHolder {
		NetworkImageView img;
		TextView name, number, price, paystatus, payment;
		View mDivider;
	}

}
