/*
 * One image tile of the activity widget. It inflates a layout holding a NetworkImageView, takes an
 * image loader from DownImage, and hands image loading and click wiring to the shared
 * HomeWidgetUtil instance. setImage and setClickListener can be called in either order after
 * construction.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONObject;

public class ActivityTwoModelItemWidget extends LinearLayout {

    private Context context;
    private NetworkImageView img;
    private View view;

    private ImageLoader mImageLoader;

    public ActivityTwoModelItemWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        view = LayoutInflater.from(context).inflate(R.layout.activity_widget_item,
                null);
        img = (NetworkImageView)view.findViewById(R.id.net);

        // The loader is created once per tile and reused by every setImage call.
        mImageLoader = new DownImage(context).getImageLoader();

        this.addView(view);
    }

    public void setImage(final String url, int w, int h) {
        HomeWidgetUtil.getInstance().setImage(context, mImageLoader, img,
                url, w, h);
    }

    public void setClickListener(final HomeWidgetUtil.IClickListener itemClickListener,
                                 final JSONObject jsonObject) {
        // The click is attached to the whole inflated item, not just the image, so a tap anywhere
        // on the tile reports jsonObject.
        HomeWidgetUtil.getInstance().setClickListener(view, itemClickListener, jsonObject);
    }
}
