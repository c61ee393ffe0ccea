/*
 * Lists the options of a pop-up choice list held in a JSONArray of objects, one row per element
 * showing its "val" text. An element whose "isSelect" is true gets a grey background and a visible
 * check mark; others get a white background and a hidden mark. The int passed to the constructor
 * is set as the tag of every row's text view.
 */
package com.garravio.brinotra.food;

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

public class FoodPOPAdapter extends BaseAdapter {
    private int tag;
    private Context context;
    private LayoutInflater mInflater;
    private JSONArray jsonArray;

    public FoodPOPAdapter(Context context, JSONArray jsonArray, int tag) {
        this.tag = tag;
        this.context = context;
        this.jsonArray = jsonArray;
        this.mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return jsonArray.length();
    }

    /**
     * Returns null instead of throwing when the position is out of range, because the
     * JSONException is caught and logged.
     */
    public Object getItem(int position) {
        Object object = null;
        try {
            object = jsonArray.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.food_pop_item, null);

            mHolder.popItem = (LinearLayout) convertView.findViewById(R.id.pop_item);
            mHolder.text = (TextView) convertView.findViewById(R.id.text);
            mHolder.check = (ImageView) convertView.findViewById(R.id.check);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // optJSONObject returns null for a non-object element, and the next lines dereference it,
        // so every element must be a JSON object.
        JSONObject jsonObject = jsonArray.optJSONObject(position);
        mHolder.text.setTag(tag);
        if (jsonObject.optBoolean("isSelect")) {
            mHolder.popItem.setBackgroundColor(context.getResources().getColor(R.color.grey_f7_bg));
            mHolder.check.setVisibility(View.VISIBLE);
        } else {
            mHolder.popItem.setBackgroundColor(context.getResources().getColor(R.color.bg_ffffff));
            // INVISIBLE rather than GONE keeps the check mark's space, so row layout stays the
            // same whether selected or not.
            mHolder.check.setVisibility(View.INVISIBLE);
        }

        mHolder.text.setText(jsonObject.optString("val"));
        return convertView;
    }

    class ViewHolder {
        LinearLayout popItem;
        TextView text;
        ImageView check;
    }
}
