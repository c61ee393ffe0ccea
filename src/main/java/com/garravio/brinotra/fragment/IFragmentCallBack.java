package com.garravio.brinotra.fragment;

public interface IFragmentCallBack {
	
	/**
	 * 带返回值的回调
	 * @param result
	 */
	public void CallBack(int result);
	
}
