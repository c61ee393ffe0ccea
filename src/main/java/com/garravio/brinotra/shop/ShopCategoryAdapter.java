/*
 * Binds a JSON array of category objects to list rows. Each row shows the object's val text and
 * carries an id as the tag of its name view. When tag is 0 the id comes from cid, otherwise from
 * scid, so one adapter serves both category and subcategory lists. Click handlers can read the id
 * back from the view's tag.
 */
package com.garravio.brinotra.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCategoryAdapter extends BaseAdapter {

    public JSONArray jsonArray;

    public LayoutInflater inflater;

    public Context mContext;

    public int mResID;

    /**
     * Chooses which id key is read: 0 reads cid, and any other value reads scid.
     */
    public int tag;
    
    public int selectPosition = 0;
    
    public ShopCategoryAdapter(Context context, JSONArray jsonArray, int resourceID ,int tag) {
        this.tag = tag;
        mContext = context;
        this.jsonArray = jsonArray;
        mResID = resourceID;
        inflater = LayoutInflater.from(mContext);
    }

    public  void setChecked(int position) {
    	selectPosition = position;
	}
    @Override
    public int getCount() {
        return jsonArray.length();
    }

    @Override
    public Object getItem(int position) {

        // When the position is out of range of the array, the exception is printed and null is
        // returned.
        Object obj = null;
        try {
            obj = jsonArray.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {

        // The row position doubles as its id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        ViewHolder viewholder;

        // A recycled row is reused only if it carries a ViewHolder tag. Otherwise a fresh row is
        // inflated from mResID and tagged.
        if (convertView != null && convertView.getTag() != null) {
            viewholder = (ViewHolder) convertView.getTag();
        } else {
            viewholder = new ViewHolder();

            convertView = inflater.inflate(mResID, null);
            viewholder.shopcategoryName = (TextView) convertView.findViewById(R.id.shopcategory_item_categoryname);
            viewholder.rowitem = convertView.findViewById(R.id.shopcategory_item_row);
            convertView.setTag(viewholder);

        }
        // If a key is missing, the exception is printed and the row keeps what it showed before;
        // for a recycled row that is the earlier item's text and tag.
        try {
            JSONObject jsonObject = jsonArray.getJSONObject(position);
            String name = jsonObject.getString("val");
            
            if(tag == 0){
            	String cid = jsonObject.getString("cid");
            	viewholder.shopcategoryName.setTag(cid);
            }else{
            	String scid = jsonObject.getString("scid");
            	viewholder.shopcategoryName.setTag(scid);
            }

            viewholder.shopcategoryName.setText(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    public final class ViewHolder {

        public TextView shopcategoryName;
        public View rowitem;
    }

}
