// Stand-in for an internal class of the Baidu location SDK (not served by any registry), named
// by the decompiled fragment com/baidu/location/h/i.java: whether the location service runs.
package com.baidu.location;

public class f_2 {
	public static boolean isServing;
}
