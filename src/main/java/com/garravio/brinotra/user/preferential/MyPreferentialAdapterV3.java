/*
 * Binds a list of JSON ticket records to list rows, with one UserTicketList widget per row.
 * getView reuses a row through the holder stored in its tag, or builds a new one. It fills the
 * type, shop and ticket names from the record and picks the time label from cst. Then it either
 * loads the logo through the shared Volley ImageLoader or clears it.
 */
package com.garravio.brinotra.user.preferential;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.widget.UserTicketList;
import com.android.volley.toolbox.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPreferentialAdapterV3 extends BaseAdapter {

	public Context mContext;
	public List<JSONObject> list;
	public LayoutInflater inflater;
	/**
	 * Reassigned on every getView call, so it only ever holds the holder of the row being bound at
	 * that moment.
	 */
	ViewHolder mViewHolder = null;
	private ImageLoader mImageLoader;

	public MyPreferentialAdapterV3(Context mContext, List<JSONObject> list) {
		this.mContext = mContext;
		this.list = list;
		inflater = LayoutInflater.from(this.mContext);
		// One ImageLoader is fetched here and reused for every row's logo request.
		mImageLoader = DownImage.getInstance(mContext).getImageLoader();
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
		// The id is just the position, so it follows the row slot and not the record.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view with no tag is replaced rather than reused, because the holder is read
		// back from the tag.
		if (convertView == null || convertView.getTag() == null) {
			mViewHolder = new ViewHolder();

			mViewHolder.view = new UserTicketList(mContext,null);
			convertView = mViewHolder.view;
			convertView.setTag(mViewHolder);

		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// Any key read with getString that is missing throws JSONException, which is printed and
		// leaves the row partly filled.
		try {
			JSONObject model = list.get(position);
			Common.println("model====="+model);
			int tt = model.optInt("tt");
			int cst = model.optInt("cst");
			mViewHolder.view.setTicketTypeName(model.getString("ttn"));
			mViewHolder.view.setTicketType(tt,cst);
			mViewHolder.view.setShopName(model.getString("sn"));
			mViewHolder.view.setTicketName(model.getString("cn"));
			String et = Common.formatDateTime(model.getString("et"), "yyyy.MM.dd");
			String ut = Common.formatDateTime(model.getString("ut"), "yyyy.MM.dd");
			// Default label is validity plus et, kept when cst is not 1, 0 or -10; e.g. cst 0
			// gives the expired label plus et, and cst -10 gives the used label plus ut.
			String time = mContext.getResources().getString(R.string.my_preferential_adapter_v3_validity)+et;
			if(cst == 1) {
				time = mContext.getResources().getString(R.string.my_preferential_adapter_v3_validity)+et;
			}else if(cst == 0) {
				time = mContext.getResources().getString(R.string.my_preferential_adapter_v3_expired)+et;
			}else if(cst == -10) {
				time = mContext.getResources().getString(R.string.my_preferential_adapter_v3_used)+ut;
			}
			mViewHolder.view.setTicketTime(time);
			String logo = model.optString("logo");
			// optString gives an empty string for an absent key, and the literal text "null" is
			// rejected too, so only a real value starts a download.
			if(logo != null && !"".equals(logo) && !"null".equals(logo)) {
				DownImage.getInstance(mContext).batchDownloadImg(mImageLoader, mViewHolder.view.getShopLogo(),logo, 100, 100);
			} else {
				// Clearing the URL keeps a recycled row from still showing the previous record's
				// logo.
				mViewHolder.view.getShopLogo().setImageUrl(null, mImageLoader);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public class ViewHolder {
		public UserTicketList view;
	}

}
