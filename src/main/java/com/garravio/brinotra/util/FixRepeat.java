/*
 * Reapplies REPEAT tiling on both axes to a view's background when it is a bitmap drawable; any
 * other background type is left unchanged.
 */
package com.garravio.brinotra.util;

import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 重新设置背景图的平铺模式：xml 中 tileMode="repeat" 的位图背景在部分系统上会丢失平铺
 */
public class FixRepeat {

	public static void fixBackgroundRepeat(View view) {
		Drawable bg = view.getBackground();
		if (bg instanceof BitmapDrawable) {
			BitmapDrawable bmp = (BitmapDrawable) bg;
			// mutate first so the new tile mode stays on this view's drawable and not on state
			// shared with other users of the same resource.
			bmp.mutate();
			bmp.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
		}
	}
}
