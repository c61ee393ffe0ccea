/*
 * Adds nothing of its own; all list behaviour comes from AuctionBaseFragment.
 */
package com.garravio.brinotra.auction;

/**
 * 拍卖首页的热拍列表（列表、请求与点击进入详情均由 AuctionBaseFragment 完成）
 */
public class AuctionHotShopFragment extends AuctionBaseFragment {

	public AuctionHotShopFragment() {
	}
}
