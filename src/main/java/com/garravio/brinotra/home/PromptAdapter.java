/*
 * Supplies banner images from a JSONArray for a caller that adds each returned view to a
 * ViewFlipper. Each view is a NetworkImageView stretched to fit. Images are loaded through the
 * shared DownImage loader at screen width and 45% of that height.
 */
package com.garravio.brinotra.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView.ScaleType;

import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 轮播图适配器：每一项是一张图片（项的 "p" 为图片地址），由调用者逐个 getView 加到 ViewFlipper 中。
 */
public class PromptAdapter extends BaseAdapter {
	private Context context;
	private JSONArray jsonArray;
	private ImageLoader mImageLoader;

	public PromptAdapter(Context context, JSONArray jsonArray) {
		this.context = context;
		this.jsonArray = jsonArray;
		mImageLoader = DownImage.getInstance(context).getImageLoader();
	}

	@Override
	public int getCount() {
		return jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		return jsonArray.opt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NetworkImageView img;
		// Any recycled view that is not a NetworkImageView is replaced; the scale type is set only
		// when a view is created.
		if (convertView instanceof NetworkImageView) {
			img = (NetworkImageView) convertView;
		} else {
			img = new NetworkImageView(context);
			img.setScaleType(ScaleType.FIT_XY);
		}
		JSONObject jsonObject = jsonArray.optJSONObject(position);
		// An entry that is not an object yields an empty URL, which is still passed to the
		// download call.
		String url = jsonObject == null ? "" : jsonObject.optString("p");
		// 图片按屏幕宽、高为宽的45%请求（与调用者设置的轮播区域一致）
		int width = Common.getWidth(context);
		// On a 1080-pixel-wide screen this requests a 1080 x 486 image.
		int height = (int) (width * 0.45);
		// The URL is stored as the view's tag, so it can be read back from the view.
		img.setTag(url);
		DownImage.getInstance(context).batchDownloadImg(mImageLoader, img, url, width, height);
		return img;
	}
}
