/*
 * Status codes carried by coordinates and by service-state notifications, each paired with a small
 * integer code.
 */
package com.garvotro.loc.location;

/**
 * 通用状态错误码
 * 
 *
 */
public enum StateCode {

	/**
	 * 吸附过程出错，吸附坐标为空
	 */
	ADSORB_ERROR(6),
	/**
	 * 一般错误
	 */
	UNKNOWN_ERROR(5),
	/**
	 * 网络响应超时错误
	 */
	NETWORK_TIMEOUT(4),
	/**
	 * 网络错误
	 */
	NETWORK_ERROR(3),
	/**
	 * 位置服务错误
	 */
	LOCATION_SERVER_ERROR(2),
	/**
	 * 通用位置错误
	 */
	LOCATION_FAILURE(1),
	/**
	 * 定位正常
	 */
	LOCATION_OK(0);

	int code;

	StateCode(int code) {
		this.code = code;
	}

	/**
	 * Maps an integer back to a constant; any value other than 1 to 5, including 6, returns
	 * LOCATION_OK.
	 */
	static StateCode valueOf(int code) {
		switch (code) {
		case 5:
			return UNKNOWN_ERROR;
		case 4:
			return NETWORK_TIMEOUT;
		case 3:
			return NETWORK_ERROR;
		case 2:
			return LOCATION_SERVER_ERROR;
		case 1:
			return LOCATION_FAILURE;
		default:
			return LOCATION_OK;
		}
	}
}
