/*
 * Feeds city names from a JSONArray to a list or grid. Each cell is built in code as a centred
 * single-line TextView rather than inflated from a layout. A cell is coloured red when its name
 * and the selected city match by prefix, and dark grey otherwise.
 */
package com.garravio.brinotra.city;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.util.Common;

import org.json.JSONArray;

/**
 * 城市列表适配器：每格一个城市名，当前选中的城市用红色显示。
 */
public class CityListAdapter extends BaseAdapter {

    private Context mContext;
    /** 城市名数组（与 CityListActivity 共用同一个数组） */
    private JSONArray cities;
    /** 当前选中的城市，可为null */
    private String selected;

    public CityListAdapter(Context context, JSONArray cities, String selected) {
        this.mContext = context;
        this.cities = cities;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return cities.length();
    }

    @Override
    public Object getItem(int position) {
        return cities.optString(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text;
        // Padding, gravity and layout params are set only when a cell is first created; recycled
        // views are assumed to be TextViews built here.
        if (convertView == null) {
            text = new TextView(mContext);
            // The 10dp padding is converted to pixels for the current screen density.
            int padding = Common.dip2px(mContext, 10);
            text.setPadding(padding, padding, padding, padding);
            text.setGravity(Gravity.CENTER);
            text.setSingleLine(true);
            text.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            text = (TextView) convertView;
        }
        String city = cities.optString(position);
        text.setText(city);
        // The match works by prefix in either direction, so a selected "Guangzhou City" highlights
        // "Guangzhou", and the reverse also matches. An empty name or an empty selection never
        // matches.
        boolean isSelected = !TextUtils.isEmpty(selected) && !TextUtils.isEmpty(city)
                && (selected.startsWith(city) || city.startsWith(selected));
        // The colour is set on every bind because a recycled cell may still carry the previous
        // item's colour.
        text.setTextColor(isSelected ? Color.parseColor("#DF380F") : Color.parseColor("#333333"));
        return text;
    }
}
