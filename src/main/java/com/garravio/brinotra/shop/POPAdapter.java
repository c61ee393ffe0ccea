/*
 * Adapter for the shop filter popup lists. It is the food filter popup adapter, with the caller's
 * tag passed through to identify the filter layer.
 */
package com.garravio.brinotra.shop;

import android.content.Context;

import com.garravio.brinotra.food.FoodPOPAdapter;

import org.json.JSONArray;

/**
 * 筛选弹层列表适配器：显示每项的 "val"，tag 标明是哪个筛选层（存在条目文字控件的 tag 上），
 * getItem 返回该项的 JSONObject。与美食的筛选弹层相同。
 */
public class POPAdapter extends FoodPOPAdapter {

	public POPAdapter(Context context, JSONArray jsonArray, int tag) {
		super(context, jsonArray, tag);
	}
}
