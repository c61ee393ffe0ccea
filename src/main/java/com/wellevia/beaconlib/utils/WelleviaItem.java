/*
 * Abstract, stateless base that makes every subclass Java-serializable.
 */
package com.wellevia.beaconlib.utils;

import java.io.Serializable;

public abstract class WelleviaItem implements Serializable {

	public WelleviaItem(){
		
	}

}
