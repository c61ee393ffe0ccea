/*
 * Wraps a label and a spinner image into a button that switches between an idle state and a busy
 * state. The idle label comes from the unprefixed text attribute or from setText and is kept in
 * the text field. That lets isLoad(false) restore it after isLoad(true) has replaced it with the
 * busy string.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;

/**
 * 加载按钮
 */
public class LoadButton extends LinearLayout {
	
	private Context context;
	private View view;
	private ImageView img;
	private TextView textView;
	private String text;

	public LoadButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context =context;
		view = LayoutInflater.from(context).inflate(R.layout.load_text_view, null);
		addView(view);
		img = (ImageView)view.findViewById(R.id.load_img);
		textView = (TextView)view.findViewById(R.id.load_text);
		// The attribute is read with no namespace, so the layout XML must write it as a plain text
		// attribute; if it is absent the label starts empty.
		text = attrs.getAttributeValue(null, "text");
		textView.setText(text);
	}
	
	public void isLoad(boolean isLoad){
		if(isLoad){
			img.setVisibility(View.VISIBLE);
			setBackgroundResource(R.drawable.button_radius);
			setEnabled(false);
			// The spinner image's background must be an AnimationDrawable, or this cast fails.
			AnimationDrawable mAnimationDrawable = (AnimationDrawable) img.getBackground();   
			mAnimationDrawable.start();  
			textView.setText(context.getResources().getString(R.string.load_button_handling));
			textView.setTextColor(context.getResources().getColor(R.color.dark_grey_text));
		}else{
			setEnabled(true);
			setBackgroundResource(R.drawable.gray_radius);
			img.setVisibility(View.GONE);
			textView.setText(text);
			textView.setTextColor(context.getResources().getColor(R.color.white_text));
		}
		
	}
	
	public void setText(String text){
		this.text = text;
		textView.setText(text);
	}
	
	public void setTextColor(int color){
		textView.setTextColor(color);
	}

}
