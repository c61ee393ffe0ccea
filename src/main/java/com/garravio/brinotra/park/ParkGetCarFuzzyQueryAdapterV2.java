/*
 * Single-tile variant of the fuzzy query list: each element of the backing array is one JSONObject
 * and becomes one row with a square tile, a selection marker and a text. getView inflates the row
 * once, caches its four views in a ViewHolder kept in the view's tag, and rebinds them on every
 * call. update swaps the backing array.
 */
package com.garravio.brinotra.park;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParkGetCarFuzzyQueryAdapterV2 extends BaseAdapter {

	private Context context;
	private JSONArray jsonArray;
	private ImageLoader mImageLoader;
	private LayoutInflater mInflater;

	public ParkGetCarFuzzyQueryAdapterV2(Context context, JSONArray jsonArray) {
		this.context = context;
		this.jsonArray = jsonArray;
		mImageLoader = DownImage.getInstance(context).getImageLoader();
		mInflater = LayoutInflater.from(context);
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

	/**
	 * Replaces the data for later getCount and getView calls; the null convertView makes getView
	 * inflate a fresh row for index.
	 */
	public void update(int index, JSONArray jsonArray) {
		this.jsonArray = jsonArray;
		getView(index, null, null);
	}

	class ViewHolder {
		LinearLayout lin0;
		LinearLayout lin1;
		LinearLayout lin2;
		LinearLayout lin3;
		LinearLayout sel0;
		LinearLayout sel1;
		LinearLayout sel2;
		LinearLayout sel3;
		NetworkImageView img0;
		NetworkImageView img1;
		NetworkImageView img2;
		NetworkImageView img3;
		TextView name0;
		TextView name1;
		TextView name2;
		TextView name3;
	}

	public interface OnItemClickLinstener {
		public void itemClick(JSONObject object);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.park_get_car_fuzzy_query_item_v2, null);
			mHolder.lin0 = (LinearLayout) convertView.findViewById(R.id.lin0);
			mHolder.sel0 = (LinearLayout) convertView.findViewById(R.id.sel0);
			mHolder.img0 = (NetworkImageView) convertView
					.findViewById(R.id.img0);
			mHolder.name0 = (TextView) convertView.findViewById(R.id.name0);
			// The tile is a square of half the Common.getWidth value with a 1 px margin on each
			// side, e.g. 540 x 540 for a width of 1080.
			int w = Common.getWidth(context) / 2;
			int highet = w + w / 4;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, w);
			lp.setMargins(1, 1, 1, 1);
			mHolder.lin0.setLayoutParams(lp);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// Computed on every call, recycled or not; with a width of 1080, w is 540 and imgw is 540
		// / 3 * 2 = 360, the division truncating before the multiply.
		int w = Common.getWidth(context) / 2;
		int imgw = w / 3 * 2;
		// optJSONObject gives null for an out-of-range index or a non-object element, and the tile
		// is then hidden but keeps its space.
		JSONObject jsonObject = jsonArray.optJSONObject(position);
		Common.println("itemJsonArray0:" + jsonObject);
		
		if (jsonObject != null) {
			// The marker shows only when "sel" is 1, and optInt gives 0 when the key is missing;
			// "cwh" falls back to an empty string.
			if (jsonObject.optInt("sel") == 1) {
				mHolder.sel0.setVisibility(View.VISIBLE);
			} else {
				mHolder.sel0.setVisibility(View.GONE);
			}
			mHolder.lin0.setVisibility(View.VISIBLE);
			mHolder.name0.setText(jsonObject.optString("cwh"));
		} else {
			mHolder.sel0.setVisibility(View.GONE);
			mHolder.lin0.setVisibility(View.INVISIBLE);
		}
		// The image request runs for every row, including one whose object is null, always with
		// the same fixed image at imgw square.
		DownImage.getInstance(context).batchDownloadImg(mImageLoader,
				mHolder.img0, "http://img.example/mc/7f/9f/1d/49-4333-4fd5-b20f-e000347d6874.jpg", imgw, imgw);

		return convertView;
	}
}
