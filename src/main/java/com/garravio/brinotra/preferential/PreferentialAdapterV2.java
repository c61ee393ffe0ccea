/*
 * Adapts a list of offer JSON objects to rows of the shared small-offer layout, using ViewHolder
 * tags to reuse recycled rows. Each bind sets shop name, offer name, a remaining-time text and a
 * dated range from st and et. An image is loaded through DownImage's Volley ImageLoader, or a
 * placeholder is shown when the image field is blank.
 */
package com.garravio.brinotra.preferential;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONObject;

/**
 * 优惠列表适配器（旧版优惠列表 PreferentialFragment）：每行显示图片 p、商铺名 sn、优惠名 n、
 * 起止时间 st~et 和剩余时间；与新版小图列表共用条目布局。
 */
public class PreferentialAdapterV2 extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<JSONObject> list;
	private ImageLoader mImageLoader;

	public PreferentialAdapterV2(Context context, List<JSONObject> list) {
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
		mImageLoader = DownImage.getInstance(context).getImageLoader();
	}

	@Override
	public int getCount() {
		// The adapter holds the caller's list itself, so changes to it show after
		// notifyDataSetChanged.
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
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder mViewHolder;
		// Views without a ViewHolder tag are inflated again rather than cast.
		if (v == null || v.getTag() == null) {
			mViewHolder = new ViewHolder();
			v = mInflater.inflate(R.layout.preferential_small_item, null);
			mViewHolder.img = (NetworkImageView) v.findViewById(R.id.img);
			mViewHolder.shopName = (TextView) v.findViewById(R.id.shop_name);
			mViewHolder.info = (TextView) v.findViewById(R.id.info);
			mViewHolder.time = (TextView) v.findViewById(R.id.time);
			mViewHolder.imgTime = (TextView) v.findViewById(R.id.img_time);
			// The shared layout has expired and entrance widgets that this adapter never shows;
			// they are hidden once at inflation, and reused rows keep them hidden.
			v.findViewById(R.id.expired_title_text).setVisibility(View.GONE);
			v.findViewById(R.id.expired_icon).setVisibility(View.GONE);
			((ImageView) v.findViewById(R.id.tjdyc_berserk_activities_entrance)).setVisibility(View.GONE);
			v.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) v.getTag();
		}
		JSONObject jsonObject = list.get(position);
		mViewHolder.shopName.setText(jsonObject.optString("sn"));
		mViewHolder.info.setText(jsonObject.optString("n"));
		String st = jsonObject.optString("st");
		String et = jsonObject.optString("et");
		// The same st and et feed both the remaining-time text and the date range.
		mViewHolder.imgTime.setText(Common.getTimeInfo(st, et, context));
		// For example st and et on 1 May and 31 May show as "2024.05.01~2024.05.31"-style text,
		// each formatted with yyyy.MM.dd.
		mViewHolder.time.setText(Common.formatDateTime(st, "yyyy.MM.dd") + "~" + Common.formatDateTime(et, "yyyy.MM.dd"));
		String url = jsonObject.optString("p");
		// optString returns the text "null" for a JSON null, so that text counts as no image just
		// like an empty string.
		if (!TextUtils.isEmpty(url) && !"null".equals(url)) {
			// The tag holds the URL before getURLpng2jpg converts it.
			mViewHolder.img.setTag(url);
			url = DownImage.getInstance(context).getURLpng2jpg(url);
			// Images are requested at 300 by 300.
			DownImage.getInstance(context).batchDownloadImg(mImageLoader, mViewHolder.img, url, 300, 300);
		} else {
			mViewHolder.img.setImageResource(R.drawable.ic_brinotra_head);
			// The tag is cleared so a recycled row does not keep the previous item's URL.
			mViewHolder.img.setTag("");
		}
		return v;
	}

	public final class ViewHolder {
		private NetworkImageView img;
		private TextView shopName;
		private TextView info;
		private TextView time;
		private TextView imgTime;
	}
}
