/*
 * Adapts one of three data sources into list rows of a single layout, chosen by the constructor: a
 * list of JSONObjects (tag 1), a JSONArray (tag 2) or a list of "@@"-delimited strings (tag 3).
 * The tag set at construction decides which source getCount, getItem and getView read, so only
 * that source needs to be non-null. getView recycles rows through a ViewHolder, alternates row
 * backgrounds and fills one TextView from the current item.
 */
package com.garravio.brinotra.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ListView适配器
 */
public class SuggestAdapter extends BaseAdapter {  
    /**
     * Built from the constructor's context and used only by getView to inflate layoutId.
     */
    private LayoutInflater Inflater;
      
    private List<JSONObject> list;
    private List<String> mSearchList;
    private JSONArray arrData;
    
    private Context mContext;
    
    /**
     * Mode switch: 1 reads list, 2 reads arrData, 3 reads mSearchList; each constructor assigns
     * exactly one source together with its mode, so the other two source fields stay null.
     */
    private int tag=1;
    private int layoutId;
    
    /**
     * 构造函数1
     * @param context
     * @param list
     * @param layoutId
     */
    public SuggestAdapter(Context context,List<JSONObject> list,int layoutId) {
        this.Inflater = LayoutInflater.from(context);
        this.list = list;
        this.tag=1;
        this.layoutId=layoutId;
        mContext = context;
    }
    
    /**
     * 构造函数2
     * @param context
     * @param list
     * @param layoutId
     */
    public SuggestAdapter(Context context,List<String> list,int layoutId,int tag) {
        this.Inflater = LayoutInflater.from(context);
        this.mSearchList = list;
        // Mode 3 is fixed here, whatever tag value the caller passes.
        this.tag=3;
        this.layoutId=layoutId;
        mContext = context;
    }
    
    /**
     * 构造函数3
     * @param context
     * @param data
     * @param layoutId
     */
    public SuggestAdapter(Context context,JSONArray data,int layoutId){
        this.Inflater = LayoutInflater.from(context);
        this.arrData = data;
        this.tag=2;
        this.layoutId=layoutId;
        mContext = context;
    }
    
      
    /**
     * Row count is the size of the active source, so a JSONArray of 5 entries gives 5 rows.
     */
    public int getCount() {  
        if(tag==1){
            return list.size();
        }else if(tag==3){
            return mSearchList.size();
        }else{
            return arrData.length();
        }
    }  
  
    public Object getItem(int position) {
        if(tag==1){
            return list.get(position);
        }else if(tag==3){
           return mSearchList.get(position);
        }else{
            try {
                // JSONArray.get throws JSONException for an index outside the array, which is
                // caught and turned into a null item.
                return arrData.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }  
  
    public long getItemId(int position) {  
        // The row id is the position itself, so ids are unique only within the current data.
        return position;  
    }  
      
  
    public View getView(int position, View convertView, ViewGroup parent) {  
        ViewHolder mHolder;
        // Inflates and looks up child views only when no recycled row is given; the holder kept in
        // the view's tag lets later calls skip findViewById.
        if (convertView == null) {
            mHolder = new ViewHolder();
              
            convertView = Inflater.inflate(layoutId, null);  
            mHolder.text = (TextView) convertView.findViewById(R.id.shopcategory_item_categoryname);
            mHolder.rowItem=(LinearLayout) convertView.findViewById(R.id.shopcategory_item_row);
            convertView.setTag(mHolder);  
        } else {  
            mHolder = (ViewHolder) convertView.getTag();
        }  
        
        // Set on every call because a recycled row may still carry the other background; position
        // 0 gets table_bg_2 and position 3 gets table_bg_1.
        if(position%2==0){
            mHolder.rowItem.setBackgroundResource(R.drawable.table_bg_2);
        }else{
            mHolder.rowItem.setBackgroundResource(R.drawable.table_bg_1);
        }
          
        if(tag==1){
            JSONObject jsonObject = list.get(position); 
            try { 
                mHolder.text.setText(jsonObject.getString("name"));
                // Keeps the item's id on the TextView itself; if "name" or "id" is missing the
                // JSONException leaves whatever a recycled row showed before.
                mHolder.text.setTag(jsonObject.getString("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(tag==3){
            Common.println("debug-SuggestAdapter["+position+"]-"+mSearchList.get(position));
            // For "A@@b@@c@@d@@E@@f@@g@@h" the row shows "A", the reach string and "E";
            // String.split drops trailing empty fields, so an entry ending in an empty field
            // yields fewer than 8 parts.
            String []strs=mSearchList.get(position).split("@@");
            if(strs.length==8){
                mHolder.text.setText(strs[0]+mContext.getResources().getString(R.string.suggest_adapter_reach)+strs[4]);
            }else{
                // Entries that do not split into 8 fields show an empty row.
                mHolder.text.setText("");
            }
        }else{
            try {
                JSONObject obj = arrData.getJSONObject(position);
                 // JSONArray items carry their display text under the key "n"; a missing key or a
                 // non-object entry is only logged.
                 mHolder.text.setText(obj.getString("n"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }  
 
        return convertView;  
    }  
      
    class ViewHolder {  
        LinearLayout rowItem;
        TextView text;
    }
}
