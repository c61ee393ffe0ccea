/*
 * Hosts the shop card list: onCreate sets the layout, gives the header its title and back
 * listener, then getShopFragment puts a MyShopVipCardFragment into the my_shopvipcard_content_v2
 * container.
 */
package com.garravio.brinotra.user.vipcard;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.widget.header.Header;

/**
 *
 * 我的会员卡
 **/
public class MyVipCardsActivityV3 extends BaseFragmentActivity implements View.OnClickListener{

 	private MyShopVipCardFragment shopCardFragment;
	private FrameLayout my_shopvipcard_content_v2;
	private Header mHeader;
	private FragmentTransaction ft ; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_vipcard_v3);
 		initView();
		getShopFragment();		
	}
	
	public void initView(){
		my_shopvipcard_content_v2 = (FrameLayout)findViewById(R.id.my_shopvipcard_content_v2);
		mHeader = (Header)findViewById(R.id.header);
		mHeader.setHeaderText(R.string.my_vip_cards_activity_v3_merchants_members);
		mHeader.setLeftClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the header view with id new_back closes the screen; other clicks do nothing.
		if (v.getId() == R.id.new_back) {
			finish();
		}
	}	

	/**
	 * With no fragment yet, a new one replaces the container's contents under tag "shop"; once the
	 * field is set, the same instance is re-attached instead of a second one being created.
	 */
	public void getShopFragment(){
		my_shopvipcard_content_v2.setVisibility(View.VISIBLE);
		ft = getSupportFragmentManager().beginTransaction();		
		if(shopCardFragment==null){
			shopCardFragment = new MyShopVipCardFragment();
			ft.replace(R.id.my_shopvipcard_content_v2, shopCardFragment, "shop");			
		}else{
			ft.attach(shopCardFragment);
		}
		ft.commit();
	}
}
