/*
 * Hosts the auction home screen: it sets up the header and places an AuctionHotShopFragment in
 * fragment_content under the tag hotShop. The left header button closes the screen. The right one
 * opens the user's auctions only when UserUtil.isLogin returns true.
 */
package com.garravio.brinotra.auction;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.garravio.brinotra.R;
import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.user.auction.MyAuctionMainActivity;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.header.Header;

/**
 * 拍卖首页
 * 
 */
public class AuctionMainActivity extends BaseFragmentActivity{
	
	private Header header;
	private AuctionHotShopFragment hotShopFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auction_main);
		initView(); 
		FragmentManager fm = getSupportFragmentManager();
		// On a fresh start the fragment is added. After recreation the FragmentManager has already
		// restored it, so it is looked up by tag instead of a second copy being added.
		if(savedInstanceState == null) {
			hotShopFragment = new AuctionHotShopFragment();
			fm.beginTransaction().add(R.id.fragment_content, hotShopFragment, "hotShop").commit();
		} else {
			hotShopFragment = (AuctionHotShopFragment) fm.findFragmentByTag("hotShop");
		}
	}
	private void initView() {
		header = (Header)findViewById(R.id.header);
		header.setHeaderText(R.string.main_header_text);
		header.setLineGone();
		header.setPaiMai(R.string.category_myauction, R.drawable.u341);
		header.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});		
		header.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// When this check returns false, nothing is started from this button.
				if (UserUtil.isLogin(AuctionMainActivity.this)) {
					startActivity(new Intent(AuctionMainActivity.this,MyAuctionMainActivity.class));
				}
			}
		});
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
