// Stand-in for the Umeng push SDK (not served by any registry): told when the device has
// registered. The tree implements two SDK versions of it (onRegistered; onSuccess/onFailure),
// so each method has an empty default.
package com.umeng.message;

public interface IUmengRegisterCallback {
	default void onRegistered(String registrationId) {
	}

	default void onSuccess(String deviceToken) {
	}

	default void onFailure(String s, String s1) {
	}
}
