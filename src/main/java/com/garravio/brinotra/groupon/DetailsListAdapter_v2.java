/*
 * Turns each group-buy item JSON object in a shared list into a row showing a photo, title, price,
 * struck-through original price, a count and a small icon. The list passed to the constructor is
 * kept by reference, so the owning screen adds or clears items in it and then calls
 * notifyDataSetChanged. getView reuses the ViewHolder of a recycled view when one is tagged on it,
 * then fills every field from the item's short JSON keys.
 */
package com.garravio.brinotra.groupon;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团购详情列表Adapter
 */
public class DetailsListAdapter_v2 extends BaseAdapter {

    public Context mContext;
    public int mResId;
    /**
     * Same list object as the caller's; this adapter only reads it.
     */
    public List<JSONObject> mData;
    public LayoutInflater inflater;
    public ImageLoader loader;

    public DetailsListAdapter_v2(Context context, int resourceID, List<JSONObject> arr) {
        mContext = context;
        mResId = resourceID;
        mData = arr;
        inflater = LayoutInflater.from(mContext);
        // One image loader is taken at construction and reused for every row's photo download.
        loader = DownImage.getInstance(context).getImageLoader();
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
        // The row position serves as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder;
        // A recycled view without a ViewHolder tag is not reused, and a new row is inflated
        // instead.
        if (convertView == null || convertView.getTag() == null) {
            viewholder = new ViewHolder();
            convertView = inflater.inflate(mResId, null);
            viewholder.vgroupon_detailslist_item_layout_v2 = (LinearLayout) convertView.findViewById(R.id.vgroupon_detailslist_item_layout_v2);
            viewholder.groupon_detailslist_item_photo_v2 = (NetworkImageView) convertView.findViewById(R.id.groupon_detailslist_item_photo_v2);
            viewholder.groupon_detailslist_item_icon_v2 = (ImageView) convertView.findViewById(R.id.groupon_detailslist_item_icon_v2);
            viewholder.groupon_detailslist_item_title_v2 = (TextView) convertView.findViewById(R.id.groupon_detailslist_item_title_v2);
            viewholder.groupon_detailslist_item_price_v2 = (TextView) convertView.findViewById(R.id.groupon_detailslist_item_price_v2);
            viewholder.groupon_detailslist_item_marketprice_v2 = (TextView) convertView.findViewById(R.id.groupon_detailslist_item_marketprice_v2);
            viewholder.groupon_detailslist_item_count_v2 = (TextView) convertView.findViewById(R.id.groupon_detailslist_item_count_v2);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        // getInt and getString throw on a missing key, so filling stops at the first missing one
        // and the rest of the row keeps what it showed before.
        try {
            JSONObject jObj = mData.get(position);

            // Each optional field is set visible or gone in both branches, so a recycled row never
            // keeps a previous item's visibility. A missing bc counts as 0, which hides the count.
            int iCount = jObj.optInt("bc", 0);
            if (iCount > 0) {
                viewholder.groupon_detailslist_item_count_v2.setText(String.format(
                        mContext.getResources().getString(R.string.details_list_activity_v2_group), iCount));
                viewholder.groupon_detailslist_item_count_v2.setVisibility(View.VISIBLE);
            } else {
                viewholder.groupon_detailslist_item_count_v2.setVisibility(View.GONE);
            }

            // The icon is hidden when r is 1 and shown for any other value.
            boolean isBespeak = jObj.getInt("r") == 1 ? true : false;
            if (isBespeak) {
                viewholder.groupon_detailslist_item_icon_v2.setVisibility(View.GONE);
            } else {
                viewholder.groupon_detailslist_item_icon_v2.setVisibility(View.VISIBLE);
            }

            String strPhotoURL = jObj.getString("p");// 图片
            // An empty string or the literal text null means no photo, and the default drawable is
            // shown. Otherwise the URL goes through getURLpng2jpg and is loaded at 120 by 75.
            if (strPhotoURL != null && !"".equals(strPhotoURL) && !"null".equals(strPhotoURL)) {
                strPhotoURL = DownImage.getInstance(mContext).getURLpng2jpg(strPhotoURL);
                DownImage.getInstance(mContext).batchDownloadImg(loader, viewholder.groupon_detailslist_item_photo_v2,
                        strPhotoURL, 120, 75);
            } else {
                viewholder.groupon_detailslist_item_photo_v2.setImageDrawable(mContext.getResources().getDrawable(
                        R.drawable.ic_brinotra_head));
            }

            viewholder.groupon_detailslist_item_title_v2.setText(jObj.getString("n"));// 标题

            String strPrice = jObj.getString("gp");// 价格
            if (strPrice != null && !"".equals(strPrice) && !"null".equals(strPrice)) {
                // The price is prefixed with ￥, so 99 is shown as ￥99; an empty or null price
                // hides the view.
                viewholder.groupon_detailslist_item_price_v2.setText(String.format("￥%s", jObj.getString("gp")));
                viewholder.groupon_detailslist_item_price_v2.setVisibility(View.VISIBLE);
            } else {
                viewholder.groupon_detailslist_item_price_v2.setVisibility(View.GONE);
            }

            viewholder.groupon_detailslist_item_marketprice_v2.setText(jObj.getString("op"));// 原价
            // setFlags replaces the paint's whole flag set with strike-through only, and this runs
            // on every bind.
            viewholder.groupon_detailslist_item_marketprice_v2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Holds a row's child views after the first lookup, so recycled rows skip findViewById.
     */
    public final class ViewHolder {
        NetworkImageView groupon_detailslist_item_photo_v2;
        ImageView groupon_detailslist_item_icon_v2;
        TextView groupon_detailslist_item_title_v2;
        TextView groupon_detailslist_item_price_v2;
        TextView groupon_detailslist_item_marketprice_v2;
        TextView groupon_detailslist_item_count_v2;
        LinearLayout vgroupon_detailslist_item_layout_v2;
    }

}
