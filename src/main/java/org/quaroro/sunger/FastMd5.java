/*
 * Static native string-hashing methods, with fastmd5 loaded when the class initializes.
 */
package org.quaroro.sunger;

public class FastMd5 {
	public native static String md5(String simple);
	public native static String md5Short(String simple);
	static{
		System.loadLibrary("fastmd5");
	}
	
	
}
