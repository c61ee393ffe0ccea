/*
 * Lists points per brand or store from JSON objects, showing the name n and the points p as a
 * two-part styled RichTextView. All rows share one String array. Its first slot is overwritten
 * with each row's points just before setText, while the second slot keeps the points label and the
 * size and colour arrays never change.
 */
package com.garravio.brinotra.vipcard.wfj;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.widget.RichTextView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 积分查询适配器（各品牌积分）
 */
public class WfjbhPointsQureyAdapter extends BaseAdapter {
	private ArrayList<JSONObject> arrayList;
	private LayoutInflater inflater;

	/**
	 * Index 0 is rewritten on every getView, and index 1 is the label from resources. Each entry
	 * pairs by index with textSizes and textColors.
	 */
	private String[] textStrs; 				//文本组
	private int[] textSizes = { R.dimen.size_16, R.dimen.size_12 }; 							//文本大小组
	private int[] textColors = { R.color.red_text, R.color.text_666666 }; 						//文本颜色组


	public WfjbhPointsQureyAdapter(Context ctx, ArrayList<JSONObject> arrayList) {
		// "00" is only a starting value; getView replaces it before the array is ever shown.
		String[] array = { "00", //要改变显示的值
				ctx.getResources().getString(R.string.wfjbh_points_qurey_adapter_points) };
		textStrs = array;
		this.arrayList = arrayList;
		inflater = LayoutInflater.from(ctx);
	}


	@Override
	public int getCount() {
		return arrayList.size();
	}


	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}


	@Override
	public long getItemId(int id) {
		return id;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null || convertView.getTag() == null) {
			viewHolder = new ViewHolder();

			convertView = inflater.inflate(R.layout.wfjbh_points_qurey_item, null);
			viewHolder.mallNameText = (TextView) convertView.findViewById(R.id.wfjbh_points_qurey_item_mall_name_text);
			viewHolder.pointRichText = (RichTextView) convertView.findViewById(R.id.wfjbh_points_qurey_item_point_rich_text);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}

		JSONObject json = arrayList.get(position);

		//品牌（门店）名称
		viewHolder.mallNameText.setText(json.optString("n"));

		//积分，与页面总积分一样取整显示
		textStrs[0] = (int) json.optDouble("p") + " ";
		// Parts match by index: the points use size_16 and red_text, and the label uses size_12
		// and text_666666.
		viewHolder.pointRichText.setText(textStrs, textSizes, textColors);

		return convertView;
	}


	/** 控件组件 **/
	private static class ViewHolder {
		TextView mallNameText; 			//名称
		RichTextView pointRichText; 	//积分
	}

}
