/*
 * Gallery subclass that adds only the two constructors used for code and XML inflation.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

public class MovieGallery extends Gallery {

	public MovieGallery(Context context) {
		super(context);
	}

	public MovieGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
