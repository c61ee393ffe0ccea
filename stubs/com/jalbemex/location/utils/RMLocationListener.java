// Stand-in for the Rtmap indoor location SDK (not served by any registry): receives indoor fixes.
package com.jalbemex.location.utils;

import com.jalbemex.common.model.RMLocation;

public interface RMLocationListener {
	void onReceiveLocation(RMLocation location);
}
