/*
 * A labeled row view that inflates suggest_text_view_by_data, keeps the name label hidden until
 * setName is called, and uses the values TextView as its input. setHintText and setHintRequired
 * choose between a boxed, left-aligned register style and a right-aligned style with a visible
 * divider line; setHintRequired also marks the field required. getTextStr then checks the field: a
 * required empty field gets focus and an error, and yields "".
 */
package com.garravio.brinotra.user.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;

public class SuggestTextViewByDataView extends LinearLayout {
	/**
	 * Only setHintRequired sets this, and nothing resets it to false.
	 */
	private boolean isRequired=false;
	private View line;
	private View view = null;
	private RelativeLayout rel;
	private TextView name,values;
	private Context context;

	public SuggestTextViewByDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Inflated with a null parent and then attached with addView, so the layout root's own
		// layout parameters are not applied.
		view = LayoutInflater.from(context).inflate(R.layout.suggest_text_view_by_data, null);
		
		name = (TextView) view.findViewById(R.id.name);
		values = (TextView) view.findViewById(R.id.values);
		rel=(RelativeLayout)view.findViewById(R.id.rel);
	
		name.setVisibility(View.GONE);
		line = view.findViewById(R.id.line);
		addView(view);
	}
	
	/** 设置Values的提示 */
	public void setHintText(String hintStr,boolean isRegister) {
		values.setHint(hintStr);
		if(isRegister){
			values.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
			rel.setBackgroundResource(R.drawable.gray_box_radius_2);
		}
		else{
			values.setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
			line = view.findViewById(R.id.line);
			line.setVisibility(View.VISIBLE);
		}
	}
	
	/** 设置Values的提示，并设为必填 */
	public void setHintRequired(String hintStr,boolean isRegister) {
		this.isRequired=true;
		values.setHint(hintStr);
		if(isRegister){
			values.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
			rel.setBackgroundResource(R.drawable.gray_box_radius_2);
		}
		else{
			values.setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
			line = view.findViewById(R.id.line);
			line.setVisibility(View.VISIBLE);
		}
	}
	
	/** 设置Values的内容 */
	public void setValues(String str) {
		values.setText(str);
	}
	
	/** 设置Name的内容 */
	public void setName(String str) {
		name.setVisibility(View.VISIBLE);
		name.setText(str);
	}
	
	public String getValues(){
		return values.getText().toString();
	}
	
	/**
	 * Returns "" for a required empty field, so callers can tell that apart from an optional empty
	 * field only through isRequired(); getValues returns the text with no check.
	 */
	public String getTextStr(){
		String str="";
		//如果是必填，但却没填
		if(isRequired&&TextUtils.isEmpty(values.getText())){
			values.requestFocus();
			values.setError(context.getResources().getString(R.string.suggest_text_view_by_data_view_not_null));
		}
		else{
			str=values.getText().toString();
		}
		return str;
	}
	
	public boolean isRequired(){
		return isRequired;
	}
}
