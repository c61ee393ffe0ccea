/*
 * Binds a JSONArray of map entries to rows that show a logo or icon, a name, an address line,
 * groupon and promotion badges, and a "go there" action. getView reads each element by position,
 * builds the address from "bn", "f" and "dn", and picks between a shop row (logo loaded by URL,
 * detail click) and a non-shop row (icon from a drawable id, no detail click). Both row kinds
 * report "go there" taps with their whole JSON object through the OnGalleryClickListener given at
 * construction. Row views are recycled through a ViewHolder stored as the view tag, so each bind
 * must set every state that can differ between rows.
 */
package com.garravio.brinotra.map;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.config.MallConfig;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商铺详情信息Adapter（支持点击事件）
 */
public class MapShopInfoPageAdapter extends BaseAdapter {
    /**
     * Held by reference and read on every getCount and getView call; each element must be a
     * JSONObject, since getView reads it through optJSONObject.
     */
    private JSONArray jsonArray;
    private LayoutInflater mInflater;
    private Context context;
    private ImageLoader loader;
    private OnGalleryClickListener clickListener;
    private boolean choosePoint;
    private MallConfig mMallConfig = null;

    public MapShopInfoPageAdapter(Context context, boolean choosePoint, JSONArray jsonArray, MallConfig mMallConfig,
                                  OnGalleryClickListener clickListener) {
        this.jsonArray = jsonArray;
        this.context = context;
        this.choosePoint = choosePoint;
        this.clickListener = clickListener;
        this.mMallConfig = mMallConfig;
        mInflater = LayoutInflater.from(context);
        // One loader is shared by all rows and passed into every logo download.
        loader = DownImage.getInstance(context).getImageLoader();
    }

    @Override
    public int getCount() {
        return jsonArray.length();
    }

    @Override
    public Object getItem(int position) {
        return jsonArray.opt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        // A recycled view without a ViewHolder tag is treated like a missing one and inflated
        // anew.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.map_shop_info_page_adapter, null);
            mViewHolder = new ViewHolder();
            mViewHolder.shopInfoLogo = (NetworkImageView) convertView.findViewById(R.id.shop_info_logo);
            mViewHolder.shopInfoName = (TextView) convertView.findViewById(R.id.shop_info_name);
            mViewHolder.shopInfoAddr = (TextView) convertView.findViewById(R.id.shop_info_addr);
            mViewHolder.shopInfoGoThereText = (TextView) convertView.findViewById(R.id.shop_info_go_there_text);
            mViewHolder.goThereLayout = (LinearLayout) convertView.findViewById(R.id.shop_info_go_there_layout);
            mViewHolder.shopInfoBaseLayout = (LinearLayout) convertView.findViewById(R.id.shop_info_base_layout);
            mViewHolder.imgLayout = (LinearLayout) convertView.findViewById(R.id.img_layout);
            mViewHolder.shopInfoLayout = (RelativeLayout) convertView.findViewById(R.id.shop_info_layout);
            mViewHolder.rightImg = (ImageView) convertView.findViewById(R.id.right_img);
            mViewHolder.promotionImg = (ImageView) convertView.findViewById(R.id.promotion_img);
            mViewHolder.grouponImg = (ImageView) convertView.findViewById(R.id.groupon_img);
            mViewHolder.shopInfoLine = convertView.findViewById(R.id.shop_info_line);
            // The card width is 85% of Common.getWidth(context); for example, 1080 gives 918 px,
            // with 13 dp side margins. It is set only when a row is inflated, because recycled
            // rows keep their layout params.
            double width = Common.getWidth(context);
            float dpWidth = (float) (width * 0.85);
            LinearLayout.LayoutParams baseParams = new LinearLayout.LayoutParams((int) dpWidth,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            baseParams.setMargins(Common.dip2px(context, 13), 0, Common.dip2px(context, 13), 0);
            mViewHolder.shopInfoBaseLayout.setLayoutParams(baseParams);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        final JSONObject json = jsonArray.optJSONObject(position);
        // optBoolean yields false when the key is absent, so entries without the flag take the
        // non-shop branch.
        boolean isShopInfo = json.optBoolean("isShopInfoForMap");
        final String shopLogoUrl = json.optString("logo");
        String shopName = json.optString("n");
        String bn = json.optString("bn");
        String f = json.optString("f");
        String dn = json.optString("dn");
        if (!TextUtils.isEmpty(bn) && !bn.equals("null")) {
            bn = json.optString("bn");
        } else {
            bn = "";
        }
        // Floor and door are joined directly after the building, for example bn "B1", f "F2", dn
        // "101" gives "B1F2 101". A blank bn or the literal text "null" is dropped, giving "F2
        // 101".
        String shopAddr = bn + f + " " + dn;
        boolean isHp;
        // optInt yields 0 for a missing or non-numeric value, so only an exact 1 shows the
        // promotion badge; "hg" below works the same way for the groupon badge.
        if (json.optInt("hp") == 1) {
            isHp = true;
        } else {
            isHp = false;
        }
        boolean isHg;
        if (json.optInt("hg") == 1) {
            isHg = true;
        } else {
            isHg = false;
        }

        mViewHolder.shopInfoName.setText(shopName);
        mViewHolder.shopInfoAddr.setText(shopAddr);
        if (isShopInfo) {
            // Captured by the click listener; a missing "id" becomes 0 and is still reported to
            // onDetailClick.
            final int shopId = json.optInt("id");
            if (!TextUtils.isEmpty(shopLogoUrl)) {
                // The logo is requested at 50 dp square and only when a URL is present.
                DownImage.getInstance(context).batchDownloadImgSmall(loader,
                        mViewHolder.shopInfoLogo, shopLogoUrl,
                        Common.dip2px(context, 50), Common.dip2px(context, 50));
            }
            mViewHolder.rightImg.setVisibility(View.VISIBLE);
            mViewHolder.shopInfoBaseLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clickListener.onDetailClick(shopId);
                }
            });
        } else {
            // non-shop entries carry a drawable resource id in "id"
            final int iconResId = json.optInt("id");
            // The id must be a valid drawable resource, or getDrawable throws. A recycled shop row
            // has its old base-layout click listener cleared here.
            mViewHolder.shopInfoLogo.setImageDrawable(context.getResources().getDrawable(iconResId));
            mViewHolder.rightImg.setVisibility(View.GONE);
            mViewHolder.shopInfoBaseLayout.setOnClickListener(null);
            mViewHolder.shopInfoBaseLayout.setClickable(false);
        }
        if (isHg) {
            mViewHolder.grouponImg.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.grouponImg.setVisibility(View.GONE);
        }
        if (isHp) {
            mViewHolder.promotionImg.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.promotionImg.setVisibility(View.GONE);
        }
        if (choosePoint) {
            mViewHolder.shopInfoGoThereText.setText(R.string.map_shop_info_page_adapter_confirm);
            mViewHolder.shopInfoGoThereText.setCompoundDrawables(null, null, null, null);
        }
        if (!mMallConfig.isHaveMapRoute()) {
            mViewHolder.goThereLayout.setVisibility(View.GONE);
            mViewHolder.shopInfoLine.setVisibility(View.GONE);
        }
        // Bound again on every getView call so a recycled row reports the JSON of the entry it now
        // shows.
        mViewHolder.goThereLayout.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                clickListener.onGoThereClick(json);
            }
        });
        return convertView;
    }

    /**
     * onDetailClick receives the shop's "id" and fires only for shop rows; onGoThereClick receives
     * the row's full JSON object.
     */
    public interface OnGalleryClickListener {
        void onDetailClick(int id);

        void onGoThereClick(JSONObject json);
    }

    /**
     * Caches the child views found once at inflation so that later binds skip findViewById.
     */
    public class ViewHolder {
        public NetworkImageView shopInfoLogo;
        public TextView shopInfoName;
        public TextView shopInfoAddr;
        public TextView shopInfoGoThereText;
        public LinearLayout goThereLayout;
        public LinearLayout shopInfoBaseLayout;
        public LinearLayout imgLayout;
        public RelativeLayout shopInfoLayout;
        public ImageView rightImg;
        public ImageView promotionImg;
        public ImageView grouponImg;
        public View shopInfoLine;
    }

}
