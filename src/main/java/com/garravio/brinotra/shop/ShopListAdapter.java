/*
 * Binds a list of shop JSON objects to recycled list rows. getView reuses a ViewHolder of cached
 * child views, sets the text fields and badge visibility from short JSON keys, and loads the shop
 * image through a Volley ImageLoader made once per adapter. Mall-specific checks through Common
 * and GgsjcUtil hide some fields, and on the first row they can show an entrance that opens a
 * groupon list.
 */
package com.garravio.brinotra.shop;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.groupon.GrouponListActivity;
import com.garravio.brinotra.groupon.GrouponListActivityV2;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.app.GgsjcUtil;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopListAdapter extends BaseAdapter {
    /**
     * Held by reference and read on every getCount/getView, so changes to this list only appear
     * after the owner calls notifyDataSetChanged.
     */
    public List<JSONObject> mData;
    public Context mContext;
    public LayoutInflater inflater;
    private ImageLoader mImageLoader;
    /**
     * Only the second constructor sets this; the first leaves it false, so the first-row entrance
     * never shows for that adapter.
     */
    private boolean isShowBerserkActivities = false;

    public ShopListAdapter(Context context, List<JSONObject> arr) {
        mContext = context;
        mData = arr;
        inflater = LayoutInflater.from(mContext);
        mImageLoader = new DownImage(context).getImageLoader();
    }

    public ShopListAdapter(Context context, List<JSONObject> arr, boolean isShowBerserkActivities) {
        mContext = context;
        mData = arr;
        inflater = LayoutInflater.from(mContext);
        mImageLoader = new DownImage(context).getImageLoader();
        this.isShowBerserkActivities = isShowBerserkActivities;
    }

    public int getCount() {
        return mData.size();
    }

    public Object getItem(int position) {
        return mData.get(position);
    }

    /**
     * The position doubles as the id, so ids are not stable when the list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder;

        // A recycled view without a ViewHolder tag is treated like a new one and re-inflated, so
        // the cast in the else branch always finds a holder.
        if (convertView == null || convertView.getTag() == null) {
            viewholder = new ViewHolder();
            convertView = inflater.inflate(R.layout.shop_shoplist_item, null);
            viewholder.shopName = (TextView) convertView
                    .findViewById(R.id.shop_name);
            viewholder.shopType = (TextView) convertView
                    .findViewById(R.id.shop_type);
            viewholder.shopFloor = (TextView) convertView
                    .findViewById(R.id.shop_floor);
            viewholder.shopDistance = (TextView) convertView
                    .findViewById(R.id.shop_distance);
            viewholder.shopLove = (TextView) convertView
                    .findViewById(R.id.shop_love);
            viewholder.shopPoint = (TextView) convertView
                    .findViewById(R.id.shop_point);
            viewholder.shopCard = (ImageView) convertView
                    .findViewById(R.id.shop_card);
            viewholder.shopGroup = (ImageView) convertView
                    .findViewById(R.id.shop_group);
            viewholder.shopPromotion = (ImageView) convertView
                    .findViewById(R.id.shop_promotion);
            viewholder.shopVipImg = (ImageView) convertView
                    .findViewById(R.id.shop_vip_img);
            viewholder.shopImg = (NetworkImageView) convertView
                    .findViewById(R.id.shop_img);
            viewholder.shopLine = (View) convertView
                    .findViewById(R.id.shop_line);
            viewholder.tjdycBerserkActivitiesEntrance = (ImageView) convertView
                    .findViewById(R.id.tjdyc_berserk_activities_entrance);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        // Rows are recycled, so the entrance is set to GONE in every other case; otherwise a
        // reused first-row view would carry it onto later rows.
        if (Common.getMid(mContext).equals("46") && position == 0 && isShowBerserkActivities) {
            viewholder.tjdycBerserkActivitiesEntrance.setVisibility(View.VISIBLE);
            viewholder.tjdycBerserkActivitiesEntrance.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent;
                    // ReleaseConfig decides which of the two groupon list screens opens; both get
                    // the same "iba" extra set to true.
                    if (ReleaseConfig.isOpenCatagoryGroupon(mContext)) {
                        intent = new Intent(mContext, GrouponListActivityV2.class);
                    } else {
                        intent = new Intent(mContext, GrouponListActivity.class);
                    }
                    intent.putExtra("iba", true);
                    mContext.startActivity(intent);
                }
            });
        } else {
            viewholder.tjdycBerserkActivitiesEntrance.setVisibility(View.GONE);
        }

        try {
            JSONObject jObj = mData.get(position);
            // The score view shows only when "s" is above zero and the mall config allows scores,
            // so an "s" of 0 hides it and 4.5 shows it. getDouble throws if "s" is missing, which
            // skips the rest of this row's binding.
            if (jObj.getDouble("s") <= 0.0 || !new MallConfigDB(mContext).getMallConfig().isShowShopScore()) {
                viewholder.shopPoint.setVisibility(View.GONE);
            } else {
                viewholder.shopPoint.setVisibility(View.VISIBLE);
                viewholder.shopPoint.setText(Common.getScore(jObj.getString("s"), mContext.getResources()
                        .getColor(R.color.red_text), 15, 11));
            }
            viewholder.shopName.setText(jObj.getString("n"));
            viewholder.shopType.setText(jObj.getString("cn"));
            String dn = jObj.getString("dn");
            // For these malls the "dn" part is dropped from the floor line.
            if (GgsjcUtil.isGgsjcByMid(mContext) || Common.getMid(mContext).equals("61")) {
                dn = "";
            }
            // The floor line is "bn" + "f" + a space + dn, so "A", "3F" and "East" give "A3F
            // East", and a blanked dn leaves "A3F ".
            viewholder.shopFloor.setText(jObj.getString("bn") + jObj.getString("f") + " " + dn);
            // For this mall value all three badges stay hidden whatever the data says; otherwise
            // each badge shows only when its field equals exactly 1.
            if (Common.checkMall(mContext) == 97) {
                viewholder.shopCard.setVisibility(View.GONE);
                viewholder.shopGroup.setVisibility(View.GONE);
                viewholder.shopPromotion.setVisibility(View.GONE);
            } else {
                viewholder.shopCard.setVisibility(jObj.getInt("vip") == 1 ? View.VISIBLE : View.GONE);
                viewholder.shopGroup.setVisibility(jObj.getInt("hg") == 1 ? View.VISIBLE : View.GONE);
                viewholder.shopPromotion.setVisibility(jObj.getInt("hp") == 1 ? View.VISIBLE : View.GONE);
            }
            if (jObj.getString("st") != null) {
                // The VIP image shows only when "st" parses to 2; any other number hides it.
                viewholder.shopVipImg.setVisibility(jObj.getInt("st") == 2 ? View.VISIBLE
                        : View.GONE);
            } else {
                viewholder.shopVipImg.setVisibility(View.GONE);
            }
            // optString returns an empty string instead of throwing when "p" is absent, so a
            // missing image key never aborts the row.
            String url = jObj.optString("p");
            viewholder.shopImg.setTag(url);
            Common.println("url======:" + url);

            // The image is requested through the ImageLoader built in the constructor rather than
            // a new one per row.
            DownImage.getInstance(mContext).batchDownloadImg(mImageLoader, viewholder.shopImg, url, 120, 120, 0, 100);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Cached on the row's tag so findViewById runs once per inflated row instead of on every bind.
     */
    public final class ViewHolder {
        public NetworkImageView shopImg;
        public TextView shopName, shopType, shopFloor, shopDistance, shopLove,
                shopPoint;
        public ImageView shopCard, shopGroup, shopPromotion, shopVipImg,
                tjdycBerserkActivitiesEntrance;
        public View shopLine;
    }
}
