// Stand-in for the Umeng push SDK (not served by any registry). No push server is reached: the
// agent keeps the handlers and callbacks it is given, and has a registration id only after a
// test sets one. Test hooks: getMessageHandler(), getNotificationClickHandler(),
// registerForTest(String deviceToken).
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static PushAgent instance;

	private UmengMessageHandler messageHandler;
	private UmengNotificationClickHandler notificationClickHandler;
	private IUmengRegisterCallback registerCallback;
	private IUmengUnregisterCallback unregisterCallback;
	private String registrationId = "";

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null)
			instance = new PushAgent();
		return instance;
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		messageHandler = handler;
	}

	public UmengMessageHandler getMessageHandler() {
		return messageHandler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		notificationClickHandler = handler;
	}

	public UmengNotificationClickHandler getNotificationClickHandler() {
		return notificationClickHandler;
	}

	public void setRegisterCallback(IUmengRegisterCallback callback) {
		registerCallback = callback;
	}

	public void setUnregisterCallback(IUmengUnregisterCallback callback) {
		unregisterCallback = callback;
	}

	public void enable(IUmengRegisterCallback callback) {
		registerCallback = callback;
	}

	public void register(IUmengRegisterCallback callback) {
		registerCallback = callback;
	}

	public void onAppStart() {
	}

	public void setDebugMode(boolean debug) {
	}

	public void setNotificationPlaySound(int mode) {
	}

	public String getRegistrationId() {
		return registrationId;
	}

	/** Test hook: the device registers with this token; the register callback is told. */
	public void registerForTest(String deviceToken) {
		registrationId = deviceToken;
		if (registerCallback != null) {
			registerCallback.onRegistered(deviceToken);
			registerCallback.onSuccess(deviceToken);
		}
	}
}
