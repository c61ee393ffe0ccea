/*
 * Shows an optional label and a value field; setChoiceText fills the field and
 * getMultipleChoiceText reads it back. The hint setters give registration screens a left-aligned
 * boxed style and others a right-aligned style with a divider line. setHintRequired also makes the
 * field required.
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

public class RadioButtonPullDownDataView extends LinearLayout {

	private View view=null;

	/**
	 * Set only by setHintRequired and never cleared.
	 */
	private boolean isRequired=false;
	private TextView name;
	private TextView values;
	private Context context;
	private View line;
	private RelativeLayout rel;


	public RadioButtonPullDownDataView(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		view=LayoutInflater.from(context).inflate(R.layout.radio_button_pull_down_data, null);
		name = (TextView) view.findViewById(R.id.name);
		// The label is hidden until setName supplies text.
		name.setVisibility(GONE);
		values = (TextView) view.findViewById(R.id.values);
		rel = (RelativeLayout) view.findViewById(R.id.rel);
		line = (View) view.findViewById(R.id.line);
		addView(view);


	}

	public void setHintText(String hintStr,boolean isRegister){
		values.setHint(hintStr);
		
		if(isRegister){
			values.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			rel.setBackgroundResource(R.drawable.gray_box_radius_2);
		}else{
			values.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			line.setVisibility(VISIBLE);
		}
	}

	public void setHintRequired(String hintStr,boolean isRegister){
		isRequired=true;
		values.setHint(hintStr);
		if(isRegister){
			values.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			rel.setBackgroundResource(R.drawable.gray_box_radius_2);
		}else{
			values.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			line.setVisibility(VISIBLE);
		}
	}



	public void setName(String str){
		name.setVisibility(VISIBLE);
		name.setText(str);
	}

	/**
	 * 获取多选DataView内容，不满足条件时不返回数据。
	 */
	public String getMultipleChoiceText(){

		String str="";
		// When the field is required and blank, the method moves focus to the field, shows the
		// not-null error and returns an empty string. Otherwise it returns the field text, which
		// may be empty when the field is not required.
		if(isRequired){

			if(TextUtils.isEmpty(values.getText())){

				values.requestFocus();
				values.setError(context.getResources().getString(R.string.radio_button_pull_down_data_view_not_null));
			}else{
				str=values.getText().toString();
			}

		}else{
			str=values.getText().toString();
		}

		return str;
	}

	public void setChoiceText(String str){
		values.setText(str);
	}
	public boolean isRequired(){
		return isRequired;
	}



}
