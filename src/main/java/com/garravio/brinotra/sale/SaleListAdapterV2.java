/*
 * Binds each sale item, held as a JSON object, to a recycled list row showing name, prices, an
 * optional discount, days left until the sale ends, a stock bar and a tappable picture. getView
 * reuses the row's ViewHolder from the view tag. It then refreshes the pixel sizes from the screen
 * width through getUISize and fills each widget from the item's fields. Those size fields are
 * shared state that getUISize must set before getView lays out the picture and the bar.
 */
package com.garravio.brinotra.sale;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

@SuppressLint({"ResourceAsColor", "SimpleDateFormat"})
public class SaleListAdapterV2 extends BaseAdapter {
	private static final String TAG = "SaleListAdapterV2";

	private LayoutInflater mInflater;
	// Kept by reference, not copied, so getCount and getView see any change the caller makes to
	// this list.
	private List<JSONObject> mList;
	private SaleListActivityV2 activity;
	private ImageLoader mImageLoader;
    // Pixel sizes derived from the screen width; getUISize rewrites them on every getView call.
    private float imgW, imgH, progressW, progressH;
	
	public SaleListAdapterV2(SaleListActivityV2 activity, List<JSONObject> list) {
		Common.println("SaleListAdapterV2");
		this.activity = activity;
		mInflater = LayoutInflater.from(activity);
		mList = list;
		// The loader is fetched once and passed to every image download in getView.
		mImageLoader = DownImage.getInstance(activity).getImageLoader();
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
		// The row id is just the position, so ids shift if items are inserted or reordered.
		return position;
	}
	
	@SuppressLint("ResourceAsColor") 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder mViewHolder = null;
		// A new row is inflated when there is nothing to recycle or the recycled view carries no
		// holder; otherwise the holder stored in its tag is reused.
		if (convertView == null || convertView.getTag() == null) {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.sale_list_item_v2, null);
			mViewHolder.img = (NetworkImageView) convertView.findViewById(R.id.img);
			mViewHolder.remainDays = (TextView) convertView.findViewById(R.id.remaining_days);
			mViewHolder.barLin = (LinearLayout) convertView.findViewById(R.id.progress_bar_lin);
			mViewHolder.barLayout = (RelativeLayout) convertView.findViewById(R.id.bar_layout);
			mViewHolder.name = (TextView) convertView.findViewById(R.id.name);
			mViewHolder.price = (TextView) convertView.findViewById(R.id.price);
			mViewHolder.oldPrice = (TextView) convertView.findViewById(R.id.old_price);
			mViewHolder.stock = (TextView) convertView.findViewById(R.id.stock);
			mViewHolder.discount = (TextView) convertView.findViewById(R.id.discount);
			
			// Done only at inflation, so recycled rows keep the reduced background opacity.
			mViewHolder.remainDays.getBackground().setAlpha(100); // 0~255透明度值
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		getUISize();
		
		JSONObject jsonObject = mList.get(position);
		// optDouble yields NaN for a missing key; then every comparison below is false, the else
		// branch matches no range and the stock label is set to an empty string.
		double tc = jsonObject.optDouble("tc");
		double sc = jsonObject.optDouble("sc");

		// 剩余天数
		String et = jsonObject.optString("et");
		Common.println("活动结束时间：" + et);
		// The end time must match this pattern; an empty or malformed value throws ParseException,
		// and the days label then keeps whatever text the row already had.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date end = format.parse(et);
			Date now = new Date(System.currentTimeMillis());
			// Whole days by integer division, truncating toward zero: an end 47 hours away gives
			// 1, and an end already passed gives 0 or a negative count.
			long rDays = (end.getTime() - now.getTime()) / (1000 * 60 * 60 * 24);
			mViewHolder.remainDays.setText(activity.getResources().getString(R.string.sale_list_adapter_v2_surplus)
											+ rDays + activity.getResources().getString(R.string.sale_list_adapter_v2_day));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// 库存剩余进度信息
		LinearLayout.LayoutParams barLayoutParams = new LinearLayout.LayoutParams((int)progressW, (int)progressH);
		// The outer bar gets LinearLayout params, so its parent must be a LinearLayout; the inner
		// fill below gets RelativeLayout params for the same reason.
		mViewHolder.barLayout.setLayoutParams(barLayoutParams);

		// tc == sc || tc < sc amounts to sc >= tc, so a zero total or a count at or above the
		// total shows the sold-out text with the fill hidden.
		if(tc == 0 || tc == sc || tc < sc) { // 不显示进度，文字写售罄
			mViewHolder.barLayout.setBackgroundResource(R.drawable.gray_box_radius_2);
			mViewHolder.barLin.setVisibility(View.INVISIBLE);
			mViewHolder.stock.setText(activity.getResources().getString(R.string.sale_list_adapter_v2_sold));
			mViewHolder.stock.setTextColor(activity.getResources().getColor(R.color.ultra_light_grey_text));
		} else {
			mViewHolder.barLin.setVisibility(View.VISIBLE);
			double progress = sc / tc;
			// progress is the unsold fraction: tc 100 and sc 70 give 0.3, the red state with a
			// fill 0.3 of progressW wide; sc 0 gives exactly 1, the full-width green state.
			progress = 1 - progress;
			String text = "";
			
			// Less than 0.6 of stock left counts as tight and turns the label, border and fill
			// red.
			if(progress < 0.6) { // 库存紧张状态
				text = activity.getResources().getString(R.string.sale_list_adapter_v2_intension); // 紧张
				mViewHolder.stock.setTextColor(activity.getResources().getColor(R.color.red_text));
				
				mViewHolder.barLayout.setBackgroundResource(R.drawable.red_box_radius_2);
				mViewHolder.barLin.setBackgroundResource(R.drawable.progress_red);
                RelativeLayout.LayoutParams barLinParams = new RelativeLayout.LayoutParams((int) (progressW * progress), (int) progressH);
                mViewHolder.barLin.setLayoutParams(barLinParams);

				Common.println("进度计算 >>>>>>>> " 
						+ "{已售数量sc: " + sc + ", 库存总量tc: " + tc + ", progress: " + progress * 100 + "}");
			} else if(progress >= 0.6 && progress < 1) { // 库存较充足状态
				text = activity.getResources().getString(R.string.sale_list_adapter_v2_enough); // 还够
				mViewHolder.stock.setTextColor(activity.getResources().getColor(R.color.green_text));
				
				mViewHolder.barLayout.setBackgroundResource(R.drawable.green_box_radius_2);
				mViewHolder.barLin.setBackgroundResource(R.drawable.progress_green_1);
                RelativeLayout.LayoutParams barLinParams = new RelativeLayout.LayoutParams((int) (progressW * progress), (int) progressH);
                mViewHolder.barLin.setLayoutParams(barLinParams);

				Common.println("进度计算 >>>>>>>> " 
						+ "{已售数量sc: " + sc + ", 库存总量tc: " + tc + ", progress: " + progress * 100 + "}");
			} else if(progress == 1) { // 库存充足状态
				text = activity.getResources().getString(R.string.sale_list_adapter_v2_enough);
				mViewHolder.stock.setTextColor(activity.getResources().getColor(R.color.green_text));
				
				mViewHolder.barLayout.setBackgroundResource(R.drawable.green_box_radius_2);
				mViewHolder.barLin.setBackgroundResource(R.drawable.progress_green_2);
                RelativeLayout.LayoutParams barLinParams = new RelativeLayout.LayoutParams((int) progressW, (int) progressH);
                mViewHolder.barLin.setLayoutParams(barLinParams);

				Common.println("进度计算 >>>>>>>> " 
						+ "{已售数量sc: " + sc + ", 库存总量tc: " + tc + ", progress: " + progress * 100 + "}");
			}
			mViewHolder.stock.setText(text);
		}
		mViewHolder.name.setText(jsonObject.optString("n"));
		mViewHolder.oldPrice.setText("￥" + jsonObject.optString("op"));
		mViewHolder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 画中线
		mViewHolder.price.setText("￥" + jsonObject.optString("cp"));
		// Visibility is set in both cases so a recycled row never keeps another item's discount.
		if(!TextUtils.isEmpty(jsonObject.optString("d"))) {
		    mViewHolder.discount.setVisibility(View.VISIBLE);
		    mViewHolder.discount.setText(Common.getScore(jsonObject.optString("d"), activity.getResources().getColor(R.color.red_text), 14, 10) + "折");
		} else
		    mViewHolder.discount.setVisibility(View.GONE);
		
		Common.println(jsonObject.optString("n") + ":{"
				+ "库存总量tc: " + tc + ", 已售数量sc: " + sc
				+ ", 原价op: " + jsonObject.optString("op")
				+ ", 现价cp: " + jsonObject.optString("cp"));
		
		String imgURL = jsonObject.optString("p");
		// The URL is stored on the view so the click listener reads the current row's URL even
		// after the view is rebound to another item.
		mViewHolder.img.setTag(imgURL);
		DownImage.getInstance(activity).batchDownloadImg(mImageLoader, mViewHolder.img, imgURL, (int)imgW, (int)imgH);
		// A new listener replaces the previous one on every bind; it records the big-picture
		// action before opening the image.
		mViewHolder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.uploadBehavior(activity, UserActions.UserActionEnum.ShowBigPicAdd, activity.getLocalClassName());
                DownImage.getInstance(activity).viewPhotos(v.getTag());
            }
        });
		
		return convertView;
	}

    // On a 640 px wide screen: imgW 250, imgH 230, progressW 260, progressH 30; all scale linearly
    // with the width, so the bar is always 130/125 of the picture width.
    private void getUISize() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        imgW = screenWidth * 250.0F / 640.0F;
        imgH = imgW * 115.0F / 125.0F;
        progressW = imgW * 130.0F / 125.0F;
        progressH = imgW * 15.0F / 125.0F;
    }

    // Holds one row's child views so rebinding a recycled row skips the findViewById lookups.
    class ViewHolder {
		NetworkImageView img;
		TextView name;
		TextView oldPrice;
		TextView price;
		TextView stock;
		TextView remainDays; // 剩余天数
		LinearLayout barLin;
		RelativeLayout barLayout;
		TextView discount;
	}
}
