/*
 * Shows a run of differently styled text segments, each as its own TextView appended in order to
 * an inflated container. Both setText overloads clear the container and rebuild it through
 * getTextView. They differ only in whether one text size serves every segment.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;

public class RichTextView extends LinearLayout {

    private Context context;

    private LinearLayout lin;

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.rich_text_view, null);
        lin = (LinearLayout) view.findViewById(R.id.rich_lin);

        addView(view);
    }

    public void setText(int textSize, String[] textStr, int[] color) {
        // When the arrays differ in length nothing happens, and the previous segments stay on
        // screen.
        if (color.length == textStr.length) {
            lin.removeAllViews();
            for (int i = 0; i < textStr.length; i++) {
                lin.addView(getTextView(textSize, textStr[i], color[i]));
            }
        }
    }

    private TextView getTextView(int textSize, String str, int color) {
        TextView text = new TextView(context);
        text.setText(str);
        text.setTextColor(context.getResources().getColor(color));
        // textSize is a dimension resource id. getDimension already returns pixels, so the size is
        // set in px units to avoid scaling it a second time.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(textSize));
        return text;
    }

    public void setText(String[] textStrs, int[] textSizes, int[] textColors) {
        if (textStrs.length == textSizes.length && textStrs.length == textColors.length) {
            lin.removeAllViews();
            for (int i = 0; i < textStrs.length; i++) {
                lin.addView(getTextView(textSizes[i], textStrs[i], textColors[i]));
            }
        }
    }

}
