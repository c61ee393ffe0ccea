/*
 * Draws a horizontal bar whose inner fill is sized by the ratio of stock to total, with an
 * optional caption. Every init variant sizes the outer bar first and then the fill inside it. The
 * variants differ in how colours are given (a colour string, colour resource ids, or drawable
 * resource ids), in how a zero stock is sized, and in whether the caption shows. Each call
 * replaces the layout params set by the previous one.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

public class ProgressView extends LinearLayout {

    private static final String TAG = "ProgressView";

    private Context context;
    private View view;
    private LinearLayout progress;
    private LinearLayout progressItem;
    private TextView progressText;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.progress_view, null);
        progress = (LinearLayout) view.findViewById(R.id.progress);
        progressItem = (LinearLayout) view.findViewById(R.id.progress_item);
        progressText = (TextView) view.findViewById(R.id.progress_text_view);
        addView(view);
    }

    /**
     * itemColor is a colour string read by Color.parseColor, and it paints both the bar and the
     * fill.
     */
    public void init(String itemColor, float stock, float total, int brinotraPixelToDipWidth, int height) {
        progress.setBackgroundColor(Color.parseColor(itemColor));
        progressItem.setBackgroundColor(Color.parseColor(itemColor));
        LinearLayout.LayoutParams lpProgress = new LinearLayout.LayoutParams(brinotraPixelToDipWidth, height);
        progress.setLayoutParams(lpProgress);
        FrameLayout.LayoutParams lp;
        if (stock == 0) {
            lp = new FrameLayout.LayoutParams(brinotraPixelToDipWidth, height);
            progressItem.setLayoutParams(lp);
        } else {
            // The fill width scales the full width by the ratio. For example, stock 3, total 10
            // and width 200 give 60 pixels after the int cast truncates.
            float width = stock / total * brinotraPixelToDipWidth;
            lp = new FrameLayout.LayoutParams((int) width, height);
            progressItem.setLayoutParams(lp);
        }
        progressText.setVisibility(GONE);
    }

    /**
     * bgColor and itemColor are colour resource ids resolved through the context. The caption is
     * shown only for non-null, non-empty text, and is otherwise hidden.
     */
    public void init(int bgColor, int itemColor, float stock, float total, int brinotraPixelToDipWidth, int height, String text) {
        progress.setBackgroundColor(context.getResources().getColor(bgColor));
        progressItem.setBackgroundColor(context.getResources().getColor(itemColor));
        LinearLayout.LayoutParams lpProgress = new LinearLayout.LayoutParams(brinotraPixelToDipWidth, height);
        progress.setLayoutParams(lpProgress);
        FrameLayout.LayoutParams lp;
        if (stock == 0) {
            lp = new FrameLayout.LayoutParams(brinotraPixelToDipWidth, height);
            progressItem.setLayoutParams(lp);
        } else {
            float width = stock / total * brinotraPixelToDipWidth;
            lp = new FrameLayout.LayoutParams((int) width, height);
            progressItem.setLayoutParams(lp);
        }
        if (text == null || text.equals("")) {
            progressText.setVisibility(GONE);
        } else {
            progressText.setText(text);
            progressText.setVisibility(VISIBLE);
        }
    }

    /**
     * Same as the resource-id variant without a caption, except that zero stock gives the fill a
     * width of 0.
     */
    public void init(int bgColor, int itemColor, float stock, float total, int brinotraPixelToDipWidth, int height) {
        progress.setBackgroundColor(context.getResources().getColor(bgColor));
        progressItem.setBackgroundColor(context.getResources().getColor(itemColor));
        LinearLayout.LayoutParams lpProgress = new LinearLayout.LayoutParams(brinotraPixelToDipWidth, height);
        progress.setLayoutParams(lpProgress);
        FrameLayout.LayoutParams lp;
        if (stock == 0) {
            lp = new FrameLayout.LayoutParams(0, height);
            progressItem.setLayoutParams(lp);
        } else {
            float width = stock / total * brinotraPixelToDipWidth;
            lp = new FrameLayout.LayoutParams((int) width, height);
            progressItem.setLayoutParams(lp);
        }
        progressText.setVisibility(GONE);
    }

    public void initWithDrawable(int bgColor, int itemColor, int _stock, int _total, int brinotraPixelToDipWidth, int height) {
        // float operands so the ratio is not truncated by integer division
        float stock = _stock;
        float total = _total;

        // Here the two ids name drawable resources, loaded with getDrawable and set as backgrounds
        // rather than flat colours.
        progress.setBackground(context.getResources().getDrawable(bgColor));
        progressItem.setBackground(context.getResources().getDrawable(itemColor));

        LinearLayout.LayoutParams lp;

        // MATCH_PARENT is passed through for the outer bar; the partial branch then sizes the
        // item from the bar's laid-out width.
        if (brinotraPixelToDipWidth == LinearLayout.LayoutParams.MATCH_PARENT) {
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        } else {
            lp = new LinearLayout.LayoutParams(brinotraPixelToDipWidth, height);
        }
        progress.setLayoutParams(lp);
        // Stock at or above total fills the bar with MATCH_PARENT, so the fill never exceeds the
        // bar; for example, stock 12 of total 10 still shows full.
        if (stock >= total) {
            FrameLayout.LayoutParams lpItem = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
            progressItem.setLayoutParams(lpItem);
        } else if (stock == 0) {
            FrameLayout.LayoutParams lpItem = new FrameLayout.LayoutParams(0, height);
            progressItem.setLayoutParams(lpItem);
        } else {
            // With MATCH_PARENT (-1) as the width, this interim value is the ratio times -1. For
            // example, 0.3 gives -0.3, which casts to 0, so the fill starts empty until the layout
            // listener below resizes it.
            float width = (stock / total * brinotraPixelToDipWidth);
            Common.println("======================== " + stock);
            Common.println("======================== " + total);
            Common.println("======================== " + (int) width);
            FrameLayout.LayoutParams lpItem = new FrameLayout.LayoutParams((int) width, height);
            progressItem.setLayoutParams(lpItem);
            if (brinotraPixelToDipWidth == LinearLayout.LayoutParams.MATCH_PARENT) {
                final float ratio = stock / total;
                final int itemHeight = height;
                progress.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                            int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // The listener removes itself on its first layout pass, so the fill is
                        // sized once; for example, a bar laid out 400 pixels wide at ratio 0.3
                        // gets a 120-pixel fill. Later width changes do not resize it.
                        v.removeOnLayoutChangeListener(this);
                        progressItem.setLayoutParams(new FrameLayout.LayoutParams((int) (ratio * (right - left)), itemHeight));
                    }
                });
            }
        }
        progressText.setVisibility(GONE);
    }

}
