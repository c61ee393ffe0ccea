/*
 * Adapts a list of JSONObject search suggestions to rows that show the name from "n" and, below
 * it, an area ("bn") and floor ("f") line. Rows are recycled through a ViewHolder kept in the view
 * tag, and the address line is hidden or shown again on each bind.
 */
package com.garravio.brinotra.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 搜索关联Adapter
 *
 */
@SuppressLint("WrongViewCast")
public class MapSuggestAdapter extends BaseAdapter {
    public Context mContext= null;
    /**
     * Public and held by reference; it must be non-null because getCount calls size() on it, and
     * after its contents change the adapter needs notifyDataSetChanged.
     */
    public List<JSONObject> list = null;
    public LayoutInflater inflater = null;

    public MapSuggestAdapter(Context context, List<JSONObject> list) {
        this.mContext = context;
        this.list = list;
        this.inflater = LayoutInflater.from(mContext);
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
        ViewHolder mViewHolder;
        // A view without a ViewHolder tag is inflated anew, the same as a null one.
        if(convertView == null || convertView.getTag() == null){
            mViewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.map_suggest_item, null);
            mViewHolder.suggestLine=convertView.findViewById(R.id.suggest_line);
            mViewHolder.suggestSearchText = (TextView)convertView.findViewById(R.id.suggest_search_text);
            mViewHolder.suggestSearchTextAddr=(LinearLayout)convertView.findViewById(R.id.suggest_search_text_addr);
            mViewHolder.suggestSearchTextArea = (TextView)convertView.findViewById(R.id.suggest_search_text_area);
            mViewHolder.suggestSearchTextFloor = (TextView)convertView.findViewById(R.id.suggest_search_text_floor);
            convertView.setTag(mViewHolder);
        }else{
            mViewHolder = (ViewHolder)convertView.getTag();
        }

        JSONObject model = list.get(position);
        String name = model.optString("n");
        String f = model.optString("f");
        String bn = model.optString("bn");
        // The address line is hidden only when both values are empty. Clearing the texts keeps old
        // text from a recycled row out of view. With bn "" and f "3F" the line stays visible, with
        // an empty area and a floor of "3F".
        if (TextUtils.isEmpty(bn) && TextUtils.isEmpty(f)) {
            mViewHolder.suggestSearchTextAddr.setVisibility(View.GONE);
            mViewHolder.suggestSearchTextArea.setText("");
            mViewHolder.suggestSearchTextFloor.setText("");
        } else {
            mViewHolder.suggestSearchTextAddr.setVisibility(View.VISIBLE);
            mViewHolder.suggestSearchTextArea.setText(bn);
            mViewHolder.suggestSearchTextFloor.setText(f);
        }
        mViewHolder.suggestSearchText.setText(name);
        return convertView;
    }

    public class ViewHolder{
        public View suggestLine;
        public TextView suggestSearchText;
        public LinearLayout suggestSearchTextAddr;
        public TextView suggestSearchTextArea;
        public TextView suggestSearchTextFloor;

    }
}
