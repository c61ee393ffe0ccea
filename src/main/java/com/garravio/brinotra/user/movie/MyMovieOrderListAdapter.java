/*
 * Binds a list of order JSON objects to rows of a caller-chosen layout. getView reuses a row
 * through its ViewHolder tag or inflates a new one. It then fills the name, place and formatted
 * show time from the object's keys and builds a coloured status line as HTML, with getTicketStatus
 * supplying the ticket-state suffix for paid orders. The list is held by reference, so the owner's
 * later changes show once the adapter is notified. The Volley ImageLoader is fetched once in the
 * constructor and reused for every row's poster.
 */
package com.garravio.brinotra.user.movie;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONObject;

public class MyMovieOrderListAdapter extends BaseAdapter {
    private List<JSONObject> mData;
    private Context mContext = null;
    private LayoutInflater mLInflater = null;
    private int mResId = -1;
    private ImageLoader mImageLoader = null;

    /**
     * resId must be a layout holding every view id that getView looks up; if one is missing, that
     * holder field stays null and the later setText or setVisibility call on it throws.
     */
    public MyMovieOrderListAdapter(Context context, List<JSONObject> arr,
                                   int resId) {
        mData = arr;
        mContext = context;
        this.mResId = resId;
        mLInflater = LayoutInflater.from(mContext);
        mImageLoader = DownImage.getInstance(context).getImageLoader();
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
        // The row position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder = null;
        // A recycled view without a tag is treated like a fresh one, so the cast in the else
        // branch only runs on views this method tagged.
        if (convertView == null || convertView.getTag() == null) {
            mHolder = new ViewHolder();

            // With a null root, the row's own layout_width and layout_height attributes are not
            // turned into LayoutParams from a parent.
            convertView = mLInflater.inflate(mResId, null);

            mHolder.movieImg = (NetworkImageView) convertView
                    .findViewById(R.id.myorderlist_movieimg);
            mHolder.movieName = (TextView) convertView
                    .findViewById(R.id.myorderlist_moviename);
            mHolder.movieAddress = (TextView) convertView
                    .findViewById(R.id.myorderlist_movieaddress);
            mHolder.moviePlayTime = (TextView) convertView
                    .findViewById(R.id.myorderlist_playtime);
            mHolder.movieStatus = (TextView) convertView
                    .findViewById(R.id.myorderlist_orderstatus);
            mHolder.item = convertView.findViewById(R.id.item);
            mHolder.right = (ImageView) convertView.findViewById(R.id.right);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        JSONObject model = mData.get(position);

        // optString returns an empty string for a missing key, so an incomplete object gives blank
        // text rather than an exception.
        mHolder.movieName.setText(model.optString("n"));
        // Joins the mn and sn values with a space, e.g. "A" and "B" give "A B"; a missing key
        // leaves a stray space.
        mHolder.movieAddress.setText(model.optString("mn") + " "
                + model.optString("sn"));
        // The session label resource is prefixed to st, reformatted by Common.formatDateTime with
        // the yyyy-MM-dd HH:mm pattern.
        mHolder.moviePlayTime.setText(mContext.getResources().getString(R.string.my_movie_order_list_adapter_session)
                + Common.formatDateTime(model.optString("st"),
                "yyyy-MM-dd HH:mm"));

        // strStatus starts as a plain label, and each case appends a font-tagged fragment; the
        // whole string is parsed as HTML at the end so the colours render.
        String strStatus = mContext.getResources().getString(R.string.my_movie_order_list_adapter_order_status);
        // optInt gives 0 for a missing or non-numeric s; that falls to the default case, leaving
        // only the label and the arrow shown.
        int status = model.optInt("s");
        // recycled rows may have the arrow hidden by an earlier item
        mHolder.right.setVisibility(View.VISIBLE);
        // Cases -1 and -2 always hide the arrow, while case 2 hides it only when t is -2. For
        // example, s=2 with t=3 appends the paid text plus the third ticket string in green and
        // keeps the arrow.
        switch (status) {
            case 1:
                strStatus += "<font color='#d7512f'>"+mContext.getResources().getString(R.string.my_movie_order_list_adapter_not_pay)+"</font>";
                break;
            case -1:
                strStatus += "<font color='#bbbbbb'>"+mContext.getResources().getString(R.string.my_movie_order_list_adapter_cancel)+"</font>";
                mHolder.right.setVisibility(View.GONE);
                break;
            case 2:
                strStatus += "<font color='#789326'>"+mContext.getResources().getString(R.string.my_movie_order_list_adapter_paid)+""
                        + getTicketStatus(model.optInt("t")) + "</font>";

                if (model.optInt("t") == -2)
                    mHolder.right.setVisibility(View.GONE);
                break;
            case -2:
                strStatus += "<font color='#bbbbbb'>"+mContext.getResources().getString(R.string.my_movie_order_list_adapter_time_out)+"</font>";
                mHolder.right.setVisibility(View.GONE);
                break;
            case 3:
                strStatus += "<font color='#789326'>"+mContext.getResources().getString(R.string.my_movie_order_list_adapter_have_ticket)+"</font>";
                break;
            default:
                break;
        }

        mHolder.movieStatus.setText(Html.fromHtml(strStatus));

        String strImageURL = model.optString("p");
        // The poster size is passed as plain 100 by 140, whereas the V2 adapter first converts
        // these values through Common.dip2px.
        DownImage.getInstance(mContext).batchDownloadImg(mImageLoader,
                mHolder.movieImg, strImageURL, 100, 140);

        return convertView;
    }

    /**
     * Maps the t code of a paid order to its ticket-state text; any code other than 1, 2, 3, -1 or
     * -2 returns an empty string, so nothing is appended after the paid text.
     */
    private String getTicketStatus(int status) {
        String str = "";
        switch (status) {
            case 1:
                str = mContext.getResources().getString(R.string.my_movie_order_list_adapter_waiting);
                break;
            case 2:
                str = mContext.getResources().getString(R.string.my_movie_order_list_adapter_take_tickets);
                break;
            case 3:
                str = mContext.getResources().getString(R.string.my_movie_order_list_adapter_have_take_tickets);
                break;
            case -1:
                str = mContext.getResources().getString(R.string.my_movie_order_list_adapter_overdue);
                break;
            case -2:
                str = mContext.getResources().getString(R.string.my_movie_order_list_adapter_take_tickets_failed);
                break;
        }

        return str;
    }

    /**
     * Holds a row's looked-up views and is stored as the row's tag, so findViewById runs once per
     * inflated row instead of on every bind.
     */
    static class ViewHolder {
        NetworkImageView movieImg;
        TextView movieName;
        TextView movieAddress;
        TextView moviePlayTime;
        TextView movieStatus;
        View item;
        ImageView right;
    }
}
