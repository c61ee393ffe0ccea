/*
 * Reads the is_group_mall string resource and reports true only when it parses to 1; non-numeric
 * text throws NumberFormatException.
 */
package com.garravio.brinotra.config;

import android.content.Context;

import com.garravio.brinotra.R;

public class GroupConfig {
	
	/**
	 * 是否有集团项目   1有 0没有
	 * @param context
	 * @return
	 */
	public static boolean isGroupMall(Context context){
		boolean result = false;
		if(Integer.parseInt(context.getResources().getString(R.string.is_group_mall))==1){
			result = true;
		}
		return result;
		
	}

}
