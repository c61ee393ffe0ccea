/*
 * Static settings shared across the location SDK: app id and name, environment mode, the context,
 * the mall id and a heading correction angle.
 */
package com.brivono.sdk.Config;

import android.content.Context;

/**
 * 定位SDK的全局配置，由LocationMgr.initConfig写入。
 * context须为Activity(Inertial会将其强转为Activity)。
 */
public class LocationConfig {
	/** 环境标识："0"正式，"1"测试，"2"预发布；util.Constant在类加载时读取一次 */
	public static String mode = "0";
	public static int AppId;
	public static String AppName;

	private static Context context;
	/** 商场ID */
	private static String mid = "";
	/** 传感器方位与定位算法的修正偏差角度 */
	private static double angle = -1.0d;

	/**
	 * Sets only AppId and AppName; the context and the mall id come through their setters.
	 */
	public static void init(int appId, String appName) {
		AppId = appId;
		AppName = appName;
	}

	/**
	 * Null until setContext is called.
	 */
	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		LocationConfig.context = context;
	}

	public static String getMid() {
		return mid;
	}

	public static void setMid(String mid) {
		LocationConfig.mid = mid;
	}

	public static double getAngle() {
		return angle;
	}

	public static void setAngle(double angle) {
		LocationConfig.angle = angle;
	}
}
