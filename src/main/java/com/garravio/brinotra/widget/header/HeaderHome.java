/*
 * Builds a reusable title bar by inflating one header layout into this LinearLayout and keeping
 * references to its child views, which the setters then fill. The bar has a centre title and an
 * optional centre logo. A left group holds an image and two texts, and a right group holds an
 * image and two texts, each group inside its own clickable container. There is also an extra text
 * at the right of the header, a background and a divider line. Most setters also switch visibility
 * as they fill content, so the last call for a slot decides what shows: setRightText hides the
 * image that setRightImg showed. The class keeps no state beyond the context and these view
 * references.
 */
package com.garravio.brinotra.widget.header;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

public class HeaderHome extends LinearLayout   {
    private Context context ;
    private View viewHome;
    private TextView textHome;
    private TextView leftTextHome;
    private TextView rightTextHome;
    private TextView rightText1Home;
    private TextView leftText2Home;
    private ImageView leftImgHome;
    private ImageView rightImgHome;
    private ImageView centerLogoHome;
    private LinearLayout right_linHome ;
    private LinearLayout left_linHome ;
    private RelativeLayout headerBgHome ;
    private View redLineHome;
    private TextView rightHeaderTextHome ;
    /**
     * Inflates with a null parent, so layout params on the inflated root are dropped and it is
     * added with this LinearLayout's defaults. Every findViewById below must match an id in that
     * layout, or the later setters fail with a NullPointerException.
     */
    public HeaderHome(Context context , AttributeSet attrs) {
        super(context, attrs);
        this.context = context ;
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
        left_linHome = (LinearLayout) viewHome.findViewById(R.id.new_back) ;

        headerBgHome = (RelativeLayout) viewHome.findViewById(R.id.header_bg) ;
        // A null listener still marks the background clickable, so taps on empty header area are
        // consumed instead of reaching views behind the header.
        headerBgHome.setOnClickListener(null);
        redLineHome = (View) viewHome.findViewById(R.id.red_line) ;
        rightHeaderTextHome = (TextView) viewHome.findViewById(R.id.text_right_of_header) ;
        addView(viewHome);
    }
    public void setLineGone() {
        redLineHome.setVisibility(GONE) ;
    }

    /**
     * Shows the right container with both its image and its text, unlike setRightText and
     * setRightImg, which each hide the other. res is a string resource id and imgId a drawable id;
     * the text is fixed at 13 scaled pixels in the dark text colour.
     */
    public void setPaiMai(int res, int imgId) {
        right_linHome.setVisibility(View.VISIBLE);
        rightTextHome.setVisibility(View.VISIBLE);
        rightImgHome.setVisibility(View.VISIBLE);
        Drawable drawable = context.getResources().getDrawable(imgId);
        rightImgHome.setImageDrawable(drawable);
        rightTextHome.setText(context.getResources().getText(res));
        rightTextHome.setTextSize(13.0f);
        rightTextHome.setTextColor(context.getResources().getColor(R.color.text_2c2c2c));
    }

    /**
     * height is in pixels; the divider's layout params are replaced, so any margins it had are
     * lost.
     */
    public void setLineHeight (int height) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height) ;
        redLineHome.setLayoutParams(layoutParams);

    }

    public void setHeaderBackground (int res) {
        headerBgHome.setBackgroundResource(res);
    }

    /**
     * color is a colour resource id resolved here. The String overload takes a literal such as
     * "#FF0000" instead, and Color.parseColor throws IllegalArgumentException on a string it
     * cannot parse.
     */
    public void setHeaderBackgroundColor (int color) {
        headerBgHome.setBackgroundColor(context.getResources().getColor(color));
    }

    public void setHeaderBackgroundColor (String color) {
        headerBgHome.setBackgroundColor(Color.parseColor(color));
    }

    public void setHeaderLineColor (int color) {
        redLineHome.setBackgroundColor(context.getResources().getColor(color));
    }
    /**
     * Shows the number itself, not a string resource: 5 becomes "5" through the concatenation,
     * while 0 or any negative value hides the view.
     */
    public void setRightHeaderText (int text) {
        if (text > 0) {
            rightHeaderTextHome.setVisibility(View.VISIBLE);
            rightHeaderTextHome.setText(text + "");
        } else {
            rightHeaderTextHome.setVisibility(View.GONE);
        }
    }
    /**
     * size, color and drawable are resource ids, and 0 for any of them leaves that attribute as it
     * was. A null or empty text hides the view and ignores the other arguments.
     */
    public void setRightHeaderText (String text , int size , int color, int drawable) {
        if (text != null && !TextUtils.isEmpty(text)) {
            rightHeaderTextHome.setVisibility(View.VISIBLE);
            rightHeaderTextHome.setText(text);
            Resources resources = context.getResources() ;
            if (size != 0 ) {
                // getDimension returns pixels, so the size is applied in pixel units.
                rightHeaderTextHome.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(size));
            }
            if (color != 0) {
                rightHeaderTextHome.setTextColor(resources.getColor(color));
            }
            if (drawable != 0) {
                rightHeaderTextHome.setBackground(resources.getDrawable(drawable));
            }
        } else {
            rightHeaderTextHome.setVisibility(View.GONE);
        }

    }

    public void setHeaderText(String headerString) {
        textHome.setText(headerString);
    }

    public void setHeaderText(int strId) {
        textHome.setText(strId);
    }

    /**
     * Makes the title visible and places the drawable at its right edge. color and id are resource
     * ids, looked up through the passed context rather than the stored one.
     */
    public void setHeaderText(Context context,String headerString,int color, int id) {
        textHome.setVisibility(VISIBLE);
        textHome.setText(headerString);
        Drawable drawable = context.getResources().getDrawable(id);
        textHome.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        textHome.setTextColor(context.getResources().getColor(color));
    }

    public void setHeaderTextSize(int unit,float size){
        textHome.setTextSize(unit,size);
    }

    /**
     * direction 1 puts the icon left of the title with no added padding; any other value puts it
     * on the right with a 10-pixel gap.
     */
    public void setHeaderTextCompoundDrawables(Context context,int id ,int direction){
        Drawable drawable = context.getResources().getDrawable(id);
        if(direction==1){
            textHome.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }else{
            textHome.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            textHome.setCompoundDrawablePadding(10);
        }
    }

    public void setHeaderTextClickListener(View.OnClickListener listener){
        textHome.setOnClickListener(listener);
    }
    /**
     * Each setLeftText2 variant forces the second left text visible. The four-argument form adds
     * both the right-hand icon and the colour, while the two-argument Context form clears any icon
     * a previous call set.
     */
    public void setLeftText2(String leftString) {
        leftText2Home.setVisibility(View.VISIBLE);
        leftText2Home.setText(leftString);
    }

    public void setLeftText2(Context context,String leftString, int id) {
        leftText2Home.setVisibility(View.VISIBLE);
        leftText2Home.setText(leftString);
        Drawable drawable = context.getResources().getDrawable(id);
        leftText2Home.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    public void setLeftText2Color(Context context ,int color) {
        leftText2Home.setVisibility(View.VISIBLE);
        leftText2Home.setTextColor(context.getResources().getColor(color));
    }

    public void setLeftText2(Context context, String leftString, int color, int id) {
        leftText2Home.setVisibility(View.VISIBLE);
        leftText2Home.setText(leftString);
        Drawable drawable = context.getResources().getDrawable(id);
        leftText2Home.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        leftText2Home.setTextColor(context.getResources().getColor(color));
    }

    public void setLeftText2(Context context, String leftString) {
        leftText2Home.setVisibility(View.VISIBLE);
        leftText2Home.setText(leftString);
        leftText2Home.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    /**
     * Appending an empty string turns the CharSequence into a String, so any styling spans are
     * lost.
     */
    public String getHeaderText() {
        return textHome.getText() + "";
    }

    /**
     * Left text and left image share this slot, so the image is hidden here. The setLeftImg
     * methods change only the image's content and size, not its visibility.
     */
    public void setLeftText(String leftString) {
        leftImgHome.setVisibility(GONE);
        leftTextHome.setVisibility(View.VISIBLE);
        leftTextHome.setText(leftString);
    }

    public void setLeftImg(int resId) {
        leftImgHome.setImageResource(resId);
    }

    /**
     * Replaces the image's layout params with LinearLayout params of width by high pixels and
     * 15-pixel side margins; the Bitmap overload does the same.
     */
    public void setLeftImg(int resId, int width, int high) {
        LayoutParams lpp = new LayoutParams(width, high);
        lpp.setMargins(15,0, 15,0);
        leftImgHome.setLayoutParams(lpp);
        leftImgHome.setImageResource(resId);
    }

    public void setLeftImg(Bitmap bitmap, int width, int high) {
        LayoutParams lpp = new LayoutParams(width, high);
        lpp.setMargins(15,0, 15,0);
        leftImgHome.setLayoutParams(lpp);
        leftImgHome.setImageBitmap(bitmap);
    }

    public void setLeftImg(Bitmap bitmap) {
        leftImgHome.setImageBitmap(bitmap);
    }

    /**
     * Unlike the sized overloads and setCenterLogo(int), this overload leaves the left image
     * visible.
     */
    public void setCenterLogo(Bitmap bitmap) {

        centerLogoHome.setVisibility(VISIBLE);
        centerLogoHome.setImageBitmap(bitmap);
    }

    /**
     * Edits the logo's existing params in place, so its parent must supply RelativeLayout params
     * or the cast throws. Setting the params back triggers a new layout at the given pixel size
     * with 15-pixel side margins.
     */
    public void  setCenterLogo(Bitmap bitmap,int width,int height){
        leftImgHome.setVisibility(GONE);
        RelativeLayout.LayoutParams lpp = (RelativeLayout.LayoutParams)centerLogoHome.getLayoutParams();
        lpp.setMargins(15,0, 15,0);
        lpp.width=width;
        lpp.height=height;
        centerLogoHome.setVisibility(VISIBLE);
        centerLogoHome.setLayoutParams(lpp);
        centerLogoHome.setImageBitmap(bitmap);
    }

    public void setCenterLogo(int resId,int width,int height) {
        leftImgHome.setVisibility(GONE);
        RelativeLayout.LayoutParams lpp = (RelativeLayout.LayoutParams)centerLogoHome.getLayoutParams();
        lpp.setMargins(15,0, 15,0);
        lpp.width=width;
        lpp.height=height;
        centerLogoHome.setVisibility(VISIBLE);
        centerLogoHome.setLayoutParams(lpp);
        centerLogoHome.setImageResource(resId);
    }

    public void setCenterLogo(int resId) {
        leftImgHome.setVisibility(GONE);
        centerLogoHome.setVisibility(VISIBLE);
        centerLogoHome.setImageResource(resId);
    }

    public ImageView getLeftImg() {
        return leftImgHome;
    }

    public void setLeftDrawable(Drawable drawable) {
        leftImgHome.setImageDrawable(drawable);
    }

    /**
     * Text and image are exclusive in this path: the right image is hidden. A call made after
     * setRightImg therefore replaces the icon with text.
     */
    public void setRightText(String rightString) {
        right_linHome.setVisibility(View.VISIBLE);
        rightImgHome.setVisibility(GONE);
        rightTextHome.setVisibility(View.VISIBLE);
        rightTextHome.setText(rightString);
    }

    public void setRightText(int strId) {
        right_linHome.setVisibility(View.VISIBLE);
        rightImgHome.setVisibility(GONE);
        rightTextHome.setVisibility(View.VISIBLE);
        rightTextHome.setText(strId);
    }

    public void setRightTextSize(int unit,float size){
        rightTextHome.setTextSize(unit,size);
    }

    public void setRightTextColor(int res){
        rightTextHome.setTextColor(context.getResources().getColor(res));
    }

    public void setRightTextClickListener(View.OnClickListener listener){
        rightTextHome.setOnClickListener(listener);
    }

    public void setRightText1(String rightString) {
        right_linHome.setVisibility(View.VISIBLE);
        rightImgHome.setVisibility(GONE);
        rightText1Home.setVisibility(View.VISIBLE);
        rightText1Home.setText(rightString);
    }

    public void setRightText1ClickListener(View.OnClickListener listener){
        rightText1Home.setOnClickListener(listener);
    }

    /**
     * rightString and listener1 belong to rightText1Home, while rightString2 and listener2 belong
     * to rightTextHome, so the argument order is crossed relative to the field names.
     */
    public void setRightText(String rightString, String rightString2) {
        right_linHome.setVisibility(View.VISIBLE);
        rightImgHome.setVisibility(GONE);
        rightTextHome.setVisibility(View.VISIBLE);
        rightText1Home.setVisibility(View.VISIBLE);
        rightText1Home.setText(rightString);
        rightTextHome.setText(rightString2);
    }

    public void setRightTextClickListener(View.OnClickListener listener1, View.OnClickListener listener2){
        rightText1Home.setOnClickListener(listener1);
        rightTextHome.setOnClickListener(listener2);
    }

    public void setRightImg(int resId) {
        right_linHome.setVisibility(View.VISIBLE);
        rightImgHome.setVisibility(View.VISIBLE);
        rightTextHome.setVisibility(GONE);
        rightImgHome.setImageResource(resId);
    }

    public void setShareVisibity() {
        right_linHome.setVisibility(View.VISIBLE);
    }

    /**
     * The listener sits on the whole right container, so it fires for taps on the image or texts
     * unless one of them has its own click listener, which then takes the tap.
     */
    public void setRightClickListener(View.OnClickListener listener) {
        Common.println("setRightClickListener");
        right_linHome.setOnClickListener(listener);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        left_linHome.setOnClickListener(listener);
    }

    /**
     * Disabling dims only the right text's colour and disables the container. The container's
     * listener then gets no clicks, but a listener set directly on the text still fires.
     */
    public void setRightEnabled(boolean isEnabled) {
        if(isEnabled){
            rightTextHome.setTextColor(context.getResources().getColor(R.color.header_right_text));
        }else{
            rightTextHome.setTextColor(context.getResources().getColor(R.color.header_click_close));
        }
        right_linHome.setEnabled(isEnabled);

    }

    public void setLeftEnabled(boolean isEnabled){
        if(isEnabled){
            leftTextHome.setTextColor(context.getResources().getColor(R.color.header_right_text));
        }else{
            leftTextHome.setTextColor(context.getResources().getColor(R.color.header_click_close));
        }
        left_linHome.setEnabled(isEnabled);
    }

    /**
     * visibility is View.VISIBLE, INVISIBLE or GONE, applied to the whole right group.
     */
    public void setRightVisibility(int visibility) {
        right_linHome.setVisibility(visibility);
        Common.println("==================== right_lin.getVisibility(): "+right_linHome.getVisibility());
    }

    public void setLeftVisibility(int visibility){
        left_linHome.setVisibility(visibility);
    }

    /**
     * alpha runs from 0 (transparent) to 255 (opaque); 128, for example, makes every part about
     * half transparent. Text colours get their alpha replaced rather than multiplied, so a later
     * call with 255 restores opaque colours. Backgrounds are null-checked because a view may have
     * none, and the alpha is set on the background drawable itself.
     */
    public void setHeaderAlpha(int alpha){
        textHome.setTextColor(textHome.getTextColors().withAlpha(alpha));
        leftTextHome.setTextColor(leftTextHome.getTextColors().withAlpha(alpha));
        rightTextHome.setTextColor(rightTextHome.getTextColors().withAlpha(alpha));
        rightText1Home.setTextColor(rightText1Home.getTextColors().withAlpha(alpha));
        leftText2Home.setTextColor(leftText2Home.getTextColors().withAlpha(alpha));
        leftImgHome.setImageAlpha(alpha);
        rightImgHome.setImageAlpha(alpha);
        centerLogoHome.setImageAlpha(alpha);
        if (right_linHome.getBackground() != null) {
            right_linHome.getBackground().setAlpha(alpha);
        }
        if (left_linHome.getBackground() != null) {
            left_linHome.getBackground().setAlpha(alpha);
        }
        if (headerBgHome.getBackground() != null) {
            headerBgHome.getBackground().setAlpha(alpha);
        }
        if (redLineHome.getBackground()!=null) {
            redLineHome.getBackground().setAlpha(alpha);
        }
        rightHeaderTextHome.setTextColor(rightHeaderTextHome.getTextColors().withAlpha(alpha));
    }
}
