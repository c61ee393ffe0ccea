package com.brinotra.map.config;

/**
 * Compile-time constants; the low four bits of a sample mode pick the computation, higher bits are
 * separate flags.
 */
public final class Consts {
	/*! 一个错误异常码，表明没有找到实体 */
	public static final int KErrNotFound = -1;

	/*! 默认楼层号 */
	public static final String KDefaultFloorId = "0";

	/*! 滑动屏幕最小距离 */
	public static final int MarginToScrollMap = 150;

	/*! 足迹点之间的间隔大小。大于等于0。单位：步。 */
	public static final int DistancePerStep = 20;
	/*!采样模式掩码 */
	public static final int LocSampleMode_ComputeMask = 0x0000000F;  // Mask of Sample computation.
	/*! 快速 */
	public static final int LocSampleMode_Fast = 0x00000100;

	/*! 正常 */
	public static final int LocSampleMode_Normal = 0x00000000;  // Default.

	/**
	 * Mean computed after trimming outliers, selected through LocSampleMode_ComputeMask.
	 */
	public static final int LocSampleMode_TrimMean = 0x00000001;

	/*! 定位结果是路口附近扫描结果的最大者 */
	public static final int LocSampleMode_Max = 0x00000002;

	/*! 定位结果是路口附近扫描结果的最小者 */
	public static final int LocSampleMode_Min = 0x00000003;

	/*! 导航延迟掩码 */
	public static final int RoutingMode_DelayMask = 0x0000000F;
	/*! 药丸模式，行人地图掩码 */
	public static final int RoutingMode_Skeleton = 0x00000010;  // Pass through path.


}
