// Stand-in for the Umeng push SDK (not served by any registry): message statistics; nothing is
// reported.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UTrack {
	private static UTrack instance;

	public static synchronized UTrack getInstance(Context context) {
		if (instance == null)
			instance = new UTrack();
		return instance;
	}

	public void trackMsgClick(UMessage message) {
	}
}
