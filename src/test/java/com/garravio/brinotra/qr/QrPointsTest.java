/*
 * Stores a user token, then opens the points screen the way the home widget does, through
 * StartActivityUtil with HomeWidgetUtil.POINTS. It presses the screen's QR button to reach the
 * scanner. The scanner is fed a generated QR picture by QrScanTest.pickPicture, and its result is
 * passed back to the points screen by hand. The test then waits for the server's reply dialog and
 * checks the message shown in it.
 */
package com.garravio.brinotra.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.garravio.brinotra.FristLoginActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.TestHost;
import com.garravio.brinotra.data.UserData;
import com.garravio.brinotra.util.StartActivityUtil;
import com.garravio.brinotra.widget.home.HomeWidgetUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * Points by QR code: the home item "积分" opens QrPointsActivity; scanning a receipt's code (m=2001) sends it to
 * QR_CODE and shows the server's message.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrPointsTest {

	@Test
	public void scannedReceiptCodeEarnsPoints() throws Exception {
		Activity main = TestHost.launch();
		if (main instanceof FristLoginActivity) {
			main = TestHost.passIntro((FristLoginActivity) main);
		}
		UserData.setUserToken(main, "test-token");
		// The listener is left empty, because the test only reads the intent that
		// StartActivityUtil starts.
		new StartActivityUtil(main).startActivity(new JSONObject().put("type", HomeWidgetUtil.POINTS),
				new StartActivityUtil.SignSuccessLinstener() {
					@Override
					public void onSignSuccess() {
					}
				});
		Intent next = TestHost.nextStarted();
		assertEquals(QrPointsActivity.class.getName(), next.getComponent().getClassName());
		Activity points = TestHost.open(next);

		points.findViewById(R.id.qr).performClick();
		IntentForResult scan = shadowOf(points).getNextStartedActivityForResult();
		// Takes the same start off TestHost's record, so a later nextStarted does not return the
		// scanner again.
		TestHost.nextStarted();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		CaptureActivity capture = (CaptureActivity) TestHost.open(scan.intent);
		QrScanTest.pickPicture(capture, "http://mall.example/qr?m=2001&d=T20240501001");
		// Passing the scanner's result back by hand is what makes the points screen send the code
		// to the server.
		shadowOf(points).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());

		// The dialog appears only after the server replies. It is polled for up to 3000 ms and
		// must both exist and be showing.
		assertTrue(TestHost.waitFor(3000, () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("积分成功，本次获得100积分", ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
	}
}
