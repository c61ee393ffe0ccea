/*
 * Shows a row with an optional label and a value text that can be marked required. The constructor
 * inflates the layout and hides the label until setName is called. The two hint setters style the
 * value field the same way, and setHintRequired also switches on the required check. getTextStr
 * returns the text and, for a required field, checks that it is not empty.
 */
package com.garravio.brinotra.widget;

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

/**
 * @ClassName: TextViewByDataView
 * @Description: 文本选择框
 */
public class TextViewByDataView extends LinearLayout {

	private Context context;
	// 参数列表
	private boolean isRequired = false; //是否必填
	private int minlen=0;   //输入文本最小长度
	private int maxlen=0;
	private View view;
	private TextView name;
	private TextView values;

	private RelativeLayout rel;
	private View line;

	public TextViewByDataView(Context context, AttributeSet attrs) {
		super(context, attrs); // 注意这里，不是 LayoutInflater.from(context).inflate(resourceId, this);
		view = null;
	    this.context=context;
		view  = LayoutInflater.from(context).inflate(R.layout.text_view_by_data, null);
		name = (TextView) view.findViewById(R.id.name);
		// The label stays hidden until setName makes it visible.
		name.setVisibility(GONE);
		values = (TextView)view.findViewById(R.id.values);
		rel = (RelativeLayout) view.findViewById(R.id.rel);
		line = (View) view.findViewById(R.id.line);
		this.addView(view);
	}

    public void setHintText(String hint,boolean isRegister){
    	values.setHint(hint);
		if (isRegister) {
			// With isRegister true the value is left-aligned inside a boxed background; otherwise
			// it is right-aligned and the divider line is shown.
			values.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			rel.setBackgroundResource(R.drawable.gray_box_radius_2);
		}else{
			values.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			line.setVisibility(View.VISIBLE);
		}
	}
	public void setHintRequired(String hint,boolean isRegister){
		// This is the only place isRequired is set, and it never goes back to false.
		isRequired=true;
    	values.setHint(hint);
		if (isRegister) {
			values.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			rel.setBackgroundResource(R.drawable.gray_box_radius_2);
		}else{
			values.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			line.setVisibility(View.VISIBLE);
		}
	}
    
	public void setValues(String values) {
		this.values.setText(values);
	}
	
	public void setName(String name) {
		this.name.setVisibility(VISIBLE);
		this.name.setText(name);
	}
	public void setSingleLine(boolean isLine) {
		this.values.setSingleLine(isLine);
	}
	
	public String getTextStr(){
        String str = "";
	    // If the field is required and empty, this returns "" after focusing the field and showing
	    // an error, so callers must treat "" as a failed check. A field that is not required
	    // returns its text even when empty.
	    if (isRequired) {
        	if(!TextUtils.isEmpty(this.values.getText())){
        		str = this.values.getText().toString();
        	}else{
        		values.requestFocus();//获取焦点
				values.setError(context.getResources().getString(R.string.text_view_by_data_view_not_null));

        	}
		}else{
			str = this.values.getText().toString();
		}
		  return str;
	}

	public boolean isRequired(){
		return this.isRequired;
	}


}
