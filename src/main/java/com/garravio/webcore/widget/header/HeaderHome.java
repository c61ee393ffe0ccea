/*
 * Builds a title bar by inflating new_title_home once in the constructor, caching its child views
 * in fields and adding the inflated tree as this LinearLayout's child. The public methods then
 * read or change those cached views directly: text, images, colors, sizes, visibility, enabled
 * state and click listeners for a left area, a center title and logo, a right area and a small
 * right-hand header text. Several setters also hide a sibling, so the left text and left image
 * replace each other, as do the right text and right image, depending on which call came last.
 * setHeaderAlpha fades all parts at once.
 */
package com.garravio.webcore.widget.header;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.webcore.R;
import com.garravio.webcore.util.Common;

/**
 * 标题栏，包括左按钮、中标题、右标题栏,右按钮
 */
public class HeaderHome extends LinearLayout {
    /**
     * Used for resource lookups in the setters; the overloads that take their own Context
     * parameter use that one instead.
     */
    private Context context;
    /**
     * Root of the inflated layout; every view field below is found inside it.
     */
    private View viewHome;
    private TextView textHome;
    private TextView leftTextHome;
    private TextView rightTextHome;
    private TextView rightText1Home;
    private TextView leftText2Home;
    private ImageView leftImgHome;
    private ImageView rightImgHome;
    private ImageView centerLogoHome;
    /**
     * Containers for the right and left areas. Their visibility, enabled state and click listener
     * apply to the whole area, separately from any listeners set on the texts inside them.
     */
    private LinearLayout right_linHome;
    private LinearLayout left_linHome;
    private RelativeLayout headerBgHome;
    private View redLineHome;
    private TextView rightHeaderTextHome;


    public HeaderHome(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // With a null root, any layout_* attributes on the layout's root element are ignored, and
        // addView below gives it this LinearLayout's default layout params instead.
        viewHome = LayoutInflater.from(context).inflate(R.layout.new_title_home, null);

        textHome = (TextView) viewHome.findViewById(R.id.text);
        leftTextHome = (TextView) viewHome.findViewById(R.id.left_text);
        rightTextHome = (TextView) viewHome.findViewById(R.id.right_text);
        rightText1Home = (TextView) viewHome.findViewById(R.id.right_text1);
        leftText2Home = (TextView) viewHome.findViewById(R.id.left_text_2);
        leftImgHome = (ImageView) viewHome.findViewById(R.id.left_img);
        rightImgHome = (ImageView) viewHome.findViewById(R.id.right_img);
        centerLogoHome = (ImageView) viewHome.findViewById(R.id.center_logo);
        right_linHome = (LinearLayout) viewHome.findViewById(R.id.new_share);
        left_linHome = (LinearLayout) viewHome.findViewById(R.id.new_back);
        headerBgHome = (RelativeLayout) viewHome.findViewById(R.id.header_bg);
        // Passing null still marks the bar background clickable, so taps on empty parts of the bar
        // are consumed here instead of reaching views beneath it.
        headerBgHome.setOnClickListener(null);
        redLineHome = viewHome.findViewById(R.id.red_line);
        rightHeaderTextHome = (TextView) viewHome.findViewById(R.id.text_right_of_header);
        addView(viewHome);
    }

    public void setLineGone() {
        redLineHome.setVisibility(GONE);
    }

    /**
     * Shows the right area with both its text and its image. res is a string resource id and imgId
     * is a drawable resource id. The text is fixed at 13 sp in text_2c2c2c.
     */
    public void setPaiMai(int res,int imgId){
        right_linHome.setVisibility(View.VISIBLE);
        rightTextHome.setVisibility(View.VISIBLE);
        rightImgHome.setVisibility(View.VISIBLE);
        Drawable drawable = context.getResources().getDrawable(imgId);
        rightImgHome.setImageDrawable(drawable);
        rightTextHome.setText(context.getResources().getText(res));
        rightTextHome.setTextSize(13);
        rightTextHome.setTextColor(context.getResources().getColor(R.color.text_2c2c2c));
    }

    public void setLineHeight(int height) {
        // height is in pixels. The new params replace the line's old ones, so any margins or
        // weight it had from XML are dropped.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
        redLineHome.setLayoutParams(params);
    }

    public void setHeaderBackground(int res) {
        headerBgHome.setBackgroundResource(res);
    }

    public void setHeaderBackgroundColor(int color) {
        // color is a color resource id here, not an ARGB value. The String overload below parses a
        // literal such as "#FF0000" instead and throws IllegalArgumentException on text it cannot
        // parse.
        headerBgHome.setBackgroundColor(context.getResources().getColor(color));
    }

    public void setHeaderBackgroundColor(String color) {
        headerBgHome.setBackgroundColor(Color.parseColor(color));
    }

    public void setHeaderLineColor(int color) {
        redLineHome.setBackgroundColor(context.getResources().getColor(color));
    }

    public void setRightHeaderText(int text) {
        // A positive count is shown as its decimal text, so 3 becomes "3". Zero or a negative
        // number hides the view.
        if (text > 0) {
            rightHeaderTextHome.setVisibility(VISIBLE);
            rightHeaderTextHome.setText("" + text);
        } else {
            rightHeaderTextHome.setVisibility(GONE);
        }
    }

    @TargetApi(16)
    public void setRightHeaderText(String text, int size, int color, int drawable) {

        // A null or empty text hides the view and ignores the other three arguments.
        if (text != null && !TextUtils.isEmpty(text)) {
            rightHeaderTextHome.setVisibility(VISIBLE);
            rightHeaderTextHome.setText(text);
            Resources res = context.getResources();
            // A value of 0 means "keep the current value" for size, color and drawable alike. size
            // is a dimension resource id, and its pixel value is passed to setTextSize in px.
            if (size != 0) {
                rightHeaderTextHome.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(size));
            }
            if (color != 0) {
                rightHeaderTextHome.setTextColor(res.getColor(color));
            }
            if (drawable != 0) {
                // setBackground needs API 16, which the annotation on this method declares.
                rightHeaderTextHome.setBackground(res.getDrawable(drawable));
            }
        } else {
            rightHeaderTextHome.setVisibility(GONE);
        }

    }

    public void setHeaderText(String headerString) {
        textHome.setText(headerString);
    }

    public void setHeaderText(int strId) {
        textHome.setText(strId);
    }

    /**
     * The context parameter, not the field, resolves both the color id and the drawable id. The
     * drawable goes to the right of the title at its intrinsic size.
     */
    public void setHeaderText(Context context, String headerString, int color, int id) {
        textHome.setVisibility(VISIBLE);
        textHome.setText(headerString);
        Drawable drawable = context.getResources().getDrawable(id);
        textHome.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        textHome.setTextColor(context.getResources().getColor(color));
    }

    public void setHeaderTextSize(int textSizeUnit, float textSizeSize) {
        textHome.setTextSize(textSizeUnit, textSizeSize);
    }

    public void setHeaderTextCompoundDrawables(Context context, int id, int location) {
        Drawable drawable = context.getResources().getDrawable(id);
        // A location of 1 places the drawable left of the title. Every other value places it on
        // the right and also sets a 10 px gap; the left case leaves the gap as it was.
        if (location == 1) {
            textHome.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            textHome.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            textHome.setCompoundDrawablePadding(10);
        }

    }

    public void setHeaderTextClickListener(View.OnClickListener listener) {
        textHome.setOnClickListener(listener);
    }

    public void setHeaderText2ClickListener(View.OnClickListener listener) {
        leftText2Home.setOnClickListener(listener);
    }

    /**
     * Each setLeftText2 overload makes the second left text visible before setting its own mix of
     * text, padding, size, color and right-side drawable.
     */
    public void setLeftText2(String leftString) {
        leftText2Home.setVisibility(VISIBLE);
        leftText2Home.setText(leftString);
    }

    public void setLeftText2(Context context, String leftString, int resId) {
        leftText2Home.setVisibility(VISIBLE);
        leftText2Home.setText(leftString);
        // Padding is in pixels (10 left, 16 top, 0 right, 16 bottom) and replaces any padding from
        // XML.
        leftText2Home.setPadding(10, 16, 0, 16);
        Drawable drawable = context.getResources().getDrawable(resId);
        leftText2Home.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    public void setLeftText2(Context context, String leftString, int resId, int width, int height) {
        leftText2Home.setVisibility(VISIBLE);
        leftText2Home.setText(leftString);
        leftText2Home.setPadding(10, 16, 0, 16);
        Drawable drawable = context.getResources().getDrawable(resId);
        leftText2Home.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    public void setLeftText2Color(Context context, int color) {
        leftText2Home.setVisibility(VISIBLE);
        leftText2Home.setTextColor(context.getResources().getColor(color));
    }

    public void setLeftText2Img(Context context, int resId) {
        leftText2Home.setVisibility(View.VISIBLE);
        Drawable drawable = context.getResources().getDrawable(resId);
        leftText2Home.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    /**
     * Unlike the three-argument overload, this one takes a color resource id before the drawable
     * id and sets no padding.
     */
    public void setLeftText2(Context context, String leftString, int color, int resId) {
        leftText2Home.setVisibility(View.VISIBLE);
        leftText2Home.setText(leftString);
        Drawable drawable = context.getResources().getDrawable(resId);
        leftText2Home.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        leftText2Home.setTextColor(context.getResources().getColor(color));
    }

    public void setLeftText2(Context context, String leftString, int color, int resId, int textUnit, float textSizeSize) {
        leftText2Home.setVisibility(VISIBLE);
        leftText2Home.setText(leftString);
        Drawable drawable = context.getResources().getDrawable(resId);
        leftText2Home.setTextSize(textUnit, textSizeSize);
        leftText2Home.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        leftText2Home.setTextColor(context.getResources().getColor(color));
    }

    public void setLeftText2(Context context, String leftString, int color, int textUnit, float textSizeSize) {
        leftText2Home.setVisibility(VISIBLE);
        leftText2Home.setText(leftString);
        leftText2Home.setTextSize(textUnit, textSizeSize);
        leftText2Home.setTextColor(context.getResources().getColor(color));
    }

    public void setLeftText2(Context context, String leftString) {
        leftText2Home.setVisibility(VISIBLE);
        leftText2Home.setText(leftString);
        // Passing four nulls removes any compound drawable that an earlier call attached.
        leftText2Home.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    public String getHeaderText() {
        // Appending "" turns the CharSequence into a String, which keeps a styled title's
        // characters but drops its spans.
        return textHome.getText() + "";
    }

    /**
     * Hides the left image so the text takes its place. Unlike setLeftImg, this does not make the
     * left area visible.
     */
    public void setLeftText(String leftString) {
        leftImgHome.setVisibility(View.GONE);
        leftTextHome.setVisibility(View.VISIBLE);
        leftTextHome.setText(leftString);
    }

    public void setLeftImg(int resId) {
        left_linHome.setVisibility(View.VISIBLE);
        leftImgHome.setVisibility(View.VISIBLE);
        leftTextHome.setVisibility(View.GONE);
        leftImgHome.setImageResource(resId);
    }

    public void setLeftImg(int resId, int width, int high) {
        // width and high are in pixels, and the 15 px side margins are fixed. These LinearLayout
        // params replace the image's own, and unlike setLeftImg(int) this overload changes no
        // visibility.
        LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(width, high);
        lpp.setMargins(15, 0, 15, 0);
        leftImgHome.setLayoutParams(lpp);
        leftImgHome.setImageResource(resId);
    }

    public void setLeftImg(Bitmap Bitmap, int width, int high) {
        LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(width, high);
        lpp.setMargins(15, 0, 15, 0);
        leftImgHome.setLayoutParams(lpp);
        leftImgHome.setImageBitmap(Bitmap);
    }

    /**
     * Only swaps the bitmap; size and visibility stay as earlier calls left them.
     */
    public void setLeftImg(Bitmap Bitmap) {
        leftImgHome.setImageBitmap(Bitmap);
    }

    public void setCenterLogo(Bitmap Bitmap) {
        // This overload leaves the left image visible, while the other setCenterLogo overloads
        // hide it.
        centerLogoHome.setVisibility(VISIBLE);
        centerLogoHome.setImageBitmap(Bitmap);
    }

    public void setCenterLogo(Bitmap Bitmap, int width, int high) {
        leftImgHome.setVisibility(View.GONE);
        // The existing params are edited in place, so any RelativeLayout rules from XML are kept
        // and only the margins and size change.
        RelativeLayout.LayoutParams lpp = (RelativeLayout.LayoutParams) centerLogoHome.getLayoutParams();
        lpp.setMargins(15, 0, 15, 0);
        lpp.width = width;
        lpp.height = high;
        centerLogoHome.setVisibility(VISIBLE);
        centerLogoHome.setLayoutParams(lpp);
        centerLogoHome.setImageBitmap(Bitmap);
    }

    public void setCenterLogo(int resId, int width, int high) {
        leftImgHome.setVisibility(View.GONE);
        RelativeLayout.LayoutParams lpp = (RelativeLayout.LayoutParams) centerLogoHome.getLayoutParams();
        lpp.setMargins(15, 0, 15, 0);
        lpp.width = width;
        lpp.height = high;
        centerLogoHome.setVisibility(VISIBLE);
        centerLogoHome.setLayoutParams(lpp);
        centerLogoHome.setImageResource(resId);
    }

    public void setCenterLogo(int resId) {
        leftImgHome.setVisibility(View.GONE);
        centerLogoHome.setVisibility(VISIBLE);
        centerLogoHome.setImageResource(resId);
    }

    public ImageView getLeftImg() {
        return leftImgHome;
    }

    public ImageView getRightImg() {
        return rightImgHome;
    }

    public void setLeftDrawable(Drawable drawable) {
        leftImgHome.setImageDrawable(drawable);
    }

    /**
     * Switches the right area to text by showing the container and hiding the image.
     * rightText1Home is left as it was.
     */
    public void setRightText(String rightString) {
        right_linHome.setVisibility(View.VISIBLE);
        rightImgHome.setVisibility(View.GONE);
        rightTextHome.setVisibility(View.VISIBLE);
        rightTextHome.setText(rightString);
    }

    public void setRightText(int strId) {
        right_linHome.setVisibility(View.VISIBLE);
        rightImgHome.setVisibility(View.GONE);
        rightTextHome.setVisibility(View.VISIBLE);
        rightTextHome.setText(strId);
    }

    public void setRightTextSize(int textSizeUnit, float textSizeSize) {
        rightTextHome.setTextSize(textSizeUnit, textSizeSize);
    }

    public void setRightTextColor(int res) {
        rightTextHome.setTextColor(context.getResources().getColor(res));
    }

    public void setRightTextClickListener(View.OnClickListener listener) {
        rightTextHome.setOnClickListener(listener);
    }

    /**
     * Shows the extra right text without touching rightTextHome's visibility.
     */
    public void setRightText1(String rightString) {
        right_linHome.setVisibility(View.VISIBLE);
        rightImgHome.setVisibility(View.GONE);
        rightText1Home.setVisibility(View.VISIBLE);
        rightText1Home.setText(rightString);
    }

    public void setRightText1ClickListener(View.OnClickListener listener) {
        rightText1Home.setOnClickListener(listener);
    }

    /**
     * The first string goes to rightText1Home and the second to rightTextHome. The two-listener
     * overload below pairs its listeners the same way.
     */
    public void setRightText(String rightString1, String rightString2) {
        right_linHome.setVisibility(View.VISIBLE);
        rightImgHome.setVisibility(View.GONE);
        rightTextHome.setVisibility(View.VISIBLE);
        rightText1Home.setVisibility(View.VISIBLE);
        rightText1Home.setText(rightString1);
        rightTextHome.setText(rightString2);
    }

    public void setRightTextClickListener(View.OnClickListener listener1, View.OnClickListener listener2) {
        rightText1Home.setOnClickListener(listener1);
        rightTextHome.setOnClickListener(listener2);
    }

    /**
     * Hides rightTextHome but not rightText1Home, so text set with setRightText1 stays beside the
     * image.
     */
    public void setRightImg(int resId) {
        right_linHome.setVisibility(View.VISIBLE);
        rightImgHome.setVisibility(View.VISIBLE);
        rightTextHome.setVisibility(View.GONE);
        rightImgHome.setImageResource(resId);

    }

    public void setShareVisibity() {
        right_linHome.setVisibility(View.VISIBLE);
    }

    public void setRightClickListener(OnClickListener listener) {
        Common.println("setRightClickListener");
        right_linHome.setOnClickListener(listener);
    }

    public void setLeftClickListener(OnClickListener listener) {
        left_linHome.setOnClickListener(listener);
    }

    public void setCenterClickListener(OnClickListener listener) {
        centerLogoHome.setOnClickListener(listener);
    }

    /**
     * Only the container's enabled flag changes, and setEnabled does not pass down to children, so
     * a listener set directly on rightTextHome still fires. The color change gives the visual cue.
     */
    public void setRightEnabled(boolean enabled) {
        if (enabled) {
            rightTextHome.setTextColor(context.getResources().getColor(R.color.header_right_text));
        } else {
            rightTextHome.setTextColor(context.getResources().getColor(R.color.header_click_close));
        }
        right_linHome.setEnabled(enabled);
    }

    /**
     * Same as setRightEnabled, applied to the left text and the left container.
     */
    public void setLeftEnabled(boolean enabled) {
        if (enabled) {
            leftTextHome.setTextColor(context.getResources().getColor(R.color.header_right_text));
        } else {
            leftTextHome.setTextColor(context.getResources().getColor(R.color.header_click_close));
        }
        left_linHome.setEnabled(enabled);
    }

    public void setRightVisibility(int visibility) {
        right_linHome.setVisibility(visibility);
        Common.println("==================== right_lin.getVisibility(): " + right_linHome.getVisibility());
    }

    public void setLeftVisibility(int visibility) {
        left_linHome.setVisibility(visibility);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setHeaderAlpha(int alpha) {
        // alpha runs from 0 (fully transparent) to 255 (opaque) and replaces the current alpha
        // rather than multiplying it, so calling with 128 and then 255 restores full opacity.
        // withAlpha applies it to every state of each text color list.
        textHome.setTextColor(textHome.getTextColors().withAlpha(alpha));
        leftTextHome.setTextColor(leftTextHome.getTextColors().withAlpha(alpha));
        rightTextHome.setTextColor(rightTextHome.getTextColors().withAlpha(alpha));
        rightText1Home.setTextColor(rightText1Home.getTextColors().withAlpha(alpha));
        leftText2Home.setTextColor(leftText2Home.getTextColors().withAlpha(alpha));
        leftImgHome.setImageAlpha(alpha);
        rightImgHome.setImageAlpha(alpha);
        centerLogoHome.setImageAlpha(alpha);
        // Views without a background are skipped, because getBackground returns null for them.
        if (right_linHome.getBackground() != null) {
            right_linHome.getBackground().setAlpha(alpha);
        }
        if (left_linHome.getBackground() != null) {
            left_linHome.getBackground().setAlpha(alpha);
        }
        if (headerBgHome.getBackground() != null) {
            headerBgHome.getBackground().setAlpha(alpha);
        }
        if (redLineHome.getBackground() != null) {
            redLineHome.getBackground().setAlpha(alpha);
        }
        rightHeaderTextHome.setTextColor(rightHeaderTextHome.getTextColors().withAlpha(alpha));
    }
}
