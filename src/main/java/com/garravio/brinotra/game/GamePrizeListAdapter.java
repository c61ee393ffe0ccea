/*
 * Adapts a list of prize JSON objects to rows that show game name, prize name and a validity or
 * status line. Rows are greyed when used or expired. getView recycles rows through a ViewHolder
 * that also keeps each TextView's original color list, so a row greyed earlier can be restored
 * when it is reused for an active prize. The row state depends on Common.compareTime of "expt" and
 * on the status field "s".
 */
package com.garravio.brinotra.game;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

import java.util.ArrayList;

import org.json.JSONObject;

public class GamePrizeListAdapter  extends BaseAdapter{
	/**
	 * The list is held by reference, so the adapter reads whatever the caller later puts in it.
	 */
	private ArrayList<JSONObject> mData=null;
	private Context mContext=null;
	
	/**
	 * Static and shared by every instance. It is overwritten on each getView call, so it holds the
	 * id of the most recently drawn row, not a selected one.
	 */
	public static String id_2="";
	private String expt;
	/**
	 * 游戏礼品列表Adapter
	 * @param context
	 * @param data
	 */
	public GamePrizeListAdapter(Context context,ArrayList<JSONObject> data){
		this.mData=data;
		this.mContext=context;
	}
	@Override
	public int getCount() {
		return mData.size();
	}
	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder mHolder;
		// A recycled view without a holder tag is treated like a missing one and inflated afresh.
		if(convertView == null||convertView.getTag()==null){
			mHolder=new ViewHolder();
			convertView= LayoutInflater.from(mContext).inflate(R.layout.game_prize_list_items,null);
			mHolder.gameName=(TextView) convertView.findViewById(R.id.game_name);
			mHolder.prizeName=(TextView) convertView.findViewById(R.id.prize_name);
			mHolder.awardTime=(TextView) convertView.findViewById(R.id.award_time);
			// Colors are captured right after inflation, before any greying, so they are the
			// layout defaults used to restore active rows.
			mHolder.gameNameColors=mHolder.gameName.getTextColors();
			mHolder.prizeNameColors=mHolder.prizeName.getTextColors();
			mHolder.awardTimeColors=mHolder.awardTime.getTextColors();
			convertView.setTag(mHolder);
		}else{
			mHolder=(ViewHolder) convertView.getTag();
		}
		final JSONObject jsonObject=mData.get(position);
		if(!TextUtils.isEmpty(jsonObject.toString())){
		id_2=jsonObject.optString("id");
		expt = jsonObject.optString("expt");
			// Rows count as active only when compareTime returns zero or less and "s" is not "1".
			// For example, s="0" with a result of 0 shows the period from eft to expt in the
			// original colors.
			final int resultData = Common.compareTime(expt);
			Common.println("jsonObject===========:"+resultData+"dafds"+jsonObject.toString());
			if(resultData<=0 && !jsonObject.optString("s").equals("1")){
				// Colors are reset here because a recycled row may still carry the grey from an
				// earlier used or expired item.
				mHolder.gameName.setTextColor(mHolder.gameNameColors);
				mHolder.prizeName.setTextColor(mHolder.prizeNameColors);
				mHolder.awardTime.setTextColor(mHolder.awardTimeColors);
				mHolder.gameName.setText(jsonObject.optString("n"));
				mHolder.prizeName.setText(jsonObject.optString("an"));
				String eft = jsonObject.optString("eft");

				mHolder.awardTime.setText(mContext.getResources().getString(R.string.game_prize_list_adapter_guarantee_period)+eft+mContext.getResources().getString(R.string.game_prize_list_adapter_between)+
						expt);
			}else{
				mHolder.gameName.setTextColor(mContext.getResources().getColor(R.color.text_999999));
				mHolder.prizeName.setTextColor(mContext.getResources().getColor(R.color.text_999999));
				mHolder.awardTime.setTextColor(mContext.getResources().getColor(R.color.text_999999));
				mHolder.gameName.setText(jsonObject.optString("n"));
				mHolder.prizeName.setText(jsonObject.optString("an"));
				// "Used" wins over "overdue": s="1" with a positive compareTime result shows the
				// used text followed by expt.
				if (jsonObject.optString("s").equals("1")){
					mHolder.awardTime.setText(mContext.getResources().getString(R.string.game_prize_list_adapter_used)+expt);
				}else if (resultData>0){
					mHolder.awardTime.setText(mContext.getResources().getString(R.string.game_prize_list_adapter_overdue)+expt);
				}

			}
		}

		return convertView;
	}

	/**
	 * Holds one row's TextViews and their original color lists; it is stored as the row's tag.
	 */
	public  class ViewHolder{
		TextView gameName;
		TextView prizeName;
		TextView awardTime;
		ColorStateList gameNameColors;
		ColorStateList prizeNameColors;
		ColorStateList awardTimeColors;
	}
}
