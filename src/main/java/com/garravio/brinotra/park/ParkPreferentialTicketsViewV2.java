/*
 * Builds the same coupon list as ParkPreferentialTicketsView, but lets several rows be checked at
 * once and reports them as one comma-separated string. getView builds the first row or every row
 * according to isMore and draws each radio from the item's "status" key. The more toggle rebuilds
 * the list through a recursive getView call, which hands a new view to initView. A radio tap runs
 * setItemCheck, which flips that item's status and repaints only that radio. It then collects the
 * "cid" of every flagged item in the whole array and passes the joined string to selectItem.
 */
package com.garravio.brinotra.park;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkPreferentialTicketsViewV2 {

    private Context context;
    private JSONArray jsonArray;
    /**
     * Kept per instance, so the rebuild after a toggle knows whether to show one row or all.
     */
    private boolean isMore = false;
    private IViewInitListener listener;

    public ParkPreferentialTicketsViewV2(Context context) {
        this.context = context;
    }

    /**
     * Each element must be a JSON object and listener must be non-null, otherwise object.has or
     * initView fails.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored") public void getView(final JSONArray jsonArray, final IViewInitListener listener) {
        this.listener = listener;
        this.jsonArray = jsonArray;
        View view = LayoutInflater.from(context).inflate(R.layout.park_preferential_tickets, null);
        final LinearLayout park_referential_tickets_lin = (LinearLayout) view.findViewById(R.id.park_referential_tickets_lin);
        final TextView park_referential_tickets_more = (TextView) view.findViewById(R.id.park_referential_tickets_more);
        // 优惠劵个数==1时，查看更多消失
        if (jsonArray != null && jsonArray.length() == 1) {
            park_referential_tickets_more.setVisibility(View.GONE);
        }
        if (isMore) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_top_default);
            park_referential_tickets_more.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        } else {
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_bottom_default);
            park_referential_tickets_more.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }
        park_referential_tickets_more.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                isMore = !isMore;
                if (isMore) {
                    Drawable drawable = context.getResources().getDrawable(R.drawable.ic_top_default);
                    park_referential_tickets_more.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                } else {
                    Drawable drawable = context.getResources().getDrawable(R.drawable.ic_bottom_default);
                    park_referential_tickets_more.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                }
                getView(jsonArray, listener);
            }
        });

        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                // An existing status is kept, so checks made before a toggle survive the rebuild
                // and are redrawn below.
                if (!object.has("status")) {
                    try {
                        object.put("status", false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // 未展开时只显示第一张
                if (!isMore) {
                    // While collapsed only row 0 is built, but hidden items keep their status and
                    // still count in the string that setItemCheck builds.
                    if (i >= 1) {
                        break;
                    }
                }
                View inflate = LayoutInflater.from(context).inflate(R.layout.park_preferential_tickets_item, null);
                final ImageView radio = (ImageView) inflate.findViewById(R.id.radio);
                TextView pay_way_list_name = (TextView) inflate.findViewById(R.id.pay_way_list_name);
                TextView pay_time = (TextView) inflate.findViewById(R.id.pay_time);
                pay_way_list_name.setText(object.optString("n"));
                pay_time.setText(StringUtil.getInstance(context).getString(R.string.park_preferential_tickets_item_validity) + Common
                        .formatDateTime(object.optString("et"), "yyyy.MM.dd"));
                // Draws the saved state, so a rebuilt row shows btn_selected_v2 for an item
                // checked earlier.
                boolean status = object.optBoolean("status");
                if (status){
                    radio.setImageResource(R.drawable.btn_selected_v2);
                }else{
                    radio.setImageResource(R.drawable.btn_unselected);
                }
                radio.setTag(i);
                radio.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // The Integer tag is turned into a String and parsed back; rows are added
                        // in array order, so it equals the item's position in jsonArray.
                        v.setTag(v.getTag().toString());
                        // Only this row's own ImageView is passed, so other rows keep their icons
                        // and several can stay checked.
                        setItemCheck(Integer.parseInt(v.getTag().toString()), radio);
                    }
                });
                park_referential_tickets_lin.addView(inflate);
                Common.println("I" + i);
            }
        }
        listener.initView(view);
    }

    private void setItemCheck(int tag, ImageView checkImg) {
        // Indexes the array from the latest getView call by the tapped row's position.
        JSONObject object = jsonArray.optJSONObject(tag);
        boolean status = object.optBoolean("status");
        if (!status) {
            status = true;
        } else {
            status = false;
        }
        try {
            object.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (status) {
            checkImg.setImageResource(R.drawable.btn_selected_v2);
        } else {
            checkImg.setImageResource(R.drawable.btn_unselected);
        }
        // Commas go only between entries: flagged items with cid 11 and 13 give "11,13", a single
        // flagged item gives "11", and none gives an empty string.
        String pids = "";
        JSONArray jsonArray1 = new JSONArray();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.optJSONObject(i);
            boolean selected = json.optBoolean("status");
            if (selected) {
                jsonArray1.put(json);
            }
        }
        if (jsonArray1 != null && jsonArray1.length() > 0) {
            for (int i = 0; i < jsonArray1.length(); i++) {
                if (i == (jsonArray1.length() - 1)) {
                    pids += jsonArray1.optJSONObject(i).optString("cid");
                } else {
                    pids += jsonArray1.optJSONObject(i).optString("cid") + ",";
                }
            }
        }
        // Fired on every tap, including one that unchecks, with the full current selection rather
        // than just the tapped item.
        listener.selectItem(pids);
    }

    private void setRadioSelect(int tag, LinearLayout park_referential_tickets_lin) {
        for (int i = 0; i < park_referential_tickets_lin.getChildCount(); i++) {
            View childAt = park_referential_tickets_lin.getChildAt(i);
            ImageView radio = (ImageView) childAt.findViewById(R.id.radio);
            if (tag == i) {
                for (int j = 0; j < jsonArray.length(); j++) {
                    if (tag == j) {
                        JSONObject object = jsonArray.optJSONObject(j);
                        boolean status = object.optBoolean("status");
                        if (!status) {
                            status = true;
                        } else {
                            status = false;
                        }
                        try {
                            object.put("status", status);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (status) {
                            radio.setImageResource(R.drawable.btn_selected_v2);
                        } else {
                            radio.setImageResource(R.drawable.btn_unselected);
                        }
                    }
                }
            } else {
                radio.setImageResource(R.drawable.btn_unselected);
            }
        }
    }

    /**
     * initView receives each rebuilt root view; selectItem receives the joined cids of all checked
     * items, including rows hidden while collapsed.
     */
    public interface IViewInitListener {
        void initView(View view);

        void selectItem(String pids);
    }
}
