// Stand-in for the Baidu map SDK (not served by any registry): something put on the map.
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {
	private Bundle extraInfo;

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}
}
