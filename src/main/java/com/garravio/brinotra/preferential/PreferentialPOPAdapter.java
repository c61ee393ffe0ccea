/*
 * Adapter for the offer-category popup list. It is the food filter popup adapter with its tag
 * fixed at 0, and all row behaviour is inherited.
 */
package com.garravio.brinotra.preferential;

import android.content.Context;

import com.garravio.brinotra.food.FoodPOPAdapter;

import org.json.JSONArray;

/**
 * 优惠分类弹层列表适配器：显示每项的 "val"，"isSelect" 为 true 的项显示选中。与美食的筛选弹层相同。
 */
public class PreferentialPOPAdapter extends FoodPOPAdapter {

	public PreferentialPOPAdapter(Context context, JSONArray jsonArray) {
		super(context, jsonArray, 0);
	}
}
