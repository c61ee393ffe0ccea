/*
 * Creates a Canvas that draws into the given bitmap.
 */
package com.brinotra.map.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class UiUtil {

	/**
	 * 在位图上创建画布
	 */
	public static Canvas createCanvas(Bitmap bmp) {
		return new Canvas(bmp);
	}
}
