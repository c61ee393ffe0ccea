/*
 * Turns a list of queue-ticket JSON objects into list rows, inflating each row once and keeping
 * its child views in a ViewHolder tag for reuse. Each bind fills the shop text, with fallbacks for
 * an empty phone or address, then picks one of five status layouts from the "ts" value. The whole
 * row object is kept as the tag of the modify view, which is the only view listened to. onClick
 * reads that object's "sid" to open NewWebViewActivity on a line-up page URL. The list is kept by
 * reference, not copied.
 */
package com.garravio.brinotra.user.food;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.Constant;
import com.garravio.brinotra.webview.NewWebViewActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFoodQueueListAdapterV3 extends BaseAdapter implements View.OnClickListener {

    private LayoutInflater mInflater;

    /**
     * Read directly by getCount, getItem and getView, so changes to it show on the next bind.
     */
    private List<JSONObject> list;
    /**
     * Used to inflate rows and to start activities; onClick casts it to Activity, so it should be
     * one.
     */
    private Context context;

    public MyFoodQueueListAdapterV3(Context context, List<JSONObject> list) {
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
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
        // Position stands in for the id, so ids shift when items are inserted or removed.
        return position;
    }

    /**
     * Holds the row's child views, found once at inflation and stored as the row's tag so a
     * recycled row skips findViewById.
     */
    class ViewHolder {
        public TextView shopName;
        public TextView address;
        public TextView phone;
        public TextView number;
        public TextView time;
        public TextView modify;

        public TextView waitNumber;
        public ImageView statusImg;
        public TextView noteInfo;
        public TextView waitFor;
        public LinearLayout waitNumberLayout;
    }

    /**
     * Because rows are recycled, every branch for ts 0 to 4 sets the visibility of the same six
     * views, plus the status image. As a result, nothing from a row's previous use carries over
     * for those values.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 自定义视图
        ViewHolder mHolder = null;
        if (convertView == null) {
            mHolder = new ViewHolder();
            // 获取列表项布局文件的视图
            convertView = mInflater.inflate(R.layout.my_food_queue_list_adapter_v3, null);
            // 获取控件对象
            mHolder.shopName = (TextView) convertView.findViewById(R.id.shop_name);
            mHolder.address = (TextView) convertView.findViewById(R.id.address);
            mHolder.phone = (TextView) convertView.findViewById(R.id.phone);
            mHolder.number = (TextView) convertView.findViewById(R.id.number);
            mHolder.time = (TextView) convertView.findViewById(R.id.time);
            mHolder.waitNumber = (TextView) convertView.findViewById(R.id.wait_number);
            mHolder.modify = (TextView) convertView.findViewById(R.id.modify);
            mHolder.noteInfo = (TextView) convertView.findViewById(R.id.note_info);
            mHolder.statusImg = (ImageView) convertView.findViewById(R.id.status_img);
            mHolder.waitNumberLayout = (LinearLayout) convertView.findViewById(R.id.wait_number_layout);
            mHolder.waitFor = (TextView) convertView.findViewById(R.id.wait_for);
            convertView.setTag(mHolder);
            // Added once per inflated row; the modify tag is replaced on every bind, so a click
            // always sees the row currently shown.
            mHolder.modify.setOnClickListener(this);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        JSONObject jsonObject = list.get(position);

        mHolder.shopName.setText(jsonObject.optString("sn"));

        // optString yields an empty string for a missing key, so a missing "stel" and an empty
        // "stel" both show the no-phone text.
        if (jsonObject.optString("stel") == null || TextUtils.isEmpty(jsonObject.optString("stel"))) {
            mHolder.phone.setText(R.string.my_food_queue_list_adapter_v3_no_phone);
        } else {
            mHolder.phone.setText(jsonObject.optString("stel"));
        }

        // The fallback applies only when all three parts are empty; for example "bn" of "A" with
        // the others empty shows "A " with a trailing space.
        if (TextUtils.isEmpty(jsonObject.optString("bn")) && TextUtils.isEmpty(jsonObject.optString("f")) && TextUtils.isEmpty(jsonObject.optString("dn"))) {
            mHolder.address.setText(R.string.my_food_queue_list_adapter_v3_no_address);
        } else {
            mHolder.address.setText(jsonObject.optString("bn") + jsonObject.optString("f") + " " + jsonObject.optString("dn"));
        }

        mHolder.number.setText(jsonObject.optString("td"));
        mHolder.time.setText(Common.formatDateTime(jsonObject.optString("gt"), "HH:mm  yyyy.MM.dd"));
        // The whole JSONObject goes into the tag rather than just "sid"; onClick rebuilds it from
        // its string form.
        mHolder.modify.setTag(jsonObject);
        // optInt gives 0 when "wc" is missing, and the ts 1 branch shows this value as is, so a
        // missing count displays "0".
        int wc = jsonObject.optInt("wc");//等候桌数

        // The only reset done outside the branches; a ts value other than 0 to 4 leaves every
        // other status view and the image as the previous bind set them.
        mHolder.waitFor.setVisibility(View.VISIBLE);

        // 1叫号中 0已过号 2已到店 3被认领，领取号码 4用餐中
        int ts = jsonObject.optInt("ts");
        // Only this branch makes modify visible, so the line-up link can be reached only from rows
        // whose ts is 0.
        if (ts == 0) {//已过号
            mHolder.modify.setVisibility(View.VISIBLE);
            mHolder.waitNumberLayout.setVisibility(View.GONE);
            mHolder.waitNumber.setVisibility(View.GONE);
            mHolder.waitFor.setVisibility(View.GONE);
            mHolder.number.setVisibility(View.GONE);
            mHolder.statusImg.setImageResource(R.drawable.ic_food_number_passed);
            mHolder.noteInfo.setVisibility(View.GONE);
        } else if (ts == 1) { //1.叫号中
            mHolder.modify.setVisibility(View.GONE);
            mHolder.waitNumberLayout.setVisibility(View.VISIBLE);
            mHolder.waitNumber.setVisibility(View.VISIBLE);
            mHolder.waitNumber.setText(wc + "");
            // A size is set in both branches that show text here, 24sp for a count and 18sp for
            // the collar-number text, because a recycled view keeps its last size.
            mHolder.waitNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            mHolder.waitFor.setVisibility(View.VISIBLE);
            mHolder.number.setVisibility(View.VISIBLE);
            mHolder.statusImg.setImageResource(R.drawable.ic_food_number_red);
            mHolder.noteInfo.setVisibility(View.GONE);
        } else if (ts == 2) {//2.已到店
            mHolder.modify.setVisibility(View.GONE);
            mHolder.waitNumberLayout.setVisibility(View.VISIBLE);
            mHolder.waitNumber.setVisibility(View.GONE);
            mHolder.waitFor.setVisibility(View.GONE);
            mHolder.number.setVisibility(View.VISIBLE);
            mHolder.statusImg.setImageResource(R.drawable.ic_food_number_sit_down);
            mHolder.noteInfo.setVisibility(View.GONE);
        } else if (ts == 3) {//3.被认领，领取号码
            mHolder.modify.setVisibility(View.GONE);
            mHolder.waitNumberLayout.setVisibility(View.VISIBLE);
            mHolder.waitNumber.setVisibility(View.VISIBLE);
            mHolder.waitNumber.setText(R.string.my_food_queue_list_adapter_v3_collar_number);
            mHolder.waitNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            mHolder.waitFor.setVisibility(View.GONE);
            mHolder.number.setVisibility(View.GONE);
            mHolder.statusImg.setImageResource(R.drawable.ic_food_number_red);
            mHolder.noteInfo.setVisibility(View.GONE);
        } else if (ts == 4) {
            mHolder.modify.setVisibility(View.GONE);
            mHolder.waitNumberLayout.setVisibility(View.VISIBLE);
            mHolder.waitNumber.setVisibility(View.GONE);
            mHolder.waitFor.setVisibility(View.GONE);
            mHolder.number.setVisibility(View.VISIBLE);
            mHolder.statusImg.setImageResource(R.drawable.ic_food_number_time_to_eat);
            mHolder.noteInfo.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modify:
                if (v.getTag() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(v.getTag().toString());
                        Intent intent = new Intent(context, NewWebViewActivity.class);
                        // Example: a row with "sid" 12 gives Constant.APP_LAPP_URL followed by
                        // "Food/LineUp?shopid=12"; a missing sid gives shopid=0, because optInt
                        // falls back to 0.
                        String url = Constant.APP_LAPP_URL + "Food/LineUp?shopid=" + jsonObject.optInt("sid");
                        // Only the URL is passed as an extra, and the current activity is not
                        // finished here.
                        intent.putExtra("url", url);
                        ((Activity) context).startActivity(intent);
                    } catch (JSONException e) {
                        // If the tag's string form does not parse as JSON, the stack trace is
                        // printed and no screen opens.
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }
}
