/*
 * Lists the user's cards, one card-face image per row, taken from each JSON object's bgi URL. Rows
 * reuse a ViewHolder kept as the view tag. The image size comes from the screen width, so every
 * row has the same width-to-height ratio.
 */
package com.garravio.brinotra.vipcard.wfj;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 会员卡列表适配器：每行显示一张卡的卡样（bgi）
 */
public class WfjbhMyVipCardsListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<JSONObject> arrayList;
	private LayoutInflater inflater;
	private ImageLoader mImageLoader;


	public WfjbhMyVipCardsListAdapter(Context ctx, ArrayList<JSONObject> arrayList) {
		context = ctx;
		this.arrayList = arrayList;
		inflater = LayoutInflater.from(context);
		mImageLoader = DownImage.getInstance(context).getImageLoader();
	}


	@Override
	public int getCount() {
		return arrayList.size();
	}


	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}


	@Override
	public long getItemId(int id) {
		// The position is returned as the id.
		return id;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A recycled view without a holder tag is inflated again, the same as a null one.
		if (convertView == null || convertView.getTag() == null) {
			viewHolder = new ViewHolder();

			convertView = inflater.inflate(R.layout.wfjbh_my_vip_cards_list_item, null);
			viewHolder.cardImg = (NetworkImageView) convertView.findViewById(R.id.wfjbh_my_vip_cards_list_item_card_img);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}

		//卡样，与会员卡页面同样的宽高比
		int w = Common.getWidth(context) - 24;
		// If Common.getWidth returns 1080, then w = 1056 and h = (int) (1056 * 0.656) = (int)
		// 692.736 = 692.
		int h = (int) (w * 0.656);
		// A row without bgi passes "" as the image address.
		DownImage.getInstance(context).batchDownloadImg(mImageLoader, viewHolder.cardImg, arrayList.get(position).optString("bgi"), w, h);

		return convertView;
	}


	/** 控件组件 **/
	private static class ViewHolder {
		NetworkImageView cardImg; 	//卡样
	}

}
