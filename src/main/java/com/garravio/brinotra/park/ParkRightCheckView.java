/*
 * Shows every entry of a rights JSONArray as a checkable row and reports the checked entries as a
 * comma-separated string of their "rid" values. getView always hides the more toggle and builds
 * one park_right_check_item row per element, labelled with its "name". It draws each check icon
 * from the element's "status" key and passes the container to initView. Tapping a check icon runs
 * setItemCheck, which flips that element's status, repaints only that icon and gathers the rids of
 * every checked element for selectItem.
 */
package com.garravio.brinotra.park;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 权益 处理方式 类似于优惠券
 */
public class ParkRightCheckView {

    private Context context;
    /**
     * Holds the array from the latest getView call, which setItemCheck indexes by row position.
     */
    private JSONArray jsonArray;
    private IRightViewInitListener listener;

    public ParkRightCheckView(Context context) {
        this.context = context;
    }

    /**
     * Each element must be a JSON object and listener must be non-null, or object.has or initView
     * fails.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored") public void getView(final JSONArray jsonArray, final IRightViewInitListener listener) {
        this.listener = listener;
        this.jsonArray = jsonArray;
        View view = LayoutInflater.from(context).inflate(R.layout.park_preferential_tickets, null);
        final LinearLayout park_referential_tickets_lin = (LinearLayout) view.findViewById(R.id.park_referential_tickets_lin);
        TextView park_referential_tickets_more = (TextView) view.findViewById(R.id.park_referential_tickets_more);
        park_referential_tickets_more.setVisibility(View.GONE);

        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                // A status already present is kept, so rebuilding from the same array redraws
                // earlier checks.
                if (!object.has("status")) {
                    try {
                        object.put("status", false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                View inflate = LayoutInflater.from(context).inflate(R.layout.park_right_check_item, null);
                final ImageView check_img = (ImageView) inflate.findViewById(R.id.check_img);
                TextView right_check_info = (TextView) inflate.findViewById(R.id.right_check_info);
                right_check_info.setText(object.optString("name"));
                boolean status = object.optBoolean("status");
                if (status){
                    check_img.setImageResource(R.drawable.btn_selected_v2);
                }else{
                    check_img.setImageResource(R.drawable.btn_unselected);
                }
                check_img.setTag(i);
                check_img.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // The Integer tag is rewritten as a String and parsed back; rows are added
                        // in array order, so it equals the element's index.
                        v.setTag(v.getTag().toString());
                        setItemCheck(Integer.parseInt(v.getTag().toString()), check_img);
                    }
                });
                park_referential_tickets_lin.addView(inflate);
            }
        }
        listener.initView(view);
    }

    private void setItemCheck(int tag, ImageView checkImg) {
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
        Common.println("status == " + status);
        if (status) {
            checkImg.setImageResource(R.drawable.btn_selected_v2);
        } else {
            checkImg.setImageResource(R.drawable.btn_unselected);
        }
        // For example, with rids 7, 8 and 9 and only 7 and 9 checked, the result is "7,9"; with
        // none checked it is an empty string.
        String rids = "";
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
                if (i == (jsonArray1.length() -1)) {
                    rids += jsonArray1.optJSONObject(i).optString("rid");
                } else {
                    rids += jsonArray1.optJSONObject(i).optString("rid") + ",";
                }
            }
        }
        // Fired on every tap, unchecking included, with the complete current selection.
        listener.selectItem(rids);
    }

    /**
     * initView receives the built container; selectItem receives the joined rids of all checked
     * rows.
     */
    public interface IRightViewInitListener {
        void initView(View view);

        void selectItem(String rids);
    }
}
