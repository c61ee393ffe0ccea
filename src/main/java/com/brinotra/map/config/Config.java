/*
 * Gathers defaults for location polling, routing and SVG map drawing as public static fields that
 * are not final. Any code can change them at run time, and later readers see the new value.
 */
package com.brinotra.map.config;

import android.graphics.Color;

final public class Config {
	/*! 定位频率，单位毫秒 */
	public static int LocIntervalPerRequest = 5000;

	/*! 导航模式 */
	public static int RoutingMode = 0;

	/*! 导航点间隔,单位米 */
	public static float RoutingDistancePerStep = 0.5f;

	/*! 路径引导最小间隔,单位毫秒 */
	public static int RoutingMinInterval = 250;

	public static int AppId = 0;
	public static String AppName = "garvotro";

	/*! 定义应用对应的文件夹名等等*/ 
	public static String AppDirName = "garvotro";
	public static String AppDbName = "garvotro";/*数据库名*/
	public static String LogoBaseUrl = "http://fs.navroom.com/logos/";


	/*! SVGMap 配置 ##*/
	///! 地图显示区背景色
	public static int MapViewBackgroundColor = Color.WHITE;
	///! 焦点高亮显示颜色
	public static int KMapViewHighlightBorderColor = Color.BLUE;

	///! 热点名称颜色
	public static int KMapViewPoiNameColor = Color.BLACK;
	static public int KMapViewTextSize  = 10 ;

	public static int MapViewModelNameColor = Color.BLACK;  /*< 模型名颜色*/
	public static int MapViewMinWidth2ShowName = 36;  /*<可显示文字的最小宽度>*/
	public static int MapViewMaxLines2ShowName = 2;    /*<可显示文字的最大行>*/
	/**
	 * Together with the upper limit below, keeps name text between 12 and 24.
	 */
	public static int MapViewMinFontSize2ShowName = 12;  /*<字体大小下限*/
	public static int MapViewMaxFontSize2ShowName = 24;  /*<字体大小上限*/
	public static int MapViewNavLineWidth = 8; /*<导航路线的宽度*/
	/**
	 * An Android ARGB int: alpha 0xa0 (160 of 255) makes the blue line partly transparent.
	 */
	public static int MapViewNavLineColor = 0xa00000ff; /*<导航路线的颜色>*/
}
