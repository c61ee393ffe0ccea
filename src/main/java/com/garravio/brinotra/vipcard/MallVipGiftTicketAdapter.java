/*
 * Binds each JSONObject in the given list to a recycled row showing a gift ticket's name, voucher
 * number, status, date and thumbnail. getView reuses a ViewHolder kept in the row's tag and reads
 * every field with optString or optInt, so a missing key yields an empty value that hides or
 * relabels the view instead of throwing. Whether Common.getMid(context) equals "61" picks both the
 * status source and the image download call. Tapping the thumbnail logs a behavior event and opens
 * the URL stored in the image's tag.
 */
package com.garravio.brinotra.vipcard;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.user.action.UserActions;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import org.json.JSONObject;

public class MallVipGiftTicketAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * The caller's list is held by reference, not copied, so getCount and getItem always read its
     * current contents.
     */
    private ArrayList<JSONObject> list;
    /**
     * Fetched once from the DownImage singleton and handed to every download call made from
     * getView.
     */
    private ImageLoader mImageLoader;

    public MallVipGiftTicketAdapter(Context context, ArrayList<JSONObject> list) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.list = list;
        mImageLoader = DownImage.getInstance(context).getImageLoader();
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
        // The position doubles as the id, so ids shift whenever rows are inserted or removed.
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        // A recycled view with a null tag is inflated afresh too, so the cast in the else branch
        // only ever sees a view built here.
        if (convertView == null || convertView.getTag() == null) {
            mViewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.mall_vip_score_exchange_item_v2, null);
            mViewHolder.name = (TextView) convertView.findViewById(R.id.name);
            mViewHolder.statusName = (TextView) convertView.findViewById(R.id.status_name);
            mViewHolder.tno = (TextView) convertView.findViewById(R.id.tno);
            mViewHolder.score = (TextView) convertView.findViewById(R.id.score);
            mViewHolder.time = (TextView) convertView.findViewById(R.id.time);
            mViewHolder.img = (NetworkImageView) convertView.findViewById(R.id.img);
            mViewHolder.right = (ImageView) convertView.findViewById(R.id.right);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // Each row view below is set in both branches of its check, so a recycled row never keeps
        // text or visibility left over from an earlier position.
        JSONObject jsonObject = list.get(position);
        if (!TextUtils.isEmpty(jsonObject.optString("tno"))) {
            mViewHolder.tno.setVisibility(View.VISIBLE);
            mViewHolder.tno.setText(context.getResources().getString(R.string.mall_vip_gift_ticket_adapter_voucher_number) + jsonObject.optString("tno"));
        } else {
            mViewHolder.tno.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(jsonObject.optString("n"))) {
            mViewHolder.name.setVisibility(View.VISIBLE);
            mViewHolder.name.setText(jsonObject.optString("n"));
        } else {
            mViewHolder.name.setVisibility(View.GONE);
        }

        // For mid "61" the server's own "status" text is shown verbatim and the right arrow is
        // hidden; otherwise the label is picked from the numeric couponStatus.
        if (Common.getMid(context).equals("61")) {
            mViewHolder.right.setVisibility(View.GONE);
            mViewHolder.statusName.setVisibility(View.VISIBLE);
            mViewHolder.statusName.setText(jsonObject.optString("status"));
        } else {
            // optInt gives 0 when the key is absent. 0, and any value besides 2, -1 and -2, hides
            // statusName.
            int couponStatus = jsonObject.optInt("couponStatus");
            if (couponStatus == 2) {
                mViewHolder.statusName.setVisibility(View.VISIBLE);
                mViewHolder.statusName.setText(context.getResources().getString(R.string.mall_vip_gift_ticket_adapter_used));
            } else if (couponStatus == -1) {
                mViewHolder.statusName.setVisibility(View.VISIBLE);
                mViewHolder.statusName.setText(context.getResources().getString(R.string.mall_vip_gift_ticket_adapter_invalid));
            } else if (couponStatus == -2) {
                mViewHolder.statusName.setVisibility(View.VISIBLE);
                mViewHolder.statusName.setText(context.getResources().getString(R.string.mall_vip_gift_ticket_adapter_return_goods));
            } else {
                mViewHolder.statusName.setVisibility(View.GONE);
            }
        }

        String et = jsonObject.optString("et");// 券最后使用时
        String ct = jsonObject.optString("ct");// 领取时间
        mViewHolder.time.setVisibility(View.VISIBLE);
        // The score field is always hidden and the time field always shown in this list.
        mViewHolder.score.setVisibility(View.GONE);

        // optString gives "" for an absent key, so a row with no "et" but a "ct" of "X" shows the
        // get-tickets label followed by "X".
        if (!et.equalsIgnoreCase("")) {
            mViewHolder.time.setText("" + et);// 截止日期
        } else {
            mViewHolder.time.setText(context.getResources().getString(R.string.mall_vip_gift_ticket_adapter_get_tickets_date) + ct);// 领取时间
        }

        String imgURL = jsonObject.optString("p");
        // The tag is set even when the URL is empty, so the click handler below always reads this
        // row's current value.
        mViewHolder.img.setTag(imgURL);
        // The literal text "null" counts as no image, as do null and "", and all three fall back
        // to the placeholder drawable.
        if (imgURL != null && !"".equals(imgURL) && !"null".equals(imgURL)) {
            if (Common.getMid(context).equals("61")) {
                DownImage.getInstance(context).batchDownloadImgNoProcessUrl(mImageLoader, mViewHolder.img, imgURL);
            } else {
                // Other mids request the image scaled to 60dp by 60dp, converted to pixels by
                // Common.dip2px for this device.
                DownImage.getInstance(context).batchDownloadImg(mImageLoader, mViewHolder.img, imgURL, Common.dip2px(context, 60), Common.dip2px(context, 60));
            }
        } else {
            mViewHolder.img.setImageResource(R.drawable.ic_brinotra_head);
        }
        mViewHolder.img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Precondition: the adapter's context must be an Activity, or this cast fails on
                // the first click.
                Common.uploadBehavior(context, UserActions.UserActionEnum.ShowBigPicAdd, ((Activity) context).getLocalClassName());
                // The URL is read from the tag at click time rather than captured, so a recycled
                // row opens the image it currently shows.
                DownImage.getInstance(context).viewPhotos(v.getTag());
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView statusName;
        NetworkImageView img;
        TextView tno;
        TextView score;
        TextView time;
        ImageView right;
        TextView img_url;
    }

}
