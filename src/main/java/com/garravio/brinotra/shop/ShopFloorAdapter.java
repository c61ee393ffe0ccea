/*
 * Binds a JSON array of floor objects to list rows. Each row shows the object's Name and Tag, plus
 * a check mark when the object's selected flag is true. The mark follows the data alone, so
 * changing a selected flag in mData and refreshing the list moves it.
 */
package com.garravio.brinotra.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class ShopFloorAdapter extends BaseAdapter {  
	  
    public JSONArray mData;  
  
    public LayoutInflater inflater;  
  
    public Context mContext;  
  
    public int mResID; 
    
    public ShopFloorAdapter(Context context, JSONArray arr, int resID) { 
        mContext = context;  
        mData = arr;              
        mResID = resID;
	    inflater = LayoutInflater.from(mContext); 
    }  
      
    @Override  
    public int getCount() {  
        return mData.length();  
    }  
  
    @Override  
    public Object getItem(int position) {  
        Object obj = null;
		try {
			// For an index outside the array, the exception is printed and null is returned.
			obj = mData.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return obj;  
    }  
  
    @Override  
    public long getItemId(int position) {  
        // Every row reports id 0, whatever its position.
        return 0; 
    }  
  
    @Override  
    public View getView(final int position, View convertView, ViewGroup parent) {  
    	ViewHolder viewholder;  
  
        // A recycled row is reused only when it carries a ViewHolder tag. Otherwise a new row is
        // inflated from mResID and its views are looked up once.
        if(convertView!=null&&convertView.getTag()!=null){  
        	viewholder = (ViewHolder)convertView.getTag();  
        }else{  
        	viewholder = new ViewHolder();  
        	convertView = inflater.inflate(mResID, null); 
        	viewholder.floorName = (TextView)convertView.findViewById(R.id.floor_name_right); 
        	viewholder.tag = (TextView)convertView.findViewById(R.id.tag_name_right);
          	viewholder.check = (ImageView)convertView.findViewById(R.id.check_right);
          	viewholder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);
        	convertView.setTag(viewholder);  
            }
        // Set on every bind, so a recycled row always starts from the white background.
        viewholder.itemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white_bg));
        try {
			JSONObject jObj = mData.getJSONObject(position);
			// If Name or Tag is missing, the exception is printed and the remaining fields of the
			// row keep their earlier values.
			viewholder.floorName.setText(jObj.getString("Name"));		
			viewholder.tag.setText(jObj.getString("Tag"));
			
			// optBoolean yields false when selected is absent. INVISIBLE rather than GONE keeps
			// the check mark's space, so text stays aligned across rows.
			if(jObj.optBoolean("selected")){
				viewholder.check.setVisibility(View.VISIBLE);
			}else{
				viewholder.check.setVisibility(View.INVISIBLE);
			}
						
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return convertView;  
    }  

          
	      
    public final class ViewHolder{    
       public TextView floorName,tag;    
       public ImageView check;
       private LinearLayout itemLayout;
          
    }     
}
