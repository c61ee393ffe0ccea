/*
 * Turns a list of card JSON objects into rows that show a name, a network image and a "received"
 * label. Rows are cached per position in a WeakHashMap instead of reusing convertView, and each
 * row gets its ViewHolder through the view tag. The image URL is kept as the image view's tag so
 * that a tap can open it in the photo viewer.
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
import java.util.WeakHashMap;

import org.json.JSONObject;

public class MemberCardListAdapter extends BaseAdapter {
	/**
	 * Keeps each row's view under its position; the weak Integer keys let entries be dropped,
	 * after which the row is inflated again.
	 */
	WeakHashMap<Integer, View> map = new WeakHashMap<Integer, View>();
	private Context context;
	private List<JSONObject> list;
	private LayoutInflater mInflater;
	private int type;
	private ImageLoader mImageLoader;

	/**
	 * 构造方法
	 */
	public MemberCardListAdapter(Context context, List<JSONObject> list,int type) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.mImageLoader = DownImage.getInstance(context).getImageLoader();
		// 0 lets rows show the "received" label; other values never show it.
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
	public View getView(final int position, View convertView,  ViewGroup parent) {
		ViewHolder mViewHolder = null;
		View view = map.get(position);
		// A missing or untagged cached view is rebuilt from the layout, and convertView is
		// ignored.
		if (view == null || view.getTag() == null) {
			mViewHolder = new ViewHolder();
			view = mInflater.inflate(R.layout.member_card_package_item, null);
			mViewHolder.name = (TextView) view
					.findViewById(R.id.member_card_name);
			mViewHolder.received = (TextView) view
					.findViewById(R.id.member_card_recevied);
			mViewHolder.cardImg = (NetworkImageView) view
					.findViewById(R.id.member_card_img);

			view.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) view.getTag();
		}

		JSONObject jsonObject = list.get(position);
		mViewHolder.name.setText(jsonObject.optString("name"));
		
		String imgURL = jsonObject.optString("photo");
		// The URL tag is what the click handler later passes to viewPhotos.
		mViewHolder.cardImg.setTag(imgURL);
		DownImage.getInstance(context).batchDownloadImg(mImageLoader,
				mViewHolder.cardImg, imgURL, 240, 150);

		mViewHolder.cardImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.uploadBehavior(context, UserActions.UserActionEnum.ShowBigPicAdd,
						((Activity) context).getLocalClassName());
				DownImage.getInstance(context).viewPhotos(v.getTag());
			}
		});

		// The label is only ever switched to visible here, and only when haveGet is 1 and type is
		// 0.
		if (jsonObject.optInt("haveGet") == 1 && type == 0) {
			mViewHolder.received.setVisibility(View.VISIBLE);
		}
		map.put(position, view);
		return view;
	}

	class ViewHolder {
		NetworkImageView cardImg;
		TextView name, received;
	}

}
