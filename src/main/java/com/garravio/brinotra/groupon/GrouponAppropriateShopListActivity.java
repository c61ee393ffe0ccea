/*
 * Lists the shops a group-buy offer applies to, taken from a JSON array passed as the slArray
 * string extra. onCreate parses the array, then getViews finds the header, count label and
 * container. setViews writes the shop count and inflates one row per shop into a LinearLayout.
 * Each row opens the shop detail screen, and when the mall config reports an indoor map, a map
 * entry opens the map screen for that shop. The header's left button finishes the screen.
 */
package com.garravio.brinotra.groupon;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.config.MallConfig;
import com.garravio.brinotra.db.MallConfigDB;
import com.garravio.brinotra.map.MapActivity;
import com.garravio.brinotra.shop.ShopDetailsActivityV5;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.widget.header.Header;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 适用商铺列表
 */
public class GrouponAppropriateShopListActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "======== GrouponAppropriateShopListActivity ========\n";
    /**
     * Stays null if the extra cannot be parsed as a JSON array.
     */
    private JSONArray slArray; // 适用商铺列表Array
    private LinearLayout lin;
    private TextView shoplistNumber;
    private Header header;
    private ImageLoader mImageLoader;
    private int arrayLength; // Array列表长度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preferential_shop_list_activity);
        mImageLoader = new DownImage(this).getImageLoader();

        // 获取slArray列表
        try {
            slArray = new JSONArray(getIntent().getStringExtra("slArray"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Common.println(TAG + "查看商户列表：" + slArray);

        getViews();
        setViews();
    }

    private void getViews() {
        shoplistNumber = (TextView) findViewById(R.id.shoplist_number);
        header = (Header) findViewById(R.id.header);
        lin = (LinearLayout) findViewById(R.id.lin);
        header.setLeftClickListener(this);
    }

    private void setViews() {
        header.setHeaderText(getResources().getString(
                R.string.groupon_appropriate_shop_listactivity_apply_to_commercial_tenant));
        arrayLength = slArray.length();
        // The count label puts the number between two resource strings: the all text, then the
        // count, e.g. 3, then the tenant text.
        shoplistNumber.setText(getResources()
                .getString(R.string.groupon_appropriate_shop_listactivity_all)
                + arrayLength
                + getResources().getString(R.string.groupon_appropriate_shop_listactivity_commercial_tenant));

        // Old rows are removed first, so calling setViews again rebuilds the list rather than
        // appending to it.
        lin.removeAllViews();
        for (int i = 0; i < arrayLength; i++) {
            // Each row is built inside its own try. A row that throws is never added, and the
            // remaining rows still appear.
            try {
                final JSONObject data = slArray.getJSONObject(i);

                View v = LayoutInflater.from(this).inflate(R.layout.preferential_shoplist_item, null);
                RelativeLayout rel = (RelativeLayout) v.findViewById(R.id.rel);
                TextView shopName = (TextView) v.findViewById(R.id.shop_name);
                TextView shopType = (TextView) v.findViewById(R.id.shop_type);
                TextView shopFloor = (TextView) v.findViewById(R.id.shop_floor);
                TextView shopMap = (TextView) v.findViewById(R.id.shop_map);
                NetworkImageView shopImg = (NetworkImageView) v.findViewById(R.id.shop_img);
                ImageView shopArrow = (ImageView) v.findViewById(R.id.shop_arrow);
                ImageView shopVipImg = (ImageView) v.findViewById(R.id.shop_vip_img);

                // 显示VIP标记
                shopVipImg.setVisibility(data.optInt("bid") == 2 ? View.VISIBLE : View.GONE);

                final String sn = data.optString("sn"); // 商家名称
                shopName.setText(sn);

                String cuct = data.optString("sc");
                // optString returns an empty string, not null, for a missing key, so an absent sc
                // hides the type label.
                if (cuct == null || cuct.equalsIgnoreCase("")) {
                    shopType.setVisibility(View.GONE);
                } else {
                    shopType.setText(data.optString("sc")); // 商家类型
                }

                String bn = "", dno = "";
                if (data.optString("bn") != null) {
                    bn = data.optString("bn");
                }
                if (data.optString("dn") != null) {
                    dno = data.optString("dn");
                }
                final String fn = data.optString("f");

                // The bn, f and dn values are joined with single spaces, and a missing one leaves
                // an empty slot. For example, only f set to 2F gives a space, 2F, and a space.
                shopFloor.setText(bn + " " + fn + " " + dno);

                String url = data.optString("p");

                // sid, fid, sn and fn are final so that the click listeners below capture this
                // row's values.
                final int sid = data.optInt("id");
                final String fid = data.optString("fid");

                DownImage.getInstance(this).batchDownloadImg(mImageLoader, shopImg, url, 120, 120);

                rel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(GrouponAppropriateShopListActivity.this, ShopDetailsActivityV5.class);
                        intent.putExtra("sid", sid);
                        startActivity(intent);
                    }
                });

                // 有室内地图时显示地图入口，否则显示箭头
                if (getMallConfig().getIndoorMap()) {
                    shopMap.setVisibility(View.VISIBLE);
                    shopArrow.setVisibility(View.GONE);
                } else {
                    shopMap.setVisibility(View.GONE);
                    shopArrow.setVisibility(View.VISIBLE);
                }

                // The listener is attached even when the map entry is hidden. It passes sid, fid
                // as floor, sn as strShopName and f as floorname.
                shopMap.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(GrouponAppropriateShopListActivity.this, MapActivity.class);
                        intent.putExtra("sid", sid);
                        intent.putExtra("floor", fid);
                        intent.putExtra("strShopName", sn);
                        intent.putExtra("floorname", fn);
                        startActivity(intent);
                    }
                });

                lin.addView(v);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private MallConfig getMallConfig() {
        // A new MallConfigDB is created on each call.
        MallConfigDB configDB = new MallConfigDB(this);
        return configDB.getMallConfig();
    }

    @Override
    public void onClick(View v) {
        // The header's left click reaches this method through setLeftClickListener; only a view
        // with id new_back finishes the screen.
        switch (v.getId()) {
            case R.id.new_back:
                finish();
                break;
        }
    }
}
