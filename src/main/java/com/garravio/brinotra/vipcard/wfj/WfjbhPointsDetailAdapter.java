/*
 * Binds each point record into a row showing the item name, a time-and-place line and a signed
 * point amount in two-part styled text. getView reuses rows through a tagged ViewHolder and reads
 * keys "pn", "d", "n" and "p" from the record at that position. It then rewrites slot 0 of the
 * shared text and colour arrays before passing all three arrays to RichTextView.
 */
package com.garravio.brinotra.vipcard.wfj;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.widget.RichTextView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 积分明细适配器
 */
public class WfjbhPointsDetailAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<JSONObject> arrayList;
	private LayoutInflater inflater;

	/**
	 * Slot 0 holds the point value and slot 1 the points label; the three arrays line up by index.
	 */
	private String[] textStrs; 				//文本组
	private int[] textSizes = { R.dimen.size_14, R.dimen.size_12 }; 							//文本大小组
	private int[] textColors = { R.color.red_text, R.color.text_666666 }; 						//文本颜色组


	public WfjbhPointsDetailAdapter(Context ctx, ArrayList<JSONObject> arrayList) {
		context = ctx;
		
		// Only a placeholder; getView overwrites slot 0 for every row before it is shown.
		String[] array = { "00", //要改变显示的值
				context.getResources().getString(R.string.wfjbh_points_qurey_adapter_points) }; 
		textStrs = array;
		this.arrayList = arrayList;
		inflater = LayoutInflater.from(context);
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
		// A recycled view without a holder tag is handled like no view at all and inflated again.
		if (convertView == null || convertView.getTag() == null) {
			viewHolder = new ViewHolder();

			convertView = inflater.inflate(R.layout.wfjbh_points_detail_item, null);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.wfjbh_points_detail_item_name_text);
			viewHolder.exchangeImg = (TextView) convertView.findViewById(R.id.wfjbh_points_detail_item_exchange_img);
			viewHolder.whenAndWhereText = (TextView) convertView.findViewById(R.id.wfjbh_points_detail_item_when_and_where_text);
			viewHolder.pointRichText = (RichTextView) convertView.findViewById(R.id.wfjbh_points_detail_item_point_rich_text);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}
		
		JSONObject json = arrayList.get(position);

		viewHolder.nameText.setText(json.optString("pn"));

		// "d" is reformatted to minutes, and the place name "n" follows after one space.
		String when = Common.formatDate(json.optString("d"), "yyyy-MM-dd HH:mm");
		String where = json.optString("n");
		viewHolder.whenAndWhereText.setText(when + " " + where);

		//积分
		double point = json.optDouble("p");
		viewHolder.pointRichText.setVisibility(View.VISIBLE);
		String what = "";
		// Sign and colour follow the value: 5.0 gives "+5.0 " in green, -3.5 gives "-3.5 " in red,
		// and 0 gives "0.0" in red. Because the arrays are shared by all rows, every branch sets
		// the colour so a row never keeps the previous row's choice.
		if (point > 0) {
			what = "+" + point + " ";
			textColors[0] = R.color.green_text;
		} else if (point == 0) {
			what = point + "";
			textColors[0] = R.color.red_text;
		} else {
			what = "-" + Math.abs(point) + " ";
			textColors[0] = R.color.red_text;
		}
		textStrs[0] = what;
		// The arrays are read at this call, so each row must set them just before it, as done
		// above.
		viewHolder.pointRichText.setText(textStrs, textSizes, textColors);

		return convertView;
	}


	/** 控件组件 **/
	private static class ViewHolder {
		TextView nameText; 			//名称
		TextView exchangeImg; 		//兑换
		TextView whenAndWhereText; 	//时间与地点

		RichTextView pointRichText; //积分
	}
	
}
