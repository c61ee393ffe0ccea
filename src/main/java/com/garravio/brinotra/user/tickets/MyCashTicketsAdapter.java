/*
 * Binds member cash-coupon JSON rows to UserTicketList views, showing the shop name, coupon name,
 * type text, a validity line and the shop logo. The constructor takes the shared Volley
 * ImageLoader from DownImage once, and getView uses it for every row's logo. Rows are recycled
 * through the view tag, so each bind rewrites every field, including clearing the logo when a row
 * has none. Otherwise the previous row's data would still show.
 */
package com.garravio.brinotra.user.tickets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.widget.UserTicketList;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 现金券列表适配器（与抽奖券同一接口 GET_MEMBER_COUPON，字段 mn、zpn、inf、ed、img）
 */
public class MyCashTicketsAdapter extends BaseAdapter {

    private ArrayList<JSONObject> list;
    /**
     * This field is overwritten at the start of every getView call, so it carries no state from
     * one row to the next.
     */
    ViewHolder mViewHolder = null;
    private Context mContext;
    private ImageLoader mImageLoader;

    public MyCashTicketsAdapter(Context context, ArrayList<JSONObject> list) {
        mContext = context;
        this.list = list;
        // The loader is fetched once here and passed to every logo load and clear, so all rows use
        // the same loader.
        this.mImageLoader = DownImage.getInstance(mContext).getImageLoader();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int location) {
        return list.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it carries a ViewHolder tag. Any other view is
        // replaced by a new UserTicketList.
        if (convertView != null && convertView.getTag() != null) {
            mViewHolder = (ViewHolder) convertView.getTag();
        } else {
            mViewHolder = new ViewHolder();
            mViewHolder.view = new UserTicketList(mContext, null);
            convertView = mViewHolder.view;
            convertView.setTag(mViewHolder);
        }

        JSONObject model = list.get(position);
        mViewHolder.view.setShopName(model.optString("mn"));
        mViewHolder.view.setTicketName(model.optString("zpn"));
        mViewHolder.view.setTicketTypeName(model.optString("inf"));
        // The ed value goes through Common.formatDate, which accepts unpadded month and day
        // digits. An unparsable value leaves only the resource prefix.
        mViewHolder.view.setTicketTime(mContext.getResources().getString(R.string.my_cash_tickets_adapter_guarantee_period) + Common.formatDate(model.optString("ed"), "yyyy-MM-dd"));
        String logo = model.optString("img");
        // The literal text "null" is treated as having no logo, the same as an empty string,
        // because optString can return it for a JSON null.
        if (logo != null && !"".equals(logo) && !"null".equals(logo))
            DownImage.getInstance(mContext).batchDownloadImg(mImageLoader, mViewHolder.view.getShopLogo(), logo, 100, 100);
        else {
            // Clearing the URL too stops a pending load and lets a later row with that logo load
            // it again.
            mViewHolder.view.getShopLogo().setImageUrl(null, mImageLoader);
            // This blanks the picture still shown from the row this view displayed before.
            mViewHolder.view.getShopLogo().setImageDrawable(null);
        }

        return convertView;
    }

    public class ViewHolder {
        public UserTicketList view;
    }
}
