/*
 * Binds member-right JSON records to rows of the same item layout the points and coupon lists use:
 * the name from "n", "b" plus a points label in grey, and the time view hidden. The image view's
 * tag holds the row's "p" URL, which the click handler hands to DownImage to show photos. A usable
 * URL is loaded at 60 dp square; otherwise a default head image is shown. Rows are recycled
 * through a ViewHolder stored as the row's tag.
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

public class MemberRightListAdapter  extends BaseAdapter{
	
	/**
	 * Must be an Activity for image taps, since the click handler casts it.
	 */
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Kept by reference; the count and the rows follow the caller's list after
	 * notifyDataSetChanged.
	 */
	private List<JSONObject> list;
	private ImageLoader mImageLoader;
	
	public MemberRightListAdapter(Context context,List<JSONObject> list){
		this.context = context;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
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

		mViewHolder.score.setText(jsonObject.optString("b") + context.getResources().getString(R.string.member_right_listadapter_points));
		mViewHolder.time.setVisibility(View.GONE);
		mViewHolder.score.setTextColor(context.getResources().getColor(R.color.ultra_light_grey_text));
		mViewHolder.name.setText(jsonObject.optString("n"));
		
		String imgURL=jsonObject.optString("p");
		// The tag is set on both branches, so a recycled view never keeps an earlier row's URL for
		// the click handler.
		mViewHolder.img.setTag(imgURL);
		// Missing keys give an empty string from optString; both that and the text "null" fall
		// back to the default head image.
		if (imgURL != null && !"".equals(imgURL) && !"null".equals(imgURL)) {
			// 60 dp is converted to pixels by Common.dip2px for both the requested width and
			// height.
			DownImage.getInstance(context).batchDownloadImg(mImageLoader, mViewHolder.img, imgURL,Common.dip2px(context, 60.0F),Common.dip2px(context, 60.0F));
		}else{
			mViewHolder.img.setImageResource(R.drawable.ic_brinotra_head);
		}
		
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
		TextView img_url;
		NetworkImageView img;
	}
}
