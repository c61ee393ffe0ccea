/*
 * Shows the shops a promotion applies to, built from a JSON array that arrives as the Intent
 * string extra "slArray". onCreate binds the views, creates the image loader, parses the array and
 * calls setView, which inflates one row per element into a LinearLayout under a count line.
 * Tapping a row opens shop details for its sid, and when the mall config enables an indoor map,
 * each row's map label opens MapActivity for that shop and floor.
 */
package com.garravio.brinotra.preferential;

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
 * 显示购买该商品的商店列表
 * 
 */
public class PreferentialShopListActivity extends BaseActivity implements View.OnClickListener {
	private Header header;
	private TextView shoplistNumber;// 所有适用商户的数目
	private int arrayLength;// 数组的长度
	private ImageLoader mImageLoader;
	private LinearLayout lin;// 渲染的layout
	private JSONArray slArray;// 传过来的数组

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferential_shop_list_activity);
		getView();
		// The loader must exist before setView, which passes it to every row's image download.
		mImageLoader = new DownImage(this).getImageLoader();
		try {
			// A parse failure is caught below, so the header text, the count and the rows are left
			// unset.
			slArray = new JSONArray(getIntent().getStringExtra("slArray"));
			Common.println("查看商户列表：" + slArray);
			setView();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 绑定xml中的控件
	 */
	private void getView() {
		shoplistNumber = (TextView) findViewById(R.id.shoplist_number);
		header = (Header) findViewById(R.id.header);
		lin = (LinearLayout) findViewById(R.id.lin);
		header.setLeftClickListener(PreferentialShopListActivity.this);
	}

	/**
	 * 设置控件文字
	 * 
	 * @throws JSONException
	 */
	private void setView() throws JSONException {
		header.setHeaderText(R.string.preferential_shop_list_activity_applicable_shops);
		// The count text is the "all" string, the element count and the "shops" string joined with
		// no separators; three elements gives all + "3" + shops.
		arrayLength = slArray.length();
		shoplistNumber.setText(getResources().getString(R.string.preferential_shop_list_activity_all)
				+ arrayLength
				+ getResources().getString(R.string.preferential_shop_list_activity_shops));
		// Clearing first keeps the list from holding duplicate rows if setView runs again.
		lin.removeAllViews();
		for (int i = 0; i < arrayLength; i++) {
			final JSONObject aObject = slArray.getJSONObject(i);
			View v = LayoutInflater.from(PreferentialShopListActivity.this).inflate(
					R.layout.preferential_shoplist_item, null);
			RelativeLayout rel = (RelativeLayout) v.findViewById(R.id.rel);
			TextView shopName = (TextView) v.findViewById(R.id.shop_name);
			TextView shopType = (TextView) v.findViewById(R.id.shop_type);
			TextView shopFloor = (TextView) v.findViewById(R.id.shop_floor);
			TextView shopMap = (TextView) v.findViewById(R.id.shop_map);
			NetworkImageView shopImg = (NetworkImageView) v.findViewById(R.id.shop_img);
			ImageView shopArrow = (ImageView) v.findViewById(R.id.shop_arrow);
			ImageView shopVipImg = (ImageView) v.findViewById(R.id.shop_vip_img);

			// An "st" of 2 shows the VIP badge; any other value hides it.
			if (aObject.getString("st") != null) {
				shopVipImg.setVisibility(aObject.getInt("st") == 2 ? View.VISIBLE : View.GONE);
			}

			final String sn = aObject.optString("sn");
			shopName.setText(sn);

			String shopObjectString = aObject.optString("sc");
			// optString returns an empty string for a missing "sc", so the category label is
			// hidden in that case.
			if (shopObjectString == null || shopObjectString.equalsIgnoreCase("")) {
				shopType.setVisibility(View.GONE);
			} else {
				shopType.setText(aObject.optString("sc"));
			}

			// The floor line is building, floor name and door number separated by spaces, e.g. "A
			// 3F 301"; missing parts come out as empty text.
			String bn = "";
			String dno = "";
			if (aObject.optString("bn") != null) {
				bn = aObject.optString("bn");
			}
			if (aObject.optString("dno") != null) {
				dno = aObject.optString("dno");
			}
			final String fn = aObject.optString("fn");
			shopFloor.setText(bn + " " + fn + " " + dno);
			// 设置商户的圖片
			String url = aObject.optString("p");
			// sid, fid, sn and fn are final so the click listeners below can capture each row's
			// own values.
			final int sid = aObject.optInt("sid");

			final String fid = aObject.optString("fid");
			// Shop images are requested at 120 by 120.
			DownImage.getInstance(this).batchDownloadImg(mImageLoader, shopImg, url, 120, 120);
			
			rel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Intent intent = new Intent(PreferentialShopListActivity.this,
							ShopDetailsActivityV5.class);
					intent.putExtra("sid", sid);
					startActivity(intent);
				}
			});
			
			// 这里判断地图是否显示
			if (getMallConfig().getIndoorMap()) {
				shopMap.setVisibility(View.VISIBLE);
				shopArrow.setVisibility(View.GONE);
			} else {
				shopMap.setVisibility(View.GONE);
				shopArrow.setVisibility(View.VISIBLE);
			}
			// The map listener is attached even when the label is hidden.
			shopMap.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Intent intent = new Intent(PreferentialShopListActivity.this, MapActivity.class);
					intent.putExtra("sid", sid);
					intent.putExtra("floor", fid);
					intent.putExtra("strShopName", sn);
					intent.putExtra("floorname", fn);
					startActivity(intent);

				}
			});
			lin.addView(v);
		}
	}

	private MallConfig getMallConfig() {
		MallConfigDB mDB = new MallConfigDB(this);
		return mDB.getMallConfig();
	}

	/**
	 * 返回前一界面的点击事件
	 */
	@Override
	public void onClick(View v) {
		// Only the header's new_back id closes the screen.
		switch (v.getId()) {
		case R.id.new_back:
			finish();
			break;
		}
	}
}
