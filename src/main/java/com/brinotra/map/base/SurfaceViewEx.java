/*
 * Abstract SurfaceView base whose three constructors each call the subclass's init(), so setup
 * runs however the view is created or inflated.
 */
package com.brinotra.map.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

abstract public class SurfaceViewEx extends SurfaceView implements SurfaceHolder.Callback {
	public SurfaceViewEx(Context context) {
		super(context);
		init();
	}

	public SurfaceViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SurfaceViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Runs inside the superclass constructor, before subclass field initializers, so subclass
	 * fields given values in their declarations are still unset here.
	 */
	abstract protected void init(); 
	
	protected void onDestroy() {
		
	}
}
