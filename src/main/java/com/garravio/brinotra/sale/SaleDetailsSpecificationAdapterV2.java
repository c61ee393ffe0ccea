/*
 * Renders specification options as sale_details_item rows, styling each cell by the JSON row's
 * integer status. Recycled views reuse the ViewHolder kept in their tag. The public list is read
 * live, so a caller that changes it must notify the adapter. One case differs from the colour
 * adapter: the selected background comes from a literal colour string, not a colour resource.
 */
package com.garravio.brinotra.sale;

import android.content.Context;
import android.graphics.Color;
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

public class SaleDetailsSpecificationAdapterV2 extends BaseAdapter {

	public List<JSONObject> list;
	private Context context;
	private LayoutInflater mInflater;

	public SaleDetailsSpecificationAdapterV2(Context context, List<JSONObject> list) {
		this.context = context;
		// The list is held by reference, so getCount and getView always reflect the caller's
		// current contents.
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
		// A recycled convertView must carry the ViewHolder set below, because its tag is cast
		// without a check.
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
        
        // A missing name yields blank text rather than an exception.
        mViewHolder.text.setText(jsonObject.optString("name"));
        
        // A missing or non-numeric status reads as 0 through optInt and falls into the plain
        // branch.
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
			// The selected cell's colour is parsed from a literal here, unlike every other colour
			// in this method.
			mViewHolder.statusFra.setBackgroundColor(Color.parseColor("#FF8001"));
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
