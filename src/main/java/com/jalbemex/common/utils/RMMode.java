package com.jalbemex.common.utils;

/**
 * <ul>
 * DEFAULT
 * <li>默认状态</li>
 * </ul>
 * <ul>
 * ONLINE_POSITION
 * <li>线上模式(服务器)</li>
 * </ul>
 * <ul>
 * OFFLINE_POSITION
 * <li>线下模式(单机)</li>
 * </ul>
 * <ul>
 * COLLECT_OFFLINE_DATA
 * <li>建图模式,采集线下模式的数据用于构建指纹数据</li>
 * </ul> <ul>
 * RUN_OFFLINE_DATA
 * <li>单机定位模式</li>
 * </ul>
 */

public enum RMMode {
	/**
	 * Ordinal order matters if these values are persisted or compared by ordinal; append new modes
	 * at the end.
	 */
	DEFAULT, ONLINE_POSITION, OFFLINE_POSITION, COLLECT_OFFLINE_DATA, RUN_OFFLINE_DATA
}
