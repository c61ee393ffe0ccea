/*
 * Backs a list whose rows each show up to four tiles taken from a nested JSON array, where every
 * element of the backing array is itself an array of up to four objects. getView inflates a row
 * once and caches its sixteen child views in a ViewHolder stored as the view's tag. On every call
 * it rebinds each slot from its object: the "sel" flag, the "cwh" text, and an image loaded
 * through DownImage's shared Volley ImageLoader. Tile clicks hand that slot's object to the
 * OnItemClickLinstener given at construction, and update swaps the backing array.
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

public class ParkGetCarFuzzyQueryAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Outer array of rows; each element is expected to be a JSONArray of up to four tile objects,
	 * so getCount counts rows, not tiles.
	 */
	private JSONArray jsonArray;
	private ImageLoader mImageLoader;
	private LayoutInflater mInflater;
	/**
	 * Receives the JSONObject of a tapped tile; it can be null for an empty slot because the click
	 * handlers are attached before the per-slot null checks.
	 */
	private OnItemClickLinstener listener;

	public ParkGetCarFuzzyQueryAdapter(Context context, JSONArray jsonArray,
			OnItemClickLinstener listener) {
		this.context = context;
		this.jsonArray = jsonArray;
		mImageLoader = DownImage.getInstance(context).getImageLoader();
		mInflater = LayoutInflater.from(context);
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns the raw row, normally a JSONArray, or null when position is out of range, as opt
		// does.
		return jsonArray.opt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Swaps the backing array so later getCount, getItem and getView calls read the new data;
	 * passing null as convertView makes getView take its inflate branch for index.
	 */
	public void update(int index, JSONArray jsonArray) {
		this.jsonArray = jsonArray;
		getView(index, null, null);
	}

	/**
	 * Caches the views of all four tiles so a recycled row skips findViewById; index n of each
	 * group belongs to tile n.
	 */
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
		int w = 0;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.park_get_car_fuzzy_query_item, null);
			mHolder.lin0 = (LinearLayout) convertView.findViewById(R.id.lin0);
			mHolder.lin1 = (LinearLayout) convertView.findViewById(R.id.lin1);
			mHolder.lin2 = (LinearLayout) convertView.findViewById(R.id.lin2);
			mHolder.lin3 = (LinearLayout) convertView.findViewById(R.id.lin3);
			mHolder.sel0 = (LinearLayout) convertView.findViewById(R.id.sel0);
			mHolder.sel1 = (LinearLayout) convertView.findViewById(R.id.sel1);
			mHolder.sel2 = (LinearLayout) convertView.findViewById(R.id.sel2);
			mHolder.sel3 = (LinearLayout) convertView.findViewById(R.id.sel3);
			mHolder.img0 = (NetworkImageView) convertView
					.findViewById(R.id.img0);
			mHolder.img1 = (NetworkImageView) convertView
					.findViewById(R.id.img1);
			mHolder.img2 = (NetworkImageView) convertView
					.findViewById(R.id.img2);
			mHolder.img3 = (NetworkImageView) convertView
					.findViewById(R.id.img3);
			mHolder.name0 = (TextView) convertView.findViewById(R.id.name0);
			mHolder.name1 = (TextView) convertView.findViewById(R.id.name1);
			mHolder.name2 = (TextView) convertView.findViewById(R.id.name2);
			mHolder.name3 = (TextView) convertView.findViewById(R.id.name3);
			 // Each tile is a square of half the Common.getWidth value, e.g. 1080 gives 540 x 540
			 // with a 1 px margin on every side; one LayoutParams object is shared by all four
			 // tiles.
			 w = Common.getWidth(context) / 2;
			int highet = w + w / 4;
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(w, w);
			lp.setMargins(1, 1, 1, 1);
			mHolder.lin0.setLayoutParams(lp);
			mHolder.lin1.setLayoutParams(lp);
			mHolder.lin2.setLayoutParams(lp);
			mHolder.lin3.setLayoutParams(lp);
			// The tag lets later calls that pass this recycled view fetch the cached holder in the
			// else branch.
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		int imgw = w / 3 * 2;
		// optJSONArray yields null when the row is missing or not an array, and then none of the
		// tiles is rebound.
		JSONArray itemJsonArray = jsonArray.optJSONArray(position);
		Common.println("itemJsonArray:" + itemJsonArray);
		if (itemJsonArray != null) {
			final JSONObject jsonObject0 = itemJsonArray.optJSONObject(0);
			final JSONObject jsonObject1 = itemJsonArray.optJSONObject(1);
			final JSONObject jsonObject2 = itemJsonArray.optJSONObject(2);
			final JSONObject jsonObject3 = itemJsonArray.optJSONObject(3);
			Common.println("itemJsonArray0:" + jsonObject0);
			Common.println("itemJsonArray1:" + jsonObject1);
			Common.println("itemJsonArray2:" + jsonObject2);
			Common.println("itemJsonArray3:" + jsonObject3);
			
			// Listeners are replaced on every bind so a recycled tile reports the object of its
			// current row, not of the row it showed before; each one captures a slot object that
			// may be null.
			mHolder.lin0.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.itemClick(jsonObject0);
				}
			});
			mHolder.lin1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.itemClick(jsonObject1);
				}
			});
			mHolder.lin2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.itemClick(jsonObject2);
				}
			});
			mHolder.lin3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.itemClick(jsonObject3);
				}
			});

			// A present object shows its tile and shows the marker only when "sel" is 1 (optInt
			// gives 0 for a missing key). It also sets the "cwh" text, which is empty if missing,
			// and loads the same fixed image at imgw square.
			if (jsonObject0 != null) {
				if (jsonObject0.optInt("sel") == 1) {
					mHolder.sel0.setVisibility(View.VISIBLE);
				} else {
					mHolder.sel0.setVisibility(View.GONE);
				}
				mHolder.lin0.setVisibility(View.VISIBLE);
				mHolder.name0.setText(jsonObject0.optString("cwh"));
				DownImage.getInstance(context).batchDownloadImg(
						mImageLoader, mHolder.img0,
						"http://img.example/mc/7f/9f/1d/49-4333-4fd5-b20f-e000347d6874.jpg", imgw, imgw);
			} else {
				// An absent slot, e.g. in a row array with fewer than four objects, is made
				// INVISIBLE rather than GONE so it keeps its space and the remaining tiles stay
				// aligned. Both visibilities are set explicitly because the view may be recycled.
				mHolder.sel0.setVisibility(View.GONE);
				mHolder.lin0.setVisibility(View.INVISIBLE);
			}
			// Slots 1 to 3 repeat the slot 0 logic, each with its own views and captured object.
			if (jsonObject1 != null) {
				if (jsonObject1.optInt("sel") == 1) {
					mHolder.sel1.setVisibility(View.VISIBLE);
				} else {
					mHolder.sel1.setVisibility(View.GONE);
				}
				mHolder.lin1.setVisibility(View.VISIBLE);
				mHolder.name1.setText(jsonObject1.optString("cwh"));
				DownImage.getInstance(context).batchDownloadImg(
						mImageLoader, mHolder.img1,
						"http://img.example/mc/7f/9f/1d/49-4333-4fd5-b20f-e000347d6874.jpg", imgw, imgw);
			} else {
				mHolder.sel1.setVisibility(View.GONE);
				mHolder.lin1.setVisibility(View.INVISIBLE);
			}
			if (jsonObject2 != null) {
				if (jsonObject2.optInt("sel") == 1) {
					mHolder.sel2.setVisibility(View.VISIBLE);
				} else {
					mHolder.sel2.setVisibility(View.GONE);
				}
				mHolder.lin2.setVisibility(View.VISIBLE);
				mHolder.name2.setText(jsonObject2.optString("cwh"));
				DownImage.getInstance(context).batchDownloadImg(
						mImageLoader, mHolder.img2,
						"http://img.example/mc/7f/9f/1d/49-4333-4fd5-b20f-e000347d6874.jpg", imgw, imgw);
			} else {
				mHolder.sel2.setVisibility(View.GONE);
				mHolder.lin2.setVisibility(View.INVISIBLE);
			}
			if (jsonObject3 != null) {
				if (jsonObject3.optInt("sel") == 1) {
					mHolder.sel3.setVisibility(View.VISIBLE);
				} else {
					mHolder.sel3.setVisibility(View.GONE);
				}
				mHolder.lin3.setVisibility(View.VISIBLE);
				mHolder.name3.setText(jsonObject3.optString("cwh"));
				DownImage.getInstance(context).batchDownloadImg(
						mImageLoader, mHolder.img3,
						"http://img.example/mc/7f/9f/1d/49-4333-4fd5-b20f-e000347d6874.jpg", imgw, imgw);
			} else {
				mHolder.sel3.setVisibility(View.GONE);
				mHolder.lin3.setVisibility(View.INVISIBLE);
			}
		}

		return convertView;
	}

}
