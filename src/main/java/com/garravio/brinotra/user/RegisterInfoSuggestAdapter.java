/*
 * Adapter for the community-name suggestion list on the registration info screen. It shows the
 * rname of each JSON row, using the shop-category row layout.
 */
package com.garravio.brinotra.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 注册信息中小区名称的联想列表适配器（COMMUNITY_SUGGEST 的行，显示 rname）
 */
public class RegisterInfoSuggestAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * The caller's list is kept by reference, so changes to it appear after notifyDataSetChanged.
     */
    private ArrayList<JSONObject> list;

    public RegisterInfoSuggestAdapter(Context context, ArrayList<JSONObject> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text;
        if (convertView == null) {
            // The TextView is stored as the row's tag, so recycled rows skip findViewById.
            convertView = inflater.inflate(R.layout.shopcategory_item, null);
            text = (TextView) convertView.findViewById(R.id.shopcategory_item_categoryname);
            convertView.setTag(text);
        } else {
            text = (TextView) convertView.getTag();
        }
        // optString gives an empty string when rname is missing, so such a row shows blank.
        text.setText(list.get(position).optString("rname"));
        return convertView;
    }
}
