/*
 * Binds a list of JSON records to rows of one shared item layout, as either a points list or a
 * coupon list chosen by the type given at construction. getView reuses a row when it carries a
 * ViewHolder tag. It writes the record's "n" value as the name, fills the score text according to
 * the type, and starts a 250 by 250 image load for the "p" URL through the shared DownImage
 * loader. Tapping the image records a behavior event and asks DownImage to show photos.
 */
package com.garravio.brinotra.shdyc.user.member;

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

import org.json.JSONObject;

public class MemberListAdapter  extends BaseAdapter{
	
	/**
	 * Used for resources and image loading; the image click handler casts it to Activity, so it
	 * must be an Activity for image taps to work.
	 */
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Held by reference, not copied, so the owner's later changes appear after
	 * notifyDataSetChanged; getCount and getView read it live.
	 */
	private List<JSONObject> list;
	private ImageLoader mImageLoader;
	/**
	 * 区分 积分、优惠券 的 页面
	 */
	private int type;
	
	public MemberListAdapter(Context context,List<JSONObject> list,int type){
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.list = list;
		mImageLoader = DownImage.getInstance(context).getImageLoader();
		this.type = type;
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
		// A recycled view without a tag holds no ViewHolder, so it is inflated again rather than
		// cast.
		if((convertView==null) || (convertView.getTag()==null)){  
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.mall_vip_score_exchange_item_v2, null);
			
			mViewHolder.name = (TextView) convertView.findViewById(R.id.name);
			mViewHolder.score = (TextView) convertView.findViewById(R.id.score);
			mViewHolder.time = (TextView) convertView.findViewById(R.id.time);
			mViewHolder.img = (NetworkImageView) convertView.findViewById(R.id.img);
			
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) convertView.getTag();  
		}
		
		JSONObject jsonObject = list.get(position);
		mViewHolder.name.setText(jsonObject.optString("n"));
		/** 积分*/
		if (type == 0) {
			mViewHolder.score.setText(jsonObject.optString("b") + context.getResources().getString(R.string.member_listadapter_points));
			mViewHolder.score.setTextColor(context.getResources().getColor(R.color.yellow_text));
		}
		/** 优惠券*/
		else if (type == 1) {
			mViewHolder.score.setText(jsonObject.optString("d"));
			mViewHolder.score.setTextColor(context.getResources().getColor(R.color.ultra_light_grey_text));
		}
		
		String imgURL=jsonObject.optString("p");
		DownImage.getInstance(context).batchDownloadImg(mImageLoader, mViewHolder.img, imgURL,250,250);

		mViewHolder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 添加上传行为习惯
				Common.uploadBehavior(context, UserActions.UserActionEnum.ShowBigPicAdd, ((Activity)context).getLocalClassName());
				// 浏览图片
				DownImage.getInstance(context).viewPhotos(v.getTag());
			}
		});

		return convertView;
	}

	class ViewHolder{
		TextView name;
		TextView score;
		TextView time;
		NetworkImageView img;
	}
	
}
