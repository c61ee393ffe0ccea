/*
 * Fills coupon rows from JSON records with a name, description, expiry line and remote image,
 * styled by type. The activity sets type after construction. "2" greys the description and picks
 * ic_use or ic_exp from "st", while any other value uses a fixed description colour and
 * right_style. Images load through the shared DownImage loader. Tapping an image passes the URL
 * kept in its tag to DownImage.viewPhotos.
 */
package com.garravio.brinotra.user.preferential;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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

import org.json.JSONException;
import org.json.JSONObject;

public class MyPreferentialAdapterV2 extends BaseAdapter {

	public LayoutInflater inflater;
	public Context mContext;
	public List<JSONObject> list;
	private ImageLoader mImageLoader;
	/**
	 * Defaults to "1"; only "2" switches to the grey styling, and every other value is treated
	 * like "1".
	 */
	private String type = "1";

	public MyPreferentialAdapterV2(Context context, List<JSONObject> list) {
		this.mContext = context;
		this.list = list;
		inflater = LayoutInflater.from(mContext);
		// The loader is taken once from the DownImage singleton and reused for every row.
		mImageLoader = DownImage.getInstance(context).getImageLoader();
	}

	public int getCount() {

		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	public void setType(String type){
		this.type = type;
	}


	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;

		// Rebuilding also when the tag is null means the holder cast below never meets a view
		// without one.
		if (convertView == null || convertView.getTag() == null) {
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.my_preferential_item_v2,
					null);

			// 初始化整个view
			mViewHolder.img = (NetworkImageView) convertView
					.findViewById(R.id.img);
			mViewHolder.rightImg=(ImageView) convertView.findViewById(R.id.right);
			mViewHolder.name = (TextView) convertView.findViewById(R.id.name);
			mViewHolder.info = (TextView) convertView.findViewById(R.id.info);
			mViewHolder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		try {

			// getString throws JSONException for a missing key, so the first absent field stops
			// binding this row and the catch only prints the trace.
			JSONObject model = list.get(position);

			// "sn" "A" with "mn" "B" gives "A(B)".
			mViewHolder.name.setText(model.getString("sn")+"("+model.getString("mn")+")");

			mViewHolder.info.setText(model.getString("n"));
			String et = Common.formatDateTime(model.getString("et"),
					"yyyy/MM/dd HH:mm:ss");
			mViewHolder.time.setText(mContext.getResources().getString(R.string.my_preferential_adapter_v2_validity) + et);

			if(type.equals("2")){
				mViewHolder.info.setTextColor(mContext.getResources().getColor(R.color.light_grey_text));
				int st = model.optInt("st");
				// "st" -1 selects ic_use and 0 selects ic_exp; optInt turns a missing "st" into 0.
				if(st == -1 ){
					mViewHolder.rightImg.setImageResource(R.drawable.ic_use);
				}else if(st == 0){
					mViewHolder.rightImg.setImageResource(R.drawable.ic_exp);
				}
			}else{
				mViewHolder.info.setTextColor(Color.parseColor("#DF380F"));
				mViewHolder.rightImg.setImageResource(R.drawable.right_style);
			}


			String imgURL = model.getString("p");
			// The URL is kept as the tag so the click listener can read it back from the clicked
			// view.
			mViewHolder.img.setTag(imgURL);
			// The image is requested at 60 by 60 through the shared loader.
			DownImage.getInstance(mContext).batchDownloadImg(mImageLoader,
					mViewHolder.img, imgURL, 60, 60);

			mViewHolder.img.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// mContext must be an Activity here, or this cast throws when the image is
					// tapped.
					Common.uploadBehavior(mContext, UserActions.UserActionEnum.ShowBigPicAdd, ((Activity)mContext).getLocalClassName());
					DownImage.getInstance(mContext).viewPhotos(v.getTag().toString());
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	public class ViewHolder {
		public TextView name, info, time;
		public NetworkImageView img;
		public ImageView rightImg;

	}

}
