/*
 * Plain View with only the code and XML constructors; it draws nothing of its own.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * LoadingView加载页里的动画区
 */
public class MetaballView extends View {

	public MetaballView(Context context) {
		super(context);
	}

	public MetaballView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
