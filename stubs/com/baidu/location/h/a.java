// Stand-in for an internal class of the Baidu location SDK (not served by any registry), used by
// the decompiled fragment com/baidu/location/h/i.java: the location reporter. Reports nothing.
package com.baidu.location.h;

import android.location.Location;

public class a {
	public interface Listener {
		void a(String message);
	}

	Listener jC;

	void if__5(String flag, Location location) {
	}

	void case_(Location location) {
	}
}
