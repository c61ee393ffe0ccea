/*
 * Renders each coupon JSON object as one UserTicketList row, reusing rows through a ViewHolder
 * stored in the view's tag. Each row shows the type from "tt" and "cst", the shop and coupon
 * names, a date line chosen by "cst", and a logo. The logo is downloaded from a URL when one
 * exists; otherwise a bundled icon is chosen by "tt".
 */
package com.garravio.brinotra.user.tickets;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.ImageUtil;
import com.garravio.brinotra.widget.UserTicketList;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CoolTicketsListAdapter extends BaseAdapter {
	/**
	 * A single shared field that is overwritten on every getView call, so it only refers to the
	 * row currently being bound.
	 */
	ViewHolder mViewHolder = null;
	private Context mContext;
	private ArrayList<JSONObject> list;
	private LayoutInflater inflater;

	private ImageLoader imageLoader;

	/**
	 * Leaves list, inflater and imageLoader unset; only the two-argument constructor prepares the
	 * fields that getCount and getView use.
	 */
	public CoolTicketsListAdapter() {
	}

	public CoolTicketsListAdapter(Context context, ArrayList<JSONObject> list) {
		mContext = context;
		this.list = list;
		inflater = LayoutInflater.from(mContext);
		imageLoader = DownImage.getInstance(context).getImageLoader();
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
		// A recycled view is reused only if it carries a holder tag; otherwise a fresh
		// UserTicketList is created and tagged.
		if (convertView != null && convertView.getTag() != null) {
			mViewHolder = (ViewHolder) convertView.getTag();
		} else {
			mViewHolder = new ViewHolder();
			mViewHolder.view = new UserTicketList(mContext, null);
			convertView = mViewHolder.view;
			convertView.setTag(mViewHolder);
		}
		try {
			// getString throws JSONException if "sn", "cn", "et", "ut" or "logo" is missing. The
			// catch then leaves the row partly bound, and a recycled view can keep the previous
			// row's values.
			JSONObject model = list.get(position);
			Common.println("model====="+model);
			int tt= model.optInt("tt");
			int cst =  model.optInt("cst");
			mViewHolder.view.setTicketType(tt,cst);
			mViewHolder.view.setShopName(model.getString("sn"));
			mViewHolder.view.setTicketName(model.getString("cn"));
			String et = Common.formatDateTime(model.getString("et"), "yyyy.MM.dd");//到期时间
			String ut = Common.formatDateTime(model.getString("ut"), "yyyy.MM.dd");//使用时间
			
			// The guarantee-period label with the expiry date is the default, for example
			// "…2024.05.01". cst 0 switches to the overdue label with the expiry date, and cst -10
			// uses the used label with the use date "ut".
			String time = mContext.getResources().getString(R.string.cool_tickets_list_adapter_guarantee_period) + et;
			if(cst==1){
				time = mContext.getResources().getString(R.string.cool_tickets_list_adapter_guarantee_period)+et;
			}
			else if(cst==0){
				time = mContext.getResources().getString(R.string.cool_tickets_list_adapter_overdue)+et;
			}
			else if(cst==-10){
				time = mContext.getResources().getString(R.string.cool_tickets_list_adapter_used)+ut;
			}
			
			mViewHolder.view.setTicketTime(time);
			mViewHolder.view.setTicketTypeName(model.optString("ttn"));
			String logo=model.getString("logo");
			
			// An empty logo, or the literal text "null", counts as no logo. A real URL is loaded
			// at 100x100; otherwise tt 5 and 6 get their own icons and every other tt gets the
			// default icon.
			if(logo!=null&&!"".equals(logo)&&!"null".equals(logo)){
				DownImage di = DownImage.getInstance(mContext);
				di.batchDownloadImg(imageLoader, mViewHolder.view.getShopLogo(), logo, 100, 100);
			}else{
				Bitmap txt=null;
				switch (tt) {
				case 5:
					txt=ImageUtil.drawableToBitmap(mContext.getResources().getDrawable(R.drawable.cool_ticket_park_left_icon));
					mViewHolder.view.setShopLogo(txt);
					break;
				case 6:
					txt=ImageUtil.drawableToBitmap(mContext.getResources().getDrawable(R.drawable.cool_ticket_sign_giht_left_icon));
					mViewHolder.view.setShopLogo(txt);
					
					break;
				default:
					Bitmap txt_default=ImageUtil.drawableToBitmap(mContext.getResources().getDrawable(R.drawable.cool_ticket_sign_default_left_icon));
					mViewHolder.view.setShopLogo(txt_default);
					break;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public class ViewHolder {

		public UserTicketList view;
	}
}
