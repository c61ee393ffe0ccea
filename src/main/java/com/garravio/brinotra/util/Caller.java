/*
 * Stores one Callback and runs it on call; setCallBack must come first.
 */
package com.garravio.brinotra.util;

public class Caller {
	
	private Callback callBack ;

	public void setCallBack(Callback callBack) {
		this.callBack = callBack;
	}
	
	public void call() {
		callBack.execute();
	}
}
