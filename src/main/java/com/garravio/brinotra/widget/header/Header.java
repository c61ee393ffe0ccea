/*
 * A title bar widget that inflates one layout and keeps references to its center title, its left
 * and right text and image slots, a center logo, a background container and a bottom line. Public
 * setters change the content, colours and visibility of these views. The left and right containers
 * receive the click listeners and enabled state. Several right-side setters share right_lin,
 * rightText and rightImg: setRightText hides the image and setRightImg hides the text, so the last
 * call decides which one shows. setPaiMai shows both.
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

/**
 * 头部
 */
public class Header extends LinearLayout {

	private Context context;
	private View view;
	private TextView text,leftText,rightText,rightText1,leftText2;
	private ImageView leftImg, rightImg;
	private ImageView centerLogo;
	/**
	 * right_lin is found by id new_share and left_lin by new_back; these are the clickable
	 * containers for the two sides.
	 */
	private LinearLayout right_lin,left_lin;
	private RelativeLayout headerBg;
	private View redLine;
	private TextView rightHeaderText;

	public Header(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// This is inflated with a null root, so the root's layout_ attributes from the XML are not
		// applied before addView.
		view = LayoutInflater.from(context).inflate(R.layout.new_title, null);
		text = (TextView) view.findViewById(R.id.text);
		leftText = (TextView) view.findViewById(R.id.left_text);
		rightText = (TextView) view.findViewById(R.id.right_text);
		rightText1 = (TextView) view.findViewById(R.id.right_text1);
		leftText2 = (TextView) view.findViewById(R.id.left_text_2);
		leftImg = (ImageView) view.findViewById(R.id.left_img);
		rightImg = (ImageView) view.findViewById(R.id.right_img);
		centerLogo = (ImageView) view.findViewById(R.id.center_logo);
		right_lin = (LinearLayout) view.findViewById(R.id.new_share);
		left_lin = (LinearLayout) view.findViewById(R.id.new_back);
		headerBg = (RelativeLayout) view.findViewById(R.id.header_bg);
		redLine = (View) view.findViewById(R.id.red_line);
		rightHeaderText = (TextView)view.findViewById(R.id.text_right_of_header);
		addView(view);
	}
	
	/**
	 * 隐藏下面的线
	 */
	public void setLineGone(){
		redLine.setVisibility(GONE);
	}
	
	/**
	 * Unlike setRightText and setRightImg, this makes the container, the text and the image all
	 * visible together; res and imgId are resource ids, and 13 is in sp, the default unit of
	 * setTextSize(float).
	 */
	public void setPaiMai(int res,int imgId){
		right_lin.setVisibility(View.VISIBLE);
		rightText.setVisibility(View.VISIBLE);
		rightImg.setVisibility(View.VISIBLE);
		Drawable drawable = context.getResources().getDrawable(imgId);
		rightImg.setImageDrawable(drawable);
		rightText.setText(context.getResources().getText(res));
		rightText.setTextSize(13);
		rightText.setTextColor(context.getResources().getColor(R.color.text_2c2c2c));
	}

	
	/**
	 * 设置分隔线高度
	 * @param height 单位px
	 */
	public void setLineHeight(int height){
		// The height is in pixels and the width fills the parent; new params replace the old ones,
		// so any margins from the layout are dropped.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, height);
		redLine.setLayoutParams(params);
	}
	
	/**
	 * 设置头部背景
	 * @param res
	 */
	public void setHeaderBackground(int res){
		headerBg.setBackgroundResource(res);
	}
	
	public void setHeaderBackgroundColor(int color){
		// The int here is a colour resource id, not a colour value; the String overload below
		// parses a literal such as "#FF0000" instead.
		headerBg.setBackgroundColor(context.getResources().getColor(color));
	}
	
	public void setHeaderBackgroundColor(String color){
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse.
		headerBg.setBackgroundColor(Color.parseColor(color));
	}
	
	/**
	 * 设置分隔线颜色
	 * @param color
	 */
	public void setHeaderLineColor(int color){
		redLine.setBackgroundColor(context.getResources().getColor(color));
	}
	
	public void setRightHeaderText(String text){
		// Null or empty text makes the view INVISIBLE, so it still takes its space; the
		// four-argument overload uses GONE instead.
		if(!TextUtils.isEmpty(text)){
			rightHeaderText.setVisibility(View.VISIBLE);
			rightHeaderText.setText("" + text);
		}else{
			rightHeaderText.setVisibility(View.INVISIBLE);
		}
	}
	
	public void setRightHeaderText(String text,int textSize,int textColor,int drawable){
		if(text != null && !TextUtils.isEmpty(text)){
			rightHeaderText.setVisibility(View.VISIBLE);
			rightHeaderText.setText(text);
			Resources resource = context.getResources();
			// Each of textSize, textColor and drawable is a resource id, and 0 means the current
			// setting is kept.
			if(textSize != 0){
				// getDimension returns pixels, so the size is applied in pixel units.
				rightHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resource.getDimension(textSize));
			}
			
			if(textColor != 0){
				rightHeaderText.setTextColor(resource.getColor(textColor));
			}
			
			if(drawable != 0){
				Drawable draw = resource.getDrawable(drawable);
				rightHeaderText.setBackground(draw);
			}
		}else{
			// Null or empty text removes the view from the layout entirely.
			rightHeaderText.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置头部中间文字
	 * 
	 * @param headerString
	 */
	public void setHeaderText(String headerString) {
		text.setText(headerString);
	}

	public void setHeaderText(int strId) {
		text.setText(strId);
	}
	
	/**
	 * 设置头部中间文字
	 * @param context
	 * @param headerString
	 * @param color
	 * @param id
	 */
	public void setHeaderText(Context context,String headerString,int color,int id){
		text.setVisibility(View.VISIBLE);
		text.setText(headerString);
		Drawable drawable = context.getResources().getDrawable(id);
		// The drawable is placed at the right end of the title, and any drawable on the other
		// sides is cleared.
		text.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
		text.setTextColor(context.getResources().getColor(color));
	}
	
	public void setHeaderTextSize(int unit,float size){
		text.setTextSize(unit,size);
	}

	/**
	 * 设置头部中间文字的drawable
	 * 
	 * @param context
	 * @param resId
	 * @param direction 1为左边，其他为右边
	 */
	public void setHeaderTextCompoundDrawables(Context context, int resId,
			int direction) {
		Drawable drawable = context.getResources().getDrawable(resId);
		// A direction of 1 puts the drawable on the left with no extra padding; any other value
		// puts it on the right with 10px padding.
		if (direction == 1) {
			text.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
					null);
		} else {
			text.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable,
					null);
			text.setCompoundDrawablePadding(10);
		}
	}
	
	/**
	 * 设置头部文字监听
	 * @param listener
	 */
	public void setHeaderTextClickListener(OnClickListener listener){
		text.setOnClickListener(listener);
	}

	public void setLeftText2(String leftString) {
		leftText2.setVisibility(View.VISIBLE);
		leftText2.setText(leftString);
	}

	/**
	 * Each overload makes leftText2 visible; this one adds a drawable on the right and leaves the
	 * text colour unchanged.
	 */
	public void setLeftText2(Context context, String leftString, int resDrawableId) {
		leftText2.setVisibility(View.VISIBLE);
		leftText2.setText(leftString);
		Drawable drawable = context.getResources().getDrawable(resDrawableId);
		leftText2.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable,null);
	}
	
	public void setLeftText2Color(Context context,int color){
		leftText2.setVisibility(View.VISIBLE);
		leftText2.setTextColor(context.getResources().getColor(color));
	}
	
	
	/**
	 * 设置左上方文字和drawable
	 * @param context
	 * @param leftString 左上方label
	 * @param color 左上方文字颜色
	 * @param resDrawableId drawable
	 */
	public void setLeftText2(Context context, String leftString, int color,int resDrawableId) {
		leftText2.setVisibility(View.VISIBLE);
		leftText2.setText(leftString);
		Drawable drawable = context.getResources().getDrawable(resDrawableId);
		leftText2.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable,null);
		leftText2.setTextColor(context.getResources().getColor(color));
	}
	
	/**
	 * Passing null for every side clears any drawable set by an earlier overload.
	 */
	public void setLeftText2(Context context, String leftString) {
		leftText2.setVisibility(View.VISIBLE);
		leftText2.setText(leftString);
		leftText2.setCompoundDrawablesWithIntrinsicBounds(null, null, null,null);
	}


	/**
	 * 获取标题文字
	 *
	 * @return
	 */
	public String getHeaderText() {
		// Concatenating with an empty string turns the CharSequence into a plain String, so any
		// styling spans are lost.
		return text.getText() + "";
	}

	/**
	 * 设置左边文字
	 * 
	 * @param leftString
	 */
	public void setLeftText(String leftString) {
		// The left image is hidden here; setLeftImg only changes the image and never makes it
		// visible again.
		leftImg.setVisibility(View.GONE);
		leftText.setVisibility(View.VISIBLE);
		leftText.setText(leftString);
	}

	/**
	 * 设置左边的照片
	 * 
	 * @param resId
	 *            资源id
	 */
	public void setLeftImg(int resId) {
		leftImg.setImageResource(resId);
	}
	
	/**
	 * 设置左边的照片
	 * 
	 * @param resId
	 *            资源id
	 * @param width
	 *            宽
	 * @param high
	 *            高
	 */
	public void setLeftImg(int resId,int width,int high){
		// The width and height are in pixels, with fixed 15px side margins; these params replace
		// any from the layout.
		LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(width, high);
		lpp.setMargins(15, 0, 15, 0);
		leftImg.setLayoutParams(lpp);
		leftImg.setImageResource(resId);
	}
	
	/**
	 * 设置左边的照片
	 * 
	 * @param bitmap
	 *            bitmap
	 * @param width
	 *            宽
	 * @param high
	 *            高
	 */
	public void setLeftImg(Bitmap bitmap,int width,int high){
		LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(width, high);
		lpp.setMargins(15, 0, 15, 0);
		leftImg.setLayoutParams(lpp);
		leftImg.setImageBitmap(bitmap);
	}
	
	/**
	 * 设置左边照片
	 * @param bitmap
	 */
	public void setLeftImg(Bitmap bitmap){
		leftImg.setImageBitmap(bitmap);
	}
	
	/**
	 * 设置中间logo
	 * @param bitmap
	 */
	public void setCenterLogo(Bitmap bitmap){
		// The logo is shown, but the center title is not hidden, so both may show together.
		centerLogo.setVisibility(View.VISIBLE);
		centerLogo.setImageBitmap(bitmap);
	}
	
	/**
	 * 设置中间logo
	 * @param resId
	 */
	public void setCenterLogo(int resId){
		centerLogo.setVisibility(View.VISIBLE);
		centerLogo.setImageResource(resId);
	}

	/**
	 * 获取左上ImageView
	 *
	 * @return
	 */
	public ImageView getLeftImg() {
		return leftImg;
	}

	/**
	 * 设置左边照p片
	 * 
	 * @param drawable
	 */
	public void setLeftDrawable(Drawable drawable) {
		leftImg.setImageDrawable(drawable);
	}

	/**
	 * 设置右边文字
	 * 
	 * @param rightString
	 */
	public void setRightText(String rightString) {
		right_lin.setVisibility(View.VISIBLE);
		// The image is hidden so that the text alone fills the right slot; rightText1 is left as
		// it was.
		rightImg.setVisibility(View.GONE);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText(rightString);
	}
	
	/**
	 * 设置右边文字
	 * 
	 * @param strId
	 */
	public void setRightText(int strId) {
		right_lin.setVisibility(View.VISIBLE);
		rightImg.setVisibility(View.GONE);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText(strId);
	}

	/**
	 * 设置字体大小
	 * 
	 * @param unit
	 * @param size
	 */
	public void setRightTextSize(int unit, float size) {
		rightText.setTextSize(unit, size);
	}

	/**
	 * 设置右边文字颜色
	 * 
	 * @param res
	 */
	public void setRightTextColor(int res) {
		rightText.setTextColor(context.getResources().getColor(res));
	}
	
	/**
	 * 设置右边文字的点击监听
	 * @param listener 在rightText上点击的
	 */
	public void setRightTextClickListener(OnClickListener listener){
		rightText.setOnClickListener(listener);
	}

	public void setRightText1(String rightString) {
		right_lin.setVisibility(View.VISIBLE);
		rightImg.setVisibility(View.GONE);
		rightText1.setVisibility(View.VISIBLE);
		rightText1.setText(rightString);
	}

	/**
	 * 设置右边文字的点击监听
	 * @param listener 在rightText1上点击的
	 */
	public void setRightText1ClickListener(OnClickListener listener){
		rightText1.setOnClickListener(listener);
	}

	/**
	 * The first string goes to rightText1 and the second to rightText; this matches the listener
	 * order in setRightTextClickListener(listener1, listener2).
	 */
	public void setRightText(String rightString1, String rightString2) {
		right_lin.setVisibility(View.VISIBLE);
		rightImg.setVisibility(View.GONE);
		rightText.setVisibility(View.VISIBLE);
		rightText1.setVisibility(View.VISIBLE);
		rightText1.setText(rightString1);
		rightText.setText(rightString2);
	}

	public void setRightTextClickListener(OnClickListener listener1, OnClickListener listener2) {
		rightText1.setOnClickListener(listener1);
		rightText.setOnClickListener(listener2);
	}

	/**
	 * 设置右边图片
	 * 
	 * @param resId
	 */
	public void setRightImg(int resId) {
		right_lin.setVisibility(View.VISIBLE);
		rightImg.setVisibility(View.VISIBLE);
		// Only rightText is hidden; rightText1 keeps whatever visibility it had before.
		rightText.setVisibility(View.GONE);
		rightImg.setImageResource(resId);
	}
	/**
	 * 显示
	 */
	public void setShareVisibity(){
		right_lin.setVisibility(VISIBLE);
	}

	/**
	 * 设置右边的监听
	 * 
	 * @param listener
	 */
	public void setRightClickListener(OnClickListener listener) {
		Common.println("setRightClickListener");
		// The listener is on the container; a child that has its own click listener consumes taps
		// itself, so this one does not fire for taps on that child.
		right_lin.setOnClickListener(listener);
	}

	/**
	 * 设置左边的监听
	 * 
	 * @param listener
	 */
	public void setLeftClickListener(OnClickListener listener) {
		left_lin.setOnClickListener(listener);
	}
	
	/**
	 * 设置右边是否可以点击
	 * @param isEnabled
	 */
	public void setRightEnabled(boolean isEnabled){
		// Only rightText is recoloured. setEnabled on the container does not reach child views
		// that have their own listeners.
		if(isEnabled){
			rightText.setTextColor(context.getResources().getColor(R.color.header_right_text));
		}else{
			rightText.setTextColor(context.getResources().getColor(R.color.header_click_close));
		}
		right_lin.setEnabled(isEnabled);
	}
	
	/**
	 * 设置左边是否可以点击
	 * @param isEnabled
	 */
	public void setLeftEnabled(boolean isEnabled){
		// Only leftText is recoloured; the left image and leftText2 stay the same.
		if(isEnabled){
			leftText.setTextColor(context.getResources().getColor(R.color.header_right_text));
		}else{
			leftText.setTextColor(context.getResources().getColor(R.color.header_click_close));
		}
		left_lin.setEnabled(isEnabled);
	}
	
	/**
	 * 设置右边的按钮是否显示
	 * @param visibility
	 */
	public void setRightVisibility(int visibility){
		// Expects View.VISIBLE, INVISIBLE or GONE, and applies it to the whole right container.
		right_lin.setVisibility(visibility);
		Common.println("==================== right_lin.getVisibility(): "+right_lin.getVisibility());
	}
	
	/**
	 * 设置左边的按钮是否显示
	 * @param visibility
	 */
	public void setLeftVisibility(int visibility){
		left_lin.setVisibility(visibility);
	}

}
