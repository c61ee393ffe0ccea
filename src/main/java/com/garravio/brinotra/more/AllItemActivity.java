/*
 * Shows a menu of feature entries and opens the matching screen when one is tapped. The mall id
 * picks one of two layouts: "185" gets the third-space layout, every other id gets the default
 * one. Each layout binds its own set of TextViews, with this activity as their click listener.
 * onClick then routes by view id to list activities, the movie and sign helpers, or a
 * NewWebViewActivity. The web pages use article URLs built from Constant.APP_LAPP_URL, an article
 * id and the mall id.
 */
package com.garravio.brinotra.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.activity.ActivitiesList;
import com.garravio.brinotra.activity.ActivitiesListActivityV5;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.food.FoodListActivityV2;
import com.garravio.brinotra.game.MallGameActivity;
import com.garravio.brinotra.groupon.DetailsListActivity_v2;
import com.garravio.brinotra.groupon.GrouponListActivity;
import com.garravio.brinotra.groupon.GrouponListActivityV2;
import com.garravio.brinotra.map.MapActivity;
import com.garravio.brinotra.shop.ShopListActivityV2;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.util.SignUtil;
import com.garravio.brinotra.util.StartActivityUtil;
import com.garravio.brinotra.webview.NewWebViewActivity;
import com.garravio.brinotra.widget.header.Header;

public class AllItemActivity extends BaseActivity implements View.OnClickListener  {

	/**
	 * Fields that the chosen layout does not bind stay null. cocoGroupon, cocoFood, cocoMovie and
	 * cocoGame are bound only by getView; cocoMakeMoney, cocoDesign and cocoService are bound only
	 * by getThirdView.
	 */
	private Header header;
	private TextView cocoShop;
	private TextView cocoGroupon;
	private TextView cocoPreferential;
	private TextView cocoFood;
	private TextView cocoMap;
	private TextView cocoPark;
	private TextView cocoMovie;
	private TextView cocoSign;
	private TextView cocoGame;
	private TextView cocoCooperate;
	private TextView cocoService;
	private TextView cocoMakeMoney;
	private TextView cocoDesign;
	
	/**
	 * Created by both setup methods; only the movie branch of onClick uses it.
	 */
	private StartActivityUtil sUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The same mid check reappears in getCooperateUrl, which returns the third-space article
		// for "185".
		if (Common.getMid(this).equals("185")) {
			setContentView(R.layout.all_item_activity_third_space);
			getThirdView();
		} else {
			setContentView(R.layout.all_item_activity);
			getView();
		}
	}
	
	/**
	 * Binds the default layout's ten entries plus the header, registering this activity as the
	 * listener of each.
	 */
	private void getView() {
		sUtil = new StartActivityUtil(this);
		
		header = (Header) findViewById(R.id.header);
		cocoShop = (TextView)findViewById(R.id.coco_shop);
		cocoGroupon = (TextView)findViewById(R.id.coco_groupon);
		cocoPreferential = (TextView)findViewById(R.id.coco_preferential);
		cocoFood = (TextView)findViewById(R.id.coco_food);
		cocoMap = (TextView)findViewById(R.id.coco_map);
		cocoPark = (TextView)findViewById(R.id.coco_park);
		cocoMovie = (TextView)findViewById(R.id.coco_movie);
		cocoSign = (TextView)findViewById(R.id.coco_sign);
		cocoGame = (TextView)findViewById(R.id.coco_game);
		cocoCooperate = (TextView)findViewById(R.id.coco_cooperate);

		header.setHeaderText(R.string.all_item_activity_all);
		
		cocoShop.setOnClickListener(this);
		cocoGroupon.setOnClickListener(this);
		cocoPreferential.setOnClickListener(this);
		cocoFood.setOnClickListener(this);
		
		cocoMap.setOnClickListener(this);
		cocoPark.setOnClickListener(this);
		cocoMovie.setOnClickListener(this);
		cocoSign.setOnClickListener(this);
		cocoGame.setOnClickListener(this);
		cocoCooperate.setOnClickListener(this);
		
		// Header clicks arrive in onClick, where only the new_back id branch finishes the
		// activity.
		header.setLeftClickListener(this);
	}
	
	/**
	 * Binds nine third-space entries. Several reuse the default-layout fields, so onClick checks
	 * both the default and the coco_third_ id for shop, preferential, map, park, sign and
	 * cooperate.
	 */
	private void getThirdView() {
		sUtil = new StartActivityUtil(this);
		
		header = (Header) findViewById(R.id.header);
		cocoShop = (TextView)findViewById(R.id.coco_third_shop);							// 商家	
		cocoPreferential = (TextView)findViewById(R.id.coco_third_preferential);			// 优惠
		cocoMakeMoney = (TextView)findViewById(R.id.coco_third_make_money);					// 赚点点	
		cocoDesign = (TextView)findViewById(R.id.coco_third_design);						// 居家设计
		cocoMap = (TextView)findViewById(R.id.coco_third_map);								// 地图
		cocoPark = (TextView)findViewById(R.id.coco_third_park);							// 任e停
		cocoSign = (TextView)findViewById(R.id.coco_third_sign);							// 签到
		cocoCooperate = (TextView)findViewById(R.id.coco_third_cooperate);					// 店铺入驻
		cocoService = (TextView)findViewById(R.id.coco_third_service);						// 服务指南
		
		
		header.setHeaderText(R.string.all_item_activity_all);
		
		cocoShop.setOnClickListener(this);
		cocoPreferential.setOnClickListener(this);
		cocoMakeMoney.setOnClickListener(this);
		cocoDesign.setOnClickListener(this);
		cocoMap.setOnClickListener(this);
		cocoPark.setOnClickListener(this);
		cocoSign.setOnClickListener(this);
		cocoCooperate.setOnClickListener(this);
		cocoService.setOnClickListener(this);
		
		header.setLeftClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// The if-else chain compares the view id against ids from both layouts. An id that matches
		// no branch does nothing.
		Intent intent;
		if (v.getId()==R.id.coco_shop || v.getId() == R.id.coco_third_shop) {
			intent = new Intent(this, ShopListActivityV2.class);
			startActivity(intent);
		}
		else if (v.getId()==R.id.coco_groupon) {
			// The old-groupon flag takes priority; otherwise the category flag picks
			// GrouponListActivityV2 over GrouponListActivity.
			if(ReleaseConfig.isOldGroupon(this)){
				intent = new Intent(this, DetailsListActivity_v2.class);
			}else{
				if(ReleaseConfig.isOpenCatagoryGroupon(this)){
					intent = new Intent(this, GrouponListActivityV2.class);
				}else{
					intent = new Intent(this, GrouponListActivity.class);
				}
			}
			startActivity(intent);
		}
		else if (v.getId()==R.id.coco_preferential || v.getId() == R.id.coco_third_preferential) {
			// The old-activity flag selects ActivitiesList; otherwise ActivitiesListActivityV5 is
			// used.
			if(ReleaseConfig.isOldActivity(this)){
				intent = new Intent(this, ActivitiesList.class);
			}else{
				intent = new Intent(this, ActivitiesListActivityV5.class);
			}
			startActivity(intent);
		}
		else if (v.getId()==R.id.coco_food) {
			intent = new Intent(this, FoodListActivityV2.class);
			startActivity(intent);
		}
		else if (v.getId()==R.id.coco_map || v.getId() == R.id.coco_third_map) {
			intent = new Intent(this, MapActivity.class);
			startActivity(intent);
		}
		else if (v.getId()==R.id.coco_park || v.getId() == R.id.coco_third_park) {
			// With mid "185" this yields APP_LAPP_URL + "article/detail?id=83&_mid=185". The
			// service, make-money and design branches below follow the same pattern with ids 85,
			// 81 and 82.
			String url = Constant.APP_LAPP_URL+"article/detail?id=83&_mid="+Common.getMid(this);
			intent = new Intent(this, NewWebViewActivity.class);
			intent.putExtra("url", url);
			// Every web-page branch passes this activity's local class name as "preActivity" next
			// to the url.
			intent.putExtra("preActivity", getLocalClassName());
			startActivity(intent);
		}
		else if (v.getId()==R.id.coco_movie) {
			sUtil.movieClick(1, 0);
		}
		else if (v.getId()==R.id.coco_sign || v.getId() == R.id.coco_third_sign) {
			// The success listener is empty, so nothing on this screen changes after a successful
			// sign-in.
			SignUtil.clickSign(this, new StartActivityUtil.SignSuccessLinstener() {
	            @Override
	            public void onSignSuccess() {
	            }
	        });
		}
		else if (v.getId()==R.id.coco_game) {
			intent = new Intent(this, MallGameActivity.class);
			startActivity(intent);
		}
		else if (v.getId()==R.id.coco_cooperate || v.getId() == R.id.coco_third_cooperate) {
			// For a mid outside getCooperateUrl's table the url is "" and is still passed to the
			// web view.
			String url = getCooperateUrl(Common.getMid(this));
			intent = new Intent(this, NewWebViewActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("preActivity", getLocalClassName());
			startActivity(intent);
		}
		else if (v.getId()==R.id.new_back) {
			finish();
		}
		else if (v.getId() == R.id.coco_third_service) {			// 服务指南
			String url = Constant.APP_LAPP_URL+"article/detail?id=85&_mid="+Common.getMid(this);
			intent = new Intent(this, NewWebViewActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("preActivity", getLocalClassName());
			startActivity(intent);
		}
		else if (v.getId() == R.id.coco_third_make_money) {			// 赚点点
			String url = Constant.APP_LAPP_URL+"article/detail?id=81&_mid="+Common.getMid(this);
			intent = new Intent(this, NewWebViewActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("preActivity", getLocalClassName());
			startActivity(intent);
		}
		else if (v.getId() == R.id.coco_third_design) {			// 房屋设计
			String url = Constant.APP_LAPP_URL+"article/detail?id=82&_mid="+Common.getMid(this);
			intent = new Intent(this, NewWebViewActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("preActivity", getLocalClassName());
			startActivity(intent);
		}
		
	}
	
	
	/**
	 * Maps a mall id to its cooperation article. For example, "184" gives id=119 and "119" gives
	 * id=122. Any other mid returns "".
	 */
	private String getCooperateUrl(String mid){
		String url = "";
		if (mid.equals("185")) {
			url = Constant.APP_LAPP_URL+"article/detail?id=84&_mid="+mid;
		} else if (mid.equals("184")) {
			url = Constant.APP_LAPP_URL+"article/detail?id=119&_mid="+mid;
		} else if (mid.equals("183")) {
			url = Constant.APP_LAPP_URL+"article/detail?id=120&_mid="+mid;
		} else if (mid.equals("161")) {
			url = Constant.APP_LAPP_URL+"article/detail?id=121&_mid="+mid;
		} else if (mid.equals("119")) {
			url = Constant.APP_LAPP_URL+"article/detail?id=122&_mid="+mid;
		}
		
		return url;
	}
}
