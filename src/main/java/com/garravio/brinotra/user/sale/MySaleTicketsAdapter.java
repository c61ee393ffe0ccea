/*
 * Turns a list of JSON ticket records into rows of my_sale_tickets_item, reusing row views through
 * a ViewHolder stored in each view's tag. Each row shows the name "n", count "c", total price "tp"
 * and an image from "p". The status text and time line are picked from "pt" first and then from
 * "s". The list is held by reference, so the caller's changes to it reach the rows once the
 * adapter is notified. Tapping an image records a behavior event and opens a viewer for the URL
 * kept in the image's tag.
 */
package com.garravio.brinotra.user.sale;

import android.app.Activity;
import android.content.Context;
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

import java.util.List;

import org.json.JSONObject;

/**
 * 特卖券列表适配器
 */
public class MySaleTicketsAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private List<JSONObject> list;
    private ImageLoader mImageLoader;

    /**
     * context must be an Activity, because the image click handler casts it to one.
     */
    public MySaleTicketsAdapter (Context context, List<JSONObject> list, int tag) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        // Stored without copying. Callers add to or replace items in this same list.
        this.list = list;
        this.mImageLoader = DownImage.getInstance(context).getImageLoader();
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
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder mViewHolder;

        // A recycled view is reused only if its tag holds a ViewHolder. Otherwise a new row is
        // inflated and tagged.
        if (convertView == null || convertView.getTag() == null) {
            mViewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.my_sale_tickets_item, null);
            mViewHolder.img = (NetworkImageView) convertView.findViewById(R.id.img);
            mViewHolder.right = (ImageView) convertView.findViewById(R.id.right);
            mViewHolder.name = (TextView) convertView.findViewById(R.id.name);
            mViewHolder.number = (TextView) convertView.findViewById(R.id.number);
            mViewHolder.price = (TextView) convertView.findViewById(R.id.price);
            mViewHolder.state = (TextView) convertView.findViewById(R.id.state);
            mViewHolder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        JSONObject jsonObject = list.get(position);
        mViewHolder.name.setText(jsonObject.optString("n"));
        mViewHolder.number.setText(context.getResources().getString(R.string.my_sale_tickets_adapter_numbers) + jsonObject.optString("c"));
        mViewHolder.price.setText(context.getResources().getString(R.string.my_sale_tickets_adapter_total_price) + jsonObject.optString("tp") + context.getResources().getString(R.string.my_sale_tickets_adapter_yuan));

        // Both values default to 0 when the key is missing. pt 0 hands the choice to s.
        int pt = jsonObject.optInt("pt");
        int s = jsonObject.optInt("s");

        // A nonzero pt shows refund information: pt 1 uses the apply time "rat", pt 2 uses the
        // refund time "rst", and the status "pn" is shown in red. Negative or other values set
        // neither field.
        if (pt != 0) {
            if (pt > 0) {
                if (pt == 0)
                {
                    // Dates go through Common.formatDateTime with the pattern "yyyy.MM.dd".
                    mViewHolder.time.setText(context.getResources().getString(R.string.my_sale_tickets_adapter_guarantee_period) + Common.formatDateTime(jsonObject.optString("ept"), "yyyy.MM.dd"));
                    mViewHolder.state.setText(jsonObject.optString("pn"));
                    mViewHolder.state.setTextColor(context.getResources().getColor(R.color.light_grey_text));
                }
                else if (pt == 1)
                {
                    mViewHolder.time.setText(context.getResources().getString(R.string.my_sale_tickets_adapter_refund_apply_time) + Common.formatDateTime(jsonObject.optString("rat"), "yyyy.MM.dd"));
                    mViewHolder.state.setText(jsonObject.optString("pn"));
                    mViewHolder.state.setTextColor(context.getResources().getColor(R.color.red_text));
                }
                else if (pt == 2)
                {
                    mViewHolder.time.setText(context.getResources().getString(R.string.my_sale_tickets_adapter_refund_time) + Common.formatDateTime(jsonObject.optString("rst"), "yyyy.MM.dd"));
                    mViewHolder.state.setText(jsonObject.optString("pn"));
                    mViewHolder.state.setTextColor(context.getResources().getColor(R.color.red_text));
                }
            }
        } else {
            // With pt 0, s picks the row. s 1 shows expiry "ept" in grey, s 2 shows pick-up time
            // "ut" in grey, and s -1 shows "ept" in red, each with status "sn". Other s values set
            // neither field.
            if (s == 1) {
                mViewHolder.time.setText(context.getResources().getString(R.string.my_sale_tickets_adapter_guarantee_period) + Common.formatDateTime(jsonObject.optString("ept"), "yyyy.MM.dd"));
                mViewHolder.state.setText(jsonObject.optString("sn"));
                mViewHolder.state.setTextColor(context.getResources().getColor(R.color.light_grey_text));
            } else if (s == 2) {
                mViewHolder.state.setTextColor(context.getResources().getColor(R.color.light_grey_text));
                mViewHolder.state.setText(jsonObject.optString("sn"));
                mViewHolder.time.setText(context.getResources().getString(R.string.my_sale_tickets_adapter_pick_up_time) + Common.formatDateTime(jsonObject.optString("ut"), "yyyy.MM.dd"));
            } else if (s == -1) {
                mViewHolder.time.setText(context.getResources().getString(R.string.my_sale_tickets_adapter_guarantee_period) + Common.formatDateTime(jsonObject.optString("ept"), "yyyy.MM.dd"));
                mViewHolder.state.setText(jsonObject.optString("sn"));
                mViewHolder.state.setTextColor(context.getResources().getColor(R.color.red_text));
            }
        }

        String imgURL = jsonObject.optString("p");
        // The click handler below reads the URL back from this tag, so it must be set on every
        // bind.
        mViewHolder.img.setTag(imgURL);
        // Requests the image at 121 by 76.
        DownImage.getInstance(context).batchDownloadImg(mImageLoader, mViewHolder.img, imgURL, 121, 76);
        // A new listener is attached on each bind, replacing the one from the row's earlier use.
        mViewHolder.img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Common.uploadBehavior(context, UserActions.UserActionEnum.ShowBigPicAdd, ((Activity)context).getLocalClassName());
                DownImage.getInstance(context).viewPhotos(v.getTag());
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {

        NetworkImageView img;
        TextView name;
        TextView number;
        TextView price;
        ImageView right;
        TextView state;
        TextView time;
    }

}
