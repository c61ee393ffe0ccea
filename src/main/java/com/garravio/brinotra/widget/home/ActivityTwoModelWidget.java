/*
 * Holds two auto-scrolling horizontal rows, each with a title, and fills both from the same JSON
 * array. init clears both rows first, then gives each row the data, the stored attributes, the
 * context and the click listener, and starts its scrolling.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.widget.AutoScrollHorizontalScrollView;

import org.json.JSONArray;

public class ActivityTwoModelWidget extends LinearLayout {

    private Context context;
    /**
     * Kept from the constructor because the scroll rows need it when they build their content in
     * init.
     */
    private AttributeSet attrs;

    private AutoScrollHorizontalScrollView topScroll;
    private AutoScrollHorizontalScrollView bottomScroll;

    private View view;

    private TextView topTitle;
    private TextView bottomTitle;

    public ActivityTwoModelWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        this.attrs = attrs;

        view = LayoutInflater.from(context).inflate(
                R.layout.item_activity_two_widght,
                null);

        topTitle = (TextView)view.findViewById(R.id.top_text);
        bottomTitle = (TextView)view.findViewById(R.id.bottom_text);

        topScroll = (AutoScrollHorizontalScrollView)view.findViewById(R.id.top_scrollview);
        bottomScroll = (AutoScrollHorizontalScrollView)view.findViewById(R.id.bottom_scrollview);
        this.addView(view);
    }

    public void init(JSONArray jsonArray, HomeWidgetUtil.IClickListener itemClickListener) {
        // Clearing first means a second init replaces the items instead of adding to them.
        topScroll.removeAllViews();
        bottomScroll.removeAllViews();

        // A null array leaves both rows empty and not scrolling.
        if (jsonArray != null) {
            topScroll.setShowContent(jsonArray,attrs, context,itemClickListener);
            topScroll.startAutoScroll(true);

            bottomScroll.setShowContent(jsonArray,attrs, context,itemClickListener);
            bottomScroll.startAutoScroll(true);
        }
    }

}
