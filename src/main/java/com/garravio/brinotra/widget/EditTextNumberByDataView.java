/*
 * Wraps an optional label and a numeric-entry field in one inflated layout, with a hint style
 * chosen per call and an optional required check. Callers configure it with setHintText or
 * setHintRequired, then read input through getTextStr, which flags an empty required field in
 * place instead of returning a distinct failure value.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;

public class EditTextNumberByDataView extends LinearLayout {
	private TextView name;
	private EditText values;
	/**
	 * Only setHintRequired sets this to true; nothing in this class sets it back to false.
	 */
	private boolean isRequired = false;
	private int minlen = 0;
	private int maxlen = 0;
	private View line;
	private RelativeLayout rel;
	private View view = null;
	private Context context;

	public EditTextNumberByDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		view = LayoutInflater.from(context).inflate(
				R.layout.edit_text_number_by_data, null);
		name = (TextView) view.findViewById(R.id.name);
		// The label stays hidden until setName supplies text.
		name.setVisibility(View.GONE);
		values = (EditText) view.findViewById(R.id.values);
		rel = (RelativeLayout) view.findViewById(R.id.rel);
		line = (View) view.findViewById(R.id.line);
		addView(view);
	}

	public void setHintText(String hintStr, boolean isRegister) {
		values.setHint(hintStr);
		// Register style gives left-aligned text inside a rounded gray box; otherwise the text is
		// right-aligned and the divider line is shown.
		if(isRegister){
			values.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			rel.setBackgroundResource(R.drawable.gray_box_radius_2);
		}else{
			values.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			line.setVisibility(View.VISIBLE);
		}
	}

	public void setHintRequired(String hintStr, boolean isRegister) {
		isRequired = true;
		values.setHint(hintStr);
		if(isRegister){
			values.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			rel.setBackgroundResource(R.drawable.gray_box_radius_2);
		}else{
			values.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			line.setVisibility(View.VISIBLE);
		}
	}

	public void setValues(String str) {
		values.setText(str);
	}

	public void setValuesEnabled(boolean isEnabled) {
		values.setEnabled(isEnabled);
	}

	public void setName(String str) {
		name.setVisibility(View.VISIBLE);
		name.setText(str);
	}

	public void setSingleLine(boolean isLine) {
		values.setSingleLine(isLine);
	}

	public String getTextStr() {
		// An empty string comes back both when an optional field is empty and when a required one
		// fails the check; only the failure path also moves focus to the field and shows the
		// error.
		String str = "";
		if (isRequired && TextUtils.isEmpty(values.getText())) {
			values.requestFocus();
			values.setError(context.getResources().getString(
					R.string.edit_text_number_by_data_view_not_null));
		} else {
			str = values.getText().toString();
		}

		return str;
	}

	public boolean isRequired() {
		return isRequired;
	}
}
