/*
 * Binds each auction record, a JSONObject, to a list row showing the name, the deal price and the
 * deposit already deducted with a currency symbol, a 105 dp thumbnail, and an action label. The
 * integer "pos" chooses the label's text, colour, size, background and clickability, and decides
 * whether the bottom panel shows. Rows are reused through a ViewHolder stored as the view tag, so
 * each bind resets every property it may have changed before. Taps act only for status 1, which
 * opens the pay screen in balance mode with the order id, and status 30, which opens the voucher
 * screen with the voucher id. The adapter reads the list it was given on every call, so it sees
 * changes made to that same list.
 */
package com.garravio.brinotra.user.auction;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * @ClassName: MyAuctionSuccessfulFragmentAdapter
 * @Description: (拍卖成功适配器)
 */

public class MyAuctionSuccessfulFragmentAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<JSONObject> mArrayList;
    /**
     * Fetched once here and passed to every image download in getView.
     */
    private ImageLoader mImageLoader;

    public MyAuctionSuccessfulFragmentAdapter(Context context,
                                              ArrayList<JSONObject> list) {
        mContext = context;
        mArrayList = list;
        mLayoutInflater = LayoutInflater.from(mContext);
        mImageLoader = DownImage.getInstance(mContext).getImageLoader();
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return mArrayList.get(position);
    }

    @Override
    public long getItemId(int id) {
        // The position is used as the id, so ids change whenever the list order changes.
        return id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;

        // A recycled row without a tag is treated like a new one and inflated again.
        if (convertView != null && convertView.getTag() != null) {
            mViewHolder = (ViewHolder) convertView.getTag();
        } else {
            mViewHolder = new ViewHolder();
            // Inflated without a parent, so the row is not attached here; the list attaches the
            // returned view.
            convertView = mLayoutInflater.inflate(R.layout.my_auction_successful_fragment_adapter, null);
            mViewHolder.itemRel = (RelativeLayout) convertView.findViewById(R.id.my_auction_successful_fragment_adapter_rel);
            mViewHolder.leftImg = (NetworkImageView) convertView.findViewById(R.id.my_auction_successful_fragment_adapter_left_img);
            mViewHolder.auctionNameText = (TextView) convertView.findViewById(R.id.my_auction_successful_fragment_adapter_auction_name_text);
            mViewHolder.dealPriceText = (TextView) convertView.findViewById(R.id.my_auction_successful_fragment_adapter_deal_price_text);
            mViewHolder.marginAlreadyText = (TextView) convertView.findViewById(R.id.my_auction_successful_fragment_adapter_margin_already_text);
            mViewHolder.handleText = (TextView) convertView.findViewById(R.id.my_auction_successful_fragment_adapter_handle_text);
            mViewHolder.bottomLin = (LinearLayout) convertView
                    .findViewById(R.id.my_auction_successful_fragment_adapter_bottom_lin);
            mViewHolder.orderTipText = (TextView) convertView
                    .findViewById(R.id.my_auction_successful_fragment_adapter_order_tips_text);

            convertView.setTag(mViewHolder);
        }

        // Rows are positional: position 0 shows the first JSON object in the list.
        final JSONObject json = mArrayList.get(position);

        // optString gives an empty string for a missing key, so a row still binds with blank
        // fields.
        mViewHolder.auctionNameText.setText(json.optString("pn"));

        // 成交价、保证金已抵
        mViewHolder.dealPriceText.setText(mContext.getResources().getString(R.string.deal_price)
                + mContext.getResources().getString(R.string.currency_symbol)
                + json.optString("hp"));

        mViewHolder.marginAlreadyText.setText(mContext.getResources().getString(R.string.margin_already_with_colon)
                + mContext.getResources().getString(R.string.currency_symbol)
                + json.optString("nap"));

        // 商品图片
        String photoUrl = json.optString("ppto");
        // With no photo URL the default drawable is set, which also replaces any image left from a
        // reused row.
        if (photoUrl != null && !TextUtils.isEmpty(photoUrl)) {
            // Requests the image at 105 dp each side, converted to pixels for the current screen
            // density.
            DownImage.getInstance(mContext).batchDownloadImg(mImageLoader, mViewHolder.leftImg, photoUrl, Common.dip2px(mContext, 105), Common.dip2px(mContext, 105));
        } else {
            mViewHolder.leftImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_brinotra_head));
        }

        // A missing "pos" reads as 0, which matches no branch and hides the label.
        final int pos = json.optInt("pos");
        final String acid = json.optString("acid");//  验证码ID
        final String oid = json.optString("oid");//  未支付订单ID

        // 复用的视图可能已被隐藏
        mViewHolder.handleText.setVisibility(View.VISIBLE);
        mViewHolder.handleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        // Statuses -1 and -2 share the grey, 13 sp, plain, non-clickable style and hide the bottom
        // panel; every branch sets each property because a reused row may carry another status's
        // styling.
        if (pos == -1) {
            mViewHolder.handleText.setText(R.string.cancel);
            mViewHolder.handleText.setTextColor(mContext.getResources().getColor(R.color.text_999999));
            mViewHolder.handleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            mViewHolder.handleText.setBackground(null);
            mViewHolder.handleText.setClickable(false);
            mViewHolder.bottomLin.setVisibility(View.GONE);
        } else if (pos == -2) {
            mViewHolder.handleText.setText(R.string.timeout);
            mViewHolder.handleText.setTextColor(mContext.getResources().getColor(R.color.text_999999));
            mViewHolder.handleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            mViewHolder.handleText.setBackground(null);
            mViewHolder.handleText.setClickable(false);
            mViewHolder.bottomLin.setVisibility(View.GONE);
        } else if (pos == 1) {//    未支付
            mViewHolder.handleText.setText(R.string.pay);
            mViewHolder.handleText.setTextColor(mContext.getResources().getColor(R.color.red_text));
            mViewHolder.handleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            mViewHolder.handleText.setBackgroundDrawable(mContext
                    .getResources().getDrawable(R.drawable.red_box_radius_2));
            mViewHolder.handleText.setClickable(true);
            mViewHolder.bottomLin.setVisibility(View.VISIBLE);
        } else if (pos == 2) {//    已支付
            mViewHolder.handleText.setText(R.string.already_paied);
            mViewHolder.handleText.setTextColor(mContext.getResources().getColor(R.color.text_999999));
            mViewHolder.handleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            mViewHolder.handleText.setBackground(null);
            mViewHolder.handleText.setClickable(false);
            mViewHolder.bottomLin.setVisibility(View.GONE);
        } else if (pos == 30) {//    可用
            mViewHolder.handleText.setText(R.string.check_ticket);
            mViewHolder.handleText.setTextColor(mContext.getResources().getColor(R.color.red_text));
            // The one branch that uses 10 sp instead of 13 sp.
            mViewHolder.handleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            mViewHolder.handleText.setBackgroundDrawable(mContext
                    .getResources().getDrawable(R.drawable.red_box_radius_2));
            mViewHolder.handleText.setClickable(true);
            mViewHolder.bottomLin.setVisibility(View.GONE);
        } else if (pos == 31) {//    核销
            mViewHolder.handleText.setText(R.string.exchanged);
            mViewHolder.handleText.setTextColor(mContext.getResources().getColor(R.color.text_999999));
            mViewHolder.handleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            // This left drawable is cleared before the branches on every bind, so only this
            // status shows it.
            mViewHolder.handleText
                    .setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.ic_wifi_internet_check), null, null, null);
            mViewHolder.handleText.setBackground(null);
            mViewHolder.handleText.setClickable(false);
            mViewHolder.bottomLin.setVisibility(View.GONE);
        } else if (pos == 32) {//    过期
            mViewHolder.handleText.setText(R.string.expired);
            mViewHolder.handleText.setTextColor(mContext.getResources().getColor(R.color.text_999999));
            mViewHolder.handleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            mViewHolder.handleText.setBackground(null);
            mViewHolder.handleText.setClickable(false);
            mViewHolder.bottomLin.setVisibility(View.GONE);
        } else {
            // Unknown statuses hide the label; the reset to VISIBLE above brings it back when the
            // row is reused for a known status.
            mViewHolder.handleText.setVisibility(View.GONE);
            mViewHolder.bottomLin.setVisibility(View.GONE);
        }

        // A new listener is set on every bind so it holds this row's pos, oid and acid, not those
        // of the row the view last showed.
        mViewHolder.handleText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Statuses other than 1 and 30 fall through both checks, so a tap on them does
                // nothing.
                if (pos == 1) {
                    Intent intent = new Intent(mContext, MyAuctionPayActivity.class);
                    intent.putExtra("oid", oid);
                    intent.putExtra("model", MyAuctionPayActivity.MODEL_AUCTION_ORDER);
                    mContext.startActivity(intent);
                } else if (pos == 30) {
                    Intent intent = new Intent(mContext, MyAuctionTicketActivity.class);
                    intent.putExtra("acid", acid);
                    mContext.startActivity(intent);
                }
            }
        });

        return convertView;
    }

    /**
     * Holds the row's child views so reuse skips the findViewById lookups.
     */
    class ViewHolder {
        RelativeLayout itemRel;
        NetworkImageView leftImg;
        TextView auctionNameText, dealPriceText, marginAlreadyText,
                handleText, orderTipText;
        LinearLayout bottomLin;
    }
}
