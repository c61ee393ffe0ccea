/*
 * Builds a list of point-deduction options from a JSON array and hands the finished view to a
 * listener. Selection is kept in each item's status field: getView adds it as false when missing,
 * and setRadioSelect rewrites it in place, so the array passed in carries the current choice, and
 * after each accepted tap at most one item has status true. The listener can veto a tap through
 * isCostExcess, is told of each change through selectItem, and receives the built view through
 * initView, which is called even when the array is null or empty.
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
import com.garravio.brinotra.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getView stores its array and listener in the fields. The click handler finds items in the array
 * passed to its own getView call, while setRadioSelect and the listener calls use the fields, so a
 * later getView on the same instance redirects those.
 */
public class ParkPointItemViewForShdyc {

    private Context context;
    private JSONArray jsonArray;
    private IViewInitListener listener;

    public ParkPointItemViewForShdyc(Context context){
        this.context = context;
    }

    public void getView(final JSONArray jsonArray, IViewInitListener listener){
        this.listener = listener;
        this.jsonArray = jsonArray;

        // The container is inflated without a parent, and attaching it is left to the listener in
        // initView.
        View view = LayoutInflater.from(context).inflate(R.layout.park_preferential_tickets, null);
        final LinearLayout parkReferentialTicketsLin = (LinearLayout) view
                .findViewById(R.id.park_referential_tickets_lin);
        TextView parkReferentialTicketsMore = (TextView) view.findViewById(R.id.park_referential_tickets_more);
        parkReferentialTicketsMore.setVisibility(View.GONE);
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject jsonTicket = jsonArray.optJSONObject(i);
                try {
                    // Items without status get status false in the caller's array, so every option
                    // starts unselected and setRadioSelect can toggle it with optBoolean.
                    if (!jsonTicket.has("status")) {
                        jsonTicket.put("status", false);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                View ticketView = LayoutInflater.from(context).inflate(
                        R.layout.park_payment_point_item_shdyc, null);

                ImageView ticketSelect = (ImageView) ticketView.findViewById(R.id.point_deduction_radio);
                TextView pointDiscountText = (TextView) ticketView.findViewById(R.id.point_deduction_text);
                String jifen = jsonTicket.optString("jifen");
                // The amount is rounded by Common.twoDecimal for both the label and the
                // isCostExcess check in the click handler.
                Double jine = Common.twoDecimal(jsonTicket.optDouble("jine"));
                String text = jifen + StringUtil.getInstance(context).getString(R.string.park_point_item_view_for_shdyc_score_discount)
                        + jine
                        + StringUtil.getInstance(context).getString(R.string.park_point_item_view_for_shdyc_currency_unit);
                pointDiscountText.setText(text);

                boolean status = jsonTicket.optBoolean("status");
                if (status) {
                    ticketSelect.setImageResource(R.drawable.btn_selected);
                } else {
                    ticketSelect.setImageResource(R.drawable.btn_unselected);
                }
                // The row index is stored as the tag so the shared click logic can find its JSON
                // item and its row. It matches the child index in the container because rows are
                // added in array order.
                ticketSelect.setTag(i);
                ticketSelect.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        JSONObject jsonObject = jsonArray.optJSONObject(Integer.parseInt(v.getTag().toString()));
                        Double jine = Common.twoDecimal(jsonObject.optDouble("jine"));

                        // isCostExcess is consulted on every tap, including one that would clear
                        // an already selected option, so a true result leaves the selection
                        // unchanged either way.
                        if(!ParkPointItemViewForShdyc.this.listener.isCostExcess(jine)){
                            // The tag is replaced with its string form, which is why it is parsed
                            // with Integer.parseInt here rather than cast; the lookup above parses
                            // it the same way.
                            v.setTag(v.getTag().toString());
                            setRadioSelect(Integer.parseInt(v.getTag().toString()),
                                    parkReferentialTicketsLin);
                        }
                    }
                });
                parkReferentialTicketsLin.addView(ticketView);
            }
        }
        listener.initView(view);
    }


    /**
     * Toggles item i and clears every other item. With three options, option 0 selected and option
     * 2 tapped: rows 0 and 1 get the unselected image, items 0 and 1 get status false, and item 2
     * flips to true with the selected image. Tapping option 2 again flips it back to false. Rows
     * are matched to array entries by index, so the container must hold one row per item in the
     * same order.
     */
    private void setRadioSelect(int i, LinearLayout parkReferentialTicketsLin) {
        for (int j = 0; j < parkReferentialTicketsLin.getChildCount(); j++) {
            View v = parkReferentialTicketsLin.getChildAt(j);
            ImageView radio = (ImageView) v.findViewById(R.id.point_deduction_radio);
            if (i == j) {
                for (int k = 0; k < jsonArray.length(); k++) {
                    if (i == k) {
                        JSONObject jsonTicket = jsonArray.optJSONObject(k);
                        boolean status = jsonTicket.optBoolean("status");
                        if (!status) {
                            status = true;
                        } else {
                            status = false;
                        }
                        try {
                            jsonTicket.put("status", status);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (status) {
                            radio.setImageResource(R.drawable.btn_selected);
                        } else {
                            radio.setImageResource(R.drawable.btn_unselected);
                        }
                        // selectItem runs inside the loop, after items before i are cleared but
                        // before items after i are, so at that moment a later item may still carry
                        // status true.
                        listener.selectItem(status,jsonArray.optJSONObject(k), jsonArray);

                    } else {
                        JSONObject jsonObject = jsonArray.optJSONObject(k);
                        try {
                            jsonObject.put("status", false);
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

    public interface IViewInitListener{
        boolean isCostExcess(Double money);
        void selectItem(boolean isSelect, JSONObject object, JSONArray jsonArray);
        void initView(View view);
    }
}
