/*
 * Shows a grid of icon items as a custom LinearLayout. The constructor inflates a layout with a
 * top row and a bottom row, hides it, and for mall types other than 97 sets padding and the bottom
 * row's margin by mid. init fills the rows from a JSON item array, building one
 * TemplateTwoItemWidget per item, and then makes the layout visible. Until init receives a
 * non-null array, nothing is shown.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.language.LanguageControl;
import com.garravio.brinotra.util.Common;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemplateTwoWidget extends LinearLayout {
    private View view, topLine;
    private AttributeSet attrs;
    private Context context;
    private LinearLayout top, bottom;

    public TemplateTwoWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        this.context = context;
        // The layout is inflated with no parent and added as this view's child at the end of the
        // constructor.
        view = LayoutInflater.from(context).inflate(
                R.layout.item_template_two_widget, null);
        top = (LinearLayout) view.findViewById(R.id.top);
        topLine = (View) view.findViewById(R.id.top_line);
        topLine.setVisibility(View.GONE);
        bottom = (LinearLayout) view.findViewById(R.id.bottom);
        view.setVisibility(GONE);
        if (Common.checkMall(context) != 97) {
            LinearLayout itemTemplateTwoWidgetLin = (LinearLayout) view.findViewById(R.id.item_template_two_widget_lin);
            // Mid "43" gets no top padding and no top margin for the bottom row, while other mids
            // get 20 and 15. These values are passed to setPadding and setMargins without
            // conversion, so they are pixels.
            if (Common.getMid(getContext()).equals("43")) {
                itemTemplateTwoWidgetLin.setPadding(0, 0, 0, 20);
            } else {
                itemTemplateTwoWidgetLin.setPadding(0, 20, 0, 20);
            }
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (Common.getMid(getContext()).equals("43")) {
                lp.setMargins(0, 0, 0, 0);
            } else {
                lp.setMargins(0, 15, 0, 0);
            }
            bottom.setLayoutParams(lp);
        }
        addView(view);
    }

    /**
     * init can be called repeatedly because both rows are cleared first. A null array leaves the
     * rows empty and the layout's visibility unchanged.
     */
    public void init(JSONArray jsonArray, int isRightLine, int isBottomLine,
                     String backgroundColor, HomeWidgetUtil.IClickListener itemClickListener) {
        top.removeAllViews();
        bottom.removeAllViews();
        if (jsonArray != null) {
            HomeWidgetUtil.getInstance().setBackgroundColor(view, backgroundColor);
            for (int i = 0; i < jsonArray.length(); i++) {
                TemplateTwoItemWidget ttiw = new TemplateTwoItemWidget(context,
                        attrs);
                JSONObject jsonObjectItem = jsonArray.optJSONObject(i);
                // Icons are square at one eighth of Common.getWidth, and backgrounds are twice
                // that. For example, a width of 1080 gives 135 for icons and 270 for backgrounds.
                int imgW = Common.getWidth(context) / 8;
                int imgH = imgW;
                ttiw.setImage(jsonObjectItem.optString("url"), imgW, imgH);
                String urlBg = jsonObjectItem.optString("urlbg");
                if (!TextUtils.isEmpty(urlBg)) {
                    int imgBgW = imgW * 2;
                    int imgBgH = imgBgW;
                    ttiw.setImageBackground(urlBg, imgBgW, imgBgH);
                }
                String itemNameString = new LanguageControl(context)
                        .getStringInJSON(jsonObjectItem, "n", "n_en");
                ttiw.setText(itemNameString);
                // Each item takes a quarter of the screen width, so four fill one row; MATCH_PARENT
                // is passed for the height.
                ttiw.setViewSize(getItemWidth(), LayoutParams.MATCH_PARENT);
                // The item's "tc" color is used for both its line and its text.
                ttiw.setLineBackgroundColor(jsonObjectItem.optString("tc"));
                ttiw.setTextColor(jsonObjectItem.optString("tc"));
                // Only the value 1 shows a line. Any other value, including 0 from a missing key,
                // hides it.
                if (isRightLine == 1) {
                    ttiw.setDividingLineVisibility(VISIBLE);
                } else {
                    ttiw.setDividingLineVisibility(GONE);
                }
                if (isBottomLine == 1) {
                    ttiw.setLineVisibility(View.VISIBLE);
                } else {
                    ttiw.setLineVisibility(View.GONE);
                }
                ttiw.setClickListener(itemClickListener,
                        jsonObjectItem);
                // 前四个放第一行，其余放第二行
                if (i < 4) {
                    top.addView(ttiw);
                    top.setVisibility(View.VISIBLE);
                } else {
                    bottom.addView(ttiw);
                    bottom.setVisibility(View.VISIBLE);
                }
            }
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Integer division, so a width of 1080 gives 270 and a width of 1081 also gives 270.
     */
    private int getItemWidth() {
        return Common.getWidth(context) / 4;
    }
}
