package com.garvotro.loc.interfaces;

import com.garvotro.loc.location.StateCode;

/**
 * 服务状态更新回调接口
 */
public interface OnServiceStateListener {

	/**
	 * 状态更新回调方法
	 */
	public void publish(StateCode code);
}
