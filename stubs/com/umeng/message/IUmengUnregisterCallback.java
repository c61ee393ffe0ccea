// Stand-in for the Umeng push SDK (not served by any registry): told when the device has
// unregistered.
package com.umeng.message;

public interface IUmengUnregisterCallback {
	void onUnregistered(String registrationId);
}
