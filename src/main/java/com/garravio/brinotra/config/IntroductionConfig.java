/*
 * Builds the list of guide-page drawable ids from six string-resource flags, adding each image
 * whose flag parses to 1, always in order 1 to 6.
 */
package com.garravio.brinotra.config;

import android.content.Context;

import com.garravio.brinotra.R;

import java.util.ArrayList;
import java.util.List;

/**
 *  引导页配置
 *
 */
public class IntroductionConfig {

	/**
	 * Reassigned to a new list on every getIntroductionConfig call, so a list returned earlier
	 * keeps its old contents.
	 */
	public List<Integer> list;
	/**
	 * 配置创建的集合实例
	 * @param context
	 * @return
	 */
	public List<Integer> getIntroductionConfig(Context context){
		// A fresh list each call means repeated calls never stack duplicates; all flags 0 give an
		// empty list, and flags 1,0,1,0,0,0 give introduction1 then introduction3.
		list = new ArrayList<Integer>();
		//引导页  1显示 0隐藏
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_introduction_1)) == 1){
			list.add(R.drawable.introduction1);
		}
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_introduction_2)) == 1){
			list.add(R.drawable.introduction2);
		}
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_introduction_3)) == 1){
			list.add(R.drawable.introduction3);
		}
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_introduction_4)) == 1){
			list.add(R.drawable.introduction4);
		}
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_introduction_5)) == 1){
			list.add(R.drawable.introduction5);
		}
		if(Integer.parseInt(context.getResources().getString(R.string.is_show_introduction_6)) == 1){
			list.add(R.drawable.introduction6);
		}
		return list;
	}
}
