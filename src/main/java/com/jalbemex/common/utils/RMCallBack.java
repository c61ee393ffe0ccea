/*
 * Two-step callback: an untyped work step, then a completion step.
 */
package com.jalbemex.common.utils;

/**
 * 回调接口：onCallBackStart执行操作并返回结果，onCallBackFinish接收该结果
 */
public interface RMCallBack {
	public Object onCallBackStart(Object... params);
    public void onCallBackFinish(Object object);
}
