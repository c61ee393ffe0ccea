/*
 * Wraps the platform NumberPicker so that listeners receive this subclass instead of the platform
 * type.
 */
package com.garravio.brinotra.tools.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 数字选择器，回调里传回本类
 */
public class NumberPicker extends android.widget.NumberPicker {

	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}

	public NumberPicker(Context context) {
		super(context);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnValueChangedListener(final OnValueChangeListener listener) {
		// A null listener is passed through to clear the callback. Otherwise the wrapper swaps in
		// this subclass as the picker argument, keeping oldVal and newVal unchanged.
		super.setOnValueChangedListener(listener == null ? null : new android.widget.NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
				listener.onValueChange(NumberPicker.this, oldVal, newVal);
			}
		});
	}
}
