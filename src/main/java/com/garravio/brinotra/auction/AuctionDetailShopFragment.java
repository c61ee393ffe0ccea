/*
 * Displays an auction's rich-text description: when the view is created, the descrition string
 * from the arguments is loaded into a WebView through RichWebViewUtil.
 */
package com.garravio.brinotra.auction;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.RichWebViewUtil;

public class AuctionDetailShopFragment extends Fragment {

	private AuctionDetailActivity activity;
	private WebView descrition;
	private View view;

	@Override
	public void onAttach(Activity ac) {
		// The host must be an AuctionDetailActivity, or this cast throws.
		activity = (AuctionDetailActivity) ac;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = LayoutInflater.from(getActivity()).inflate(
				R.layout.auction_detail_shop_fragment, null);
		initView();
		return view;
	}

	private void initView() {
		
		descrition = (WebView) view.findViewById(R.id.detail_descrition);
		// Arguments must be set before the view is created; a null bundle would throw on the next
		// line.
		Bundle bundle = getArguments();
		RichWebViewUtil.setWebView(getActivity(), descrition, bundle.getString("descrition"));
	}

}
