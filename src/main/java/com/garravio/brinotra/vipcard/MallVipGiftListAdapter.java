/*
 * Shows a list of gift JSON objects using a row layout that has more fields than a gift needs, and
 * fills only the name, the points and the image. Each row is inflated once, with a ViewHolder kept
 * as its tag, and reused after that. The adapter keeps the caller's list object itself, so later
 * changes to that list appear after notifyDataSetChanged.
 */
package com.garravio.brinotra.vipcard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 礼品列表适配器：礼品名称(n)、所需积分(b)、图片(p)
 */
public class MallVipGiftListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<JSONObject> mArrayList;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;

	public MallVipGiftListAdapter(Context context, ArrayList<JSONObject> mArrayList) {
		this.context = context;
		this.mArrayList = mArrayList;
		this.mInflater = LayoutInflater.from(context);
		// One ImageLoader is fetched at construction and passed to every image request made in
		// getView.
		mImageLoader = DownImage.getInstance(context).getImageLoader();
	}

	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids are not stable if items are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// A recycled view without a holder tag is treated like a missing view and inflated again.
		if (convertView == null || convertView.getTag() == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.mall_vip_score_exchange_item_v2, null);
			mHolder.name = (TextView) convertView.findViewById(R.id.name);
			mHolder.statusName = (TextView) convertView.findViewById(R.id.status_name);
			mHolder.tno = (TextView) convertView.findViewById(R.id.tno);
			mHolder.score = (TextView) convertView.findViewById(R.id.score);
			mHolder.surplus = (TextView) convertView.findViewById(R.id.surplus);
			mHolder.time = (TextView) convertView.findViewById(R.id.time);
			mHolder.img = (NetworkImageView) convertView.findViewById(R.id.img);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		JSONObject jsonObject = mArrayList.get(position);
		// optString returns "" for a missing key, so a gift without n shows an empty name, and one
		// without b shows only the points suffix.
		mHolder.name.setText(jsonObject.optString("n")); // 礼品名称
		mHolder.score.setText(jsonObject.optString("b")
				+ context.getResources().getString(R.string.mall_vip_points_exchange_adapter_v2_points)); // 所需积分
		// The layout's status, tno, surplus and time fields are not used for gifts. They are set
		// GONE on every bind so a reused row never shows them.
		mHolder.statusName.setVisibility(View.GONE);
		mHolder.tno.setVisibility(View.GONE);
		mHolder.surplus.setVisibility(View.GONE);
		mHolder.time.setVisibility(View.GONE);
		// The image from key p is requested with Common.dip2px(context, 60.0f) as both width and
		// height. The last argument, 0, is passed on as it is.
		DownImage.getInstance(context).batchDownloadImg(mImageLoader, mHolder.img, jsonObject.optString("p"),
				Common.dip2px(context, 60.0f), Common.dip2px(context, 60.0f), 0);
		return convertView;
	}

	class ViewHolder {
		TextView name, statusName, tno, score, surplus, time;
		NetworkImageView img;
	}
}
