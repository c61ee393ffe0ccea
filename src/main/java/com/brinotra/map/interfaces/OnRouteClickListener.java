/*
 * Callback interface with one no-argument method, passing no route data.
 */
package com.brinotra.map.interfaces;

/** 
 * 描述：路线点击事件
 * 类名：OnRouteClickListener.java
 * 包名：com.brinotra.map.interfaces
 * */
public interface OnRouteClickListener {
	void onRouteClick();
}
