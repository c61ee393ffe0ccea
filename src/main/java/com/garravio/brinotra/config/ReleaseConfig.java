/*
 * Reads build-time feature switches from string resources: each static method looks up its own
 * string key through the given Context, parses it with Integer.parseInt and returns true only when
 * the number equals 1. The methods share no state and need no call order. Every call re-reads and
 * re-parses the resource, so the result follows the value that applies under the Context's current
 * configuration, such as a locale-specific override of the string.
 */
package com.garravio.brinotra.config;

import android.content.Context;

import com.garravio.brinotra.R;

/**
 * 配置发布类的
 */
public class ReleaseConfig {

	/**
	 * Any integer other than 1 means off, so "0", "2" and "-1" all return false, while "01" parses
	 * to 1 and returns true.
	 */
	public static boolean isOpenWifiAuth(Context context){
		// If the resource string is not a plain integer, such as "true", an empty string or " 1"
		// with a leading space, parseInt throws NumberFormatException, and neither this method nor
		// any sibling catches it.
		if(Integer.parseInt(context.getResources().getString(R.string.is_open_wifi_auth)) == 1){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 老的登录方式
	 */
	public static boolean isOldLogin(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_old_login)) == 1){
			return true;
		}else{
			return false;
		}
	}

	public static boolean isOldMovie(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_old_movie)) == 1){
			return true;
		}else{
			return false;
		}
	}

	public static boolean isOldGroupon(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_old_groupon)) == 1){
			return true;
		}else{
			return false;
		}
	}

	public static boolean isOldSale(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_old_sale)) == 1){
			return true;
		}else{
			return false;
		}
	}

	public static boolean isOldActivity(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_old_activity)) == 1){
			return true;
		}else{
			return false;
		}
	}

	public static boolean isOldPreferential(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_old_preferential)) == 1){
			return true;
		}else{
			return false;
		}
	}

	public static boolean isNewMy(Context context){
		// The key read here, is_open_new_my, does not match the method name, so a search for this
		// switch must use the resource name.
		if(Integer.parseInt(context.getResources().getString(R.string.is_open_new_my)) == 1){
			return true;
		}else{
			return false;
		}
	}

	/** 是否开通环信聊天功能 */
    public static boolean isOpenHXChat(Context context){
        if(Integer.parseInt(context.getResources().getString(R.string.is_open_hxchat)) == 1){
            return true;
        }else{
            return false;
        }
    }

	public static boolean isOldPark(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_old_park)) == 1){
			return true;
		}else{
			return false;
		}
	}


	public static boolean isOldMap(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_old_map)) == 1){
			return true;
		}else{
			return false;
		}
	}

	/** 团购是否开通软登录 */
	public static boolean isOpenGrouponSoftLogin(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_open_groupon_soft_login)) == 1){
			return true;
		}else{
			return false;
		}
	}

	public static boolean isOldQrPoints(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_old_qr_points)) == 1){
			return true;
		}else{
			return false;
		}
	}

	public static boolean isOpenPhotographPoints(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_open_photograph_points)) == 1){
			return true;
		}else{
			return false;
		}
	}

	public static boolean isOldMallIntroduce(Context context){
		// Reads is_old_introduce_market, whose wording differs from the method name; setting that
		// string to 1 is what makes this return true.
		if(Integer.parseInt(context.getResources().getString(R.string.is_old_introduce_market)) == 1){
			return true;
		}else{
			return false;
		}
	}

	public static boolean isSupportZeroParkPay(Context context){
		// The resource key is is_zero_park_pay, without the word support that the method name
		// carries.
		if(Integer.parseInt(context.getResources().getString(R.string.is_zero_park_pay)) == 1){
			return true;
		}else{
			return false;
		}
	}

	public static boolean isUpdateInService(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_update_in_service)) == 1){
			return true;
		}else{
			return false;
		}
	}

	public static boolean isOpenLanguageSetting(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_open_language_setting)) == 1){
			return true;
		}else{
			return false;
		}
	}

	public static boolean isOpenCatagoryGroupon(Context context){
		// The method name spells Catagory but the resource key spells category; renaming one does
		// not rename the other.
		if(Integer.parseInt(context.getResources().getString(R.string.is_open_category_groupon)) == 1){
			return true;
		}else{
			return false;
		}
	}

	public static boolean isOpenHomeTitleTransparent(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_open_home_title_transparent)) == 1){
			return true;
		}else{
			return false;
		}
	}

	public static boolean isHaveYouzan(Context context){
		if(Integer.parseInt(context.getResources().getString(R.string.is_have_youzan)) == 1){
			return true;
		}else{
			return false;
		}
	}
}
