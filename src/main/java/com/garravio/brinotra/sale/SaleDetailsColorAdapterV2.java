/*
 * Binds a list of JSON option rows to sale_details_item views and styles each framed cell by the
 * row's integer status. Each inflated view carries a ViewHolder in its tag, so a recycled row
 * skips the findViewById lookups. The list is kept by reference and is public, so a caller that
 * changes it must call notifyDataSetChanged itself.
 */
package com.garravio.brinotra.sale;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;

import java.util.List;

import org.json.JSONObject;

public class SaleDetailsColorAdapterV2 extends BaseAdapter {

	public List<JSONObject> list;
	private Context context;
	private LayoutInflater mInflater;

	/**
	 * The list is not copied, so getCount and getView always read its current contents.
	 */
	public SaleDetailsColorAdapterV2(Context context, List<JSONObject> list) {
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}
	
	class ViewHolder {
		FrameLayout statusFra;
		TextView text;
		ImageView statusSelect, statusUnSelect;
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
		// A non-null convertView is assumed to be one inflated here, since its tag is cast
		// straight to ViewHolder.
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.sale_details_item, null);
			mViewHolder.statusFra = (FrameLayout) convertView.findViewById(R.id.status_fra);
			mViewHolder.statusSelect = (ImageView) convertView.findViewById(R.id.status_select);
			mViewHolder.statusUnSelect = (ImageView) convertView.findViewById(R.id.status_unselect);
			mViewHolder.text = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

        JSONObject jsonObject = list.get(position);
        
        // A row without a name gets blank text, because optString falls back rather than throwing.
        mViewHolder.text.setText(jsonObject.optString("name"));
        
        // optInt gives 0 when status is missing or not numeric, so such a row takes the same look
        // as 0 and 3.
        int status = jsonObject.optInt("status");//1-选中，0-未选中，-1-无货
        //status--Background
		if (status == 0 || status == 3) {
			mViewHolder.statusSelect.setVisibility(View.GONE);
			mViewHolder.statusUnSelect.setVisibility(View.GONE);
			mViewHolder.statusFra.setBackgroundColor(context.getResources().getColor(R.color.grey_e_bg));
			mViewHolder.text.setTextColor(context.getResources().getColor(R.color.black_text));
		} else if (status == 1) {
			mViewHolder.statusUnSelect.setVisibility(View.GONE);
			mViewHolder.statusSelect.setVisibility(View.VISIBLE);
			mViewHolder.statusFra.setBackgroundColor(context.getResources().getColor(R.color.dark_orange_bg));
			mViewHolder.statusSelect.setImageResource(R.drawable.ic_select);
			mViewHolder.text.setTextColor(context.getResources().getColor(R.color.black_text));
		} else if (status == -1) {
			mViewHolder.statusSelect.setVisibility(View.GONE);
			mViewHolder.statusUnSelect.setVisibility(View.VISIBLE);
			mViewHolder.statusFra.setBackgroundColor(context.getResources().getColor(R.color.grey_e_bg));
			mViewHolder.text.setTextColor(context.getResources().getColor(R.color.ultra_light_grey_text));
			mViewHolder.statusUnSelect.setBackgroundResource(R.drawable.ic_unselect);
		}
		
		
		return convertView;
	}
}
