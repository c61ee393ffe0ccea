package com.jalbemex.common.utils;

/**
 * 全局版本常量类
 */
public class RMVersionCommon {

	/**
	 * SDK版本号
	 */
	public static final String VERSION = "2.0.1";
}
