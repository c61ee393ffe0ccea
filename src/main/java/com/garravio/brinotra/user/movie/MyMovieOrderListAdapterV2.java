/*
 * Binds order JSON objects to rows of a fixed order-item layout. Each row shows the poster, title,
 * l/e values, cinema and raw show time, then switches groups of views on or off by the order's s
 * code. Every row's pay button carries its position as a tag and shares the one click listener
 * passed in, so that listener can tell the tapped row from the view's tag. Rows are recycled
 * through a ViewHolder stored as the row tag, so each s branch sets the visibility of the views it
 * uses, because a recycled row keeps what the previous item left.
 */
package com.garravio.brinotra.user.movie;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 电影订单列表适配器 second version
 */
public class MyMovieOrderListAdapterV2 extends BaseAdapter {

    /**
     * Printed through Common.println at construction; the trailing newline separates it from later
     * output.
     */
    private static final String TAG = "======== MyMovieOrderListAdapterV2 ========\n";

    private Context context;
    private List<JSONObject> list;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    /**
     * Shared by every row's pay button; it may be null, as the fragments here pass, and the button
     * then gets no click handler.
     */
    private View.OnClickListener listener;

    /**
     * The list is kept by reference, not copied, so the owner can fill it later and notify the
     * adapter.
     */
    public MyMovieOrderListAdapterV2(Context ctx, List<JSONObject> list, View.OnClickListener onClickListener) {
        Common.println(TAG);

        this.context = ctx;
        this.list = list;
        this.listener = onClickListener;
        inflater = LayoutInflater.from(context);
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
        ViewHolder viewHolder;
        // Fresh or untagged views get a new holder, while views tagged by this method reuse the
        // stored one.
        if (convertView == null || convertView.getTag() == null) {
            viewHolder = new ViewHolder();
            // The layout is always this one, so every id looked up below must exist in it or the
            // holder field stays null.
            convertView = inflater.inflate(R.layout.movie_my_order_list_item_v2, null);
            viewHolder.networkImageView = (NetworkImageView) convertView.findViewById(R.id.movie_my_order_list_item_network_imageview);
            viewHolder.movieNameText = (TextView) convertView.findViewById(R.id.movie_my_order_list_item_movie_name_text);
            viewHolder.movieLanguageText = (TextView) convertView.findViewById(R.id.movie_my_order_list_item_language_text);
            viewHolder.usedIcon = (TextView) convertView.findViewById(R.id.movie_my_order_list_item_used_icon);
            viewHolder.cinemaNameText = (TextView) convertView.findViewById(R.id.movie_my_order_list_item_cinema_name_text);
            viewHolder.showTimeText = (TextView) convertView.findViewById(R.id.movie_my_order_list_item_show_time_text);
            viewHolder.remainingTimeText = (TextView) convertView.
                    findViewById(R.id.movie_my_order_list_item_remaining_time_of_payment_text);
            viewHolder.payButton = (TextView) convertView.findViewById(R.id.movie_my_order_list_item_pay_button);
            viewHolder.isPayOKText = (TextView) convertView.findViewById(R.id.movie_my_order_list_item_is_payment_ok);
            viewHolder.seatsText = (TextView) convertView.findViewById(R.id.movie_my_order_list_item_seats_text);
            viewHolder.remainingTimeLin = (LinearLayout) convertView.findViewById(R.id.movie_my_order_list_item_remaining_time_layout);
            viewHolder.line = convertView.findViewById(R.id.horizontal_line);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The position is set again on every bind, so a recycled button reports the row now shown
        // rather than the one it was created for.
        viewHolder.payButton.setTag(position);

        JSONObject itemData = list.get(position);
        Common.println("list = " + list);
        Common.println("itemData = " + itemData);
        String imgURL = itemData.optString("p");
        Common.println("url = " + imgURL);
        // The URL is also kept as the image view's tag, and the download is requested at 100 by
        // 140 passed through Common.dip2px.
        viewHolder.networkImageView.setTag(imgURL);
        DownImage.getInstance(context).
                batchDownloadImg(imageLoader, viewHolder.networkImageView, imgURL, Common.dip2px(context, 100.0F), Common.dip2px(context, 140.0F));
        viewHolder.movieNameText.setText(itemData.optString("n"));
        // Joins l and e with a slash, e.g. "X" and "Y" give "X/Y"; a missing key leaves an empty
        // side such as "X/".
        String le = itemData.optString("l") + "/" + itemData.optString("e");
        viewHolder.movieLanguageText.setText(le);
        viewHolder.cinemaNameText.setText(itemData.optString("sn"));
        // st is shown exactly as received, without the date reformatting the first adapter
        // applies.
        viewHolder.showTimeText.setText(itemData.optString("st"));

        // The pay button and countdown are hidden first on every bind, so only the s=1 branch
        // makes them visible again.
        viewHolder.payButton.setVisibility(View.GONE);
        viewHolder.remainingTimeLin.setVisibility(View.GONE);
        if (itemData.optInt("s") == 1) {//待支付
            viewHolder.payButton.setVisibility(View.VISIBLE);
            viewHolder.payButton.setOnClickListener(listener);
            viewHolder.remainingTimeLin.setVisibility(View.VISIBLE);
            // The wt value is shown followed by the minutes string, e.g. "15" plus that text.
            viewHolder.remainingTimeText.setText(itemData.optString("wt")+
                    context.getResources().getString(R.string.my_movie_order_list_adapter_v2_minutes));

            viewHolder.seatsText.setVisibility(View.GONE);
            viewHolder.usedIcon.setVisibility(View.GONE);
            viewHolder.isPayOKText.setVisibility(View.GONE);
            viewHolder.line.setVisibility(View.GONE);
        }

        else if (itemData.optInt("s") == 2) {//显示使用或过期印章，印章一直显示
            // Paid orders show the seat list and the divider line, with the stamp chosen by t
            // below.
            viewHolder.payButton.setVisibility(View.GONE);
            viewHolder.remainingTimeLin.setVisibility(View.GONE);
            viewHolder.seatsText.setVisibility(View.VISIBLE);
            viewHolder.line.setVisibility(View.VISIBLE);
            JSONArray sitArray = itemData.optJSONArray("sit");
            // Seats are joined with commas and no trailing comma, e.g. ["A1","A2"] gives "A1,A2";
            // a missing or empty sit array leaves an empty string.
            String sits = "";
            for (int i = 0; sitArray != null && i < sitArray.length(); i++) {
                if (i == sitArray.length() - 1) {
                    sits = sits + sitArray.optString(i);
                } else {
                    sits = sits + sitArray.optString(i) + ",";
                }
            }
            viewHolder.seatsText.setText(sits);
            viewHolder.isPayOKText.setVisibility(View.GONE);
            // A t of 1 or 2 hides the stamp, 3 shows the used stamp and -1 shows the overtime
            // stamp.
            if (itemData.optInt("t") == 1 || itemData.optInt("t") == 2) {
                viewHolder.usedIcon.setVisibility(View.GONE);
            } else if (itemData.optInt("t") == 3) {
                viewHolder.usedIcon.setVisibility(View.VISIBLE);
                viewHolder.usedIcon.setBackgroundResource(R.drawable.ic_stamp_used);
            } else if (itemData.optInt("t") == -1) {
                viewHolder.usedIcon.setVisibility(View.VISIBLE);
                viewHolder.usedIcon.setBackgroundResource(R.drawable.ic_stamp_overtime);

            }

        }

        else if (itemData.optInt("s") == -2) {//显示支付超时显示
            // A payment timeout reuses the overtime stamp of an expired paid ticket, adds the
            // payment text and the divider, and hides the seats and payment controls.
            viewHolder.usedIcon.setVisibility(View.VISIBLE);
            viewHolder.usedIcon.setBackgroundResource(R.drawable.ic_stamp_overtime);
            viewHolder.isPayOKText.setVisibility(View.VISIBLE);
            viewHolder.line.setVisibility(View.VISIBLE);
            viewHolder.payButton.setVisibility(View.GONE);
            viewHolder.remainingTimeLin.setVisibility(View.GONE);
            viewHolder.seatsText.setVisibility(View.GONE);
        }


        return convertView;
    }

    /**
     * As a non-static inner class, each holder keeps a reference to its adapter; it lives as the
     * row tag, so lookups happen once per inflated row.
     */
    class ViewHolder {

        NetworkImageView networkImageView;
        TextView movieNameText;
        TextView movieLanguageText;
        TextView usedIcon;
        TextView cinemaNameText;
        TextView showTimeText;
        TextView remainingTimeText;
        TextView payButton;
        TextView isPayOKText;
        TextView seatsText;
        LinearLayout remainingTimeLin;
        View line;

    }

}
