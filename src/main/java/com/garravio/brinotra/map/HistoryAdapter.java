/*
 * Feeds one row layout from one of three sources, chosen by the constructor that is used: saved
 * strings each parsed into a MapPoint, a JSONArray of suggestion objects, or a list of MapPoint.
 * mType records the choice, and getCount, getItem and getView branch on it, reading only the
 * matching field. Each row shows a name, an optional category and address, and a floor. Blank
 * values and the "未知" (unknown) placeholder hide the optional views. The layout passed in must
 * contain the four view ids that the holder looks up.
 */
package com.garravio.brinotra.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryAdapter extends BaseAdapter{

	/**
	 * Source tags stored in mType; each constructor sets exactly one of them.
	 */
	private static final int TYPE_HISTORY = 0;
	private static final int TYPE_SUGGEST = 1;
	private static final int TYPE_SHOP_BASE = 2;
	private int mType = -1;
	private Context mContext;
	private ArrayList<String> mDataList ;
	private List<MapPoint> mData;
	private JSONArray mDataArray;
	private LayoutInflater mInflater;
	private int mLayoutId;
	
	public HistoryAdapter(Context context, ArrayList<String> mData, int mLayoutId){
		mType = TYPE_HISTORY; 
		this.mContext = context;
		this.mDataList = mData;
		this.mLayoutId = mLayoutId;
		this.mInflater = LayoutInflater.from(context);
	}
	
	public HistoryAdapter(Context context, List<MapPoint> mData, int mLayoutId,int mSearchType){
		mType = TYPE_SHOP_BASE; 
		this.mContext = context;
		this.mData = mData;
		this.mLayoutId = mLayoutId;
		this.mInflater = LayoutInflater.from(context);
	}
	
	public HistoryAdapter(Context context, JSONArray mDataArray, int mLayoutId){
		mType = TYPE_SUGGEST; 
		this.mContext = context;
		this.mDataArray = mDataArray;
		this.mLayoutId = mLayoutId;
		this.mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// A null source gives a count of 0, so the list shows nothing instead of failing.
		int size = 0;
		if(mType == TYPE_HISTORY){
			if(mDataList!=null){
				size = mDataList.size();
			}
		}else if(mType == TYPE_SUGGEST){
			if(mDataArray!=null){
				size = mDataArray.length();
			}
		}else if(mType == TYPE_SHOP_BASE){
			if(mData!=null){
				size = mData.size();
			}
		}
		return size;
	}

	@Override
	public String getItem(int pos) {
		// Returns the item as text: the raw saved string, the JSON element's text, or
		// MapPoint.toString(). It returns null when the source is null or the JSON read fails.
		String item = null;
		if(mType == TYPE_HISTORY){
			if(mDataList!=null){
				item = mDataList.get(pos);
			}
		}else if(mType == TYPE_SUGGEST){
			try {
				if(mDataArray!=null){
					item = mDataArray.get(pos).toString();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(mType == TYPE_SHOP_BASE){
			if(mData!=null){
				item = mData.get(pos).toString();
			}
		}
		return item;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		// Views are looked up once per inflated row and cached in the tag. Recycled rows reuse
		// them, so each branch below sets visibility in both cases to clear the previous row's
		// state.
		if(convertView==null){
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(mLayoutId, null);
			mHolder.nameText = (TextView)convertView.findViewById(R.id.history_search_name);
			mHolder.industryText = (TextView)convertView.findViewById(R.id.history_search_industry);
			mHolder.addrText = (TextView)convertView.findViewById(R.id.history_search_addr);
			mHolder.floorText = (TextView)convertView.findViewById(R.id.history_search_floor);
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder) convertView.getTag();
		}
		if(mType == TYPE_HISTORY){
			// Each history entry is a saved string that is rebuilt into a MapPoint on every bind.
			MapPoint mp = new MapPoint(mDataList.get(pos));
			mHolder.nameText.setText(mp.getName());
			if(isInvalid(mp.getIndustry())){
				mHolder.industryText.setVisibility(View.GONE);
			}else{
				mHolder.industryText.setText(mp.getIndustry());
				mHolder.industryText.setVisibility(View.VISIBLE);
			}
			if(isInvalid(mp.getAddr())){
				mHolder.addrText.setVisibility(View.GONE);
			}else{
				mHolder.addrText.setText(mp.getAddr());
				mHolder.addrText.setVisibility(View.VISIBLE);
			}
			mHolder.floorText.setText(mp.getFloorName());
		}else if(mType == TYPE_SUGGEST){
			try {
				// A missing key throws JSONException, which is printed. The remaining views then
				// keep whatever the recycled row last showed.
				JSONObject obj = mDataArray.getJSONObject(pos);
				mHolder.nameText.setText(obj.getString("n"));
				if(isInvalid(obj.getString("cn"))){
					mHolder.industryText.setVisibility(View.GONE);
				}else{
					mHolder.industryText.setText(obj.getString("cn"));
					mHolder.industryText.setVisibility(View.VISIBLE);
				}
				if(isInvalid(obj.getString("bn"))){
					mHolder.addrText.setVisibility(View.GONE);
				}else{
					mHolder.addrText.setText(obj.getString("bn"));
					mHolder.addrText.setVisibility(View.VISIBLE);
				}
				mHolder.floorText.setText(obj.getString("f"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}else if(mType == TYPE_SHOP_BASE){
			MapPoint mp = mData.get(pos);
			mHolder.nameText.setText(mp.getName());
			if(isInvalid(mp.getIndustry())){
				mHolder.industryText.setVisibility(View.GONE);
			}else{
				mHolder.industryText.setText(mp.getIndustry());
				mHolder.industryText.setVisibility(View.VISIBLE);
			}
			if(isInvalid(mp.getAddr())){
				mHolder.addrText.setVisibility(View.GONE);
			}else{
				mHolder.addrText.setText(mp.getAddr());
				mHolder.addrText.setVisibility(View.VISIBLE);
			}
			mHolder.floorText.setText(mp.getFloorName());
		}
		return convertView;
	}



	class ViewHolder{
		TextView nameText;
		TextView industryText;
		TextView addrText;
		TextView floorText;
	}
	
	/**
	 * Treats null, the empty string and the placeholder "未知" as having no value.
	 */
	private boolean isInvalid(String str){
		return str==null||str.isEmpty()||str.equals("未知");
	}
}
