/*
 * Binds auction rows from a list of JSON objects: each row shows an image, the sp price, a time
 * line, a colored state label and the pn name. getView gets its views through the holder supplied
 * by ABaseAdapter for the itemLayoutRes layout. It fetches the ppto image through the shared
 * DownImage loader created in the constructor.
 */
package com.garravio.brinotra.auction;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.ABaseAdapter;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONObject;

/**
 * 首页的listview的adapter
 * 
 */
public class AuctionMainListAdapter extends ABaseAdapter{
	private Context context;
	private List<JSONObject> list;
	private ImageLoader loader;
	
	
	public AuctionMainListAdapter(Context context,List<JSONObject> list) {
		super(context);
		this.context=context;
		this.list=list;
		loader = DownImage.getInstance(context).getImageLoader();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return list == null ? 0 : list.size();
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
	public int itemLayoutRes() {
		return R.layout.auction_main_list;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent, ViewHolder holder) {
		
		NetworkImageView item_img = (NetworkImageView) holder.obtainView(convertView, R.id.item_img);
		TextView item_price=(TextView)holder.obtainView(convertView, R.id.item_price);
		TextView item_time=(TextView)holder.obtainView(convertView, R.id.item_time);
		TextView item_state=(TextView)holder.obtainView(convertView, R.id.item_state);
		TextView item_content=(TextView)holder.obtainView(convertView, R.id.item_content);
		JSONObject object = list.get(position);
		String imgURL = object.optString("ppto");
		// The tag keeps the original ppto URL; only the converted URL is passed to the download.
		item_img.setTag(imgURL);
		imgURL = DownImage.getInstance(context).getURLpng2jpg(imgURL);
		// The image is requested at the screen width by half of it; on a 1080-pixel-wide screen
		// that is 1080 by 540.
		DownImage.getInstance(context).batchDownloadImg(loader, item_img, imgURL, Common.getWidth(context), Common.getWidth(context) / 2);
		
		item_price.setText(object.optString("sp"));
		item_price.setTypeface(Typeface.MONOSPACE, Typeface.BOLD_ITALIC); 
		TextPaint tp = item_price.getPaint();
		tp.setFakeBoldText(true);
		
		// Both times are formatted with month, day and time of day but no year.
		String et=Common.formatDateTime(object.optString("et"),"MM-dd HH:mm:ss");
		String st=Common.formatDateTime(object.optString("st"),"MM-dd HH:mm:ss");
		// as picks the state: 0 shows the start time, while 1 and 2 show the end time, each with
		// its own label and color. Any other value sets neither text, so a recycled row keeps its
		// previous time and state.
		int as=object.optInt("as");
		if (as==0) {//未开始
			item_time.setText(st+context.getResources().getString(R.string.auction_main_listadapter_start));
			item_state.setText(context.getResources().getString(R.string.auction_main_listadapter_will_start));
			item_state.setTextColor(context.getResources().getColor(R.color.green_text));
		}else if(as==1){//进行中
			item_time.setText(et+context.getResources().getString(R.string.auction_main_listadapter_end));
			item_state.setText(context.getResources().getString(R.string.auction_main_listadapter_in_progress));
			item_state.setTextColor(context.getResources().getColor(R.color.red_text));
		}else if(as==2){//已结束
			item_time.setText(et+context.getResources().getString(R.string.auction_main_listadapter_end));
			item_state.setText(context.getResources().getString(R.string.auction_main_listadapter_ended));
			item_state.setTextColor(context.getResources().getColor(R.color.light_grey_text));
		}
		
		
		item_content.setText(object.optString("pn"));
		
		return convertView;
	}

}
