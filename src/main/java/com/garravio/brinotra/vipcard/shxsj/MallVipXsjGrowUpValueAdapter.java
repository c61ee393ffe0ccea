/*
 * Turns a list of growth value change records into rows that show type, time and a signed, colored
 * amount. Row views are reused through a ViewHolder stored in each view's tag. The list is held by
 * reference, so the adapter reflects whatever the caller puts into it.
 */
package com.garravio.brinotra.vipcard.shxsj;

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
 * 成长值的详细列表展示适配器
 */
public class MallVipXsjGrowUpValueAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<JSONObject> arrayList;
    private LayoutInflater inflater;

    /**
     * Only the two-argument constructor sets the context, list and inflater that getCount and
     * getView depend on.
     */
    public MallVipXsjGrowUpValueAdapter() {
        super();
    }

    public MallVipXsjGrowUpValueAdapter(Context context, ArrayList<JSONObject> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return arrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder hanlder;

        // A recycled view is reused only when it carries a holder tag; otherwise a new row is
        // inflated, its three text views are looked up once and the holder is attached.
        if (convertView != null && convertView.getTag() != null) {
            hanlder = (ViewHolder) convertView.getTag();

        } else {
            hanlder = new ViewHolder();
            convertView = inflater.inflate(R.layout.mall_vip_xsj_grow_up_value_item,
                    null);
            hanlder.type = (TextView)convertView.findViewById(R.id.xsj_grow_up_item_type_text);
            hanlder.time = (TextView)convertView.findViewById(R.id.xsj_grow_up_item_time_text);
            hanlder.value = (TextView)convertView.findViewById(R.id.xsj_grow_up_item_value_text);
            convertView.setTag(hanlder);
        }
        JSONObject json = arrayList.get(position);

        /**
         t 类型, d 时间, p 成长值变化
         */

        hanlder.type.setText(json.optString("t"));
        hanlder.time.setText(json.optString("d"));
        // The amount is truncated to int. Positive values get a plus sign and green text, while
        // zero and negatives are red with no added sign: 5 shows "+5", -3 shows "-3" and 0 shows
        // "0".
        int point = (int) json.optDouble("p");
        if(point > 0) {
            hanlder.value.setTextColor(context.getResources().getColor(R.color.green_text));
            hanlder.value.setText("+"+point);
        } else {
            hanlder.value.setTextColor(context.getResources().getColor(R.color.red_text));
            hanlder.value.setText(point+"");
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView type;
        TextView time;
        TextView value;
    }
}
