/*
 * Binds a list of JSON point records to rows of one layout, showing "n" as the name and "p"
 * followed by a points suffix. The tag picks the variant: 0 hides the right-hand image, and 1
 * shows "d" in the time field. The list is held by reference, so callers change it and then call
 * notifyDataSetChanged.
 */
package com.garravio.brinotra.vipcard.wfj;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 积分查询
 * 
 * 
 */

public class MallVipWfjPointsQureyAdapterV2 extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private List<JSONObject> list;
	private Context context;
	/**
	 * Any other value neither hides the image nor fills the time field.
	 */
	private int tag;//0:total,1:details
	
	public MallVipWfjPointsQureyAdapterV2(Context context, List<JSONObject> list,int tag) {
		super();
		this.context = context;
		this.mInflater = LayoutInflater.from(this.context);
		this.list = list;
		this.tag = tag;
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
		// The id is only the position, so ids are not stable when rows are replaced.
		return position;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder mViewHolder;
		// A recycled view that carries no holder tag is inflated again instead of being reused.
		if (convertView == null || convertView.getTag() == null) {
			mViewHolder=new ViewHolder();
			convertView = mInflater.inflate(R.layout.mall_total_list_item_v2, null);
			mViewHolder.right = (ImageView) convertView.findViewById(R.id.right);
			mViewHolder.name = (TextView) convertView.findViewById(R.id.name);
			mViewHolder.time = (TextView) convertView.findViewById(R.id.time);
			mViewHolder.score = (TextView) convertView.findViewById(R.id.score);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		JSONObject jsonObject = list.get(position);
		// The tag is fixed for each adapter, so a recycled row never needs its visibility reset.
		if(tag==0){
			mViewHolder.right.setVisibility(View.GONE);
		}else if(tag==1){
			mViewHolder.time.setVisibility(View.VISIBLE);
			mViewHolder.time.setText(jsonObject.optString("d"));
		}
		mViewHolder.name.setText(jsonObject.optString("n"));
		mViewHolder.score.setText(jsonObject.optString("p") + "积分");
		return convertView;
	}
				
				
		/**
		 * Caches the child views of one row so that binding a recycled row skips the findViewById
		 * lookups.
		 */
		class ViewHolder {
			ImageView right;
			TextView name;
			TextView time;
			TextView score;
			
		}
}
