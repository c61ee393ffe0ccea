// Stand-in for the iFlytek speech SDK (not served by any registry): a recognition error.
package com.iflytek.cloud;

public class SpeechError extends Exception {
	private final int errorCode;

	public SpeechError(int errorCode) {
		super("error " + errorCode);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getPlainDescription(boolean withCode) {
		return withCode ? getMessage() + ".(错误码:" + errorCode + ")" : getMessage();
	}
}
