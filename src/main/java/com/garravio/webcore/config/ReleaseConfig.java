/*
 * Static switches read from integer string resources, each true only when the resource parses to
 * exactly 1. Nothing is cached, so each call reads the resource again.
 */
package com.garravio.webcore.config;

import android.content.Context;

import com.garravio.webcore.R;

/**
 * 上架版本与微云某些功能配置项
 */
public class ReleaseConfig {

	// 是否需要首先选择商场
	public static boolean isNeedChooseMallFirst(Context context) {
		// A resource such as "true", or " 1" with spaces, makes parseInt throw
		// NumberFormatException instead of returning false.
		return Integer.parseInt(context.getResources().getString(R.string.isneed_choose_mall_first)) == 1;
	}

	// 系统扫码是否直接在app中扫
	public static boolean isAppQrScan(Context context) {
		return Integer.parseInt(context.getResources().getString(R.string.is_app_qr_scan)) == 1;
	}

	// 是否解析京东二维码
	public static boolean isAnalysisJDQRcode(Context context) {
		return Integer.parseInt(context.getResources().getString(R.string.is_analysis_jd_qrcode)) == 1;
	}

	// 是否支持绿色街
	public static boolean isHaveLSJ(Context context) {
		return Integer.parseInt(context.getResources().getString(R.string.is_have_lsj)) == 1;
	}

	// 是否不显示提示
	public static boolean isPromptUndisplay(Context context) {
		return Integer.parseInt(context.getResources().getString(R.string.is_prompt_undisplay)) == 1;
	}
}
