/*
 * Turns each JSONObject in the caller's list into a UserTicketList row showing shop name, ticket
 * name, type info, validity date and shop logo. The list is kept by reference, so getCount and
 * getItem follow whatever the owner adds or clears. Rows are recycled through a ViewHolder stored
 * as the view's tag.
 */
package com.garravio.brinotra.user.tickets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.widget.UserTicketList;
import com.android.volley.toolbox.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抽奖券列表适配器
 */
public class MyRaffleTicketsAdapter extends BaseAdapter {

    private List<JSONObject> list;
    /**
     * Reassigned on every getView call, so it only refers to the row being bound during that call.
     */
    ViewHolder mViewHolder = null;
    private Context mContext;
    private ImageLoader mImageLoader;
    private LayoutInflater mInflater;


    /**
     * 传入上下文环境变量和抽奖券列表
     */
    public MyRaffleTicketsAdapter(Context context, List<JSONObject> list) {
        mContext = context;
        this.list = list;
        mInflater = LayoutInflater.from(mContext);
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
        // A recycled view is reused only when it carries a tag; otherwise a new UserTicketList is
        // created and tagged.
        if (convertView != null && convertView.getTag() != null) {
            mViewHolder = (ViewHolder) convertView.getTag();
        } else {
            mViewHolder = new ViewHolder();
            mViewHolder.view = new UserTicketList(mContext,null);
            convertView = mViewHolder.view;
            convertView.setTag(mViewHolder);
        }

        try {
            JSONObject model = list.get(position);

            Common.println("model=====" + model);
            // getString throws when "mn" or "zpn" is missing. That skips the later setters and
            // leaves a recycled row's old values in those fields.
            mViewHolder.view.setShopName(model.getString("mn"));
            mViewHolder.view.setTicketName(model.getString("zpn"));
            mViewHolder.view.setTicketTypeName(model.optString("inf"));
            mViewHolder.view.setTicketTime(mContext.getResources().getString(R.string.my_raffle_tickets_adapter_guarantee_period) + Common.formatDate(model.optString("ed"), "yyyy-MM-dd"));
            String logo = model.optString("img");
            // optString returns the text "null" for a JSON null, so that string counts as no logo,
            // along with an empty value.
            if (logo != null && !"".equals(logo) && !"null".equals(logo))
                DownImage.getInstance(mContext).batchDownloadImg(mImageLoader, mViewHolder.view.getShopLogo(), logo, 100, 100);
            else {
                // Clearing both the URL and the drawable stops a recycled row from keeping the
                // previous shop's logo.
                mViewHolder.view.getShopLogo().setImageUrl(null, mImageLoader);
                mViewHolder.view.getShopLogo().setImageDrawable(null);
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
