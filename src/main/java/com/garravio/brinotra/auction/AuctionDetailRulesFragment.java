/*
 * Shows auction rules by inflating the layout shared with the item-description page and passing
 * the "rules" argument string to RichWebViewUtil, which renders it in the page's WebView.
 */
package com.garravio.brinotra.auction;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.RichWebViewUtil;

/**
 * 拍卖详情的"规则"页：显示参数 rules 中的图文（与商品描述页共用布局）
 */
public class AuctionDetailRulesFragment extends Fragment {

	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = LayoutInflater.from(getActivity()).inflate(
				R.layout.auction_detail_shop_fragment, null);
		WebView rules = (WebView) view.findViewById(R.id.detail_descrition);
		// The content comes only from the fragment's arguments, so whoever creates this fragment
		// must put a "rules" entry there.
		RichWebViewUtil.setWebView(getActivity(), rules, getArguments().getString("rules"));
		return view;
	}

}
