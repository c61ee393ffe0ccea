package com.garravio.brinotra.config;

import android.content.Context;

import com.garravio.brinotra.R;

/**
 * Each check reads a string resource and parses it as an int. Any value other than 1 hides the
 * field. A non-numeric or empty resource throws NumberFormatException instead of hiding it.
 */
public class BindVipCardConfig {

	/**
	 * 绑定卡接口是否显示姓名 ：1显示， 0隐藏
	 * @param context
	 * @return
	 */
	public static boolean isShowName(Context context) {
		boolean isShow = false;
		// Only exactly 1 counts as shown, so 2 or -1 behave like 0.
		if (Integer.parseInt(context.getResources().getString(R.string.card_bind_name)) == 1) {
			isShow = true;
		}
        return isShow;
	}

	/**
	 * 绑定卡接口是否显示性别 ：1显示， 0隐藏
	 * @param context
	 * @return
	 */
	public static boolean isShowSex(Context context) {
		boolean isShow = false;
		if (Integer.parseInt(context.getResources().getString(R.string.card_bind_sex)) == 1) {
			isShow = true;
		}
        return isShow;
	}

	/**
	 * 绑定卡接口是否显示出生日期 ：1显示， 0隐藏
	 * @param context
	 * @return
	 */
	public static boolean isShowBirthday(Context context) {
		boolean isShow = false;
		if (Integer.parseInt(context.getResources().getString(R.string.card_bind_birthday)) == 1) {
			isShow = true;
		}
        return isShow;
	}

	/**
	 * 绑定卡接口是否显示证件号码 ：1显示， 0隐藏
	 * @param context
	 * @return
	 */
	public static boolean isShowPermit(Context context) {
		boolean isShow = false;
		if (Integer.parseInt(context.getResources().getString(R.string.card_bind_permit)) == 1) {
			isShow = true;
		}
        return isShow;
	}

	/**
	 * 绑定卡接口是否显示手机号 ：1显示， 0隐藏
	 * @param context
	 * @return
	 */
	public static boolean isShowPhone(Context context) {
		boolean isShow = false;
		if (Integer.parseInt(context.getResources().getString(R.string.card_bind_phone)) == 1) {
			isShow = true;
		}
        return isShow;
	}

}
