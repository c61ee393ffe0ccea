/*
 * Map search result screen whose onCreate only calls the parent, so its layout and behaviour all
 * come from ShopListSearchActivity.
 */
package com.garravio.brinotra.search;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 地图搜索结果页
 */
public class MapSearchResultActivity extends ShopListSearchActivity {

	private RelativeLayout searchRel;

	private LinearLayout searchCon;
	private ImageButton map;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
