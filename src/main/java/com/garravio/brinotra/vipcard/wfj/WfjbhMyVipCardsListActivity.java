/*
 * Shows the signed-in user's member cards as a pull-to-refresh list and lets the user open a card
 * or start binding a new one. onCreate builds the views, wires both sides of the header to
 * onClick, then runs getCardList, which hands the phone number, an empty list and its adapter to
 * PullToRefresh and adds the view it returns. The load callback either closes the screen on an
 * empty result or stores the card id found in the first card. onClick later passes that id on to
 * the newer bind screen, and a row tap reads the tapped card's JSON to open the card's main
 * screen.
 */
package com.garravio.brinotra.vipcard.wfj;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.config.ReleaseConfig;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.vipcard.MallVipCardMainActivity;
import com.garravio.brinotra.vipcard.MallVipRegisterOrBindActivity;
import com.garravio.brinotra.vipcard.MallVipRegisterOrBindActivityV2;
import com.garravio.brinotra.widget.header.Header;
import com.garravio.brinotra.widget.pull.PullToRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 会员卡列表页面
 */
public class WfjbhMyVipCardsListActivity extends BaseActivity implements View.OnClickListener {
	private Header header; 							//头部
	private LinearLayout listLin; 					//列表容器

	private ArrayList<JSONObject> arrayList; 		//列表
	private WfjbhMyVipCardsListAdapter adapter; 	//适配器

	/**
	 * Set by onDataLoaded from the first card's "ov" entry named "Cid"; it stays empty until a
	 * load finds one, so the newer bind screen gets an empty id if binding starts earlier.
	 */
	private String cid = ""; 						//卡id

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wfjbh_my_vip_cards_list);

		getViews();
		
		setOnClickListener();

		// Must run after getViews, since the list view it builds is added into listLin.
		getCardList();
	}

	
	@SuppressLint("ResourceAsColor")
	private void getViews() {
		header = (Header) findViewById(R.id.wfjbh_my_vip_cards_list_header);
		listLin = (LinearLayout) findViewById(R.id.wfjbh_my_vip_cards_list_lin);

		//设置头部
		header.setHeaderText(getResources().getString(R.string.mall_vipcard));//头部标题
		header.setRightText(R.string.wfjbh_my_vipcards_list_activity_bind_new_card);//绑定新卡
		header.setRightTextColor(R.color.red_text); //字体颜色
		header.setLeftDrawable(getResources().getDrawable(R.drawable.ic_left_red));
	}
	
	
	private void setOnClickListener() {
		header.setLeftClickListener(this);
		header.setRightClickListener(this);
	}
	
	
	/** 获取会员卡列表 **/
	private void getCardList() {
		// The adapter and the item click share this one list instance, which PullToRefresh fills,
		// so a tap reads the same row the adapter shows.
		arrayList = new ArrayList<JSONObject>();
		adapter = new WfjbhMyVipCardsListAdapter(this, arrayList);
		Map<String, String> map = new HashMap<String, String>();
		// The phone number is the only request parameter, sent under key "b".
		map.put("b", UserData.getUserPhone(this));

		PullToRefresh pull = new PullToRefresh(this);
		View view = pull.getView(Constant.GET_VIP_CARD, map, arrayList, adapter, new PullToRefresh.IPullToRefreshListener() {

			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(WfjbhMyVipCardsListActivity.this,
						MallVipCardMainActivity.class);
				// The stored mid is text and is parsed here, so it must hold digits or parseInt
				// throws.
				int mid = Integer.parseInt(Common.getMid(WfjbhMyVipCardsListActivity.this));
				String cn = arrayList.get(position).optString("cn"); //名称
				String imgUrl = arrayList.get(position).optString("bgi"); //卡图片
				String wfj = arrayList.get(position).optString("s");//品牌的状态	Y / N
				String mkt = arrayList.get(position).optString("mkt");
				
				// Brand status becomes a code for the card screen: "Y" gives 1, "N" gives 2, and
				// any other value keeps -1.
				int wfjs = -1;
				if (wfj.equals("Y")) {
					wfjs = 1;
				} else if (wfj.equals("N")) {
					wfjs = 2;
				}
				
				i.putExtra("mid", mid);
				i.putExtra("wfjs", wfjs);
				i.putExtra("cn", cn);
				i.putExtra("imgUrl", imgUrl);
				i.putExtra("mkt", mkt);
				
				startActivity(i);
			}

			@Override
            public void onDataLoaded(JSONObject jsonObject, ArrayList<JSONObject> mArrayList) {
				// Only the first card is searched, and the loop stops at the first "ov" entry
				// whose "n" is "Cid".
				if (mArrayList != null && mArrayList.size() > 0) {
					JSONArray arr = mArrayList.get(0).optJSONArray("ov");
					if (arr == null) {
						return;
					}
					for (int i = 0; i < arr.length(); i++) {
						if (arr.optJSONObject(i).optString("n").equals("Cid")) {
							cid = arr.optJSONObject(i).optString("v");
							return;
						}
					}
				} else {
					// A null or empty result means no cards to show, so a short message appears
					// and the screen closes.
					Toast.makeText(
							WfjbhMyVipCardsListActivity.this,
							getResources()
							.getString(
									R.string.wfjbh_my_vipcards_list_activity_worry),
									Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});

		listLin.addView(view);
	}

	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.new_back) { //返回键
			finish();
		} else if (v.getId() == R.id.new_share) {//绑定会员卡
			// Both bind screens get isBind true and request code 600; only the newer one also
			// receives cid.
			if(ReleaseConfig.isOldLogin(this)){
				Intent i = new Intent(this, MallVipRegisterOrBindActivity.class);
				i.putExtra("isBind", true);
				startActivityForResult(i, 600);
			} else {
				Intent i = new Intent(this, MallVipRegisterOrBindActivityV2.class);
				i.putExtra("isBind", true);
				i.putExtra("cid", cid);
				startActivityForResult(i, 600);
			}
		}
	}

}
