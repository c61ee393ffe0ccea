/*
 * Turns a list of consumption records held as JSON objects into consume_query_item rows. getCount
 * and getItem read straight from the list given to the constructor, so the caller's list is the
 * data source. getView reuses row views through a ViewHolder stored as the view's tag. It fills
 * product, time, place and price from the object's fields and shows a source line only when "b"
 * carries a real value.
 */
package com.garravio.brinotra.vipcard;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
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
 * 此类功能:消费查询适配器
 */
public class MallVipConsumeQueryAdapter extends BaseAdapter {
    public Context mContext;
    public LayoutInflater inflater;
    public List<JSONObject> list;

    /**
     * 功能:构造方法
     *
     * @param context
     * @param list
     */
    public MallVipConsumeQueryAdapter(Context context, List<JSONObject> list) {
        mContext = context;
        this.list = list;
        inflater = LayoutInflater.from(mContext);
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
        // A new row is inflated when there is no recycled view, or when the recycled view has no
        // holder tag.
        if (convertView == null || convertView.getTag() == null) {
            mViewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.consume_query_item, null);
            mViewHolder.name = (TextView) convertView.findViewById(R.id.consume_name);
            mViewHolder.time = (TextView) convertView.findViewById(R.id.consume_time);
            mViewHolder.address = (TextView) convertView.findViewById(R.id.consume_address);
            mViewHolder.price = (TextView) convertView.findViewById(R.id.consume_price);
            mViewHolder.source = (TextView) convertView.findViewById(R.id.consume_source);
            mViewHolder.sourceLayout = (LinearLayout) convertView.findViewById(R.id.consume_source_layout);
            mViewHolder.priceLayout = (LinearLayout) convertView.findViewById(R.id.consume_price_layout);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // Every field below is read with optString, which returns "" for a missing key, so absent
        // data shows as empty text.
        JSONObject model = list.get(position);

        mViewHolder.name.setText(model.optString("pn"));
        mViewHolder.time.setText(model.optString("d"));
        mViewHolder.address.setText(model.optString("n"));
        // The price always gets a "￥" prefix; a missing "m" shows just "￥".
        mViewHolder.price.setText("￥" + model.optString("m"));
        String b = model.optString("b");
        // The source line is shown only when "b" is non-empty and not "0"; for example "0" or ""
        // hides it.
        if (!TextUtils.isEmpty(b) && !b.equals("0")) {
            mViewHolder.sourceLayout.setVisibility(View.VISIBLE);
            mViewHolder.source.setText(model.optString("b"));
        } else {
            mViewHolder.sourceLayout.setVisibility(View.GONE);
            // The source text is cleared so a recycled row keeps no earlier value.
            mViewHolder.source.setText("");

            // With the source hidden, the price block is right-aligned.
            mViewHolder.priceLayout.setGravity(Gravity.RIGHT);
        }

        return convertView;
    }

    // ViewHolder类
    public class ViewHolder {
        private LinearLayout sourceLayout, priceLayout;
        private TextView name, time, address, price, source;
    }
}
