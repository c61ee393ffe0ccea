/*
 * Callback that carries a single string result out of a service.
 */
package com.garravio.brinotra.service;

/**
 * 服务回调接口类
 */
public interface OnServiceResultListener {
	public void onResult(String str);
}
