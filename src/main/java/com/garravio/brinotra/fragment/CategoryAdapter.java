/*
 * Feeds category JSON objects to a grid, each cell showing the "val" label, a check mark driven by
 * "isCheck" and an icon from the "icon" URL. The list is held by reference, so the owner changes
 * its entries and calls notifyDataSetChanged, and getView reads the current state on every bind.
 */
package com.garravio.brinotra.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryAdapter extends BaseAdapter {

	public Context mContext;
	private ImageLoader mImageLoader;
	public List<JSONObject> list;
	public LayoutInflater inflater;

	public CategoryAdapter(Context context, List<JSONObject> list) {

		this.mContext = context;
		this.list = list;
		this.inflater = LayoutInflater.from(mContext);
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
		// Cells are inflated once and their child views are cached in a ViewHolder stored as the
		// view tag, so scrolling reuses them.
		if (convertView == null || convertView.getTag() == null) {

			mViewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.category_grid_item, null);
			mViewHolder.img = (NetworkImageView) convertView.findViewById(R.id.tag_img);
			mViewHolder.check = (ImageView) convertView.findViewById(R.id.check);
			mViewHolder.tag = (TextView) convertView.findViewById(R.id.tag);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		// getString throws if "val" or "icon" is missing, and the catch skips the rest of that
		// cell's binding, so a reused cell may keep the previous entry's icon or check mark.
		try {

			JSONObject model = list.get(position);
			mViewHolder.tag.setText(model.getString("val"));
			// optBoolean treats a missing "isCheck" as false, so an entry stays unchecked until
			// the owner sets the key.
			boolean isCheck = model.optBoolean("isCheck");

			if (isCheck) {
				mViewHolder.check.setVisibility(View.VISIBLE);
			} else {
				mViewHolder.check.setVisibility(View.GONE);
			}

			String imgURL = model.getString("icon");
			// The URL is also stored as the image tag; an empty URL shows the default food icon
			// and clears the tag.
			if (!TextUtils.isEmpty(imgURL)) {

				mViewHolder.img.setTag(imgURL);
				setImg(imgURL, mViewHolder.img);

			} else {
				mViewHolder.img.setImageResource(R.drawable.ic_shoplist_food);
				mViewHolder.img.setTag("");
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}

		return convertView;
	}

	public class ViewHolder {

		public NetworkImageView img;
		public ImageView check;
		public TextView tag;
	}

	/**
	 * Requests the image through the shared DownImage loader and sets the bitmap whenever a
	 * non-null response arrives; errors are ignored, so the view keeps what it already showed.
	 */
	private void setImg(String url, final NetworkImageView iv) {

		DownImage.getInstance(mContext).singleDownloadImgFull(url, new ImageLoader.ImageListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}

			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

				if (response != null) {
					iv.setImageBitmap(response.getBitmap());
				}

			}
		});
	}

}
