/*
 * Adapter that draws each JSONObject in the caller's list as a member-card row. The bound state
 * ("isbind" 1) chooses the label, background and check icon; fields "ct", "n", "cn" and "t" fill
 * the text views behind label prefixes. The card frame is sized from the screen width, and its
 * background image from "bgi" is fetched asynchronously through DownImage with a Volley
 * ImageLoader. The list is shared with the caller and read live in getCount and getView, so rows
 * reflect whatever the list holds at the next redraw.
 */
package com.garravio.brinotra.vipcard;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

import org.json.JSONObject;

public class MallVipCardChangeAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<JSONObject> mArrayList;
    /**
     * Reassigned on every getView call, which is why the image callback captures a local copy of
     * the holder instead of reading this field.
     */
    ViewHolder mHolder = null;
    private Context context;
    private ImageLoader imageLoader;

    public MallVipCardChangeAdapter(Context context,
                                    ArrayList<JSONObject> mArrayList) {
        this.mArrayList = mArrayList;
        this.context = context;
        mInflater = LayoutInflater.from(context);
        // One ImageLoader per adapter, reused for every row's background request.
        imageLoader = DownImage.getInstance(this.context).getImageLoader();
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
    public long getItemId(int position) {
        // Row ids are just positions; they are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows reuse the holder saved in the view's tag, so findViewById runs only when a
        // row is first inflated.
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.mall_vip_card_change_item,
                    null);
            mHolder.cardRel = (RelativeLayout) convertView
                    .findViewById(R.id.card_rel);
            mHolder.cardFra = (FrameLayout) convertView
                    .findViewById(R.id.card_fra);
            mHolder.infoLin = (LinearLayout) convertView
                    .findViewById(R.id.info_lin);
            mHolder.cardRating = (TextView) convertView
                    .findViewById(R.id.card_rating);
            mHolder.cardNumber = (TextView) convertView
                    .findViewById(R.id.card_number);
            mHolder.cardName = (TextView) convertView
                    .findViewById(R.id.card_name);
            mHolder.cardPhone = (TextView) convertView
                    .findViewById(R.id.card_phone);
            mHolder.bindText = (TextView) convertView
                    .findViewById(R.id.bind_text);
            mHolder.bindImg = (ImageView) convertView
                    .findViewById(R.id.bind_img);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        final JSONObject jsonObject = mArrayList.get(position);
        // Each branch sets text, background and icon together so a recycled row never keeps the
        // previous card's state.
        if (jsonObject.optInt("isbind") == 1) {
            mHolder.bindText.setText(context.getResources().getString(R.string.mall_vipcard_change_adapter_binded));
            mHolder.cardRel.setBackgroundResource(R.drawable.vip_card_change_pink_radius_15);
            mHolder.bindImg.setImageResource(R.drawable.ic_vip_card_change_select);
        } else {
            mHolder.bindText.setText(context.getResources()
                    .getString(R.string.mall_vipcard_change_adapter_bind_card));
            mHolder.bindImg.setImageResource(R.drawable.ic_vip_card_change_unselect);
            mHolder.cardRel.setBackgroundResource(R.drawable.vip_card_change_green_radius_15);
        }
        mHolder.cardRating.setText(jsonObject.optString("ct"));
        mHolder.cardName.setText(context.getResources()
                .getString(R.string.mall_vipcard_change_adapter_card_holder)
                + jsonObject.optString("n"));
        mHolder.cardNumber.setText(context.getResources().getString(
                R.string.mall_vipcard_change_adapter_card_number)
                + jsonObject.optString("cn"));
        mHolder.cardPhone.setText(context.getResources().getString(
                R.string.mall_vipcard_change_adapter_tel_number)
                + jsonObject.optString("t"));
        // Integer math: on a 1080-pixel-wide screen w = 1080/4*3 = 810 and h = (int)(810*0.65) =
        // 526; the info block then gets 526/3*2 = 350.
        int w = Common.getWidth(context) / 4 * 3;
        int h = (int) (w * 0.65);
        RelativeLayout.LayoutParams fraLp = new RelativeLayout.LayoutParams(w, h);
        mHolder.cardFra.setLayoutParams(fraLp);
        // The cast requires infoLin to sit directly inside a FrameLayout in the item layout.
        FrameLayout.LayoutParams linLp = (FrameLayout.LayoutParams) mHolder.infoLin.getLayoutParams();
        linLp.width = w;
        linLp.height = h / 3 * 2;
        mHolder.infoLin.setLayoutParams(linLp);
        // 图片异步返回时，设置到本行的卡片上
        final ViewHolder holder = mHolder;
        DownImage.getInstance(context).batchDownloadImg(imageLoader,
                jsonObject.optString("bgi"), w, h, new ImageLoader.ImageListener() {

                    // Load failures are ignored; the frame keeps whatever background it already
                    // had.
                    @Override
                    public void onErrorResponse(VolleyError arg0) {

                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer arg0, boolean arg1) {
                        // Volley's ImageLoader can call back with a null bitmap before the
                        // download finishes, so only a real bitmap is applied.
                        if (arg0.getBitmap() != null) {
                            holder.cardFra.setBackgroundDrawable(new BitmapDrawable(
                                    arg0.getBitmap()));
                        }
                    }
                });
        return convertView;
    }

    class ViewHolder {
        RelativeLayout cardRel;
        FrameLayout cardFra;
        LinearLayout infoLin;
        TextView cardRating;
        TextView cardName;
        TextView cardNumber;
        TextView cardPhone;
        TextView bindText;
        ImageView bindImg;
    }
}
