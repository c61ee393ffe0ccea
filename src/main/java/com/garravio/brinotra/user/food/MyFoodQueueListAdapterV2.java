/*
 * Binds a list of queue-ticket JSON objects to list rows, one row per object in list order.
 * getView inflates a row once and keeps its child views in a ViewHolder stored as the row's tag.
 * On every bind it fills the text, resets some visibilities and applies the branch picked by the
 * row's "ts" value and, for ts 1, by its "wc" count. The modify view is the only one listened to:
 * each bind stores the row's "sid" string on it, and onClick reads that tag back to open
 * FoodCollarNumberActivityV2. The list is kept by reference, not copied.
 */
package com.garravio.brinotra.user.food;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.food.FoodCollarNumberActivityV2;
import com.garravio.brinotra.util.Common;

import java.util.List;

import org.json.JSONObject;

public class MyFoodQueueListAdapterV2 extends BaseAdapter implements View.OnClickListener {

    /**
     * Built once from the constructor's context and used to inflate every new row.
     */
    private LayoutInflater mInflater;

    private List<JSONObject> list;
    /**
     * Used to build the intent in onClick and, cast to Activity, to finish the screen, so clicks
     * only work when it is an Activity.
     */
    private Context context;

    public MyFoodQueueListAdapterV2(Context context, List<JSONObject> list) {
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        // Row count follows the list's current size, so the list passed to the constructor must
        // not be null.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    /**
     * Lets findViewById run only when a row is first inflated; getView stores it as the row's tag
     * and reads it back on reuse.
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
     * Reused rows keep whatever the previous bind left, so any view one status changes must be put
     * back for the others, either by the reset block or by a branch.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 自定义视图
        ViewHolder mHolder = null;
        if (convertView == null) {
            mHolder = new ViewHolder();
            // 获取列表项布局文件的视图
            convertView = mInflater.inflate(R.layout.my_food_queue_list_adapter_v2, null);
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
            // Attached once per inflated row; because the modify tag is rewritten on every bind, a
            // click on a reused row reads the sid of the row it now shows.
            mHolder.modify.setOnClickListener(this);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        JSONObject jsonObject = list.get(position);

        mHolder.shopName.setText(jsonObject.optString("sn"));
        mHolder.phone.setText(jsonObject.optString("stel"));
        // The first two parts are joined with no separator and one space goes before the last, so
        // a row with all three keys missing shows a single space.
        mHolder.address.setText(jsonObject.optString("bn") + jsonObject.optString("f") + " " + jsonObject.optString("dn"));
        mHolder.number.setText(jsonObject.optString("td"));
        // The raw "gt" string goes to Common.formatDateTime with a time-first pattern that has two
        // spaces between the time and the date.
        mHolder.time.setText(Common.formatDateTime(jsonObject.optString("gt"), "HH:mm  yyyy.MM.dd"));
        mHolder.modify.setTag(jsonObject.optString("sid"));
        // optInt gives 0 when "wc" is missing or not numeric, which sends a ts 1 row to the
        // zero-wait branch.
        int wc = jsonObject.optInt("wc");//等候桌数

        // Baseline applied before the status branches: modify stays hidden unless ts is 0, and the
        // note appears only in the ts 1 zero-wait case.
        mHolder.waitFor.setVisibility(View.VISIBLE);
        mHolder.number.setVisibility(View.VISIBLE);
        mHolder.waitNumber.setVisibility(View.VISIBLE);
        mHolder.noteInfo.setVisibility(View.GONE);
        mHolder.modify.setVisibility(View.GONE);

        // 1叫号中 0已过号 2已到店 3被认领，领取号码
        int ts = jsonObject.optInt("ts");
        // Only some views are changed in each branch. For example, number is hidden for ts 0 and 3
        // and shown again by the reset above for other rows. Any ts value
        // outside 0 to 3 leaves the status image and layouts as the last bind set them.
        if (ts == 0) {//已过号
            mHolder.modify.setVisibility(View.VISIBLE);
            mHolder.waitNumberLayout.setVisibility(View.VISIBLE);
            mHolder.waitFor.setVisibility(View.GONE);
            mHolder.number.setVisibility(View.GONE);
            mHolder.statusImg.setImageResource(R.drawable.ic_food_number_passed);
        } else if (ts == 1) {
            // Example: ts 1 with wc 0 hides the count and shows the note with the time-to-eat
            // image; ts 1 with wc 3 shows "3" at 24sp with the red image.
            if (wc == 0) {//叫号中
                mHolder.statusImg.setImageResource(R.drawable.ic_food_number_time_to_eat);
                mHolder.waitNumberLayout.setVisibility(View.VISIBLE);
                mHolder.waitFor.setVisibility(View.GONE);
                mHolder.waitNumber.setVisibility(View.GONE);
                mHolder.noteInfo.setVisibility(View.VISIBLE);
            } else {
                mHolder.waitNumber.setText(wc + "");
                mHolder.waitNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                mHolder.waitNumberLayout.setVisibility(View.VISIBLE);
                mHolder.statusImg.setImageResource(R.drawable.ic_food_number_red);
            }
        } else if (ts == 2) {//到店
            mHolder.statusImg.setImageResource(R.drawable.ic_food_number_arrived);
            mHolder.waitNumberLayout.setVisibility(View.VISIBLE);
            mHolder.waitFor.setVisibility(View.GONE);

        } else if (ts == 3) {//被认领，领取号码
            mHolder.waitNumberLayout.setVisibility(View.VISIBLE);
            // 20sp here against 24sp for a count; the size stays on the recycled view until a
            // later ts 1 row with a non-zero count sets it again.
            mHolder.waitNumber.setText(R.string.my_food_queue_list_adapter_v2_collar_num);
            mHolder.waitNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            mHolder.waitFor.setVisibility(View.GONE);
            mHolder.number.setVisibility(View.GONE);
            mHolder.statusImg.setImageResource(R.drawable.ic_food_number_red);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modify:
                if (v.getTag() != null) {
                    Intent intent = new Intent(context, FoodCollarNumberActivityV2.class);
                    // The tag holds sid as a string and is parsed to an int for the extra; the new
                    // screen is started before the current activity is finished.
                    intent.putExtra("sid", Integer.parseInt(v.getTag().toString()));
                    context.startActivity(intent);
                    ((Activity) context).finish();
                }
                break;
            default:
                break;
        }
    }
}
