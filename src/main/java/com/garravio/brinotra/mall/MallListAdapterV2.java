/*
 * Binds the JSON mall objects held in the activity's list to rows showing name, address and a
 * 60×60 thumbnail. getCount reads the list size live, so rows the activity appends show up once it
 * calls notifyDataSetChanged. getView reuses inflated rows through a ViewHolder stored in the view
 * tag, and unless checkMall returns 37 a tap on the thumbnail logs the action and opens the full
 * picture.
 */
package com.garravio.brinotra.mall;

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

public class MallListAdapterV2 extends BaseAdapter {
	private List<JSONObject> list;
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader mImageLoader;

	public MallListAdapterV2(List<JSONObject> list, Context context) {
		// The reference is kept, not copied, so changes the activity makes to the list are what
		// getCount and getView see.
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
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
		// The id is just the position, which changes when the list is cleared and refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		// A recycled view without a holder tag is treated like a new row and inflated again.
		if (convertView == null || convertView.getTag() == null) {
			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.mall_list_item_v2, null);
			mViewHolder.img = (NetworkImageView) convertView.findViewById(R.id.img);
			mViewHolder.name = (TextView) convertView.findViewById(R.id.name);
			mViewHolder.address = (TextView) convertView.findViewById(R.id.address);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		JSONObject jsonObject = list.get(position);

		mViewHolder.name.setText(jsonObject.optString("n"));
		mViewHolder.address.setText(jsonObject.optString("adr"));
		String url = jsonObject.optString("p");
		// The tag carries this row's URL so the click listener opens the picture of the row the
		// view currently shows, even after recycling.
		mViewHolder.img.setTag(url);
		DownImage.getInstance(context).batchDownloadImg(mImageLoader,mViewHolder.img, url, 60, 60);
		if(Common.checkMall(context)!=37) {
			// The listener casts the context to Activity for its class name, so the adapter must
			// be built with an Activity.
			mViewHolder.img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Common.uploadBehavior(context, UserActions.UserActionEnum.ShowBigPicAdd,((Activity) context).getLocalClassName());
					DownImage.getInstance(context).viewPhotos(v.getTag().toString());
				}
			});
		}
		return convertView;
	}

	public final class ViewHolder {
		private NetworkImageView img;
		private TextView name;
		private TextView address;
	}

}
