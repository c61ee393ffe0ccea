/*
 * Renders sale rows from JSON. Each row supplies a name (n), a current and a struck-through old
 * price (cp, op), an optional discount (d), an image URL (p), and two counts, tc and sc, that
 * drive either a stock progress bar or a sold label. Views are cached in a ViewHolder tag and
 * rebound per position, so each branch resets what another row may have set on a recycled view.
 * Tapping the image records a behaviour event and opens the photo viewer for the URL stored in the
 * image's tag.
 */
package com.garravio.brinotra.sale;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.widget.ProgressView;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONObject;

public class SaleListAdapter extends BaseAdapter {

	private List<JSONObject> mList;
	private Context context;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;

	public SaleListAdapter(Context context, List<JSONObject> list) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		mList = list;
		// The image loader is fetched once per adapter and reused for every row's picture.
		mImageLoader = DownImage.getInstance(context).getImageLoader();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// A view without a ViewHolder tag is inflated afresh instead of reused.
		if (convertView == null || convertView.getTag() == null) {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.sale_list_item, null);
			mViewHolder.img = (NetworkImageView) convertView
					.findViewById(R.id.img);
			mViewHolder.mProgress = (ProgressView) convertView
					.findViewById(R.id.progress);
			mViewHolder.right = (ImageView) convertView
					.findViewById(R.id.right);
			mViewHolder.name = (TextView) convertView.findViewById(R.id.name);
			mViewHolder.price = (TextView) convertView
					.findViewById(R.id.price);
			mViewHolder.oldPrice = (TextView) convertView
					.findViewById(R.id.old_price);
			mViewHolder.Stock = (TextView) convertView.findViewById(R.id.stock);
			// The layout's original stock text and colours are saved, so a recycled row that last
			// showed the sold label can be restored.
			mViewHolder.stockText = mViewHolder.Stock.getText();
			mViewHolder.stockColors = mViewHolder.Stock.getTextColors();
			mViewHolder.discount = (TextView) convertView
					.findViewById(R.id.discount);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		JSONObject items = mList.get(position);
		double tc = items.optDouble("tc");
		double sc = items.optDouble("sc");
		
		Common.println("tc:"+tc+":sc:"+sc);
		String color = "#DF380F";
		
		//设置已不卖
		if (tc == 0 || tc == sc || tc<sc) {
			mViewHolder.mProgress.setVisibility(View.INVISIBLE);
			mViewHolder.Stock.setText(context.getResources().getString(R.string.sale_list_adapter_sold));
			mViewHolder.Stock.setTextColor(context.getResources().getColor(R.color.ultra_light_grey_text));
		} else {
			mViewHolder.Stock.setText(mViewHolder.stockText);
			mViewHolder.Stock.setTextColor(mViewHolder.stockColors);
			// per is the share of tc still left. For tc=100: sc=30 gives 0.7 and the third colour;
			// sc=50 gives 0.5 and the second; sc=90 gives 0.1 and keeps the first, which is also
			// the default.
			double per = 1.0 - sc / tc;
			Common.println("LLLLLLLLLLLLLLLLLLLLLL:"+items.optString("n")+":"+per+":tc:"+tc+":sc:"+sc);
			if (per > 0.2 && per < 0.6) {
				color = "#FFBF00";
			} else if (per >= 0.6) {
				color = "#698C00";
			} else if (per <= 0.2) {
				color = "#DF380F";
			}

			mViewHolder.mProgress.setVisibility(View.VISIBLE);
			// This passes the remaining count (int)(tc - sc) against the total (int)tc, for
			// example 70 of 100; any fractions are truncated.
			mViewHolder.mProgress.init(color, (int) (tc - sc),
					(int) tc,130,30);
		}

		mViewHolder.name.setText(items.optString("n"));
		mViewHolder.oldPrice.setText(items.optString("op"));
		// The strike-through is re-applied on every bind because the view may be recycled.
		mViewHolder.oldPrice.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG);

		String price = "￥";
		mViewHolder.price.setText(price + items.optString("cp"));
		// The discount badge appears only when d is non-empty; Common.getScore formats the value
		// and 折 is appended.
		if (!TextUtils.isEmpty(items.optString("d"))) {
			mViewHolder.discount.setVisibility(View.VISIBLE);
			mViewHolder.discount.setText(Common.getScore(items.optString("d"),context.getResources().getColor(R.color.red_text),14,10)+"折");
		} else {
			mViewHolder.discount.setVisibility(View.GONE);
		}
		String imgURL = items.optString("p");
		// The URL is stored in the view's tag, so the click handler reads the current row's URL
		// even after recycling.
		mViewHolder.img.setTag(imgURL);
		DownImage.getInstance(context).batchDownloadImg(mImageLoader,
				mViewHolder.img, imgURL, 120, 75);
		// The context must be an Activity, because the handler casts it to get the local class
		// name before opening the viewer.
		mViewHolder.img.setOnClickListener(new View.OnClickListener() {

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

	/**
	 * Holds the cached child views of one row, plus the stock label's inflated defaults.
	 */
	class ViewHolder {
		NetworkImageView img;
		TextView name, price, oldPrice, Stock, discount;
		ProgressView mProgress;
		ImageView right;
		CharSequence stockText;
		ColorStateList stockColors;
	}
}
