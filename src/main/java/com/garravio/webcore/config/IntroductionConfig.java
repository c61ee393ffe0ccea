/*
 * Collects the introduction drawables whose string-resource flag parses to 1, checking six flags
 * in a fixed order, so the list keeps drawable order 1 to 6.
 */
package com.garravio.webcore.config;

import android.content.Context;

import com.garravio.webcore.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 软件介绍动画的配置
 */
public class IntroductionConfig {
	/**
	 * Each call replaces this list with a new one, so a list returned earlier is not changed by
	 * later calls.
	 */
	public List<Integer> list;

	public List<Integer> getIntroductionConfig(Context context) {
		list = new ArrayList<Integer>();
		// Any value other than 1 skips that page, but a flag that is not an integer makes parseInt
		// throw NumberFormatException.
		if (Integer.parseInt(context.getResources().getString(R.string.is_show_introduction_1)) == 1) {
			list.add(R.drawable.introduction1);
		}
		if (Integer.parseInt(context.getResources().getString(R.string.is_show_introduction_2)) == 1) {
			list.add(R.drawable.introduction2);
		}
		if (Integer.parseInt(context.getResources().getString(R.string.is_show_introduction_3)) == 1) {
			list.add(R.drawable.introduction3);
		}
		if (Integer.parseInt(context.getResources().getString(R.string.is_show_introduction_4)) == 1) {
			list.add(R.drawable.introduction4);
		}
		if (Integer.parseInt(context.getResources().getString(R.string.is_show_introduction_5)) == 1) {
			list.add(R.drawable.introduction5);
		}
		if (Integer.parseInt(context.getResources().getString(R.string.is_show_introduction_6)) == 1) {
			list.add(R.drawable.introduction6);
		}
		return list;
	}
}
