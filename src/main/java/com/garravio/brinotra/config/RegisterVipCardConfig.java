package com.garravio.brinotra.config;

import android.content.Context;

import com.garravio.brinotra.R;

/**
 * Each check parses a string resource and treats exactly 1 as shown and any other integer as
 * hidden. Non-numeric text throws NumberFormatException. These resources are separate from the
 * bind and modify flags, so each screen is configured on its own.
 */
public class RegisterVipCardConfig {


	/**
	 * 注册会员卡接口是否显示姓名 ：1显示， 0隐藏
	 * @param context
	 * @return
	 */
	public static boolean isShowName(Context context) {
		boolean isShow = false;
		if (Integer.parseInt(context.getResources().getString(R.string.card_register_name)) == 1) {
			isShow = true;
		}
        return isShow;
	}

	/**
	 * 注册会员卡接口是否显示性别 ：1显示， 0隐藏
	 * @param context
	 * @return
	 */
	public static boolean isShowSex(Context context) {
		boolean isShow = false;
		if (Integer.parseInt(context.getResources().getString(R.string.card_register_sex)) == 1) {
			isShow = true;
		}
        return isShow;
	}

	/**
	 * 注册会员卡接口是否显示出生日期 ：1显示， 0隐藏
	 * @param context
	 * @return
	 */
	public static boolean isShowBirthday(Context context) {
		boolean isShow = false;
		if (Integer.parseInt(context.getResources().getString(R.string.card_register_birthday)) == 1) {
			isShow = true;
		}
        return isShow;
	}

	/**
	 * 注册会员卡接口是否显示手机号验证码 ：1显示， 0隐藏
	 * @param context
	 * @return
	 */
	public static boolean isShowPhoneCode(Context context) {
		boolean isShow = false;
		// This flag is only for the SMS verification code input on the register screen. It does
		// not control a phone number field.
		if (Integer.parseInt(context.getResources().getString(R.string.card_register_phone_code)) == 1) {
			isShow = true;
		}
        return isShow;
	}

	/**
	 * 注册会员卡接口是否显示证件号码 ：1显示， 0隐藏
	 * @param context
	 * @return
	 */
	public static boolean isShowPermit(Context context) {
		boolean isShow = false;
		if (Integer.parseInt(context.getResources().getString(R.string.card_register_permit)) == 1) {
			isShow = true;
		}
        return isShow;
	}
	
	/**
	 * 注册会员卡接口是否显示电子邮件地址 ：1显示， 0隐藏
	 * @param context
	 * @return
	 */
	public static boolean isShowEmail(Context context) {
		boolean isShow = false;
		if (Integer.parseInt(context.getResources().getString(R.string.card_register_email)) == 1) {
			isShow = true;
		}
        return isShow;
	}
	
	/**
	 * 注册会员卡接口是否显示正式学历 ：1显示， 0隐藏
	 * @param context
	 * @return
	 */
	public static boolean isShowSchool(Context context) {
		boolean isShow = false;
		if (Integer.parseInt(context.getResources().getString(R.string.card_register_school)) == 1) {
			isShow = true;
		}
        return isShow;
	}
	
	/**
	 * 注册会员卡接口是否显示地址 ：1显示， 0隐藏
	 * @param context
	 * @return
	 */
	public static boolean isShowAddress(Context context) {
		boolean isShow = false;
		if (Integer.parseInt(context.getResources().getString(R.string.card_register_address)) == 1) {
			isShow = true;
		}
        return isShow;
	}
	
	/**
	 * 注册会员卡接口是否显示接收集团商家信息 ：1显示， 0隐藏
	 * @param context
	 * @return
	 */
	public static boolean isShowReceiverInfo(Context context) {
		boolean isShow = false;
		if (Integer.parseInt(context.getResources().getString(R.string.card_register_receiver_info)) == 1) {
			isShow = true;
		}
        return isShow;
	}
	
	/**
	 * 注册会员卡接口是否显示婚姻情况 ：1显示， 0隐藏
	 * @param context
	 * @return
	 */
	public static boolean isShowIsMarried(Context context) {
		boolean isShow = false;
		// A value of 0, or any integer other than 1, hides the marital status field.
		if (Integer.parseInt(context.getResources().getString(R.string.card_register_is_married)) == 1) {
			isShow = true;
		}
        return isShow;
	}
	

}
