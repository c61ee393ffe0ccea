/*
 * Header with a back area, a share area and a centre slot that shows either a TabWidget row or a
 * plain title. The constructor builds its own TabWidget and places it in the tab container before
 * adding the inflated layout. initTab with a single label switches to the plain title and reports
 * position 0 to the listener right away. With more labels, it hands them to the TabWidget.
 * initText and initTab each toggle the two centre views so only one shows.
 */
package com.garravio.brinotra.widget.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.widget.TabWidget;

public class TabHeader extends LinearLayout {

    private TabWidget tabWidget;

    private LayoutInflater mInflater;
    private LinearLayout backLin;
    private LinearLayout tabLin;
    private LinearLayout shareLin;
    private TextView tabText;
    private View view;


    private View line;

    public TabHeader(Context context, AttributeSet attrs) {
        super(context, attrs);

        mInflater = LayoutInflater.from(context);

        // Created with the header's own attributes, so the tab row exists before any initTab call.
        tabWidget = new TabWidget(context, attrs);

        getView();
    }

    private void getView() {

        view = mInflater.inflate(R.layout.tab_header, null);

        backLin = (LinearLayout) view.findViewById(R.id.tab_header_back);
        tabLin = (LinearLayout) view.findViewById(R.id.tab_header_lin);
        shareLin = (LinearLayout) view.findViewById(R.id.tab_header_share);
        tabText = (TextView) view.findViewById(R.id.tab_header_text);
        line = view.findViewById(R.id.line);

        tabLin.addView(tabWidget);
        this.addView(view);
    }

    public void initTab(String[] tabStr, TabWidget.IOnItemClickListener linstener) {
        tabLin.setVisibility(VISIBLE);
        tabText.setVisibility(GONE);

        // A single label needs no tab row: it is shown as title text, and position 0 is reported
        // at once, as a tap would report it.
        if (tabStr.length == 1) {
            initText(tabStr[0]);
            linstener.itemCilck(0);
        } else
            tabWidget.init(tabStr, linstener);
    }

    /**
     * Same as the other overload but passes a starting index to the TabWidget; with one label the
     * index is ignored and 0 is reported.
     */
    public void initTab(int index, String[] tabStr, TabWidget.IOnItemClickListener linstener) {
        tabLin.setVisibility(VISIBLE);
        tabText.setVisibility(GONE);

        if (tabStr.length == 1) {
            initText(tabStr[0]);
            linstener.itemCilck(0);
        } else
            tabWidget.init(index, tabStr, linstener);
    }

    public void initText(String textStr) {
        tabLin.setVisibility(GONE);
        tabText.setVisibility(VISIBLE);
        tabText.setText(textStr);
    }

    public void setLineVisible(int visibility) {
        line.setVisibility(visibility);
    }

    /**
     * Acts only on the TabWidget, so it has no visible effect while the plain title is shown.
     */
    public void setTabSelect(int index) {
        tabWidget.setTabSelect(index);
    }

    public void setLeftVisibility(int visibility) {
        backLin.setVisibility(visibility);
    }

    public void setRightVisibility(int visibility) {
        shareLin.setVisibility(visibility);
    }

    public void setLeftClickListener(OnClickListener listener) {
        backLin.setOnClickListener(listener);
    }

    public void setRightClickListener(OnClickListener listener) {
        shareLin.setOnClickListener(listener);
    }
}
