/*
 * Binds each ticket JSON object to a row showing its name ("n") and a validity label followed by
 * "ept". Rows are recycled through a ViewHolder stored in the view's tag. On every bind, the
 * ticket image and the right-hand image are resized in proportion to the screen width. The list is
 * the caller's own ArrayList held by reference, so the count and the items follow whatever that
 * list holds when the adapter is notified.
 */
package com.garravio.brinotra.user.sale;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * @描述 新版特卖券列表Adapter
 */
public class MySaleTicketsListAdapter extends BaseAdapter {
    private static final String TAG = "MySaleTicketsListAdapter(新版特卖券列表Adapter)";

    private MySaleTicketsListActivity activity;
    private LayoutInflater inflater;

    private ArrayList<JSONObject> list;

    public MySaleTicketsListAdapter(MySaleTicketsListActivity activity, ArrayList<JSONObject> list) {
        Common.println(TAG);

        this.activity = activity;
        // Held by reference: getCount, getItem and getView all read this same list object, so rows
        // added to it elsewhere appear after notifyDataSetChanged.
        this.list = list;

        inflater = LayoutInflater.from(activity);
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

        // Positions double as ids, so an id does not stay with a ticket once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A recycled view without a ViewHolder tag is treated like a missing one and re-inflated,
        // so getTag below always yields a holder.
        if (convertView == null || convertView.getTag() == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so layout params declared on the item layout's root are
            // not applied; the row gets the list's default params.
            convertView = inflater.inflate(R.layout.my_sale_tickets_list_item, null);

            viewHolder.imgLin = (LinearLayout) convertView.findViewById(R.id.my_sale_tickets_list_item_left_lin);
            viewHolder.imageview = (ImageView) convertView.findViewById(R.id.my_sale_tickets_list_item_img);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.my_sale_tickets_list_item_name_text);
            viewHolder.validityText = (TextView) convertView.findViewById(R.id.my_sale_tickets_list_item_validity_text);
            viewHolder.rightImg = (ImageView) convertView.findViewById(R.id.my_sale_tickets_list_item_right_img);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Sizes scale from a 640-pixel-wide design where the image is 80 by 80. On a 1080-pixel
        // screen, 1080 * 80 / 640 = 135, so the image becomes 135 by 135.
        int screenWidth = Common.getWidth(activity);
        float imgW = screenWidth * 80f / 640;
        float imgH = screenWidth * 80f / 640;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) imgW, (int) imgH);
        // Side margins are a quarter of the image width: 135 / 4 = 33.75, truncated to 33 in the
        // 1080 example.
        params.leftMargin = (int) (imgW / 4);
        params.rightMargin = (int) (imgW / 4);
        viewHolder.imageview.setLayoutParams(params);

        // The right image keeps its natural size, sits at the parent's right edge, is centred
        // vertically, and gets the same quarter-width right margin as the main image.
        RelativeLayout.LayoutParams linParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        linParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        linParams.addRule(RelativeLayout.CENTER_VERTICAL);
        linParams.rightMargin = (int) (imgW / 4);

        viewHolder.rightImg.setLayoutParams(linParams);


        // optString returns an empty string for a missing key, so a ticket without "n" or "ept"
        // shows blank text instead of throwing.
        JSONObject json = list.get(position);
        viewHolder.nameText.setText(json.optString("n"));
        viewHolder.validityText.setText(activity.getResources().getString(R.string.my_sale_tickets_list_adapter_guarantee_period) + json.optString("ept"));

        return convertView;
    }

    /**
     * Caches a row's child views so that findViewById runs only when the row is first inflated.
     */
    private class ViewHolder {
        LinearLayout imgLin;
        ImageView imageview;
        TextView nameText;
        TextView validityText;
        ImageView rightImg;
    }
}
