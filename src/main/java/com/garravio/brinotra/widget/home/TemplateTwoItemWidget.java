/*
 * Wraps one inflated template item made of an image, an optional background image, a text and two
 * lines. Each setter passes the inner view to HomeWidgetUtil's shared instance, which applies the
 * color, text, image, size or click listener. A few mids get a different image padding or text
 * size at construction.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONObject;

public class TemplateTwoItemWidget extends LinearLayout {

    private View view;
    private Context context;
    private TextView text;
    private NetworkImageView img;
    private LinearLayout dividingLine;
    private LinearLayout line;
    private ImageLoader mImageLoader;
    private NetworkImageView imgBg;

    public TemplateTwoItemWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.item_template_two_item_widget, null);

        img = (NetworkImageView) view.findViewById(R.id.img);
        // These paddings are raw pixel values, not scaled for screen density.
        if (Common.getMid(getContext()).equals("43")) {
            img.setPadding(0, 20, 0, 0);
        }

        if (Common.getMid(getContext()).equals("188")) {
            img.setPadding(0, 14, 0, 0);
        }
        text = (TextView) view.findViewById(R.id.text);
        dividingLine = (LinearLayout) view.findViewById(R.id.dividing_line);
        line = (LinearLayout) view.findViewById(R.id.line);
        imgBg = (NetworkImageView) view.findViewById(R.id.img_bg);
        if (Common.getMid(getContext()).equals("115")) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.size_10));
        }
        // The inner view fills this layout, so sizing, coloring and clicks on it cover the whole
        // item.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
        // Each item obtains its image loader through its own new DownImage.
        mImageLoader = new DownImage(context).getImageLoader();
        addView(view);
    }

    public void setImage(int resId) {
        HomeWidgetUtil.getInstance().setImage(context, img, resId);
    }

    /**
     * Loads from a URL at the given target size; the int overload uses a local resource instead.
     */
    public void setImage(String url, int width, int height) {
        HomeWidgetUtil.getInstance().setImage(context, mImageLoader, img, url, width, height);
    }

    /**
     * The background image is made visible on every call before loading, so it shows even when the
     * layout hides it.
     */
    public void setImageBackground(String url, int width, int height) {
        imgBg.setVisibility(View.VISIBLE);
        HomeWidgetUtil.getInstance().setImage(context, mImageLoader, imgBg, url, width, height);
    }

    public void setText(String textStr) {
        HomeWidgetUtil.getInstance().setText(text, textStr);
    }

    public void setTextColor(String color) {
        HomeWidgetUtil.getInstance().setTextColor(text, color);
    }

    public void setLineBackgroundColor(String color) {
        HomeWidgetUtil.getInstance().setBackgroundColor(line, color);
    }

    /**
     * This takes a String, so it is an overload and not an override of
     * View.setBackgroundColor(int); it colors the inner view, not this layout.
     */
    public void setBackgroundColor(String color) {
        HomeWidgetUtil.getInstance().setBackgroundColor(view, color);
    }

    public void setLineVisibility(int visibility) {
        line.setVisibility(visibility);
    }

    public void setDividingLineVisibility(int visibility) {
        dividingLine.setVisibility(visibility);
    }

    public void setClickListener(HomeWidgetUtil.IClickListener itemClickListener, JSONObject jsonObject) {
        HomeWidgetUtil.getInstance().setClickListener(view, itemClickListener, jsonObject);
    }

    /**
     * Resizes the inner view; this layout's own layout params are left as the parent set them.
     */
    public void setViewSize(int width, int height) {
        HomeWidgetUtil.getInstance().setViewSize(view, width, height);
    }
}
