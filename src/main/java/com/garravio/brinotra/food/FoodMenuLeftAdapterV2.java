/*
 * Supplies the rows of a category list, showing each JSONObject's "n" text. Highlighting comes
 * from a List<Boolean> shared with the caller by reference. To move the highlight, the caller
 * changes that list and notifies the adapter, and getView then reads it per position. That list
 * must have at least as many entries as the item list, or getView throws for the missing
 * positions.
 */
package com.garravio.brinotra.food;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 菜单左侧列表Adapter
 */
public class FoodMenuLeftAdapterV2 extends BaseAdapter {
    private List<JSONObject> list;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * The initial empty list is always replaced by the constructor argument, so the caller's list
     * is the one in use.
     */
    private List<Boolean> leftIsClicked = new ArrayList<Boolean>();

    public FoodMenuLeftAdapterV2(Context context, List<JSONObject> list, List<Boolean> leftIsClicked) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.leftIsClicked = leftIsClicked;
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
        ViewHolder mHolder;
        // Rows are inflated only when no recycled view is given. A recycled view is trusted to
        // carry a ViewHolder tag from this adapter.
        if(convertView == null) {
            mHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.food_menu_left_item_v2, null);
            mHolder.left_item_text = (TextView) convertView.findViewById(R.id.left_item_text);
            mHolder.left_item_bg = convertView.findViewById(R.id.left_item_bg);
            mHolder.right_line = convertView.findViewById(R.id.right_line);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        /*
          跟随右边的列表进行的显示。如果leftIsClicked.get(position)值为真，则表明左侧物品已经点击
          则隐藏右侧的线，并用 white_bg 颜色作为背景
         */
        if(leftIsClicked.get(position)) {
            mHolder.right_line.setVisibility(View.GONE);
            mHolder.left_item_bg.setBackgroundColor(context.getResources().getColor(R.color.white_bg));
        } else {
            mHolder.right_line.setVisibility(View.VISIBLE);
            mHolder.left_item_bg.setBackgroundColor(context.getResources().getColor(R.color.grey_e_bg));
        }
        JSONObject jsonObject = list.get(position);
        mHolder.left_item_text.setText(jsonObject.optString("n"));
        return convertView;
    }
    class ViewHolder {
        TextView left_item_text; //左侧类型
        View left_item_bg; //类型背景颜色的设置
        View right_line; // 右侧的线
    }
}
