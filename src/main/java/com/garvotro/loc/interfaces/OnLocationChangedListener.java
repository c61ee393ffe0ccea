package com.garvotro.loc.interfaces;

import com.garvotro.loc.location.Coordinate;

/**
 * 
 * 定位监听器，当位置更新时，函数{@link #onLocationChanged(Coordinate)}会被调用.
 * 
 * 
 */
public interface OnLocationChangedListener {

	/**
	 * 定位结果更新回调方法
	 * @param location 定位坐标
	 */
	public void onLocationChanged(Coordinate location);
}
