// Stand-in for the iFlytek speech SDK (not served by any registry): the recognizer; it keeps
// its parameters ("params" = null clears them). Nothing listens to a microphone here.
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
	private final Map<String, String> parameters = new HashMap<String, String>();

	private SpeechRecognizer() {
	}

	/**
	 * The listener is never called; the SDK calls its onInit once ready.
	 */
	public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
		return new SpeechRecognizer();
	}

	public boolean setParameter(String key, String value) {
		if ("params".equals(key) && value == null)
			parameters.clear();
		else
			parameters.put(key, value);
		return true;
	}

	public String getParameter(String key) {
		return parameters.get(key);
	}
}
