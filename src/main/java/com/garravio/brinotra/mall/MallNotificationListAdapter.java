/*
 * Renders each JSON object of the caller's array as a row with a title and a time text, reusing
 * rows through a holder kept in the view tag. It reads the array live, so items the caller appends
 * show up after notifyDataSetChanged.
 */
package com.garravio.brinotra.mall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallNotificationListAdapter extends BaseAdapter {
	private Context mContext;
	private JSONArray mData;
	private int mResID;
	private LayoutInflater mInflater;

	public MallNotificationListAdapter(Context context, JSONArray arr, int resID, final AbsListView listView) {
		this.mContext = context;
		// Kept by reference, so the count and rows follow whatever the caller later appends.
		this.mData = arr;
		this.mResID = resID;
		this.mInflater = LayoutInflater.from(mContext);
	}

	public int getCount() {
		return mData.length();
	}

	public Object getItem(int position) {
		JSONObject jsonObject = null;
		try {
			jsonObject = mData.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		// A recycled row is reused only if it carries a holder; otherwise a fresh row is inflated
		// and its text views are cached in the tag.
		if (convertView != null && convertView.getTag() != null) {
			mViewHolder = (ViewHolder) convertView.getTag();
		} else {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(mResID, null);
			mViewHolder.txtTitle = (TextView) convertView.findViewById(R.id.mallnotification_title);
			mViewHolder.txtTime = (TextView) convertView.findViewById(R.id.mallnotification_time);
			mViewHolder.row = convertView.findViewById(R.id.row);
			convertView.setTag(mViewHolder);
		}
		try {
			JSONObject model = mData.getJSONObject(position);
			// Fields n and t give the title and time; a missing key throws, is logged, and leaves
			// the row showing its earlier text.
			mViewHolder.txtTitle.setText(model.getString("n"));
			mViewHolder.txtTime.setText(model.getString("t"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public class ViewHolder {
		public View row;
		public TextView txtTitle;
		public TextView txtTime;
	}
}
