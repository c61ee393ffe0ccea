/*
 * Lays out template items in two vertical columns inside a screen-wide row. init puts the first
 * segmentation items in the left column and the rest in the right. Each item's size and icon come
 * from that item's JSON fields, and a click listener is bound to each item.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.app.TjdycUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemplateOneWidget extends LinearLayout {
    /**
     * Static and public, so it is shared by every instance. It is read when the columns are built
     * and again when each item is made, so a change affects only widgets and items created
     * afterwards.
     */
    public static int spacing = 8;
    private Context context;
    private LinearLayout left;
    private LinearLayout right;
    private HomeWidgetUtil.IClickListener itemClickListener;
    private View view;
    private AttributeSet attrs;
    /**
     * Subtracted from the screen width before halving it in the item size calculation.
     */
    private int size = 6;

    public TemplateOneWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;
        view = LayoutInflater.from(context).inflate(R.layout.item_template_one_widget, null);
        left = (LinearLayout) view.findViewById(R.id.left);

        LinearLayout.LayoutParams leftLp = (LinearLayout.LayoutParams) left.getLayoutParams();
        // Each column gets half the spacing on its inner side, so with spacing 8 the outer margins
        // are 8 and the gap between columns is 4+4=8.
        leftLp.setMargins(spacing, spacing, spacing / 2, spacing);
        left.setLayoutParams(leftLp);

        right = (LinearLayout) view.findViewById(R.id.right);
        LinearLayout.LayoutParams rightLp = (LinearLayout.LayoutParams) right.getLayoutParams();
        rightLp.setMargins(spacing / 2, spacing, spacing, spacing);
        right.setLayoutParams(rightLp);
        // The layout was inflated with a null parent, so its size is set here explicitly to the
        // full screen width.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                Common.getWidth(context),
                LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        addView(view);
    }

    /**
     * Clears both columns and rebuilds them. For example, 5 items with segmentation 2 put items 0
     * and 1 on the left and items 2, 3 and 4 on the right. A null array keeps the old items and
     * the old listener. The listener is stored first because creatItem reads the field.
     */
    public void init(JSONArray jsonArray, int segmentation, HomeWidgetUtil.IClickListener itemClickListener) {
        if (jsonArray != null) {
            this.itemClickListener = itemClickListener;
            left.removeAllViews();
            right.removeAllViews();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                // A segmentation of 0 or less puts every item on the right, and one at least the
                // array length puts every item on the left.
                if (i <= segmentation - 1) {
                    left.addView(creatItem(i, jsonObject));
                } else {
                    right.addView(creatItem(i, jsonObject));
                }
            }
        }
    }

    public void removeLeftView() {
        left.removeAllViews();
        invalidate();
    }

    private TemplateOneItemWidget creatItem(int i, JSONObject jsonObject) {
        TemplateOneItemWidget item = new TemplateOneItemWidget(context, attrs);
        int imgLoc = jsonObject.optInt("imgloc");
        int w = 0, h = 0;
        // Icons are one-eighth of the screen width. For non-centered images, the mid check below
        // raises this to one-sixth: on a 1080-pixel screen that is 135 versus 180.
        if (imgLoc == 1) {
            w = Common.getWidth(context) / 8;
            h = Common.getWidth(context) / 8;
            item.setImageCenter();
        } else {
            w = Common.getWidth(context) / 8;
            h = Common.getWidth(context) / 8;
            if (TjdycUtil.isTjdycByMid(context) || Common.getMid(context).equals("52")) {
                w = Common.getWidth(context) / 6;
                h = Common.getWidth(context) / 6;
            }

            item.setImageRight();
        }

        Common.println("w:::::::::::" + w + ":h:" + h);

        item.setText(jsonObject.optString("n"));
        if (!jsonObject.isNull("subtitle") && !TextUtils.isEmpty("subtitle")) {
            item.setSmallText(jsonObject.optString("subtitle"));
        }
        item.setTextColor(jsonObject.optString("tc"));
        item.setBackgroundColor(jsonObject.optString("bgc"));
        item.setImage(jsonObject.optString("url"), w, h);
        // optDouble returns NaN for a missing key, and casting NaN to int gives 0, so an item
        // without "pw" or "ph" gets zero size.
        double proportionW = jsonObject.optDouble("pw");
        double proportionH = jsonObject.optDouble("ph");
        if (jsonObject.has("lineframe") && jsonObject.optInt("lineframe") == 1) {
            item.setLineFrameVisibility();
        }
        if (Common.getMid(context).equals("175")) {
            item.setTextMode(6, context.getResources().getDimension(R.dimen.size_16));
        }
        item.setViewSize(getItemWidth(proportionW), getItemHeight(proportionH));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getItemWidth(proportionW),
                getItemHeight(proportionH));
        // Only a bottom margin is set, so items in a column are stacked with a gap of spacing
        // between them.
        lp.setMargins(0, 0, 0, spacing);
        item.setLayoutParams(lp);
        item.setClickListener(itemClickListener, jsonObject);
        Common.println("creatItem:" + jsonObject + ":item:" + item);
        return item;
    }

    /**
     * The subtraction and halving are integer steps done before the multiply. For example, width
     * 1080 gives (1080-6)/2 = 537; pw 1.0 yields 537, and pw 0.5 yields 268.5, truncated to 268.
     */
    private int getItemWidth(double proportionW) {
        int width = (int) ((Common.getWidth(context) - size) / 2 * proportionW);
        return width;
    }

    private int getItemHeight(double proportionH) {
        int height = (int) ((Common.getWidth(context) - size) / 2 * proportionH);
        return height;
    }
}
