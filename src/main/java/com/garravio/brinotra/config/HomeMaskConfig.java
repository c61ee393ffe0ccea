/*
 * Decides whether the home-page mask shows by parsing the home_mask string resource; only 1 gives
 * true, and non-numeric text throws NumberFormatException.
 */
package com.garravio.brinotra.config;

import android.content.Context;

import com.garravio.brinotra.R;

public class HomeMaskConfig {
	/**
	 * 判断是否显示首页蒙板 ： 1显示， 0隐藏
	 * @param context
	 * @return
	 */
	public static boolean isShowHomeMask(Context context){
		boolean isShow = false;
		if (Integer.parseInt(context.getResources().getString(R.string.home_mask)) == 1 ) {
			isShow = true ;
		}
		return isShow;
	}
}
