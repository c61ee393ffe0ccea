/*
 * Shows a horizontally scrolling row of filter labels for one category and reports the chosen
 * entry back to a caller. initFilter stores the listener and passes the full array to getData,
 * which keeps only the entries whose "cid" equals the given category. If none remain, the view
 * hides itself and the listener receives null with false. Otherwise setData rebuilds the row,
 * sizes the inner strip from the screen width and selects the starting index, which colours that
 * label and fires the listener at once. Later taps go through the same selection routine, using
 * each item's view id as its position.
 */
package com.garravio.brinotra.widget.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionFilterV2 extends LinearLayout {

    private Context context;
    private View view;
    /**
     * Inner strip that holds one inflated item per filtered entry; setItemSelect walks its
     * children in the order they were added.
     */
    private LinearLayout lin;
    private HorizontalScrollView mHorizontalScrollView;

    private IOnItemClickListener onItemClickListener  ;


    /**
     * Passed with every listener call; it is true only while at least one entry matched the
     * category, so the receiver can tell a real selection from an empty filter.
     */
    private boolean isSecondFilter = false;

    public PromotionFilterV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.view = LayoutInflater.from(context).inflate(
                R.layout.promotion_filter_v2, null);
        this.lin = (LinearLayout) view.findViewById(R.id.lin);
        // The inflated root is itself the scroll view, so the same object is kept under two
        // fields.
        this.mHorizontalScrollView = (HorizontalScrollView)view;
        this.addView(view);



    }

    /**
     * The listener must be stored before getData runs, because both the empty path and the initial
     * selection call it straight away.
     */
    public void initFilter(int index, int cid, JSONArray jsonArray, IOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        getData(index,cid,jsonArray);
    }


    /**
     * Holds the entries kept by the latest filtering pass; it is replaced each time non-empty
     * input arrives.
     */
    private JSONArray newJsonArray = null;


    private void getData(int index, int cid, JSONArray jsonArray) {
        Common.println("filter:" + index + ":jsonArray:" + jsonArray);
        if (jsonArray != null && jsonArray.length() > 0) {

            newJsonArray = new JSONArray();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                // optInt reads a missing "cid" as 0, so such entries match only when cid is 0.
                if (cid == jsonObject.optInt("cid")) {
                    newJsonArray.put(jsonObject);
                }
            }

            if(newJsonArray != null && newJsonArray.length() > 0) {
                this.setVisibility(VISIBLE);
                isSecondFilter = true;
                setData(index, newJsonArray);
            }else{
                this.setVisibility(GONE);
                isSecondFilter = false;

                // Even with nothing to show, the listener is told, with a null object, so the
                // caller can continue without a filter.
                onItemClickListener.onItemClick(null,isSecondFilter);
            }
        } else {
            this.setVisibility(GONE);
            isSecondFilter = false;
            onItemClickListener.onItemClick(null,isSecondFilter);
        }
    }

    private void setData(int index, final JSONArray jsonArray) {
        lin.removeAllViews();
        // Each label gets a quarter of the screen width as its nominal slot.
        int w = Common.getWidth(context) / 4;

        int h = (int) (Common.getHeight(context) * 0.075);

        int width, height = h;
        // The strip is never narrower than the screen. On a 1080-pixel screen w is 270: 3 items
        // (810) give 1080, exactly 4 items (1080) give 1080 + 135 = 1215, and 6 items give 1620.
        if (jsonArray.length() * w < Common.getWidth(context)) {
            width = Common.getWidth(context);
        } else if (jsonArray.length() * w == Common.getWidth(context)) {
            width = Common.getWidth(context) + w / 2;
        } else {
            width = w * jsonArray.length();
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);

        lin.setLayoutParams(lp);

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            Common.println("jsonObject:" + jsonObject);
            View view = getView(jsonArray.length(), i, jsonObject, width, height);
            // The position is stored as the view id so the click handler can pass it back as the
            // index, which holds because items are added in array order.
            view.setId(i);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setItemSelect(jsonArray, v.getId());
                }
            });
            lin.addView(view);
        }
        // Selecting the start index also fires the listener, so the caller gets the initial entry
        // without a tap. An index outside the range colours every label grey and fires nothing.
        setItemSelect(jsonArray, index);

    }

    private View getView(int length, int index, JSONObject jsonObject, int width, int h) {

        View view = LayoutInflater.from(context).inflate(R.layout.promotion_filter_item, null);

        // Item height is 7.5 percent of the screen height, the same figure setData computes for h.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                (int) (Common.getHeight(context) * 0.075));
        lp.setMargins(1, 1, 1, 1);
        view.setLayoutParams(lp);

        TextView text = (TextView) view.findViewById(R.id.text);
        text.setId(index);
        text.setText(jsonObject.optString("sval"));
        View das = view.findViewById(R.id.das);
        // The divider is hidden only on the last item, so separators appear only between labels.
        if (length - 1 == index) {
            das.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Colours the label at the chosen position red and all others dark grey, and calls the
     * listener only for the matching position. Each child must be a LinearLayout whose first child
     * is the TextView.
     */
    private void setItemSelect(JSONArray jsonArray, int index) {
        for (int i = 0; i < lin.getChildCount(); i++) {
            LinearLayout ll = (LinearLayout) lin.getChildAt(i);
            TextView text = (TextView) ll.getChildAt(0);
            if (i == index) {


                onItemClickListener.onItemClick(jsonArray.optJSONObject(index),isSecondFilter);


                text.setTextColor(context.getResources().getColor(R.color.red_text));
            } else {
                text.setTextColor(context.getResources().getColor(R.color.dark_grey_text));
            }
        }
    }

    /**
     * Receives the chosen entry, or null when the category had no entries, plus the flag telling
     * whether the filter row is shown.
     */
    public interface IOnItemClickListener {
        public void onItemClick(JSONObject object,boolean isSecondFilter);
    }



}
