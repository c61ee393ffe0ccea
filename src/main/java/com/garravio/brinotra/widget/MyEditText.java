/*
 * EditText that remembers an error flag set through setIsError. On the first text change after the
 * flag is set, it clears the flag and removes the error message and icon with setError(null,
 * null). Later edits do nothing until the flag is set again.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 带错误标记的输入框：CheckParams校验失败时标记为错误并显示错误提示，用户再输入时清除错误提示
 */
public class MyEditText extends EditText {

	private boolean isError = false;

	public MyEditText(Context context) {
		super(context);
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setIsError(boolean isError) {
		this.isError = isError;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (isError) {
			isError = false;
			setError(null, null);
		}
	}
}
