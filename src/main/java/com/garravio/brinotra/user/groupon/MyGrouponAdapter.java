/*
 * Adapts groupon order JSON objects into rows with image, name, count, total price and a time or
 * status line. The tag given to the constructor fixes one layout rule for every row. Tag 1 uses
 * each row's "pay" and "t" values to show a pay button or a payment-in-progress note, tag 2 shows
 * the validity date, and tag 3 picks used, overdue or no text from "t". Pay taps go to the
 * listener passed in, with the row position as the button's tag; image taps open the picture full
 * size.
 */
package com.garravio.brinotra.user.groupon;

import android.app.Activity;
import android.content.Context;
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
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONObject;

/**   
 * 我的团购适配器<br>    
 */ 

public class MyGrouponAdapter extends BaseAdapter{
	//子 View
	class ViewHolder{
		NetworkImageView img;
		ImageView right;
		TextView name,number,price,payment,time;
	}
	
	private Context context;
	/**
	 * Fixed for the adapter's life, so every row takes the same branch in getView; values other
	 * than 1, 2 and 3 leave only the common fields set.
	 */
	private int tag;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private List<JSONObject> list;
	/**
	 * Receives pay-button taps and can find the row from the Integer position tag.
	 */
	private View.OnClickListener listener;
	/**
	 * 初始化<br> 
	 */
	public MyGrouponAdapter(Context context,List<JSONObject> list,int tag,View.OnClickListener listener){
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
	public View getView(int position, View convertView, ViewGroup parent) {
		 ViewHolder mViewHolder;
		 // A reused view without a holder tag is handled like no view and inflated anew.
		 if(convertView == null || convertView.getTag() == null){
			 mViewHolder = new ViewHolder();
			 convertView = mInflater.inflate(R.layout.my_customers_item, null);
			 mViewHolder.img = (NetworkImageView) convertView.findViewById(R.id.img);
			 mViewHolder.right = (ImageView) convertView.findViewById(R.id.right);
			 mViewHolder.name = (TextView) convertView.findViewById(R.id.name);
			 mViewHolder.number = (TextView) convertView.findViewById(R.id.number);
			 mViewHolder.price = (TextView) convertView.findViewById(R.id.price);
			 mViewHolder.payment = (TextView) convertView.findViewById(R.id.payment);
			 mViewHolder.time = (TextView) convertView.findViewById(R.id.time);
			 convertView.setTag(mViewHolder);
		 }else{
			 mViewHolder =  (ViewHolder) convertView.getTag();
		 }
		 
		//赋值
		JSONObject jsonObject = list.get(position);
		mViewHolder.name.setText(jsonObject.optString("n"));
		mViewHolder.number.setText(context.getResources().getString(R.string.my_groupon_adapter_numbers)   + jsonObject.optString("c"));
		// Price is the prefix, the raw "tp" text and the currency unit, for example tp "99.5"
		// gives prefix + "99.5" + unit, with no rounding here.
		mViewHolder.price.setText(context.getResources().getString(R.string.my_groupon_adapter_total_price)   + jsonObject.optString("tp") + context.getResources().getString(R.string.my_groupon_adapter_yuan));
		String ept = jsonObject.optString("ept");
		// The validity end date is the default time line; the branches below may hide it or
		// replace its text.
		mViewHolder.time.setText(context.getResources().getString(R.string.my_groupon_adapter_valid_period) + Common.formatDateTime(ept, "yyyy/MM/dd"));
		
		// optInt gives 0 when "t" is absent, which means no pay wiring under tag 1 and a hidden
		// line under tag 3.
		int t = jsonObject.optInt("t");
		
		if(tag == 1){//未使用
			
			int pay = jsonObject.optInt("pay");
			if(pay == 0){	//显示付款按钮
				
				mViewHolder.payment.setVisibility(View.VISIBLE);
				mViewHolder.right.setVisibility(View.VISIBLE);
				// While the pay button shows, the time line and its date are hidden.
				mViewHolder.time.setVisibility(View.GONE);
				
				// The pay button is wired only when t == 1; otherwise it shows without click
				// wiring.
				if(t == 1){
		
					mViewHolder.payment.setVisibility(View.VISIBLE);
					mViewHolder.payment.setTag(position);
					mViewHolder.payment.setOnClickListener(listener);
				}else{
					// Clearing the listener matters because rows are reused: a view last bound to
					// a t == 1 row would otherwise still react to taps.
					mViewHolder.payment.setOnClickListener(null);
				}
				
			}else{		//付款处理中
				// Any non-zero pay is shown as payment in progress, with no button and no arrow.
				mViewHolder.time.setTextColor(context.getResources().getColor(R.color.red_text));
				mViewHolder.time.setVisibility(View.VISIBLE);
				mViewHolder.time.setText(context.getResources().getString(R.string.my_groupon_adapter_handling_pay));
				mViewHolder.payment.setVisibility(View.GONE);
				mViewHolder.right.setVisibility(View.GONE);
			}
			
		}else if(tag == 2){//已过期
			mViewHolder.time.setVisibility(View.VISIBLE);
			mViewHolder.payment.setVisibility(View.GONE);
		}else if(tag == 3){//已使用[包括退款]
			mViewHolder.payment.setVisibility(View.GONE);
			mViewHolder.time.setVisibility(View.VISIBLE);
			if(t == 3){	//已使用
				mViewHolder.time.setText(context.getResources().getString(R.string.my_groupon_adapter_used));
				mViewHolder.time.setTextColor(context.getResources().getColor(R.color.dark_grey_text));
			}else if(t == -3){//已过期
				mViewHolder.time.setText(context.getResources().getString(R.string.my_groupon_adapter_overdue));
				mViewHolder.time.setTextColor(context.getResources().getColor(R.color.red_text));
			}else{
				mViewHolder.time.setVisibility(View.GONE);
				mViewHolder.time.setTextColor(context.getResources().getColor(R.color.light_grey_text));
			}
		}
		
		String imgURL = jsonObject.optString("p");
		mViewHolder.img.setTag(imgURL);
		// Requested at 120 by 80 through the loader taken from DownImage in the constructor.
		DownImage.getInstance(context).batchDownloadImg(mImageLoader,mViewHolder.img,imgURL, 120, 80);
		
		// A new listener is set on every bind; it reads the URL back from the tag, so it opens the
		// picture of the row currently bound.
		mViewHolder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.uploadBehavior(context, UserActions.UserActionEnum.ShowBigPicAdd, ((Activity)context).getLocalClassName());
				DownImage.getInstance(context).viewPhotos(v.getTag());
			}
		});
		return convertView;
	}
}
