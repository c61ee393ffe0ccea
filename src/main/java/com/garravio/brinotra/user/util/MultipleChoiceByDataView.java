/*
 * Inflates multiple_choice_by_data (a hidden label, a read-only value TextView, a background box
 * and a divider) and adds it as this layout's only child. Styling and required marking work as in
 * EditTextByDataView. getMultipleChoiceText returns "" and shows an error when a required value is
 * blank.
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

public class MultipleChoiceByDataView extends LinearLayout {

	private View view = null;
	private TextView name;
	private TextView values;
	private boolean isRequired = false;
	private Context context;
	private View line;
	private RelativeLayout rel;

	public MultipleChoiceByDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Inflated without a parent, so layout_* attributes on the XML root are ignored before
		// addView attaches the view.
		view = LayoutInflater.from(context).inflate(R.layout.multiple_choice_by_data,null);
		name = (TextView) view.findViewById(R.id.name);
		name.setVisibility(View.GONE);
		values = (TextView) view.findViewById(R.id.values);
		rel = (RelativeLayout) view.findViewById(R.id.rel);
		line = view.findViewById(R.id.line);
		addView(view);
	}

	/**
	 * With isRegister true the text is left-aligned in a grey rounded box; with false it is
	 * right-aligned with the divider shown. isRequired is left as it was.
	 */
	public void setHintText(String hintStr,boolean isRegister) {
		values.setHint(hintStr);
		if (isRegister) {
			values.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			rel.setBackgroundResource(R.drawable.gray_box_radius_2);
		}else {
			values.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			line.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same styling as setHintText, and it also marks the value as required for
	 * getMultipleChoiceText.
	 */
	public void setHintRequired(String hintStr,boolean isRegister) {
		isRequired = true;
		values.setHint(hintStr);
		if (isRegister) {
			values.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			rel.setBackgroundResource(R.drawable.gray_box_radius_2);
		}else {
			values.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			line.setVisibility(View.VISIBLE);
		}
	}

	public void setName(String str) {
		name.setVisibility(View.VISIBLE);
		name.setText(str);
	}
	
	/**
	 * The value is a plain TextView, so unlike EditTextByDataView there is no cursor to move.
	 */
	public void setValues(String str) {
		values.setText(str);
	}


	/**
	 * 获取文本框的值
	 * @return
	 */
	public String getMultipleChoiceText() {
		// A blank value yields "" whether it is required or not. Only the required case takes
		// focus and sets the error, so callers check isRequired to tell the two apart.
		String str = "";
		if (isRequired && TextUtils.isEmpty(values.getText())) {
			values.requestFocus();
			values.setError(context.getResources().getString(R.string.multiple_choice_by_data_view_not_null));
		}else {
			str = values.getText().toString();
		}
		return str;
	}

	/**
	 * 是否必填
	 * @return  true:必填  false:非必填
	 */
	public boolean isRequired() {
		return isRequired;
	}
}
