/*
 * getLineCount lays the full text out again at the current content width with StaticLayout. The
 * result counts every line the text needs, not just the lines shown under maxLines, so callers can
 * tell whether text was cut off.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 多行省略的TextView：显示受maxLines限制，getLineCount返回全部文字排版所需的行数
 */
public class EllipsizingTextView extends TextView {

	public EllipsizingTextView(Context context) {
		super(context);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int getLineCount() {
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		// Before layout the width is still 0, so the plain TextView count is used instead.
		if (width <= 0) {
			return super.getLineCount();
		}
		return new StaticLayout(getText(), getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding()).getLineCount();
	}
}
