/*
 * One tile of template one: it wraps an inflated layout with a title, an optional subtitle, a
 * network image and an optional frame line. Its setters mostly forward to HomeWidgetUtil and act
 * on the inner view or its children, and callers apply only the ones they need. The id, the string
 * background colour, the size and the click listener all go to the inner view, not to this outer
 * layout.
 */
package com.garravio.brinotra.widget.home;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONObject;

/**
 * 模板一item对应的控件
 */
@SuppressWarnings("deprecation")
public class TemplateOneItemWidget extends LinearLayout {
    private Context context;
    private TextView text, smallText;
    private NetworkImageView img;
    private LinearLayout itemImgLin;
    private View view;
    private RelativeLayout lineFrame;
    /**
     * One loader per tile, shared by both setImage overloads.
     */
    private ImageLoader mImageLoader;//图片加载

    public TemplateOneItemWidget(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.item_template_one_item_widget, null);
        text = (TextView) view.findViewById(R.id.item_text);
        smallText = (TextView) view.findViewById(R.id.item_small_text);
        img = (NetworkImageView) view.findViewById(R.id.item_img);
        itemImgLin = (LinearLayout) view.findViewById(R.id.item_img_lin);
        lineFrame = (RelativeLayout) view.findViewById(R.id.line_frame);
        // The inner view fills this layout, so the size given to it through setViewSize governs
        // the tile.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
        mImageLoader = new DownImage(context).getImageLoader();
        addView(view);
    }

    @Override
    public void setId(int id){
        HomeWidgetUtil.getInstance().setId(view, id);
    }

    public void setText(String name){
        HomeWidgetUtil.getInstance().setText(text, name);
    }

    /**
     * magin, in dp, is converted through Common.dip2px and used for the left and top margins only.
     * size is applied as raw pixels because of COMPLEX_UNIT_PX. The new params replace any earlier
     * ones on the title.
     */
    public void setTextMode(int magin, float size){
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	params.setMargins(Common.dip2px(context, magin), Common.dip2px(context, magin), 0, 0);
    	text.setLayoutParams(params);
    	text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setSmallText(String name){
        // The subtitle becomes visible whenever text is set; nothing in this class hides it again.
        smallText.setVisibility(View.VISIBLE);
        HomeWidgetUtil.getInstance().setText(smallText, name);
    }

    public void setTextColor(String color){
        HomeWidgetUtil.getInstance().setTextColor(text, color);
    }

    /**
     * This overloads rather than overrides setBackgroundColor, because it takes a String. The
     * inherited int version still colours the outer layout.
     */
    public void setBackgroundColor(String color){
        HomeWidgetUtil.getInstance().setBackgroundColor(view, color);
    }

    /**
     * Sized variant; the other overload leaves the size choice to HomeWidgetUtil.
     */
    public void setImage(String url, int width, int height){
        HomeWidgetUtil.getInstance().setImage(context, mImageLoader, img, url, width, height);
    }

    /**
     * Shows the frame line; nothing in this class hides it again.
     */
    public void setLineFrameVisibility(){
    	lineFrame.setVisibility(View.VISIBLE);
    }

    public void setImage(String url){
        HomeWidgetUtil.getInstance().setImage(context, mImageLoader, img, url);
    }

    public void setViewSize(int width, int height){
        HomeWidgetUtil.getInstance().setViewSize(view, width, height);
    }

    public void setImageCenter(){
    	// The image container's params are replaced wholesale, so the rules from an earlier
    	// setImageRight are dropped and the last call wins. The container's parent must be a
    	// RelativeLayout for these rules to apply.
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		itemImgLin.setLayoutParams(params);
    }

    public void setImageRight(){
    	// Pins the image container to the bottom-right corner, replacing any centring set earlier.
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		itemImgLin.setLayoutParams(params);
    }

    public void setClickListener(HomeWidgetUtil.IClickListener itemClickListener, JSONObject jsonObject){
        // The listener goes on the inner view and reports the given JSON entry when tapped.
        HomeWidgetUtil.getInstance().setClickListener(view, itemClickListener, jsonObject);
    }
}
