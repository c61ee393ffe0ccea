// Stand-in for the iFlytek speech SDK (not served by any registry): the dictation dialog. There is
// no microphone or speech service here: show() makes this dialog the one listening, and what it
// "hears" is what a test feeds it. Test hook: RecognizerDialog.feedResult(String json, boolean isLast).
package com.iflytek.cloud.ui;

import android.content.Context;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;

public class RecognizerDialog {
	private static RecognizerDialog listening;
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, InitListener initListener) {
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows no window; the SDK's dialog appears on screen while it listens.
	 */
	public void show() {
		listening = this;
	}

	/** Test hook: the shown dialog recognizes this result (JSON as the SDK gives it). */
	public static void feedResult(String json, boolean isLast) {
		RecognizerDialog dialog = listening;
		if (dialog != null && dialog.listener != null)
			dialog.listener.onResult(new RecognizerResult(json), isLast);
		if (isLast)
			listening = null;
	}
}
