/*
 * Binds order JSON objects to rows of R.layout.my_sale_item_v2, folding status and payment timing
 * into one status text. Each inflated row gets a pay button sized from the screen width and wired
 * to the listener given to the constructor. Every bind writes the row's position into that
 * button's tag, so one shared listener can tell rows apart. Status text, color and button
 * visibility come from the "pay" and "s" integers, and the "p" URL is loaded into the image and
 * opened full size on tap. The list is held by reference, so the owner changes it and calls
 * notifyDataSetChanged.
 */
package com.garravio.brinotra.user.sale;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONObject;

/**
 * 我的特卖
 */
public class MySaleAdapterV2 extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<JSONObject> list;
	private Context context;
	private ImageLoader mImageLoader;
	/**
	 * 支付按钮点击事件
	 */
	private View.OnClickListener onClickListener;

	/**
	 * @param onClickListener 支付按钮点击事件
	 */
	public MySaleAdapterV2(Context context, List<JSONObject> list,
			View.OnClickListener onClickListener) {
		// The context must be an Activity for the image click cast; the listener is set on each
		// pay button only once, when its row is inflated.
		this.context = context;
		this.onClickListener = onClickListener;
		mInflater = LayoutInflater.from(context);
		this.list = list;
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
		ViewHolder viewHolder = null;

		// A view without a tag is inflated anew instead of being cast to a holder.
		if (convertView == null || convertView.getTag() == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.my_sale_item_v2, null);
			viewHolder.img = (NetworkImageView) convertView.findViewById(R.id.my_sale_item_v2_img);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.my_sale_item_v2_name_text);
			viewHolder.countText = (TextView) convertView.findViewById(R.id.my_sale_item_v2_count_text);
			viewHolder.totalPriceText = (TextView) convertView.findViewById(R.id.my_sale_item_v2_total_price_text);
			viewHolder.statusText = (TextView) convertView.findViewById(R.id.my_sale_item_v2_status_text);
			viewHolder.payButton = (TextView) convertView.findViewById(R.id.my_sale_item_v2_pay_button);

			// Sizes scale from a 640-wide layout: the button is w·600/640 wide and 60/600 of that
			// tall, with side margins w·20/640 and top and bottom margins w·15/640. For w = 1080,
			// truncation to int gives a 1012 × 101 button with margins 33 and 25.
			int w = Common.getWidth(context);
			float x1 = w * 600.0F / 640.0F;
			float y1 = 60.0F * x1 / 600.0F;
			float x2 = w * 20.0F / 640.0F;
			float y2 = w * 15.0F / 640.0F;
			float x3 = w * 20.0F / 640.0F;
			float y3 = w * 15.0F / 640.0F;

			// The params are applied only at inflation, so recycled rows keep the size computed
			// then.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) x1, (int) y1);
			lp.setMargins((int) x2, (int) y2, (int) x3, (int) y3);
			viewHolder.payButton.setLayoutParams(lp);

			//支付按钮点击事件
			viewHolder.payButton.setOnClickListener(onClickListener);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		JSONObject jsonObject = list.get(position);
		// Set on every bind, not only at inflation, because a recycled button would otherwise
		// report the position of the row it last showed.
		viewHolder.payButton.setTag(position);
		viewHolder.nameText.setText(jsonObject.optString("n"));
		viewHolder.countText.setText(context.getResources().getString(R.string.my_sale_adapter_v2_numbers)
				+ jsonObject.optString("c"));
		viewHolder.totalPriceText.setText(context.getResources().getString(R.string.my_sale_adapter_v2_total_price)
				+ jsonObject.optString("tp") +context.getResources().getString(R.string.my_sale_adapter_v2_yuan));
		int s = jsonObject.optInt("s");
		// optInt gives 0 for a missing key, so a row without "pay" is handled as pay == 0.
		int pay = jsonObject.optInt("pay");
		viewHolder.statusText.setText(jsonObject.optString("sn"));
		// Each handled case sets the button's visibility, and only pay == 0 with s == 1 shows it.
		if (pay == 1) {//付款中
			viewHolder.payButton.setVisibility(View.GONE);
			viewHolder.statusText.setText(context.getResources().getString(R.string.my_sale_adapter_v2_paying));
			viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.light_grey_text));
		} else if (pay == 0) {
			if (s == -1) {//未支付，已取消
				viewHolder.payButton.setVisibility(View.GONE);
				viewHolder.statusText.setText(context.getResources().getString(R.string.my_sale_adapter_v2_cancel));
				viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.light_grey_text));
			} else if (s == -2) { //未支付，超过了15分钟未支付
				viewHolder.payButton.setVisibility(View.GONE);
				viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.light_grey_text));
				viewHolder.statusText.setText(context.getResources().getString(R.string.my_sale_adapter_v2_time_out));
			} else if (s == 1) {//待支付
				viewHolder.payButton.setVisibility(View.VISIBLE);
				viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.green_text));
				// "pwt" is placed between two string resources as received, with no date
				// formatting.
				viewHolder.statusText.setText(context.getResources().getString(R.string.my_sale_adapter_v2_please)
						+ jsonObject.optString("pwt") + context.getResources().getString(R.string.my_sale_adapter_v2_between_pay));
			} else if (s == 2) {//已支付
				viewHolder.payButton.setVisibility(View.GONE);
				viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.light_grey_text));
				viewHolder.statusText.setText(context.getResources().getString(R.string.my_sale_adapter_v2_paid));
			} else if (s == 3) {//已申请退款
				viewHolder.payButton.setVisibility(View.GONE);
				viewHolder.statusText.setTextColor(Color.parseColor("#DF380F"));
				viewHolder.statusText.setText(context.getResources().getString(R.string.my_sale_adapter_v2_refunding));
			} else if (s == 4) {///已退款
				viewHolder.payButton.setVisibility(View.GONE);
				viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.light_grey_text));
				viewHolder.statusText.setText(context.getResources().getString(R.string.my_sale_adapter_v2_refunded));
			}
		}
		String imgURL = jsonObject.optString("p");
		viewHolder.img.setTag(imgURL);
		// Both sizes are converted from dp to pixels with Common.dip2px before the download call.
		DownImage.getInstance(context).batchDownloadImg(mImageLoader, viewHolder.img, imgURL, Common.dip2px(context, 120), Common.dip2px(context, 80));
		// The image's URL tag is what the photo viewer receives, and the cast requires the
		// adapter's context to be an Activity.
		viewHolder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.uploadBehavior(context,
						UserActions.UserActionEnum.ShowBigPicAdd,
						((Activity) context).getLocalClassName());
				DownImage.getInstance(context).viewPhotos(v.getTag());
			}
		});
		return convertView;
	}

	private class ViewHolder {
		NetworkImageView img;
		TextView nameText;
		TextView countText;
		TextView totalPriceText;
		TextView statusText;
		/**
		 * A TextView that serves as the pay button.
		 */
		TextView payButton; //支付按钮
	}
}
