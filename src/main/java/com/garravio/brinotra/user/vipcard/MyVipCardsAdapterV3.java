/*
 * Binds the shared JSONArray of cards to list rows, each showing the "sn" and "cn" strings on a
 * colored card background. getCount reads the array length on every call, so rows the fragment
 * appends appear after notifyDataSetChanged. getView keeps a ViewHolder in each row's tag, so its
 * child views are looked up only when a row is inflated.
 */
package com.garravio.brinotra.user.vipcard;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员卡适配器
 *
 */
public class MyVipCardsAdapterV3 extends BaseAdapter {

	private Context context = null;
	private JSONArray mData;
	private LayoutInflater mInflater;
		
	public MyVipCardsAdapterV3(Context context, JSONArray arr) {
		this.context = context;
		// The array is held by reference, so the owner's later appends are what the list shows.
		this.mData = arr;
		mInflater = LayoutInflater.from(context);		
	}

	@Override
	public int getCount() {
		return mData.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns null, after printing the exception, when the position holds no JSON object.
		JSONObject jsonObject = null;
		try {
			jsonObject = mData.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// A recycled view without a tag is treated like no view and inflated fresh.
		if (convertView == null || convertView.getTag() == null ) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.user_myvipcards_mall_item_v3,null);

			mHolder.cardName = (TextView) convertView.findViewById(R.id.card_name);
			mHolder.cardNumber = (TextView) convertView.findViewById(R.id.card_number);
			mHolder.cardItem = (LinearLayout) convertView.findViewById(R.id.card_item);

			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder) convertView.getTag();
		}
		try {
			JSONObject model = mData.getJSONObject(position);
			// Backgrounds cycle every three rows: position 4 fails the first test (4 % 3 = 1) and
			// passes the second ((4 - 1) % 3 = 0), so it is pink.
			if (position % 3 == 0) {
				mHolder.cardItem.setBackgroundResource(R.drawable.ic_user_card_green);
			} else if ((position - 1) % 3 == 0) {
				mHolder.cardItem.setBackgroundResource(R.drawable.ic_user_card_pink);
			} else if ((position - 2) % 3 == 0) {
				mHolder.cardItem.setBackgroundResource(R.drawable.ic_user_card_blue);
			}

			// When Common.getWidth returns less than 640, the name and number are set to 16sp and
			// 12sp; otherwise the layout's sizes apply.
			if(Common.getWidth(context) <640){
				mHolder.cardName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				mHolder.cardNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
			}
			
			mHolder.cardName.setText(model.getString("sn"));
			mHolder.cardNumber.setText(model.getString("cn"));
		} catch (JSONException e) {
			// A row missing "sn" or "cn" is still returned, keeping whatever text it had.
			e.printStackTrace();
		}
		return convertView;
	}	
	
	public class ViewHolder{		
		public LinearLayout cardItem;
		public TextView cardName, cardNumber;
	}
}
