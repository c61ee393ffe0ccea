/*
 * Builds a list of preferential-ticket rows from a JSONArray and reports the finished view and
 * single-choice selections to an IViewInitListener. getView inflates the container and builds
 * either the first row or every row, depending on the instance's isMore flag, then hands the
 * result to initView. The more toggle flips isMore and calls getView again, so each toggle yields
 * a newly inflated view. Tapping a row's radio runs setRadioSelect, which keeps the selection in a
 * "status" key written into the caller's own JSON objects.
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

public class ParkPreferentialTicketsView {

    private Context context;
    /**
     * Holds the array from the latest getView call, so setRadioSelect can reach an item from a row
     * index alone.
     */
    private JSONArray jsonArray;
    /**
     * Survives across getView calls on the same instance, which is how the rebuild after a toggle
     * knows whether to show one row or all.
     */
    private boolean isMore = false;
    private IViewInitListener listener;

    public ParkPreferentialTicketsView(Context context) {
        this.context = context;
    }

    /**
     * Each element must be a JSON object and listener must be non-null: optJSONObject yields null
     * for other elements, which fails at object.put, and initView is called unconditionally.
     */
    @SuppressWarnings({ "deprecation", "ResultOfMethodCallIgnored" }) public void getView(final JSONArray jsonArray, final IViewInitListener listener) {
        this.listener = listener;
        this.jsonArray = jsonArray;
        View view = LayoutInflater.from(context).inflate(R.layout.park_preferential_tickets, null);
        final LinearLayout park_referential_tickets_lin = (LinearLayout) view.findViewById(R.id.park_referential_tickets_lin);
        final TextView park_referential_tickets_more = (TextView) view.findViewById(R.id.park_referential_tickets_more);
        // The toggle is hidden only when there is exactly one ticket; a null or empty array leaves
        // it visible.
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
                // The icon change lands on this old view, and the recursive getView call below
                // then builds the view that is shown next.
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
                try {
                    // The flag is cleared before the break check, so while collapsed items 0 and 1
                    // are reset and later items keep their flag; while expanded every item is
                    // reset.
                    object.put("status", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 未展开时只显示第一张
                if (!isMore) {
                    if (i >= 1) {
                        break;
                    }
                }
                View inflate = LayoutInflater.from(context).inflate(R.layout.park_preferential_tickets_item, null);
                final ImageView radio = (ImageView) inflate.findViewById(R.id.radio);
                TextView pay_way_list_name = (TextView) inflate.findViewById(R.id.pay_way_list_name);
                TextView pay_time = (TextView) inflate.findViewById(R.id.pay_time);
                pay_way_list_name.setText(object.optString("n"));
                pay_time.setText(StringUtil.getInstance(context).getString(R.string.park_preferential_tickets_item_validity) + Common.formatDateTime(object.optString("et"), "yyyy.MM.dd"));
                radio.setTag(i);
                radio.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // The Integer tag is rewritten as its String form and parsed back; rows
                        // are added in array order, so the index equals the item's position in
                        // jsonArray.
                        v.setTag(v.getTag().toString());
                        setRadioSelect(Integer.parseInt(v.getTag().toString()), park_referential_tickets_lin);
                    }
                });
                park_referential_tickets_lin.addView(inflate);
                Common.println("I" + i);
            }
        }
        // Every call, including each rebuild, passes a new root view here; views from earlier
        // calls are not touched again.
        listener.initView(view);
    }

    /**
     * Toggles the status of the clicked item and shows every other row as unselected. Every other
     * item's status is set to false, so at most one item stays selected.
     */
    private void setRadioSelect(int tag, LinearLayout park_referential_tickets_lin) {
        for (int i = 0; i < park_referential_tickets_lin.getChildCount(); i++) {
            View childAt = park_referential_tickets_lin.getChildAt(i);
            ImageView radio = (ImageView) childAt.findViewById(R.id.radio);
            // For example, with three rows and an unflagged row 1 tapped, rows 0 and 2 show
            // btn_unselected, item 1 becomes true, items 0 and 2 become false, and
            // selectItem(true, item 1) fires; tapping row 1 again gives false and btn_unselected.
            if (tag == i) {
                for (int j = 0; j < jsonArray.length(); j++) {
                    if (tag == j) {
                        JSONObject object = jsonArray.optJSONObject(j);
                        boolean boo = object.optBoolean("status");
                        if (!boo) {
                            boo = true;
                        } else {
                            boo = false;
                        }
                        try {
                            object.put("status", boo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (boo) {
                            radio.setImageResource(R.drawable.btn_selected);
                        } else {
                            radio.setImageResource(R.drawable.btn_unselected);
                        }
                        listener.selectItem(boo, jsonArray.optJSONObject(j));
                    } else {
                        try {
                            jsonArray.optJSONObject(j).put("status", false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                radio.setImageResource(R.drawable.btn_unselected);
            }
        }
    }

    /**
     * initView receives each rebuilt root view; selectItem receives the tapped item and whether it
     * is now selected.
     */
    public interface IViewInitListener {
        void initView(View view);

        void selectItem(boolean boo, JSONObject jsonObject);
    }
}
